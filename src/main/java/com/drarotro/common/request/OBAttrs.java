/*
 * Typed keys under which a request's user, host context, token and session id are stored in Play
 * request attributes.
 */
package com.drarotro.common.request;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.model.users.OBUser;

import play.libs.typedmap.TypedKey;

public enum OBAttrs {
    
	/**
	 * With no constants, the enum cannot be instantiated and only holds the keys.
	 */
	;

	public static final TypedKey<OBUser> USER = TypedKey.create("user");
	public static final TypedKey<HostContext> OB_CONTEXT = TypedKey.create("ob_context");
	public static final TypedKey<String> TOKEN = TypedKey.create("token");
	public static final TypedKey<String> SESSION_ID = TypedKey.create("session_id");
}
