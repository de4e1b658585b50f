/*
 * Declares the operations on third-part templates: looking one up by third-part type or collecting
 * them for a buyer, replacing or removing a single index extractor on behalf of a user, deleting
 * by type, saving, and choosing among candidate templates the one whose extractors cover the most
 * info keys.
 */
package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.ThirdPartTemplate;

import java.util.HashMap;
import java.util.List;

public interface IThirdPartTemplateService {
	ThirdPartTemplate loadByThirdPartType(String pIdThirdPartType);

	DocIndexExtractor editIndex(String rTemplateID, DocIndexExtractor pExtractor, OBUser user);

	void deleteIndex(String pTemplateID, String pRuleID, OBUser user);

	Iterable<ThirdPartTemplate> getFromBuyer(String buyerID);

	/**
	 * Returns a count from the delete; the implementation returns 0 for a null type without
	 * touching storage.
	 */
	long deleteThirdPartTemplateFromType(String idThirdPartType);

	void save(ThirdPartTemplate thirdPartTemplate);

	/**
	 * Find the template whose extractors match the most keys of the infos
	 * 
	 * @param infos
	 * @param thirdPartTemplates
	 * @return
	 */
	ThirdPartTemplate bestTemplateFromInfos(HashMap<String, OBPairValue<String, Boolean>> infos,
			List<ThirdPartTemplate> thirdPartTemplates);

}
