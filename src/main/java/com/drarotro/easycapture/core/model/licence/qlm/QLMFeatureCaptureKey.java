/*
 * Enumerates four capture feature keys, each with a fixed integer value; the two invoice-year
 * value enums return keys from here.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.IQLMFeatureKey;

public enum QLMFeatureCaptureKey implements IQLMFeatureKey {


	NbAdvancedInvoiceYear (0) ,
	NBConsoles (1) ,
	TimeMaintenance (2) ,
	NbStandardInvoiceYear(3)
	;
	


	private int value;


	private QLMFeatureCaptureKey (int value) {
		this.value = value;
	}
	
	
	public int getValue() {
		return value;
	}

}
