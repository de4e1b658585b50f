/*
 * Kinds of extraction zoning, with predicates derived from the constant; @JsonIgnore keeps those
 * predicates out of the JSON, so only the constant name is written.
 */
package com.drarotro.module.smartengine.model.template.index.single.searchzone;

import com.fasterxml.jackson.annotation.JsonIgnore;

public enum OBExtractorZoneType {
	None,ZoneFixe,HorizontalZoning,VerticalZoning,
	HorizontalAndVerticalZoning;

	@JsonIgnore
	public boolean hasExtendedZone() {
		// Only the three zoning kinds extend the zone, while None and ZoneFixe do not.
		switch (this) {
			case VerticalZoning:
			case HorizontalZoning:
			case HorizontalAndVerticalZoning:
				return true;
			case None:
			case ZoneFixe:
			default:
				return false;
		}
	}

	@JsonIgnore
	public boolean isVertical() {
		// HorizontalAndVerticalZoning is true both here and in isHorizontal.
		switch (this) {
			case VerticalZoning:
			case HorizontalAndVerticalZoning:
				return true;
			case None:
			case ZoneFixe:
			case HorizontalZoning:
			default:
				return false;
		}
	}

	@JsonIgnore
	public boolean isHorizontal() {
		switch (this) {
			case HorizontalZoning:
			case HorizontalAndVerticalZoning:
				return true;
			case None:
			case ZoneFixe:
			case VerticalZoning:
			default:
				return false;
		}
	}


}
