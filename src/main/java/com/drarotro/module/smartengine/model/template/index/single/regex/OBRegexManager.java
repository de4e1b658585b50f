/*
 * Concrete manager for plain expressions; the private constructor starts with a null list for
 * Jackson to fill.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import java.util.List;

public class OBRegexManager extends AOBRegexManager<IOBRegex> implements IOBRegexManager {

    public OBRegexManager(List<IOBRegex> pRegexList) {
        super(pRegexList);
    }
    private OBRegexManager() {
        this(null);
    }
}
