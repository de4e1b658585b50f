package com.drarotro.easycapture.core.services.input.manual;

import com.drarotro.easycapture.core.input.InputWay;
import com.drarotro.easycapture.core.model.users.OBUser;

import java.io.File;

/**
 * Entry point for processing a file whose stored name may differ from the name the document should
 * carry.
 */
public interface IDirectUploadAbsorptionService {
	/**
	 *
	 * @param file The file to process
	 * @param inputWay The input way for this document
	 * @param originalFileName The initial file name (which can be different from source File name) (e.g when uploading from the web)
	 * @param isHighPriority Process the file with high priority  or let him at the end of the queue
	 * @param user The user processing the file
	 */
	void processFile(final File file, InputWay inputWay, final String originalFileName, final boolean isHighPriority, OBUser user);
}
