package com.drarotro.easycapture.core.model.bean;

/**
 * Display states of a document
 *
 */
public enum DocumentDisplayState {
    SEND_IN_PROGRESS,           // Document sending in progress.
    /**
     * Chosen when at least one of the DMS, folder or script outputs is marked failed.
     */
    SEND_FAILED,                // Sending to at least one output failed.
    REINTERPRETATION,           // Document is in reinterpretation.
    LOCKED,                     // Document is locked.
    VIDEOCODAGE_DONE,           // Document video-coding stage done
    INFO_SAVED,                 // Document information saved
    ENTRY_DONE,                 // Document entry stage done
    ANALYTICAL_BREAKDOWN_DONE,  // Document analytical breakdown stage done
    DOCUMENT_FINAL,             // Document final stage done
    NONE                        // No document state.
}
