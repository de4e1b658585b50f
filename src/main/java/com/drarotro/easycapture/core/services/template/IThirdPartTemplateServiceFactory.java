/*
 * Names IOBContextFactory, typed to IThirdPartTemplateService, as its own factory type, adding
 * nothing.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartTemplateServiceFactory extends IOBContextFactory<IThirdPartTemplateService> {

}
