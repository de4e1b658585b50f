/*
 * Keyword DAO typed for third-party keyword interfaces and their ThirdPartKeywords container,
 * adding no methods.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

public interface ThirdPartKeywordDAO extends KeywordDAO<IThirdPartKeyword, ThirdPartKeywords> {
}
