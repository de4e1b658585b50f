/*
 * Holds the fields of one parsed license and answers two queries on them: whether a given status
 * is among the license's statuses and whether all bits of a feature are set. LicenseActivation
 * fills it from signed XML. The other constructors build placeholders with empty strings, no
 * features and a null customer, product and expiry date.
 */
package com.drarotro.common.license.qlm.model;

import java.util.Arrays;
import java.util.Date;

public class AQLMLicenseProduct {

    public final String pckey;
    public final String computerName;
    public final String computerID;
    public final QLMCustomer qlmCustomer;
    public final QLMProduct qlmProduct;
    public final String result;
    /**
     * A license can carry several statuses at once; hasStatus tests membership.
     */
    public final ELicenseStatus[] status;
    /**
     * Holds one bit mask per feature set, indexed by the key's value; a license built by
     * LicenseActivation has four entries.
     */
    public final int[] features;
    public final int duration;
    public final Date expiryDate;
    public final String activationKey;

    public AQLMLicenseProduct(String pckey, String computerName, String computerID, QLMCustomer qlmCustomer,
                              QLMProduct qlmProduct, String result, ELicenseStatus[] status, int[] features, int duration,
                              Date expiryDate, String activationKey) {
        this.pckey = pckey;
        this.computerName = computerName;
        this.computerID = computerID;
        this.qlmCustomer = qlmCustomer;
        this.qlmProduct = qlmProduct;
        this.result = result;
        this.status = status;
        this.features = features;
        this.duration = duration;
        this.expiryDate = expiryDate;
        this.activationKey = activationKey;
    }


    /**
     * With a zero-length features array, isFeatureEnable returns false for every feature.
     */
    public AQLMLicenseProduct(String result, ELicenseStatus[] status) {
        this.pckey = "";
        this.computerName = "";
        this.computerID = "";
        this.qlmCustomer = null;
        this.qlmProduct = null;
        this.result = result;
        this.status = status;
        this.features = new int[0];
        this.duration = 0;
        this.expiryDate = null;
        this.activationKey = "";
    }

    /**
     * Shares the source's arrays and objects by reference instead of copying them. A null source
     * yields a placeholder with an empty result and status EKeyUknow.
     */
    public AQLMLicenseProduct(AQLMLicenseProduct qlmLicenseProduct) {
        if (qlmLicenseProduct != null) {
            this.pckey = qlmLicenseProduct.pckey;
            this.computerName = qlmLicenseProduct.computerName;
            this.computerID = qlmLicenseProduct.computerID;
            this.qlmCustomer = qlmLicenseProduct.qlmCustomer;
            this.qlmProduct = qlmLicenseProduct.qlmProduct;
            this.result = qlmLicenseProduct.result;
            this.status = qlmLicenseProduct.status;
            this.features = qlmLicenseProduct.features;
            this.duration = qlmLicenseProduct.duration;
            this.expiryDate = qlmLicenseProduct.expiryDate;
            this.activationKey = qlmLicenseProduct.activationKey;
        } else {
            this.pckey = "";
            this.computerName = "";
            this.computerID = "";
            this.qlmCustomer = null;
            this.qlmProduct = null;
            this.result = "";
            this.status = new ELicenseStatus[]{ELicenseStatus.EKeyUknow};
            this.features = new int[0];
            this.duration = 0;
            this.expiryDate = null;
            this.activationKey = "";
        }
    }

    /**
     * Returns true only if the key's index lies within features and every bit of the value is set
     * there. Example: features[1] = 6 (binary 110) with value 4 gives 6 & 4 = 4, so true; value 5
     * gives 6 & 5 = 4, not 5, so false. A value of 0 is enabled for any key in range.
     */
    public boolean isFeatureEnable(IQLMFeatureValue featureValue) {
        if (featureValue == null) {
            return false;
        }
        IQLMFeatureKey featureKey = featureValue.getKey();
        return featureKey != null && features.length > featureKey.getValue() && featureKey.getValue() >= 0 && (features[featureKey.getValue()] & featureValue.getValue()) == featureValue.getValue();
    }

    public boolean hasStatus(ELicenseStatus status) {
        // A null status array gives false rather than an exception.
        return this.status != null && Arrays.stream(this.status).anyMatch(s -> s == status);
    }
}
