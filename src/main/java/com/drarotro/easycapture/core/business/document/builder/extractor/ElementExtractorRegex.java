/*
 * The plain concrete form of the regex-based extractor, adding no behaviour of its own: both
 * constructors pass the TYPE value, which is also its BSON discriminator, up to the parent.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = ElementExtractorRegex.TYPE)
public class ElementExtractorRegex extends AElementExtractorRegex {
	
	public static final String TYPE = "ElementExtractorRegex";

	public ElementExtractorRegex(String pName, OBRegexManager pRegexManager, ZoneExtractorInfo pZoneExtractorInfo) {
		super(pName, pRegexManager, pZoneExtractorInfo, ElementExtractorRegex.TYPE);
	}
	
	public ElementExtractorRegex() {
		super(ElementExtractorRegex.TYPE);
	}
}
