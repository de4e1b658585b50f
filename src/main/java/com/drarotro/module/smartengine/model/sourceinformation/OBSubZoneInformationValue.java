/*
 * Plain holder of a zone and its text, used for each sub-zone entry of a value leaf.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

public class OBSubZoneInformationValue implements IOBSubZoneInformationValue {
	private IOBZone zone;
	private String text;

	public OBSubZoneInformationValue(IOBZone zone, String text) {
		this.zone = zone;
		this.text = text;
	}

	/**
	 * Leaves both fields null, so reflective creation can build the object before the setters fill
	 * it.
	 */
	private OBSubZoneInformationValue(){
		this(null,null);
	}

	@Override
	public IOBZone getZone() {
		return zone;
	}

	@Override
	public String getText() {
		return text;
	}

	public void setZone(IOBZone zone) {
		this.zone = zone;
	}

	public void setText(String text) {
		this.text = text;
	}
}
