/*
 * Creates smart-engine actors as children of a given actor context, passing each one the injected
 * configuration and source-information converter factory.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.command.SmartEngineCommand;
import com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation.SmartEngineSourceInformationConverterFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class SmartEngineActorFactory implements IActorFactory<SmartEngineCommand> {

    /**
     * Shared by every spawned actor, and each actor reads its bundle size from it.
     */
    private final OBConfiguration configuration;
    private final SmartEngineSourceInformationConverterFactory smartEngineSourceInformationConverterFactory;

    @Inject
    public SmartEngineActorFactory(OBConfiguration configuration,
                                   SmartEngineSourceInformationConverterFactory smartEngineSourceInformationConverterFactory) {
        this.configuration = configuration;
        this.smartEngineSourceInformationConverterFactory = smartEngineSourceInformationConverterFactory;
    }

    /**
     * Each child is named after its id, and Pekko rejects two children with the same name in one
     * context, so ids must differ under one parent.
     */
    @Override
    public ActorRef<SmartEngineCommand> get(ActorContext<SmartEngineCommand> actorContext, ActorRef<HeavyTaskCommand> heavyManager, int id) {
        return actorContext.spawn(SmartEngineActor.create(heavyManager,configuration,id,smartEngineSourceInformationConverterFactory),"SmartEngineActor_" + id);
    }
}
