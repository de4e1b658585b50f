/*
 * Pairs each maintenance duration with a bit value and a month count; every constant answers the
 * TimeMaintenance key.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.IQLMFeatureKey;
import com.drarotro.common.license.qlm.model.IQLMFeatureValue;

public enum QLMFeatureCaptureMaintenanceMonths implements IQLMFeatureValue{
	Month_12(1),
	Month_24(2),
	Month_36(4),
	Month_48(8),
	Month_60(16);
	
	/**
	 * Each value is a distinct power of two, from 1 for Month_12 to 16 for Month_60, so it is not
	 * the month count.
	 */
	private int value;

	@Override
	public int getValue() {
		return value;
	}
	QLMFeatureCaptureMaintenanceMonths(int value){
		this.value = value;
	}
	@Override
	public IQLMFeatureKey getKey() {
		return QLMFeatureCaptureKey.TimeMaintenance;
	}
	
	/**
	 * The month count comes from the constant itself, so Month_36 returns 36 though its value is
	 * 4; default 0 is reached only by a constant without a case.
	 */
	public int getMaintenanceMonths() {
		switch (this) {
		case Month_12:
			return 12;
		case Month_24:
			return 24;
		case Month_36:
			return 36;
		case Month_48:
			return 48;
		case Month_60:
			return 60;
		default:
			return 0;
		}
	}

}
