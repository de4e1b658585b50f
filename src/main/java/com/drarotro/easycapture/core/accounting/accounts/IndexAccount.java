/*
 * Holds one index-to-account binding: the index id, a unit id, a VAT bind that defaults to -1, a
 * total flag and a multiplier. clone builds an independent copy through a private copy
 * constructor.
 */
package com.drarotro.easycapture.core.accounting.accounts;

import java.util.Objects;

public class IndexAccount {

    private String indexID;
    private int idUnit;
    private double vatBind = -1;
    private boolean total = false;
    private Double multiplier = null;

    public IndexAccount(String indexID, int idUnit, double vatBind, boolean isTotal, Double multiplier) {
        this.indexID = indexID;
        this.idUnit = idUnit;
        this.vatBind = vatBind;
        this.total = isTotal;
        // A null multiplier becomes 1.0 here, but the no-arg constructor and setMultiplier can
        // still leave it null.
        this.multiplier = Objects.requireNonNullElse(multiplier, 1d);
    }

    public IndexAccount() {

    }

    private IndexAccount(IndexAccount pIAccount) {
        this(pIAccount.indexID, pIAccount.idUnit, pIAccount.vatBind, pIAccount.total, pIAccount.multiplier);
    }

    /**
     * The copy goes through the full constructor, so a null multiplier in the source comes back as
     * 1.0. All fields are primitives, String or Double, so the copy shares nothing mutable with
     * the source.
     */
    @Override
    public IndexAccount clone() {
        return new IndexAccount(this);
    }

    public Double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(Double multiplier) {
        this.multiplier = multiplier;
    }

    public double getVatBind() {
        return vatBind;
    }

    public void setVatBind(double vatBind) {
        this.vatBind = vatBind;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

}
