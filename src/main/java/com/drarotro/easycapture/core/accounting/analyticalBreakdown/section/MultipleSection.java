package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A set of section combinations, one per group, that a line or model is spread over.
 */
public class MultipleSection {

	private List<SectionCombination> sectionCombinations;

	public MultipleSection(List<SectionCombination> sectionsCombinations) {
		this.sectionCombinations = sectionsCombinations;
	}

	public MultipleSection() {
	}

	/**
	 * @return the sectionCombinations
	 */
	public List<SectionCombination> getSectionCombinations() {
		return sectionCombinations;
	}

	/**
	 * @param sectionsCombinations the sectionCombinations to set
	 */
	public void setSectionCombinations(List<SectionCombination> sectionsCombinations) {
		this.sectionCombinations = sectionsCombinations;
	}

	/**
	 *
	 * @return true if list of section is empty or every section is empty
	 */
	@BsonIgnore
	@JsonIgnore
	public boolean isEmpty() {
		// Null, empty, or made only of combinations whose section is missing or empty all count as
		// empty; a null element would fail here.
		return this.sectionCombinations == null || this.sectionCombinations.isEmpty() || sectionCombinations.stream().allMatch(SectionCombination::isEmpty);
	}

}
