/*
 * Builds the preprocess worker actors for the preprocess manager. The constructor stores the
 * injected services and DAO factory, and each spawned worker receives the same instances along
 * with the heavy-task actor, the capture manager and its numeric id. Only the four-argument `get`
 * creates an actor, and that is the overload the manager calls.
 */
package com.drarotro.easycapture.core.actors.heavytask.preprocess;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.preprocess.command.PreprocessCommand;
import com.drarotro.easycapture.core.dao.general.CounterDAOFactory;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentBeanServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentEditionServiceFactory;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class PreprocessActorFactory implements IActorFactory<PreprocessCommand> {
    /**
     * Held only so they can be passed to `PreprocessActor.create` for every worker spawned by this
     * factory; no worker gets its own copy.
     */
    private final IDocumentEditionServiceFactory documentEditionServiceFactory;
    private final IDocumentBeanServiceFactory documentBeanServiceFactory;
    private final IInstanceConfigurationService instanceConfigurationService;
    private final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory;
    private final CounterDAOFactory counterDAOFactory;

    @Inject
    public PreprocessActorFactory(IDocumentEditionServiceFactory documentEditionServiceFactory, IDocumentBeanServiceFactory documentBeanServiceFactory,
                                  IInstanceConfigurationService instanceConfigurationService,
                                  IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory,
                                  CounterDAOFactory counterDAOFactory) {
        this.documentEditionServiceFactory = documentEditionServiceFactory;
        this.documentBeanServiceFactory = documentBeanServiceFactory;
        this.instanceConfigurationService = instanceConfigurationService;
        this.buyerConfigurationServiceFactory = buyerConfigurationServiceFactory;
        this.counterDAOFactory = counterDAOFactory;
    }

    @Override
    public ActorRef<PreprocessCommand> get(ActorContext<PreprocessCommand> actorContext, ActorRef<HeavyTaskCommand> heavyManager, int id) {
        return null;
    }

    /**
     * Overload that also takes the capture manager reference, which the interface signature has no
     * slot for; `PreprocessActorManager.createChild` goes through this method.
     */
    public ActorRef<PreprocessCommand> get(ActorContext<PreprocessCommand> actorContext, ActorRef<HeavyTaskCommand> heavyManager, int id, ActorRef<OBCommand> captureActorManager) {
        // Spawns the worker as a child of the given context and names it from the id, e.g. id 3
        // becomes "PreprocessActor_3"; Pekko rejects a second child with the same name, so each id
        // must differ among the children of one context.
        return actorContext.spawn(PreprocessActor.create(heavyManager, captureActorManager, instanceConfigurationService, documentEditionServiceFactory, documentBeanServiceFactory, counterDAOFactory, buyerConfigurationServiceFactory, id), "PreprocessActor_" + id);
    }
}
