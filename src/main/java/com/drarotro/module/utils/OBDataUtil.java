/*
 * Reads an environment variable as a directory path that always ends in a separator.
 */
package com.drarotro.module.utils;

public class OBDataUtil {

	public static String getEnvVariableDirectory(String pVariableName) {
		String variableEnv = System.getenv(pVariableName);
		if (variableEnv == null) {
			variableEnv = "";
		}
		// An unset variable yields "/"; "/opt" becomes "/opt/".
		if (!variableEnv.endsWith("\\") && !variableEnv.endsWith("/")) {
			variableEnv = variableEnv + "/";
		}
		return variableEnv;
	}
}
