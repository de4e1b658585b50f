/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package com.drarotro.common.utils;

public interface IOBFunction {
    void apply();
}
