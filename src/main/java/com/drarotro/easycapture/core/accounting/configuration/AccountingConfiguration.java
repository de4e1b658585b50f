package com.drarotro.easycapture.core.accounting.configuration;

import java.util.HashMap;

/**
 * Accounting settings of a buyer; {@link GeneralAccountingConfiguration} holds the general ones
 * and mixes a buyer's in (see getMixedConf). Sizes of 0 mean "inherit the general value".
 */
public class AccountingConfiguration {

    /** Label format per ledger type */
    private HashMap<String, LabelLine> formatLabelEntry;
    /**
     * When false, negative amounts are not allowed in entries.
     */
    private boolean enableNegativeValue;
    /**
     * Maximum label length of an entry line; 0 inherits the general value.
     */
    private int maxLabelEntryLenght;
    /**
     * Size of an account number; 0 inherits the general value.
     */
    private int accountNumberSize;
    /**
     * Size of a personal account number; 0 inherits the general value.
     */
    private int personalAccountNumberSize;
    private AnalyticalBreakDownValidation analyticalBreakDownValidation;
    /**
     * When true, lines on the same account are merged into one.
     */
    private boolean mergeSameAccount;
    private boolean applyDiscountRate;

    /**
     * The map is stored as given, not copied, so later changes by the caller show here.
     */
    public AccountingConfiguration(HashMap<String, LabelLine> formatLabelEntry, boolean enableNegativeValue, int maxLabelEntryLenght, int accountNumberSize, int personalAccountNumberSize, AnalyticalBreakDownValidation analyticalBreakDownValidation, boolean mergeSameAccount, boolean applyDiscountRate) {
        this.formatLabelEntry = formatLabelEntry;
        this.enableNegativeValue = enableNegativeValue;
        this.maxLabelEntryLenght = maxLabelEntryLenght;
        this.accountNumberSize = accountNumberSize;
        this.personalAccountNumberSize = personalAccountNumberSize;
        this.analyticalBreakDownValidation = analyticalBreakDownValidation;
        this.mergeSameAccount = mergeSameAccount;
        this.applyDiscountRate = applyDiscountRate;
    }

    /**
     * Used by the codecs. Sizes start at 0 and so inherit, booleans start false, and the map and
     * the validation rule start null.
     */
    public AccountingConfiguration() {
    }

    /**
     * Returns the stored map itself; changes to it change this configuration.
     */
    public HashMap<String, LabelLine> getFormatLabelEntry() {
        return formatLabelEntry;
    }

    public void setFormatLabelEntry(HashMap<String, LabelLine> formatLabelEntry) {
        this.formatLabelEntry = formatLabelEntry;
    }

    public boolean getEnableNegativeValue() {
        return enableNegativeValue;
    }

    public void setEnableNegativeValue(boolean enableNegativeValue) {
        this.enableNegativeValue = enableNegativeValue;
    }

    public int getMaxLabelEntryLenght() {
        return maxLabelEntryLenght;
    }

    public void setMaxLabelEntryLenght(int maxLabelEntryLenght) {
        this.maxLabelEntryLenght = maxLabelEntryLenght;
    }

    public int getAccountNumberSize() {
        return accountNumberSize;
    }

    public void setAccountNumberSize(int accountNumberSize) {
        this.accountNumberSize = accountNumberSize;
    }

    public int getPersonalAccountNumberSize() {
        return personalAccountNumberSize;
    }

    public void setPersonalAccountNumberSize(int personalAccountNumberSize) {
        this.personalAccountNumberSize = personalAccountNumberSize;
    }

    /**
     * Null until set; AnalyticalBreakDownValidation.getDefault() gives BalancedOnLastLine.
     */
    public AnalyticalBreakDownValidation getAnalyticalBreakDownValidation() {
        return analyticalBreakDownValidation;
    }

    public void setAnalyticalBreakDownValidation(AnalyticalBreakDownValidation analyticalBreakDownValidation) {
        this.analyticalBreakDownValidation = analyticalBreakDownValidation;
    }

    public boolean getMergeSameAccount() {
        return mergeSameAccount;
    }

    public void setMergeSameAccount(boolean mergeSameAccount) {
        this.mergeSameAccount = mergeSameAccount;
    }

    public boolean getApplyDiscountRate() {
        return applyDiscountRate;
    }

    public void setApplyDiscountRate(boolean applyDiscountRate) {
        this.applyDiscountRate = applyDiscountRate;
    }
}
