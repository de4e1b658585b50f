package com.drarotro.easycapture.core.services.template;

import com.drarotro.easycapture.core.model.exceptions.OBAlreadyProcessingException;
import com.drarotro.easycapture.core.model.part.SuggestedTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.util.List;

/**
 * Template lookups and sharing for buyers and third parts, plus the create, edit and delete
 * messages sent for templates.
 */
public interface IAssociatedTemplateService {

	/**
	 * Loads a template by name in the context of the given buyer and third part.
	 */
	Template loadTemplate(String name, Buyer buyer, ThirdPart thirdpart);

	/**
	 * Overload taking the third part by id instead of by object; login identifies the requesting
	 * user.
	 */
	Template loadIndexesByThirdPart(String id, String login);

	Template loadIndexesByThirdPart(ThirdPart thirdpart, String login);

	/**
	 * Overload pair with the one below, taking the buyer as an object or by id.
	 */
	Template loadIndexesByBuyer(Buyer buyer, String login);

	Template loadIndexesByBuyer(String id, String login);

	Template getTemplateByID(String id);

	/**
	 * Returns every template whose parent is the given id; the result may be empty.
	 */
	Iterable<Template> getTemplateByParentID(String parentID);

	/**
	 * Tells whether the template with this id is shared.
	 */
	boolean isShared(String id);

	/**
	 * Returns at most limit suggested templates for the buyer, document type and third part type,
	 * as seen by the given user.
	 */
	List<SuggestedTemplate> getSuggestedTemplate(String idBuyer, String idDocType, String thirdPartType, OBUser pUser,
			int limit);

	/**
	 * Share the {@link Template} with the buyer
	 * 
	 * @param templateID
	 * @param buyerID
	 * @return
	 */
	String shareTemplate(String templateID, String buyerID);

	/**
	 * Unshare the {@link Template} with the buyer
	 * 
	 * @param idTemplateBase
	 * @param idBuyer
	 * @return
	 */
	String unshareTemplate(String idTemplateBase, String idBuyer);

	/**
	 * Send delete message
	 * 
	 * @param parentID
	 * @param ids
	 * @param renamed
	 * @param user
	 * @param libEntity
	 * @throws OBAlreadyProcessingException
	 */
	void sendDelete(String parentID, List<String> ids, boolean renamed, OBUser user, String libEntity)
			throws OBAlreadyProcessingException;

	/**
	 * Send create message
	 * 
	 * @param parentID
	 * @param newTemplate
	 * @param user
	 * @param libEntity
	 * @throws OBAlreadyProcessingException
	 */
	void sendCreateTemplate(String parentID, Template newTemplate, OBUser user, String libEntity)
			throws OBAlreadyProcessingException;

	/**
	 * Send edit message
	 * 
	 * @param parentID
	 * @param template
	 * @param user
	 * @param libEntity
	 * @throws OBAlreadyProcessingException
	 */
	void sendEditTemplate(String parentID, Template template, OBUser user, String libEntity)
			throws OBAlreadyProcessingException;

	/**
	 * Share all the buyer's templates with a third part
	 * 
	 * @param idBuyer
	 * @param idThirdPart
	 * @param login
	 */
	void shareBuyerTemplates(String idBuyer, String idThirdPart, String login);

	/**
	 * UnShare all the buyer's templates
	 * 
	 * @param idBuyer
	 * @param login
	 */
	void unShareBuyerTemplates(String idBuyer, String login);

	/**
	 * Fill the DMS list
	 * 
	 * @param template
	 */
	void fillDMSList(Template template);

}
