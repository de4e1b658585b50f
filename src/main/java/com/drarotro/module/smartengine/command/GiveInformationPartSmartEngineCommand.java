/*
 * Smart-engine command that pairs an IOBZone with a Pekko stream SourceRef of OBSourceInfoWrapper
 * elements, so the receiving node pulls the source information as a stream rather than finding it
 * inside the message itself.
 */
package com.drarotro.module.smartengine.command;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.drarotro.module.AOBClusterMessage;
import com.drarotro.module.cluster.queue.ClusterTaskPriority;
import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import org.apache.pekko.stream.SourceRef;

public class GiveInformationPartSmartEngineCommand extends AOBClusterMessage implements ISmartEngineCommand
{

	private final SourceRef<OBSourceInfoWrapper> sourceInformationPart;

	private final IOBZone zone;

	@JsonCreator
	public GiveInformationPartSmartEngineCommand(String operationID, IOBZone pZone, SourceRef<OBSourceInfoWrapper> sourceInformationPart)
	{
		super(operationID);
		this.sourceInformationPart = sourceInformationPart;
		this.zone = pZone;
	}

	public SourceRef<OBSourceInfoWrapper> getSourceInformationPart()
	{
		return this.sourceInformationPart;
	}

	public IOBZone getZone()
	{
		return zone;
	}

	/**
	 * Fixed at NORMAL; it depends on neither the zone nor the stream.
	 */
	@Override
	public ClusterTaskPriority getPriority()
	{
		return ClusterTaskPriority.NORMAL;
	}
}
