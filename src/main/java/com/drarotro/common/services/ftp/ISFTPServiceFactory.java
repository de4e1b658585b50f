/*
 * Specialises IOBContextFactory to produce ISFTPService instances, adding no members.
 */
package com.drarotro.common.services.ftp;

import com.drarotro.common.IOBContextFactory;

public interface ISFTPServiceFactory extends IOBContextFactory<ISFTPService> {
}
