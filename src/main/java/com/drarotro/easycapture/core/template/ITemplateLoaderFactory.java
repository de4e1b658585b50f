/*
 * An IOBContextFactory that yields ITemplateLoader instances.
 */
package com.drarotro.easycapture.core.template;

import com.drarotro.common.IOBContextFactory;

public interface ITemplateLoaderFactory extends IOBContextFactory<ITemplateLoader> {
}
