/*
 * Index info holding a string value: it supplies the string-specific parts of DocumentIndexInfo,
 * which are trimming the formatted value, cloning itself and reporting when the formatted value is
 * empty. Every constructor funnels into the superclass with a type tag, and the public ones pass
 * TYPE. The BSON discriminator and the Jackson "type" property use that tag to choose this class
 * when reading data back.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type" , value = VarcharIndexInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class VarcharIndexInfo extends DocumentIndexInfo<String> {

    /**
     * The discriminator annotation reads this constant, so stored documents tagged with any other
     * value will not map to this class.
     */
    public static final String TYPE = "VarcharIndexInfo";

    /**
     * Constructor
     *
     * @param id the detection unit parent id
     * @param idUnit the index id
     * @param name the index name
     * @param numPage the detection unit page number
     * @param marker the marker for this index
     * @param value the detection unit associated to this index
     */
    protected VarcharIndexInfo(String id, int idUnit, String name, int numPage, DetectionUnitSource marker,
                            DetectionUnitSource value, DocIndexType docIndexType, boolean lockValue,
                            OBIndexInfoSource pSource, String type) {
        // The superclass takes the source before lockValue, which is the reverse of this
        // constructor's parameter order.
        super(id, idUnit,  name,  numPage,  marker,  value,  docIndexType, pSource, lockValue, type);
    }
    public VarcharIndexInfo(String id, int idUnit, String name, int numPage, DetectionUnitSource marker,
                            DetectionUnitSource value, DocIndexType docIndexType, boolean lockValue,
                            OBIndexInfoSource pSource) {
        this(id, idUnit,  name,  numPage,  marker,  value,  docIndexType, lockValue, pSource,
                VarcharIndexInfo.TYPE);

    }

    public VarcharIndexInfo(final String id, final DetectionUnitSource value) {
        // Minimal form: index id 0, no name, page 0, no marker, VARCHAR type, unlocked and source
        // NONE.
        this(id, 0, null, 0, null, value,
                DocIndexType.VARCHAR, false, OBIndexInfoSource.NONE);
    }

    protected VarcharIndexInfo(String type) {
        super(type);
    }

    public VarcharIndexInfo() {
        this(VarcharIndexInfo.TYPE);
    }

    @Override
    protected String transformFormattedValue(String value){
        if (value != null) return value.trim();
        return "";
    }
    @Override
    public DocumentIndexInfo<String> cloneIndex(){
        return new VarcharIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(),  getValueCopy(), getDocIndexType(), getLockValue(), getSource());
    }

    @Override
    @JsonIgnore
    public boolean isDMSBaseValue(HostConfiguration hostConfiguration) {
        // True when the formatted value for this host configuration is null or empty; the value is
        // computed twice.
        return (getFormattedValue(hostConfiguration) == null || getFormattedValue(hostConfiguration).isEmpty());
    }
}
