package com.drarotro.easycapture.core.model.connectors.output;

public enum OutputTrigger {
	AFTER_VIDEOCODAGE,
	AFTER_ACCOUNTS_ENTRY,
	AFTER_EXPORT;

	
	/**
	 * @return TRUE if this trigger should trigger when the given requestTrigger is launched
	 */
	public boolean shouldTrigger(OutputTrigger requestTrigger) {

		// The triggers are ordered AFTER_VIDEOCODAGE, then AFTER_ACCOUNTS_ENTRY, then
		// AFTER_EXPORT. A request fires this trigger and every earlier one. For example, an
		// AFTER_EXPORT request fires all three. A null request throws.
		switch (requestTrigger) {
		case AFTER_VIDEOCODAGE:
			return this == AFTER_VIDEOCODAGE;
		case AFTER_ACCOUNTS_ENTRY:
			return this == AFTER_VIDEOCODAGE || this == AFTER_ACCOUNTS_ENTRY;
		case AFTER_EXPORT:
			return true;
		}

		return false;
	}

	public boolean isAccounting() {
		// Every trigger except AFTER_VIDEOCODAGE counts as accounting.
		return this == AFTER_VIDEOCODAGE ? false: true;
	}

}
