/*
 * Display item for one non-grouped index. TYPE is the BSON discriminator value and the type handed
 * to the superclass, and the no-arg constructor leaves order -1 and a null id and name.
 */
package com.drarotro.easycapture.core.template.index.display;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OrderedSimpleIndex.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class OrderedSimpleIndex extends AOrderedIndex {

    public static final String TYPE = "OrderedSimpleIndex";

    public OrderedSimpleIndex(int pOrdered, String idIndex, String pName) {
        super(pOrdered, idIndex, pName, OrderedSimpleIndex.TYPE);
    }

    public OrderedSimpleIndex() {
        this(-1,  null,null);
    }
}
