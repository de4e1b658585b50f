/*
 * Carries the collection of live PDF worker actors, each typed to accept IPDFUtilsCommand. It
 * exposes them through the IOBClusterWorkersAliveCommand contract.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.module.pdf.command.IPDFUtilsCommand;

import java.util.Collection;

import org.apache.pekko.actor.typed.ActorRef;

public class PDFWorkersAlive extends 
                PDFToolsCommand implements IOBClusterWorkersAliveCommand<IPDFUtilsCommand> {
	
	/**
	 * Stored as passed; getWorkerNodes returns this same collection.
	 */
	private final Collection<ActorRef<IPDFUtilsCommand>> pdfWorkerNodes;
	
	public PDFWorkersAlive(final Collection<ActorRef<IPDFUtilsCommand>> pdfWorkerNodes) {
		// Built without a host context (null) and always at HIGH priority.
		super(null, HeavyTaskPriority.HIGH);
		this.pdfWorkerNodes = pdfWorkerNodes;
	}

	@Override
	public Collection<ActorRef<IPDFUtilsCommand>> getWorkerNodes() {
		return this.pdfWorkerNodes;
	}

}
