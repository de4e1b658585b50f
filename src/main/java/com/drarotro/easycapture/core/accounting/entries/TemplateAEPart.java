package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.accounting.accountingEnvironment.Ledger;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.IndexAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.accounting.template.export.OBPairValue;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * One template's part 
 * Represent an action used to generate an {@link AccountEntry} on the accounting 
 */
public class TemplateAEPart{

	/** Database Id */
	private String id;	
	/**
	 * Position of this part within its TemplateAccountEntry; it is only stored here and never read
	 * by the logic of this class.
	 */
	private int order;
	private List<OrderedAccount> listAccountOrdered;	
	private Ledger ledger;	
	/**
	 * Defaults to true so that an instance built through the no-argument constructor, for example
	 * by deserialization, keeps index binding generation enabled.
	 */
	private boolean applyIndexBindingGeneration = true;
	private boolean applyDiscountRate;
	private boolean saveAnalytical;
	
	public TemplateAEPart(String pId, int pOrder, List<OrderedAccount> listAccountOrdered, Ledger pLedger
							, boolean applyIndexBindingGeneration
							, boolean applyDiscountRate
							, boolean saveAnalytical) {
		id = pId;
		order = pOrder;
		ledger = pLedger;
		this.listAccountOrdered = listAccountOrdered;
		this.applyIndexBindingGeneration = applyIndexBindingGeneration;
		this.applyDiscountRate = applyDiscountRate;
		this.saveAnalytical = saveAnalytical;

	}	
	
	/**
	 * Builds a part with default flags (binding on, discount off, analytical off), then copies the
	 * old part's flags over them when an existing part is updated; a null oldTemplate keeps the
	 * defaults.
	 */
	public TemplateAEPart(String pId, int pOrder, List<OrderedAccount> listAccountOrdered, Ledger pLedger, TemplateAEPart oldTemplate) {
		this(pId, pOrder, listAccountOrdered, pLedger, true, false, false);
		
		// Keep parameter for generation if update existing
		keepGenerateParameters(oldTemplate);
	}	

	/**
	 * Generates a fresh ObjectId hex string as id, so each part created this way gets a distinct
	 * id.
	 */
	public TemplateAEPart(int pOrder, List<OrderedAccount> listAccountOrdered, Ledger pLedger	
							, boolean applyIndexBindingGeneration
							, boolean applyDiscountRate
							, boolean saveAnalytical) {
		this(ObjectId.get().toHexString(), pOrder, listAccountOrdered, pLedger, applyIndexBindingGeneration, applyDiscountRate, saveAnalytical);
	}
	
	/**
	 * No-argument constructor kept for serialization; every field stays at its default, including
	 * a null list, which the methods below tolerate.
	 */
	public TemplateAEPart() {
		
	}	
	
	/**
	 * Get the ID
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the id
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the order
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Set the order
	 * @param order the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	
	/**
	 * Get the list of account present in this {@link TemplateAEPart}
	 * @return the listAccountOrdered
	 */
	public List<OrderedAccount> getListAccountOrdered() {
		return listAccountOrdered;
	}

	/**
	 * Set the list of account in this {@link TemplateAEPart}
	 * @param listAccountOrdered the list to set
	 */
	public void setListAccountOrdered(List<OrderedAccount> listAccountOrdered) {
		this.listAccountOrdered = listAccountOrdered;
	}	
	
	/**
	 * Get The {@link Ledger} of this {@link TemplateAEPart}
	 * @return the ledger
	 */
	public Ledger getLedger() {
		return ledger;
	}

	/**
	 * Set the {@link Ledger} of this {@link TemplateAEPart}
	 * @param ledger the ledger to set
	 */
	public void setLedger(Ledger ledger) {
		this.ledger = ledger;
	}
	
	public boolean getApplyIndexBindingGeneration() {
		return applyIndexBindingGeneration;
	}
	
