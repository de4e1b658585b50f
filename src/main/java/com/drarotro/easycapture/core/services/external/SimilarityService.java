/*
 * Scores two strings from 0 to 1 by normalizing their Levenshtein edit distance by the longer
 * length.
 */
package com.drarotro.easycapture.core.services.external;

import com.google.inject.Inject;

import info.debatty.java.stringsimilarity.Levenshtein;

public class SimilarityService implements ISimilarityService{

	private Levenshtein levenshtein;
	
	@Inject
	public SimilarityService() {
		levenshtein = new Levenshtein();
	}
	
	@Override
	public double calculateTextSimilarity(String pSource, String pTextToCompare) {
		// A null input, or two empty strings, scores 0 rather than 1; this also avoids dividing by
		// zero.
		if(pSource == null || pTextToCompare == null || (pSource.isEmpty() && pTextToCompare.isEmpty())) {
			return 0;
		}
		double value = 0;
		double maxLength = Math.max(pSource.length(), pTextToCompare.length());			
		double levensteinDistance = levenshtein.distance(pSource, pTextToCompare);
		// For "kitten" and "sitting" the distance is 3 and the longer length is 7, so the score is
		// 1 - 3/7 ≈ 0.571.
		value = 1 - (levensteinDistance / maxLength);
		return value;
	}

}
