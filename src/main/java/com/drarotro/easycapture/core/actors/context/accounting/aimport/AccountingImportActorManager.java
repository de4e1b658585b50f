/*
 * Supervises accounting import actors for one host context. It spawns anonymous
 * AccountingImportActor children on demand and drops each one from its bookkeeping when it stops.
 * Each child is watched with a message that carries the child's own reference, so the termination
 * handler knows exactly which child to remove.
 */
package com.drarotro.easycapture.core.actors.context.accounting.aimport;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.context.ATypedActorManager;

import org.apache.pekko.actor.typed.ActorRef;
import org.apache.pekko.actor.typed.Behavior;
import org.apache.pekko.actor.typed.javadsl.ActorContext;
import org.apache.pekko.actor.typed.javadsl.Behaviors;
import org.apache.pekko.actor.typed.javadsl.ReceiveBuilder;

public class AccountingImportActorManager extends ATypedActorManager<AccountingImportCommand> {


    public static Behavior<AccountingImportCommand> create(HostContext pHostContext) {
        return Behaviors.setup((ActorContext<AccountingImportCommand> context) -> new AccountingImportActorManager(context, pHostContext));
    }

    public AccountingImportActorManager(ActorContext<AccountingImportCommand> context, HostContext hostContext) {
        super(AccountingImportCommand.class, context, hostContext);
    }

    @Override
    protected ReceiveBuilder<AccountingImportCommand> buildBeforeCreateReceive() {
        // Registers the handler that turns a watched child's termination message into the removal
        // of that child.
        return newReceiveBuilder().onMessage(
                AccountingImportTerminatedCommand.class,
                message -> onOutputActorTerminatedCommand(message));
    }

    public Behavior<AccountingImportCommand> onOutputActorTerminatedCommand(
            AccountingImportTerminatedCommand message) {
        // Removes by the reference captured at spawn time, so the right child goes even when many
        // are running at once.
        removeActor(message.getActorRef());
        return this;
    }

    @Override
    protected InterpretChild<AccountingImportCommand> createActor() {
        ActorRef<AccountingImportCommand> actorRef = getContext().spawnAnonymous(AccountingImportActor.create());
        // With watchWith, Pekko delivers this message to the manager when the child stops, in
        // place of a plain Terminated signal.
        getContext().watchWith(actorRef, new AccountingImportTerminatedCommand(getHostContext(), actorRef));
        return new InterpretChild<AccountingImportCommand>(actorRef, true);
    }

    @Override
    protected int nbActor() {
        // The maximum int value is returned as the actor count, so no smaller fixed number of
        // children is set on this side.
        return Integer.MAX_VALUE;
    }

}