	public void setApplyIndexBindingGeneration(boolean applyIndexBindingGeneration) {
		this.applyIndexBindingGeneration = applyIndexBindingGeneration;
	}	
	
	public boolean getApplyDiscountRate() {
		return applyDiscountRate;
	}	
	
	public void setApplyDiscountRate(boolean applyDiscountRate) {
		this.applyDiscountRate = applyDiscountRate;
	}	

	/**
	 * Update in the {@link TemplateAEPart} all the binding account ({@link BindingAccount}) that use the accounts 
	 * {@code oldAccount} by the {@code newAccount}.<br>
	 * This method can be called when a {@link Ledger} account is deleted for example.
	 * @param oldAccount The old {@link Account} that will be changed
	 * @param newAccount The new {@link Account} that {@code oldAccount} will now be bind
	 */
	public void updateAccountTemplate(Account oldAccount, Account newAccount) {
		if (listAccountOrdered == null) {
			return;
		}
		// Only BindingAccount lines are updated; lines of other OrderedAccount types keep their
		// account even when the number matches.
		ListOperationUtils.filterAndCastList(listAccountOrdered.stream(), BindingAccount.class)
							.filter(o -> {
								return o != null && o.getAccount() != null && o.getAccount().isSameAccountNumber(oldAccount);
							})
							.forEach(o -> o.setAccount(newAccount));
	}
	
	/**
	 * Create an id if necessary
	 */
	@JsonIgnore
	@BsonIgnore	
	public void createIdIfNecessary() {
		// An empty id is treated like a missing one and replaced by a new ObjectId.
		if (id == null || id.isEmpty()) {
			id = ObjectId.get().toString();
		}
	}
	
	/**
	 * Get the list of {@link BindingAccount} of {@link #listAccountOrdered}.
	 * If {@link #listAccountOrdered} is {@code null} a empty list is returned.
	 * @return The list of {@link BindingAccount}, and empty list if no
	 * binding account found.
	 */
	@SuppressWarnings("null")
	@JsonIgnore
	@BsonIgnore
	public List<BindingAccount> getBindingAccount(){
		// Returns a new list built from the current lines, so adding to or removing from it does
		// not change listAccountOrdered.
		if (getListAccountOrdered() != null) {
			return ListOperationUtils.filterAndCastList(getListAccountOrdered().stream(), BindingAccount.class)
								.collect(Collectors.toList());								
		} 
		else {
			return Collections.emptyList();
		}
	}
		
	/**
	 * Get the corresponding {@link BindingAccount} of {@link #listAccountOrdered}
	 * from the given account numbers.
	 * If there are more than one {@link BindingAccount} that corresponds only the first is returned<br>
	 * It returns {@code null} if no {@link BindingAccount} is found<br>
	 * It returns {@code null} if the list of {@link BindingAccount} is null or empty
	 * @param accountNumber The number of the account to search
	 * @param genericAccountNumber The generic number of the account to search
	 *
	 * @return the {@link BindingAccount} corresponding, {@code null} if none
	 */
	public BindingAccount getAccountFromNumber(String accountNumber, String genericAccountNumber) {
		// getBindingAccount never returns null, so this guard never triggers; the loop below
		// simply finds nothing on a null or empty list.
		if (getBindingAccount() == null) {
			return null;
		}
		for (BindingAccount account : getBindingAccount()) {
			if (account.getAccount() != null 
					&& account.getAccount().isSameAccountNumber(accountNumber, genericAccountNumber)) {
				return account;
			}
		}
		
		return null;
	}
	
