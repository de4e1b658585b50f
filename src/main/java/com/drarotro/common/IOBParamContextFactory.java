/*
 * Factory contract that builds a T from a HostContext plus an I.
 */
package com.drarotro.common;

import com.drarotro.easycapture.context.HostContext;

public interface IOBParamContextFactory<T, I> {
    T create(HostContext pContext, I pInterface);
}
