/*
 * Declares the ILedgerTypeService factory type through IOBContextFactory, adding no members.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.IOBContextFactory;

public interface ILedgerTypeServiceFactory extends IOBContextFactory<ILedgerTypeService>
{

}
