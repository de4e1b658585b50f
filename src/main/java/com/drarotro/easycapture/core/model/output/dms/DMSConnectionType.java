package com.drarotro.easycapture.core.model.output.dms;

/**
 * How the server authenticates on a DMS: with the config's API key or with its login and password.
 */
public enum DMSConnectionType {
	/**
	 * The constant names are used exactly as written by name() and valueOf().
	 */
	API_Key,
	Basic_Authentification
}
