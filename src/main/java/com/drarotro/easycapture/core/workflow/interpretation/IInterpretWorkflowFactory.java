/*
 * Types IOBContextFactory to IInterpretWorkflow, adding no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation;

import com.drarotro.common.IOBContextFactory;

public interface IInterpretWorkflowFactory extends IOBContextFactory<IInterpretWorkflow> {

}
