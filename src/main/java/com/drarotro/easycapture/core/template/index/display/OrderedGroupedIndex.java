/*
 * Display item for a grouped index that holds the ordered simple-index items of its members.
 * DisplayBehavior rebuilds that child list when it reconciles the item with a
 * DocIndexGroupedExtractor.
 */
package com.drarotro.easycapture.core.template.index.display;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OrderedGroupedIndex.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class OrderedGroupedIndex extends AOrderedIndex {

    /**
     * Used as the BSON discriminator value and passed to the superclass as the item type.
     */
    public static final String TYPE = "OrderedGroupedIndex";

    private List<OrderedSimpleIndex> orderedSimpleIndexList;

    public OrderedGroupedIndex(int pOrder, String idIndex, String pName, List<OrderedSimpleIndex> pOrderedSimpleIndexList) {
        super(pOrder, idIndex, pName, OrderedGroupedIndex.TYPE);
        orderedSimpleIndexList = pOrderedSimpleIndexList;
    }

    /**
     * Sets order -1 and a null id, name and child list until the fields are set.
     */
    public OrderedGroupedIndex() {
        this(-1, null,null, null);
    }

    public List<OrderedSimpleIndex> getOrderedSimpleIndexList() {
        return orderedSimpleIndexList;
    }

    public void setOrderedSimpleIndexList(List<OrderedSimpleIndex> pOrderedSimpleIndexList) {
        orderedSimpleIndexList = pOrderedSimpleIndexList;
    }
}
