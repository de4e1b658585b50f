/*
 * Identifies one input source by a string key. The key feeds child actor names and the
 * deduplication of input ways.
 */
package com.drarotro.easycapture.core.actors.context.input;

public interface IInputKey
{
	public String getKey();
}
