/*
 * Plain regex entry with no fields of its own: it only fixes the BSON discriminator to "OBRegex"
 * and passes its constructor arguments to AOBRegex.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor.obregex;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = OBRegex.TYPE)
public class OBRegex extends AOBRegex {

    public static final String TYPE = "OBRegex";

    public OBRegex(String pPattern, int pPriorityLevel, String pGroupsReplacement) {
        super(TYPE, pPattern, pPriorityLevel, pGroupsReplacement);
    }

    public OBRegex(String pPattern, int pPriorityLevel) {
        // Uses a null groups replacement.
        this(pPattern, pPriorityLevel, null);
    }

    public OBRegex(String pPattern) {
        super(TYPE, pPattern);
    }

    public OBRegex() {
        super(TYPE);
    }

}
