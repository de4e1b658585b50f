/*
 * Contract for scoring how alike two strings are, as a double.
 */
package com.drarotro.easycapture.core.services.external;

public interface ISimilarityService {

	double calculateTextSimilarity(String pSource, String pTextToCompare);
}
