/*
 * A branch node whose children may be further parts or value leaves.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import java.util.List;

public interface IOBSourceInformationPart extends IAOBSourceInformation {
	List<IAOBSourceInformation> getInformationParts();
}
