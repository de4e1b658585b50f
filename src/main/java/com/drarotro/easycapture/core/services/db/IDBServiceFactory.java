/*
 * Declares, with no members of its own, the IOBContextFactory kind that yields IDbService objects.
 */
package com.drarotro.easycapture.core.services.db;

import com.drarotro.common.IOBContextFactory;

public interface IDBServiceFactory extends IOBContextFactory<IDbService> 
{

}
