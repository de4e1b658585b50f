/*
 * A Right whose identifier comes either from the name() of an ACTION_RIGHT value or from a raw
 * string.
 */
package com.drarotro.easycapture.core.model.users.Rights;

public class ActionRight extends Right {

    public ActionRight(final ACTION_RIGHT pIdentifier) {
        super(pIdentifier.name());
    }

    public ActionRight(final String pIdentifier) {
        super(pIdentifier);
    }

    public ActionRight() {
    }
}
