/*
 * Extends the actor manager to track cluster master nodes for the OCR and PDF services.
 * Construction subscribes to the receptionist for both service keys through a subclass-provided
 * adapter, then tells the heavy-task actor it is ready. When the master list changes,
 * onChangeNodeCluster stores it and broadcasts it to existing children. Each newly spawned child
 * is sent the latest stored list, so a child spawned after a change still gets it.
 */
package com.drarotro.easycapture.core.actors.heavytask;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.receptionist.Receptionist;

import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.IHeavyTaskQueue;
import com.drarotro.module.command.ICommand;
import com.drarotro.module.ocr.service.OBOCRService;
import com.drarotro.module.pdf.service.OBPDFUtilsService;

import java.util.List;

public abstract class AActorClusterManager<T extends HeavyTaskCommand, M extends T, F extends IForgetActorCommand<T>> extends AActorManager<T, M, F> {

    /**
     * Null until the first onChangeNodeCluster call, so a child spawned before then receives a
     * message built from null.
     */
    private List<ActorRef<ICommand>> masterNodes;

    public AActorClusterManager(ActorContext<T> context,
                                IActorFactory<T> pActorFactory,
                                ActorRef<HeavyTaskCommand> pHeavyActor,
                                IHeavyTaskQueue<M> heavyTaskQueue,
                                int pMaxActor) {
        super(context, pActorFactory, pHeavyActor, heavyTaskQueue, pMaxActor);

        // These subscriptions run inside this constructor, before any subclass constructor body,
        // so getReceptionistAdapter and getReadyMessage are invoked at that early point.
        context.getSystem().receptionist().tell(
                Receptionist.subscribe(OBOCRService.PROCESS_OCR, getReceptionistAdapter()));
        context.getSystem().receptionist().tell(
                Receptionist.subscribe(OBPDFUtilsService.PROCESS_PDF_ACTIONS, getReceptionistAdapter()));

        pHeavyActor.tell(getReadyMessage());
    }

    protected void onChangeNodeCluster(List<ActorRef<ICommand>> pMasterList) {
        masterNodes = pMasterList;
        sendMessageToChildren(getMessageToChildrenChangeMasterNode(masterNodes));
    }

    @Override
    protected void additionnalActionWhenSpawnChild(ActorRef<T> pActorRef) {
        pActorRef.tell(getMessageToChildrenChangeMasterNode(masterNodes));
    }

    protected abstract ActorRef<Receptionist.Listing> getReceptionistAdapter();
    protected abstract HeavyTaskCommand getReadyMessage();
    protected abstract T getMessageToChildrenChangeMasterNode(List<ActorRef<ICommand>> pMasterList);
}
