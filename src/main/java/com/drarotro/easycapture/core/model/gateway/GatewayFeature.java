/*
 * Features a gateway can offer, each with the lowest gateway version that supports it: 1.2.0 for
 * FileExport and OBVersion.empty() for the others.
 */
package com.drarotro.easycapture.core.model.gateway;

import com.drarotro.easycapture.core.model.general.OBVersion;

public enum GatewayFeature {
	AccountingExport,
	AccountingImport,
	Script,
	FileExport;

	private static final OBVersion VERSION_FILE_EXPORT = new OBVersion(1, 2, 0);

	public OBVersion getMinimalVersion() {
		switch (this) {
			case FileExport:
				return VERSION_FILE_EXPORT;
			case AccountingExport:
			case AccountingImport:
			case Script:
			default:
				return OBVersion.empty();
		}
	}
}
