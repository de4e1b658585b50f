/*
 * Holds a whole-number index. DataUtil.parseStringAmount cleans the text, which is then read as a
 * Long, and the base class writes it back with Long.toString. A missing or zero number counts as a
 * DMS base value.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value="NumericIndexInfo")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class NumericIndexInfo extends DocumentIndexInfo<Long> {
    /**
     * Matches the BSON discriminator value and is passed as the type by each constructor.
     */
    public static final String TYPE="NumericIndexInfo";

    public NumericIndexInfo(
            // IndexInfo
            String                pId,
            int                   pIndexPageNum,
            String                pName,
            int                   pNumPage,
            DetectionUnitSource   pMarker,

            DetectionUnitSource   pValue,
            DocIndexType          pIndexType,
            boolean	              pLock,
            OBIndexInfoSource     pSource
    ) {
        super(
                // IndexInfo
                pId,
                pIndexPageNum,
                pName,
                pNumPage,
                pMarker,
                pValue,
                pIndexType,

                // DocumentIndexinfo
                pSource,
                pLock,
                TYPE
        );
    }

    public NumericIndexInfo() {
        super(TYPE);
    }

    @Override
    protected Long transformFormattedValue(String valueP) {
        // Long.parseLong throws NumberFormatException on null or non-integer text, so either case
        // yields null. The base formatting then replaces such text with an empty string, so abc
        // becomes empty.
        try {
            return Long.parseLong(DataUtil.parseStringAmount(valueP, null, true, null));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public DocumentIndexInfo<Long> cloneIndex() {
        return new NumericIndexInfo(
                getId(),
                getIdUnit(),
                getName(),
                getNumPage(),
                getMarker(),

                getValueCopy(),
                getDocIndexType(),
                getLockValue(),
                getSource()
        );       }

    @JsonIgnore
    @Override
    public boolean isDMSBaseValue(HostConfiguration pHostConfiguration) {
        // The null test comes first because the comparison with 0 unboxes the Long.
        return getFormattedValue(pHostConfiguration)==null || getFormattedValue(pHostConfiguration)==0;  // long = 0
    }
}
