/*
 * Names IOBContextFactory, typed to ITypeIndexModelService, as its own factory type, adding
 * nothing.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.common.IOBContextFactory;

public interface ITypeIndexModelServiceFactory extends IOBContextFactory<ITypeIndexModelService> {

}
