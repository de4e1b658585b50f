/*
 * Pairs each console tier with a bit value and the console count it names; every constant answers
 * the NBConsoles key.
 */
package com.drarotro.easycapture.core.model.licence.qlm;

import com.drarotro.common.license.qlm.model.IQLMFeatureKey;
import com.drarotro.common.license.qlm.model.IQLMFeatureValue;

public enum QLMFeatureCaptureNBConsoles implements IQLMFeatureValue{
	NB_1(1),
	NB_2(2),
	NB_3(4),
	NB_4(8),
	NB_5(16),
	NB_10(32),
	NB_20(64),
	NB_50(128);

	/**
	 * Values double from 1 for NB_1 to 128 for NB_50, so each constant holds one distinct bit.
	 */
	private int value;
	
	QLMFeatureCaptureNBConsoles(int value){
		this.value = value;
	}
	@Override
	public int getValue() {
		return value;
	}
	
	/**
	 * The count comes from the constant, not from value: NB_10 has value 32 but returns 10;
	 * default 0 is reached only by a constant without a case.
	 */
	public int getNBConsole() {
		switch (this) {
		case NB_1:
			return 1;
		case NB_2:
			return 2;
		case NB_3:
			return 3;
		case NB_4:
			return 4;
		case NB_5:
			return 5;
		case NB_10:
			return 10;
		case NB_20:
			return 20;
		case NB_50:
			return 50;
		default:
			return 0;
		}
	}
	@Override
	public IQLMFeatureKey getKey() {
		return QLMFeatureCaptureKey.NBConsoles;
	}

}
