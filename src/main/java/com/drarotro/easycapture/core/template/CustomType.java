package com.drarotro.easycapture.core.template;

/**
 * Whose template a customization applies to: the buyer's or a third party's.
 */
public enum CustomType {
	BUYER, THIRDPART
}
