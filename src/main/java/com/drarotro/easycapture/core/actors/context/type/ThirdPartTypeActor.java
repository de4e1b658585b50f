package com.drarotro.easycapture.core.actors.context.type;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * Acteur typé gérant les types de tierce partie
 */
public class ThirdPartTypeActor extends ATypedActorWithTimeout<ThirdPartTypeCommand> {
    //region Méthode Statique

    /**
     * Méthode de création de l'acteur à partir du système de contexte
     *  (Comportement spécifique lié à l'acteur
     *
     * @return le comportement associé à cet acteur
     */
    public static Behavior<ThirdPartTypeCommand> create() {
        // Timers are set up inside setup so that each actor instance gets its own scheduler bound
        // to its own context.
        return Behaviors.setup(
            context -> Behaviors.withTimers(
                timer -> new ThirdPartTypeActor(context, timer)));
    }
    //endregion

    //region Constructeur
    /**
     * Constructeur de l'acteur des types de tierce partie
     * @param context Context passé par le système Pekko
     * @param timer Le Timer associé à cet acteur
     */
    private ThirdPartTypeActor(final ActorContext<ThirdPartTypeCommand> context,
                         final TimerScheduler<ThirdPartTypeCommand> timer) {
        // The command class and the timeout class are passed so the base class can tell timeout
        // messages apart from regular commands.
        super(context, timer, ThirdPartTypeCommand.class, ThirdPartTypeCommandTimeout.class);
    }
    //endregion

    //region Commandes
    /**
     * Création d'une commande à envoyer à l'acteur par le système de timerOut
     * @param hostContext contexte de la requète attendue par la commande
     * @return Commande de timeOut
     */
    @Override
    protected ThirdPartTypeCommand createTimeoutCommand(final HostContext hostContext) {
        // The timeout command carries no function, so it must not be executed like a regular
        // action command.
        return new ThirdPartTypeCommandTimeout(hostContext);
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
    protected void logActionException(final Exception error, final ThirdPartTypeCommand pCmd) {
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
    private static class ThirdPartTypeCommandTimeout extends ThirdPartTypeCommand {
        /**
         * A null function marks this command as a pure timeout signal for the given host context.
         */
        public ThirdPartTypeCommandTimeout(final HostContext hostContext) { super(hostContext, null); }
    }
    // endregion
}
