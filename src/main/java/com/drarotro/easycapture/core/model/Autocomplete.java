package com.drarotro.easycapture.core.model;

/**
 * Autocompletion of a searched text.
 */
public class Autocomplete {

    /**
     * How the searched text must match: anywhere, the whole value, or its beginning.
     */
    public enum SearchMode {
        /**
         * Renaming a constant changes the name it is serialized by.
         */
        CONTAIN, EXACT, START_WITH
    }
}
