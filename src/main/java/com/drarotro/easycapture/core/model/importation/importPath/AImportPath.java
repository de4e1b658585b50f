/*
 * Base of import path entries, each holding a path and a default flag set once at construction.
 * Jackson writes a "type" property and reads it back to choose the subclass, using the names held
 * in each subclass's TYPE constant.
 */
package com.drarotro.easycapture.core.model.importation.importPath;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
        @JsonSubTypes.Type(value= AccountingImportPath.class, name=AccountingImportPath.TYPE),
        @JsonSubTypes.Type(value= DocTypeImportPath.class, name=DocTypeImportPath.TYPE),
})
public abstract class AImportPath {

    private final String path;
    private final boolean setDefault;

    public AImportPath(String path, boolean setDefault) {
        this.path = path;
        this.setDefault = setDefault;
    }


    public String getPath() {
        return path;
    }

    public boolean isSetDefault() {
        return setDefault;
    }
}
