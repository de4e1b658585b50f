/*
 * Sent to every child with the service instances registered under PROCESS_SMARTENGINE, exactly as
 * the receptionist listing provided them. It uses a null host context and HIGH priority.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.module.smartengine.command.ISmartEngineCommand;

import java.util.Collection;

import org.apache.pekko.actor.typed.ActorRef;

public class SmartEngineWorkersAliveCommand extends SmartEngineCommand implements IOBClusterWorkersAliveCommand<ISmartEngineCommand> {
    /**
     * Returned as-is by getWorkerNodes, without a copy.
     */
    private final Collection<ActorRef<ISmartEngineCommand>> ocrWorkerNodes;

    public SmartEngineWorkersAliveCommand(Collection<ActorRef<ISmartEngineCommand>> ocrWorkerNodes) {
        super(null, HeavyTaskPriority.HIGH);
        this.ocrWorkerNodes = ocrWorkerNodes;
    }

    @Override
    public Collection<ActorRef<ISmartEngineCommand>> getWorkerNodes() {
        return ocrWorkerNodes;
    }
}
