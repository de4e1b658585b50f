/*
 * Sends the MasterOCR actor reference as an OCR-family command, reusing SendAddress for storing
 * it, for normal priority and for JSON creation.
 */
package com.drarotro.module.ocr.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.SendAddress;
import com.drarotro.module.response.IResponse;

/**
 * The command to send an address of the MasterOCR
 */
public class SendMasterOCRCommand extends SendAddress implements IOCRCommand {
    @JsonCreator
    public SendMasterOCRCommand(ActorRef<ICommand> pActorRef) {
        super(pActorRef);
    }

    /**
     * No reply actor is attached, so callers get null here.
     */
    @Override
    public ActorRef<IResponse> getReplyTo() {
        return null;
    }
}
