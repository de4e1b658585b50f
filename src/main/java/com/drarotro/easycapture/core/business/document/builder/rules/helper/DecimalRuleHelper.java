/*
 * Sums the numeric values of every index with a given id, so repeated detections of the same index
 * add up. Both decimal and numeric indexes count, and numeric ones are converted through
 * longValue. The three-argument overload applies no unit filter.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;

import java.util.List;

public class DecimalRuleHelper {

	private DecimalRuleHelper() {

	}

	public static double getValue(List<DocumentIndexInfo> indexInfo, String id, int idUnit, HostConfiguration hostConfiguration){
		double toBeReturn = 0;
		for(DocumentIndexInfo indexInfoElement : indexInfo) {
			if(indexInfoElement.getId().equals(id) && indexInfoElement.getFormattedValue(hostConfiguration) != null) {
				
				// A positive idUnit keeps only entries of that unit, and zero or a negative value
				// turns the filter off. Example: matching entries of 2.5 in unit 1 and 4 in unit 2
				// give 2.5 with idUnit 1 and 6.5 with idUnit -1.
				if(idUnit > 0) {
					if(idUnit != indexInfoElement.getIdUnit())
						continue;
				}
				
				if (indexInfoElement instanceof DecimalIndexInfo) {
					toBeReturn += ((DecimalIndexInfo) indexInfoElement).getFormattedValue(hostConfiguration).doubleValue();
				}
				if (indexInfoElement instanceof NumericIndexInfo) {
					toBeReturn += (double) ((NumericIndexInfo) indexInfoElement).getFormattedValue(hostConfiguration).longValue();
				}
			}
		}
		// The sum stays 0 when nothing matches, so a missing index cannot be told apart from a
		// value of zero.
		return toBeReturn;
	}

	public static double getValue(List<DocumentIndexInfo> indexInfo, String id, HostConfiguration hostConfiguration){
		return getValue(indexInfo, id, -1, hostConfiguration);
	}

}
