/*
 * Factory type for IOutputData services.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.common.IOBContextFactory;

public interface IOutputDataFactory extends IOBContextFactory<IOutputData> {
}
