/*
 * Sends the MasterPDFUtils actor reference as a PDF-utils command, reusing SendAddress for storing
 * it, for normal priority and for JSON creation.
 */
package com.drarotro.module.pdf.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.SendAddress;
import com.drarotro.module.response.IResponse;

/**
 * The command to send an address of the MasterPDFUtils
 */
public class SendMasterPDFUtilsCommand extends SendAddress implements IPDFUtilsCommand {
    @JsonCreator
    public SendMasterPDFUtilsCommand(ActorRef<ICommand> pActorRef) {
        super(pActorRef);
    }

    /**
     * No reply actor is attached, so callers receive null instead of a reply address.
     */
    @Override
    public ActorRef<IResponse> getReplyTo() {
        return null;
    }
}
