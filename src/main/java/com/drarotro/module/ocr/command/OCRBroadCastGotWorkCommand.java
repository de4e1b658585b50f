/*
 * OCR form of the broadcast that reports a master got work. It is registered as
 * "OCRBroadCastGotWorkCommand" in IOCRCommand and only passes the master reference to its parent.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.BroadCastGotWorkCommand;
import com.drarotro.module.command.ICommand;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRBroadCastGotWorkCommand extends BroadCastGotWorkCommand implements IOCRCommand {
  @JsonCreator
  public OCRBroadCastGotWorkCommand(ActorRef<ICommand> masterSender) {
    super(masterSender);
  }
}
