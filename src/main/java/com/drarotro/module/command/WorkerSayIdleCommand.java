/*
 * Abstract message that carries the reference of a worker actor that is ready for work. It is
 * queued at NORMAL priority and set once in the constructor.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

import org.apache.pekko.actor.typed.ActorRef;

public abstract class WorkerSayIdleCommand extends AOBClusterMessage implements ICommand {

  private final ActorRef<ICommand> readyActor;

  @JsonCreator
  public WorkerSayIdleCommand(ActorRef<ICommand> pActorRef) {
    this.readyActor = pActorRef;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }

  public ActorRef<ICommand> getReadyActor() {
    return readyActor;
  }
}
