/*
 * Configures a regex-based date extractor that carries a locale tag and an American-format flag,
 * and is stored in BSON under its own "type" discriminator. A null locale given to the full
 * constructor is replaced by the JVM default locale's language tag. Update messages go to the
 * superclass first, and only a CHANGE_US_DATE message it leaves unhandled is applied here.
 * Validation accepts every value.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessage;
import com.drarotro.easycapture.core.business.document.builder.updatemessage.IndexUpdateMessageKey;

import java.util.Locale;
import java.util.Objects;

import org.bson.codecs.pojo.annotations.BsonDiscriminator;

/**
 * The discriminator value is TYPE, so stored documents whose "type" is this string decode back
 * into this class.
 */
@BsonDiscriminator(key = "type", value = ElementExtractorSimpleDate.TYPE)
public class ElementExtractorSimpleDate extends AElementExtractorRegex {

    public static final String TYPE = "ElementExtractorSimpleDate";
    private String locale;
    private boolean enabledAmericanFormat;

    /////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////

    public ElementExtractorSimpleDate(String name, String pLocale, ZoneExtractorInfo pZoneExtractorInfo,
            boolean bEnabledAmericanFormat,
            OBRegexManager pRegex) {
        super(name, pRegex,
                pZoneExtractorInfo, TYPE);
        // Example: with a null pLocale and a JVM default locale of French (France), the stored tag
        // is "fr-FR".
        this.locale = pLocale == null ? Locale.getDefault().toLanguageTag() : pLocale;
        enabledAmericanFormat = bEnabledAmericanFormat;
    }

    /**
     * Leaves locale null and the flag false, because the default-locale fallback exists only in
     * the other constructor.
     */
    public ElementExtractorSimpleDate() {
        super(TYPE);
    }

    /////////////////////////////////////////////////////////////////////////
    // PUBLIC Methods
    /////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isValueValid(String pValue) {
        // for a simple date, no validation is done: every value is accepted
        return true;
    }

    @Override
    public boolean updateMe(IndexUpdateMessage pMessage) {
        // first be sure to let the superclass have a look at the message
        if (super.updateMe(pMessage))
            return true;

        // Any other message the superclass did not handle falls through and returns false.
        if (pMessage.isAbout(IndexUpdateMessageKey.CHANGE_US_DATE, Boolean.class)) {
            // The primitive flag is boxed for the comparison, so a message carrying the current
            // value reports no change: with the flag true and a value of true, the method returns
            // false.
            if (Objects.equals(enabledAmericanFormat, pMessage.value))
                return false;
            enabledAmericanFormat = (boolean) pMessage.value;
            return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////////////
    // Properties getter / setter
    /////////////////////////////////////////////////////////////////////////

    /**
     * @return the locale
     */

    public String getLocale() {
        return locale;
    }

    /**
     * @param pLocale
     *              the locale to set
     */
    public void setLocale(String pLocale) {
        // Unlike the constructor, this stores null as given, with no fallback to the default
        // locale.
        locale = pLocale;
    }

    /**
     * @return the enabledAmericanFormat
     */
    public boolean getEnabledAmericanFormat() {
        return enabledAmericanFormat;
    }

    /**
     * @param pEnabledAmericanFormat
     *                               the enabledAmericanFormat to set
     */
    public void setEnabledAmericanFormat(boolean pEnabledAmericanFormat) {
        enabledAmericanFormat = pEnabledAmericanFormat;
    }

}
