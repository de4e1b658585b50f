/*
 * Adds a type tag and a free-text condition to the shared transcoding fields, and leaves the
 * acceptance test, isTranscodeValid, to subclasses. The same "type" property drives both Jackson's
 * polymorphic reading and the BSON discriminator, so data whose type is TranscodValueVarchar is
 * rebuilt as that subclass.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
        @JsonSubTypes.Type(value=TranscodValueVarchar.class, name=TranscodValueVarchar.TYPE)
})
@BsonDiscriminator(key="type")
public abstract class TranscodValue extends ATranscodValue implements IOBRecordableTypedObject {

    // Kept as a field as well as serving as the discriminator key, so getType reports whatever
    // name a subclass passes in.
    private String type; //identify the transcodvalue type
    private String condition;

    public TranscodValue(ObjectId id, String type, String transcodValue, String condition, String idExtractor, String parentIDTemplate, List<String> idSources, String previousValue) {
        super(id, transcodValue, idExtractor, parentIDTemplate, idSources, previousValue);
        this.condition = condition;
        this.type = type;
    }

    // Sets only the type; the condition and every inherited field stay null.
    public TranscodValue(String pType) {
        this.type = pType;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    // Implementations decide whether a raw value is accepted by this rule, and they alone
    // interpret the condition text.
    public abstract boolean isTranscodeValid(String value);

    @Override
    @JsonIgnore
    @BsonIgnore
    public String toString() {
        return "ATranscodValue{" +
                "transcodedValue='" + getTranscodedValue() + '\'' +
                ", idExtractor='" + getIdExtractor() + '\'' +
                ", parentIDTemplate='" + getParentIDTemplate() + '\'' +
                ", previousValue='" + getPreviousValue() + '\'' +
                ", condition='" + getCondition() + '\'' +
                '}';
    }

    // Emits only the condition and the transcoded value, each placed inside double quotes exactly
    // as returned by its getter.
    @Override
    @BsonIgnore
    public String toStringLight() {
        return "{\"condition\":\"" + getCondition() + "\", \"transcodedValue\":\"" + getTranscodedValue() + "\"}";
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
