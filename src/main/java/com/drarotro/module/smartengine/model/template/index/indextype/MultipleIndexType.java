package com.drarotro.module.smartengine.model.template.index.indextype;

/**
 * Each value string matches its constant name and a JsonSubTypes name in IOBIndex; renaming one
 * alone breaks JSON reading.
 */
public enum MultipleIndexType implements IndexType {

    // When there are possible multiple elements under the main index  (like a list under a group).
    Group("Group"),

    // When there are possible multiple elements next to the main index (like a list next to an index).
    Article("Article");

    private final String value;

    MultipleIndexType(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
