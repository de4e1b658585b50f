/*
 * Read-only view of a search zone, pairing its rectangle, zoning kind and state; Jackson
 * deserializes it as OBSearchZone.
 */
package com.drarotro.module.smartengine.model.template.index.single.searchzone;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(as = OBSearchZone.class)
public interface IOBSearchZone {
	IOBZone getZone();
	OBExtractorZoneType getZoneType();
	OBSearchZone.STATE getState();

}
