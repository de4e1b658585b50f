/*
 * Carries the path of an actor that a PDF tools receiver should forget, returned through the
 * IForgetActorCommand contract.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;

import org.apache.pekko.actor.ActorPath;

public class PDFForgetActorCommand extends  PDFToolsCommand implements IForgetActorCommand<PDFToolsCommand> {

    private ActorPath actorPath;

    public PDFForgetActorCommand(final HostContext hostContext, final ActorPath actorPath) {
        // Forget requests are always queued at HIGH priority; callers cannot choose another level.
        super(hostContext, HeavyTaskPriority.HIGH);
        this.actorPath = actorPath;
    }

    @Override
    public ActorPath getRecipientPath() {
        return actorPath;
    }

}
