package com.drarotro.easycapture.core.model.docData;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * A text found on a document and the rectangle it was read from.
 */
public class Value {

	private String text;
	/**
	 * The rectangle is fixed once built; only the text can be replaced later.
	 */
	public final Rectangle rectangle;

	public Value(final String text, final Rectangle rectangle) {
		this.text = text;
		this.rectangle = rectangle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
