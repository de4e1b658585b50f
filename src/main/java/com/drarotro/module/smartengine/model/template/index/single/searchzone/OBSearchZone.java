/*
 * Mutable holder of a search zone's rectangle and zoning kind, plus a state that is set at
 * construction; the two-argument constructor starts it in INITIAL.
 */
package com.drarotro.module.smartengine.model.template.index.single.searchzone;

public class OBSearchZone implements IOBSearchZone {

	private IOBZone zone;

	private OBExtractorZoneType zoneType;
	private STATE state;

	/**
	 * No setter exists, so a state other than INITIAL comes only from the three-argument
	 * constructor.
	 */
	public enum STATE {
		INITIAL, CUSTOMIZED
	}


	public OBSearchZone(IOBZone zone, OBExtractorZoneType zoneType) {
		this.zone = zone;
		this.zoneType = zoneType;
		this.state = STATE.INITIAL;
	}

	public OBSearchZone(IOBZone zone, OBExtractorZoneType zoneType, STATE pState) {
		this.zone = zone;
		this.zoneType = zoneType;
		this.state = pState;
	}

	/**
	 * Leaves zone and zone type null, with state INITIAL.
	 */
	private OBSearchZone() {
		this(null, null);
	}

	@Override
	public IOBZone getZone() {
		return zone;
	}

	public void setZone(IOBZone zone) {
		this.zone = zone;
	}

	@Override
	public OBExtractorZoneType getZoneType() {
		return zoneType;
	}

	public void setZoneType(OBExtractorZoneType zoneType) {
		this.zoneType = zoneType;
	}

	@Override
	public STATE getState() {
		return state;
	}
}
