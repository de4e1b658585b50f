/*
 * Declares a factory for IGeneralWorkflowFacade by fixing the IOBContextFactory type parameter,
 * adding no members.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.common.IOBContextFactory;

public interface IGeneralWorkflowFacadeFactory extends IOBContextFactory<IGeneralWorkflowFacade> {

}
