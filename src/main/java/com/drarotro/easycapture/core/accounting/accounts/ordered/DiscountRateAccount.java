/*
 * Ordered step that ties a source account, kept as a display string, to a discount-rate Account,
 * stored and read under the type name "DiscountRateAccount". The generic getAccount and setAccount
 * inherited from OrderedAccount read and write the discount-rate account. Code working on any
 * OrderedAccount therefore reaches it without knowing this subtype.
 */
package com.drarotro.easycapture.core.accounting.accounts.ordered;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.entries.DivisionLineByPeriod;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = "DiscountRateAccount")
@JsonTypeName("DiscountRateAccount")
public class DiscountRateAccount extends OrderedAccount {
    public static final String TYPE = "DiscountRateAccount";
    public static final String BALANCED_SOURCE_ACCOUNT = "BALANCED_SOURCE_ACCOUNT";

    private String sourceAccount;
    private Account discountRateAccount;

    public DiscountRateAccount(int ordre, DivisionLineByPeriod pDivisionLineByPeriod, String sourceAccount, Account discountRateAccount, AVentilateGrid ventilateGrid) {
        super(TYPE, ordre, pDivisionLineByPeriod, ventilateGrid);
        this.sourceAccount = sourceAccount;
        this.discountRateAccount = discountRateAccount;
    }

    public DiscountRateAccount() {
        super(TYPE);
    }

    public String getSourceAccount() {
        return sourceAccount;
    }

    public void setSourceAccount(String sourceAccount) {
        this.sourceAccount = sourceAccount;
    }

    public Account getDiscountRateAccount() {
        return discountRateAccount;
    }

    public void setDiscountRateAccount(Account discountRateAccount) {
        this.discountRateAccount = discountRateAccount;
    }

    @JsonIgnore
    public boolean isEmptyBinding() {
        // True when no source is set (null or empty string) but a discount-rate account is. For
        // example, sourceAccount "" with an account present gives true, while a null account gives
        // false whatever the source.
        return (sourceAccount == null || sourceAccount.isEmpty()) && discountRateAccount != null;
    }

    @Override
    @JsonIgnore
    public boolean deepAccountEquals(OrderedAccount pOrderedAccount) {
        // Two entries match only by the non-null id of their discount-rate accounts. The source
        // string is not compared.
        if (pOrderedAccount instanceof DiscountRateAccount)
            return getDiscountRateAccount() != null && getDiscountRateAccount().getId() != null &&
                    (((DiscountRateAccount) pOrderedAccount).getDiscountRateAccount() != null) &&
                    getDiscountRateAccount().getId().equals((((DiscountRateAccount) pOrderedAccount).getDiscountRateAccount().getId()));
        return false;
    }

    /**
     * Hidden from JSON so the account is written only once, under discountRateAccount.
     */
    @Override
    @JsonIgnore
    public Account getAccount() {
        return discountRateAccount;
    }

    @Override
    @JsonIgnore
    public void setAccount(Account account) {
        setDiscountRateAccount(account);
    }

    /**
     * Compares the stored source string with the displayed form of pAccount, which for a
     * PersonalAccount is its personal account number. A null source or a null pAccount gives
     * false.
     */
    public boolean isSameAccount(Account pAccount){
        return pAccount != null && sourceAccount != null && sourceAccount.equals(pAccount.getDisplayedAccount());
    }
}
