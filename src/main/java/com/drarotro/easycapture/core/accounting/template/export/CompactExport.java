package com.drarotro.easycapture.core.accounting.template.export;

/**
 * How an exported file is delivered: alone, or zipped with the PDF of each exported document.
 */
public enum CompactExport {
    FILE_ALONE,
    ZIP_WITH_DOCUMENTS;

    /**
     * Only ZIP_WITH_DOCUMENTS gives a zip.
     */
    public boolean isZipFile() {
        return this == ZIP_WITH_DOCUMENTS;
    }
}
