/*
 * Holds the marker and ignore-text lists by reference, with setters that replace them and
 * value-based equality over both lists.
 */
package com.drarotro.module.smartengine.model.template.index.single.marker;

import java.util.List;
import java.util.Objects;

public class OBMarkerManager implements IOBMarkerManager {
    private List<String> markers;
    private List<String> ignoreTexts;

    public OBMarkerManager(List<String> pMarkers, List<String> pIgnoreTexts){
        this.markers = pMarkers;
        this.ignoreTexts = pIgnoreTexts;
    }
    /**
     * Private no-argument constructor leaving both lists null, for Jackson, which the interface
     * annotation binds to this class.
     */
    private OBMarkerManager(){
        this(null, null);
    }

    @Override
    public List<String> getMarkers() {
        return markers;
    }
    public void setMarkers(List<String> pMarkers) {
        this.markers = pMarkers;
    }

    @Override
    public List<String> getIgnoreTexts() {
        return ignoreTexts;
    }
    public void setIgnoreTexts(List<String> ignoreTexts) {
        this.ignoreTexts = ignoreTexts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        OBMarkerManager that = (OBMarkerManager) o;
        // Two managers are equal when both lists are equal element by element in order, or both
        // are null; hashCode uses the same two fields, so equal managers hash alike.
        return Objects.equals(markers, that.markers) &&
                Objects.equals(ignoreTexts, that.ignoreTexts);
    }
    @Override
    public int hashCode() {
        return Objects.hash(markers, ignoreTexts);
    }
}
