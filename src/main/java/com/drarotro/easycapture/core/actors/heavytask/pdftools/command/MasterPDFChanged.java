/*
 * Command carrying a list of actor references, queued at HeavyTaskPriority.HIGH.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools.command;

import org.apache.pekko.actor.typed.ActorRef;

import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskPriority;
import com.drarotro.module.command.ICommand;

import java.util.List;

public class MasterPDFChanged extends PDFToolsCommand {

	/**
	 * Package-private and not final, so code in this package can replace the list.
	 */
	List<ActorRef<ICommand>> masterList;

	public MasterPDFChanged(List<ActorRef<ICommand>> masterList) {
		// No host context is given here; super receives null.
		super(null, HeavyTaskPriority.HIGH);
		this.masterList = masterList;
	}

	public List<ActorRef<ICommand>> getMasterList() {
		return masterList;
	}
}
