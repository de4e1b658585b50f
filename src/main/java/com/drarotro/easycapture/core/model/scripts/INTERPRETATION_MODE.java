/*
 * Lists three interpretation modes. ScriptIndexParameters passes the chosen mode to
 * setInterpretationMode.
 */
package com.drarotro.easycapture.core.model.scripts;

public enum INTERPRETATION_MODE
{
	CLIENT,
	SERVER,
	UNKNOWN
}
