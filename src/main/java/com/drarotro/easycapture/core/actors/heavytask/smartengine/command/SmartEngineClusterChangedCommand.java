/*
 * Tells children that the list of master nodes has changed. It exposes that list through
 * IOBClusterChangedCommand so shared cluster code can read it, with a null host context and HIGH
 * priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.module.command.ICommand;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineClusterChangedCommand extends SmartEngineCommand implements IOBClusterChangedCommand {
    /**
     * Kept exactly as passed in, so later changes by the caller are visible to receivers.
     */
    private final List<ActorRef<ICommand>> masterNodes;


    public SmartEngineClusterChangedCommand(List<ActorRef<ICommand>> masterNodes) {
        super(null, HeavyTaskPriority.HIGH);
        this.masterNodes = masterNodes;
    }

    @Override
    public List<ActorRef<ICommand>> getMasterNodes() {
        return masterNodes;
    }
}
