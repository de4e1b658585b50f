/*
 * Factory contract that supplies IZoneService instances through the generic IOBContextFactory
 * base.
 */
package com.drarotro.easycapture.core.services.template.extractor.zone;

import com.drarotro.common.IOBContextFactory;

public interface IZoneServiceFactory extends IOBContextFactory<IZoneService> {
}
