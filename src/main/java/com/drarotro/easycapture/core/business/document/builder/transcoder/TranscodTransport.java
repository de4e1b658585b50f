/*
 * Carries a base transcoding value and its optional override together as one object. Either part
 * may be null, and hasAccountingLink and toStringLight check for that before using them.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideTranscodValue;

public class TranscodTransport {

    private TranscodValue transcodValue;
    private OverrideTranscodValue overrideTranscodValue;

    public TranscodTransport(TranscodValue transcodValue, OverrideTranscodValue overrideTranscodValue) {
        this.transcodValue = transcodValue;
        this.overrideTranscodValue = overrideTranscodValue;
    }

    public TranscodTransport() {

    }

    public TranscodValue getTranscodValue() {
        return transcodValue;
    }

    public void setTranscodValue(TranscodValue transcodValue) {
        this.transcodValue = transcodValue;
    }

    public OverrideTranscodValue getOverrideTranscodValue() {
        return overrideTranscodValue;
    }

    public void setOverrideTranscodValue(OverrideTranscodValue overrideTranscodValue) {
        this.overrideTranscodValue = overrideTranscodValue;
    }

    /**
     * True only when an override exists and has either a grid or an account link. A grid that is
     * present but empty still counts here, whereas OverrideTranscodValue.hasGrid treats an empty
     * grid as absent.
     */
    @JsonIgnore
    public boolean hasAccountingLink() {
        return overrideTranscodValue != null && (overrideTranscodValue.getGrid() != null
                || overrideTranscodValue.getTranscodAccount() != null);
    }


    @Override
    @JsonIgnore
    public String toString() {
        return "TranscodTransport{" +
                "transcodValue=" + transcodValue +
                ", overrideTranscodValue=" + overrideTranscodValue +
                '}';
    }

    /**
     * Builds a JSON-like fragment from each part's own light form. A missing part is written as
     * the bare word null, for example "transcodValue" : null when no base value is set.
     */
    @JsonIgnore
    public String toStringLight() {
        return " \"transcodTransport\" : {\"transcodValue\" : " + (transcodValue != null ? transcodValue.toStringLight() : "null") + "," +
                " \"overrideTranscodValue\" :" + (overrideTranscodValue!=null ? overrideTranscodValue.toStringLight() : "null") + "}";
    }
}
