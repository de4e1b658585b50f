/*
 * A Right built only from a raw string identifier.
 */
package com.drarotro.easycapture.core.model.users.Rights;

public class BuyerRight extends Right {
    public BuyerRight(final String pIdentifier) {
        super(pIdentifier);
    }

    public BuyerRight() {
    }
}
