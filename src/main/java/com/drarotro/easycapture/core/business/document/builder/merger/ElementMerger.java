package com.drarotro.easycapture.core.business.document.builder.merger;

import com.drarotro.easycapture.core.business.document.builder.IElementsMerger;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Base of the mergers: holds the "type" discriminator each subclass passes.
 */
@BsonDiscriminator(key = "type")
public abstract class ElementMerger extends OBTypedObject implements IElementsMerger {

    /**
     * Each subclass passes its own type string, which is written as the "type" discriminator.
     */
    public ElementMerger(String type) {
        super(type);
    }
}
