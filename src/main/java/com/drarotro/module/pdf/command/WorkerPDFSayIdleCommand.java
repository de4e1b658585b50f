/*
 * Idle notice typed as a PDF utilities command so it can be resolved by name; it passes an actor
 * reference to the inherited idle message.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkerSayIdleCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class WorkerPDFSayIdleCommand extends WorkerSayIdleCommand implements IPDFUtilsCommand {

    @JsonCreator
    public WorkerPDFSayIdleCommand(ActorRef<ICommand> pActorRef) {
        super(pActorRef);
    }
}
