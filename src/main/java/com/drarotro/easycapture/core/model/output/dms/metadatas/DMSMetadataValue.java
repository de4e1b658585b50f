package com.drarotro.easycapture.core.model.output.dms.metadatas;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A value typed by hand for one DMS metadata when a document is sent manually.
 */
public class DMSMetadataValue {

    private final DMSMetadata metadata;
    private final String value;

    /**
     * Built by Jackson from the "metadata" and "value" keys; both are final and may be null.
     */
    @JsonCreator
    public DMSMetadataValue(@JsonProperty("metadata") DMSMetadata metadata, @JsonProperty("value") String value) {
        this.metadata = metadata;
        this.value = value;
    }

    public DMSMetadata getMetadata() {
        return metadata;
    }

    public String getValue() {
        return value;
    }
}
