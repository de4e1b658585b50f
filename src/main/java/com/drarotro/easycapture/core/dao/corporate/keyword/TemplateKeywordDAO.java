/*
 * Keyword DAO typed for template keywords that adds deleting keywords by document type, with a
 * boolean result.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

public interface TemplateKeywordDAO extends KeywordDAO<ITemplateKeyword, TemplateKeywords> {

    boolean deleteKeywordsByType(String docType);
}
