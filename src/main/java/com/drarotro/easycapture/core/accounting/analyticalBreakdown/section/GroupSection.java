/*
 * Holds a named group (GroupSectionDetails) together with its list of Section entries, keyed by
 * section code. addSection replaces any entry with the same code, or with no code, and appends the
 * new one. getSectionCombination looks up a code and pairs the match with the group details in a
 * SectionCombination. The list is created lazily, so an instance built with the no-argument
 * constructor starts with a null list.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

public class GroupSection {

	private GroupSectionDetails groupSectionDetails;
	private List<Section> sections;

	public GroupSection(GroupSectionDetails pGroupSectionDetails, List<Section> sections) {
		this.sections = sections;
		this.groupSectionDetails = pGroupSectionDetails;
	}

	public GroupSection() {
	}

	/**
	 * Starts with an empty mutable list, so sections can be added at once.
	 */
	public GroupSection(GroupSectionDetails groupSectionDetails) {
		this(groupSectionDetails, new ArrayList<Section>());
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
	 * @return the sections
	 */
	public List<Section> getSections() {
		return sections;
	}

	/**
	 * @param sections the sections to set
	 */
	public void setSections(List<Section> sections) {
		this.sections = sections;
	}

	/**
	 * Add section(s)
	 *
	 * @param pSections
	 */
	public void addSection(Section[] pSections) {
		if (pSections == null) {
			return;
		}

		// init section
		if (this.sections == null) {
			this.sections = new ArrayList<Section>();
		}

		// Before being appended, each element removes earlier entries with its code and any entry
		// with a null code, so with duplicate codes in the array only the last one remains, at the
		// end of the list.
		for (final Section section : pSections) {

			// remove old section
			this.sections.removeIf(p -> p.getCode() == null || p.getCode().equals(section.getCode()));

			// add section
			this.sections.add(section);
		}

	}

	/**
	 * Get section combination from section code
	 *
	 * @param txt
	 * @return
	 */
	public SectionCombination getSectionCombination(String txt) {
		if (sections != null && !sections.isEmpty()) {
			// Only a non-null code can match, so a null txt never finds a section, and the first
			// match wins.
			Section section = ListOperationUtils.firstOrDefault(this.sections, s -> s.getCode() != null && s.getCode().equals(txt));
			if (section != null) {
				return new SectionCombination(this.groupSectionDetails, section);
			}
		}
		return null;
	}

	@BsonIgnore
	public boolean isSame(GroupSectionDetails pGroupSectionDetails) {
		return pGroupSectionDetails != null && pGroupSectionDetails.isSame(this.groupSectionDetails);
	}

	public void addSection(Section pSection) {
		if (pSection == null) {
			return;
		}

		if (this.getSections() == null) {
			this.setSections(new ArrayList<Section>());
		}

		List<Section> sections = this.getSections();

		// remove old section
		sections.removeIf(p -> p.getCode() == null || p.getCode().equals(pSection.getCode()));

		// add section
		sections.add(pSection);
	}

}
