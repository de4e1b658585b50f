package com.drarotro.easycapture.core.template.index.display;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * An item of the index display order (title, simple or grouped index); "type" names the subclass
 * for both BSON and JSON.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each name must equal the TYPE the subclass passes to its constructor. A renamed TYPE no
        // longer matches the "type" of stored or sent items.
        @JsonSubTypes.Type(value = OrderedTitle.class, name = OrderedTitle.TYPE),
        @JsonSubTypes.Type(value = OrderedSimpleIndex.class, name = OrderedSimpleIndex.TYPE),
        @JsonSubTypes.Type(value = OrderedGroupedIndex.class, name = OrderedGroupedIndex.TYPE)
})
public abstract class AOrderedItem extends OBTypedObject {

    // The position of the item in the display order.
    private int order;

    public AOrderedItem(int pOrder, String pType) {
        super(pType);
        this.order = pOrder;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
