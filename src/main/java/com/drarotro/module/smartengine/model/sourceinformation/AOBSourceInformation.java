/*
 * Base for every source information node, branch or leaf, holding its part number and zone;
 * subclasses supply leaf counting and limiting.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

public abstract class AOBSourceInformation implements IAOBSourceInformation {
	protected int partNumber; //describe the part number of the source
	/**
	 * The zone this node covers; the fields are protected so subclasses can read them directly.
	 */
	protected IOBZone zone;

	public AOBSourceInformation(int partNumber, IOBZone zone){
		this.partNumber = partNumber;
		this.zone = zone;
	}

	@Override
	public int getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}

	@Override
	public IOBZone getZone() {
		return zone;
	}

	public void setZone(IOBZone zone) {
		this.zone = zone;
	}
}
