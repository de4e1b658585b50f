/*
 * Builds and spawns, for one host, the actor that manages inputs, giving it a buyer DAO and a DMS
 * configuration DAO created for that host, plus the shared input actor factory.
 */
package com.drarotro.easycapture.core.actors.context.input;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.dao.bean.DMSConfigDAOFactory;
import com.drarotro.easycapture.core.dao.corporate.buyer.BuyerDAOFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class InputActorManagerFactory {

    private final InputActorFactory inputActorFactory;
    private final BuyerDAOFactory buyerDAOFactory;
    private final DMSConfigDAOFactory dmsConfigDAOFactory;

    @Inject
    public InputActorManagerFactory(InputActorFactory inputActorFactory,
                                    BuyerDAOFactory buyerDAOFactory,
                                    DMSConfigDAOFactory dmsConfigDAOFactory) {
        this.inputActorFactory = inputActorFactory;
        this.buyerDAOFactory = buyerDAOFactory;
        this.dmsConfigDAOFactory = dmsConfigDAOFactory;
    }

    /**
     * Spawns the manager as a child of the given context, named "InputActor_" plus the host
     * domain. Pekko rejects a second live child with the same name under one parent, so each
     * domain can be spawned once per parent at a time.
     */
    public ActorRef<InputManageCommand> get(ActorContext<OBCommand> actorContext, HostContext hostContext) {
        return actorContext.spawn(InputActorManager.create(buyerDAOFactory.create(hostContext), inputActorFactory,dmsConfigDAOFactory.create(hostContext),hostContext),"InputActor_"+hostContext.getDomain());
    }

}
