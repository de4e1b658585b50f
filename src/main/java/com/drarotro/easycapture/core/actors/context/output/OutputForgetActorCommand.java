/*
 * Asks OutputActorManager to drop every child whose actor path equals the carried path, compared
 * with equals against each child's ref path.
 */
package com.drarotro.easycapture.core.actors.context.output;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;

import org.apache.pekko.actor.ActorPath;

public class OutputForgetActorCommand extends OutputCommand implements IForgetActorCommand<OutputCommand> {

    private ActorPath actorPath;

    public OutputForgetActorCommand(HostContext hostContext, ActorPath actorPath) {
        super(hostContext, null);
        this.actorPath = actorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }
}
