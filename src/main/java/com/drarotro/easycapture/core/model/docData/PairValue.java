/*
 * Pairs a detected marker with its value and the page they were found on, exposed through
 * commons-lang Pair as left and right. Marker and value are final and setValue throws, so only the
 * page number can change after creation. Equality and hashing combine Pair's own comparison with
 * marker and value, and leave the page number out.
 */
package com.drarotro.easycapture.core.model.docData;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;

/**
 * This class is basically an apache commons Pair (a marker pair value)
 */
public class PairValue extends Pair<ValueExtended, ValueExtended> {
	public final ValueExtended marker;
	public final ValueExtended value;
	private int numberPage;

	public static PairValue of(final ValueExtended marker, final ValueExtended value, final int numberPage) {
		return new PairValue(marker, value, numberPage);
	}

	@JsonCreator
	public PairValue(@JsonProperty("marker") ValueExtended marker, @JsonProperty("value") ValueExtended value, @JsonProperty("numberPage") int numberPage) {
		this.marker = marker;
		this.value = value;
		this.numberPage = numberPage;
	}

	@Override
	public ValueExtended getLeft() {
		return marker;
	}

	@Override
	public ValueExtended getRight() {
		return value;
	}

	@Override
	public ValueExtended setValue(ValueExtended value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * super.equals already compares getLeft and getRight, which are the same marker and value
	 * fields checked again below; two pairs that differ only in page are equal.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final PairValue pairValue = (PairValue) o;

		if (!Objects.equals(marker, pairValue.marker)) return false;
		return Objects.equals(value, pairValue.value);
	}

	public int getNumberPage() {
		return numberPage;
	}
	
	/**
	 * Pages are numbered from 1, so page 3 maps to zero-based index 2, and page 0 would give -1.
	 */
	public int getIndexOfPage() {
		return numberPage - 1 ;
	}

	public void setNumberPage(final int pNumberPage) {
		this.numberPage = pNumberPage;
	}

	/**
	 * Starts from Pair's hash and mixes in marker and then value with the factor 31, counting null
	 * as 0, which keeps it consistent with equals.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (marker != null ? marker.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PairValue{" +
				"marker=" + marker +
				", value=" + value +
				'}';
	}
}
