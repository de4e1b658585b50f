package com.drarotro.easycapture.core.model.sourceinformation.fdocument;

import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationValue;

/**
 * A known value with no place on a page: its zone, and that of any part of its text, is the null
 * rectangle.
 */
public class FakeSourceInformationValue implements ISourceInformationValue
{
	private final String value;
	/**
	 * One rectangle is made once and returned for every zone and sub-text zone request.
	 */
	private final Rectangle zone = new Rectangle();

	public FakeSourceInformationValue(String value)
	{
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String text() {
		return value;
	}

	/**
	 * The offsets are ignored.
	 */
	@Override
	public Rectangle getSubTextZone(int offsetBegin, int OffsetEnd) {
		return zone;
	}

	@Override
	public Rectangle getZone() {
		return zone;
	}
}
