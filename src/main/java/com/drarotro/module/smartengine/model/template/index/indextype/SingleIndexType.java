package com.drarotro.module.smartengine.model.template.index.indextype;

/**
 * Each value string matches its constant name and a JsonSubTypes name in IOBIndex, so they must
 * change together.
 */
public enum SingleIndexType implements IndexType {

    // String Object
    String("String"),

    // Date object
    Date("Date"),

    // Barcode object
    Barcode("Barcode"),

    // Decimal Object
    Decimal("Decimal"),

    // Text Object
    Text("Text");

    private final String value;

    SingleIndexType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
