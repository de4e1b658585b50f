/*
 * Defines a field-less OBCommand subclass, built like HeavyTaskStoppedCommand with null passed to
 * the parent.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.commands.OBCommand;

public class SchedulerStoppedCommand extends OBCommand {
    public SchedulerStoppedCommand() {
        super(null);
    }
}
