/*
 * Lists the account kinds identified by a number prefix: supplier and client personal accounts,
 * VAT accounts and simple accounts. Each constant stores a string equal to its name.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

public enum RangeAccountType {

    PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH("PERSONAL_ACCOUNT_SUPPLIER_NUMBER_STARTWITH"),
    PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH("PERSONAL_ACCOUNT_CLIENT_NUMBER_STARTWITH"),
    VAT_ACCOUNT_NUMBER_STARTWITH("VAT_ACCOUNT_NUMBER_STARTWITH"),
    SIMPLE_ACCOUNT_NUMBER_STARTWITH("SIMPLE_ACCOUNT_NUMBER_STARTWITH");

    private String value;

    RangeAccountType(String value) {
        this.value = value;
    }

}
