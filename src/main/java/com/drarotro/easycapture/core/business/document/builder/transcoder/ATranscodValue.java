/*
 * Holds the shared state of a transcoding rule as plain settable fields: the transcoded value, the
 * extractor and parent template identifiers, the source identifiers and a previous value.
 * Subclasses add their own matching or accounting data and must supply toStringLight. match
 * decides whether an index entry is covered by the rule, and trimValue strips whitespace from the
 * two free-text values.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBRecordableObject;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.bson.types.ObjectId;

public abstract class ATranscodValue extends OBRecordableObject {

    public static final String APPLICATION_ID_SOURCE = "APPLICATION_SOURCE";

    public enum CONTEXT_SOURCE {
        THIRDPART, BUYER, APPLICATION
    }

    private String transcodedValue;
    private String idExtractor;
    private String parentIDTemplate;
    private String previousValue;
    private List<String> idSources;

    public ATranscodValue(ObjectId id,
                          String transcodValue,
                          String idExtractor,
                          String parentIDTemplate,
                          List<String> idSources,
                          String previousValue) {
        super(id);
        this.transcodedValue = transcodValue;
        this.idExtractor = idExtractor;
        this.parentIDTemplate = parentIDTemplate;
        this.idSources = idSources;
        this.previousValue = previousValue;
    }

    /**
     * Leaves every field of this class null until the setters fill them in.
     */
    public ATranscodValue() {
    }

    public String getTranscodedValue() {
        return transcodedValue;
    }

    public void setTranscodedValue(String transcodedValue) {
        this.transcodedValue = transcodedValue;
    }

    public String getIdExtractor() {
        return idExtractor;
    }

    public void setIdExtractor(String idExtractor) {
        this.idExtractor = idExtractor;
    }

    public String getParentIDTemplate() {
        return parentIDTemplate;
    }

    public void setParentIDTemplate(String parentIDTemplate) {
        this.parentIDTemplate = parentIDTemplate;
    }

    public List<String> getIdSources() {
        return idSources;
    }

    public void setIdSources(List<String> idSources) {
        this.idSources = idSources;
    }

    /**
     * True in three cases: the rule value is null or empty and the entry is empty; the entry is
     * non-empty and its text equals the rule value exactly; or the rule value is %ALL%. For
     * example, a rule value of "A1" matches an entry reading "A1" but not one reading "a1", while
     * %ALL% matches both. pIndexInfo must not be null.
     */
    public boolean match(DocumentIndexInfo pIndexInfo) {
        return (((transcodedValue == null || transcodedValue.isEmpty()) && pIndexInfo.valueEmpty()) ||
                (!pIndexInfo.valueEmpty() && pIndexInfo.getValue().getText().equals(transcodedValue)) || loopOnAllValue());
    }

    public boolean loopOnAllValue() {
        return transcodedValue != null && transcodedValue.equals("%ALL%");
    }

    /**
     * Only the exact text %OTHER% counts; unlike %ALL%, this marker is not consulted by match.
     */
    public boolean loopOnOther() {
        return transcodedValue != null && transcodedValue.equals("%OTHER%");
    }

    public String getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(String previousValue) {
        this.previousValue = previousValue;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public String toString() {
        return "ATranscodValue{" +
                "transcodedValue='" + transcodedValue + '\'' +
                ", idExtractor='" + idExtractor + '\'' +
                ", parentIDTemplate='" + parentIDTemplate + '\'' +
                ", previousValue='" + previousValue + '\'' +
                '}';
    }

    @JsonIgnore
    @BsonIgnore
    public abstract String toStringLight();

    /**
     * Only the transcoded and previous values are trimmed, and a null value stays null; the
     * identifiers and source list are left as they are.
     */
    public void trimValue() {
        if (transcodedValue!=null) {
            this.setTranscodedValue(transcodedValue.trim());
        }
        if (previousValue!=null) {
            this.setPreviousValue(previousValue.trim());
        }
    }
}
