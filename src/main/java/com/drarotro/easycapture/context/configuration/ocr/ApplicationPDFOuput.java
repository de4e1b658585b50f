package com.drarotro.easycapture.context.configuration.ocr;

import com.drarotro.module.utils.OBPDFAFormat;

/**
 * PDF kept after OCR: the original file, or a PDF/A-3 made by the OCR module; maps to the module's
 * own OBPDFAFormat.
 */
public enum ApplicationPDFOuput {

	/**
	 * The module gets the mapped format, not the constant's name: PDFA_3A gives PDFA3_B, and
	 * ORIGINAL gives PDF_TEXT.
	 */
	ORIGINAL(OBPDFAFormat.PDF_TEXT), PDFA_3A(OBPDFAFormat.PDFA3_B);

	private final OBPDFAFormat formatValue;

	private ApplicationPDFOuput(OBPDFAFormat pValue) {
		this.formatValue = pValue;
	}

	public OBPDFAFormat getFormatValue() {
		return formatValue;
	}
}
