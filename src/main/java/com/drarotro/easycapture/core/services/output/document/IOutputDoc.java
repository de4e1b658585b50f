/*
 * Output service contract for any document connector; it adds nothing to the bundled output
 * contract it extends.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.easycapture.core.model.output.gateway.ADocumentConnector;
import com.drarotro.easycapture.core.services.output.IOutputBundled;

public interface IOutputDoc<T extends ADocumentConnector> extends IOutputBundled<T> {
}
