/*
 * A Value whose text and rectangle go to the parent constructor, tagged with a state that is fixed
 * at creation and taken from the four VALUE_STATE entries.
 */
package com.drarotro.easycapture.core.model.docData;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A ValueExtended is a Value containing a state
 */
public class ValueExtended extends Value {
	public enum VALUE_STATE {
		FOUND, IGNORED, ISOLATED, NONE
	}

	private final VALUE_STATE state;

	public ValueExtended(final String text, final Rectangle rectangle, final VALUE_STATE state) {
		super(text, rectangle);
		this.state = state;
	}

	public VALUE_STATE getState() {
		return state;
	}
}
