/*
 * Filters directory listings to files whose extension matches an image format and whose base name
 * ends with a given suffix.
 */
package com.drarotro.common.utils.file;

import com.drarotro.module.pdf.ImgFormat;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.io.FilenameUtils;

public class EndingByStringFilter implements FilenameFilter {
    private final ImgFormat ext;
    private String endStr;

    public EndingByStringFilter(ImgFormat ext, String endStr) {
        this.ext = ext;
        this.endStr = endStr;
    }

    @Override
    public boolean accept(File loc, String name) {    	
        String extFile = FilenameUtils.getExtension(name);
        String nameExtensionLess = FilenameUtils.getBaseName(name);
        // getExtension returns the text after the last dot without the dot, so both tests are
        // exact, case-sensitive string comparisons.
        return ext.getValue().equals(extFile) && nameExtensionLess.endsWith(endStr);        
    }
}
