package com.drarotro.easycapture.core.actors.context.type;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * Acteur typé gérant les types de document
 */
public class DocTypeActor extends ATypedActorWithTimeout<DocTypeCommand> {
    //region Méthode Statique

    /**
     * Méthode de création de l'acteur à partir du système de contexte
     *  (Comportement spécifique lié à l'acteur
     *
     * @return le comportement associé à cet acteur
     */
    public static Behavior<DocTypeCommand> create() {
        // Timers are set up inside setup so that each actor instance gets its own scheduler bound
        // to its own context.
        return Behaviors.setup(
            context -> Behaviors.withTimers(
                timer -> new DocTypeActor(context, timer)));
    }
    //endregion

    //region Constructeur
    /**
     * Constructeur de l'acteur des types de document
     * @param context Context passé par le système Pekko
     * @param timer Le Timer associé à cet acteur
     */
    private DocTypeActor(final ActorContext<DocTypeCommand> context,
                        final TimerScheduler<DocTypeCommand> timer) {
        // The command class and the timeout class are passed so the base class can tell timeout
        // messages apart from regular commands.
        super(context, timer, DocTypeCommand.class, DocTypeCommandTimeout.class);
    }
    //endregion

    //region Commandes
    /**
     * Création d'une commande à envoyer à l'acteur par le système de timerOut
     * @param hostContext contexte de la requète attendue par la commande
     * @return Commande de timeOut
     */
    @Override
    protected DocTypeCommand createTimeoutCommand(final HostContext hostContext) {
        // The timeout command carries no function, so it must not be executed like a regular
        // action command.
        return new DocTypeCommandTimeout(hostContext);
    }

    //endregion

    //region TimeOutCommandClass
    /**
     * Méthode à surcharger si on souhaite mettre en forme l'affichage des logs si une exception automatique
     * est levée par la fonction exécutée grace à onCommand auto dans ATypedActorWithTimeout
     *
     * @param error code d'exception capturée lors de l'exécution
     * @param pCmd commande attendue cause de l'exception
     */
    @Override
    protected void logActionException(final Exception error, final DocTypeCommand pCmd) {
        String msg = "";
        // When there is no host context, the log line has no domain prefix.
        if (pCmd.getHostContext() != null) {
            msg += "[" + pCmd.getHostContext().getDomain() + "]";
        }

        // The exception is passed as the last argument so the logger keeps the stack trace.
        getContext().getLog().error(msg + "actionActor error", error);
    }

    /**
     * Commande TimeOut a interpreter dans onCommand
     */
    private static class DocTypeCommandTimeout extends DocTypeCommand {
        /**
         * A null function marks this command as a pure timeout signal for the given host context.
         */
        public DocTypeCommandTimeout(final HostContext hostContext) { super(hostContext, null); }
    }
    // endregion
}
