/*
 * Tells whether a host's OCR configuration asks for the original PDF as output; a null
 * configuration counts as false.
 */
package com.drarotro.common.utils;

import com.drarotro.easycapture.context.configuration.ocr.ApplicationPDFOuput;
import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;

public class PDFUtils
{

	public static boolean outputIsOriginal(HostConfigurationOCR phHostConfiguration)
	{
		if (phHostConfiguration == null)
			return false;
		return phHostConfiguration.getPdfOuput().equals(ApplicationPDFOuput.ORIGINAL);
	}

}
