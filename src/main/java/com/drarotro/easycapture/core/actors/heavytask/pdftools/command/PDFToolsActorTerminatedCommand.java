/*
 * Reports that a PDF tools actor has terminated, carrying its typed reference. It keeps the
 * caller's host context, and the priority is always HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFToolsActorTerminatedCommand extends PDFToolsCommand {

    private final ActorRef<PDFToolsCommand> actorRef;

    public PDFToolsActorTerminatedCommand(final HostContext hostContext,
                                          final ActorRef<PDFToolsCommand> actorRef) {
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorRef = actorRef;
    }

    public ActorRef<PDFToolsCommand> getActorRef() {
        return actorRef;
    }

}
