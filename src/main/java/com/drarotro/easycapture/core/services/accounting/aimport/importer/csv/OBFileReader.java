/*
 * Reads a delimited text file line by line through a LineIterator obtained from the file utility,
 * and splits each line on the caller's separator, which is treated as a regular expression.
 */
package com.drarotro.easycapture.core.services.accounting.aimport.importer.csv;

import com.drarotro.common.utils.file.OBFileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.LineIterator;

public class OBFileReader implements IOBFileReader {
    private final File file;
    private LineIterator lineIterator;

    public OBFileReader(final File pFile) {
        file = pFile;
    }

    @Override
    public long getNBLines() {
        if (file == null) {
            return 0;
        }
        return OBFileUtil.getNBLines(file);
    }

    @Override
    public void startReadLines() {
        if (file == null) {
            return;
        }
        try {
            lineIterator = OBFileUtil.getLineIterator(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasNextLine() {
        return lineIterator != null && lineIterator.hasNext();
    }

    @Override
    public String[] nextLineSplitted(String parsedSeparator) {
        if (!hasNextLine()) {
            return new String[0];
        }
        // A limit of -1 keeps trailing empty fields: for example, "a;b;;" split on ";" gives four
        // values, namely a, b, an empty string and another empty string.
        return lineIterator.next().split(parsedSeparator, -1);
    }

    /**
     * Leaves the line iterator open; deleteFile is where it gets closed before the file is
     * removed.
     */
    @Override
    public void close() {
    }

    @Override
    public void deleteFile() {
        try {
            if (lineIterator != null) {
                lineIterator.close();
            }
            if (file != null) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
