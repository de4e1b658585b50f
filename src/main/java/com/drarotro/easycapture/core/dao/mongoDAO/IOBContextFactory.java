/*
 * Contract for building a value of type T from a HostContext.
 */
package com.drarotro.easycapture.core.dao.mongoDAO;

import com.drarotro.easycapture.context.HostContext;

public interface IOBContextFactory<T> {
	public T create( HostContext pConfiguration ); 
}
