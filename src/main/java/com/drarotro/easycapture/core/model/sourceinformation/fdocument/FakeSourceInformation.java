/*
 * Source whose parts the caller adds in memory, then looked up by each part's own number rather
 * than by its position in the list.
 */
package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformation;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.util.ArrayList;
import java.util.List;

/**
 * A source built in memory from known values instead of a recognised document.
 */
public class FakeSourceInformation implements ISourceInformation
{
	private final List<ISourceInformationPart> informationPartList = new ArrayList<>();

	public FakeSourceInformation()
	{
	}

	public void add(ISourceInformationPart part)
	{
		informationPartList.add(part);
	}

	public List<ISourceInformationPart> getInformationPartList() {
		return informationPartList;
	}

	@Override
	public int getNbInformationPart() {
		return informationPartList.size();
	}

	/**
	 * Every part is already in memory.
	 */
	@Override
	public int getNbInformationPartInCache() {
		return informationPartList.size();
	}

	@Override
	public ISourceInformationPart getInformationPart(int index) {
		// Scans in insertion order and returns the first part whose number matches, so with
		// duplicate numbers the one added earlier wins; null entries are skipped and an unknown
		// number gives null.
		for (ISourceInformationPart part : informationPartList) {
			if (part != null && part.getPartNumber() == index) {
				return part;
			}
		}
		return null;
	}
}
