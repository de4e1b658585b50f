/*
 * Two receipt modes, MONO and MULTI, each bound at construction to the OBReceiptMode of the same
 * name, which getFormatValue returns.
 */
package com.drarotro.easycapture.context.configuration.ocr;

import com.drarotro.module.utils.OBReceiptMode;

public enum ReceiptMode {
	
	MONO(OBReceiptMode.MONO), MULTI(OBReceiptMode.MULTI);

	private final OBReceiptMode formatValue;
	
	private ReceiptMode(OBReceiptMode pValue) {
		this.formatValue = pValue;
	}
	public OBReceiptMode getFormatValue() {
		return formatValue;
	}
}
