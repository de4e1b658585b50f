/*
 * Specializes the generic IOBParamContextFactory with IDMSWorkflowService and a list of DMSConfig,
 * adding no members.
 */
package com.drarotro.easycapture.core.services.dms.subservices;

import com.drarotro.common.IOBParamContextFactory;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;

import java.util.List;

public interface IDMSWorkflowServiceFactory extends IOBParamContextFactory<IDMSWorkflowService, List<DMSConfig>> {

}
