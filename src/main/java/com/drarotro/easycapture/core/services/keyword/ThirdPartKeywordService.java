/*
 * Keyword service whose target is a third-party ID. changeTargetIDOnList stamps that ID on each
 * keyword before updateKeyword saves the list. The type-based getAllShareableKeywords reuses the
 * base shareable-buyer collection, passing a predicate on the keyword's third-party type.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.ThirdPartKeywordDAOFactory;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

import javax.inject.Inject;

public class ThirdPartKeywordService extends
		AKeywordService<ThirdPartKeywordDAOFactory, ThirdPartKeywordDAO, ThirdPartKeywords, IThirdPartKeyword>
		implements IThirdPartKeywordService {

	@Inject
	public ThirdPartKeywordService(final ThirdPartKeywordDAOFactory pKeywordsDAOFactory,
			final BuyerDAOFactory buyerDAOFactory, @Assisted HostContext hostContext) {
		super(pKeywordsDAOFactory, buyerDAOFactory, hostContext);
	}

	@Override
	public void changeTargetIDOnList(List<IThirdPartKeyword> cleanedList, String newTargetID) {
		if (cleanedList == null)
			return;
		cleanedList.forEach(k -> k.setThirdPartID(newTargetID));
	}

	@Override
	public List<IThirdPartKeyword> getAllShareableKeywords(String pType) {
		// Keywords of shareable buyers are kept when their third-party type equals pType. For
		// example, types X, Y, X with pType X return two keywords.
		return getAllShareableKeywords(t -> t.getThirdPartType().equals(pType));
	}

}
