/*
 * Holds a plain text index whose parsed value is the text itself, so formatting through the base
 * class leaves non-null text as it was. The index counts as a DMS base value when its text is
 * missing or empty.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.module.smartengine.model.indexinfo.single.OBIndexInfoSource;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value="TextIndexInfo")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class TextIndexInfo extends DocumentIndexInfo<String> {
    /**
     * Matches the BSON discriminator value and is passed as the type by each constructor.
     */
    public static final String TYPE="TextIndexInfo";


    public TextIndexInfo(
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

    public TextIndexInfo() {
        super(TYPE);
    }


    @Override
    protected String transformFormattedValue(String valueP) {
        // Identity parse; the base class then writes back toString of the same string.
        return valueP;
    }

    @Override
    public DocumentIndexInfo<String> cloneIndex() {
        // Keeps lock and source and gives the clone its own value object through getValueCopy.
        return new TextIndexInfo(
                getId(),
                getIdUnit(),
                getName(),
                getNumPage(),
                getMarker(),

                getValueCopy(),
                getDocIndexType(),
                getLockValue(),
                getSource()
        );
    }

    @JsonIgnore
    @Override
    public boolean isDMSBaseValue(HostConfiguration pHostConfiguration) {
        // Whitespace-only text is not empty here, so it does not count as a base value.
        return (getFormattedValue(pHostConfiguration)==null || getFormattedValue(pHostConfiguration).isEmpty());
    }
}
