/*
 * A leaf node carrying a text value and the zone-tied pieces of that text.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import java.util.List;

public interface IOBSourceInformationValue extends IAOBSourceInformation {
	String getValue();

	List<IOBSubZoneInformationValue> getSubZoneInformationValues();
}
