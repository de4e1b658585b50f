/*
 * Exposes two string lists, markers and ignore texts; Jackson deserializes this interface as
 * OBMarkerManager.
 */
package com.drarotro.module.smartengine.model.template.index.single.marker;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

@JsonDeserialize(as = OBMarkerManager.class)
public interface IOBMarkerManager {
    List<String> getMarkers();
    List<String> getIgnoreTexts();
}
