package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;

import java.io.File;

/**
 * This interface is used to give information to the job actor to
 * treat correctly the document and apply treatments
 * (like moving the document to a error folder)
 */
public interface IMoveToErrorAction {
    /**
     * Called to send a failed document to error handling, with its resulting state and the
     * original file.
     */
    void apply(DocumentBean documentBean, DocumentState state, File origin);
}
