/*
 * Holds a customer's company, full name and email in public final fields, each set once by the
 * constructor.
 */
package com.drarotro.common.license.qlm.model;

public class QLMCustomer {
	public final String userCompany;
	public final String userFullName;
	public final String userEmail;

	/**
	 * Stores arguments as given; null is not rejected.
	 */
	public QLMCustomer(final String userCompany, final String userFullName, final String userEmail) {
		super();
		this.userCompany = userCompany;
		this.userFullName = userFullName;
		this.userEmail = userEmail;
	}
}
