/*
 * Enumerates two separator positions, SplitBefore and SplitAfter, with no behaviour.
 */
package com.drarotro.easycapture.core.business.document.builder.detector;

public enum SeparatorPosition {
	SplitBefore, SplitAfter
}
