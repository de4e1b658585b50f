package com.drarotro.common.utils;

/**
 * An identifier with its display translation, when one is known.
 */
public class OBTranslatableObject {

    private String id;
    private String translation;

    /**
     * The translation stays null until one is known.
     */
    public OBTranslatableObject(String id) {
        this.id = id;
    }

    public OBTranslatableObject(String id, String translation) {
        this.id = id;
        this.translation = translation;
    }

    public String getId() {
        return id;
    }

    /**
     * Null when built with the id alone.
     */
    public String getTranslation() {
        return translation;
    }
}
