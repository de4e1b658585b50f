/*
 * Declares a factory for IInvoiceWorkflowFacade by fixing the IOBContextFactory type parameter,
 * adding no members.
 */
package com.drarotro.easycapture.core.facade.bean;

import com.drarotro.common.IOBContextFactory;

public interface IInvoiceWorkflowFacadeFactory extends IOBContextFactory<IInvoiceWorkflowFacade> {

}
