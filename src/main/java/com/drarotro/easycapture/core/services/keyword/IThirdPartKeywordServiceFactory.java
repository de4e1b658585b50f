/*
 * Binds IOBContextFactory to IThirdPartKeywordService without adding members of its own.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartKeywordServiceFactory extends IOBContextFactory<IThirdPartKeywordService> {

}
