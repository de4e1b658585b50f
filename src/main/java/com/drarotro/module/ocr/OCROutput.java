/*
 * Lists the OCR output formats, each with the file extension string used for its output file.
 */
package com.drarotro.module.ocr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum OCROutput {
  HOCR("hocr"),
  PDF("pdf"),
  TXT("txt");

  public final String value;

  OCROutput(String pValue) {
    this.value = pValue;
  }

  /**
   * Returns a new list in the fixed order HOCR, PDF, TXT, keeping only the formats in the input.
   * Duplicates collapse, so [TXT, HOCR, TXT] gives [HOCR, TXT]. A null input returns null.
   */
  public static List<OCROutput> getOCROuputSorted(List<OCROutput> initialList) {

    if(initialList == null) return null;

    List<OCROutput> result = new ArrayList<>();
    Arrays.asList(HOCR, PDF, TXT)
    .forEach(aOutput -> {
      if(initialList.contains(aOutput)) result.add(aOutput);
    });

    return result;

  }
}
