/*
 * Asks for the cluster module state as a normal-priority heavy-task message with no host context,
 * whose answer is a map from ClusterModules to Integer sent to replyTo.
 */
package com.drarotro.easycapture.core.actors.heavytask.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.ClusterModules;

import java.util.Map;

import org.apache.pekko.actor.typed.ActorRef;

public class GetClusterModuleStateCommand extends HeavyTaskCommand {
    /**
     * The only payload; it must be set for any answer to be delivered.
     */
    final public ActorRef<Map<ClusterModules, Integer>> replyTo;

    public GetClusterModuleStateCommand(final ActorRef<Map<ClusterModules, Integer>> replyTo) {
        super(null, HeavyTaskPriority.NORMAL);
        this.replyTo = replyTo;
    }
}
