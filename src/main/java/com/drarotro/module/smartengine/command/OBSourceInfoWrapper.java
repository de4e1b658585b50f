/*
 * Wraps one IAOBSourceInformation in a CborSerializable type; it serves as the element type of the
 * SourceRef stream in GiveInformationPartSmartEngineCommand.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.CborSerializable;
import com.drarotro.module.smartengine.model.sourceinformation.IAOBSourceInformation;

public class OBSourceInfoWrapper implements CborSerializable
{

	private final IAOBSourceInformation sourceInformation;

	@JsonCreator
	public OBSourceInfoWrapper(IAOBSourceInformation sourceInformation)
	{
		this.sourceInformation = sourceInformation;
	}

	public IAOBSourceInformation getSourceInformation()
	{
		return sourceInformation;
	}

}
