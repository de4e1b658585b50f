/*
 * Types IOBContextFactory to IDocumentWorkflow, adding no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation;

import com.drarotro.common.IOBContextFactory;

public interface IDocumentWorkflowFactory extends IOBContextFactory<IDocumentWorkflow> {

}
