/*
 * Keyword DAO for third parties. Entries are keyed by thirdPartID in their own collection, and all
 * add, remove and rename logic comes from the base keyword DAO.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

public class ThirdPartKeywordDAOMongo extends KeywordDAOMongo<ThirdPartKeywords, IThirdPartKeyword> implements ThirdPartKeywordDAO
{
    /**
     * The host context comes from the assisted-injection factory call, not from the injector.
     */
    @Inject
    public ThirdPartKeywordDAOMongo(@Assisted HostContext pHostContext)
    {
        super(ThirdPartKeywords.class, "THIRDPART_KEYWORDS_COLLECTION", "thirdPartID", pHostContext);
    }

    @Override
    protected ThirdPartKeywords createNewKeywordList(String pBuyer, List<IThirdPartKeyword> pKeywords)
    {
        // Builds the buyer's first keyword document when the base add matches none.
        return new ThirdPartKeywords(null, pBuyer, pKeywords);
    }
}
