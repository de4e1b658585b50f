/*
 * The manager sends this to the heavy task manager to announce it is ready. It carries the
 * manager's own ref, with no host context and HIGH priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineActorManagerSayReadyCommand extends HeavyTaskCommand {

    private final ActorRef<SmartEngineCommand> manager;

    public SmartEngineActorManagerSayReadyCommand(ActorRef<SmartEngineCommand> manager) {
        super(null,HeavyTaskPriority.HIGH);
        this.manager = manager;
    }

    public ActorRef<SmartEngineCommand> getManager() {
        return manager;
    }
}
