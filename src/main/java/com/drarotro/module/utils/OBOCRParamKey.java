package com.drarotro.module.utils;

/**
 * Plain parameter keys with no attached values or defaults; callers supply and interpret each
 * value, and ordinals follow declaration order.
 */
public enum OBOCRParamKey {

    OCR_LANGUAGE,
    VERTICAL_RECOGNITION,
    DESKEW_IMAGE,
    AUTO_ROTATE,
    DELETE_BLANK_PAGE,
    PDF_COMPRESSION_QUALITY,
    PDF_IMAGE_DPI,
    PDF_EXPORT_PDFA,
    BARCODE,
    FORCE_OCR,
    RECEIPT,
    RECEIPT_LOCALIZATION,
    RECEIPT_MODE,
    FAIL_IF_NO_RECEIPTS_FOUND,
    CONTRAST_LUMINOSITY,
    RESOLUTION_MODEL,
    RESOLUTION,
    RESOLUTION_TRESH

}
