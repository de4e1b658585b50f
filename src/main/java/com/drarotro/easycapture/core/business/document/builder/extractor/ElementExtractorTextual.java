/*
 * Extractor configured by two lists of strings, the texts to look for and the texts to ignore,
 * plus a name and a zone. The text list starts empty and is changed through addElement and
 * removeElement or through ADD_REGEX and REMOVE_REGEX update messages. The ignore list is changed
 * only through its own add and remove methods. Validation accepts every value, so the lists matter
 * only to code that reads them through the getters.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = ElementExtractorTextual.TYPE)
public class ElementExtractorTextual extends ElementExtractor {

    public static final String TYPE = "ElementExtractorTextual";
    private static final OBLogger logger = OBLogger.init(ElementExtractorTextual.class);

    /**
     * Starts as an empty list so a freshly built extractor has no null text list; setListText and
     * cleanInfos can still make it null.
     */
    private List<String> listText = new ArrayList<>();
    private List<String> ignoreText;

    private ZoneExtractorInfo zoneExtractorInfo;

    private String name;

    public ElementExtractorTextual(String name, List<String> listText, List<String> ignoreText,
                                   ZoneExtractorInfo zoneExtractorInfo) {
        super(TYPE);
        this.name = name;
        this.ignoreText = ignoreText;
        this.zoneExtractorInfo = zoneExtractorInfo;

        // A null argument keeps the empty default, while a null ignore list is stored as given.
        if (listText != null) {
            this.listText = listText;

        }
    }

    public ElementExtractorTextual() {
        super(TYPE);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<String> getListText() {
        return listText;
    }

    public void setListText(List<String> pList) {
        this.listText = pList;
    }

    @Override
    public ZoneExtractorInfo getZoneExtractorInfo() {
        return this.zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    public List<String> getIgnoreText() {
        return ignoreText;
    }

    public void setIgnoreText(List<String> ignoreText) {
        this.ignoreText = ignoreText;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public ZoneExtractorInfo getZoneInfo() {
        return this.zoneExtractorInfo;
    }

    @Override
    @JsonIgnore
    @BsonIgnore
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    /**
     * Every value is accepted; neither the text list nor the ignore list is consulted.
     */
    @Override
    public boolean isValueValid(String pValue) {
        return true;
    }

    /**
     * Both lists become null; a later add method recreates an empty list before adding to it.
     */
    @Override
    public void cleanInfos() {
        this.listText = null;
        this.ignoreText = null;
    }

    /**
     * Non-string values are silently skipped. Duplicates are kept, so adding "x" twice stores it
     * twice.
     */
    @Override
    public void addElement(Object value) {
        if (!(value instanceof String)) {
            return;
        }

        if (listText == null) {
            listText = new ArrayList<String>();
        }

        listText.add((String) value);

    }

    @Override
    public void removeElement(Object value) {
        // List.remove deletes only the first equal occurrence, so one of two stored "x" entries
        // remains.
        if (listText != null && value instanceof String)
            listText.remove(value);
    }

    /**
     * Same rules as addElement but for the ignore list, and it is kept out of serialization
     * because it is an action rather than a property.
     */
    @JsonIgnore
    @BsonIgnore
    public void addElementIgnore(Object value) {
        if (!(value instanceof String)) {
            return;
        }

        if (ignoreText == null) {
            ignoreText = new ArrayList<String>();
        }

        ignoreText.add((String) value);
    }

    @JsonIgnore
    @BsonIgnore
    public void removeElementIgnore(Object value) {
        if (ignoreText != null && value instanceof String) {
            ignoreText.remove(value);
        }
    }

    /**
     * The regex message keys are reused for plain texts; each returns true even when the value was
     * not a String and nothing changed.
     */
    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        if (pMessage.isAbout(IndexUpdateMessageKey.ADD_REGEX)) {
            this.addElement(pMessage.value);
            return true;
        } else if (pMessage.isAbout(IndexUpdateMessageKey.REMOVE_REGEX)) {
            this.removeElement(pMessage.value);
            return true;
        }

        return false;
    }

}
