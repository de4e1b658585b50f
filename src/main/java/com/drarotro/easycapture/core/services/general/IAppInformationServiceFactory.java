/*
 * Factory type for app information services, extending IOBContextFactory over
 * IAppInformationService.
 */
package com.drarotro.easycapture.core.services.general;

import com.drarotro.common.IOBContextFactory;

public interface IAppInformationServiceFactory extends IOBContextFactory<IAppInformationService>{
}
