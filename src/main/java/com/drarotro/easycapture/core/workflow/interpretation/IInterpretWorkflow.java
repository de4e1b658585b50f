package com.drarotro.easycapture.core.workflow.interpretation;

import com.drarotro.common.utils.OBCancellable;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.model.bean.DocumentBean;

/**
 * <p>
 * Interpret workflow
 * </p>
 * 
 * @see InterpretWorkflow
 *
 */
public interface IInterpretWorkflow extends OBCancellable
{
    /**
     * Start the interpretation process, it finds third part and template corresponding to this document.
     *
     * @param bean the document to interpret
     *
     * @return the interpret wrapper corresponding
     */
    public InterpreterWrapper preInterpretDocument(final DocumentBean bean,
        final boolean pForceInterpretation, final HeavyTaskPriority priority);

    /**
     * continue interpretation process
     *
     * @param pWrapper the interpreter wrapper
     * @param heavyTaskPriority Priority scripted indexes
     * @return the document bean at the end of its lifecycle
     */
    public DocumentBean postSmartEngineInterpretation(InterpreterWrapper pWrapper,
            final HeavyTaskPriority heavyTaskPriority);

    /**
     * @param buyerID the buyerId
     * @param pThirdPartID the thirdpartid
     * @param parentTemplateID the id parent template to check
     * @param pTypeID the type id
     * @param reinterpretEmptyThirdPart Flag indicate true to reinterpret documents without third part
     * @return the totality of document to reinterpret
     */
    public Iterable<DocumentBean> getDocumentsToReinterpret(final String buyerID,
        final String pThirdPartID, final String parentTemplateID,
        final boolean reinterpretEmptyThirdPart, final String pTypeID);

    /**
     * Passes through to the document workflow, for callers that finish a document without running
     * the post-smart-engine index step.
     */
    public DocumentBean handleEndOfInterpretation(final InterpreterWrapper pWrapper,
        final boolean pCheckDuplicate);
}
