/*
 * Builds the preset regex managers once, as static constants. Each OBRegex pairs a pattern with a
 * priority, and each OBRegexDate pairs a pattern with a date format. Only the VAT-rate manager
 * depends on an instance: it reads the injected Langs on each call.
 */
package com.drarotro.easycapture.core.business.document.helper.regex;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import play.i18n.Langs;

/**
 * The regexes the default templates and index types start with. Each pattern captures the value in
 * group 1 (RegexService anchors the value's zone on it); a higher priority is tried first and the
 * lower ones only when it finds nothing. Date patterns are also matched on lower-cased text to pick
 * the format the date is read with, first match wins, so the list order matters.
 */
public class RegexPatternPreConf {

    /**
     * Country prefixes joined with "|" so they drop straight into the alternation of the fallback
     * VAT pattern.
     */
    private static final String EU_VAT_COUNTRIES = "AT|BE|BG|CY|CZ|DE|DK|EE|EL|ES|FI|FR|HR|HU|IE|IT|LT|LU|LV|MT|NL|PL|PT|RO|SE|SI|SK|GB|CH";

    /**
     * French numbers first, as "+33 6 12 34 56 78" or "06.12.34.56.78"; then any "+" international
     * number. The trailing (?!\d) stops a match from ending inside a longer run of digits.
     */
    public static final OBRegexManager PHONE_NUMBER_REGEXPS = manager(
            new OBRegex("((?:\\+33\\s?(?:\\(0\\))?\\s?|0)[1-9](?:[\\s.-]?\\d{2}){4})(?!\\d)", 1),
            new OBRegex("(\\+\\d{1,3}(?:[\\s.-]?\\(?\\d{1,4}\\)?){2,5})(?!\\d)", 0));

    /**
     * A French number, prefix in any case, as "FR12345678901", ranks first; the fallback accepts
     * any listed prefix, in upper case only.
     */
    public static final OBRegexManager VAT_NUMBER_REGEXPS = manager(
            new OBRegex("\\b((?i:FR)\\s?[0-9A-Z]{2}\\s?\\d{3}\\s?\\d{3}\\s?\\d{3})\\b", 1),
            new OBRegex("\\b((?:" + EU_VAT_COUNTRIES + ")\\s?[0-9A-Z]{2,4}(?:[\\s.]?[0-9A-Z]{2,4}){1,3})\\b", 0));

    /**
     * "1 234,56" is captured whole: "1", then the group " 234", then ",56". The first alternative
     * is tried first, so "12.345" is read as a thousands group and not as a decimal. The
     * lookbehind keeps a match from starting inside a number.
     */
    public static final OBRegexManager DECIMAL_CAPT = manager(
            new OBRegex("(?<![\\d.,])(\\d{1,3}(?:[\\s.']\\d{3})+(?:[.,]\\d{1,2})?|\\d+[.,]\\d{1,2})(?![\\d])", 1),
            new OBRegex("(?<![\\d.,])(\\d+)(?![\\d.,])", 0));

    /**
     * Same as DECIMAL_CAPT with an optional minus sign, allowed to have one space before the
     * digits.
     */
    public static final OBRegexManager DECIMAL_CAPT_WITH_MINUS = manager(
            new OBRegex("(?<![\\d.,])(-?\\s?(?:\\d{1,3}(?:[\\s.']\\d{3})+(?:[.,]\\d{1,2})?|\\d+[.,]\\d{1,2}))(?![\\d])", 1),
            new OBRegex("(?<![\\d.,])(-?\\d+)(?![\\d.,])", 0));

    /**
     * Takes the first run of digits.
     */
    public static final OBRegexManager NUMERIC_CAPT = manager(new OBRegex("(\\d+)", 0));

    /**
     * Captures the whole input without its outer spaces; "." does not cross a line break, so text
     * over several lines does not match.
     */
    public static final OBRegexManager TEXT_CAPT = manager(new OBRegex("^\\s*(\\S(?:.*\\S)?)\\s*$", 0));

    /**
     * Each pattern keeps the digits from touching other digits. The last one takes a day, a month
     * name of 3 to 9 letters with an optional dot, and a four-digit year, in any case.
     */
    public static final OBRegexManager DATE_FORMAT_REGEXPS = manager(
            new OBRegexDate("(?<!\\d)(\\d{1,2}/\\d{1,2}/\\d{4})(?!\\d)", "dd/MM/yyyy"),
            new OBRegexDate("(?<!\\d)(\\d{1,2}-\\d{1,2}-\\d{4})(?!\\d)", "dd-MM-yyyy"),
            new OBRegexDate("(?<!\\d)(\\d{1,2}\\.\\d{1,2}\\.\\d{4})(?!\\d)", "dd.MM.yyyy"),
            new OBRegexDate("(?<!\\d)(\\d{4}-\\d{1,2}-\\d{1,2})(?!\\d)", "yyyy-MM-dd"),
            new OBRegexDate("(?<!\\d)(\\d{1,2}/\\d{1,2}/\\d{2})(?!\\d)", "dd/MM/yy"),
            new OBRegexDate("(?<!\\d)(\\d{1,2}-\\d{1,2}-\\d{2})(?!\\d)", "dd-MM-yy"),
            new OBRegexDate("(?<!\\d)(\\d{1,2}\\.\\d{1,2}\\.\\d{2})(?!\\d)", "dd.MM.yy"),
            new OBRegexDate("(?<!\\d)((?i)\\d{1,2}\\s?[\\p{L}]{3,9}\\.?\\s?\\d{4})(?!\\d)", "dd MMMM yyyy"));

