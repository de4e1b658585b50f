/*
 * Languages offered for importation, with EN returned as the default.
 */
package com.drarotro.easycapture.core.model.importation;

public enum ImportationLang {
    FR,
    EN;

    public static ImportationLang DefaultValue(){
        return EN;
    }
}
