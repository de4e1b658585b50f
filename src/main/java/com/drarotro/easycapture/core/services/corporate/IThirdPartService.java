/*
 * Declares the third part operations offered to clients: counting, paging and searching third
 * parts by buyer, type and detected values; adding, saving, updating and removing them; changing
 * their status per buyer or per type; and managing their template account entries, discount rate
 * generation and customized index zones.
 */
package com.drarotro.easycapture.core.services.corporate;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.buyer.Buyer;
import com.drarotro.easycapture.core.model.part.STATUS_CORPORATE;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.net.UnknownHostException;
import java.util.List;

/**
 * Client facing api for {@link ThirdPart} related operations
 */
public interface IThirdPartService {

	void deleteAccountFromTemplate(String idTemplate, String accountID);

	int updateAccountTemplate(Account oldAccount, Account newAccount);

	/**
	 * Takes the buyer, type, search mode and input of getThirdParts but none of its page, size or
	 * order arguments.
	 */
	long countThirdParts(String buyerID, String typeID, Autocomplete.SearchMode search, String pInput);

	Iterable<ThirdPart> getThirdParts(String buyerID, String typeID, int page, Autocomplete.SearchMode search, String pInput, int nbOfElement, String orderBy);

	Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerID, List<DetectedValueInfo> detectedValues, String typeID);

	Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> detectedValues, String pInput);

	/**
	 * Removal takes the host context explicitly and declares UnknownHostException.
	 */
	boolean removeThirdPart(HostContext context, String idThirdPart, boolean b) throws UnknownHostException;

	void saveThirdPart(ThirdPart thirPart);

	ThirdPart addThirdPart(ThirdPart thirPart);

	/**
	 * There are two overloads of addUpdateThirdPart; the second adds a create flag.
	 */
	ThirdPart addUpdateThirdPart(ThirdPart thirdPart, Buyer pBuyer, OBUser pUser, List<TemplateAccountEntry> pDefaultTemplateAccountEntries);

	ThirdPart addUpdateThirdPart(ThirdPart thirdPart, Buyer pBuyer, OBUser pUser, List<TemplateAccountEntry> pDefaultTemplateAccountEntries, boolean create);

	ThirdPart getThirdPartById(String idThirdPart);

	/**
	 * Both status updates return an int; the second also takes a type id.
	 */
	int updateThirdPartStatusByBuyer(String buyerID, STATUS_CORPORATE status);

	int updateThirdPartStatusByBuyerAndType(String buyerID, String id, STATUS_CORPORATE status);

	ThirdPart getThirdPartsFiltered(String idThirdPart, String idBuyer, String idDocType);

	Iterable<ThirdPart> getThirdPartsByBuyerIdAndPersonalAccountNumber(String buyerID, String accountNumber);

	/**
	 * Index zone resets take the acting user and a session id; the second names a single zone.
	 */
	boolean resetCustomizedIndexZone(String buyerID, OBUser pUser, String pSessionID);

	boolean resetOneCustomizedIndexZone(String buyerID, OBUser pUser, String pSessionID, String idZone);

	ThirdPart getBestSimilarThirdPart(String buyerID, String supplierName, String supplierRef);

	void updateDiscountRateGeneration(List<String> pIDs, boolean pGeneration);

	ThirdPart changeTemplateAccountEntry(String thirPartID, List<TemplateAccountEntry> pAccountEntries);

}
