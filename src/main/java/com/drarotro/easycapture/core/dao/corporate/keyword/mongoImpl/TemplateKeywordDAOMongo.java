/*
 * Keyword DAO for templates. Entries are keyed by templateID in their own collection, and besides
 * the base target operations they can be removed by document type.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.List;

public class TemplateKeywordDAOMongo extends KeywordDAOMongo<TemplateKeywords, ITemplateKeyword> implements TemplateKeywordDAO
{
    @Inject
    public TemplateKeywordDAOMongo(@Assisted HostContext pHostContext)
    {
        super(TemplateKeywords.class, "TEMPLATES_KEYWORDS_COLLECTION", "templateID", pHostContext);
    }

    @Override
    protected TemplateKeywords createNewKeywordList(String pBuyer, List<ITemplateKeyword> pKeywords)
    {
        // Called only when the base add finds no document for the buyer; the keywords list is
        // passed straight into the new document.
        return new TemplateKeywords(null, pBuyer, pKeywords);
    }

    @Override
    public boolean deleteKeywordsByType(String docType)
    {
        // Matches every document and pulls, across all buyers, each entry whose documentType
        // equals docType. Returns true if any document changed, so a type with no entries gives
        // false.
        return mongoDatabaseCollection.updateMany(Filters.exists("_id"), Updates.pull("keywords", Filters.eq("documentType", docType))).getModifiedCount() > 0;
    }

}
