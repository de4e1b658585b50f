/*
 * Named date constants; Today reads the clock on each call, so it carries the current time of day,
 * not midnight.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.bson.codecs.pojo.annotations.BsonIgnore;
import org.joda.time.DateTime;

/**
 * Contains constant values which are dates
 */
public enum DateConstants {
	Today;

	@JsonIgnore
	@BsonIgnore
	public DateTime getDateTime() {
		return DateTime.now();
	}
}
