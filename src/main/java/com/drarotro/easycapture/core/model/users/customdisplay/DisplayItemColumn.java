/*
 * Column entry of a display layout and the only subtype listed on DisplayItem. The no-argument
 * constructor gives a null ID and zero size and order, leaving them to be set afterwards.
 */
package com.drarotro.easycapture.core.model.users.customdisplay;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = DisplayItemColumn.TYPE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public class DisplayItemColumn extends DisplayItem {

	public static final String TYPE = "DisplayItemColumn";

	public DisplayItemColumn(String indexID, double size, int order) {
		super(TYPE, indexID, size, order);
	}
	
	public DisplayItemColumn() {
		this(null, 0.0, 0);
	}
}
