/*
 * Lets a message expose the refs of live cluster worker nodes, typed by the command type C.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster.command;

import com.drarotro.module.command.ICommand;

import java.util.Collection;

import org.apache.pekko.actor.typed.ActorRef;

public interface IOBClusterWorkersAliveCommand<C extends ICommand> {
    public Collection<ActorRef<C>> getWorkerNodes();
}
