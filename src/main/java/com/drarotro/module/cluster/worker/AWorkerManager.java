package com.drarotro.module.cluster.worker;

import com.drarotro.module.cluster.service.ClusterService;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.command.MasterChanged;
import com.drarotro.module.command.MasterUpdate;
import com.drarotro.module.command.RestartClusterCommand;
import com.typesafe.config.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.ActorSystem;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;
import org.apache.pekko.actor.typed.receptionist.Receptionist;
import org.apache.pekko.cluster.Cluster;
import org.apache.pekko.japi.function.Function;
import org.apache.pekko.management.cluster.bootstrap.ClusterBootstrap;
import org.apache.pekko.management.javadsl.PekkoManagement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class in charge of handling the context of the cluster in which worker are activated
 * The cluster manager has for function to :
 * - start the cluster with specific configuration
 * - Keep the list of master, notify the workers when it changes.
 * - If no master is found the cluster is shutdown and restarted.
 *
 */
public abstract class AWorkerManager extends AbstractBehavior<ICommand> {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private final ActorRef<ICommand> mySelf;

	private ActorRef<Receptionist.Listing> askMaster;
	private List<ActorRef<ICommand>> oldMasterList;

	protected List<ActorRef<ICommand>> children;

	protected ActorSystem<ICommand> obCluster;


	/**
	 * Create the worker manager and prepare Listing adapted message to create the listing
	 * @param context The context to work with
	 */
	public AWorkerManager(ActorContext<ICommand> context) {
		super(context);
		// The adapter wraps the receptionist Listing as a MasterUpdate, so this ICommand actor can
		// receive it.
		askMaster = context.messageAdapter(Receptionist.Listing.class, MasterUpdate::new);
		mySelf = context.getSelf();
	}

	/**
	 * Start the cluster node on the context determined with configuration
	 */
	protected void startCluster(){
		Config lConfig = getClusterConfiguration();
		// Each call builds a new actor system. Its guardian spawns the workers via createCluster.
		obCluster = ActorSystem.create(createCluster(), "OBCluster", lConfig);

		PekkoManagement.get(obCluster.classicSystem()).start();
		ClusterBootstrap.get(obCluster.classicSystem()).start();
		Cluster.get(obCluster).registerOnMemberUp(() -> obCluster.log().info("Cluster is up !"));
		// subscribe to the master listing so the workers can be notified of changes
		obCluster.receptionist().tell(Receptionist.subscribe(ClusterService.CLUSTER_MANAGER,askMaster));
		// Any termination of the cluster system, including the one in onMasterUpdate, leads to a
		// restart. The message goes through the captured self ref because this callback runs
		// outside the actor.
		obCluster.getWhenTerminated().whenComplete((t,ex) -> {
			mySelf.tell(new RestartClusterCommand());
		});
	}

	/**
	 * Restart cluster 'pipeline".
	 * It will clean old master list and restart the cluster by calling #startCluster
	 * @param pCommand The restart command
	 * @return this behavior
	 */
	private Behavior<ICommand> onRestartClusterCommand(final RestartClusterCommand pCommand){
		logger.info("WorkerManager => Cluster Terminated => Restart cluster nodes");
		oldMasterList = null;
		// The list is emptied so refs from the terminated system are no longer notified.
		children = new ArrayList<ActorRef<ICommand>>();
		startCluster();
		return this;
	}

	/**
	 * Create worker for cluster.
	 * It call the #spawnWorkersForCluster in order to set up worker
	 * @return The behavior the cluster will handle
	 */
	protected Behavior<ICommand> createCluster() {
		return Behaviors.setup((Function<ActorContext<ICommand>, Behavior<ICommand>> & Serializable) context ->{
			spawnWorkersForCluster(context);

			// After spawning workers, the guardian handles no messages itself.
			return Behaviors.empty();
		});
	}

	/**
	 * Handle the action when a MasterUpdate is received.
	 * It sort the list of actor so it has always in the same order and notify the listener
	 *
	 * @param askMasters The update containing the list of actor providing the service
	 */
	private Behavior<ICommand> onMasterUpdate(final MasterUpdate askMasters) {
		if (askMasters.listing.isForKey(ClusterService.CLUSTER_MANAGER)) {
			List<ActorRef<ICommand>> masterList = askMasters.listing.getServiceInstances(ClusterService.CLUSTER_MANAGER)
					.stream()
					.sorted(Comparator.comparing(ref -> ref))
					.collect(Collectors.toList());
			getContext().getLog().debug("onMasterUpdate masterList size :{}", masterList.size());
			// Losing every master after having some shuts the system down, which triggers a
			// restart. An empty first listing is passed on as is.
			if (oldMasterList != null && !oldMasterList.isEmpty() && masterList.isEmpty()){
				obCluster.terminate();
			}else if (children != null){
				oldMasterList = masterList;
				children.forEach(child -> child.tell(new MasterChanged(masterList)));
			}
		}
		return this;
	}


	public Receive<ICommand> createReceive() {
		return newReceiveBuilder()
				.<MasterUpdate>onMessage(MasterUpdate.class,(Function<MasterUpdate,  Behavior<ICommand>> & Serializable) (m) -> onMasterUpdate(m))
				.<RestartClusterCommand>onMessage(RestartClusterCommand.class,(Function<RestartClusterCommand,  Behavior<ICommand>> & Serializable) (m) -> onRestartClusterCommand(m))
				.build();
	}

	/**
	 * Add actor reference to the list of worker known
	 * @param pChild the actor reference to add
	 */
	protected void addChild(final ActorRef<ICommand> pChild){
		// Null refs are ignored, and the list is created on first use.
		if(pChild == null){
			return;
		}
		if(children == null){
			children = new ArrayList<ActorRef<ICommand>>();
		}
		children.add(pChild);
	}

	/**
	 * Abstract method for creating worker used by the cluster.
	 * @param context The context to use for creating the worker
	 */
	protected abstract void spawnWorkersForCluster(final ActorContext<ICommand> context);

	/**
	 * Getter for the cluster config. Used to load the config for cluster.
	 * @return the cluster configuration.
	 */
	protected abstract Config getClusterConfiguration();
}
