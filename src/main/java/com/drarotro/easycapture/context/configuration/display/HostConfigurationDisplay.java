/*
 * Groups a host's display settings (a DisplayDate, a DisplayDecimal and a log language), either
 * supplied directly or defaulted from an InstanceConfiguration.
 */
package com.drarotro.easycapture.context.configuration.display;

import com.drarotro.easycapture.core.model.instanceconfiguration.InstanceConfiguration;

public class HostConfigurationDisplay {
	private DisplayDate displayDate;
	private DisplayDecimal displayDecimal;

	private String logLang;

	public HostConfigurationDisplay(
			DisplayDate displayDate, DisplayDecimal pDisplayDecimal,
			String pLang) {
		this.setDisplayDate(displayDate);
		this.setDisplayDecimal(pDisplayDecimal);
		this.setLogLang(pLang);
	}
	
	public HostConfigurationDisplay(InstanceConfiguration instanceConfiguration) {
		// Falls back to "Fr" when the configuration or its default language is null. The date
		// formats start empty and the decimals start at two places.
		this.setLogLang(instanceConfiguration!=null && instanceConfiguration.getDefaultLang()!=null?instanceConfiguration.getDefaultLang():"Fr");
		this.setDisplayDate(new DisplayDate());
		this.setDisplayDecimal(new DisplayDecimal());
	}
	
	public HostConfigurationDisplay() {
		// Delegates with null, so the result has the defaults above with language "Fr".
		this(null);
	}
	
	public DisplayDate getDisplayDate() {
		return this.displayDate;
	}

	public void setDisplayDate(DisplayDate displayDate) {
		this.displayDate = displayDate;
	}

	public String getLogLang() {
		return this.logLang;
	}

	public void setLogLang(String lang) {
		this.logLang = lang;
	}

	public DisplayDecimal getDisplayDecimal() {
		return this.displayDecimal;
	}

	public void setDisplayDecimal(DisplayDecimal displayDecimal) {
		this.displayDecimal = displayDecimal;
	}

}
