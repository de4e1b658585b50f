/*
 * Abstract base for one entry of a display layout, holding the index ID it shows, a size and an
 * order. Subtypes are told apart by a "type" property in both JSON and BSON, and the type name is
 * passed up through the constructor.
 */
package com.drarotro.easycapture.core.model.users.customdisplay;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@JsonSubTypes({
	@JsonSubTypes.Type(value = DisplayItemColumn.class, name = DisplayItemColumn.TYPE)
})
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public abstract class DisplayItem extends OBTypedObject {
	
	private double size;
	
	private int order;
	
	private String indexID;
	
	// Subclasses pass their type name here; DisplayItemColumn passes the same TYPE constant that
	// it registers for JSON and BSON.
	public DisplayItem(String type, String indexID, double size, int order) {
		super(type);
		this.size = size;
		this.order = order;
		this.indexID = indexID;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getIndexID() {
		return indexID;
	}

	public void setIndexID(String indexID) {
		this.indexID = indexID;
	}
}
