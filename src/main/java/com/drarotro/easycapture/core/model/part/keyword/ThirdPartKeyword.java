/*
 * Keyword tied to a third party, identified by an ID and a third-party type. The same "type"
 * discriminator for MongoDB and Jackson rebuilds it as this class. ThirdPartKeywords selects
 * entries by the third-party type, while associatedObject exposes the ID.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(
        key = "type",
        value = ThirdPartKeyword.TYPE
)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class ThirdPartKeyword extends Keyword implements IThirdPartKeyword {

    public static final String TYPE = "ThirdPartKeyword";
    private String thirdPartID;
    private String thirdPartType;

    public ThirdPartKeyword(String keyword, String thirdPartID, String thirdPartType, Rectangle zone, boolean favorite) {
        super(zone, ThirdPartKeyword.TYPE, keyword, favorite);
        this.thirdPartID = thirdPartID;
        this.thirdPartType = thirdPartType;
    }

    /**
     * Leaves both third-party fields null. ThirdPartKeywords calls equals on the type, so set the
     * type before the keyword joins such a list.
     */
    public ThirdPartKeyword() {
        super(ThirdPartKeyword.TYPE);
    }

    @Override
    public String getThirdPartID() {
        return thirdPartID;
    }

    @Override
    public void setThirdPartID(String thirdPartID) {
        this.thirdPartID = thirdPartID;
    }

    @Override
    public String getThirdPartType() {
        return thirdPartType;
    }

    @Override
    public void setThirdPartType(String thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    /**
     * Hidden from JSON; returns the third-party ID, or null until it is set.
     */
    @JsonIgnore
    public Object associatedObject(){
        return thirdPartID;
    }

}
