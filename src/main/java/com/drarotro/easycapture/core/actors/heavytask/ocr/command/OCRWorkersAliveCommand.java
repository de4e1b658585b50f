/*
 * Carries the OCR worker references currently registered in the cluster, typed to the module's OCR
 * command interface, so a manager can pass the live worker set on to its children. The PDF manager
 * builds its counterpart from a receptionist listing.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.module.ocr.command.IOCRCommand;

import java.util.Collection;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRWorkersAliveCommand extends OCRCommand implements IOBClusterWorkersAliveCommand<IOCRCommand> {

	private final Collection<ActorRef<IOCRCommand>> ocrWorkerNodes;

	public OCRWorkersAliveCommand(Collection<ActorRef<IOCRCommand>> ocrWorkerNodes) {
		// Built without a host context and always at HIGH priority.
		super(null, HeavyTaskPriority.HIGH);
		this.ocrWorkerNodes = ocrWorkerNodes;
	}

	@Override
	public Collection<ActorRef<IOCRCommand>> getWorkerNodes() {
		return ocrWorkerNodes;
	}
}
