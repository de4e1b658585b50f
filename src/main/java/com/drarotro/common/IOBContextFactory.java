/*
 * Generic factory contract that builds a T from a HostContext.
 */
package com.drarotro.common;

import com.drarotro.easycapture.context.HostContext;

public interface IOBContextFactory<T> {
    T create(HostContext pContext);
}
