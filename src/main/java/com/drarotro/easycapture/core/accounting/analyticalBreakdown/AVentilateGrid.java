/*
 * Abstract base of the breakdown grids. The type string given to the constructor is kept by
 * OBTypedObject and, under the key "type", tells both the BSON codec and Jackson whether to
 * rebuild a VentilateGridPlan or a VentilateGridBySection. Subclasses supply copying, the
 * emptiness check, the switch to fixed values and the IVentilated result for an amount.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;
import com.drarotro.easycapture.core.dao.mongoDAO.OBTypedObject;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;
import org.bson.codecs.pojo.annotations.BsonIgnore;

/**
 * A breakdown grid hung on an account or a transcod; the "type" field picks the subclass for both
 * BSON and JSON.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = VentilateGridPlan.class, name = VentilateGridPlan.TYPE),
        @JsonSubTypes.Type(value = VentilateGridBySection.class, name = VentilateGridBySection.TYPE)
})
public abstract class AVentilateGrid extends OBTypedObject {

	private String name;

	public AVentilateGrid(String type, String name) {
		super(type);
		this.name = name;
	}

	// Left empty for the BSON POJO codec and Jackson, which create the object first and then fill
	// its fields, type included.
	public AVentilateGrid() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public abstract AVentilateGrid clone();

	// Ignored in both formats so that this is-prefixed getter is not stored or sent as an extra
	// "empty" property.
	@BsonIgnore
	@JsonIgnore
	public abstract boolean isEmpty();

	public abstract void switchSectionModelToFixValue(double pAmount, int pNbDecimal);

	public abstract IVentilated createVentilated(double pAmount, AAnalyticalBreakdown pAnalyticalBreakdown, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap);
}
