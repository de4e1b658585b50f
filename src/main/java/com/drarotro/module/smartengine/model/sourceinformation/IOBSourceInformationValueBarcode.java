/*
 * A value leaf that also records a barcode format and a symbol marker, either NONE or FNC1.
 */
package com.drarotro.module.smartengine.model.sourceinformation;

public interface IOBSourceInformationValueBarcode extends IOBSourceInformationValue {

    String getFormat();

    SYMBOL getSymbol();

    enum SYMBOL {NONE, FNC1}
}
