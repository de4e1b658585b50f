/*
 * Names IOBContextFactory, typed to IAssociatedTemplateService, as its own factory type, adding
 * nothing.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.common.IOBContextFactory;

public interface IAssociatedTemplateServiceFactory extends IOBContextFactory<IAssociatedTemplateService> {

}
