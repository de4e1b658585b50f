package com.drarotro.module.utils;

/**
 * Each constant's name() becomes its folder name under OBModuleTemp.
 */
public enum OBModule {

    PDFUtils,
    OCR,
    OB_MS

}
