/*
 * Stores keywords in Mongo as one document per buyerId, whose keywords array holds entries that
 * carry a target id under the field named by targetKey. Replacing a buyer's keywords for a target
 * first pulls that target's entries and then adds the new ones with set semantics. When no
 * document matches the buyer, the subclass factory builds one instead. Deleting by target alone
 * runs across all buyers.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.google.inject.assistedinject.Assisted;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.List;

public abstract class KeywordDAOMongo<KS extends AKeywords, K extends IKeyword> extends GenericMongoDAO<KS> implements KeywordDAO<K, KS>
{
    /**
     * Name of the field inside each keyword entry that holds its target id, for example templateID
     * or thirdPartID; every pull and positional update uses it.
     */
    private String targetKey;

    protected KeywordDAOMongo(Class<KS> ksClass, String collectionName, String pTargetKey,
                              @Assisted HostContext pHostContext)
    {
        super(pHostContext, ksClass, collectionName);
        targetKey = pTargetKey;
    }

    /**
     * Builds a fresh document for a buyer that has no stored keywords; addBuyerKeyword calls it
     * only when no document matched.
     */
    protected abstract KS createNewKeywordList(String pBuyer, List<K> pKeywords);

    @Override
    public void initCollection()
    {
        // Ascending index on buyerId, because every buyer-scoped query filters on that field.
        createCollectionIndex("buyerId", 1, "OnlyBuyerId");
    }

    @Override
    public KS getKeywordsByBuyerId(String buyerID)
    {
        // first() gives null when the buyer has no document.
        return mongoDatabaseCollection.find(Filters.eq("buyerId", buyerID)).first();
    }

    @Override
    public boolean deleteKeywords(String buyerID, String targetID)
    {
        return removeBuyerKeyword(buyerID, targetID);
    }

    @Override
    public boolean deleteKeywords(String targetID)
    {
        // Filters.exists("_id") matches every document, so the target's entries are pulled from
        // all buyers. Returns true only if at least one document changed.
        return mongoDatabaseCollection.updateMany(Filters.exists("_id"), Updates.pull("keywords", Filters.eq(targetKey, targetID))).getModifiedCount() > 0;
    }

    @Override
    public Iterable<KS> getKeywordsByBuyerId(List<String> buyerID)
    {
        return mongoDatabaseCollection.find(Filters.in("buyerId", buyerID));
    }

    @Override
    public boolean updateBuyerKeyword(String pBuyerId, String pTargetID, List<K> pKeywords)
    {
        // The removal's result is ignored, so the return value reflects only the add. For buyer b1
        // and target t1, entries with t1 are pulled first, then pKeywords are added.
        removeBuyerKeyword(pBuyerId, pTargetID);
        return addBuyerKeyword(pBuyerId, pKeywords);
    }

    private boolean addBuyerKeyword(String pBuyerId, List<K> pKeywords)
    {
        if (pBuyerId == null || pBuyerId.isEmpty())
        {
            return false;
        }
        if (pKeywords == null || pKeywords.isEmpty())
        {
            return false;
        }

        // addEachToSet skips entries already present; the matched count tells whether the buyer
        // already has a document, so only a missing document falls through to save below.
        long result = mongoDatabaseCollection.updateMany(Filters.eq("buyerId", pBuyerId), Updates.addEachToSet("keywords", pKeywords)).getMatchedCount();
        if (result == 0)
        {
            // no existing document for this buyer: create one
            result = save(createNewKeywordList(pBuyerId, pKeywords));
        }

        // Both paths end here: true means the update matched a document or save returned a
        // positive value.
        return result > 0;
    }

    private boolean removeBuyerKeyword(String pBuyerId, String pTargetID)
    {
        if (pTargetID == null || pTargetID.isEmpty())
        {
            return false;
        }
        if (pBuyerId == null || pBuyerId.isEmpty())
        {
            return false;
        }

        // Pulls every entry whose targetKey equals pTargetID from this buyer's document; returns
        // true only if that document changed.
        return mongoDatabaseCollection.updateMany(Filters.eq("buyerId", pBuyerId), Updates.pull("keywords", Filters.eq(targetKey, pTargetID))).getModifiedCount() > 0;
    }

    /**
     * Update the targetId for a keyword from a certain buyer
     *
     * @param buyerID
     * @param oldTargetID
     * @param newTargetID
     * @return
     */
    @Override
    public boolean changeTargetID(String buyerID, String oldTargetID, String newTargetID)
    {
        // Any null or empty argument returns false and the database is not touched.
        if (buyerID == null || oldTargetID == null || newTargetID == null)
        {
            return false;
        }
        if (buyerID.isEmpty() || oldTargetID.isEmpty() || newTargetID.isEmpty())
        {
            return false;
        }

        // The positional $ updates only the first matching keywords entry in each document. If a
        // buyer has two entries for t1, changing t1 to t2 leaves one of them at t1.
        return mongoDatabaseCollection.updateMany(Filters.and(Filters.eq("buyerId", buyerID), Filters.eq("keywords." + targetKey, oldTargetID)),
                Updates.set("keywords.$." + targetKey, newTargetID)).getModifiedCount() > 0;
    }
}
