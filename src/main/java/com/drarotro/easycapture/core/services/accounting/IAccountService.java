package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.SimpleAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntry;
import com.drarotro.easycapture.core.accounting.entries.TemplateAccountEntry;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.util.List;
import java.util.Map;

/**
 * Accounts, collective and personal accounts of a buyer, and their label and column variables.
 */
public interface IAccountService
{
	/**
	 * Process an user change on an Account Ledger entry in order to adapt all entires ledger regarding the new impact on each possible
	 * {@link TemplateAENoBounding} and the corresponding existing {@link TemplateAccountEntry}.
	 *
	 * @param currentTemplateAccountEntry
	 *            the Account Entry that the system detect a change on one of the entries
	 * @param differences
	 *            the list of the detected differences on original entries. For each possible {@link TemplateAENoBounding}
	 * @param ventilationClass
	 *            the analytical breakdown class type
	 * @param flatDocumentIndexes
	 *            the {@link FlatDocumentIndexes} beans that the user should use for the Template validations (try to use)
	 * @param planName
	 *            the Plan name where the clas <code>ventilationClass</code>
	 * @return the {@link TemplateAccountEntry} model regarding the changed proceed changes. Can be same or different regarding the source
	 *         parameters
	 */
	TemplateAccountEntry changeTemplateAccountEntries( TemplateAccountEntry currentTemplateAccountEntry,
			List<OBPairValue<AccountEntry, AccountEntry>> differences, String ventilationClass, FlatDocumentIndexes flatDocumentIndexes,
			String planName );

	/**
	 * Count matching the same filter, search mode and extra parameter as getAccounts, for paging.
	 */
	long countAccounts( String buyerID, String filter, Autocomplete.SearchMode autocompleteMode, String additionalParameter );

	/**
	 * Returns one page of accounts: skipPosition rows are skipped and at most limit are returned.
	 */
	Iterable<Account> getAccounts( String buyerID, String filter, int skipPosition, int limit, Autocomplete.SearchMode autocompleteMode, String sortField,
			String additionalParameter );

	/**
	 * The simulation flag lets callers run the edit without committing it; the returned string
	 * reports the result.
	 */
	String editAccounts( final OBUser user, final List<Account> accountDTOList, final boolean simulation, boolean isUnitTest );

	/**
	 * Third part templates grouped by key, passed to editAccount so they are read once for a
	 * batch.
	 */
	Map<String, List<WrapperThirdPartTemplate>> getWrapperThirdPartTemplates( final String buyerID );

	String editAccount( OBUser user, Account accountDTO, boolean simulation, boolean isUnitTest,
			Map<String, List<WrapperThirdPartTemplate>> thirdPartTemplates );

	void deleteAccount( final String accountId );

	<T> Iterable<T> getByType( Class<T> type );

	/**
	 * Every account of the buyer, without filter or paging.
	 */
	Iterable<Account> getAccountsByBuyerID( String buyerID );

	/**
	 * Get the personnal account linked to an accountEntry. Note that the same personal account is returned even if it is targeted by many
	 * accountEntry line.
	 * 
	 * @param accountEntry
	 * @return
	 */
	PersonalAccount getPersonnalAccount( AccountEntry accountEntry );

	/**
	 * Compute the departments collective account only if they are exported for the tphScum/thpCup and buyer scum/cup
	 * 
	 * @param pBuyerID
	 */
	void refreshCollectiveAccount( String pBuyerID );

	/**
	 * Collective accounts of the buyer, as refreshed by refreshCollectiveAccount.
	 */
	Iterable<SimpleAccount> getCollectiveAccounts( String buyerId );

	Iterable<AdditionalInformation> getAccountAdditionalInformationID();

	/**
	 * Removes all accounts of the buyer on behalf of the given user.
	 */
	void deleteAccountsByBuyer( OBUser user, String buyerId );

	/**
	 * To compute the corresponding account label.
	 * 
	 * @param buyerID
	 * @return
	 */

	List<OBPairValue<String, String>> getLabelVariables( String buyerID );

	/**
	 * Variables usable in column definitions for this buyer.
	 */
	List<OBPairValue<String, String>> getColumnVariables( String buyerID );

	/**
	 * To create and link a personnal account to a tph.
	 * 
	 * @param buyerID
	 * @param tphID
	 * @return
	 */
	ThirdPart setPersonalAccountToThirdPart( String buyerID, String tphID );
}
