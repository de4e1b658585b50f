/*
 * Spawns PDF tools worker actors as children of the supplied actor context. Each worker is handed
 * the heavy-task manager, a thumbnail service factory, a document file DAO factory, the instance
 * configuration and its id. Dependencies are injected once, and the configuration is fetched once
 * at construction. Every later spawn therefore receives the same configuration object returned at
 * that moment.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools;

import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDaoFactory;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.easycapture.core.services.thumbnail.IThumbnailServiceFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class PDFToolsActorFactory implements IActorFactory<PDFToolsCommand> {
	private IThumbnailServiceFactory iThumbnailServiceFactory;
	private DocumentFileDaoFactory documentFileDaoFactory;

	private InstanceConfiguration instanceConfiguration;

	@Inject
	public PDFToolsActorFactory(IThumbnailServiceFactory pIThumbnailServiceFactory, DocumentFileDaoFactory documentFileDaoFactory, IInstanceConfigurationService instanceConfigurationService) {
		iThumbnailServiceFactory = pIThumbnailServiceFactory;
		this.documentFileDaoFactory = documentFileDaoFactory;
		// The service is called only here; get never asks it again.
		instanceConfiguration = instanceConfigurationService.getConfiguration();
	}

	@Override
	public ActorRef<PDFToolsCommand> get(ActorContext<PDFToolsCommand> actorContext, ActorRef<HeavyTaskCommand> heavyManager, int id) {
		// The child name is built from the id, so id 2 gives "PDFToolsActor_2". Pekko requires
		// child names to be unique under one parent, so reusing an id on the same context fails.
		return actorContext.spawn(PDFToolsActor.create(heavyManager, iThumbnailServiceFactory, documentFileDaoFactory, instanceConfiguration,id), "PDFToolsActor_" + id);
	}

}
