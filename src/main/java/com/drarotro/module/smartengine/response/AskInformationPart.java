/*
 * Cluster message carrying an operation ID, the actor reference passed as replyTo and an
 * information part number, all fixed at construction. Jackson builds it through the annotated
 * constructor.
 */
package com.drarotro.module.smartengine.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public class AskInformationPart extends AOBClusterMessage implements IResponse {
    private final ActorRef<ICommand> replyTo;
    /**
     * Part number is stored as given; no range check is made.
     */
    private final int informationPartNumber;

    @JsonCreator
    public AskInformationPart(String operationID, ActorRef<ICommand> replyTo, int informationPartNumber) {
        super(operationID);
        this.replyTo = replyTo;
        this.informationPartNumber = informationPartNumber;
    }

    public ActorRef<ICommand> getReplyTo() {
        return replyTo;
    }

    public int getInformationPartNumber() {
        return informationPartNumber;
    }
}
