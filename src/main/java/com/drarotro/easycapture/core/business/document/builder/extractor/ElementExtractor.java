package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.drarotro.easycapture.core.business.document.builder.IElementExtractor;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Base of the element extractors: holds the "type" discriminator each subclass passes.
 */
@BsonDiscriminator(key = "type")
public abstract class ElementExtractor extends OBTypedObject implements IElementExtractor {

    /**
     * Each subclass passes its own type string. It is written as the "type" discriminator that
     * picks the subclass when a document is decoded.
     */
    public ElementExtractor(String type) {
        super(type);
    }
}
