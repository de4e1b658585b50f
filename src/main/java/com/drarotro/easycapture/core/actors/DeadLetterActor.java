/*
 * Receives dead letters from the event stream and sends undelivered commands back to the capture
 * actor manager for another attempt. Messages marked INotRepeatableDeadLetter are ignored, and
 * other non-command messages are only logged. Each resend first increments the command's retry
 * counter. Past the limit, the command is logged as an error and replaced by a forget command
 * built from the dead recipient's path, which the manager uses to drop its reference to that
 * actor.
 */
package com.drarotro.easycapture.core.actors;

import com.drarotro.easycapture.core.actors.commands.OBCommand;
import com.drarotro.easycapture.core.actors.commands.forget.ForgetCommandFactory;
import com.drarotro.easycapture.core.actors.common.INotRepeatableDeadLetter;

import org.apache.pekko.actor.DeadLetter;
import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.PostStop;
import org.apache.pekko.actor.typed.javadsl.AbstractBehavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.Receive;

public class DeadLetterActor extends AbstractBehavior<DeadLetter> {

    private final ActorRef<OBCommand> captureActorManager;

    public static Behavior<DeadLetter> create(ActorRef<OBCommand> captureActorManager) {
        return Behaviors.setup(context -> new DeadLetterActor(context, captureActorManager));
    }

    private DeadLetterActor(ActorContext<DeadLetter> context, ActorRef<OBCommand> captureActorManager) {
        super(context);
        this.captureActorManager=captureActorManager;
        context.getLog().info("DeadLetterActor started");
    }

    @Override
    public Receive<DeadLetter> createReceive() {
        return newReceiveBuilder()
                .onMessage(DeadLetter.class, deadLetter -> onDeadLetter(deadLetter))
                .onSignal(PostStop.class, signal -> onPostStop())
                .build();
    }


    /**
     * The limit is checked after incrementRetry: a command whose count reaches 5 is still resent,
     * while one reaching 6 yields a forget command instead.
     */
    private DeadLetterActor onDeadLetter(DeadLetter deadLetter) {
        // Checked first, so marked messages are neither retried nor logged.
        if (deadLetter.message() instanceof INotRepeatableDeadLetter){
            return this;
        }
        if (deadLetter.message() instanceof OBCommand obCommand){
            obCommand.incrementRetry();
            if (obCommand.getNbRetry()<=5){
                getContext().getLog().warn("Message go to dead-letter Message : {},  Context : {}, Reason : {} ", obCommand.getClass(), obCommand.getHostContext() != null ? obCommand.getHostContext().getDomain() : "", deadLetter.message());
                captureActorManager.tell(obCommand);
            }else{
                getContext().getLog().error("Message fail too more times. Message : {},  Context : {}, Reason : {} ", obCommand.getClass(), obCommand.getHostContext() != null ? obCommand.getHostContext().getDomain() : "", deadLetter.message());
                // When the factory returns null, no forget is sent and the command is simply
                // dropped.
                OBCommand forgetCmd = ForgetCommandFactory.create(obCommand, deadLetter.recipient().path());
                if (forgetCmd != null){
                    captureActorManager.tell(forgetCmd);
                }
            }
        }else{
            getContext().getLog().error("Unknown message " + deadLetter.message());
        }
        return this;
    }

    private DeadLetterActor onPostStop() {
        getContext().getLog().info("DeadLetterActor stopped");
        return this;
    }

}
