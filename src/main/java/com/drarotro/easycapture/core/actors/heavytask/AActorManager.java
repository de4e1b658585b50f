package com.drarotro.easycapture.core.actors.heavytask;

import com.drarotro.easycapture.core.actors.commands.forget.IForgetActorCommand;
import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.heavytask.command.HeavyTaskCommand;
import com.drarotro.easycapture.core.actors.heavytask.command.IActorSayReadyCommand;
import com.drarotro.easycapture.core.actors.heavytask.queue.IHeavyTaskQueue;

import java.util.ArrayList;
import java.util.List;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;

/**
 * classe abstraite à hériter de commande pour le système de répartition des tache.
 * Le système utilise des commandes à réceptionner pour ensuite les transmettre à un acteur
 *
 * A chaque envoi de commande il regarde si des acteur sont disponibles
 *   si oui il envoie la commande et marque l'acteur comme occupé jusqu'à réception d'un message de l'acteur la confirmant.
 *   si non il regarde si il peut créer un acteur, alors il en créer un de suite
 *   si non l'attente est envoyée dans une queue.
 * Quand un acteur dit qu'il est prêt, le manager lui envoie immédiatement une commande s'il en a ou la marque comme libre
 *
 * Pour fonctionner il a besoin de :
 *    le contexte dans lequel il est créé
 *    la fonction qui crée son enfant
 *    l'acteur de gestion des taches lourdes
 *    une queus de commande pour stocker temporairement les commandes
 *    un marqueur du nombre d'acteur maximum que la queue peut créer
 *
 * A la réception d'une commande de manager, le système regarde si des acteurs sont disponible
 * si oui il choisit le premier acteur libre pour l'associer à la commande et l'envoie à l'acteur
 *    le manager attends une commande de l'acteur pour dire qu'il etait prêt, le manager peut alors
 *    relancer le processus
 * si non le manager regarde si le nombre limite d'acteur a été atteint
 *     si non il crée un acteur et lui envoie directement la tache
 *     si oui la commande est envoyé à la queue
 */
public abstract class AActorManager<T extends HeavyTaskCommand, M extends T, F extends IForgetActorCommand<T>> extends AbstractBehavior<T> {

    private final ActorRef<HeavyTaskCommand> heavyActor;
    private final IActorFactory<T> actorFactory;
    protected final List<InterpretChild<T>> interpretChildren = new ArrayList<>();
    /**
     * Counts every child ever spawned and is never decremented, so each child gets a distinct
     * number even after others are removed.
     */
    private int nbCreated = 0;
    private final IHeavyTaskQueue<M> queue;
    private final int maxNbActor;

    public AActorManager(final ActorContext<T> context,
                         final IActorFactory<T> pActorFactory,
                         final ActorRef<HeavyTaskCommand> pHeavyActor,
                         final IHeavyTaskQueue<M> heavyTaskQueue,
                         final int pMaxActor) {
        super(context);
        this.actorFactory = pActorFactory;
        this.heavyActor = pHeavyActor;
        this.queue = heavyTaskQueue;
        this.maxNbActor = pMaxActor;
    }

    /**
     * Drops the child whose path matches the forgotten recipient, which frees a slot under the
     * maximum number of actors.
     */
    protected Behavior<T> onForgetCommand(final F request) {
        if (interpretChildren == null) {
            return this;
        }

        // Children without a reference are skipped so the path comparison cannot hit a null
        // reference.
        interpretChildren.removeIf(c -> c.getActorRef() != null && request.getRecipientPath().equals(c.getActorRef().path()));
        return this;
    }

    /**
     * Récupère la commande envoyée en paramètre,
     * l'envoie à un acteur disponible
     * ou en créé un si le nombre maximum d'acteur autorisé n'a pas été atteind
     * ou rangée dans la queue.
     * @param command command to transmit
     */
    protected Behavior<T> onCommand(final M command) {
        for(InterpretChild<T> c : interpretChildren) {
            if (c.isReady()) {
                // The child is marked busy before the send so that the next command goes to
                // another child until this one says it is ready.
                c.setReady(false);
                c.getActorRef().tell(command);
                return this;
            }
        }
        // With a maximum of 3 and 3 living children, further commands wait in the queue rather
        // than spawning a fourth.
        if (interpretChildren.size() < maxNbActor) {
            // A newly spawned child is never marked ready here, so it stays busy until its first
            // ready message.
            spawnAChild().tell(command);
            return this;
        }
        queue.addMessage(command);
        return this;
    }

    /**
     * L'acteur signifie qu'il est prêt à faire une nouvelle action, lui transmet un message de la queue ou fai passer en status prêt
     * @param command command qui contient un acteur
     * @return same behavior
     */
    protected Behavior<T> onActorReady(final IActorSayReadyCommand<T> command) {
        for (InterpretChild<T> c : interpretChildren) {
            if (command.getActorReady().equals(c.getActorRef())) {
                // A queued message is taken only for a known child, so ready messages from unknown
                // actors leave the queue untouched.
                final T waitingCommand = queue.getMessage();
                if (waitingCommand == null) {
                    c.setReady(true);
                } else {
                    // The child stays busy because it receives the queued command directly.
                    c.getActorRef().tell(waitingCommand);
                }
                return this;
            }
        }
        return this;
    }

    /**
     * Construit la commande reçue par le manager quand l'acteur enfant se termine
     */
    protected abstract T buildTerminatedCommand(final ActorRef<T> pActorRef);
    protected void additionnalActionWhenSpawnChild(final ActorRef<T> pActorRef) {}

    private ActorRef<T> spawnAChild() {
        nbCreated += 1;
        final ActorRef<T> commandActorRef = createChild(getContext(), this.heavyActor, this.nbCreated);
        // Watching with a built command makes the manager receive a message when the child stops
        // instead of a bare termination signal.
        getContext().watchWith(commandActorRef, buildTerminatedCommand(commandActorRef));
        this.interpretChildren.add(new InterpretChild<>(commandActorRef));
        // Runs after the child is registered, so overrides already see it in the list.
        additionnalActionWhenSpawnChild(commandActorRef);
        return commandActorRef;
    }

    protected ActorRef<T> createChild(ActorContext<T> context,  ActorRef<HeavyTaskCommand> pHeavyActor, int pNBCreated) {
        return actorFactory.get(context, pHeavyActor, pNBCreated);
    }

    protected void sendMessageToChildren(final T message) {
        interpretChildren.forEach(c -> c.getActorRef().tell(message));
    }

    protected void flushQueueToHeavyTaskManager() {
        // Empties the whole queue into the heavy task actor, stopping at the first null returned
        // by the queue.
        for(T m = queue.getMessage(); m != null; m = queue.getMessage()) {
            heavyActor.tell(m);
        }
    }
}
