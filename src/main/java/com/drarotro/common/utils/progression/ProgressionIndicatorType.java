/*
 * Maps each progression indicator kind to a string code and turns an incoming string back into one
 * kind or a list of kinds. A lookup accepts either the code or the constant name. The special
 * ALL_INDICATORS value expands to every constant.
 */
package com.drarotro.common.utils.progression;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public enum ProgressionIndicatorType {

	Template("TEMPLATE"),
	DocType("DOCUMENT_TYPE"),
	ThirdPartType("THIRDPART_TYPE"),
	FECAnalyzer("FEC_ANALYZER"),
	ImportAccounts("ACCOUNTING_IMPORT"),
	ExportAccountEntry("ACCOUNTING_EXPORT"),
	ImportThirdPart("IMPORT_THIRDPART"),
	DmsGeneric("DMS_GENERIC"),
	Archiving("ARCHIVING"),
	DmsList("DMS_LIST"),
	LogIntegrity("LOG_INTEGRITY"),
	FtpImportation("FTP_IMPORTATION")
	;
	
	private final String value;
	
	ProgressionIndicatorType(String value){
		this.value = value;
	}
	
	@JsonIgnore
	public String getValue()	{
		return value;
	}
	
	@JsonIgnore
	public boolean useTypeAsGetter() {
		// Only ImportAccounts answers false; every other constant answers true.
		return !(this == ImportAccounts);
	}
	
	public static final String PI_SOURCE_ALL = "ALL_INDICATORS";

	@JsonIgnore
	public static ProgressionIndicatorType getFromValue(String pValue) {
		if(pValue == null) {
			return null;
		}
		for (ProgressionIndicatorType pType : values()) {
			// Both spellings match, so "DocType" and "DOCUMENT_TYPE" each resolve to DocType,
			// while an unknown string falls through to null.
			if(pValue.equals(pType.getValue()) || pValue.equals(pType.name())) {
				return pType;
			}
		}
		return null;
	}

	@JsonIgnore
	public static List<ProgressionIndicatorType> getConcernFromValue(String pValue) {
		if(pValue == null) {
			return Collections.emptyList();
		}
		if(pValue.equals(PI_SOURCE_ALL)) {
			return Arrays.stream(values()).collect(Collectors.toList());
		} else {
			ProgressionIndicatorType fromValue = getFromValue(pValue);
			// An unknown string yields an empty list rather than null, so callers can iterate the
			// result directly.
			return fromValue != null ? Collections.singletonList(fromValue) : Collections.emptyList();
		}
	}

}
