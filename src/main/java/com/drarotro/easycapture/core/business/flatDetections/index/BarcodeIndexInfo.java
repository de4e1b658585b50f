/*
 * Varchar index for a value read from a barcode. It changes only the type tag, so storage and JSON
 * keep the barcode subtype, and it overrides cloning so a clone is still a BarcodeIndexInfo.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = BarcodeIndexInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class BarcodeIndexInfo extends VarcharIndexInfo {
    public static final String TYPE = "BarcodeIndexInfo";

    /**
     * Passes TYPE instead of VarcharIndexInfo's own type, so the stored discriminator says
     * barcode; the lock flag comes before the source in this argument order.
     */
    public BarcodeIndexInfo(String id, int idUnit, String name, int numPage, DetectionUnitSource marker, DetectionUnitSource value, DocIndexType docIndexType, boolean lockValue, OBIndexInfoSource pSource) {
        super(id, idUnit, name, numPage, marker, value, docIndexType, lockValue, pSource, TYPE);
    }

    /**
     * Leaves all fields at their defaults but sets the barcode type tag.
     */
    public BarcodeIndexInfo() {
        super(TYPE);
    }

    @Override
    public DocumentIndexInfo<String> cloneIndex() {
        // Keeps the barcode subtype on clone; the marker is passed by reference, the value is copied.
        return new BarcodeIndexInfo(getId(),
                getIdUnit(),
                getName(),
                getNumPage(),
                getMarker(),
                getValueCopy(),
                getDocIndexType(),
                getLockValue(),
                getSource());
    }


}