	/**
	 * Remove the {@link BindingAccount} in this {@link TemplateAEPart}
	 * that corresponding to the idAccount
	 * @param idAccount The id of the account to remove
	 * @return {@code true} if account was removed, {@code false} otherwire
	 */
	public boolean removeAccount(String idAccount) {
		if (idAccount == null || getListAccountOrdered() == null) {
			return false;
		}
		
		// Matches are collected first and removed after the loop, because removing from the list
		// while iterating it with for-each would throw ConcurrentModificationException.
		List<OrderedAccount> toRemove = new ArrayList<>();
		for (OrderedAccount account : getListAccountOrdered()) {		
			if (account instanceof BindingAccount) {
				BindingAccount accountB = (BindingAccount) account;
				if (accountB.getAccount() != null 
						&& idAccount.equals(accountB.getAccount().getIdString())) {
					toRemove.add(accountB);
				}
			}
		}	

		// Every binding line whose account has this id is removed, not only the first one.
		getListAccountOrdered().removeAll(toRemove);	
		
		return ! toRemove.isEmpty();		
	}
	
	/**
	 * Re-bind the VAT index accounts to the given VAT rate indexes.<br>
	 * It looks for all {@link IndexAccount} that contain the same VAT rate as one of the
	 * VAT indexes and, if found, changes their idUnit to the one of that index.<br>
	 * The decimal indexes are necessarily VAT percents.
	 * @param pVatRateIndexes The VAT rate indexes
	 * @param hostConfiguration The configuration used to format the rates and get the acceptable gap
	 */	
	public void reInitVATAccountFromVATRates(List<DecimalIndexInfo> pVatRateIndexes, HostConfiguration hostConfiguration) {
		if (listAccountOrdered == null || pVatRateIndexes == null) {
			return;
		}
		// Keeps only amount-excluding-VAT and VAT-amount index accounts that carry a VAT rate; a
		// negative vatBind means no rate is bound, so those are skipped.
		List<IndexAccount> oldListAccountOrdered = ListOperationUtils.filterAndCastList(listAccountOrdered.stream(), BindingAccount.class)
																		.filter(l -> l.getIndexAccounts() != null)
																		.flatMap(l -> l.getIndexAccounts().stream())
																		.filter(l -> ("AMOUNT_EX_VAT_INDEX".equals(l.getIndexID()) 
																					|| "VAT_AMOUNT_INDEX".equals(l.getIndexID()))
																						&& l.getVatBind() > -1)
																		.collect(Collectors.toList());
		
		// A separate copy is iterated, because reOrderIdUnitFromVatRates removes matched accounts
		// from oldListAccountOrdered while it loops.
		List<IndexAccount> accounts = new ArrayList<>(oldListAccountOrdered);																	
		List<OBPairValue<Integer, Double>> vatRatesDouble = pVatRateIndexes
																.stream()
																.map(v -> new OBPairValue<>(v.getIdUnit(), v.getFormattedValue(hostConfiguration)))
																.collect(Collectors.toList());

		// Without a display decimal configuration the gap stays 0, so rates must be almost exactly
		// equal to match.
		double decimalGap = 0;
		if (hostConfiguration != null 
			   && hostConfiguration.getHostConfigurationDisplay() != null 
			   && hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal() != null) {
			decimalGap = hostConfiguration.getHostConfigurationDisplay().getDisplayDecimal().getDecimalAcceptableGap();
		}
	
		// First pass: accounts whose rate matches a VAT index take that index's idUnit and leave
		// oldListAccountOrdered, which then holds only the unmatched accounts.
		int maxIdUnit = reOrderIdUnitFromVatRates(oldListAccountOrdered, accounts, vatRatesDouble, decimalGap);		
		maxIdUnit = Math.max(maxIdUnit, vatRatesDouble.stream().mapToInt(OBPairValue::getKey).max().orElse(-1));
		
		// Second pass: unmatched accounts get new idUnits above every idUnit seen before, so they
		// cannot collide with a VAT index unit.
		reOrderRemainingIdUnit(oldListAccountOrdered, maxIdUnit);
	}

	/**
	 * @return Is a valid/relevant template to use (it contains account) ?
	 */	
	@JsonIgnore
	@BsonIgnore
	public boolean templateIsRelevant() {
		return listAccountOrdered != null && !listAccountOrdered.isEmpty();
	}

