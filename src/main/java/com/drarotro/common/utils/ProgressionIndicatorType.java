/*
 * Names the kinds of progress indicators, each with an external code, and maps a received string
 * back to one type, or to every type when the all-indicators code is given.
 */
package com.drarotro.common.utils;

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
  DmsList("DMS_LIST");
  
  public static final String PI_SOURCE_ALL = "ALL_INDICATORS";
  private final String value;

  private ProgressionIndicatorType(String value) {
    this.value = value;
  }

  @JsonIgnore
  public String getValue() {
    return value;
  }
  
  @JsonIgnore
  public static ProgressionIndicatorType getFromValue(String pValue) {
    if (pValue == null)
      return null;
    for(ProgressionIndicatorType pType : ProgressionIndicatorType.values()) {
      // Either the code or the constant name matches, case-sensitively: "TEMPLATE" and "Template"
      // both give Template, "template" gives null.
      if (pValue.equals(pType.getValue()) || pValue.equals(pType.name())) {
        return pType;
      }
    }
    return null;
  }
  
  @JsonIgnore
  public static List<ProgressionIndicatorType> getConcernFromValue(String pValue) {
    if (pValue == null)
      return Collections.emptyList();
    if (pValue.equals(PI_SOURCE_ALL)) {
      // The list holds every constant in declaration order.
      return Arrays.stream(ProgressionIndicatorType.values()).collect(Collectors.toList());
    } 
    ProgressionIndicatorType fromValue = getFromValue(pValue);
    // An unknown or null value gives an empty list rather than null.
    return fromValue != null ? Collections.singletonList(fromValue) : Collections.emptyList();
  }

}
