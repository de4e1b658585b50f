/*
 * Declares template keyword operations addressed by a buyer ID and a template or target ID:
 * reading a buyer's keywords, listing one template's keywords, replacing, deleting and retargeting
 * them, and deleting by a parent template ID.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.List;

public interface ITemplateKeywordService
{

	TemplateKeywords getKeywordsByBuyerId(String buyerID);

	Iterable<ITemplateKeyword> getKeywordsByTemplateID(String buyerID, String templateID);

	void updateBuyerKeyword(String buyerID, String targetID, List<ITemplateKeyword> cleanKeywordList);

	boolean deleteKeywords(String buyerID, String templateID);

	void changeTargetIDOnList(List<ITemplateKeyword> cleanedList, String newTargetID);

	void changeTargetID(String pBuyerID, String pOldTargetID, String pNewTargetID);

	void deleteKeywordsFromParentID(String pBuyerID, String associatedParentTemplateID);
}
