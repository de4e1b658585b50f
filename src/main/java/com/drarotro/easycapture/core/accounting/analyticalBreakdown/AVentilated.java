/*
 * Holds the state every ventilation subclass shares: a type string set by its constructor and a
 * nullable generated flag. Jackson writes the flag only when it is not null. isGenerated() reads a
 * null flag as false, and both setters write the same field.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

import org.bson.codecs.pojo.annotations.BsonIgnore;

@Getter
@Setter
public abstract class AVentilated implements IVentilated {
	private String type;
	private Boolean isGenerated;

	public AVentilated(String type, Boolean isGenerated) {
		this.type = type;
		this.isGenerated = isGenerated;
	}

	@Override
	@JsonIgnore
	@BsonIgnore
	public boolean isGenerated(){
		return getIsGenerated()!=null?getIsGenerated():false;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@BsonIgnore
	public Boolean getIsGenerated() {
		return isGenerated;
	}

	@Override
	@BsonIgnore
	public void setGenerated(boolean generated) {
		isGenerated = generated;
	}

	@BsonIgnore
	public void setIsGenerated(Boolean generated) {
		isGenerated = generated;
	}
}
