package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.drarotro.easycapture.core.business.document.builder.transcoder.override.AValueTranscoder;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The plain value transcoder of an index: default value, equal-values section and free values.
 */
@BsonDiscriminator(key = "type", value = ValueTranscoder.TYPE)
public class ValueTranscoder extends AValueTranscoder {

	public static final String TYPE = "ValueTranscoder";

	/**
	 * Leaves the settings at whatever AValueTranscoder's type-only constructor gives.
	 */
	public ValueTranscoder() {
		super(TYPE);
	}

	/**
	 * Every instance carries TYPE, whatever the settings are.
	 */
	public ValueTranscoder(String defaultValue, boolean activateEqualValuesIndexSection, boolean allowFreeValue) {
		super(defaultValue, activateEqualValuesIndexSection, allowFreeValue, TYPE);
	}
}