	/**
	 * @return Is the template contains mininimal binding account ?
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean containMinimalBinding() {
		if (listAccountOrdered == null) {
			return false;
		}

		// This counts lines that have any account, not just BindingAccount lines; at least two are
		// needed, for example one debit and one credit.
		long nbBinding = listAccountOrdered.stream().filter(l -> l.getAccount() != null).count();
		return nbBinding > 1;
	}
	
	/**
	 * Change the IdUnit of all binding element that has no idunit defined binded to a vat rates : <br>
	 * for example :
	 * <ul>
	 *         <li>origine : <br>
	 *             {IdUnit1 5 5} <br>
	 *             {IdUnit2 10 20}<br>
	 *             <br>
	 *          </li>
	 *          
	 *          <li> 
	 *              final :  <br> 
	 *             {IdUnit3 5 5}<br>
	 *             {IdUnit4 10 20}<br>         
	 *             <br>
	 *          </li>
	 *          because {idunit1 1} is missing and {idunit1 2} is missing
	 * </ul> 
	 * 
	 * Just keep the order of the other idunit
	 * 
	 * @param oldListAccountOrdered the index accounts not bound to any VAT rate, in line order
	 * @param maxIdUnit the highest idUnit already in use
	 */
	private void reOrderRemainingIdUnit(List<IndexAccount> oldListAccountOrdered, int maxIdUnit) {
		// Change the idUnit to the indexAccount that don't have idunit defined
		// keep order of line
		if (!oldListAccountOrdered.isEmpty()) {
			// -1 starts the group tracking; consecutive accounts that share an idUnit stay
			// together under one new number. For example, with old units 2,2,5 and maxIdUnit 4
			// they become 5,5,6.
			int idUnit = -1;
			for (IndexAccount rest : oldListAccountOrdered) {
				// Only a change from the previous account starts a new unit, so the same idUnit
				// appearing again after a different one gets another new number.
				if (idUnit != rest.getIdUnit()) {
					idUnit = rest.getIdUnit();
					maxIdUnit++;
				}
				rest.setIdUnit(maxIdUnit);
			}
		}
	}

	/**
	 * Reorder the idUnit of lines regarding the change of vat rates
	 * @param oldListAccountOrdered the remaining index accounts; the bound ones are removed from it
	 * @param accounts the index accounts to rebind
	 * @param vatRatesDouble the idUnit and value of each VAT rate
	 * @param pDecimalGap the acceptable gap when comparing rates
	 * @return the highest idUnit found in {@code accounts}
	 */
	private int reOrderIdUnitFromVatRates(List<IndexAccount> oldListAccountOrdered
												, List<IndexAccount> accounts
												, List<OBPairValue<Integer, Double>> vatRatesDouble
												, double pDecimalGap) {
		// Change the idunit of the indexAccount to match the new vat rate
		int maxIdUnit = -1;
		for (IndexAccount account : accounts) {
			// The maximum is taken over all accounts, matched or not, and before any reassignment,
			// so it reflects the original idUnits.
			if (account.getIdUnit() > maxIdUnit) {
				maxIdUnit = account.getIdUnit();
			}
			OBPairValue<Integer, Double> bindVAT = null;
			
			// match idunit and vat rates
			if (vatRatesDouble != null) {
				// An exact match is preferred: same rate within the gap and same idUnit, so an
				// account already correctly bound keeps its unit.
				bindVAT = ListOperationUtils.firstOrDefault(vatRatesDouble, v -> {
																return v != null
																		  && v.getValue() != null 
																		  && DataUtil.amountAlmostEqual(v.getValue(), account.getVatBind(), pDecimalGap)
																		  && v.getKey() == account.getIdUnit();
																});					
			}
			
			// match vat rates only
			if (bindVAT == null) {
				// If that fails, any index with the rate is taken, the first in list order.
				// vatRatesDouble is never null when coming from reInitVATAccountFromVATRates.
				bindVAT = ListOperationUtils.firstOrDefault(vatRatesDouble, v -> {
																								return v != null
																												&& v.getValue() != null 
																												&& DataUtil.amountAlmostEqual(v.getValue(), account.getVatBind(), pDecimalGap);
																								});
			}

			// If found, it will be removed from remaining list
			if (bindVAT !=  null) {				
				account.setIdUnit(bindVAT.getKey());
				oldListAccountOrdered.remove(account);
			}

		}
		
		return maxIdUnit;
	}
	
