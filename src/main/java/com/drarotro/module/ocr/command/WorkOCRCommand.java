/*
 * Wraps another OCR command together with the sending master's actor, so the pair itself passes as
 * one OCR command. The type name fixes the id Jackson writes for it.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkCommand;

import org.apache.pekko.actor.typed.ActorRef;

@JsonTypeName("WorkOCRCommand")
public class WorkOCRCommand extends WorkCommand<IOCRCommand> implements IOCRCommand
{
  @JsonCreator
  public WorkOCRCommand(ActorRef<ICommand> masterSender, IOCRCommand command)
  {
    super(masterSender, command);
  }
}
