/*
 * Generic envelope that pairs a master actor reference with an inner command of type T. Both
 * values can be replaced after construction through their setters. The envelope is queued at
 * NORMAL priority, whatever priority the inner command reports.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public abstract class WorkCommand<T extends ICommand> extends AOBClusterMessage implements ICommand {

  private ActorRef<ICommand> masterSender;
  @JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME
  )
  private T command;

  @JsonCreator
  public WorkCommand(ActorRef<ICommand> masterSender, T command) {
    this.masterSender = masterSender;
    this.command = command;
  }

  public ActorRef<ICommand> getMasterSender() {
    return masterSender;
  }

  public void setMasterSender(ActorRef<ICommand> masterSender) {
    this.masterSender = masterSender;
  }

  public T getCommand() {
    return command;
  }

  public void setCommand(T command) {
    this.command = command;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }
}
