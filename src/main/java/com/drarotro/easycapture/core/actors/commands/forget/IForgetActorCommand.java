/*
 * Lets a forget command expose the path of the actor it targets.
 */
package com.drarotro.easycapture.core.actors.commands.forget;

import org.apache.pekko.actor.ActorPath;

public interface IForgetActorCommand<T> {
    public ActorPath getRecipientPath();
}
