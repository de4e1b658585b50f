/*
 * Enumerates three output kinds and maps each one to its matching DocumentOutput implementation,
 * built on demand by getDocumentOutput.
 */
package com.drarotro.easycapture.context.configuration;

import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputFolder;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputScript;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public enum ApplicationOutput {
	SCRIPT,
	DMS,
	FOLDER;
	
	/**
	 * BsonIgnore keeps this getter from being read as a stored property when the enum is mapped by
	 * the BSON POJO codec.
	 */
	@BsonIgnore
	public DocumentOutput getDocumentOutput() {
		// Every call builds a new output object.
		switch (this) {
		case DMS:
			return new DocumentOutputDMS();
		case FOLDER:
			return new DocumentOutputFolder();
		case SCRIPT:
			return new DocumentOutputScript();
		}
		// Reached only for a constant without a case; all three current constants return above.
		return null;
	}
}
