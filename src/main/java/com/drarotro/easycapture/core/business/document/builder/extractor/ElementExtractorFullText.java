/*
 * An extractor without regex handling: it keeps only its own name and zone info, treats every
 * value as valid, reports every update message as unhandled, and does nothing on cleanup or
 * element add and remove. Both zone getters return the same field and both setters write it, so
 * either pair reads what the other wrote.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

@BsonDiscriminator(key = "type", value = ElementExtractorFullText.TYPE)
public class ElementExtractorFullText extends ElementExtractor{
	
	public static final String TYPE = "ElementExtractorFullText";

	private String name;
	private ZoneExtractorInfo zoneExtractorInfo;
	
	public ElementExtractorFullText(String pName, ZoneExtractorInfo pZoneExtractorInfo) {
		super(ElementExtractorFullText.TYPE);
		name = pName;
		zoneExtractorInfo = pZoneExtractorInfo;
	}
	public ElementExtractorFullText() {
		super(ElementExtractorFullText.TYPE);
	}

	@Override
	public ZoneExtractorInfo getZoneExtractorInfo() {
		return zoneExtractorInfo;
	}
	/**
	 * Excluded from JSON and BSON so the zone is written once, through getZoneExtractorInfo.
	 */
	@Override @JsonIgnore @BsonIgnore
	public ZoneExtractorInfo getZoneInfo() {
		return zoneExtractorInfo;
	}
	@Override @JsonIgnore @BsonIgnore
	public void SetZoneInfo(ZoneExtractorInfo info) {
		zoneExtractorInfo = info;
	}

	public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
		this.zoneExtractorInfo = zoneExtractorInfo;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public boolean updateMe(IndexUpdateMessage pMessage) {
		// Always false, so callers see every message as not applied.
		return false;
	}
	
	@Override
	public void cleanInfos() {
	}

	@Override
	public boolean isValueValid(String pValue) {
		return true;
	}

	@Override
	public void addElement(Object value) {
		
	}
	@Override
	public void removeElement(Object value) {
		
	}
}
