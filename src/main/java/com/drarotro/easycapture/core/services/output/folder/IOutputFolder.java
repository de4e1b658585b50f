/*
 * Marker type that ties the bundled output contract to WindowsFolderConnector and adds no members.
 */
package com.drarotro.easycapture.core.services.output.folder;

import com.drarotro.easycapture.core.model.connectors.output.WindowsFolderConnector;
import com.drarotro.easycapture.core.services.output.IOutputBundled;

public interface IOutputFolder extends IOutputBundled<WindowsFolderConnector> {
}
