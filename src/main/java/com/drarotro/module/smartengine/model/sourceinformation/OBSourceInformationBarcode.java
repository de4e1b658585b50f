/*
 * Barcode leaf that reuses the value leaf and adds a format and a symbol.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

import com.drarotro.module.smartengine.model.template.index.single.searchzone.IOBZone;

import java.util.Collections;

public class OBSourceInformationBarcode extends OBSourceInformationValue implements IOBSourceInformationValueBarcode {

	private String format;
	private SYMBOL symbol;

	public OBSourceInformationBarcode(int partNumber, IOBZone zone, String value,String format, SYMBOL symbol) {
		// The whole barcode zone and text become a single sub-zone entry, so readers see exactly
		// one element; singletonList is immutable, so adding to it later throws.
		super(partNumber, zone, value,Collections.singletonList(new OBSubZoneInformationValue(zone,value)));
		this.format = format;
		this.symbol = symbol;
	}

	public OBSourceInformationBarcode() {
		// No-arg defaults are part -1 and null zone, value and format, with the symbol set to NONE
		// rather than null.
		this(-1, null, null, null, SYMBOL.NONE);
	}

	@Override
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}


	@Override
	public SYMBOL getSymbol() {
		return symbol;
	}

	public void setSymbol(SYMBOL symbol) {
		this.symbol = symbol;
	}
}
