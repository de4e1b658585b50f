/*
 * Groups the DMS folder input ways of one DMS configuration under a key whose identity is the
 * configuration ID alone.
 */
package com.drarotro.easycapture.core.actors.context.input.dms;

import com.drarotro.easycapture.core.actors.context.input.IInputKey;
import com.drarotro.easycapture.core.input.DMSFolderInputWay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DMSInputKey implements IInputKey {

    private String dmsConfigID;

    private List<DMSFolderInputWay> dmsInputWays;

    /**
     * Stores the given list itself, not a copy, so later addDistinctDmsInputWay calls add to the
     * caller's list.
     */
    public DMSInputKey(String pDmsConfigID, List<DMSFolderInputWay> pDmsInputWay) {
        this.dmsInputWays = pDmsInputWay;
        this.dmsConfigID = pDmsConfigID;
    }

    public DMSInputKey(DMSFolderInputWay pDmsInputWay) {

        // With a null way both fields stay null, so getKey and getDmsInputWays both return null.
        if (pDmsInputWay != null) {
            // mutable so that addDistinctDmsInputWay can extend it
            this.dmsInputWays = new ArrayList<>(Collections.singletonList(pDmsInputWay));
            this.dmsConfigID = pDmsInputWay.getDmsConfigID();
        }

    }

    @Override
    public String getKey() {
        return dmsConfigID;
    }

    public List<DMSFolderInputWay> getDmsInputWays() {
        return dmsInputWays;
    }

    public void addDistinctDmsInputWay(DMSFolderInputWay pDMSFolderInputWay){
        if (dmsInputWays == null){
            dmsInputWays = new ArrayList<>();
        }
        // Adds the way only when no element already equals it, so adding the same way twice leaves
        // one entry.
        if (dmsInputWays.stream().noneMatch(dI -> Objects.equals(dI, pDMSFolderInputWay))) {
            dmsInputWays.add(pDMSFolderInputWay);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DMSInputKey that = (DMSInputKey) o;
        // Equality and hash use only dmsConfigID, so two keys with the same ID but different way
        // lists are equal.
        return Objects.equals(dmsConfigID, that.dmsConfigID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dmsConfigID);
    }
}
