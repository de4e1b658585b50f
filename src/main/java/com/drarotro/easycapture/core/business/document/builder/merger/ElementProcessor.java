package com.drarotro.easycapture.core.business.document.builder.merger;

import com.drarotro.easycapture.core.business.document.builder.IElementsProcessor;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Base of the filters and sorters applied to merged pairs: holds the "type" discriminator.
 */
@BsonDiscriminator(key = "type")
public abstract class ElementProcessor extends OBTypedObject implements IElementsProcessor {

    /**
     * Each subclass passes its own type string, which the "type" discriminator uses to rebuild the
     * right class.
     */
    public ElementProcessor(String type) {
        super(type);
    }
}
