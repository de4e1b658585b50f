package com.drarotro.easycapture.core.business.document.builder.rules.element;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Defines an index of type decimal which then can be used in a rule.
 */
@BsonDiscriminator(key = "type", value = DecimalIndexElement.TYPE)
public class DecimalIndexElement extends IndexElement {
	public static final String TYPE = "DecimalIndexElement";

	public DecimalIndexElement(String pIndex) {
		// Passes TYPE so the discriminator records the decimal variant rather than IndexElement.
		super(pIndex, TYPE);
	}

	public DecimalIndexElement() {
		// Used by deserialization; the index is filled in later by the codec.
		super(null, TYPE);
	}

}
