package com.drarotro.easycapture.core.accounting.entries;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 *  Allow to identify account and action that need to be done in order to generate {@link AccountEntry} <br>
 *  This represents a business model 
 *  The list of {@link TemplateAEPart} describes all operation to do for the accounting
 */
public class TemplateAccountEntry {
	
	/** This value represent an empty value for a VAT rate */
	public static final double VAT_RATE_DEFAULT_EMPTY_VALUE = -42;
	
	/**
	 * Name acts as the identity for isSameTemplate only while neither side has an id.
	 */
	private String name;
	private String id;
	private boolean defaultTemplate;
	
	private List<TemplateAEPart> templateAEParts;
	
	/**
	 * @param id Set the database id
	 * @param name Set the name
	 * @param defaultTemplate Default template for the vendor / customer
	 * @param pTemplateAEParts All the {@link TemplateAEPart} of the template
	 */
	public TemplateAccountEntry(String id, String name, boolean defaultTemplate, List<TemplateAEPart> pTemplateAEParts) {
		this.id = id;
		this.name = name;
		this.templateAEParts = pTemplateAEParts;
		this.defaultTemplate = defaultTemplate;
	}
	

	public TemplateAccountEntry() {
		
	}
	
	public TemplateAccountEntry(String name, boolean defaultTemplate , List<TemplateAEPart> pTemplateAEParts) {
		this(null, name,defaultTemplate , pTemplateAEParts);
	}
	
	
	@JsonIgnore
	public void createIdIfNecessary() {
		if (id == null || id.isEmpty()) {
			id = ObjectId.get().toString();
		}
	}
	
	public List<TemplateAEPart> getTemplateAEParts() {
		return templateAEParts;
	}
	
	
	
	/**
	 * Set the {@link #templateAEParts} of this {@link TemplateAccountEntry}
	 * @param templateAEParts the templateAEParts to set
	 */
	public void setTemplateAEParts(List<TemplateAEPart> templateAEParts) {
		this.templateAEParts = templateAEParts;
	}



	/**
	 * Get the name of this {@link TemplateAccountEntry}
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Set the name
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get the id of this {@link TemplateAccountEntry}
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
	 * @return Is this {@link TemplateAccountEntry} the default
	 * template for a generation for the vendor / customer ?
	 */
	public boolean getDefaultTemplate() {
		return defaultTemplate;
	}
	
	/**
	 * Set if this {@link TemplateAccountEntry} is the default template
	 * @param defaultTemplate is it the default template ?
	 */
	public void setDefaultTemplate(boolean defaultTemplate) {
		this.defaultTemplate = defaultTemplate;
	}
	
	/**
	 * Look if this {@link TemplateAccountEntry} is the same
	 * than the parameter
	 * @param pTemplateAccountEntry the {@link TemplateAccountEntry} to compare
	 * @return <code>true</code> if it is the same, <code>false</code> otherwise 
	 */
	public boolean isSameTemplate(TemplateAccountEntry pTemplateAccountEntry) {
		if (pTemplateAccountEntry == null) {
			return false;
		}
		// Ids take priority. If only one side has an id, the templates are never the same, even
		// when their names are equal.
		if (this.getId() != null && pTemplateAccountEntry.getId() != null) {
			return this.getId().equals(pTemplateAccountEntry.getId());
		}
		else if (this.getId() == null && pTemplateAccountEntry.getId() == null && this.getName() != null && pTemplateAccountEntry.getName() != null) {
			return this.getName().equals(pTemplateAccountEntry.getName());
		}
		else {
			return false;
		}
	}
	

