/*
 * Abstract base for every rule element, holding a type string that identifies the concrete
 * subclass. The same "type" key is the discriminator for the BSON POJO codec and the property
 * Jackson reads to choose a subclass from the names registered below. Each subclass passes its
 * TYPE constant, or IndexElement its own name, to the constructor.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.dao.mongoDAO.IOBRecordableTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
		// When JSON is read, the "type" value is matched against these names to pick the class to
		// build.
		@JsonSubTypes.Type(value = DecimalConstantElement.class, name = DecimalConstantElement.TYPE),
		@JsonSubTypes.Type(value = DurationConstantElement.class, name = DurationConstantElement.TYPE),
		@JsonSubTypes.Type(value = DateIndexElement.class, name = DateIndexElement.TYPE),
		@JsonSubTypes.Type(value = DateConstantElement.class, name = DateConstantElement.TYPE),
		@JsonSubTypes.Type(value = PageConstantElement.class, name = PageConstantElement.TYPE),
		@JsonSubTypes.Type(value = VarcharConstantElement.class, name = VarcharConstantElement.TYPE),
		@JsonSubTypes.Type(value = VarcharIndexElement.class, name = VarcharIndexElement.TYPE),
		@JsonSubTypes.Type(value = DecimalIndexElement.class, name = DecimalIndexElement.TYPE),
		@JsonSubTypes.Type(value = IndexElement.class, name = "IndexElement"),
		@JsonSubTypes.Type(value = OperatorElement.class, name = OperatorElement.TYPE),
		@JsonSubTypes.Type(value = LogicalOperatorElement.class, name = LogicalOperatorElement.TYPE),
		@JsonSubTypes.Type(value = DetectorElement.class, name = DetectorElement.TYPE),})
public abstract class AElementRule implements IOBRecordableTypedObject {
	// Set at construction, e.g. "DecimalConstantElement" for a DecimalConstantElement.
	private String type;

	public AElementRule(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public void setType(String pType) {
		// Overwrites the constructor's value; nothing checks it against the actual subclass.
		this.type = pType;
	}

}
