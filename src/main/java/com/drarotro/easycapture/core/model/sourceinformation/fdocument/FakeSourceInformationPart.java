/*
 * Source information part that returns a fixed list of FakeSourceInformationValue objects instead
 * of locating values from zones. getPosition always returns null, meaning there is no predefined
 * zone. getSourceInformationValuesFromZones ignores its argument and returns the stored values
 * typed as the interface.
 */
package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

import java.util.List;

public class FakeSourceInformationPart implements ISourceInformationPart 
{
	private int partNumber;
	private List<FakeSourceInformationValue> values;
	
	public FakeSourceInformationPart(int partNumber, List<FakeSourceInformationValue> values)
	{
		this.partNumber = partNumber;
		this.values = values;
	}

	public void setPartNumber(int partNumber) {
		this.partNumber = partNumber;
	}
	
	public List<FakeSourceInformationValue> getValues() {
		return values;
	}

	public void setValues(List<FakeSourceInformationValue> values) {
		this.values = values;
	}


	@Override
	public int getPartNumber() {
		return partNumber;
	}

	@Override
	public IOBZone getPosition() {
		return null;
	}

	@Override
	public List<ISourceInformationValue> getSourceInformationValuesFromZones(List<IOBZone> textZones) 
	{
		// textZones is never read, so the result depends only on the values field.
		return ListOperationUtils.filterAndCastList(values, ISourceInformationValue.class);
	}
}
