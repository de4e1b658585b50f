/*
 * Output service type bound to data connectors.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.easycapture.core.model.output.gateway.DataConnector;

public interface IOutputData extends IOutputDoc<DataConnector> {
}
