/*
 * Wraps a Pekko receptionist Listing in a cluster message queued at NORMAL priority. The listing
 * is readable only through the public final field.
 */
package com.drarotro.module.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;

import org.apache.pekko.actor.typed.receptionist.Receptionist;

public class MasterUpdate extends AOBClusterMessage implements ICommand {

  public final Receptionist.Listing listing;

  @JsonCreator
  public MasterUpdate(Receptionist.Listing listing) {
    this.listing = listing;
  }

  public ClusterTaskPriority getPriority() {
    return ClusterTaskPriority.NORMAL;
  }
}
