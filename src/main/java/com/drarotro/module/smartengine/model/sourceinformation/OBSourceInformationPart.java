/*
 * Branch node of the source information tree: it stores child nodes, counts their leaves
 * recursively and, when it holds too many leaves, splits into smaller subtrees via its children.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import java.util.List;
import java.util.stream.Stream;

public class OBSourceInformationPart extends AOBSourceInformation implements IOBSourceInformationPart {
	private List<IAOBSourceInformation> informationParts;

	public OBSourceInformationPart(int partNumber, IOBZone zone, List<IAOBSourceInformation> informationParts) {
		super(partNumber, zone);
		this.informationParts = informationParts;
	}

	private OBSourceInformationPart(){
		this(-1,null,null);
	}

	@Override
	public List<IAOBSourceInformation> getInformationParts() {
		return informationParts;
	}

	public void setInformationParts(List<IAOBSourceInformation> informationParts) {
		this.informationParts = informationParts;
	}

	@Override
	@JsonIgnore
	public int getNBLeaf() {
		// A null child list counts as zero leaves, so a part built without children adds nothing
		// to its parent's total.
		if( informationParts == null){
			return 0;
		}
		return informationParts.stream().mapToInt(IAOBSourceInformation::getNBLeaf).sum();
	}

	@Override
	public Stream<IAOBSourceInformation> getSourceInformationLimited(int maxNBFinalElement) {
		// If the whole subtree fits, it is returned as one element; otherwise each child is
		// limited in turn and the results are joined in order. Example with limit 2 and children
		// holding 1 and 3 leaves: 4 > 2, so the first child returns itself and the second recurses
		// into its own children.
		if( getNBLeaf() <= maxNBFinalElement){
			return Stream.of(this);
		}
		return informationParts.stream().flatMap(information -> information.getSourceInformationLimited(maxNBFinalElement));
	}
}
