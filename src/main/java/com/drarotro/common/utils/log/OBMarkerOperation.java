package com.drarotro.common.utils.log;

/*
 * Enum listing available operation fot the Marker parameter,to be use on the log system
 *
 */
public enum OBMarkerOperation implements IOBMarkerParameter {
    AccountingImport("AccountingImport");

    private final String value;

    OBMarkerOperation(String value) {
        this.value = value;
    }

    @Override
    public String getKey() {
        // All operation markers share the key "Operation"; each constant supplies its own value.
        return "Operation";
    }

    @Override
    public String getValue() {
        return value;
    }
}
