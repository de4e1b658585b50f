package com.drarotro.easycapture.core.dao.corporate.keyword;

import com.drarotro.easycapture.core.dao.mongoDAO.IOBDAO;
import com.drarotro.easycapture.core.model.part.keyword.AKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.List;

/**
 * Keyword lists stored per buyer, each entry tied to a target identifier.
 */
public interface KeywordDAO<K extends IKeyword, KS extends AKeywords> extends IOBDAO
{
    /**
     * @param pBuyerId
     * @return Keywords for target
     */
    KS getKeywordsByBuyerId(String pBuyerId);

    /**
     * Multiple search
     *
     * @param pBuyerId
     * @return Keywords for target
     */
    Iterable<KS> getKeywordsByBuyerId(List<String> pBuyerId);

    /**
     * Overwrite the list of Keywords for a buyer associated to the specified target
     *
     * @param pBuyerId
     * @param pTargetID
     * @param pKeywords
     * @return true if everything was OK
     */
    boolean updateBuyerKeyword(String pBuyerId, String pTargetID, List<K> pKeywords);

    /**
     * Removes one buyer's keywords for the target.
     */
    boolean deleteKeywords(String pBuyerId, String pTargetId);

    /**
     * Removes the target's keywords for every buyer.
     */
    boolean deleteKeywords(String pTargetId);

    boolean changeTargetID(String pBuyerId, String oldID, String newID);
}
