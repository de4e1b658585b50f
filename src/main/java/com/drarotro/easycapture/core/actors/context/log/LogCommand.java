/*
 * Message family for LogActor. The base class tags every command with ActorTypeID.LOG, and each
 * subclass adds its own payload and, where needed, a reply actor. Only CheckIntegrityCommand
 * passes a non-null action function to the parent; the others pass null.
 */
package com.drarotro.easycapture.core.actors.context.log;

import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.actors.commands.IActionCommand;
import com.drarotro.easycapture.core.actors.context.ActorTypeID;
import com.drarotro.easycapture.core.actors.context.commands.OBActorTypedActionCommand;
import com.drarotro.easycapture.core.model.logs.Log;

import java.util.GregorianCalendar;

import org.apache.pekko.actor.typed.ActorRef;

public class LogCommand extends OBActorTypedActionCommand {

    public static final ActorTypeID ACTOR_TYPE_ID = ActorTypeID.LOG;

    public LogCommand(HostContext hostContext, IActionCommand pFunction) {
        super(hostContext, pFunction);
    }

    @Override
    public ActorTypeID getActorTypeID() {
        return LogCommand.ACTOR_TYPE_ID;
    }

    /**
     * Created by LogActor.createTimeoutCommand as its idle-timeout message. It carries nothing but
     * the host context.
     */
    public static class LogCommandTimeout extends LogCommand {
        public LogCommandTimeout(HostContext hostContext) {
            super(hostContext, null);
        }
    }

    public static class AddLogCommand extends LogCommand {
        public final Log log;

        public AddLogCommand(HostContext hostContext, Log log) {
            super(hostContext, null);
            this.log = log;
        }
    }

    /**
     * The only subclass here that passes an action function to the parent. LogActor registers no
     * handler of its own for it.
     */
    public static class CheckIntegrityCommand extends LogCommand {
        public CheckIntegrityCommand(HostContext hostContext, IActionCommand integrityFunction) {
            super(hostContext, integrityFunction);
        }
    }

    public static class PurgeLogCommand extends LogCommand {

        /**
         * Optional. When it is set, LogActor answers with the string "Purge" once the purge is
         * done.
         */
        public final ActorRef<String> replyTo;

        public PurgeLogCommand(HostContext hostContext, ActorRef<String> replyTo) {
            super(hostContext, null);
            this.replyTo = replyTo;
        }
    }

    public static class CleanLogsCommand extends LogCommand {
        /**
         * Optional. It receives the long result of cleanLogs.
         */
        public final ActorRef<Long> replyTo;
        /**
         * Passed unchanged to ILogInternalService.cleanLogs as its only argument.
         */
        private final GregorianCalendar calendar;

        public CleanLogsCommand(HostContext hostContext, ActorRef<Long> replyTo, GregorianCalendar pCalendar) {
            super(hostContext, null);
            this.replyTo = replyTo;
            this.calendar = pCalendar;
        }

        public GregorianCalendar getCalendar() {
            return calendar;
        }
    }
}
