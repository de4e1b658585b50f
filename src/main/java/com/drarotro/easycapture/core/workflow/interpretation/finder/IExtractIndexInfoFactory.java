/*
 * Narrows IOBContextFactory to the IExtractIndexInfo type and declares no members of its own.
 */
package com.drarotro.easycapture.core.workflow.interpretation.finder;

import com.drarotro.common.IOBContextFactory;

public interface IExtractIndexInfoFactory extends IOBContextFactory<IExtractIndexInfo> {

}
