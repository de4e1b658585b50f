/*
 * Two licence tiers, STANDARD and ADVANCED, with no added data.
 */
package com.drarotro.easycapture.core.model.licence;

public enum LicenceMode {
    STANDARD, ADVANCED;
}
