/*
 * Five constant keys: OCR, PDF, INTERPRET, PREPROCESS and SMARTENGINE.
 */
package com.drarotro.easycapture.core.actors.heavytask;

public enum ManagerKey {
	OCR, PDF, INTERPRET, PREPROCESS, SMARTENGINE
}
