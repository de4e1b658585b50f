/*
 * A text value holder that keeps both the raw captured string and a cleaned value. cleanValue
 * rebuilds value from rawValue, so the raw string is the source and value is its processed form.
 * isSameValue compares the raw strings only. Only the constructors that take values set them, and
 * they also copy value into a missing raw value.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key="type", value = ValueInfo.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class ValueInfo extends AValueInfo {
    public static final String TYPE = "ValueInfo";

    private String rawValue;

    private String value;

    public ValueInfo(String type, String idTemplate, String value, String rawValue) {
        super(type, idTemplate);
        this.rawValue = rawValue;
        this.value = value;
        // Without a raw value, the given value doubles as the raw one so that a later cleanValue
        // still has input. Value itself is stored here untrimmed, unlike when it goes through
        // setValue.
        if (this.rawValue == null) {
            this.rawValue = getValue();
        }
    }

    public ValueInfo(String idTemplate, String value, String rawValue) {
        this(TYPE, idTemplate, value, rawValue);
    }

    public ValueInfo(String type) {
        super(type);
    }

    public ValueInfo() {
        super(TYPE);
    }

    public String getRawValue() {
        return rawValue;
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean isEmpty() {
        // Text made only of whitespace counts as empty.
        return getValue() == null  || getValue().trim().isEmpty();
    }

    @Override
    public void cleanValue() {
        // Overwrites any value that was set directly with one recomputed from the raw string.
        setValue(DataUtil.cleanWithDotString(getRawValue()).trim());
    }

    /**
     * Trims the argument; null is kept as null.
     */
    public void setValue(String value) {
        this.value = value == null ? null : value.trim();
    }

    public String getValue() {
        return value;
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public Object getObjectValue() {
        return getValue();
    }

    @Override
    public void updateObjectValue(Object value) {
        if (value instanceof String) {
            setValue((String) value);
        }
    }

    /**
     * Copies both the raw value and the value; a null value is copied as null.
     */
    @Override
    public void updateWholeValue(Object otherValueInfo) {
        if (otherValueInfo instanceof ValueInfo) {
            setRawValue(((ValueInfo) otherValueInfo).getRawValue());
            setValue(((ValueInfo) otherValueInfo).getValue());
        }
    }

    @Override
    public boolean isSameValue(Object otherValue) {
        if (otherValue instanceof ValueInfo) {
            ValueInfo otherValueInfo = (ValueInfo) otherValue;
            // Compares raw strings, so two infos that differ only in their cleaned value still
            // count as the same.
            return Objects.equals(getRawValue(), otherValueInfo.getRawValue());
        } else {
            return false;
        }
    }
}
