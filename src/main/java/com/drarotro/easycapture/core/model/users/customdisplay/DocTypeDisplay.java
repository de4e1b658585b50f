/*
 * Groups the display layouts of one document type, with at most one layout per display type when
 * they are added through addCustomDisplay, plus the default column and direction for sorting.
 * getCustomDisplay finds the layout of a type or creates and stores an empty one, so callers can
 * edit the result in place.
 */
package com.drarotro.easycapture.core.model.users.customdisplay;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.common.utils.ListOperationUtils;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class DocTypeDisplay {

	/**
	 * Document type ID this entry belongs to; UserProfil looks entries up by this value.
	 */
	private String idType;

	private List<CustomDisplay> customDisplays;

    // ID des colonnes pour le trie par défaut dans la vue documents
    private String defaultColumnToSort;

    // sens du trie par défaut dans la vue documents
    private boolean defaultSortAscending;

	public DocTypeDisplay(String idType, List<CustomDisplay> pCustomDisplays) {
		this.idType = idType;
		this.customDisplays = pCustomDisplays;
	}

	public DocTypeDisplay(String idType) {
		this(idType, new ArrayList<>());
	}

	public DocTypeDisplay() {
		this(null);
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	/**
	 * Replaces a null list with an empty one, so callers and getCustomDisplay never get null back.
	 */
	public List<CustomDisplay> getCustomDisplays() {
		if (this.customDisplays == null) {
			this.customDisplays = new ArrayList<CustomDisplay>();
		}
		return customDisplays;
	}

	public void setCustomDisplays(List<CustomDisplay> customDisplays) {
		this.customDisplays = customDisplays;
	}

	@JsonIgnore
	@BsonIgnore
	public CustomDisplay getCustomDisplay(CustomDisplay.DISPLAY_TYPE displayType) {
		// A null type returns null rather than creating a new layout that has no type.
		if (displayType == null) {
			return null;
		}
		CustomDisplay customDisplay = ListOperationUtils.firstOrDefault(getCustomDisplays(), cd -> cd.getDisplayType() == displayType);
		if (customDisplay == null) {
			customDisplay = new CustomDisplay(displayType);
			// The field is non-null here because getCustomDisplays above has already initialised
			// it.
			customDisplays.add(customDisplay);
		}
		return customDisplay;
	}

	@JsonIgnore
	@BsonIgnore
	public void addCustomDisplay(CustomDisplay pCustomDisplay) {
		if (pCustomDisplay == null) {
			return;
		}
		if (this.customDisplays == null) {
			this.customDisplays = new ArrayList<CustomDisplay>();
		}
		// Removes any layout of the same display type, including a null type matching a null type,
		// so the new layout becomes the only one of its type.
		this.customDisplays.removeIf(cd -> cd.getDisplayType() == pCustomDisplay.getDisplayType());
		this.customDisplays.add(pCustomDisplay);
	}

    public String getDefaultColumnToSort() {
        return defaultColumnToSort;
    }

    public void setDefaultColumnToSort(String defaultColumnToSort) {
        this.defaultColumnToSort = defaultColumnToSort;
    }

    public boolean getDefaultSortAscending() {
        return defaultSortAscending;
    }

    public void setDefaultSortAscending(boolean defaultSortAscending) {
        this.defaultSortAscending = defaultSortAscending;
    }

    @JsonIgnore
    @BsonIgnore
    public void setDefaultSort(String defaultColumnToSort, boolean pSortAscending) {
        this.defaultColumnToSort = defaultColumnToSort;
        this.defaultSortAscending = pSortAscending;
    }
}
