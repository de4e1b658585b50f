/*
 * Specialises IOBContextFactory to produce IFTPServiceFactory instances, adding no members.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.common.IOBContextFactory;

public interface IFTPServiceFactoryFactory extends IOBContextFactory<IFTPServiceFactory> {
}
