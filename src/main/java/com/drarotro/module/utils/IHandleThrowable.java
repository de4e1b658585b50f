/*
 * One-method callback taking a Throwable, so a lambda can implement it.
 */
package com.drarotro.module.utils;

public interface IHandleThrowable {

	void handle(Throwable t);

}
