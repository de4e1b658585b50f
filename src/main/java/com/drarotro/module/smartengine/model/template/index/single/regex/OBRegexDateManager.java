/*
 * Concrete manager for date expressions; the private constructor leaves the list null for Jackson,
 * and add creates it later.
 */
package com.drarotro.module.smartengine.model.template.index.single.regex;

import java.util.List;

public class OBRegexDateManager extends AOBRegexManager<IOBRegexDate> implements IOBRegexDateManager {

    public OBRegexDateManager(List<IOBRegexDate> pRegexList) {
        super(pRegexList);
    }
    private OBRegexDateManager() {
        super(null);
    }
}
