package com.drarotro.easycapture.core.model.sourceinformation;

import com.drarotro.easycapture.core.model.physical.IOBZone;

import java.util.List;

/**
 * This class defined the basic need of a source information part. Source information part represent zone logic to find the source information value in a document source information
 *
 */
public interface ISourceInformationPart 
{
	/**
	 *  Part number in a Source Information. 
	 *  Part of a Source Information not are specialized by a page number but each page has a name part
	 * @return part number
	 */
	public int getPartNumber();


	/**
	 * Return a zone that define the area of this part:
	 * - Either the constant zone if the SourceInformationPart is defined by a constant zone (all sourceInformation value will be got from this zone).
	 * - of a sourceInformation group value (all sourceInformation value will be found from sourceInformationValue configuration, which can defined also the position). 
	 * @return the predefined zone if exists, null otherwise
	 */
	public IOBZone getPosition();
	
	/**
	 * Retourne une liste de ISourceInformationValue qui représente une information.
	 * 
	 * @param textZones - Définit la liste des Zones du texte.
	 * @return List<ISourceInformationValue>
	 */
	public List<ISourceInformationValue> getSourceInformationValuesFromZones(List<IOBZone> textZones);

}
