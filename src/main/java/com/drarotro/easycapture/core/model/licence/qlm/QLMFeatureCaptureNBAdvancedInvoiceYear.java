/*
 * Maps each advanced-invoice feature value to a yearly document count through getInvoice, and ties
 * every constant to the NbAdvancedInvoiceYear key. QLMLicenseCapture adds up getInvoice over each
 * enabled constant.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.IQLMFeatureKey;
import com.drarotro.common.license.qlm.model.IQLMFeatureValue;

public enum QLMFeatureCaptureNBAdvancedInvoiceYear implements IQLMFeatureValue{


	NB_100 (1) ,
	NB_1000 (2) ,
	NB_2000 (4) ,
	NB_3000 (8) ,
	NB_4000 (16) ,
	NB_5000 (32) ,
	NB_10000 (64) ,
	NB_50000 (128)
	;



	private final int value;

	private QLMFeatureCaptureNBAdvancedInvoiceYear (int value) {
		this.value = value;

	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public IQLMFeatureKey getKey() {
		return QLMFeatureCaptureKey.NbAdvancedInvoiceYear;
	}


	public int getInvoice () {
		int toReturn = 0;

		// Every constant has its own case, so the initial 0 and the default branch are reached by
		// none of them; a constant added without a case would count as 0 documents.
		switch (this) {
			case NB_100:
				toReturn = 100;
				break;
			case NB_1000:
				toReturn = 1000;
				break;
			case NB_2000:
				toReturn = 2000;
				break;
			case NB_3000:
				toReturn = 3000;
				break;
			case NB_4000:
				toReturn = 4000;
				break;
			case NB_5000:
				toReturn = 5000;
				break;
			case NB_10000:
				toReturn = 10000;
				break;
			case NB_50000:
				toReturn = 50000;
				break;
			default:
				break;
		}

		return toReturn;

	}


}
