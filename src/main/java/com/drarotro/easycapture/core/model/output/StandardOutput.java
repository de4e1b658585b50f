/*
 * Serves as the common base for output targets: it holds the kind of output, an optional condition
 * for when it is used, and a type name. The same "type" key is used both as the Jackson property
 * and as the BSON discriminator, so JSON and Mongo documents carry the same subtype name.
 * Subclasses pass their own name through the constructor.
 */
package com.drarotro.easycapture.core.model.output;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.ApplicationOutput;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;
import com.drarotro.easycapture.core.model.output.script.StandardOutputScript;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The key "type" matches the Jackson property below and the type field, so one stored name picks
 * the subclass in both formats.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Only the DMS name comes from a constant; the other two are literals that must be kept
        // equal to those subclasses' type strings by hand.
        @JsonSubTypes.Type(value = StandardOutputDMS.class, name = StandardOutputDMS.TYPE),
        @JsonSubTypes.Type(value = StandardOutputScript.class, name = "StandardOutputScript"),
        @JsonSubTypes.Type(value = StandardOutputFolder.class, name = "StandardOutputFolder")
})
public abstract class StandardOutput implements IOBRecordableTypedObject {

    private ApplicationOutput outputType;
    private AppInformation.OUTPUT whenUseOutput;
    // Backs getType and setType, which override IOBRecordableTypedObject.
    private String type;

    public StandardOutput(ApplicationOutput outputType, AppInformation.OUTPUT whenUseOutput, String pType) {
        this.outputType = outputType;
        this.whenUseOutput = whenUseOutput;
        this.type = pType;
    }
    // Leaves whenUseOutput null until setWhenUseOutput is called.
    public StandardOutput( ApplicationOutput pOutputType, String pType) {
        this.type = pType;
        this.outputType = pOutputType;
    }

    public ApplicationOutput getOutputType() {
        return outputType;
    }

    public void setOutputType(ApplicationOutput outputType) {
        this.outputType = outputType;
    }

    public AppInformation.OUTPUT getWhenUseOutput() {
        return whenUseOutput;
    }

    public void setWhenUseOutput(AppInformation.OUTPUT whenUseOutput) {
        this.whenUseOutput = whenUseOutput;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

}
