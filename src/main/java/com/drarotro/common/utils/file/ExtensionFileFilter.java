/*
 * Filters directory listings to names whose extension exactly equals the given OCR output's value.
 */
package com.drarotro.common.utils.file;

import com.drarotro.module.ocr.OCROutput;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

public class ExtensionFileFilter implements FilenameFilter {
    private final OCROutput ext;

    public ExtensionFileFilter(OCROutput ext) {
        this.ext = ext;
    }

    @Override
    public boolean accept(File loc, String name) {    	
        String extFile = FilenameUtils.getExtension(name);
        // The extension comes back without its dot; a name with no dot yields an empty extension.
        return ext.value.equals(extFile);
    }
}
