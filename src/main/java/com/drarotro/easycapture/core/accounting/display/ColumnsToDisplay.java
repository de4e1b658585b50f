/*
 * Holds a list of column display entries, offers a deep-copy constructor, and finds an entry by
 * key with a linear scan that JSON and BSON mapping both skip.
 */
package com.drarotro.easycapture.core.accounting.display;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class ColumnsToDisplay {
	private List<ColumnToDisplay> columnToDisplays;
	
	public ColumnsToDisplay(List<ColumnToDisplay> columnToDisplays) {
		this.columnToDisplays = columnToDisplays;
	}
	
	/**
	 * Each entry is copied through its own copy constructor into a fresh list, so a source with a
	 * null list gives an empty list.
	 */
	public ColumnsToDisplay(ColumnsToDisplay cTD) {
		this(new ArrayList<>());
		ArrayList<ColumnToDisplay> newCT = new ArrayList<>();
		if(cTD.getColumnToDisplays() != null) {
			cTD.getColumnToDisplays().forEach((c) -> newCT.add(new ColumnToDisplay(c)));
		}
		this.setColumnToDisplays(newCT);
	}
	
	public ColumnsToDisplay() {
		super();
		this.columnToDisplays = new ArrayList<>();
	}

	public List<ColumnToDisplay> getColumnToDisplays() {
		return columnToDisplays;
	}

	public void setColumnToDisplays(List<ColumnToDisplay> columnToDisplays) {
		this.columnToDisplays = columnToDisplays;
	}
	
	@JsonIgnore
	@BsonIgnore
	public ColumnToDisplay getFromColumnID(String key) {
		// A null list or key gives null; with duplicate keys, the first match wins.
		if(this.columnToDisplays == null || key == null) return null;
		for(ColumnToDisplay c : this.columnToDisplays) {
			if(key.equals(c.getKey())) {
				return c;
			}
		}
		return null;
	}

}
