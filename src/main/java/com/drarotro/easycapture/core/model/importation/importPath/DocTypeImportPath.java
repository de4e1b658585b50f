/*
 * Document-type import path entry, serialized under its TYPE name, with an extra mutable flag for
 * importing connectors.
 */
package com.drarotro.easycapture.core.model.importation.importPath;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class DocTypeImportPath extends AImportPath{

    public static final String TYPE="DocTypeImportPath";

    /**
     * Not set by the constructor, so it stays false until setImportConnectors is called.
     */
    private boolean importConnectors;

    public DocTypeImportPath(String path, boolean isDefault) {
        super(path, isDefault);
    }

    public boolean isImportConnectors() {
        return importConnectors;
    }

    public void setImportConnectors(boolean importConnectors) {
        this.importConnectors = importConnectors;
    }
}
