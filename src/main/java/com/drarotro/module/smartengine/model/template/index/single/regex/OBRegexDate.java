/*
 * Date regular expression that adds a format string to the base pattern, priority and replacement;
 * the short constructor uses priority 0 and no replacement.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import java.util.Objects;

public class OBRegexDate extends AOBRegex implements IOBRegexDate {
    private String format;

    public OBRegexDate(String pattern, int priorityLevel, String groupReplacement, String pFormat) {
        super(pattern, priorityLevel, groupReplacement);
        this.format = pFormat;
    }

    public OBRegexDate(String pattern, String pFormat) {
        this(pattern, 0, null, pFormat);
    }

    private OBRegexDate() {
        this(null, null);
    }

    @Override
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Equality requires the same concrete class, the same pattern text through the base check,
        // and the same format; hashCode uses only the format, which still gives equal objects
        // equal hashes.
        if (!super.equals(o))
            return false;
        OBRegexDate that = (OBRegexDate) o;
        return Objects.equals(format, that.format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(format);
    }
}
