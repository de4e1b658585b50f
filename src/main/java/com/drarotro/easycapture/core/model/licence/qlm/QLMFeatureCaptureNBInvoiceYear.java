/*
 * Pairs each yearly invoice tier with a bit value and an invoice count; every constant answers the
 * NbInvoiceYear key.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.IQLMFeatureKey;
import com.drarotro.common.license.qlm.model.IQLMFeatureValue;

public enum QLMFeatureCaptureNBInvoiceYear implements IQLMFeatureValue{
	NB_100(1),
	NB_1000(2),
	NB_2000(4),
	NB_3000(8),
	NB_4000(16),
	NB_5000(32),
	NB_10000(64),
	NB_50000(128);
	
	/**
	 * This is a bit value that doubles from 1 for NB_100 to 128 for NB_50000; it is not the
	 * invoice count.
	 */
	private int value;
	
	QLMFeatureCaptureNBInvoiceYear(int value){
		this.value = value;
	}
	@Override
	public int getValue() {
		return value;
	}
	@Override
	public IQLMFeatureKey getKey() {
		return QLMFeatureCaptureKey.NbInvoiceYear;
	}
	
	/**
	 * Reads the count from the constant, so NB_3000 gives 3000 though its value is 8; default 0 is
	 * reached only by a constant without a case.
	 */
	public int getInvoice() {
		switch(this) {
			case NB_100:
				return 100;
			case NB_1000:
				return 1000;
			case NB_2000:
				return 2000;
			case NB_3000:
				return 3000;
			case NB_4000:
				return 4000;
			case NB_5000:
				return 5000;
			case NB_10000:
				return 10000;
			case NB_50000:
				return 50000;
			default:
				return 0;
		}
	}
}
