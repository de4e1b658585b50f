/*
 * Contract for a keyed user display choice with a typed value, recorded and serialized
 * polymorphically.
 */
package com.drarotro.easycapture.core.model.users.profil;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * BSON and Jackson both read the "type" property to pick the concrete class, and Jackson maps the
 * name UserDisplayChoiceBool.TYPE to UserDisplayChoiceBool.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo( use=JsonTypeInfo.Id.NAME,property="type")
@JsonSubTypes( value={
        @JsonSubTypes.Type( value=UserDisplayChoiceBool.class, name=UserDisplayChoiceBool.TYPE)
})
public interface IUserDisplayChoice<T> extends IOBRecordableTypedObject {
    String getType();

    void setType(String type);


    UserDisplayChoiceID getKey();

    void setKey(UserDisplayChoiceID key);

    T getValue();

    void setValue(T value);
}
