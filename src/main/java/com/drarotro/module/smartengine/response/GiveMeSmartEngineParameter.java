/*
 * Immutable cluster message holding only an operation ID and the actor reference passed as
 * replyTo.
 */
package com.drarotro.module.smartengine.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class GiveMeSmartEngineParameter extends AOBClusterMessage implements IResponse {
    private final ActorRef<ICommand> replyTo;

    /**
     * Jackson deserializes through this constructor, so its parameters define the fields read back
     * from the wire.
     */
    @JsonCreator
    public GiveMeSmartEngineParameter(String operationID,
                                      ActorRef<ICommand> replyTo) {
        super(operationID);
        this.replyTo = replyTo;
    }

    public ActorRef<ICommand> getReplyTo() {
        return replyTo;
    }


}
