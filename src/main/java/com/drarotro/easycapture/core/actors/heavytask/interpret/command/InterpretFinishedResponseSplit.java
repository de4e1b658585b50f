/*
 * Reply for an interpretation that ended by splitting the document. It carries the original
 * request id and bean plus the beans still left to interpret, at HIGH priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

import java.util.List;

public class InterpretFinishedResponseSplit extends InterpretCommand implements IInterpretFinishResponse {
    /**
     * Holds the caller's list itself, not a copy, so later changes the sender makes to that list
     * show through getRemainingBeansToInterpret.
     */
    private final List<DocumentBean> remainingBeansToInterpret; 
    
    private final String originalRequestID;
    private final DocumentBean originalDocumentBean;

    public InterpretFinishedResponseSplit(HostContext hostContext, String originalRequestID , DocumentBean originalDocumentBean ,List<DocumentBean> remainingBeanToInterpret) {
        super(hostContext, HeavyTaskPriority.HIGH);

        this.remainingBeansToInterpret = remainingBeanToInterpret;
        this.originalDocumentBean =originalDocumentBean;
        this.originalRequestID = originalRequestID;
    }

    public List<DocumentBean> getRemainingBeansToInterpret() {
        return remainingBeansToInterpret;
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