	/**
	 * Update in all the {@link TemplateAEPart} of this {@link TemplateAccountEntry}  
	 * all the binding account ({@link BindingAccount}) that use the accounts 
	 * {@code oldAccount} by the {@code newAccount}.<br>
	 * This method can be called when a {@link Ledger} account is deleted for example.
	 * @param oldAccount The old {@link Account} that will be changed
	 * @param newAccount The new {@link Account} that {@code oldAccount} will now be bind
	 */
	public void updateAccountTemplate(Account oldAccount, Account newAccount) {
		if (templateAEParts == null) {
			return;
		}
		
		templateAEParts.forEach(tAE -> tAE.updateAccountTemplate(oldAccount, newAccount));
	}
	
	/**
	 * Remove the {@link BindingAccount} in this {@link TemplateAccountEntry}
	 * that corresponding to the idAccount
	 * @param idAccount The id of the account to remove
	 * @return {@code true} if an account was removed from at least one {@link TemplateAEPart}
	 */
	public boolean removeAccount(String idAccount) {
		if (templateAEParts == null) {
			return false;
		}
		boolean removed = false;
		for (TemplateAEPart tAE : templateAEParts) {
			// The part call comes first so that || does not short-circuit it; every part is
			// processed even after an earlier removal.
			removed = tAE.removeAccount(idAccount) || removed;
		}
		
		return removed;								
	}

	/**
	 * Look if this {@link TemplateAccountEntry} is valid.<br>
	 * It looks only if the list of {@link TemplateAEPart} is valid
	 * @return is this {@link TemplateAccountEntry} valid ?
	 */	
	@JsonIgnore
	public boolean hasTemplateAccountEntry() {
		return this.templateAEParts != null && !this.templateAEParts.isEmpty();
	}
	

	
	/**
	 * @return Is a valid/relevant template to use (it contains all other account) ?
	 */	
	@JsonIgnore
	public boolean templateIsRelevant() {
		// Relevant when at least one part has a non-empty line list, not when every part does.
		return this.hasTemplateAccountEntry() && templateAEParts.stream().anyMatch(t -> t.templateIsRelevant());
	}
	
	/**
	 * @return Is the template contains mininimal binding account ?
	 */	
	@JsonIgnore
	public boolean containMinimalBinding() {
		return this.hasTemplateAccountEntry() && templateAEParts.stream().anyMatch(t -> t.containMinimalBinding());
	}	

	/**
	 * Get a {@link TemplateAEPart} by the ID that corresponds to template
	 * @param templateAEPartID The id of {@link TemplateAEPart} to get 
	 * @return The {@link TemplateAEPart} but {@code null} if none of the {@link #getTemplateAEParts()}
	 * does not correspond to {@code templateAEPartID}.
	 * It also return {@code null} if {@link #getTemplateAEParts()} is {@code null} or {@code empty}
	 */
	public TemplateAEPart getTemplateAEPartsByID(String templateAEPartID) {
		if (getTemplateAEParts() == null) {
			return null;
		}
		
		// A null templateAEPartID matches nothing, because parts with a null id are rejected first
		// and equals(null) is false.
		return ListOperationUtils.firstOrDefault(getTemplateAEParts(), t -> t.getId() != null 
																				&& t.getId().equals(templateAEPartID));
	}
	

	/**
	 * Remove from the list {@link #getTemplateAEParts()} the template part {@code oldTemplatePart}.<br>
	 * If the list is null, or the template part {@code oldTemplatePart} is not present in the list, this method
	 * does nothing
	 * @param oldTemplatePart The template part to remove
	 */
	public void removeTemplateAEPart(TemplateAEPart oldTemplatePart) {
		if (getTemplateAEParts() == null 
				|| getTemplateAEParts().isEmpty() 
				|| oldTemplatePart == null) {
			return;
		}
		
		// Removal uses TemplateAEPart equality, which is not overridden here, so only the same
		// instance is removed.
		getTemplateAEParts().remove(oldTemplatePart);
	}

