package com.drarotro.easycapture.core.services.input.folder;

import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.exceptions.OBFileException;

import java.io.File;
import java.io.IOException;

/**
 * Contract for absorbing documents dropped into a watched local folder. Files are parked in an "in
 * progress" sub-folder while processed, so a restart can put them back with moveFileToInputFolder.
 */
public interface ILocalFolderAbsorptionService {

	/**
	 * Move all files found in the "in progress" sub-folder of the capture folder ( root source folder) back to the capture folder.
	 *
	 * @param watchFolder
	 * @throws IOException
	 * @throws OBFileException
	 */
	void moveFileToInputFolder(final File watchFolder) throws IOException, OBFileException;

	/**
	 * Process all files on the root folder ( move them to sub-folder before process them)
	 *
	 * @param watchFolder
	 * @param input
	 */
	void lookingForFiles(File watchFolder, InputWay input);

	/**
	 * Process a single file which is on the root folder
	 *
	 * @param file
	 * @param inputWay
	 * @param moveFileBeforeProcess move the file to the "in progress" sub-folder before processing it
	 */
	void processSingleFile(final File file, final InputWay inputWay, boolean moveFileBeforeProcess);

}
