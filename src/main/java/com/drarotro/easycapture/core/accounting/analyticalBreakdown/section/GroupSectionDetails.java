/*
 * Names a group of sections; isSame treats two instances as the same group only when both names
 * are equal and non-null, so two unnamed groups never match.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class GroupSectionDetails {

	private String name;

	/**
	 * @param name
	 */
	public GroupSectionDetails(String name) {
		this.name = name;
	}

	public GroupSectionDetails() {
	}

	/**
	 * Copies the name only; a null argument throws NullPointerException.
	 */
	public GroupSectionDetails(GroupSectionDetails pGroupSectionDetails) {
		this.name = pGroupSectionDetails.getName();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@BsonIgnore
	public boolean isSame(GroupSectionDetails pGroupSectionDetails) {
		return pGroupSectionDetails != null && this.name != null && this.name.equals(pGroupSectionDetails.getName());
	}
}
