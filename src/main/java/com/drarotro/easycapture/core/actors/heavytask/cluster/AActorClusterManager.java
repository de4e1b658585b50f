/*
 * Extends the actor manager with cluster awareness. When built, it subscribes to the receptionist
 * under the given service key, with listings delivered to an adapter the subclass provides, and
 * then tells the heavy task manager it is ready. Subclasses pass each new master node list to
 * onChangeNodeCluster. That list is stored and broadcast to the existing children, and every child
 * spawned later gets the stored list at spawn time too.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster;

import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.AActorManager;
import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.IHeavyTaskQueue;
import com.drarotro.module.command.ICommand;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.receptionist.Receptionist;
import org.apache.pekko.actor.typed.receptionist.ServiceKey;

/** 
 * Gestion des actors heavy reposant sur un cluster
 *
 */
public abstract class AActorClusterManager<T extends HeavyTaskCommand, M extends T, F extends IForgetActorCommand<T>>
		extends AActorManager<T, M, F> {

	/**
	 * Null until the first onChangeNodeCluster call. A child spawned before then gets a message
	 * built from null.
	 */
	private List<ActorRef<ICommand>> masterNodes;

	public AActorClusterManager(final ActorContext<T> pContext, IActorFactory<T> pActorFactory,
			ActorRef<HeavyTaskCommand> pHeavyActor, IHeavyTaskQueue<M> heavyTaskQueue, 
			final ServiceKey<?> pServiceKey, final int pMaxActor) {
		super(pContext, pActorFactory, pHeavyActor, heavyTaskQueue, pMaxActor);
		// This runs inside this constructor, after super returns. So the subclass overrides of
		// getReceptionistAdapter and getReadyMessage execute before the subclass's own field
		// initializers and constructor body.
		pContext.getSystem().receptionist().tell(Receptionist.subscribe(pServiceKey, getReceptionistAdapter()));
		pHeavyActor.tell(getReadyMessage());
	}

	protected void onChangeNodeCluster(List<ActorRef<ICommand>> pMasterList) {
		masterNodes = pMasterList;
		sendMessageToChildren(getMessageToChildrenChangeMasterNode(masterNodes));
	}

	protected abstract ActorRef<Receptionist.Listing> getReceptionistAdapter();

	protected abstract HeavyTaskCommand getReadyMessage();

	protected abstract T getMessageToChildrenChangeMasterNode(List<ActorRef<ICommand>> pMasterList);

	@Override
	protected void additionnalActionWhenSpawnChild(ActorRef<T> pActorRef){
		// Sends the current master list to the newly spawned child, so it does not have to wait
		// for the next cluster change.
		pActorRef.tell(getMessageToChildrenChangeMasterNode(masterNodes));
	}
}
