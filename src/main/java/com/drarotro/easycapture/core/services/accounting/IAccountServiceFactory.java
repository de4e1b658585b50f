/*
 * Declares the IAccountService factory type through IOBContextFactory, adding no members.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.drarotro.common.IOBContextFactory;

public interface IAccountServiceFactory extends IOBContextFactory<IAccountService>
{
}
