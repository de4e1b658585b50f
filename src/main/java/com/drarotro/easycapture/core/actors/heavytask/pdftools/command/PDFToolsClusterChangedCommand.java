/*
 * Carries the list of master node actors after a cluster change, exposed through the
 * IOBClusterChangedCommand contract. The list is stored as passed.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.module.command.ICommand;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFToolsClusterChangedCommand extends PDFToolsCommand implements IOBClusterChangedCommand {

	private final List<ActorRef<ICommand>> masterNodes;


	public PDFToolsClusterChangedCommand(List<ActorRef<ICommand>> masterNodes) {
		// The host context is null for this message, so handlers cannot read one from it; the
		// priority is always HIGH.
		super(null, HeavyTaskPriority.HIGH);
		this.masterNodes = masterNodes;
	}

	@Override
    public List<ActorRef<ICommand>> getMasterNodes() {
		return masterNodes;
	}

}
