/*
 * Four format values; ordinals and valueOf names follow these declarations exactly.
 */
package com.drarotro.module.utils;

public enum OBPDFAFormat {
    PDFA1_B,
    PDFA2_B,
    PDFA3_B,
	PDF_TEXT
}
