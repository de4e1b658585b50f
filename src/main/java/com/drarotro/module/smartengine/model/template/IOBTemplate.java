package com.drarotro.module.smartengine.model.template;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.drarotro.module.smartengine.model.template.index.IOBIndex;

import java.util.List;

/**
 * Template
 * A Template is a JSON object describing the way to be used to extract informations from OCR result.
 */
@JsonDeserialize(as = OBTemplate.class)
public interface IOBTemplate {

    /**
     * List of all indexes.
     * @return List of indexes
     */
    List<IOBIndex<?>> getIndexes();
}
