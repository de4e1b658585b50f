/*
 * Returns the text of the first entry with the given id and a non-null formatted value: the
 * formatted value of a varchar index, or the result value of a user-group index.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.context.configuration.HostConfiguration;
import com.drarotro.easycapture.core.business.flatDetections.index.DMSUserGroupIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.DocumentIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;

import java.util.List;

public class VarcharRuleHelper {

	private VarcharRuleHelper() {

	}

	public static String getValue(List<DocumentIndexInfo> indexInfo, String id, HostConfiguration hostConfiguration){
		for(DocumentIndexInfo indexInfoElement : indexInfo){
			if(indexInfoElement.getId().equals(id) && indexInfoElement.getFormattedValue(hostConfiguration) != null){
				if(indexInfoElement instanceof VarcharIndexInfo) {
					return ((VarcharIndexInfo) indexInfoElement).getFormattedValue(hostConfiguration);
				}
				if(indexInfoElement instanceof DMSUserGroupIndexInfo) {
					return ((DMSUserGroupIndexInfo) indexInfoElement).getResultValue();
				}
			}
		}
		// When nothing matches, an empty string is returned rather than null, so callers can
		// concatenate and compare without null checks.
		return "";
	}
}
