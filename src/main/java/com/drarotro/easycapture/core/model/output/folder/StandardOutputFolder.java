/*
 * Describes a standard output that writes to a folder. Both constructors pass
 * ApplicationOutput.FOLDER and TYPE to StandardOutput, and one also passes when the output is
 * used.
 */
package com.drarotro.easycapture.core.model.output.folder;

import com.drarotro.easycapture.context.configuration.ApplicationOutput;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.StandardOutput;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * BSON stores TYPE under the "type" key to tell this subclass apart on read.
 */
@BsonDiscriminator(key = "type", value = StandardOutputFolder.TYPE)
public class StandardOutputFolder extends StandardOutput {

	public static final String TYPE = "StandardOutputFolder";
	
	public StandardOutputFolder(AppInformation.OUTPUT whenUseOutput) {
		super(ApplicationOutput.FOLDER, whenUseOutput, TYPE);
	}
	
	public StandardOutputFolder() {
		super(ApplicationOutput.FOLDER, TYPE);
	}
}
