/*
 * Contract for a feature key that exposes one integer value.
 */
package com.drarotro.common.license.qlm.model;

public interface IQLMFeatureKey {
	int getValue();
}
