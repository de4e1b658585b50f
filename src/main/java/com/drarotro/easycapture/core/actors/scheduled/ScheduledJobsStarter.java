package com.drarotro.easycapture.core.actors.scheduled;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.common.utils.OBConfigurationKey;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.context.OBContextManager;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.context.input.RefreshInputCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.ClusterModules;
import com.drarotro.easycapture.core.actors.heavytask.command.GetClusterModuleStateCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.RepeatScheduledCommand;
import com.drarotro.easycapture.core.actors.scheduled.command.ScheduledCommand;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.license.ILicenceServiceFactory;

import java.time.Duration;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Scheduler;
import org.apache.pekko.actor.typed.javadsl.AskPattern;

/**
 * Sends the scheduled jobs to the scheduler at start: the licence birthday reset and the trash
 * purge shortly after start and then daily, the online licence check daily, and the cluster status refresh
 * every application.obcluster.checkstatus.intervalseconds. Each job runs on every domain except
 * those matching hostcontext.exclude.pattern. The buyers' input ways are watched from the start.
 */
@Singleton
public class ScheduledJobsStarter {
	/**
	 * Lets the application finish starting before the on-start jobs run.
	 */
	private static final Duration ON_START_DELAY = Duration.ofSeconds(10);
	private static final Duration DAILY = Duration.ofDays(1);
	/**
	 * Given to every job command here except the cluster refresh.
	 */
	private static final Duration JOB_TIMEOUT = Duration.ofHours(1);

	private final OBLogger logger = new OBLogger(ScheduledJobsStarter.class);
	private final OBContextManager obContextManager;
	private final String excludedDomainPattern;

	@Inject
	public ScheduledJobsStarter(OBConfiguration configuration, ActorRef<OBCommand> captureActorManager, Scheduler scheduler,
			OBContextManager obContextManager, ILicenceServiceFactory licenceServiceFactory,
			IDocumentBeanServiceFactory documentBeanServiceFactory) {
		this.obContextManager = obContextManager;
		// The empty default excludes no domain.
		this.excludedDomainPattern = configuration.getString(OBConfigurationKey.KEY_HOSTCONTEXT_EXCLUDED_PATTERN, "");

		IOBJob birthDate = context -> licenceServiceFactory.create(context).resetLicenceOnBirthDate();
		IOBJob trash = context -> documentBeanServiceFactory.create(context).deleteWastedDocumentsInTrash();

		// The daily commands first fire only after a day, so these one-shot commands cover the
		// time just after start.
		captureActorManager.tell(new ScheduledCommand(null, ScheduledID.CHECK_BIRTHDATE_ON_START, ON_START_DELAY, JOB_TIMEOUT, () -> forEachDomain(birthDate)));
		captureActorManager.tell(new RepeatScheduledCommand(null, ScheduledID.CHECK_BIRTHDATE, DAILY, JOB_TIMEOUT, DAILY, () -> forEachDomain(birthDate)));
		captureActorManager.tell(new RepeatScheduledCommand(null, ScheduledID.CHECK_LICENCES, DAILY, JOB_TIMEOUT, DAILY,
				() -> forEachDomain(context -> licenceServiceFactory.create(context).checkLicences())));
		captureActorManager.tell(new ScheduledCommand(null, ScheduledID.DELETE_WASTED_DOCUMENTS_IN_TRASH_ON_START, ON_START_DELAY, JOB_TIMEOUT, () -> forEachDomain(trash)));
		captureActorManager.tell(new RepeatScheduledCommand(null, ScheduledID.DELETE_WASTED_DOCUMENTS_IN_TRASH, DAILY, JOB_TIMEOUT, DAILY, () -> forEachDomain(trash)));

		// Runs now, in the constructor, with the same domain exclusion as the jobs.
		forEachDomain(context -> captureActorManager.tell(new RefreshInputCommand(context)));

		int clusterStatusInterval = configuration.getInt(OBConfigurationKey.KEY_APPLICATION_CHECK_CLUSTER_STATUS, 0);
		// A value of 0 or less turns the cluster refresh off.
		if (clusterStatusInterval > 0) {
			Duration every = Duration.ofSeconds(clusterStatusInterval);
			// The ask timeout equals the interval, so a missing reply is dropped before the next
			// ask. A failed ask skips setClusterState and keeps the last state.
			captureActorManager.tell(new RepeatScheduledCommand(null, ScheduledID.REFRESH_CLUSTER_STATUS, every, every, every,
					() -> AskPattern.<OBCommand, Map<ClusterModules, Integer>>ask(captureActorManager, GetClusterModuleStateCommand::new, every, scheduler)
							.thenAccept(obContextManager::setClusterState),
					false));
		}
	}

	private void forEachDomain(IOBJob job) {
		// Contexts are read each time a job fires, so domains added after start are included.
		for (HostContext context : obContextManager.getAllContext()) {
			// String.matches tests the whole domain: "test.*" excludes "test-a" but not "mytest".
			if (!excludedDomainPattern.isEmpty() && context.getDomain().matches(excludedDomainPattern)) {
				continue;
			}
			// Caught per domain so one failing domain does not stop the job for the others.
			try {
				job.accept(context);
			} catch (Exception e) {
				logger.error("Scheduled job failed for domain : " + context.getDomain(), e);
			}
		}
	}

	/**
	 * A job run on one domain.
	 */
	private interface IOBJob {
		/**
		 * Declares Exception so jobs can call service methods that throw checked exceptions.
		 */
		void accept(HostContext context) throws Exception;
	}
}
