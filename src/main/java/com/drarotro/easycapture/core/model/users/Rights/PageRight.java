/*
 * A Right whose identifier comes either from the name() of a PAGE_RIGHT value or from a raw
 * string.
 */
package com.drarotro.easycapture.core.model.users.Rights;

public class PageRight extends Right {
    public PageRight(final PAGE_RIGHT pIdentifier) {
        super(pIdentifier.name());
    }

    public PageRight(final String pIdentifier) {
        super(pIdentifier);
    }

    public PageRight() {
    }

}
