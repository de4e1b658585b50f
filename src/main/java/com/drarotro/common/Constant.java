/*
 * Collects shared constants: string keys of several families (values, markers, indexes, bean
 * fields, indicator sources), numeric limits and tolerances, date formats and language codes.
 * Every member is a static final primitive or String set from a literal, so the compiler copies
 * its value into each class that reads it. After changing a value, recompile those classes or they
 * keep the old one. Nothing here holds state or needs a call order.
 */
package com.drarotro.common;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated; its members
 * are reached statically.
 */
public final class Constant {

    private Constant() {

    }

    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String VAT_NUMBER = "VAT_NUMBER";
    public static final String DECIMAL = "DECIMAL";
    public static final String VAT_RATE_PATTERN = "VAT_RATE_PATTERN";
    public static final String DATE_ELEMENT = "DATE_ELEMENT";

    public static final String PHONE_ELEMENT_MARKER = "PHONE_ELEMENT_MARKER";
    public static final String SERVICE_INDEX_ELEMENT_MARKER = "SERVICE_INDEX_ELEMENT_MARKER";
    public static final String FAX_ELEMENT_MARKER = "FAX_ELEMENT_MARKER";
    public static final String DATE_ELEMENT_MARKER = "DATE_ELEMENT_MARKER";
    public static final String DUE_DATE_ELEMENT_MARKER = "DUE_DATE_ELEMENT_MARKER";
    public static final String INVOICE_NUMBER_ELEMENT_MARKER = "INVOICE_NUMBER_ELEMENT_MARKER";
    public static final String INVOICE_NUMBER_ELEMENT = "INVOICE_NUMBER_ELEMENT";
    public static final String NUM_ENGAGEMENT_ELEMENT_MARKER = "NUM_ENGAGEMENT_ELEMENT_MARKER";
    public static final String EMPTY_MARKER = "EMPTY_MARKER";
    public static final String TRIPLET_GROUP_INDEX = "TRIPLET_GROUP_INDEX";
    public static final String NUM_ENGAGEMENT_INDEX = "NUM_ENGAGEMENT_INDEX";
    public static final String BUDGET_INDEX = "BUDGET_INDEX";
    public static final String PROCEDURE_INDEX = "PROCEDURE_INDEX";
    public static final String SERVICE_INDEX = "SERVICE_INDEX";
    public static final String DEVISE_INDEX = "DEVISE_INDEX";

    public static final String DEVISE_INDEX_ELEMENT_MARKER = "DEVISE_INDEX_ELEMENT_MARKER";
    public static final String DEVISE_INDEX_ELEMENT = "DEVISE_INDEX_ELEMENT";
    public static final String TYPEDOC_INDEX_ELEMENT = "TYPEDOC_INDEX_ELEMENT";
    public static final String TYPEDOC_INDEX_ELEMENT_MARKER = "TYPEDOC_INDEX_ELEMENT_MARKER";
    public static final String TYPEDOC_INDEX = "TYPEDOC_INDEX";
    /**
     * These values differ from their names: this key is "BEAN_TEMPLATE_NAME", and the next is the
     * same string as BEAN_DOCUMENTTYPE, so those two constants match each other in any equals or
     * map lookup.
     */
    public static final String FIELD_TEMPLATE_NAME = "BEAN_TEMPLATE_NAME";
    public static final String FIELD_TEMPLATE_DOCUMENTTYPE = "BEAN_DOCUMENTTYPE";

    public static final String URL_ELEMENT = "URL_ELEMENT";
    public static final String MAIL_ELEMENT = "MAIL_ELEMENT";

    public static final String AMOUNT_EX_VAT_ELEMENT_MARKER = "AMOUNT_EX_VAT_ELEMENT_MARKER";
    public static final String VAT_RATE_ELEMENT_MARKER = "VAT_RATE_ELEMENT_MARKER";
    public static final String VAT_AMOUNT_ELEMENT_MARKER = "VAT_AMOUNT_ELEMENT_MARKER";
    public static final String AMOUNT_INCLUDING_VAT_ELEMENT_MARKER = "AMOUNT_INCLUDING_VAT_ELEMENT_MARKER";


    public static final String VAT_NUMBER_INDEX = "VAT_NUMBER_INDEX";
    public static final String FAX_INDEX = "FAX_INDEX";
    public static final String PHONE_INDEX = "PHONE_INDEX";
    public static final String URL_INDEX = "URL_INDEX";
    public static final String MAIL_INDEX = "MAIL_INDEX";

    public static final String SIRET_INDEX = "SIRET_INDEX";

    public static final String CORPORATE_NAME_INDEX = "URL_INDEX";

