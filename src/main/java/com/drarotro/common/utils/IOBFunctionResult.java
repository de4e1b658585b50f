/*
 * Callback that takes no arguments and produces a value of type T.
 */
package com.drarotro.common.utils;

public interface IOBFunctionResult<T> {
	public T apply();
}
