/*
 * Keyword tied to a template and a document type, marked with the same "type" property for both
 * MongoDB and Jackson so that a stored or sent keyword is rebuilt as this class. Its template ID
 * is what associatedObject returns and what TemplateKeywords filters on.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(
        key = "type",
        value = TemplateKeyword.TYPE
)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class TemplateKeyword extends Keyword implements ITemplateKeyword {

    public static final String TYPE = "TemplateKeyword";
    private String templateID;
    private String documentType;


    public TemplateKeyword(String keyword, String templateID, String documentType, Rectangle zone, boolean favorite) {
        super(zone, TemplateKeyword.TYPE, keyword, favorite);
        this.templateID = templateID;
        this.documentType = documentType;
    }

    /**
     * Used where the fields are filled in afterwards through the setters; until then templateID
     * and documentType stay null.
     */
    public TemplateKeyword() {
        super(TemplateKeyword.TYPE);
    }

    /**
     * Returns the template ID, or null if it was never set.
     */
    public Object associatedObject(){
        return templateID;
    }

    @Override
    public String getTemplateID() {
        return templateID;
    }

    @Override
    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    @Override
    public String getDocumentType() {
        return documentType;
    }

    @Override
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

}
