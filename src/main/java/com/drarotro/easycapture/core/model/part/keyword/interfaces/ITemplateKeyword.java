/*
 * Extends the keyword contract with a template ID and a document type, stored with a BSON "type"
 * discriminator.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
public interface ITemplateKeyword extends IKeyword {
    String getTemplateID();

    void setTemplateID(String pTemplateID);

    String getDocumentType();

    void setDocumentType(String pDocumentType);
}
