/*
 * Holds two accounting settings for a host: a scheduled export time-out and a deduceAccountLength
 * flag. The no-argument constructor fills them with 600,000 and true.
 */
package com.drarotro.easycapture.context.configuration.accounting;

public class HostConfigurationAccounting {
	/**
	 * Evaluates to 600,000, and the cast makes the multiplication run in long arithmetic. The
	 * no-argument constructor copies the value when it runs, so objects already built keep the
	 * value they got.
	 */
	public static long DEFAULT_SCHEDULED_EXPORT_TIMEOUT=(10*(long)60000);

	private long scheduledExportTimeOut;
	private boolean deduceAccountLength;

	public HostConfigurationAccounting(long pScheduledExportTimeOut, boolean pDeduceAccountLength) {
		this.setScheduledExportTimeOut(pScheduledExportTimeOut);
		this.setDeduceAccountLength(pDeduceAccountLength);
	}

	public HostConfigurationAccounting() {
		this.setScheduledExportTimeOut(HostConfigurationAccounting.DEFAULT_SCHEDULED_EXPORT_TIMEOUT);
		this.setDeduceAccountLength(true);
	}

	public long getScheduledExportTimeOut() {
		return scheduledExportTimeOut;
	}

	public void setScheduledExportTimeOut(long pScheduledExportTimeOut) {
		this.scheduledExportTimeOut = pScheduledExportTimeOut;
	}

	public boolean getDeduceAccountLength() {
		return deduceAccountLength;
	}

	public void setDeduceAccountLength(boolean deduceAccountLength) {
		this.deduceAccountLength = deduceAccountLength;
	}
}
