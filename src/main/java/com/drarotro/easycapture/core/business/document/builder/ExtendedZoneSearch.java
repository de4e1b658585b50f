/*
 * Lists the two zone search scopes: a limited zone or an extended one.
 */
package com.drarotro.easycapture.core.business.document.builder;

public enum ExtendedZoneSearch {
    LIMITED_ZONE, EXTENDED_ZONE
}