    public static final String KEYWORD_INDEX = "KEYWORD_INDEX";
    public static final String AMOUNT_EX_VAT_INDEX = "AMOUNT_EX_VAT_INDEX";
    public static final String VAT_AMOUNT_INDEX = "VAT_AMOUNT_INDEX";
    public static final String VAT_RATE_INDEX = "VAT_RATE_INDEX";
    public static final String AMOUNT_INCLUDING_VAT_INDEX = "AMOUNT_INCLUDING_VAT_INDEX";
    public static final String DATE_INDEX = "DATE_INDEX";
    public static final String DUE_DATE_INDEX = "DUE_DATE_INDEX";
    public static final String INVOICE_NUMBER_INDEX = "INVOICE_NUMBER_INDEX";

    public static final String BEAN_DOCUMENTNUMBER = "BEAN_DOCUMENTNUMBER";
    public static final String BEAN_HANDLINGDATE = "BEAN_HANDLINGDATE";
    public static final String BEAN_THIRDPARTNAME = "BEAN_THIRDPARTNAME";
    public static final String BEAN_BUYERNAME = "BEAN_BUYERNAME";
    public static final String BEAN_STATE = "BEAN_STATE";
    public static final String BEAN_DOCUMENTTYPE = "BEAN_DOCUMENTTYPE";

    public static final String BUYER_INDEX = "BUYER_INDEX";

    public static final String THIRDPART_INDEX = "THIRDPART_INDEX";


    public static final String TEMPLATE_NAME = "TEMPLATE_NAME";
    public static final String HANDLING_DATE = "HANDLING_DATE";
    public static final String DOCUMENT_NUMBER = "DOCUMENT_NUMBER";
    /**
     * These three drop the prefix of their names, giving "DOCUMENT_TYPE", "VALIDATOR" and
     * "ACCOUNTANT"; "DOCUMENT_TYPE" is also the value of PI_SOURCE_DOCUMENT_TYPE, so a map keyed
     * by these strings cannot tell the two apart.
     */
    public static final String DMS_DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String DOCUMENT_VALIDATOR = "VALIDATOR";
    public static final String DOCUMENT_ACCOUNTANT = "ACCOUNTANT";
    public static final String DOCUMENT_TIME_ACCOUNTING_DONE = "DOCUMENT_TIME_ACCOUNTING_DONE";

    public static final double AMOUNT_INCLUDING_VAT_COMPARE_ACCEPTED_ERROR = 0.03;
    public static final double VAT_RATE_COMPARE_ACCEPTED_ERROR = 0.15;

    /**
     * Same string as the DB_NAME of MongoConnectionFactory, the database that its first mongoDump
     * and mongoRepair work on; the two are separate literals, so editing one leaves the other
     * unchanged.
     */
    public static final String DB_NAME_EASYCAPTURE_BEAN = "doc-bean";

    public static final int MAX_X_VALUE = 11;
    public static final int MAX_Y_VALUE = 2;

    public static final int ZONE_FIXE_MARGIN = 50;

    public static final int NB_MAX_TVA_RATES_BL = 1;
    public static final int NB_MAX_TVA_RATES_OB = 3;

    public static final String DATABASE_VERSION = "Update20210303";
    public static final String USER_SYSTEM_REINTERPRET_ID = "SYSTEM_CAPTURE_SERVER";
    /**
     * SimpleDateFormat-style pattern with day, month and four-digit year separated by slashes; it
     * differs from the yyyy-MM-dd pattern of MongoConnectionFactory, so a string in one form fails
     * to parse with the other.
     */
    public static final String DATE_FORMAT_SERVEUR = "dd/MM/yyyy";

    public static final String ID_ALL = "CAPTURE_GENERIC_CONSTANT";


    /**
     * Held as a char, so it fits APIs that take a single separator character, such as
     * DecimalFormatSymbols.setDecimalSeparator.
     */
    public static final char DECIMAL_SEPARATOR = '.';

    public static final String PI_SOURCE_TEMPLATE = "TEMPLATE";
    public static final String PI_SOURCE_DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String PI_SOURCE_THIRDPART_TYPE = "THIRDPART_TYPE";

    public static final String PI_SOURCE_FEC_ANALYZER = "FEC_ANALYZER";
    public static final String PI_SOURCE_ACCOUNTING_IMPORT = "ACCOUNTING_IMPORT";
    public static final String PI_SOURCE_ACCOUNTING_EXPORT = "ACCOUNTING_EXPORT";
    public static final String PI_SOURCE_ALL = "ALL_INDICATORS";

    /**
     * LANGUAGES
     */
    public static final String LANGUAGE_FR = "Fr";
    /**
     * Capitalised codes: under equals they do not match the lowercase codes from
     * Locale.getLanguage(), such as "pt" or "en".
     */
    public static final String LANGUAGE_PT = "Pt";
    public static final String LANGUAGE_EN = "En";


    public final static String DATA_AES = "PLACEHOLDER_KEY_";
    /**
     * Algorithm name in the form the Java cryptography API accepts; passed alone to
     * Cipher.getInstance, it leaves mode and padding to the provider's default.
     */
    public final static String CRYPT_ALGO = "AES";

    /**
     * A single underscore, so it is non-empty and an emptiness check does not treat it as missing.
     */
    public static final String DEFAULT_PARAMETER = "_";


}
