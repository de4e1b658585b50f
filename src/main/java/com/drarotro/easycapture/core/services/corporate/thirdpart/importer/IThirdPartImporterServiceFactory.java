/*
 * Declares the factory that supplies IThirdPartImporterService instances through
 * IOBContextFactory.
 */
package com.drarotro.easycapture.core.services.corporate.thirdpart.importer;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartImporterServiceFactory extends IOBContextFactory<IThirdPartImporterService> {
}
