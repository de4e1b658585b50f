/*
 * Immutable holder of one accounting template path, where null and empty both count as empty and
 * that isEmpty check is kept out of JSON output.
 */
package com.drarotro.easycapture.core.model.importation.accounting;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AAccountingTemplatePath {

    private final String path;

    public AAccountingTemplatePath( String pPath ) {
        path = pPath;
    }

    public String getPath() {
        return path;
    }

    @JsonIgnore
    public boolean isEmpty(){
        return( this.path == null || this.path.isEmpty() );
    }
}
