/*
 * Names the default main supplier and client accounts; each constant stores a string equal to its
 * name.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

public enum DefaultGeneralAccountType {

    DEFAULT_MAIN_ACCOUNT_SUPPLIER("DEFAULT_MAIN_ACCOUNT_SUPPLIER"),
    DEFAULT_MAIN_ACCOUNT_CLIENT("DEFAULT_MAIN_ACCOUNT_CLIENT"),
;

    private String value ;

    DefaultGeneralAccountType(String value) {
        this.value = value ;
    }

}
