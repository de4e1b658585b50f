/*
 * Specializes IOBContextFactory to produce IThirdPartTypeService, giving it its own injectable
 * type.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartTypeServiceFactory extends IOBContextFactory<IThirdPartTypeService> {

}
