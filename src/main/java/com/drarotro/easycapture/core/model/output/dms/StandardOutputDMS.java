/*
 * Defines the DMS output, which always sets the output kind to ApplicationOutput.DMS and its type
 * name to TYPE.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.drarotro.easycapture.context.configuration.ApplicationOutput;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.StandardOutput;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * This literal equals TYPE, so the BSON and Jackson names agree.
 */
@BsonDiscriminator(key = "type", value = "StandardOutputDMS")
public class StandardOutputDMS extends StandardOutput {
    public final static String TYPE = "StandardOutputDMS";

    public StandardOutputDMS(AppInformation.OUTPUT whenUseOutput) {
        super(ApplicationOutput.DMS, whenUseOutput, TYPE);
    }

    /**
     * whenUseOutput stays null here.
     */
    public StandardOutputDMS() {
        super(ApplicationOutput.DMS, TYPE);
    }
}
