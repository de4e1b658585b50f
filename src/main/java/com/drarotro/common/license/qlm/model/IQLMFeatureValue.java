/*
 * Contract that pairs a feature key with an integer value for it.
 */
package com.drarotro.common.license.qlm.model;

public interface IQLMFeatureValue {

	IQLMFeatureKey getKey();

	int getValue();
}
