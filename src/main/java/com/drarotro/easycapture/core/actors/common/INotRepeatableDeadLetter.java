package com.drarotro.easycapture.core.actors.common;

/**
 * Implemented by messages that should not be repeated as dead letters.
 */
public interface INotRepeatableDeadLetter {
    // Marker for messages that should not be repeated as dead letters
}
