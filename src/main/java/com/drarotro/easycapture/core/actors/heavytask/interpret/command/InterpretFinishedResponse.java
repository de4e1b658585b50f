/*
 * Reply for an interpretation that finished as one document, echoing the request id and bean it
 * came from. It is sent at HIGH priority and tagged INotRepeatableDeadLetter.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

public class InterpretFinishedResponse extends InterpretCommand implements IInterpretFinishResponse , INotRepeatableDeadLetter {
    private final String originalRequestID;
    private final DocumentBean originalDocumentBean;

    /**
     * Parameters come in the order request id, then bean. Both are stored as given, null included.
     */
    public InterpretFinishedResponse(HostContext hostContext, String originalRequestID , DocumentBean originalDocumentBean) {
        super(hostContext, HeavyTaskPriority.HIGH);

        this.originalDocumentBean = originalDocumentBean;
        this.originalRequestID = originalRequestID;
    }

    @Override
    public DocumentBean getOriginalDocumentBean() {
        return originalDocumentBean;
    }

    @Override
    public String getOriginalRequestID() {
        return originalRequestID;
    }
}