	/**
	 * @return all the {@link Account} of this {@link TemplateAEPart} regarding
	 * the type {@code pAccountType}. The list of account cannot contains {@code null} values.
	 * It can be the empty list if no account of the type in {@link TemplateAEPart}
	 */
	public <T extends Account> List<T> getAccounts(Class<T> pAccountType){
		if (listAccountOrdered != null) {
			return listAccountOrdered
					.stream()
					.map(a -> a.getAccount())
					.filter(pAccountType::isInstance)
					.map(pAccountType::cast)
					.collect(Collectors.toList());
		}	
		else {
			return Collections.emptyList();
		}		
	}
	
	/**
	 * Apply the generation parameter of the parameter {@code pOldTemplatePart} to this
	 * {@link TemplateAEPart}
	 * @param pOldTemplatePart The template part to keep parameter from
	 */
	public void keepGenerateParameters(TemplateAEPart pOldTemplatePart) {
		if (pOldTemplatePart == null) {
			return;
		}
		// Only the three generation flags are copied; the id, order, ledger and lines of this part
		// are left unchanged.
		this.applyIndexBindingGeneration = pOldTemplatePart.getApplyIndexBindingGeneration();
		this.applyDiscountRate = pOldTemplatePart.getApplyDiscountRate();
		this.saveAnalytical = pOldTemplatePart.getSaveAnalytical();
	}

	/**
	 * Remove all the index binding in this template
	 */
	public void removeAllIndexBinding() {
		if (listAccountOrdered != null) {
			// Setting the lists to null removes the bindings without removing the lines
			// themselves.
			ListOperationUtils.filterAndCastList(listAccountOrdered, BindingAccount.class)
											.forEach(l -> l.setIndexAccounts(null));											
		}		
	}

	/**
	 * Replace all the personal account of this {@link TemplateAEPart} by the
	 * {@code personalAccount}
	 * @param personalAccount The personal account to replace
	 */
	public void replacePersonalAccount(PersonalAccount personalAccount) {
		// This is a no-op when listAccountOrdered is null; every personal-account line receives
		// the same instance passed in, which may be null.
		if (listAccountOrdered == null) {
			return;
		}
		listAccountOrdered
				.stream()
				.filter(l -> l.getAccount() instanceof PersonalAccount)
				.forEach(l -> l.setAccount(personalAccount));
	}

	/**
	 * Add a new line to the template with the given personal account.
	 * The created line is added on the credit column.
	 * The call to this method is allowed only once the personal Account is known
	 * @param personalAccount The account to use
	 */
	public void addLineWithPersonalAccount(PersonalAccount personalAccount) {
		if (listAccountOrdered == null) {
			return;
		}
		
		// Create next order for line following the max number present
		int order = listAccountOrdered.stream()
									.mapToInt(OrderedAccount::getOrdre)
									.max()
									.orElse(0) 
					 + 1;
			
		// Create new line with default 
		listAccountOrdered.add(new BindingAccount(order
												, null
												, personalAccount
												, Collections.emptyList()
												, Meaning.CREDIT
												, null));
	}

	/**
	 * @return <code>true</code> if this {@link TemplateAEPart} was saved again analytical
	 * when accounting entries are generated
	 */
	public boolean getSaveAnalytical() {		
		return saveAnalytical;
	}
	
	public void setSaveAnalytical(boolean saveAnalytical) {
		this.saveAnalytical = saveAnalytical;
	}	
}
