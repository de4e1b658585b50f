/*
 * Callback contract that acts on a given file and returns nothing.
 */
package com.drarotro.easycapture.core.actors.messages;

import java.io.File;

public interface IRotateAction {
	public void apply(File pFile);
}
