/*
 * Distinguishes an on-premise installation from a cloud one.
 */
package com.drarotro.easycapture.context.configuration;

public enum ApplicationInstallation {
    ON_PREMISE,
    CLOUD
}
