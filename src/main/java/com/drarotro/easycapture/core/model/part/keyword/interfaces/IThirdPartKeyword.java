/*
 * Extends the keyword contract with a third-party ID and type, stored with a BSON "type"
 * discriminator.
 */
package com.drarotro.easycapture.core.model.part.keyword.interfaces;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
public interface IThirdPartKeyword extends IKeyword {

    String getThirdPartID();

    void setThirdPartID(String pThirdPartID);

    String getThirdPartType();

    void setThirdPartType(String pThirdPartType);



}
