/*
 * Message that carries the current list of master actor references and is queued at NORMAL
 * priority. The list is stored as given. It is readable both through the public final field and
 * through getMasterList.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class MasterChanged extends AOBClusterMessage implements ICommand {

  /**
   * Public and final, but the list itself can still be changed by whoever holds it.
   */
  public final List<ActorRef<ICommand>> masterList;

  @JsonCreator
  public MasterChanged(List<ActorRef<ICommand>> masterList) {
    this.masterList = masterList;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }

  public List<ActorRef<ICommand>> getMasterList() {
    return masterList;
  }
}
