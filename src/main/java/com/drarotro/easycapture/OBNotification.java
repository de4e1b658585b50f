/*
 * Carries a key with a HostContext in two public final fields set once by the constructor.
 */
package com.drarotro.easycapture;

import com.drarotro.easycapture.context.HostContext;

public class OBNotification {
	public final String key;
	public final HostContext hostContext;
	
	public OBNotification(String key, HostContext hostContext) {
		this.key = key;
		this.hostContext = hostContext;
	}
}
