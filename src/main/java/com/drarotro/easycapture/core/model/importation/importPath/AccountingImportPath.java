/*
 * Accounting import path entry, serialized under the type name held in TYPE.
 */
package com.drarotro.easycapture.core.model.importation.importPath;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, property="type")
public class AccountingImportPath extends AImportPath{

    public static final String TYPE="AccountingImportPath";

    /**
     * The isDefault argument becomes the base class's setDefault flag.
     */
    public AccountingImportPath(String path, boolean isDefault) {
        super(path, isDefault);
    }

}
