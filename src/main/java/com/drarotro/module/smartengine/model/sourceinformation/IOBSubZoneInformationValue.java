/*
 * One piece of text tied to a zone inside a value; Jackson builds it as OBSubZoneInformationValue.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

@JsonDeserialize(as = OBSubZoneInformationValue.class)
public interface IOBSubZoneInformationValue {

	IOBZone getZone();
	String getText();

}
