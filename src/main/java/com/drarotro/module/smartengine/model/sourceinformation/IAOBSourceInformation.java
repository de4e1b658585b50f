/*
 * Common view of a tree of source information in which parts hold child nodes and values are
 * leaves. Jackson tells the three concrete node classes apart by a "type" name written into the
 * JSON.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import java.util.stream.Stream;

@JsonTypeInfo(
		use = JsonTypeInfo.Id.NAME,
		property = "type")
@JsonSubTypes({
		@JsonSubTypes.Type(value = OBSourceInformationBarcode.class, name = "OBSourceInformationBarcode"),
		@JsonSubTypes.Type(value = OBSourceInformationValue.class, name = "OBSourceInformationValue"),
		@JsonSubTypes.Type(value = OBSourceInformationPart.class, name = "OBSourceInformationPart")
})
public interface IAOBSourceInformation {
	int getPartNumber();

	IOBZone getZone();

	@JsonIgnore
	int getNBLeaf();

	// Returns nodes that together cover the tree, splitting a subtree only when it holds more than
	// maxNBFinalElement leaves.
	Stream<IAOBSourceInformation> getSourceInformationLimited(int maxNBFinalElement);
}
