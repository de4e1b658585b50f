package com.drarotro.easycapture.core.accounting.display.options;

/**
 * Display option of a column to display; stored and copied with its column, read by the display
 * layer only.
 */
public class ColumnDisplayOption {

    /**
     * Has no fields, so every instance holds the same content; the no-arg constructor serves the
     * codecs.
     */
    public ColumnDisplayOption() {
    }
}
