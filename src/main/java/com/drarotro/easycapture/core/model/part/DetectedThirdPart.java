package com.drarotro.easycapture.core.model.part;

import com.drarotro.easycapture.core.model.part.value.AValueInfo;

import java.util.List;

/**
 * The third part values read on a document, kept on the document bean.
 */
public class DetectedThirdPart extends AThirdPart {

    public DetectedThirdPart(String name, String partType, List<AValueInfo> values) {
        super(name, partType, values);
    }

    /**
     * No-argument constructor for deserialisation; inherited fields stay unset until filled.
     */
    public DetectedThirdPart() {
    }
}
