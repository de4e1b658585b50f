/*
 * Single-method contract for an operation that can be asked to cancel.
 */
package com.drarotro.common.utils;

public interface OBCancellable {
	void cancel();
}
