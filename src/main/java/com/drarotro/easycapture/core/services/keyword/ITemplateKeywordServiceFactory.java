/*
 * Binds IOBContextFactory to ITemplateKeywordService without adding members of its own.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.common.IOBContextFactory;

public interface ITemplateKeywordServiceFactory extends IOBContextFactory<ITemplateKeywordService> {

}
