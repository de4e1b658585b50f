/*
 * Read view of one detected piece of text with its source text, page and zone; Jackson builds it
 * as OBDetectionUnit.
 */
package com.drarotro.module.smartengine.model.indexinfo.single;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

@JsonDeserialize(as = OBDetectionUnit.class)
public interface IOBDetectionUnit {

    String getText();

    String getSourceText();

    int getPage();

    IOBZone getZone();

}
