/*
 * A work command that exposes the actor that receives its responses.
 */
package com.drarotro.module.command;

import com.drarotro.module.response.IResponse;

import org.apache.pekko.actor.typed.ActorRef;

public interface IWorkCommand extends ICommand {

  ActorRef<IResponse> getReplyTo();

}
