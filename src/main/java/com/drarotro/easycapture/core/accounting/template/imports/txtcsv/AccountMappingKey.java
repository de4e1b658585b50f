/*
 * Enumerates what an import column can supply about an account: account numbers, labels, the VAT
 * rate, analytical plan, section and group data, or additional information. Each constant passes
 * its constructor a string identical to its own name, which is kept in a private field.
 */
package com.drarotro.easycapture.core.accounting.template.imports.txtcsv;

public enum AccountMappingKey {

    SIMPLE_ACCOUNT_ACCOUNT_NUMBER("SIMPLE_ACCOUNT_ACCOUNT_NUMBER"),
    PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER("PERSONAL_ACCOUNT_SUPPLIER_PERSONAL_ACCOUNT_NUMBER"),
    SIMPLE_ACCOUNT_LABEL("SIMPLE_ACCOUNT_LABEL"),
    VAT_ACCOUNT_RATE("VAT_ACCOUNT_RATE"),

    MIXED_ACCOUNT_NUMBER("MIXED_ACCOUNT_NUMBER"),

    ANALYTICAL_PLAN_NAME("ANALYTICAL_PLAN_NAME"),
    ANALYTICAL_PLAN_CODE("ANALYTICAL_PLAN_CODE"),

    ANALYTICAL_SECTION_NAME("ANALYTICAL_SECTION_NAME"),
    ANALYTICAL_SECTION_CODE("ANALYTICAL_SECTION_CODE"),

    ANALYTICAL_SECTION_GROUP_NAME("ANALYTICAL_SECTION_GROUP_NAME"),

    ACCOUNT_ADDITIONAL_INFORMATION("ACCOUNT_ADDITIONAL_INFORMATION"),

    _____________("_____________");

    private String value ;

    AccountMappingKey(String value) {
        this.value = value ;
    }
}
