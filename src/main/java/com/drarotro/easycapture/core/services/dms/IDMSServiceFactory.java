/*
 * Declares, with no members of its own, the IOBContextFactory kind that yields IDMSService
 * objects.
 */
package com.drarotro.easycapture.core.services.dms;

import com.drarotro.common.IOBContextFactory;

public interface IDMSServiceFactory extends IOBContextFactory<IDMSService> 
{

}
