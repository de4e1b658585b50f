/*
 * Four language values, AUTO first; ordinals follow this declaration order.
 */
package com.drarotro.module.utils;

public enum OBOCRLanguage {
	AUTO,
	FRA,
	ENG,
	ARA;
}
