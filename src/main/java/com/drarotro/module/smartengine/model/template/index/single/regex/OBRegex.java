/*
 * Concrete plain regular expression; the shorter constructors default the replacement to null and
 * the priority to zero, and the private one gives Jackson an empty instance.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

public class OBRegex extends AOBRegex implements IOBRegex{
    public OBRegex(String pattern, int priorityLevel, String groupReplacement) {
        super(pattern, priorityLevel, groupReplacement);
    }
    public OBRegex(String pattern, int priorityLevel) {
        this(pattern, priorityLevel, null);
    }
    public OBRegex(String pattern) {
        super(pattern);
    }
    private OBRegex() {
       this(null);
    }
}
