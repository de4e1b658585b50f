/*
 * Base behavior for an actor that holds at most one current command and asks a cluster master node
 * for a worker to handle it. getClusterWorker makes a fresh operation id, picks a master in round
 * robin and sends it needWorkerCommand. onMasterChanged repeats that request when a command is
 * pending with no worker and the previous master choice is missing or gone. onWorkersAlive calls
 * onWorkerAliveAction when the assigned worker is absent from the live list. cleanProcessObjects
 * resets the per-operation state and tells the manager the actor is ready, while PostStop hands
 * any pending command back to the manager.
 */
package com.drarotro.easycapture.core.actors.heavytask.cluster;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.heavytask.HeavyTaskUtils;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterChangedCommand;
import com.drarotro.easycapture.core.actors.heavytask.cluster.command.IOBClusterWorkersAliveCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.response.IResponse;

import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;

public abstract class AClusterActor<C extends HeavyTaskCommand, CC extends ICommand, CA extends C> extends AbstractBehavior<C>{

	/**
	 * Replaced as a whole on every cluster change command, and may be null.
	 */
	protected List<ActorRef<ICommand>> masterNodes;
	protected ActorRef<ICommand> masterNode;
	
	protected final int id;
    protected String operationID;
    /**
     * Round-robin cursor that is incremented before use, so the first pick is index 1 modulo the
     * list size.
     */
    private int chooseMasterInc;

    protected final ActorRef<HeavyTaskCommand> heavyActorManager;
    protected ActorRef<ICommand> currentWorker ;
    
    protected CA currentCommand;
    protected ActorRef<IResponse> actorRef;
    protected HostContext hostContext;
    
    private String typeActor;

	/**
	 * At this point hostContext and operationID are null, so the start log shows only "[type id]".
	 */
	protected AClusterActor(int pId, ActorContext<C> pContext, ActorRef<HeavyTaskCommand> pHeavyActorManager,
			String pTypeActor) {
		super(pContext);
		id = pId;
		heavyActorManager = pHeavyActorManager;
		currentWorker = null;
		masterNode = null;
        chooseMasterInc = 0;
        typeActor = pTypeActor;
        pContext.getLog().info("{} started", getWorkerNameIdentifier());
	}
	
	protected abstract ActorRef<ICommand> getWrongCommandReplyTo(IResponse pResponse);
	
	protected abstract ICommand getWrongCommand(IResponse pResponse);
	
	protected abstract void onWorkerAliveAction();
	
	protected abstract ActorRef<IResponse> getWrapperActor();
	
	protected abstract String getCurrentFileName();
	
	protected abstract CC needWorkerCommand();
	
	protected abstract C getSayReadyCommand();

	protected void sendWrongCommand(IResponse pResponse) {
		getContext().getLog().warn("{} Send wrong command for identifier {}", getWorkerNameIdentifier(), pResponse.getOperationID());
		ActorRef<ICommand> replyTo = getWrongCommandReplyTo(pResponse);
		ICommand wrongCommand = getWrongCommand(pResponse);
		// A subclass may return null for either value to suppress the reply.
		if(replyTo != null && wrongCommand != null)
			replyTo.tell(wrongCommand);		
	}
	
	protected Behavior<C> onWorkersAlive(IOBClusterWorkersAliveCommand<CC> pCommand) {
		getContext().getLog().info("{} receive WorkersAlive on Actor", getWorkerNameIdentifier());		
		// With no worker assigned there is nothing to check against the live list.
		if(currentWorker == null)
			return this;
		// A null worker list counts as the current worker being gone.
		if(pCommand.getWorkerNodes() == null || !pCommand.getWorkerNodes().contains(currentWorker))
			onWorkerAliveAction();
		return this;
	}
	
	protected Behavior<C> onMasterChanged(IOBClusterChangedCommand pCommand) {
		List<ActorRef<ICommand>> oldMaster = masterNodes; 
		masterNodes = pCommand.getMasterNodes();
		getContext().getLog().info(
				"{} receive MasterClusterChangedCommand on Actor. OldMaster={}, MasterNodes={}, masterNodeExist={}, currentWorkerExist={}",
				getWorkerNameIdentifier(), oldMaster == null ? "null" : oldMaster.size(),
				masterNodes == null ? "null" : masterNodes.size(), masterNode != null, currentWorker != null);
		// Skip when a worker is already assigned or there is nothing to process.
		if(currentWorker != null || currentCommand == null)
			return this;
		// A new worker is requested when there was no earlier list, the earlier list was empty, no
		// master was chosen, or the chosen master is missing from a non-empty new list. For
		// example, with old [A,B], masterNode B and new [A], it asks again. An empty or null new
		// list alone does not trigger a request.
		if(oldMaster == null || oldMaster.isEmpty() || masterNode == null || 
				((masterNodes != null && !masterNodes.isEmpty()) && !masterNodes.contains(masterNode)))
			getClusterWorker();
		return this;
	}

    private Behavior<C> onPostStop() {
    	getContext().getLog().info("{} stopped", getWorkerNameIdentifier());
    	// Returns the unfinished command to the manager. cleanProcessObjects nulls currentCommand
    	// first, so finished work is never resent here.
    	if(currentCommand != null)
    		heavyActorManager.tell(currentCommand);
        return this;
    }
    
    protected ReceiveBuilder<C> buildParentReceiveBuilder() {
        return newReceiveBuilder()
	    		.onSignal(PostStop.class, pSignal -> onPostStop());
    }

		protected void getClusterWorker() {
			// Each call replaces operationID, so the log line below and later identifiers carry
			// the id of this request.
			actorRef = getWrapperActor();
			operationID = HeavyTaskUtils.generateOperationID();
			
			masterNode = getMasterNodeToSend();
			getContext().getLog().info("{} Ask worker address to handle file : {}, masterNodeFound : {}",
					getWorkerNameIdentifier(), getCurrentFileName(), masterNode != null);
			// With no master known, nothing is sent. masterNode stays null, so the next
			// onMasterChanged retries while a command is still pending.
			if (masterNode != null)
				masterNode.tell(needWorkerCommand());
		}

    private ActorRef<ICommand> getMasterNodeToSend() {
    	if(masterNodes == null || masterNodes.isEmpty())
    		return null;
    	// Modulo by the current size keeps the index in range even after the list shrinks. With
    	// size 3 the picks go 1, 2, 0. If the size drops to 2 while the cursor is 2, (2+1)%2 gives
    	// 1.
    	chooseMasterInc = (chooseMasterInc+1) % masterNodes.size();
    	return masterNodes.get(chooseMasterInc);
    }
		
    protected void cleanProcessObjects() {
			operationID = null;
			currentCommand = null;
			hostContext = null;
			masterNode = null;
			currentWorker = null;
			// The ready message is sent only after all per-operation state is cleared.
			heavyActorManager.tell(getSayReadyCommand());
    }
		
		protected String getWorkerNameIdentifier() {
			// For domain "d", type "OCR", id 3 and operation "abc" this gives "[d][OCR 3][abc]".
			// With neither a host context nor an operation, it gives "[OCR 3]".
			String printHostContext = hostContext != null ? "[" + hostContext.getDomain() + "]" : "";
			String printOperationID = operationID != null ? "[" + operationID + "]" : "";
			return printHostContext + "[" + typeActor + " " + id + "]" + printOperationID;
		}
}
