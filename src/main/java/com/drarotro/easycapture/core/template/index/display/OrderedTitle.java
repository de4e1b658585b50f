/*
 * Titled heading in the display order that groups index items beneath it; DisplayBehavior keeps
 * the title itself while reconciling the index items it holds.
 */
package com.drarotro.easycapture.core.template.index.display;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OrderedTitle.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class OrderedTitle extends AOrderedItem {

    public static final String TYPE = "OrderedTitle";

    private String title;
    /**
     * The element type allows only index items here, not nested titles.
     */
    private List<AOrderedIndex> orderedIndexList;

    /**
     * Sets order -1 with a null title and child list until they are set.
     */
    public OrderedTitle() {
        super(-1, TYPE);
    }

    public OrderedTitle(int order, String title, List<AOrderedIndex> orderedIndexList) {
        super(order, TYPE);
        this.title = title;
        this.orderedIndexList = orderedIndexList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AOrderedIndex> getOrderedIndexList() {
        return orderedIndexList;
    }

    public void setOrderedIndexList(List<AOrderedIndex> orderedIndexList) {
        this.orderedIndexList = orderedIndexList;
    }
}
