/*
 * Factory type for IOutputFile services.
 */
package com.drarotro.easycapture.core.services.output.document;

import com.drarotro.common.IOBContextFactory;

public interface IOutputFileFactory extends IOBContextFactory<IOutputFile> {}
