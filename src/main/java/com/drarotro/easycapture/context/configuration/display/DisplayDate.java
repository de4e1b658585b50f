/*
 * Holds two date format strings, a short date format and a date-time format, as plain text with no
 * parsing or checking.
 */
package com.drarotro.easycapture.context.configuration.display;

public class DisplayDate {
	private String shortDateFormat;
	private String dateTimeFormat;

	public DisplayDate(String pShortDateFormat,
			String pDateTimeFormat) {
		this.setShortDateFormat(pShortDateFormat);
		this.setDateTimeFormat(pDateTimeFormat);
	}

	/**
	 * Both formats start as empty strings rather than null, so a getter returns a String even
	 * before any format is set.
	 */
	public DisplayDate() {
		this.setShortDateFormat("");
		this.setDateTimeFormat("");
	}

	public String getShortDateFormat() {
		return this.shortDateFormat;
	}

	public void setShortDateFormat(String shortDateFormat) {
		this.shortDateFormat = shortDateFormat;
	}

	public String getDateTimeFormat() {
		return this.dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

}
