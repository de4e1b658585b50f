/*
 * Function-style contract that takes one OCR host configuration and returns a configuration.
 */
package com.drarotro.easycapture.core.actors.messages;

import com.drarotro.easycapture.context.configuration.ocr.HostConfigurationOCR;

public interface IOCRConfigurationAction {
	public HostConfigurationOCR apply(HostConfigurationOCR hostConfigurationOCR);
 }
