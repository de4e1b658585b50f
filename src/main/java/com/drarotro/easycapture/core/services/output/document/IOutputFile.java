/*
 * Output service type bound to file connectors.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.easycapture.core.model.output.gateway.FileConnector;

public interface IOutputFile extends IOutputDoc<FileConnector> {
}
