/*
 * Builds InterpretActor children for an actor manager. The constructor injects the workflow
 * factory, the splitter factory, the image DAO factory and the configuration once, and every actor
 * it spawns receives them unchanged.
 */
package com.drarotro.easycapture.core.actors.heavytask.interpret;

import com.drarotro.common.utils.OBConfiguration;
import com.drarotro.easycapture.core.actors.heavytask.IActorFactory;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.interpret.command.InterpretCommand;
import com.drarotro.easycapture.core.dao.bean.DocumentImageDaoFactory;
import com.drarotro.easycapture.core.workflow.interpretation.IInterpretWorkflowFactory;
import com.drarotro.easycapture.core.workflow.interpretation.finder.ISmartSplitterFactory;

import javax.inject.Inject;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

public class InterpretActorFactory implements IActorFactory<InterpretCommand> {

    private final IInterpretWorkflowFactory interpretWorkflowFactory;
    private final ISmartSplitterFactory smartSplitterFactory;
    private final DocumentImageDaoFactory documentImageDaoFactory;

    private final OBConfiguration configuration;

    /**
     * Lets the dependency injection container supply all four collaborators.
     */
    @Inject
    public InterpretActorFactory(IInterpretWorkflowFactory interpretWorkflowFactory,
                                 ISmartSplitterFactory smartSplitterFactory,
                                 DocumentImageDaoFactory pDocumentImageDaoFactory,
                                 OBConfiguration configuration) {
        this.interpretWorkflowFactory = interpretWorkflowFactory;
        this.configuration = configuration;
        this.smartSplitterFactory = smartSplitterFactory;
        this.documentImageDaoFactory = pDocumentImageDaoFactory;
    }

    @Override
    public ActorRef<InterpretCommand> get(ActorContext<InterpretCommand> actorContext, final ActorRef<HeavyTaskCommand> heavyActor, int id) {
        // Spawns the child under the given context, named InterpretActor_ followed by the id, so
        // id 2 gives InterpretActor_2. Pekko rejects a name already used by a live sibling, so
        // each id may be used only once while that child is alive.
        return actorContext.spawn(InterpretActor.create(heavyActor,interpretWorkflowFactory,smartSplitterFactory,documentImageDaoFactory, configuration,id), "InterpretActor_"+id);
    }
}
