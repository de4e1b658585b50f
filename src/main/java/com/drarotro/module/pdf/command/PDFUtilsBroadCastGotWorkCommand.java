/*
 * Variant of the broadcast that work is available, typed as a PDF utilities command so Jackson can
 * resolve it by name; it carries only the master actor reference.
 */
package com.drarotro.module.pdf.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.BroadCastGotWorkCommand;
import com.drarotro.module.command.ICommand;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFUtilsBroadCastGotWorkCommand extends BroadCastGotWorkCommand implements IPDFUtilsCommand {

    @JsonCreator
    public PDFUtilsBroadCastGotWorkCommand(ActorRef<ICommand> masterSender) {
        super(masterSender);
    }
}
