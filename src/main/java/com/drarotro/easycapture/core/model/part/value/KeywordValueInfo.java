/*
 * A value holder whose content is a list of keywords and keyword groups. Under the AValueInfo
 * contract, cleanValue drops empty entries, the update methods replace the whole list, and
 * comparison goes through a flattened text form. The no-argument constructor leaves the list null,
 * and isEmpty, cleanValue and getValueAsString all accept that.
 */
package com.drarotro.easycapture.core.model.part.value;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.part.keyword.AKeyword;
import com.drarotro.easycapture.core.model.part.keyword.interfaces.IKeyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key="type", value = "KeywordValueInfo")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class KeywordValueInfo extends AValueInfo {

    public static final String TYPE = "KeywordValueInfo";

    private List<AKeyword> value;

    public KeywordValueInfo(String idTemplate, List<AKeyword> value) {
        super(TYPE, idTemplate);
        this.value = value;
    }

    public KeywordValueInfo(String idTemplate) {
        this(idTemplate, new ArrayList<>());
    }

    public KeywordValueInfo() {
        super(TYPE);
    }

    @Override
    @JsonIgnore
    public boolean isEmpty() {
        return getValue() == null || getValue().isEmpty();
    }

    @Override
    public void cleanValue() {
        // A null list is replaced first so that removeIf below has a list to work on.
        if (getValue() == null) {
            setValue(Collections.emptyList());
        }

        getValue().removeIf(IKeyword::empty);
    }

    public List<AKeyword> getValue() {
        return value;
    }

    public void setValue(List<AKeyword> value) {
        this.value = value;
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public Object getObjectValue() {
        return getValue();
    }

    @Override
    public void updateObjectValue(Object value) {
        if (value instanceof List) {
            // A non-list argument is ignored and the current value is kept.
            setValue((List<AKeyword>) value);
        }
    }

    @Override
    public void updateWholeValue(Object otherValueInfo) {
        if (otherValueInfo instanceof KeywordValueInfo) {
            setValue(((KeywordValueInfo) otherValueInfo).getValue());
        }
    }

    @BsonIgnore
    @JsonIgnore
    public String getValueAsString() {
        if (value == null) return "";
        // Entries are joined by ';' while a group joins its own members by spaces, e.g. a group of
        // "a" and "b" followed by the keyword "c" gives "a b;c".
        return value.stream().map(AKeyword::getValueAsString).collect(Collectors.joining(";"));
    }

    @Override
    public boolean isSameValue(Object otherValue) {
        if (otherValue instanceof KeywordValueInfo) {
            KeywordValueInfo otherValueInfo = (KeywordValueInfo) otherValue;
            // Equality is decided by the rendered text, so two lists with the same keyword strings
            // match even if their zones or favorite flags differ.
            return Objects.equals(getValueAsString(), otherValueInfo.getValueAsString());
        } else {
            return false;
        }
    }
}
