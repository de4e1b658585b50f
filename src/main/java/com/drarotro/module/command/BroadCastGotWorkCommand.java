/*
 * Abstract message that carries the reference of a master actor that got work. It is queued at
 * NORMAL priority. The Jackson creator constructor lets the reference be rebuilt when the message
 * is read back.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public abstract class BroadCastGotWorkCommand extends AOBClusterMessage implements ICommand {


  /**
   * Set once in the constructor and read through getMasterSender.
   */
  private final ActorRef<ICommand> masterSender;

  @JsonCreator
  public BroadCastGotWorkCommand(ActorRef<ICommand> masterSender) {
    this.masterSender = masterSender;
  }


  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }

  public ActorRef<ICommand> getMasterSender() {
    return masterSender;
  }
}
