/*
 * Declares third-party keyword operations by buyer and target ID: reading, replacing and deleting
 * a buyer's keywords, retargeting a given list, and listing shareable keywords for a type.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

public interface IThirdPartKeywordService
{
	void changeTargetIDOnList(List<IThirdPartKeyword> cleanedList, String newTargetID);

	List<IThirdPartKeyword> getAllShareableKeywords(String pType);

	public ThirdPartKeywords getKeywordsByBuyerId(String buyerID);

	public boolean deleteKeywords(String buyerID, String targetID);

	public void updateKeyword(String buyerID, String targetID, List<IThirdPartKeyword> cleanKeywordList);

}
