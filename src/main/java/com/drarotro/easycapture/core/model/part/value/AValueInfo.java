/*
 * Base of a third part's value for one index: it carries the index id, and subclasses hold the
 * value itself. The type string given to either constructor goes to the typed parent. The "type"
 * key then lets BSON and JSON rebuild the right one of the three listed subclasses. Subclasses
 * decide how the value is tested for emptiness, cleared, read, written and compared.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A value of a third part for one index; the "type" key selects the subclass. Stored embedded, its
 * id (the index id) is written as "id".
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // Each name is that subclass's own TYPE constant, so the text of the "type" key alone
        // decides which of these three classes is built when reading JSON.
        @JsonSubTypes.Type(value = ValueInfo.class, name = ValueInfo.TYPE),
        @JsonSubTypes.Type(value = KeywordValueInfo.class, name = KeywordValueInfo.TYPE),
        @JsonSubTypes.Type(value = DetectedValueInfo.class, name = DetectedValueInfo.TYPE)
})
public abstract class AValueInfo extends OBTypedObject {

    private String id;

    public AValueInfo(String type, String id) {
        super(type);
        this.id = id;
    }

    public AValueInfo(String type) {
        super(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    @BsonIgnore
    public abstract boolean isEmpty();

    public abstract void cleanValue();

    @JsonIgnore
    @BsonIgnore
    public abstract Object getObjectValue();

    public abstract void updateObjectValue(Object value);

    public abstract void updateWholeValue(Object otherValueInfo);

    public abstract boolean isSameValue(Object otherValue);
}
