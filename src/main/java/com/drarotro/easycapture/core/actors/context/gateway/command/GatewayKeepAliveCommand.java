/*
 * Declares a command type that only passes a gateway id and host context to GatewayCommand, adding
 * nothing else.
 */
package com.drarotro.easycapture.core.actors.context.gateway.command;

import com.drarotro.easycapture.context.HostContext;

public class GatewayKeepAliveCommand extends GatewayCommand {
    public GatewayKeepAliveCommand(String pIdGateway, final HostContext hostContext) {
        super(pIdGateway, hostContext);
    }
}
