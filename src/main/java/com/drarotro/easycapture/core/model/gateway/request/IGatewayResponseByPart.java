/*
 * Part position and part count for responses delivered in several parts.
 */
package com.drarotro.easycapture.core.model.gateway.request;

public interface IGatewayResponseByPart {
    int getNbTotalPart();
    int getPartNumber();
}
