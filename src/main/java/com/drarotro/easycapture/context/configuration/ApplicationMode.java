/*
 * Defines two application modes, ACCOUNTING and VIDEOCODAGE, as enum constants.
 */
package com.drarotro.easycapture.context.configuration;

public enum ApplicationMode {
    ACCOUNTING,
    VIDEOCODAGE
}
