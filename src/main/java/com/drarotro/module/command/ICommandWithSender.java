/*
 * A command that also exposes the actor that receives its responses.
 */
package com.drarotro.module.command;

import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public interface ICommandWithSender extends ICommand {

  ActorRef<IResponse> getReplyTo();
}
