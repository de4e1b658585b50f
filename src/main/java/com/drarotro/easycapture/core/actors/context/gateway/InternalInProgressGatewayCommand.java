/*
 * Tracks one action command sent to a gateway: an id, the command, an expiration timer started at
 * construction, and the response messages collected so far. Completion is judged only from the
 * responses. With no responses it is incomplete. If the first response is a by-part response, it
 * needs at least that response's total part count. Any other single response completes it.
 */
package com.drarotro.easycapture.core.actors.context.gateway;

import com.drarotro.easycapture.core.actors.context.gateway.command.GatewayActionCommand;
import com.drarotro.easycapture.core.model.expirables.Expirable;
import com.drarotro.easycapture.core.model.gateway.GatewayMessage;
import com.drarotro.easycapture.core.model.gateway.request.IGatewayResponseByPart;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Duration;

public class InternalInProgressGatewayCommand {

    private final String id;

    private final GatewayActionCommand command;

    private final Expirable<Void> expiration;

    private final List<GatewayMessage> responses;

    public InternalInProgressGatewayCommand(String id, GatewayActionCommand command, long timeoutInMillis){
        this.id=id;
        this.command=command;
        // The Expirable carries no value and serves only as a timer of timeoutInMillis, counted
        // from construction.
        this.expiration = new Expirable<>(null, Duration.millis(timeoutInMillis));
        this.responses = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public GatewayActionCommand getCommand() {
        return command;
    }

    public boolean isOutOfTime(){
        return this.expiration.isWasted();
    }

    public boolean add(GatewayMessage gatewayMessage){
        return this.responses.add(gatewayMessage);
    }

    public List<GatewayMessage> getResponses() {
        return responses;
    }

    public boolean hasReceivedAllResponses(){
        // With no responses yet, the command is never complete.
        if(this.responses==null || this.responses.isEmpty()){
            return false;
        }
        if(this.isResponseByPart()){
            // The expected count is read from the first response only. For example, if the first
            // part says 3 parts, the command is incomplete after 2 responses and complete after 3.
            return this.responses.size()>= ((IGatewayResponseByPart)this.responses.get(0)).getNbTotalPart();
        }else{
            return true;
        }
    }

    public boolean isResponseByPart(){
        return this.responses != null && !this.responses.isEmpty() && this.responses.get(0) instanceof IGatewayResponseByPart;
    }
}
