/*
 * Serves a fake source to the engine in the same part-based shape as real documents. get takes a
 * 1-based part number and converts that part. Each of the part's values becomes a text value whose
 * only sub-zone repeats the value's own zone and text.
 */
package com.drarotro.easycapture.core.actors.heavytask.smartengine.converter.sourceinformation;

import com.drarotro.easycapture.core.model.physical.RectangleUtils;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.fdocument.FakeSourceInformationValue;
import com.drarotro.module.smartengine.model.sourceinformation.IAOBSourceInformation;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationPart;
import com.drarotro.module.smartengine.model.sourceinformation.OBSourceInformationValue;
import com.drarotro.module.smartengine.model.sourceinformation.OBSubZoneInformationValue;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class SmartEngineSourceInformationFakeConverter implements ISmartEngineSourceInformationConverter {

    private final FakeSourceInformation source;

    public SmartEngineSourceInformationFakeConverter(FakeSourceInformation source) {
        this.source = source;
    }

    @Override
    public OBSourceInformationPart get(int sourceInformationNumber) {
        // Part numbers run from 1 to the source's part count; 0, negatives or numbers past the
        // count return null instead of throwing.
        if (source == null || source.getInformationPartList() == null || sourceInformationNumber < 1 || sourceInformationNumber > source.getNbInformationPart()) {
            return null;
        }
        // Number 1 reads list index 0, and the entry is cast to the fake part type, so the list
        // must hold only such parts.
        return convert((FakeSourceInformationPart) source.getInformationPartList().get(sourceInformationNumber - 1));
    }

    @Override
    public int getNbPart() {
        return source != null ? source.getNbInformationPart() : 0;
    }


    private OBSourceInformationPart convert(FakeSourceInformationPart part) {
        if (source == null) {
            return null;
        }
        // The part's position becomes the engine zone, and its values become the part's children.
        return new OBSourceInformationPart(part.getPartNumber(), RectangleUtils.toSmartEngineZone(part.getPosition()), convertValues(part, part.getValues()));
    }

    private List<IAOBSourceInformation> convertValues(FakeSourceInformationPart part, List<FakeSourceInformationValue> elements) {
        if (elements == null) {
            return Collections.emptyList();
        }
        return elements.stream()
                .map(p -> convertValue(part, p))
                .collect(Collectors.toList());
    }

    /**
     * The zone is converted once and reused for both the value and its single sub-zone, so the two
     * always match; for example, a value at one position gives one sub-zone at that same position
     * with the same text.
     */
    private static OBSourceInformationValue convertValue(FakeSourceInformationPart part, FakeSourceInformationValue p) {
        final IOBZone zoneValue = RectangleUtils.toSmartEngineZone(p.getZone());
        return new OBSourceInformationValue(part.getPartNumber(), zoneValue, p.getValue(), Collections.singletonList(new OBSubZoneInformationValue(zoneValue, p.getValue())));
    }

}
