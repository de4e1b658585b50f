/*
 * Defines a high-priority heavy-task command that carries one ManagerKey while passing null to the
 * parent constructor.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.ManagerKey;

public class ManagerStopped extends  HeavyTaskCommand {
    /**
     * Stored as given without a null check, so getManagerKey can return null.
     */
    private final ManagerKey managerKey;
    public ManagerStopped (ManagerKey managerKey) {
        super(null, HeavyTaskPriority.HIGH);
        this.managerKey = managerKey;
    }

    public ManagerKey getManagerKey() {
        return managerKey;
    }
}
