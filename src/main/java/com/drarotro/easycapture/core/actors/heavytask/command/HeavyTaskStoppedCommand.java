/*
 * Defines an OBCommand subclass with no fields, built by passing null to the parent constructor.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.commands.OBCommand;

public class HeavyTaskStoppedCommand extends OBCommand {
    public HeavyTaskStoppedCommand() {
        super(null);
    }
}
