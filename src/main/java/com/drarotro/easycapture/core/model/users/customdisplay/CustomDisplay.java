/*
 * Holds one display layout of a given type, detail or summary, as a list of display items keyed by
 * index ID. addIndex keeps at most one item per ID by replacing the old one, and
 * removeIndexesThatNotExist prunes items whose ID is absent from a given ID list.
 */
package com.drarotro.easycapture.core.model.users.customdisplay;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class CustomDisplay {
    public enum DISPLAY_TYPE {
        DETAIL,
        SUMMARY
    }

	private DISPLAY_TYPE displayType;

	private List<DisplayItem> indexes;

	public CustomDisplay(DISPLAY_TYPE displayType, List<DisplayItem> indexes) {
		this.displayType = displayType;
		this.indexes = indexes;
	}

	public CustomDisplay(DISPLAY_TYPE displayType) {
		this(displayType, new ArrayList<>());
	}

	public CustomDisplay() {
		this(null);
	}

	public DISPLAY_TYPE getDisplayType() {
		return displayType;
	}

	public void setDisplayType(DISPLAY_TYPE displayType) {
		this.displayType = displayType;
	}

	public List<DisplayItem> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<DisplayItem> indexes) {
		this.indexes = indexes;
	}

	@JsonIgnore
	@BsonIgnore
	public boolean hasIndex() {
		return this.indexes != null && !this.indexes.isEmpty();
	}

	public void addIndex(DisplayItem displayItem) {
		if (displayItem == null) {
			return;
		}
		if (this.indexes == null) {
			this.indexes = new ArrayList<>();
		}
		// Drops the old item with the same ID, plus any null item or item without an ID; e.g.
		// items A, B followed by adding a new B leaves A and the new B.
		this.indexes.removeIf(i -> i == null || i.getIndexID() == null || i.getIndexID().equals(displayItem.getIndexID()));
		this.indexes.add(displayItem);
	}

	/**
	 * Returns false without changes when the ID list is null; otherwise true only if at least one
	 * item was removed.
	 */
	public boolean removeIndexesThatNotExist(List<String> extractorsIDs) {
		return extractorsIDs != null && this.indexes.removeIf(i -> i == null || i.getIndexID() == null || !extractorsIDs.contains(i.getIndexID()));
	}
}
