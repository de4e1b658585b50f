/*
 * Factory that yields an IImportationService through the shared context factory contract.
 */
package com.drarotro.easycapture.core.services.importation;

import com.drarotro.common.IOBContextFactory;

public interface IImportationServiceFactory  extends IOBContextFactory<IImportationService> {
}
