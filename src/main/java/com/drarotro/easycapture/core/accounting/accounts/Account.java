/*
 * Defines the shared state of a ledger account and the rules for comparing two accounts. The BSON
 * codec and Jackson both pick the concrete subclass from a "type" field, whose value each subclass
 * passes up through the constructor. Lookup helpers match by account number or by
 * additional-information id. isSameAccount compares content field by field and hands the
 * additional-information lists to two private helpers; subclasses extend it by overriding and
 * adding their own fields.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.accounts.personal.ClientAccount;
import com.drarotro.easycapture.core.accounting.accounts.personal.SupplierAccount;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableTypedObject;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.List;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

/**
 * When reading the "type" property, Jackson maps each name below to its class. SimpleAccount and
 * VATAccount reuse their TYPE constants, and the other two names are literal strings.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SimpleAccount.class, name = SimpleAccount.TYPE),
        @JsonSubTypes.Type(value = SupplierAccount.class, name = "SupplierAccount"),
        @JsonSubTypes.Type(value = ClientAccount.class, name = "ClientAccount"),
        @JsonSubTypes.Type(value = VATAccount.class, name = VATAccount.TYPE)
})
public abstract class Account extends OBRecordableTypedObject {

    @JsonIgnore
    @BsonIgnore
    public static final String TYPE_GRID = "GRID_ANALYTICAL_BREAKDOWN";

    public enum STATUS_ACCOUNT {
        ACTIVE,
        STANDBY
    }

    // These defaults hold only after the type-only constructor: not imported and ventilable, with
    // every other field left null until a setter runs.
    private boolean isImported = false;
    private String accountNumber;
    private String label;
    private String buyerID;
    private STATUS_ACCOUNT status;
    private List<AdditionalInformation> additionnalInfos;
    private boolean isVentilable = true;

    // Left out of JSON when null, so an account without a grid has no ventilateGrid key.
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private AVentilateGrid ventilateGrid;

    public Account(ObjectId id, String accountNumber, String label, String buyerID, STATUS_ACCOUNT status,
                   List<AdditionalInformation> additionnalInfos, boolean isImported, AVentilateGrid ventilateGrid, boolean isVentilable,
                   String type) {
        super(id, type);

        this.accountNumber = accountNumber;
        this.label = label;
        this.buyerID = buyerID;
        this.additionnalInfos = additionnalInfos;
        this.status = status;
        this.isImported = isImported;
        this.ventilateGrid = ventilateGrid;
        this.isVentilable = isVentilable;
    }

    public Account(String type) {
        super(type);
    }

    public boolean getIsImported() {
        return isImported;
    }

    public void setIsImported(boolean pImported) {
        this.isImported = pImported;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public void setAccountNumber(String pAccountNumber) {
        this.accountNumber = pAccountNumber;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String pLabel) {
        this.label = pLabel;
    }

    public List<AdditionalInformation> getAdditionnalInfos() {
        return this.additionnalInfos;
    }

    public void setAdditionnalInfos(List<AdditionalInformation> pAdditionnalInfos) {
        this.additionnalInfos = pAdditionnalInfos;
    }

    public String getBuyerID() {
        return this.buyerID;
    }

    public void setBuyerID(String pBuyerID) {
        this.buyerID = pBuyerID;
    }

    public STATUS_ACCOUNT getStatus() {
        return this.status;
    }

    public void setStatus(STATUS_ACCOUNT pStatus) {
        this.status = pStatus;
    }

    public AVentilateGrid getVentilateGrid() {
        return ventilateGrid;
    }

    public boolean getIsVentilable() {
        return this.isVentilable;
    }

    public void setIsVentilable(boolean pIsVentilable) {
        this.isVentilable = pIsVentilable;
    }

    public void setVentilateGrid(AVentilateGrid ventilateGrid) {
        this.ventilateGrid = ventilateGrid;
    }

    // Excluded from BSON and JSON, so this derived value is never written as a field; it returns
    // the account number unchanged.
    @BsonIgnore
    @JsonIgnore
    public String getDisplayedAccount() {
        return accountNumber;
    }

    // Builds "label (number)", e.g. label Bank and number 512000 give "Bank (512000)"; a null part
    // prints as the text null through string concatenation.
    @BsonIgnore
    @JsonIgnore
    public String getPrint() {
        return label + " (" + accountNumber + ")";
    }

    // Uses an exact, case-sensitive String.equals on the account number. It returns false when
    // either the searched number or this account's number is null, so two null numbers never
    // match.
    public boolean isSameAccountNumber(String pAccountNumberToSearch, String pGenericAccountNumberToSearch) {

        if (pAccountNumberToSearch != null && getAccountNumber() != null) {
            return getAccountNumber().equals(pAccountNumberToSearch);
        }
        return false;
    }

    // Applies the same exact match to another account's number; a null account or a null number on
    // either side yields false.
    public boolean isSameAccountNumber(Account pAccount) {
        if (pAccount != null && pAccount.getAccountNumber() != null && getAccountNumber() != null) {
            return getAccountNumber().equals(pAccount.getAccountNumber());
        }
        return false;
    }

    // Scans the list in order and returns the first entry whose non-null id equals pID. It returns
    // null when the list is null, is empty or has no match, and it skips entries with a null id.
    public AdditionalInformation getAdditionnalInfos(String pID) {
        if (additionnalInfos != null) {
            for (AdditionalInformation additionalInformation : additionnalInfos) {
                if (additionalInformation.getId() != null && additionalInformation.getId().equals(pID)) {
                    return additionalInformation;
                }
            }
        }
        return null;
    }

    // Compares content, not identity. The same reference gives true at once, and a different
    // runtime class gives false, which lets subclass overrides cast the argument. Only
    // accountNumber, label, isVentilable and the additional informations count; id, buyerID,
    // status, isImported and ventilateGrid are ignored.
    public boolean isSameAccount(Account existingAccount) {
        if (this == existingAccount) return true;
        if (existingAccount == null || getClass() != existingAccount.getClass()) return false;
        return Objects.equals(accountNumber, existingAccount.accountNumber) &&
                Objects.equals(label, existingAccount.label) &&
                isVentilable == existingAccount.isVentilable &&
                hasSameAdditionalInformations(existingAccount.additionnalInfos);
    }

    // A null list and an empty list count as equal. Otherwise the sizes must match and each entry
    // of the other list must find a label and value match here, so order and ids do not matter.
    // Matching is by presence: [A, B] against [A, A] gives true.
    private boolean hasSameAdditionalInformations(List<AdditionalInformation> otherAdditionnalInfos) {
        if ((additionnalInfos == null || additionnalInfos.isEmpty()) && (otherAdditionnalInfos == null || otherAdditionnalInfos.isEmpty())) {
            return true;
        } else if (additionnalInfos == null || otherAdditionnalInfos == null) {
            return false;
        } else {
            return additionnalInfos.size() == otherAdditionnalInfos.size() &&
                    otherAdditionnalInfos.stream().allMatch(this::hasSameAdditionalInformation);
        }
    }

    // A null entry never matches, so a single null element in the other list makes the whole
    // comparison false.
    private boolean hasSameAdditionalInformation(AdditionalInformation additionalInformation) {
        if (additionalInformation == null || additionnalInfos == null) {
            return false;
        } else {
            return additionnalInfos.stream().anyMatch(a -> Objects.equals(a.getLabel(), additionalInformation.getLabel()) &&
                    Objects.equals(a.getValue(), additionalInformation.getValue()));
        }
    }

    @Override
    @JsonIgnore
    public String toString() {
        return "Account{" +
                "id='" + getIdString() + '\'' +
                ", accountNumber='" + accountNumber + '\'' +
                ", label='" + label + '\'' +
                ", buyerID='" + buyerID + '\'' +
                ", status=" + status +
                ", additionnalInfos=" + additionnalInfos +
                ", isImported=" + isImported +
                ", ventilateGrid=" + ventilateGrid +
                ", isVentilable=" + isVentilable +
                ", type='" + getType() + '\'' +
                '}';
    }
}
