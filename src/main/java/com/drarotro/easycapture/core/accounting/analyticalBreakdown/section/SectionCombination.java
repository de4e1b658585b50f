package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * Pairs a section with the group it belongs to.
 */
public class SectionCombination {

	private GroupSectionDetails groupSectionDetails;
	private Section section;

	public SectionCombination(GroupSectionDetails groupSectionDetails, Section section) {
		this.groupSectionDetails = groupSectionDetails;
		this.section = section;
	}

	public SectionCombination() {
	}

	/**
	 * Deep copy of both parts; null parts stay null, a null source throws.
	 */
	public SectionCombination(SectionCombination pSectionCombination) {

		if (pSectionCombination.getGroupSectionDetails() != null) {
			this.groupSectionDetails = new GroupSectionDetails(pSectionCombination.getGroupSectionDetails());
		}

		if (pSectionCombination.getSection() != null) {
			this.section = new Section(pSectionCombination.getSection());
		}

	}

	/**
	 * @return the groupSectionDetails
	 */
	public GroupSectionDetails getGroupSectionDetails() {
		return groupSectionDetails;
	}

	/**
	 * @param groupSectionDetails the groupSectionDetails to set
	 */
	public void setGroupSectionDetails(GroupSectionDetails groupSectionDetails) {
		this.groupSectionDetails = groupSectionDetails;
	}

	/**
	 * @return the section
	 */
	public Section getSection() {
		return section;
	}

	/**
	 * @param section the section to set
	 */
	public void setSection(Section section) {
		this.section = section;
	}

	/**
	 * Check if section combination has the same group and section
	 *
	 * @param pSectionCombination
	 * @return
	 */
	@BsonIgnore
	public boolean isSame(SectionCombination pSectionCombination) {
		// Needs a non-null group on this side with the same name. Sections match when both are
		// null or equalsValue holds.
		return pSectionCombination != null
				&& this.groupSectionDetails != null && this.groupSectionDetails.isSame(pSectionCombination.getGroupSectionDetails())
				&& (this.section == null && pSectionCombination.getSection() == null
						|| this.section != null && this.section.equalsValue(pSectionCombination.getSection()));
	}

	/**
	 * Generate string for checksum
	 *
	 * @return
	 */
	public String generateStringForChecksum() {
		String detail = this.groupSectionDetails != null ? this.groupSectionDetails.getName() : "";
		// Name and code are joined with no separator, so "AB"+"C" and "A"+"BC" give the same text;
		// a null name or code appears as "null".
		String sec = this.section != null ? this.section.getName() + this.section.getCode() : "";
		return detail + sec;
	}

	/**
	 *
	 * @return true if section is empty or null else false
	 */
	@BsonIgnore
	@JsonIgnore
	public boolean isEmpty() {
		// A missing section counts as empty as well as one reporting itself empty.
		return this.section == null || this.section.isEmpty();
	}

}
