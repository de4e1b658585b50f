/*
 * Base type holding one mutable string identifier that every right subclass fills through its
 * constructors.
 */
package com.drarotro.easycapture.core.model.users.Rights;

public class Right {

    protected String identifier;

    public Right(final String pIdentifier) {
        identifier = pIdentifier;
    }

    /**
     * Leaves identifier null until setIdentifier assigns it.
     */
    public Right() {
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
