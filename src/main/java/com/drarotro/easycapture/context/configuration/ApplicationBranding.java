/*
 * Lists the brandings the application can carry, each with the name shown to users.
 */
package com.drarotro.easycapture.context.configuration;

public enum ApplicationBranding {

    DRAROTRO("DraroTro"),
    BERGERLEVRAULT("Berger-Levrault"),
    KONICAMINOLTA("Konica Minolta"),
    SYSNEA("Sysnea")
    ;

    private String displayName;

    ApplicationBranding(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Leaves displayName null; every listed constant uses the named constructor instead, so
     * toString gives a display name.
     */
    ApplicationBranding() { }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
