/*
 * Wraps a bare detection value in an index with no id, name, marker or source, of TEXT type and
 * unlocked, whose parsed value is the text itself.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

public class FakeIndexInfo extends DocumentIndexInfo<Object> {
    /**
     * The value is the only input, named value in JSON; everything else is fixed.
     */
    public FakeIndexInfo(
            @JsonProperty("value")     	DetectionUnitSource   pValue
    ) {
        super(
                null,
                0,
                null,
                0,
                null,

                pValue,
                DocIndexType.TEXT,
                null,
                false,
                "FakeIndexInfo"
        );
    }

    @Override
    protected String transformFormattedValue(String valueP) {
        return valueP;
    }

    /**
     * Clones into a TextIndexInfo carrying the same id, unit, name, page, marker and type and a
     * copy of the value, with lock set to false.
     */
    @Override
    public DocumentIndexInfo<String> cloneIndex() {
        return new TextIndexInfo(
                getId(),
                getIdUnit(),
                getName(),
                getNumPage(),
                getMarker(),

                getValueCopy(),
                getDocIndexType(),
                false,
                getSource()
        );    }

    @JsonIgnore
    @Override
    public boolean isDMSBaseValue(HostConfiguration pHostConfiguration) {
        // True only when there is no value text to parse.
        return getFormattedValue(pHostConfiguration)==null;
    }
}
