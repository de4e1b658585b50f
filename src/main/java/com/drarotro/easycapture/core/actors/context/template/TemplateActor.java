package com.drarotro.easycapture.core.actors.context.template;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.context.ATypedActorWithTimeout;

import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.TimerScheduler;

/**
 * Exemple d'acteur typé avec un comportement spécifique
 */
public class TemplateActor extends ATypedActorWithTimeout<TemplateCommand> {

    //region Méthode Statique

    /**
     * Méthode de création de l'acteur à partir du système de contexte
     *  (remplacer les méthodes Template* par les classes de votre acteur
     *
     * @return le comportement associé à cet acteur
     */
    public static Behavior<TemplateCommand> create() {
        // Timers are set up inside setup so that each actor instance gets its own scheduler bound
        // to its own context.
        return Behaviors.setup(
            context -> Behaviors.withTimers(
                timer -> new TemplateActor(context, timer)));
    }
    //endregion

    //region Constructeur
    /**
     * Constructeur de l'acteur template
     * @param context Context passé par le système Pekko
     * @param timer Le Timer associé à cet acteur
     */
    private TemplateActor(final ActorContext<TemplateCommand> context,
                        final TimerScheduler<TemplateCommand> timer) {
        // The command class and the timeout class are passed so the base class can tell timeout
        // messages apart from regular commands.
        super(context, timer, TemplateCommand.class, TemplateCommandTimeout.class);
    }
    //endregion

    //region Commandes
    /**
     * Création d'une commande à envoyer à l'acteur par le système de timerOut
     * @param hostContext contexte de la requète attendue par la commande
     * @return Commande de timeOut
     */
    @Override
    protected TemplateCommand createTimeoutCommand(final HostContext hostContext) {
        // The timeout command carries no function, so it must not be executed like a regular
        // action command.
        return new TemplateCommandTimeout(hostContext);
    }

    /**
     * Méthode à surcharger si on souhaite mettre en forme l'affichage des logs si une exception automatique
     * est levée par la fonction exécutée grace à onCommand auto dans ATypedActorWithTimeout
     *
     * @param error code d'exception capturée lors de l'exécution
     * @param pCmd commande attendue cause de l'exception
     */
    @Override
    protected void logActionException(final Exception error, final TemplateCommand pCmd) {
        String msg = "";
        // When there is no host context, the log line has no domain prefix.
        if (pCmd.getHostContext() != null) {
            msg += "[" + pCmd.getHostContext().getDomain() + "]";
        }

        // The exception is passed as the last argument so the logger keeps the stack trace.
        getContext().getLog().error(msg + "actionActor error", error);
    }
    //endregion

    //region TimeOutCommandClass
    /**
     * Commande TimeOut a interpreter dans onCommand
     */
    private static class TemplateCommandTimeout extends TemplateCommand {
        public TemplateCommandTimeout(final HostContext hostContext) {
            // A null function marks this command as a pure timeout signal for the given host
            // context.
            super(hostContext, null);
        }
    }
    // endregion
}
