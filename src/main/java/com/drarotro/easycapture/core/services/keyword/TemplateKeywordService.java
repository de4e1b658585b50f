/*
 * Keyword service whose target is a detail template ID. updateBuyerKeyword spreads a keyword list
 * from one buyer to every buyer whose detail template derives from the same parent template, and
 * it saves under each buyer's own template ID. For the CAPTURE_GENERIC_CONSTANT buyer, the list is
 * first stored directly and every buyer is then checked. deleteKeywordsFromParentID turns a parent
 * template ID into the buyer's detail template ID before deleting.
 */
package com.drarotro.easycapture.core.services.keyword;

import com.google.inject.assistedinject.Assisted;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAO;
import com.drarotro.easycapture.core.dao.corporate.keyword.TemplateKeywordDAOFactory;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywords;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TemplateKeywordService extends
		AKeywordService<TemplateKeywordDAOFactory, TemplateKeywordDAO, TemplateKeywords, ITemplateKeyword>
		implements ITemplateKeywordService {

	@Inject
	public TemplateKeywordService(final TemplateKeywordDAOFactory pKeywordsDAOFactory,
			final BuyerDAOFactory buyerDAOFactory, @Assisted HostContext hostContext) {
		super(pKeywordsDAOFactory, buyerDAOFactory, hostContext);
	}

	@Override
	public void changeTargetIDOnList(List<ITemplateKeyword> cleanedList, String newTargetID) {
		if (cleanedList == null)
			return;
		cleanedList.forEach(k -> k.setTemplateID(newTargetID));
	}

	@Override
	public Iterable<ITemplateKeyword> getKeywordsByTemplateID(String buyerID, String templateID) {
		TemplateKeywords templateKeywords = getKeywordsDAO().getKeywordsByBuyerId(buyerID);
		if (templateKeywords != null) {
			// Only keywords whose template ID equals templateID are returned. A buyer without a
			// keyword record yields an empty list.
			return templateKeywords.getKeywords().stream().filter(k -> k.getTemplateID().equals(templateID))
					.collect(Collectors.toList());
		}

		return Collections.emptyList();

	}

	@Override
	public void updateBuyerKeyword(String buyerID, String targetID, List<ITemplateKeyword> cleanKeywordList) {
		Iterable<Buyer> buyersToUpdate = null;
		// The generic buyer keeps keywords under targetID itself, and then every buyer is a
		// candidate, narrowed in the loop below.
		if ("CAPTURE_GENERIC_CONSTANT".equals(buyerID)) {
			// keyword CAPTURE GENERIC: update anche dei buyer che hanno un detail
			// template con lo stesso parent
			updateKeyword(buyerID, targetID, cleanKeywordList);
			buyersToUpdate = getBuyerDAO().getAllBuyers(null);

		} else {
			// For other buyers, targetID is a parent template ID. The source buyer's detail
			// template with that parent selects the buyers sharing it, and the source buyer is
			// written only if that shared list includes it.
			Buyer buyerSource = getBuyerDAO().getByID(buyerID);
			if (buyerSource != null) {
				DetailTemplate detailTemplate = buyerSource.getDetailTemplateFromParentID(targetID);
				if (detailTemplate != null) {
					buyersToUpdate = getBuyerDAO().getSharedBuyerTemplate(detailTemplate.getId());
				}
			}
		}
		// When the buyer or its detail template is not found, nothing is written.
		if (buyersToUpdate == null) return;
		
		buyersToUpdate.forEach(buyer -> {
			DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(targetID);
			if (detailTemplate != null) {
				// Each buyer gets the list under its own detail template ID. The same keyword
				// objects are restamped for every buyer, so after the loop they carry the last
				// buyer's template ID.
				updateKeyword(buyer.getIdString(), detailTemplate.getId(), cleanKeywordList);
			}
		});
	}

	@Override
	public void deleteKeywordsFromParentID(String pBuyerID, String associatedParentTemplateID) {

		// Null or empty IDs make this a no-op.
		if (pBuyerID == null || associatedParentTemplateID == null || pBuyerID.isEmpty()
				|| associatedParentTemplateID.isEmpty())
			return;
		String associatedTemplate = associatedParentTemplateID;
		// The generic buyer deletes under the parent ID. For example, buyer B with detail template
		// D whose parent is P gives deleteKeywords(B, D), and if B or D is missing it falls back
		// to P.
		if (!pBuyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
			Buyer buyer = getBuyerDAO().getByID(pBuyerID);
			if (buyer != null) {
				DetailTemplate detailTemplate = buyer.getDetailTemplateFromParentID(associatedParentTemplateID);
				if (detailTemplate != null) {
					associatedTemplate = detailTemplate.getId();
				}
			}
		}
		deleteKeywords(pBuyerID, associatedTemplate);

	}

}
