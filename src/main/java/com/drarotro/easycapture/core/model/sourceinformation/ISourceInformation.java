package com.drarotro.easycapture.core.model.sourceinformation;

/**
 * A source read by the interpretation (a recognised document, or values built by the program),
 * made of parts numbered from 1.
 */
public interface ISourceInformation {

	/**
	 * Part numbers run from 1 to this count, as getInformationPart expects.
	 */
	int getNbInformationPart();

	/**
	 * @return how many parts can be held in memory at once
	 */
	int getNbInformationPartInCache();

	/**
	 * @param index part number, from 1
	 * @return the part, or null if there is none with this number
	 */
	ISourceInformationPart getInformationPart(int index);
}
