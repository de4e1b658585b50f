/*
 * Declares the shared contract for keyword parts and sets up polymorphic JSON for them. Each
 * serialized keyword carries a "type" property, and on read its value selects one of four concrete
 * classes.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.beehive.model.IALinkedValue;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeyword;
import com.drarotro.easycapture.core.model.part.keyword.TemplateKeywordGroup;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeyword;
import com.drarotro.easycapture.core.model.part.keyword.ThirdPartKeywordGroup;
import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * The name written under "type" must match one of the listed names. Jackson by default rejects
 * input whose type name is not listed.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = ThirdPartKeyword.class, name = "ThirdPartKeyword"),
        @JsonSubTypes.Type(value = TemplateKeyword.class, name = "TemplateKeyword"),
        @JsonSubTypes.Type(value = ThirdPartKeywordGroup.class, name = "ThirdPartKeywordGroup"),
        @JsonSubTypes.Type(value = TemplateKeywordGroup.class, name = "TemplateKeywordGroup"),
})
public interface IKeyword extends IALinkedValue {

    boolean empty();

    void changeZoneInPercentFrom(Rectangle rectangle);

    boolean getFavorite();
}
