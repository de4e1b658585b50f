/*
 * Carries the list of master node references to OCR actors after cluster membership changes,
 * exposed through the shared cluster-changed interface. PDFToolsActorManager builds its own
 * counterpart for its children in the same way.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.module.command.ICommand;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class OCRClusterChangedCommand extends OCRCommand implements IOBClusterChangedCommand {

	private final List<ActorRef<ICommand>> masterNodes;

	public OCRClusterChangedCommand(List<ActorRef<ICommand>> masterNodes) {
		// Built without a host context, so receivers can rely only on the master node list.
		super(null, HeavyTaskPriority.HIGH);
		this.masterNodes = masterNodes;
	}

	@Override
	public List<ActorRef<ICommand>> getMasterNodes() {
		return masterNodes;
	}
}
