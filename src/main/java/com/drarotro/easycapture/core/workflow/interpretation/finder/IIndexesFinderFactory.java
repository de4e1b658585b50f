/*
 * Narrows IOBContextFactory to the IIndexesFinder type and declares no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.IOBContextFactory;

public interface IIndexesFinderFactory extends IOBContextFactory<IIndexesFinder> {

}
