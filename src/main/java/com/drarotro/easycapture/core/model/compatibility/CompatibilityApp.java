/*
 * Three application identifiers; their declaration order sets their ordinals.
 */
package com.drarotro.easycapture.core.model.compatibility;

public enum CompatibilityApp {
	SMART_CAPTURE_ADDON,
	CAPTURE_CONSOLE, 
	ELECTRON
}
