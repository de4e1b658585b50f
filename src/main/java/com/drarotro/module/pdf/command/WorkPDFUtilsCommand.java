/*
 * Wraps another PDF utilities command together with the master actor reference; the generic bound
 * limits the wrapped command to this module's command type.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class WorkPDFUtilsCommand extends WorkCommand<IPDFUtilsCommand> implements IPDFUtilsCommand {

    @JsonCreator
    public WorkPDFUtilsCommand(ActorRef<ICommand> masterSender, IPDFUtilsCommand command) {
        super(masterSender, command);
    }

}
