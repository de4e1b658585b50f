/*
 * Narrows IOBContextFactory to the IScriptedIndexesFinder type and declares no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.IOBContextFactory;

public interface IScriptedIndexesFinderFactory extends IOBContextFactory<IScriptedIndexesFinder> {

}
