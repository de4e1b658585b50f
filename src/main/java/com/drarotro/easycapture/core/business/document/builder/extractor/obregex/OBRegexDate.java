/*
 * Regex entry that also carries a date format string, stored in BSON under the "OBRegexDate"
 * discriminator, with the pattern, priority and replacement kept by AOBRegex.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OBRegexDate.TYPE)
public class OBRegexDate extends AOBRegex {

    public static final String TYPE = "OBRegexDate";

    private String format;

    public OBRegexDate(String pPattern, int pPriorityLevel, String pGroupsReplacement, String pFormat) {
        super(TYPE, pPattern, pPriorityLevel, pGroupsReplacement);
        format = pFormat;
    }

    public OBRegexDate(String pPattern, String pFormat) {
        // Defaults the priority level to 0 and the groups replacement to null.
        this(pPattern, 0, null, pFormat);
    }

    public OBRegexDate() {
        // Leaves format null until setFormat is called.
        super(TYPE);
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format the format to set
     */
    public void setFormat(String format) {
        this.format = format;
    }

}
