/*
 * An account that carries a VAT rate, saved under the discriminator VATAccount. It has a copy
 * constructor and a comparison that also checks the rate.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.types.ObjectId;

@BsonDiscriminator(key = "type", value = "VATAccount")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class VATAccount extends Account {

    public static final String TYPE = "VATAccount";
    private double vatRate;

    public VATAccount(ObjectId id, String accountNumber, String label, String buyerID, STATUS_ACCOUNT status,
                      List<AdditionalInformation> additionnalInfos, boolean isImported, double vatRate,
                      AVentilateGrid ventilateGrid, boolean isVentilable) {
        super(id, accountNumber, label, buyerID, status, additionnalInfos, isImported, ventilateGrid, isVentilable, TYPE);
        this.vatRate = vatRate;
    }

    public VATAccount() {
        super(TYPE);
    }

    /**
     * Copies the additional-information list into a new ArrayList, so adding or removing entries
     * on the copy leaves the source list alone, though the entries themselves are shared. The grid
     * is replaced by the result of its clone(). The id is reused, so both objects carry the same
     * ObjectId.
     */
    public VATAccount(VATAccount pVATAccount) {
        this(pVATAccount.getId(),
                pVATAccount.getAccountNumber(),
                pVATAccount.getLabel(),
                pVATAccount.getBuyerID(),
                pVATAccount.getStatus(),
                pVATAccount.getAdditionnalInfos() != null ? new ArrayList<>(pVATAccount.getAdditionnalInfos()) : null,
                pVATAccount.getIsImported(),
                pVATAccount.getVatRate(),
                pVATAccount.getVentilateGrid() != null ? pVATAccount.getVentilateGrid().clone() : null,
                pVATAccount.getIsVentilable());
    }

    /**
     * Rates are compared through DataUtil.almostEqualWithDefaultEps rather than ==. The cast runs
     * only after super.isSameAccount has confirmed the same runtime class.
     */
    @Override
    public boolean isSameAccount(Account existingAccount) {
        return super.isSameAccount(existingAccount) &&
                DataUtil.almostEqualWithDefaultEps(vatRate, ((VATAccount) existingAccount).vatRate);
    }

    public double getVatRate() {
        return this.vatRate;
    }

    public void setVatRate(double pVatRate) {
        this.vatRate = pVatRate;
    }

}
