/*
 * A regex-based extractor that also keeps a decimal separator character and a flag for whether a
 * specific separator applies. The three-argument constructor leaves the separator null and the
 * flag false. Update messages go to the parent first, then to whichever separator key they carry.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;

import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

@BsonDiscriminator(key = "type", value = ElementExtractorDecimal.TYPE)
public class ElementExtractorDecimal extends AElementExtractorRegex {
	
	public static final String TYPE="ElementExtractorDecimal";
	
	/**
	 * Null until set; updates store only the first character of the given string.
	 */
	private Character decimalSeparator;
	private boolean hasSpecificSeparator;
	
	public ElementExtractorDecimal(String pName, OBRegexManager pRegexManager, ZoneExtractorInfo pZoneExtractorInfo, Character pDecimalSeparator, boolean pHasSpecificSeparator) {
		super(pName, pRegexManager, pZoneExtractorInfo, ElementExtractorDecimal.TYPE);

		decimalSeparator = pDecimalSeparator;
		hasSpecificSeparator = pHasSpecificSeparator;
	}
	
	public ElementExtractorDecimal(String pName, OBRegexManager pRegexManager, ZoneExtractorInfo pZoneExtractorInfo) {
		this(pName, pRegexManager, pZoneExtractorInfo, null, false);
	}
	
	public ElementExtractorDecimal() {
		super(ElementExtractorDecimal.TYPE);
	}
	
	public Character getDecimalSeparator() {
		return decimalSeparator;
	}
	
	public void setDecimalSeparator(Character pDecimalSeparator) {
		 decimalSeparator=pDecimalSeparator;
	}
	
	public boolean getHasSpecificSeparator() {
		return hasSpecificSeparator;
	}
	
	public void setHasSpecificSeparator(boolean pBool) {
		hasSpecificSeparator = pBool;
	}
	
	@Override
	public boolean updateMe(IndexUpdateMessage pMessage) {
		
		if(super.updateMe(pMessage)) {
			return true;
		}
		if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_HAS_DECIMAL_SEPARATOR, Boolean.class)) {
			// Objects.equals boxes the boolean, so an equal incoming value reports no change; a
			// differing Boolean is unboxed into the field.
			if(!Objects.equals(hasSpecificSeparator, pMessage.value)) {
				hasSpecificSeparator=(boolean) pMessage.value;
				return true;
			}
		}
		else if(pMessage.isAbout(IndexUpdateMessageKey.CHANGE_DECIMAL_SEPARATOR, String.class)) {
			// Only the first character counts: a value of ",." stores ','; an empty string makes
			// charAt(0) throw StringIndexOutOfBoundsException.
			if(!Objects.equals(decimalSeparator, ((String) pMessage.value).charAt(0))) {
				decimalSeparator=((String) pMessage.value).charAt(0);
				return true;
			}
		}
		// Also reached when a recognised value matches the stored one.
		return false;
	}
}
