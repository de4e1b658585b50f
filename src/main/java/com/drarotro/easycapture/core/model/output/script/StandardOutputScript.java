/*
 * Describes a standard output that runs a script. Both constructors pass ApplicationOutput.SCRIPT
 * and TYPE to StandardOutput, and one also passes when the output is used.
 */
package com.drarotro.easycapture.core.model.output.script;

import com.drarotro.easycapture.context.configuration.ApplicationOutput;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.StandardOutput;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * BSON stores TYPE under the "type" key to tell this subclass apart on read.
 */
@BsonDiscriminator(key = "type", value = StandardOutputScript.TYPE)
public class StandardOutputScript extends StandardOutput {

	public static final String TYPE = "StandardOutputScript";
	
	public StandardOutputScript(AppInformation.OUTPUT whenUseOutput) {
		super(ApplicationOutput.SCRIPT, whenUseOutput, TYPE);
	}
	
	public StandardOutputScript() {
		super(ApplicationOutput.SCRIPT, TYPE);
	}
}
