/*
 * Holds one shared string constant; the private constructor blocks instantiation.
 */
package com.drarotro.module.utils;

public final class Constants {

	public static final String EOF_SEPARATOR = "$END$";

	private Constants() {
		// Default constructor.
	}

}
