/*
 * Leaf node of the source information tree holding a text value and its zone-tied pieces; it
 * always counts as one leaf and is never split.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class OBSourceInformationValue extends AOBSourceInformation implements IOBSourceInformationValue {

	private String value;
	private List<IOBSubZoneInformationValue> subZoneInformationValues;

	public OBSourceInformationValue(int partNumber, IOBZone zone,String value, List<IOBSubZoneInformationValue> subZoneInformationValues) {
		super(partNumber, zone);
		this.subZoneInformationValues = subZoneInformationValues;
		this.value = value;
	}

	/**
	 * The no-arg path sets an immutable empty list instead of null, so reading the sub-zones gives
	 * an empty list when JSON omits that property.
	 */
	private OBSourceInformationValue(){
		this(-1,null,null,Collections.emptyList());
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public List<IOBSubZoneInformationValue> getSubZoneInformationValues() {
		return subZoneInformationValues;
	}

	public void setSubZoneInformationValues(List<IOBSubZoneInformationValue> subZoneInformationValues) {
		this.subZoneInformationValues = subZoneInformationValues;
	}


	/**
	 * Kept out of JSON because it is a constant rather than data.
	 */
	@Override
	@JsonIgnore
	public int getNBLeaf() {
		return 1;
	}

	/**
	 * Ignores the limit and returns itself even when maxNBFinalElement is 0 or negative, so a
	 * part's recursion always stops at the leaves.
	 */
	@Override
	public Stream<IAOBSourceInformation> getSourceInformationLimited(int maxNBFinalElement) {
		return Stream.of(this);
	}
}
