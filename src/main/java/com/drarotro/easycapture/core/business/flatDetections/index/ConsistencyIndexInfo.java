/*
 * Index holding the outcome of a consistency check instead of a captured text. The result lives in
 * a ConsistencyValue, whose result message serves as the index's displayed value. Emptiness,
 * mandatory checks and the parsed value all read that object rather than the captured text. It
 * never counts as a DMS base value.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.index.consistency.ConsistencyValue;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = ConsistencyIndexInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ConsistencyIndexInfo extends DocumentIndexInfo<ConsistencyValue> {

    public static final String TYPE = "ConsistencyIndexInfo";

    private ConsistencyValue consistencyValue;

    /**
     * Extra text stored with the index and copied on clone; no logic here reads it.
     */
    private String description;

    @Override
    protected ConsistencyValue transformFormattedValue(String value) {
        // The input string is ignored and the stored consistencyValue is returned, so formatting a
        // text cannot change the check result.
        return consistencyValue;
    }

    public ConsistencyIndexInfo() {
        // Defaults: empty id and name, unit 1, page -1, no marker or value, kind CONSISTENCY,
        // source NONE, unlocked.
        super("", 1, "", -1, null, null, DocIndexType.CONSISTENCY, OBIndexInfoSource.NONE, false, TYPE);
    }

    public ConsistencyIndexInfo(String id, int idUnit, String name, String description, int numPage, DetectionUnitSource marker, DetectionUnitSource value, DocIndexType docIndexType, OBIndexInfoSource pSource, boolean lockValue, ConsistencyValue consistencyValue) {
        // DocumentIndexInfo's constructor takes the source before the lock flag, the reverse of
        // VarcharIndexInfo's order.
        super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, lockValue, TYPE);
        this.consistencyValue = consistencyValue;
        this.description = description;
    }

    public DocumentIndexInfo cloneIndex() {
        // The value and the consistency value are copied when present; the marker is shared with
        // the original.
        return new ConsistencyIndexInfo(getId(), getIdUnit(), getName(), getDescription(), getNumPage(), getMarker(), getValueCopy(), getDocIndexType(), getSource(), getLockValue(), getConsistencyValue() == null ? null : getConsistencyValue().clone());


    }

    @Override
    public boolean isDMSBaseValue(HostConfiguration hostConfiguration) {
        return false;
    }

    public ConsistencyValue getConsistencyValue() {
        return consistencyValue;
    }

    public void setConsistencyValue(ConsistencyValue consistencyValue) {
        this.consistencyValue = consistencyValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean hasMandatoryValue() {
        // Besides the parent's test, the result must have a non-empty message and report success,
        // so a failed check with a message is not a mandatory value.
        return super.hasMandatoryValue() && consistencyValue != null && consistencyValue.getConsistencyResult() != null && consistencyValue.getConsistencyResult().getMessage() != null && !consistencyValue.getConsistencyResult().getMessage().isEmpty() && consistencyValue.getConsistencyResult().getSuccess();
    }

    @JsonIgnore
    @Override
    public String getResultValue() {
        if (!valueEmpty()) {
            // valueEmpty has already checked that the chain down to the message is non-null before
            // it is read.
            return consistencyValue.getConsistencyResult().getMessage();
        }
        return "";
    }

    @Override
    public boolean valueEmpty() {
        // An empty-string message still counts as a value here, while hasMandatoryValue rejects
        // it.
        return consistencyValue == null || consistencyValue.getConsistencyResult() == null || consistencyValue.getConsistencyResult().getMessage() == null;
    }
}
