package com.drarotro.easycapture.core.workflow.interpretation;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

public interface IDocumentWorkflow extends OBCancellable
{
    /**
     * End interpretation workflow for invoice
     *
     * @param pWrapper the the wrapper interpret return
     * @param heavyTaskPriority Priority scripted indexes
     * @return the document bean at the end of its lifecycle
     */
    DocumentBean apply(InterpreterWrapper pWrapper, HeavyTaskPriority heavyTaskPriority);

    /**
     * With pCheckDuplicate false the duplicate check is skipped; the rest of the ending (state,
     * save, sending, logs) still runs.
     */
    DocumentBean handleEndOfInterpretation(InterpreterWrapper pWrapper, boolean pCheckDuplicate);
}
