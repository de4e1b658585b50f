/*
 * Input message that names its recipient by actor path instead of by input key.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;

import org.apache.pekko.actor.ActorPath;

public class InputForgetActorCommand extends InputCommand implements IForgetActorCommand<InputCommand> {

    private ActorPath actorPath;

    public InputForgetActorCommand(HostContext hostContext, ActorPath pActorPath) {
        // The input key is left null, so the path returned by getRecipientPath is the only target
        // this command carries.
        super(hostContext,null);
        this.actorPath = pActorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }
}
