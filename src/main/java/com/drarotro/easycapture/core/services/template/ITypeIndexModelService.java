/*
 * Declares the single read operation that supplies TypeIndexModel entries as an Iterable.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.template.index.TypeIndexModel;

public interface ITypeIndexModelService {

    Iterable<TypeIndexModel> getTypeIndexModels();

}
