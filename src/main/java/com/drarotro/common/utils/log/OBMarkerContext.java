package com.drarotro.common.utils.log;

/*
 * Enum listing available contexts for the Marker parameter, to be use on the log system
 *
 */
public enum OBMarkerContext implements IOBMarkerParameter {
    Authentication("Authentication"),
    ProgressionIndicator("ProgressionIndicator"),
    HTTP_Request("HTTP_Request");

    private final String value;

    private OBMarkerContext(String value) {
        this.value = value;
    }

    @Override
    public String getKey() {
        // All context markers share the key "Context"; each constant supplies its own value.
        return "Context";
    }

    @Override
    public String getValue() {
        return value;
    }
}
