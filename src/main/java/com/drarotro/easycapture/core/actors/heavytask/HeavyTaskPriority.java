/*
 * Two task priorities, with a helper that lists them from highest to lowest.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import java.util.Arrays;
import java.util.List;

public enum HeavyTaskPriority {
	NORMAL, HIGH;
	
	public static List<HeavyTaskPriority> getTaskPrioritiesDesc(){
		return Arrays.asList(HIGH, NORMAL);
	}
}
