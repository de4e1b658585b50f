/*
 * Narrows IOBContextFactory to the IThirdPartFinder type and declares no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.IOBContextFactory;

public interface IThirdPartFinderFactory extends IOBContextFactory<IThirdPartFinder> {
}
