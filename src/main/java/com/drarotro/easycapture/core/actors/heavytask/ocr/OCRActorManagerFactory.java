/*
 * Spawns the OCR actor manager as a child named "OCRActorManager" under the given context. It
 * passes along the injected factory and configuration service, plus an explicit heavy task actor
 * reference.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class OCRActorManagerFactory {
    private final OCRActorFactory ocrActorFactory;
    private final IInstanceConfigurationService instanceConfigurationService;

    @Inject
    public OCRActorManagerFactory(OCRActorFactory ocrActorFactory,
            IInstanceConfigurationService instanceConfigurationService) {
        this.ocrActorFactory = ocrActorFactory;
        this.instanceConfigurationService = instanceConfigurationService;
    }

    public ActorRef<OCRCommand> get(ActorContext<ICommand> actorContext,
            ActorRef<HeavyTaskCommand> heavyTaskCommandActorRef) {
        // Unlike the interpret factory, the heavy task reference comes in as an argument instead
        // of the context's own self. The fixed name allows only one live manager per context.
        return actorContext.spawn(
                OCRActorManager.create(ocrActorFactory, heavyTaskCommandActorRef, instanceConfigurationService),
                "OCRActorManager");

    }
}
