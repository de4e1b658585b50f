/*
 * Declares what an analytical breakdown must offer: its lines, a clone, a grid built for a line
 * amount, checks for emptiness and validity within a decimal tolerance, merging with another
 * breakdown, a checksum key, sign reversal and cleanup. A stored breakdown's concrete class is
 * chosen from its "type" property.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilatedBySection;
import com.drarotro.easycapture.core.accounting.configuration.GeneralAccountingConfiguration;

import java.util.List;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * Jackson and the BSON codec both use "type" as the tag, and it is the same property AVentilated
 * holds, so both formats name the subclass the same way.
 */
@BsonDiscriminator(key = "type")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property="type")
@JsonSubTypes({
		// The plan subtype's name comes from its TYPE constant, while the section subtype's name
		// is written here as a literal.
		@JsonSubTypes.Type(value = VentilatedByPlan.class, name = VentilatedByPlan.TYPE),
		@JsonSubTypes.Type(value = VentilatedBySection.class, name = "VentilatedBySection"),
		}
)
public interface IVentilated {

	List<IVentilatedLine> getVentilatedLines();

	IVentilated obClone();

	AVentilateGrid toVentilateGrid(double pLineAmount, int pDecimal);

	boolean isGenerated();

	void setGenerated(boolean generated);

	boolean isEmpty(double pDecimalGap);

	boolean haveNoAnalyticalLines();

	IVentilated merge(IVentilated pOtherVentilation, double pDecimalGap);

	IVentilated mergeInPercent(double amountFinal, IVentilated pOtherVentilation, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap);

	boolean isValid(Double pAmount, GeneralAccountingConfiguration pAccountingConfiguration, int pNbDecimal, double pDecimalGap);

	/**
	 * générate key for checkSum
	 * @param key
	 */
	void generateStringForChecksum(StringBuilder key);

	void reverseAmount();

	void clean();
}