	/** 
	 * Add manage add to the list of {@link #templateAEParts} of this
	 * {@link TemplateAccountEntry}.<br>
	 * If the parameter is {@code null} it does nothing<br>
	 * If the list is null, it creates the list
	 * @param templateAEPart The {@link TemplateAEPart} to add
	 */
	public void addTemplateAEPart(TemplateAEPart templateAEPart) {
		if (templateAEPart == null) {
			return;
		}
	
		if (getTemplateAEParts() == null) {
			setTemplateAEParts(new ArrayList<>());
		}
		
		getTemplateAEParts().add(templateAEPart);
	}
	
	/**
	 * Look for all the {@link Account} of all the templateAEParts
	 * @return all the {@link Account} of this {@link TemplateAEPart} regarding
	 * the type {@code pAccountType}. The list of account cannot contains 
	 * {@code null} values.
	 */
	public <T extends Account> List<T> getAccounts(Class<T> pAccountType){
		List<T> accounts = new ArrayList<T>();
		if (this.templateAEParts == null) {
			return accounts;
		}
		
		templateAEParts.forEach(part -> 
		{
			List<T> partAccounts = part.getAccounts(pAccountType);
			partAccounts.forEach((pa) -> 
			{
				// Deduplicates by account number across parts, keeping the first occurrence; the
				// check is linear, so the total cost is quadratic in the number of accounts.
				if (accounts.stream().noneMatch((a) -> a.isSameAccountNumber(pa))) {
					accounts.add(pa);
				}
			});
		});
		
		return accounts;
	}

	/**
	 * Keep only in this {@link TemplateAccountEntry} the {@link TemplateAEPart}
	 * use by the generation.<br>
	 * All the {@link TemplateAEPart} with a {@code null} ID or an ID not present
	 * is removed. If the list is {@code null}, this method do nothing
	 * @param ptemplateID The list of id to keep
	 */
	public void keepOnlyTemplateInParams(List<String> ptemplateID) {
		if (ptemplateID == null || templateAEParts == null) {
			return;
		}
		
		// An empty id list removes every part.
		templateAEParts.removeIf(t -> t.getId() == null || !ptemplateID.contains(t.getId()) ); 
	}

	/**
	 * Remove all the index binding in this template.<br>
	 * If {@link #templateAEParts} is {@code null}, the method do nothing
	 */
	public void removeAllIndexBinding() {
		if (templateAEParts != null) {
			templateAEParts.forEach(TemplateAEPart::removeAllIndexBinding);
		}
	}
	

	/**
	 * @return Get the {@link PersonalAccount} present in this template
	 */
	@JsonIgnore
	@BsonIgnore
	public PersonalAccount getPersonnalAccount() {
		if (templateAEParts == null || templateAEParts.isEmpty()) {
			return null;
		}
		
		// Returns the first personal account, taking parts in list order and then lines in order;
		// any other personal accounts are ignored.
		for (TemplateAEPart templateAEPart : templateAEParts) {
			List<PersonalAccount> pList = templateAEPart.getAccounts(PersonalAccount.class);
			if (pList != null && !pList.isEmpty()) {
				return pList.get(0);
			}
		}
		
		return null;
	}

	/**
	 * Replace all the personalAccount by the given personal account in this
	 * {@link TemplateAccountEntry}
	 * @param personalAccount The {@link PersonalAccount} to replace with
	 */
	public void replacePersonalAccount(PersonalAccount personalAccount) {
		if (templateAEParts == null) {
			return;
		}
		templateAEParts.forEach((t) -> t.replacePersonalAccount(personalAccount));
	}

	/**
	 * Add a line with personal account for each template
	 * @param personalAccount The {@link PersonalAccount} to add
	 */
	public void addLineWithPersonalAccount(PersonalAccount personalAccount) {
		// A null personalAccount adds nothing here, and parts whose line list is null are skipped
		// inside the part.
		if (templateAEParts == null || personalAccount == null) {
			return;
		}
		
		templateAEParts.forEach((t) -> t.addLineWithPersonalAccount(personalAccount));
	}	

}
