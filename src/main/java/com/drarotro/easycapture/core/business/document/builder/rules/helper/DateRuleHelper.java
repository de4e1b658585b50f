/*
 * Reads a date index value for the expression rules and never returns null. The first entry with
 * the requested id, a non-null formatted value and the date index type is converted into a Joda
 * DateTime. Otherwise the current date and time is returned.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;

import java.util.List;

import org.joda.time.DateTime;

public class DateRuleHelper {

	private DateRuleHelper() {

	}

	public static DateTime getValue(List<DocumentIndexInfo> indexInfo, String id, HostConfiguration hostConfiguration){
		try {
			for (DocumentIndexInfo indexInfoElement : indexInfo) {
				// An entry with a matching id but another type is skipped, and the search goes on
				// to later entries.
				if (indexInfoElement.getId().equals(id) && indexInfoElement.getFormattedValue(hostConfiguration) != null) {
					if(indexInfoElement instanceof DateIndexInfo)
						return new DateTime(((DateIndexInfo)indexInfoElement).getFormattedValue(hostConfiguration));
				}
			}
		}catch(Exception e){
			// Any failure falls back to the current date.
		}
		return DateTime.now();
	}
}
