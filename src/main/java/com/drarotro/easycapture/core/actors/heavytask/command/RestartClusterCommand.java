/*
 * Heavy-task command, built with null and HIGH priority, that asks for a cluster restart.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

public class RestartClusterCommand extends HeavyTaskCommand {
	public RestartClusterCommand() {
		super( null, HeavyTaskPriority.HIGH );
	}
}
