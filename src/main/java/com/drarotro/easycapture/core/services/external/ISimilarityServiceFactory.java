/*
 * Factory type for similarity services, extending IOBContextFactory over ISimilarityService.
 */
package com.drarotro.easycapture.core.services.external;

import com.drarotro.common.IOBContextFactory;

public interface ISimilarityServiceFactory extends IOBContextFactory<ISimilarityService>{
}
