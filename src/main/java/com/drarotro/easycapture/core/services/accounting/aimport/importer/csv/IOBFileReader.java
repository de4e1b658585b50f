/*
 * Defines how import files are read row by row: callers open with startReadLines, loop on
 * hasNextLine and nextLineSplitted, then call close or deleteFile. createReader returns the
 * spreadsheet reader for an xls or xlsx extension in any case, the text reader for any other
 * extension, and null for a null file.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.drarotro.module.utils.OBFileUtil;

import java.io.File;

public interface IOBFileReader {
    long getNBLines();

    void startReadLines();

    boolean hasNextLine();

    String[] nextLineSplitted(String parsedSeparator);

    void close();

    void deleteFile();

    static IOBFileReader createReader(final File file) {
        if (file == null) {
            return null;
        }
        String extension = OBFileUtil.getExtension(file.getName());
        if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
            return new OBExcelFileReader(file);
        }

        return new OBFileReader(file);
    }
}
