/*
 * Concrete license type that LicenseActivation builds from a parsed reply. It adds no state or
 * behaviour and forwards both of its constructors to AQLMLicenseProduct, but it does not expose
 * the copy constructor.
 */
package com.drarotro.common.license.qlm.model;

import java.util.Date;

public class QLMLicenseProduct extends AQLMLicenseProduct {

    public QLMLicenseProduct(String pckey, String computerName, String computerID, QLMCustomer qlmCustomer,
                              QLMProduct qlmProduct, String result, ELicenseStatus[] status, int[] features, int duration,
                              Date expiryDate, String activationKey) {
        super(pckey, computerName, computerID, qlmCustomer, qlmProduct, result, status, features, duration, expiryDate, activationKey);
    }
    public QLMLicenseProduct(String result, ELicenseStatus[] status) {
        super(result, status);
    }
}
