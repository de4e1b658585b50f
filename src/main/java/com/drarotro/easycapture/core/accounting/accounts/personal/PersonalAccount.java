/*
 * Account subtype that adds a personal account number and a discount rate on top of the inherited
 * account number. Its matching methods require the personal number in addition to the inherited
 * checks. The personal number is also what getDisplayedAccount returns, so DiscountRateAccount
 * compares its source string against it.
 */
package com.drarotro.easycapture.core.accounting.accounts.personal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class PersonalAccount extends Account {
    private String personalAccountNumber;
    private double discountRate;

    public PersonalAccount(ObjectId id, String accountNumber, String label, String buyerID,
                           STATUS_ACCOUNT status, List<AdditionalInformation> additionnalInfos,
                           boolean isImported, String personalAccountNumber, AVentilateGrid ventilateGrid, boolean isVentilable, double discountRate, String type) {
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, type);
        this.personalAccountNumber = personalAccountNumber;
        this.discountRate = discountRate;
    }

    public PersonalAccount(String type) {
        super(type);
    }

    public String getPersonalAccountNumber() {
        return personalAccountNumber;
    }

    public void setPersonalAccountNumber(String pPersonalAccountNumber) {
        personalAccountNumber = pPersonalAccountNumber;
    }

    /**
     * Here accountNumber is checked against the personal number, and genericAccountNumber against
     * the inherited one. With an inherited "411" and a personal "C001", ("C001", "411") gives true
     * while ("411", "C001") gives false. An empty or null generic number, or a missing personal
     * number, gives false.
     */
    @Override
    public boolean isSameAccountNumber(String accountNumber, String genericAccountNumber) {
        if (genericAccountNumber == null || genericAccountNumber.isEmpty())
            return false;
        if (getPersonalAccountNumber() == null )
            return false;
        return genericAccountNumber.equals(getAccountNumber()) && getPersonalAccountNumber().equals(accountNumber);
    }

    /**
     * Needs both personal numbers set, the inherited comparison to pass and the personal numbers
     * to be equal. An account that is not a PersonalAccount never matches.
     */
    @Override
    public boolean isSameAccountNumber(Account pAccount) {
        if (pAccount instanceof PersonalAccount) {
            if (((PersonalAccount) pAccount).getPersonalAccountNumber() == null || this.getPersonalAccountNumber() == null)
                return false;
            if (super.isSameAccountNumber(pAccount))
                return this.getPersonalAccountNumber().equals(((PersonalAccount) pAccount).getPersonalAccountNumber());
        }
        return false;
    }



    /**
     * Adds two checks to the inherited one: equal personal numbers, where two nulls count as
     * equal, and discount rates equal within DataUtil's default tolerance. The casts are evaluated
     * only after super.isSameAccount has returned true.
     */
    @Override
    public boolean isSameAccount(Account existingAccount) {
        return super.isSameAccount(existingAccount) && Objects.equals(personalAccountNumber,((PersonalAccount)existingAccount).personalAccountNumber)
        && DataUtil.almostEqualWithDefaultEps(discountRate,((PersonalAccount)existingAccount).discountRate);
    }

    public double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(double discountRate) {
        this.discountRate = discountRate;
    }

    @Override
    public String getDisplayedAccount() {
        return personalAccountNumber;
    }


    /**
     * Builds text such as "Label (411 - C001)". It is excluded from BSON and JSON, so it is
     * computed on each call, not stored.
     */
    @Override
    @BsonIgnore
    @JsonIgnore
    public String getPrint() {
        return getLabel() + " (" + getAccountNumber() + " - " + getPersonalAccountNumber() + ")";
    }
}
