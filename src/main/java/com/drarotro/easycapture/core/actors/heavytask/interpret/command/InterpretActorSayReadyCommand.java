/*
 * Message an interpret worker sends to announce it is ready, exposing its reference through
 * IActorSayReadyCommand so generic manager code can read which worker it was.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class InterpretActorSayReadyCommand extends InterpretCommand implements IActorSayReadyCommand<InterpretCommand> {
    private final ActorRef<InterpretCommand> actorReady;

    public InterpretActorSayReadyCommand(HostContext hostContext, ActorRef<InterpretCommand> actorReady) {
        // Always HIGH priority, whatever work the worker had been doing.
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorReady = actorReady;
    }

    @Override
    public ActorRef<InterpretCommand> getActorReady() {
        return actorReady;
    }
}
