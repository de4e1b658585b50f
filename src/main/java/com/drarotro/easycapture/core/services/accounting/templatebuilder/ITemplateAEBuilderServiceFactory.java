/*
 * Binds the generic context factory to ITemplateAEBuilderService and adds no methods.
 */
package com.drarotro.easycapture.core.services.accounting.templatebuilder;

import com.drarotro.common.IOBContextFactory;

public interface ITemplateAEBuilderServiceFactory extends IOBContextFactory<ITemplateAEBuilderService>
{
}
