package com.drarotro.easycapture.core.accounting.accounts;

import com.drarotro.easycapture.core.accounting.accounts.ordered.BindingAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.GeneratedAccount;
import com.drarotro.easycapture.core.accounting.accounts.ordered.OrderedAccount;
import com.drarotro.easycapture.core.accounting.entries.AccountEntryLine;
import com.drarotro.easycapture.core.business.flatDetections.LightIndexInfo;

import java.util.Objects;

/**
 * An ordered account of a template being built, together with the entry line it was made from.
 */
public class LinkedOrderEntry {

	private final OrderedAccount orderedAccount;
	private final AccountEntryLine accountEntryLine;

	public LinkedOrderEntry(OrderedAccount orderedAccount, AccountEntryLine accountEntryLine) {
		this.orderedAccount = orderedAccount;
		this.accountEntryLine = accountEntryLine;
	}

	public OrderedAccount getOrderedAccount() {
		return orderedAccount;
	}

	public AccountEntryLine getAccountEntryLine() {
		return accountEntryLine;
	}

	/**
	 * Only a binding account bound to no index counts as an empty binding.
	 */
	public boolean isEmptyBinding() {
		// Any other account type is never an empty binding, whatever its content.
		return orderedAccount instanceof BindingAccount && ((BindingAccount) orderedAccount).isEmptyBinding();
	}

	public boolean isOrderedAccountGeneratedByID(String pIndexID) {
		// Objects.equals lets a null id match a null generated index.
		return orderedAccount instanceof GeneratedAccount && Objects.equals(((GeneratedAccount) orderedAccount).getIndexGenerated(), pIndexID);
	}

	/**
	 * Binds the line to a part of the index: the multiplier is the line's share of the index value.
	 */
	public void setPercentBinding(LightIndexInfo pIndex) {
		// Leaves the account unbound when there is nothing to bind, no amount, or a zero index
		// value, which would divide by zero.
		if (!(orderedAccount instanceof BindingAccount) || pIndex == null || pIndex.getValue() == 0
				|| accountEntryLine == null || accountEntryLine.getAmount() == null) {
			return;
		}
		((BindingAccount) orderedAccount).addIndexAccount(
				new IndexAccount(pIndex.getId(), pIndex.getIdUnit(), -1, false, accountEntryLine.getAmount() / pIndex.getValue()));
	}
}
