/*
 * Declares the IAccountingConfigurationService factory type through IOBContextFactory, adding no
 * members.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.IOBContextFactory;

public interface IAccountingConfigurationServiceFactory extends IOBContextFactory<IAccountingConfigurationService>
{

}
