package com.drarotro.easycapture.core.actors.context.thirdpart;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * ACTEUR d'importation de doc associé à une entité Tierce
 */
public class ThirdPartImporterActor extends ATypedActorWithTimeout<ThirdPartImporterCommand> {

    //region Méthode Statique

    /**
     * Comportement associé à cet acteur
     *
     * @return le comportement de l'acteur importation de document
     */
    public static Behavior<ThirdPartImporterCommand> create() {
        // Timers are set up inside setup so that each actor instance gets its own scheduler bound
        // to its own context.
        return Behaviors.setup(
            context -> Behaviors.withTimers(
                timer -> new ThirdPartImporterActor(context, timer)));
    }
    //endregion

    //region Constructeur
    /**
     * Constructeur de l'acteur d'importation
     * @param context Context passé par le système Pekko
     * @param timer Le Timer associé à cet acteur
     */
    private ThirdPartImporterActor(final ActorContext<ThirdPartImporterCommand> context,
                                  final TimerScheduler<ThirdPartImporterCommand> timer) {
        // The command class and the timeout class are passed so the base class can tell timeout
        // messages apart from regular commands.
        super(context, timer, ThirdPartImporterCommand.class, ThirdPartImporterActorTimeout.class);
    }
    //endregion

    //region Commandes
    /**
     * Création d'une commande à envoyer à l'acteur par le système de timerOut
     * @param hostContext contexte de la requète attendue par la commande
     * @return Commande de timeOut
     */
    @Override
    protected ThirdPartImporterCommand createTimeoutCommand(final HostContext hostContext) {
        // The timeout command carries no function, so it must not be executed like a regular
        // action command.
        return new ThirdPartImporterActorTimeout(hostContext);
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
    protected void logActionException(final Exception error, final ThirdPartImporterCommand pCmd) {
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
    private static class ThirdPartImporterActorTimeout extends ThirdPartImporterCommand {
        public ThirdPartImporterActorTimeout(final HostContext hostContext) {
            // A null function marks this command as a pure timeout signal for the given host
            // context.
            super(hostContext, null);
        }
    }
    // endregion
}
