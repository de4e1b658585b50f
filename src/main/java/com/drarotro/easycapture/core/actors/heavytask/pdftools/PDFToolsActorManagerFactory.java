/*
 * Injected factory that spawns the PDF tools manager actor under a given context, passing it the
 * worker factory, the heavy-task manager reference and the instance configuration service. Both
 * dependencies are held as final fields and reused on every call.
 */
package com.drarotro.easycapture.core.actors.heavytask.pdftools;

import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.pdftools.command.PDFToolsCommand;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;
import com.drarotro.module.command.ICommand;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class PDFToolsActorManagerFactory {

    private final PDFToolsActorFactory pdfToolsActorFactory;
    private final IInstanceConfigurationService iInstanceConfigurationService;

    @Inject
    public PDFToolsActorManagerFactory(PDFToolsActorFactory ocrActorFactory, IInstanceConfigurationService pIinstanceConfigService) {
        pdfToolsActorFactory = ocrActorFactory;
        iInstanceConfigurationService = pIinstanceConfigService;
    }


    public ActorRef<PDFToolsCommand> get(ActorContext<ICommand> actorContext,ActorRef<HeavyTaskCommand> heavyTaskCommandActorRef) {
        // The child name is always "PDFActorManager", so only one manager can be spawned per
        // parent context. A second call on the same context fails, because Pekko rejects duplicate
        // child names.
        return actorContext.spawn(PDFToolsActorManager.create( pdfToolsActorFactory,heavyTaskCommandActorRef,iInstanceConfigurationService), "PDFActorManager");
    }
}
