/*
 * Narrows IOutput to ABundledConnector types, adding no methods of its own.
 */
package com.drarotro.easycapture.core.services.output;

import com.drarotro.easycapture.core.model.output.ABundledConnector;

public interface IOutputBundled<T extends ABundledConnector> extends IOutput<T> {

}
