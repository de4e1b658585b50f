/*
 * Creates OCR worker actors for a manager. The constructor keeps the injected OCR and buyer
 * configuration service factories and reads the instance configuration once. Then get spawns each
 * worker with those values, the heavy task manager reference and a numeric id.
 */
package com.drarotro.easycapture.core.actors.heavytask.ocr;

import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.ocr.command.OCRCommand;
import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;
import com.drarotro.easycapture.core.services.corporate.buyer.IBuyerConfigurationServiceFactory;
import com.drarotro.easycapture.core.services.document.IDocumentOCRServiceFactory;
import com.drarotro.easycapture.core.services.instanceconfiguration.IInstanceConfigurationService;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class OCRActorFactory implements IActorFactory<OCRCommand> {
    private final IDocumentOCRServiceFactory documentOCRServiceFactory;
    private final InstanceConfiguration instanceConfiguration;
    private final IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory;

    @Inject
    public OCRActorFactory(IDocumentOCRServiceFactory pDocumentOCRServiceFactory,
             IBuyerConfigurationServiceFactory buyerConfigurationServiceFactory, IInstanceConfigurationService instanceConfiguration ) {


        this.documentOCRServiceFactory = pDocumentOCRServiceFactory;
        this.buyerConfigurationServiceFactory = buyerConfigurationServiceFactory;
        // Only the configuration snapshot is kept, not the service, so every worker this factory
        // builds receives the configuration as it stood when the factory was constructed.
        this.instanceConfiguration = instanceConfiguration.getConfiguration();
    }

    @Override
    public ActorRef<OCRCommand> get(ActorContext<OCRCommand> actorContext, ActorRef<HeavyTaskCommand> heavyManager,int id) {

        // The id is passed to the worker and also forms its name, so id 3 gives the child
        // "OCRActor_3". Ids must differ among live siblings, because Pekko refuses a duplicate
        // child name.
        return actorContext.spawn(
                OCRActor.create( heavyManager,  this.documentOCRServiceFactory, buyerConfigurationServiceFactory, instanceConfiguration,id),
                "OCRActor_" + id);
    }
}
