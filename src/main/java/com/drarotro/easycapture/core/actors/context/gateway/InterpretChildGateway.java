/*
 * Pairs a child gateway actor ref and its ready flag, both held by InterpretChild, with a
 * GatewayInstance giving the gateway's id, name and version. The manager reads the version to
 * decide which queued or incoming action commands this gateway may receive.
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.drarotro.easycapture.core.actors.common.InterpretChild;
import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayCommand;
import com.drarotro.easycapture.core.model.gateway.GatewayInstance;

import org.apache.pekko.actor.typed.ActorRef;

/***
 * Wrapper for gateway that hold main informations to communicate.
 */
public class InterpretChildGateway extends InterpretChild<GatewayCommand> {

    /**
     * Set once at construction. The manager reads the id and version from it for routing and
     * returns it in instance lists.
     */
    private final GatewayInstance gatewayInstance;

    public InterpretChildGateway(ActorRef<GatewayCommand> actorRef,
                                 boolean pIsReady,
                                 GatewayInstance gatewayInstance) {
        super(actorRef, pIsReady);
        this.gatewayInstance = gatewayInstance;
    }

    public GatewayInstance getGatewayInstance() {
        return gatewayInstance;
    }
}
