package com.drarotro.easycapture.core.business.document.builder.transcoder.override;

/**
 * How an article index is linked to the account entries.
 */
public enum DYNAMIC_LINK_TYPE {
	/**
	 * It is the only constant, so every link uses transcoding only.
	 */
	TRANSCODAGE_ONLY
}
