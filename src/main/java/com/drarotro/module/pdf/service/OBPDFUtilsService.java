/*
 * Holds the Pekko receptionist key, named ProcessPDFActions, under which actors accepting
 * IPDFUtilsCommand are registered and found.
 */
package com.drarotro.module.pdf.service;

import com.drarotro.module.pdf.command.IPDFUtilsCommand;

import org.apache.pekko.actor.typed.receptionist.ServiceKey;

public final class OBPDFUtilsService
{

	private OBPDFUtilsService()
	{

	}

	public static final ServiceKey<IPDFUtilsCommand> PROCESS_PDF_ACTIONS = ServiceKey.create(IPDFUtilsCommand.class, "ProcessPDFActions");

}
