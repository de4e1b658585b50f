/*
 * Holds a product's numeric ID, name and major and minor version numbers in public final fields.
 */
package com.drarotro.common.license.qlm.model;

public class QLMProduct {
	public final int productID;
	public final String productName;
	public final int majorVersion;
	public final int minorVersion;

	/**
	 * Stores values as given, with no range check on the ID or versions and no null check on the
	 * name.
	 */
	public QLMProduct(final int productID, final String productName,
			final int majorVersion, final int minorVersion) {
		super();
		this.productID = productID;
		this.productName = productName;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}
}
