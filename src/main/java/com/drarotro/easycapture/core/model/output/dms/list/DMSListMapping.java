/*
 * Holds the list of capture-to-DMS-list pairs with an enable flag; Jackson uses the two-argument
 * constructor, while the no-argument one leaves the list null and enable false.
 */
package com.drarotro.easycapture.core.model.output.dms.list;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

public class DMSListMapping {
    private List<DMSListMappingItem> dmsListMappingItems;
    private boolean enable;

    @JsonCreator
    public DMSListMapping(List<DMSListMappingItem> dmsListMappingItems, boolean enable) {
        this.dmsListMappingItems = dmsListMappingItems;
        this.enable = enable;
    }

    public DMSListMapping() {
        this(null,false);
    }

    public List<DMSListMappingItem> getDmsListMappingItems() {return dmsListMappingItems;}
    /**
     * The getEnable name still gives Jackson the property "enable".
     */
    public boolean getEnable() {return enable;}
    public void setDmsListMappingItems(List<DMSListMappingItem> dmsListMappingItems) {this.dmsListMappingItems = dmsListMappingItems;}
    public void setEnable(boolean enable) {this.enable = enable;}
}
