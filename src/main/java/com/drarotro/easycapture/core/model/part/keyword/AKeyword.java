/*
 * Root of the keyword model: a typed object whose "type" property selects the concrete class when
 * JSON is read (through the four registered subtype names) and when BSON is read. Each concrete
 * keyword or keyword group must render itself as plain text through getValueAsString.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = TemplateKeyword.class, name = "TemplateKeyword"),
        @JsonSubTypes.Type(value = ThirdPartKeyword.class, name = "ThirdPartKeyword"),
        @JsonSubTypes.Type(value = TemplateKeywordGroup.class, name = "TemplateKeywordGroup"),
        @JsonSubTypes.Type(value = ThirdPartKeywordGroup.class, name = "ThirdPartKeywordGroup")
})
public abstract class AKeyword extends OBTypedObject implements IKeyword {
    public AKeyword(final String type) {
        super(type);
    }

    // The text is derived, so it is kept out of both JSON and BSON documents.
    @JsonIgnore
    @BsonIgnore
    public abstract String getValueAsString();
}
