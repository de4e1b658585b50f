/*
 * Declares the buyer operations offered to clients: editing and removing buyers, attaching and
 * looking up their templates, listing buyers in full, by allowed ids, by user or as shareable, and
 * adding financial periods.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.easycapture.core.accounting.accountingEnvironment.FinancialPeriod;
import com.drarotro.easycapture.core.model.exceptions.OBSimilarObjectException;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.users.OBUser;
import com.drarotro.easycapture.core.template.Template;

import java.net.UnknownHostException;
import java.util.List;

/**
 * Client facing api for {@link Buyer} related operations
 */
public interface IBuyerService {

	void updateAddditionalInfosFromValidationBean(Buyer budgetTemp);

	String editBuyer(Buyer pBuyer);

	boolean completeTemplatesBuyer(Buyer pBuyer);

	void addTemplateToBuyer(Buyer buyer, Template t);

	Iterable<Template> getTemplatesFromDocType(Buyer buyer, String value);

	List<Template> getTemplates(Buyer buyer, boolean onlyShared);

	Template getTemplate(Buyer buyer, String pId);

	/**
	 * The only method here that declares OBSimilarObjectException; it also takes the acting user
	 * and a session id.
	 */
	String addEditBuyer(Buyer pBuyer, OBUser pUser, String pSessionID) throws OBSimilarObjectException;

	Buyer getOneBuyer();

	Buyer getBuyerByID(String buyerID);

	void removeBuyer(Buyer iBuyer) throws UnknownHostException;

	void removeDocTypes(String docTypeID);

	Iterable<Buyer> getAllBuyers();

	/**
	 * The three getAllBuyers overloads take no filter, a list of allowed buyer ids, or a user.
	 */
	Iterable<Buyer> getAllBuyers(List<String> pBuyerIDAllowed);

	Iterable<Buyer> getAllBuyers(OBUser user);

	Iterable<Buyer> getShareableBuyers();

	boolean checkIfBuyerTemplateIsShared(String id);

	boolean addFinancialPeriod(String buyerID, FinancialPeriod pFinancialPeriod);
}
