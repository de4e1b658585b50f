/*
 * Binds the generic IOBContextFactory to IOutputFolder, declaring no members of its own.
 */
package com.drarotro.easycapture.core.services.output.folder;

import com.drarotro.common.IOBContextFactory;

public interface IOutputFolderFactory extends IOBContextFactory<IOutputFolder> {
}
