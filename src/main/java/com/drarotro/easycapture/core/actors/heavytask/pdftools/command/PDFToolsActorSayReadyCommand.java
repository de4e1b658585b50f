/*
 * Announces that a PDF tools actor is ready, handing its typed reference out through the
 * IActorSayReadyCommand contract. Unlike the manager-ready message, it keeps the caller's host
 * context. The priority is always HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFToolsActorSayReadyCommand extends PDFToolsCommand implements IActorSayReadyCommand<PDFToolsCommand> {


    private final ActorRef<PDFToolsCommand> actorReady;

    public PDFToolsActorSayReadyCommand(final HostContext hostContext, final ActorRef<PDFToolsCommand> actorReady) {
        // Priority is fixed at HIGH regardless of the caller.
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorReady = actorReady;
    }

    @Override
    public ActorRef<PDFToolsCommand> getActorReady() {
        return actorReady;
    }

}
