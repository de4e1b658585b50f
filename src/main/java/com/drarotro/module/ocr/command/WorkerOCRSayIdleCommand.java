/*
 * Idle signal from a worker, carrying that worker's actor reference, typed as an OCR command so it
 * is accepted wherever OCR commands are.
 */
package com.drarotro.module.ocr.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.WorkerSayIdleCommand;

import org.apache.pekko.actor.typed.ActorRef;

public class WorkerOCRSayIdleCommand extends WorkerSayIdleCommand implements IOCRCommand
{
  @JsonCreator

  public WorkerOCRSayIdleCommand(ActorRef<ICommand> pActorRef)
  {
    super(pActorRef);
  }
}
