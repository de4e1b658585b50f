package com.drarotro.easycapture.core.model.bean;

/**
 * What a user can lock on a document so that a new interpretation keeps it.
 */
public enum LockableObject {
    /**
     * Renaming a constant changes the name it is serialized by.
     */
    TEMPLATE, THIRDPART
}
