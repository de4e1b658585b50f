/*
 * Group of plain keywords that together belong to one template and document type. It carries the
 * same template fields as TemplateKeyword, so TemplateKeywords can hold and filter singles and
 * groups alike through ITemplateKeyword. The "type" discriminator lets MongoDB and Jackson rebuild
 * it as this class.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.ITemplateKeyword;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(
        key = "type",
        value = TemplateKeywordGroup.TYPE
)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class TemplateKeywordGroup extends KeywordGroup implements ITemplateKeyword {

    public static final String TYPE = "TemplateKeywordGroup";

    private String templateID;
    private String documentType;

    /**
     * The template fields describe the group as a whole; the member keywords are handed to the
     * parent constructor.
     */
    public TemplateKeywordGroup(String templateID, String documentType, List<Keyword> keywords) {
        super(TemplateKeywordGroup.TYPE, keywords);
        this.templateID = templateID;
        this.documentType = documentType;
    }

    public TemplateKeywordGroup() {
        super(TemplateKeywordGroup.TYPE);
    }

    @Override
    public String getTemplateID() {
        return templateID;
    }

    @Override
    public void setTemplateID(String pTemplateID) {
        templateID = pTemplateID;
    }

    @Override
    public String getDocumentType() {
        return documentType;
    }

    @Override
    public void setDocumentType(String pDocumentType) {
        documentType = pDocumentType;
    }

    /**
     * Both ignore annotations keep this value out of JSON and BSON mapping, so the template ID
     * appears only once, under templateID.
     */
    @JsonIgnore
    @BsonIgnore
    public Object associatedObject(){
        return templateID;
    }
}
