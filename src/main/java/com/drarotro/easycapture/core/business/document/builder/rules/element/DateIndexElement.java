package com.drarotro.easycapture.core.business.document.builder.rules.element;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Defines an index of type date which then can be used in a rule.
 */
@BsonDiscriminator(key = "type", value = DateIndexElement.TYPE)
public class DateIndexElement extends IndexElement {
	public static final String TYPE = "DateIndexElement";

	public DateIndexElement(String pIndex) {
		// The subtype passes its own TYPE so the stored discriminator names the date variant, not
		// IndexElement.
		super(pIndex, TYPE);
	}

	public DateIndexElement() {
		// Used by deserialization; the index is filled in later by the codec.
		super(null, TYPE);
	}

}
