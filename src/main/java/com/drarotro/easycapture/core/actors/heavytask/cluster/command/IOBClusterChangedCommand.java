/*
 * Lets a message expose the actor refs of the cluster's master nodes as a list.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster.command;

import com.drarotro.module.command.ICommand;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public interface IOBClusterChangedCommand {
    public List<ActorRef<ICommand>> getMasterNodes();
}
