/*
 * Decides how long documents in a delete state stay in the trash before they count as wasted. The
 * constructor takes a list of per-status retention settings and immediately rebuilds it with one
 * entry for each delete status returned by DocumentState, keeping a supplied entry when one exists
 * and otherwise adding a default. isWastedDocument then looks up the entry for a document's state
 * and compares its retention window with the current time.
 */
package com.drarotro.easycapture.context.configuration.trash;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.model.bean.DocumentState;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class HostConfigurationTrash
{
	public List<TrashConfigurationFromStatus> trashConfigurationFromStatus;
	
	public HostConfigurationTrash(List<TrashConfigurationFromStatus> retentionDays) 
	{
		trashConfigurationFromStatus = retentionDays;
		// This must run after the field is assigned, because it replaces the list; entries for
		// non-delete states and later duplicates of the same state are dropped.
		initRetentionDuration();
	}
	
	public HostConfigurationTrash()
	{
		this(new ArrayList<TrashConfigurationFromStatus>());
	}
	
	public List<TrashConfigurationFromStatus> getTrashConfigurationFromStatus() {
		return trashConfigurationFromStatus;
	}

	public void setTrashConfigurationFromStatus(List<TrashConfigurationFromStatus> trashConfigurationFromStatus) {
		// Unlike the constructor, this stores the list as given and does not add missing delete
		// statuses.
		this.trashConfigurationFromStatus = trashConfigurationFromStatus;
	}

	/**
	 * indique si la durée de rétention du statut de suppression est dépassée depuis la date donnée
	 * @param pDocumentState statut du document
	 * @param pSince date de départ de la rétention
	 * @return true si la durée de rétention est dépassée
	 */
	@JsonIgnore
	@BsonIgnore
	public boolean isWastedDocument(DocumentState pDocumentState, Date pSince)
	{
		Integer retentionDuration = getRetentionDuration(pDocumentState);
		Instant now = Instant.now();
		if ( retentionDuration == null || pSince == null )
			return false;
		// The window must be strictly past: with 30 retention days, a document deleted 31 days ago
		// gives true, while at exactly 30 days the sum equals now and isBefore returns false.
		return pSince.toInstant().plus(retentionDuration, ChronoUnit.DAYS).isBefore(now);
	}
	
	@JsonIgnore
	@BsonIgnore
	private Integer getRetentionDuration(DocumentState pDocumentState)
	{
		// Only delete states have a retention period, so any other state means the document is
		// never wasted.
		if ( pDocumentState == null|| !pDocumentState.isDeleteState() )
			return null;
		
		if ( trashConfigurationFromStatus != null )
		{
			TrashConfigurationFromStatus trashConfiguration = ListOperationUtils.firstOrDefault(trashConfigurationFromStatus, c -> ( c.getDocumentState() == pDocumentState));
			return (trashConfiguration != null)?trashConfiguration.getRetentionDays():null;
		}
		
		return null;
	}
	
	private void initRetentionDuration()
	{
		// This makes the lookup below run against an empty list instead of null.
		if ( trashConfigurationFromStatus == null )
			trashConfigurationFromStatus = new ArrayList<TrashConfigurationFromStatus>();
		
		trashConfigurationFromStatus = DocumentState.getAllDeletStatus().stream().map(s -> {
														TrashConfigurationFromStatus trashConfigurationFromStatus = ListOperationUtils.firstOrDefault(this.trashConfigurationFromStatus, c -> c.getDocumentState() == s );
														if ( trashConfigurationFromStatus == null )
															trashConfigurationFromStatus = new TrashConfigurationFromStatus(s, getDefaultRetentionDuration(s));
														return trashConfigurationFromStatus;
														})
														.collect(Collectors.toList());
		
	}
	
	@JsonIgnore
	@BsonIgnore
	private int getDefaultRetentionDuration(DocumentState pDocumentState)
	{
		switch ( pDocumentState )
		{
		case DELETE_CAPTURE_OPERATION:
		case DELETE_END_OF_PROCESS:
		case DELETE_MANUAL:
			return 30;
		default:
			return 0;
		}
		
	}
}
