package com.drarotro.easycapture.core.business.document.builder.rules.element;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Defines an index of type Varchar which then can be used in a rule.
 */
@BsonDiscriminator(key = "type", value = VarcharIndexElement.TYPE)
public class VarcharIndexElement extends IndexElement {
	public static final String TYPE = "VarcharIndexElement";

	public VarcharIndexElement(String pIndex) {
		// Passes TYPE so the discriminator records the varchar variant rather than IndexElement.
		super(pIndex,TYPE);
	}

	public VarcharIndexElement() {
		// Used by deserialization; the index is filled in later by the codec.
		super(null, TYPE);
	}

}