    /**
     * Same whole-text trim pattern as TEXT_CAPT.
     */
    public static final OBRegexManager BARCODE_FORMAT_REGEXPS = manager(new OBRegex("^\\s*(\\S(?:.*\\S)?)\\s*$", 0));

    /**
     * A token of at least four characters that starts and ends with a letter or digit and holds at
     * least one digit, so "INV-0042" matches and "Invoice" does not.
     */
    public static final OBRegexManager INVOICE_NUMBER_REGEXPS = manager(
            new OBRegex("\\b((?=[\\w/-]*\\d)[A-Za-z0-9][\\w/-]{2,}[A-Za-z0-9])\\b", 0));

    /**
     * The (?i) comes after the symbols, so only the codes and words are matched in any case.
     */
    public static final OBRegexManager DEVISE_REGEX = manager(
            new OBRegex("(€|\\$|£|(?i)\\b(?:EUR|USD|GBP|CHF|XPF|euros?|dollars?|pounds?)\\b)", 0));

    /**
     * "facture d'avoir" is listed before "facture", so the longer phrase wins at the same
     * position.
     */
    public static final OBRegexManager TYPEDOC_REGEX = manager(
            new OBRegex("(?i)\\b(facture d'avoir|facture|avoir|invoice|credit note|fattura|factura|fatura|rechnung|gutschrift|nota di credito|nota de abono)\\b", 0));

    public static final OBRegexManager URL_REGEX = manager(
            new OBRegex("(?i)\\b((?:https?://|www\\.)[\\w.-]+\\.[a-z]{2,}(?:/\\S*)?)", 0));

    public static final OBRegexManager MAIL_REGEX = manager(
            new OBRegex("([\\w.+-]+@[\\w-]+(?:\\.[\\w-]+)*\\.[A-Za-z]{2,})", 0));

    /**
     * Fourteen digits grouped 3-3-3-5, with optional single spaces between the groups.
     */
    public static final OBRegexManager SIRET_REGEX = manager(
            new OBRegex("(?<!\\d)(\\d{3}\\s?\\d{3}\\s?\\d{3}\\s?\\d{5})(?!\\d)", 0));

    /**
     * A line ending with a legal form such as SARL or GmbH ranks first; otherwise the whole
     * trimmed line is taken when it starts with a letter.
     */
    public static final OBRegexManager CORPORATE_NAME_INDEX = manager(
            new OBRegex("^\\s*(\\p{L}[\\p{L}\\p{N}&'.,\\- ]*\\s(?:SAS|SASU|SARL|EURL|SNC|SA|GmbH|Ltd|LLC|Inc|S\\.A\\.S?\\.?))\\b", 1),
            new OBRegex("^\\s*(\\p{L}[\\p{L}\\p{N}&'.,\\- ]*[\\p{L}\\p{N}.])\\s*$", 0));

    private final Langs langs;

    @Inject
    public RegexPatternPreConf(Langs pLangs) {
        this.langs = pLangs;
    }

    /**
     * VAT rates ("20 %", "5,5%") with the decimal separator of the application's first language
     * first, then with either separator.
     */
    public OBRegexManager getRegexVATFromLanguage() {
        // The first available language gives the separator, for example ',' for a French locale,
        // so "5,5 %" matches at the higher priority; an empty language list throws
        // IndexOutOfBoundsException.
        final char separator = DecimalFormatSymbols.getInstance(langs.availables().get(0).toLocale()).getDecimalSeparator();
        return manager(
                new OBRegex("(?<![\\d.,])(\\d{1,2}(?:" + Pattern.quote(String.valueOf(separator)) + "\\d{1,3})?)\\s?%", 1),
                new OBRegex("(?<![\\d.,])(\\d{1,2}(?:[.,]\\d{1,3})?)\\s?%", 0));
    }

    /**
     * Copies the varargs into a new ArrayList, so each manager gets its own resizable list rather
     * than a fixed-size view of the array.
     */
    private static OBRegexManager manager(AOBRegex... regexes) {
        return new OBRegexManager(new ArrayList<>(Arrays.asList(regexes)));
    }
}
