/*
 * Ordered step that holds only the name of a generated index and no Account, stored and read under
 * the type name "GeneratedAccount".
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "GeneratedAccount")
@JsonTypeName("GeneratedAccount")
public class GeneratedAccount extends OrderedAccount {
	public static final String TYPE = "GeneratedAccount";

	private String indexGenerated;

	public GeneratedAccount(int ordre, DivisionLineByPeriod pDivisionLineByPeriod, String indexGenerated, AVentilateGrid ventilateGrid) {
		super(TYPE, ordre, pDivisionLineByPeriod, ventilateGrid);
		this.indexGenerated = indexGenerated;
	}

	public GeneratedAccount() {
		super(TYPE);
	}

	public String getIndexGenerated() {
		return indexGenerated;
	}

	public void setIndexGenerated(String indexGenerated) {
		this.indexGenerated = indexGenerated;
	}


	@Override
	@JsonIgnore
	public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
		// Equal only to another GeneratedAccount with the same non-null indexGenerated. A null
		// name on this side never matches, even against another null.
		return pOrderedAccount instanceof GeneratedAccount && (indexGenerated != null && indexGenerated.equals(((GeneratedAccount) pOrderedAccount).indexGenerated));
	}

	/**
	 * No account exists for this step, so getAccount always returns null and setAccount ignores
	 * its argument. Callers of OrderedAccount.getAccount must handle null here.
	 */
	@Override
	@JsonIgnore
	public Account getAccount() {
		return null;
	}

	@Override
	public void setAccount(Account account) {

	}

}
