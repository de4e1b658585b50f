/*
 * Maps file extensions to the supported output and input formats, each with one or more accepted
 * spellings.
 */
package com.drarotro.module.pdf;

import java.util.Arrays;
import java.util.List;

public enum ImgFormat {
    PNG("png"),
    JPG("jpg", "jpeg"),
    PDF("pdf"),
    GIF("gif"),
    TIFF("tiff", "tif");

    private List<String> values;

    ImgFormat(String... pValues) {
        this.values = Arrays.asList(pValues);
    }

    public static ImgFormat fromValue(String pExtension) {
        if (pExtension == null) {
            return null;
        }
        // Lower-cases the input and strips every dot, so ".JPEG" becomes "jpeg" and matches JPG; a
        // null or unrecognised extension returns null rather than throwing.
        String s = pExtension.toLowerCase().replaceAll("\\.", "");
        for (ImgFormat format : ImgFormat.values()) {
            if (format.values.contains(s)) {
                return format;
            }
        }
        return null;
    }

    /**
     * The first alias is the canonical extension, so JPG yields "jpg" and TIFF yields "tiff".
     */
    public String getValue() {
        return this.values.get(0);
    }
}
