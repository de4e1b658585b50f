/*
 * A keyword made of several single keywords is handled as one unit. Emptiness, favorite state and
 * zone conversion are computed from the member list or forwarded to it, and the group's text is
 * the members' texts joined by spaces. Every method that reads the list treats a null list like an
 * empty one.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.beehive.model.IGroupLinkedValue;
import com.drarotro.beehive.model.ILinkedValue;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

import scala.jdk.CollectionConverters;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class KeywordGroup extends AKeyword implements IGroupLinkedValue {
    private List<Keyword> keywords;

    public KeywordGroup(final String type, final List<Keyword> keywords) {
        super(type);
        this.keywords = keywords;
    }

    public KeywordGroup(final String type) {
        super(type);
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<Keyword> keywords) {
        this.keywords = keywords;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean empty() {
        // allMatch is true on an empty list, so a group with no members is empty as well, while
        // one non-empty member makes the whole group non-empty.
        return keywords == null || keywords.stream().allMatch(Keyword::empty);
    }

    @Override
    public void changeZoneInPercentFrom(Rectangle pagePixelZone) {
        if (keywords != null) {
            keywords.forEach(k -> k.changeZoneInPercentFrom(pagePixelZone));
        }
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public boolean getFavorite() {
        // The group counts as a favorite as soon as any single member is one.
        return keywords != null && keywords.stream().anyMatch(Keyword::getFavorite);
    }

    public Object associatedObject() {
        return null;
    }

    @JsonIgnore
    @BsonIgnore
    public scala.collection.Iterable<ILinkedValue> getStreamKeywords() {
        // Both branches return a Scala view over a newly built Java list, with each Keyword
        // widened to ILinkedValue, so the caller never gets the group's own list.
        if (keywords == null) {
            return CollectionConverters.IterableHasAsScala(new ArrayList<ILinkedValue>()).asScala();
        } else {
            return CollectionConverters.IterableHasAsScala(
                    keywords.stream().map(k -> (ILinkedValue)k).collect(Collectors.toList())).asScala();
        }
    }

    @Override
    @BsonIgnore
    @JsonIgnore
    public String getValueAsString() {
        if (keywords == null) return "";
        return keywords.stream().map(Keyword::getValueAsString).collect(Collectors.joining(" "));
    }
}
