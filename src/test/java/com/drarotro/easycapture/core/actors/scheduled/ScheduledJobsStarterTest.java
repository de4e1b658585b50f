/*
 * Puts two DocumentBeans in the DELETE_MANUAL state into the default domain, one whose last stage
 * ended 400 days ago and one that ended now, then builds a ScheduledJobsStarter from the
 * application's own configuration, command actor, scheduler, context manager and services. The
 * stored documents are then polled until the old one is gone, and the recent one must still be
 * there.
 */
package com.drarotro.easycapture.core.actors.scheduled;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.TestApplication;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDaoFactory;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class ScheduledJobsStarterTest {

	@Test
	void theTrashPurgeOnStartRemovesAWastedDocument() throws Exception {
		try (TestApplication app = TestApplication.start()) {
			OBContextManager contextManager = app.instanceOf(OBContextManager.class);
			HostContext context = contextManager.getHostContext(OBContextManager.DEFAULT_DOMAIN);
			// One DAO serves both the saves and the polling reads below.
			DocumentBeanDao documentBeanDao = app.instanceOf(DocumentBeanDaoFactory.class).create(context);
			DocumentBean wasted = new DocumentBean("wasted.pdf", null, DocumentState.DELETE_MANUAL);
			// Only lastStageDone differs between the two documents, so keeping recent shows the
			// purge chooses by that age and not by state alone.
			wasted.setLastStageDone(Date.from(Instant.now().minus(400, ChronoUnit.DAYS)));
			documentBeanDao.save(wasted);
			DocumentBean recent = new DocumentBean("recent.pdf", null, DocumentState.DELETE_MANUAL);
			recent.setLastStageDone(new Date());
			documentBeanDao.save(recent);

			// The jobs as the start sends them, now that the documents are in the trash
			new ScheduledJobsStarter(app.instanceOf(OBConfiguration.class),
					app.instanceOf(Injector.class).getInstance(Key.get(new TypeLiteral<ActorRef<OBCommand>>() {})),
					app.instanceOf(Scheduler.class), contextManager,
					app.instanceOf(ILicenceServiceFactory.class), app.instanceOf(IDocumentBeanServiceFactory.class));

			// Polls every 500 ms for up to 60 s and leaves the loop as soon as getById returns
			// null; after a timeout the first assertion fails.
			long end = System.currentTimeMillis() + 60_000;
			while (documentBeanDao.getById(wasted.getIdString()) != null && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			assertNull(documentBeanDao.getById(wasted.getIdString()));
			assertNotNull(documentBeanDao.getById(recent.getIdString()));
		}
	}
}
