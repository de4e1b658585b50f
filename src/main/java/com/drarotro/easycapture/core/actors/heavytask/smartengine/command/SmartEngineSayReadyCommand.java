/*
 * A child sends this to the manager when it can take work. The manager passes it to onActorReady,
 * which reads the child ref through getActorReady; priority is HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineSayReadyCommand extends SmartEngineCommand implements IActorSayReadyCommand<SmartEngineCommand> {
    private final ActorRef<SmartEngineCommand> actorReady;

    public SmartEngineSayReadyCommand(HostContext hostContext, ActorRef<SmartEngineCommand> actorReady) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorReady = actorReady;
    }

    @Override
    public ActorRef<SmartEngineCommand> getActorReady() {
        return actorReady;
    }
}
