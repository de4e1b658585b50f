/*
 * Group of plain keywords that share one third party. It carries the same ID and type fields as
 * ThirdPartKeyword, so ThirdPartKeywords can hold and filter singles and groups alike through
 * IThirdPartKeyword. The "type" discriminator lets MongoDB and Jackson rebuild it as this class.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IThirdPartKeyword;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(
        key = "type",
        value = ThirdPartKeywordGroup.TYPE
)
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        property = "type"
)
public class ThirdPartKeywordGroup extends KeywordGroup implements IThirdPartKeyword {

    public static final String TYPE = "ThirdPartKeywordGroup";

    private String thirdPartID;
    private String thirdPartType;

    /**
     * The third-party fields describe the group as a whole; the member keywords are handed to the
     * parent constructor.
     */
    public ThirdPartKeywordGroup(String thirdPartID, String thirdPartType, List<Keyword> keywords) {
        super(ThirdPartKeywordGroup.TYPE, keywords);
        this.thirdPartID = thirdPartID;
        this.thirdPartType = thirdPartType;
    }

    public ThirdPartKeywordGroup() {
        super(ThirdPartKeywordGroup.TYPE);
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
     * Hidden from JSON; returns the group's third-party ID, or null until it is set.
     */
    @JsonIgnore
    public Object associatedObject(){
        return thirdPartID;
    }
}
