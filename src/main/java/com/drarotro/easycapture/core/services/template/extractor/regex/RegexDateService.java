/*
 * Normalises extracted date texts to dd/MM/yyyy. extract first gets raw regex matches from
 * RegexService and may swap a month-first date into day-first order. formatDateString then takes
 * the input format from the first OBRegexDate regex whose pattern matches the text. It parses
 * strictly in five locales, then falls back to finding a month name and scanning for day and year
 * digits. A text that nothing can parse is left unchanged.
 */
package com.drarotro.easycapture.core.services.template.extractor.regex;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.context.HostContext;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorSimpleDate;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.AOBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexDate;
import com.drarotro.easycapture.core.model.docData.ValueExtended;
import com.drarotro.easycapture.core.model.exceptions.OBException;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.sourceinformation.ISourceInformationPart;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class RegexDateService extends RegexService implements IRegexDateService {

    /**
     * Read once from the extractor; it drives both the day/month swap in extract and whether
     * formats starting with M or y are accepted on the first lookup.
     */
    private final boolean enabledAmericanFormat;

    @Inject
    public RegexDateService(@com.google.inject.assistedinject.Assisted ElementExtractorSimpleDate extractorSimpleDate, @com.google.inject.assistedinject.Assisted HostContext pHostContext) {
        super(extractorSimpleDate, pHostContext);
        enabledAmericanFormat = extractorSimpleDate.getEnabledAmericanFormat();
    }

    @Override
    public List<ValueExtended> extract(ISourceInformationPart rPage, List<IOBZone> searchZones) {
        final List<ValueExtended> elements = super.extract(rPage, searchZones);

        for (ValueExtended val : elements) {
            String formattedSource = val.getText();
            if (enabledAmericanFormat) {
                // The first two 2-digit groups are swapped and all separators become dots:
                // "12/31/2020" gives "31.12.2020". The pattern is compiled again for every value.
                Pattern p = Pattern.compile("((\\d{2})[\\/\\-\\.\\s](\\d{2})[\\/\\-\\.\\s](\\d{4}|\\d{2}))");
                Matcher m = p.matcher(val.getText());
                formattedSource = m.replaceAll("$3.$2.$4");
            }
            String newValue = formatDateString(formattedSource);
            // Output equal to input means no parse succeeded, so the unswapped original text gets
            // a second try.
            if (newValue.equals(formattedSource) && enabledAmericanFormat) {
                formattedSource = val.getText();
                newValue = formatDateString(formattedSource);
            }
            val.setText(newValue);
        }

        return elements;
    }

    /**
     * The first lookup honours the American flag. If it finds no format, the lookup is repeated
     * with M/y-leading formats allowed, so such a format is still used as a last resort. The
     * last-chance month-name parse only runs when some format was found. Otherwise the text is
     * returned as is.
     */
    public String formatDateString(String beginDate) {
        String dateFormat = determineDateFormat(beginDate, enabledAmericanFormat);
        if (dateFormat == null) {
            dateFormat = determineDateFormat(beginDate, true);
        }

        if (dateFormat != null) {
            List<Locale> listFormat = new ArrayList<Locale>();
            listFormat.add(Locale.FRENCH);
            listFormat.add(Locale.ENGLISH);
            listFormat.add(Locale.US);
            listFormat.add(Locale.ITALIAN);
            listFormat.add(Locale.GERMAN);

            // The first locale whose strict parse succeeds wins. Locale order matters only for
            // formats with month or day names.
            for (Locale inLocal : listFormat) {
                try {
                    return this.formatDateString(beginDate, inLocal, dateFormat, "dd/MM/yyyy");
                } catch (ParseException e) {
                }
            }

            for (Locale inLocal : listFormat) {
                try {
                    return this.formatDateStringLastChance(beginDate, inLocal, "dd/MM/yyyy");
                } catch (ParseException | OBException e) {
                }
            }
        }
        return beginDate;
    }

    /**
     * Determine date format.
     *
     * @param dateString the date string
     * @return the string
     */
    private String determineDateFormat(String dateString, boolean pAcceptAmericanFormat) {
        // A missing extractor or regex manager yields null, which the caller treats as "no format
        // found".
        if (zoneRegexExtractor == null || zoneRegexExtractor.getRegexManager() == null) {
            return null;
        }
        for (final AOBRegex regex : zoneRegexExtractor.getRegexManager().getRegexList()) {
            Pattern regexp = regex.getPatternCompiled();

            if (regexp != null && regex instanceof OBRegexDate) {
                // The text is lower-cased before matching, so letters in date patterns only match
                // in lower case.
                Matcher matcher = regexp.matcher(dateString.toLowerCase());
                if (matcher.find()) {
                    final OBRegexDate regexDate = (OBRegexDate) regex;

                    // With the flag off, M- or y-leading formats are skipped so the search
                    // continues to day-first regexes. Among the rest, the first match in list
                    // order wins.
                    if (!pAcceptAmericanFormat && (regexDate.getFormat().startsWith("M") || regexDate.getFormat().startsWith("y"))) {
                        continue;
                    }

                    return regexDate.getFormat();
                }
            }
        }

        return null;
    }


    /**
     * Format the date with a short format to the given short format.
     *
     * @param pBeginDate     the begin date
     * @param localIn        the local in
     * @param pFormatIn      the format in
     * @param dateFormatOut the date format out
     * @return the string
     * @throws ParseException the parse exception
     */
    private String formatDateString(String pBeginDate, Locale localIn, String pFormatIn, String dateFormatOut)
            throws ParseException {
        // Spaces are stripped from both text and format first: "31 12 2020" with "dd MM yyyy"
        // becomes "31122020" with "ddMMyyyy". Any exception, not only a parse error, triggers a
        // retry with the raw strings.
        final String formatIn = (pFormatIn != null) ? pFormatIn.replaceAll(" ", "") : null;
        final String beginDate = (pBeginDate != null) ? pBeginDate.replaceAll(" ", "") : null;

        Date date = null;
        try {
            date = formatToDate(beginDate, localIn, formatIn);
        } catch (Exception e) {
            try {
                date = formatToDate(pBeginDate, localIn, pFormatIn);
            } catch (Exception e1) {
            }
        }

        // Both attempts failing leaves date null, which becomes a ParseException so the caller
        // tries the next locale.
        if (date == null) {
            throw new ParseException("Unparsable Date", 0);
        }

        /* We have data, we go to the next step. */
        final DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);

        return dateFormatterOut.format(date);
    }

    private Date formatToDate(String beginDate, Locale localIn, String formatIn) throws ParseException {
        final DateFormat dateFormatterIn = new SimpleDateFormat(formatIn, localIn);

        // Strict parsing rejects values such as "31/02/2020" instead of rolling them into March.
        dateFormatterIn.setLenient(false);

        return dateFormatterIn.parse(beginDate);
    }


    private String formatDateStringLastChance(String beginDate, Locale localIn, String dateFormatOut)
            throws ParseException, OBException {
        // Text and month names are compared in the same lower-cased, diacritic-removed form.
        final String formattedSource = DataUtil.removeDiacritics(beginDate.toLowerCase());
        final DateFormatSymbols symbols = new DateFormatSymbols(localIn);
        int m = -1;

        // Only the first 12 month names are checked, in calendar order, and the first one
        // contained in the text wins. The index is 0-based as GregorianCalendar expects: French "3
        // mars 2021" gives m = 2.
        for (int i = 0; i < 12; i++) {
            String monthWithoutDiacritic = DataUtil.removeDiacritics(symbols.getMonths()[i].toLowerCase());
            if (formattedSource.contains(monthWithoutDiacritic)) {
                m = i;
                break;
            }
        }
        if (m < 0) {
            throw new OBException("Can not find month in given date");
        }

        String strYear = this.getLastChanceYear(formattedSource);
        if (strYear.isEmpty()) {
            throw new OBException("Can not find year in given date");
        }

        int y = DataUtil.parseStringAmountToDouble(strYear).intValue();
        // Two-digit years pivot at 50: "21" gives 2021 and "87" gives 1987.
        if (y < 100) { // Year is 2 digits
            if (y < 50) {
                y += 2000;
            } else {
                y += 1900;
            }
        }

        int d = this.getlastChanceDay(formattedSource);

        // GregorianCalendar is lenient by default, so a scanned day beyond the month's length
        // rolls into the next month instead of failing.
        final GregorianCalendar formattedDate = new GregorianCalendar(y, m, d);
        final DateFormat dateFormatterOut = new SimpleDateFormat(dateFormatOut);
        return dateFormatterOut.format(formattedDate.getTime());
    }

    /**
     * Get the year in "last chance" mode (Brutal way).<br>
     * Disclaimer: Keep in mind this routine is only for "last chance" purpose.
     *
     * @param formattedSource String use to get the year inside.
     * @return Year String found, default is empty string.
     */
    private String getLastChanceYear(String formattedSource) {
        // Scans backwards from the end, prepending digits and passing over spaces, and stops at
        // any other character or once four digits are held. "3 mars 2021" gives "2021" and "mars
        // 21" gives "21". A trailing "." stops the scan at once and returns "", which the caller
        // turns into an OBException.
        boolean continueSearchYear = true;
        int i = formattedSource.length() - 1;
        StringBuilder strYear = new StringBuilder();
        while (i >= 0 && continueSearchYear) {

            char val = formattedSource.charAt(i);
            boolean isInteger = false;
            try {
                int intVal = Integer.parseInt(Character.toString(val));
                if (intVal >= 0 && intVal <= 9) {
                    strYear.insert(0, val);
                    isInteger = true;
                }
            } catch (NumberFormatException e) {
                // NOTHING
            }
            if (isInteger || val == ' ') {
                if (strYear.length() >= 4) { // If we have 4 digits, we stop
                    // the loop.
                    continueSearchYear = false;
                }
            } else {
                continueSearchYear = false;
            }
            i--;
        }

        return strYear.toString();
    }

    /**
     * Get the day in "last chance" mode (Brutal way).<br>
     * Disclaimer: Keep in mind this routine is only for "last chance" purpose.
     *
     * @param formattedSource String use to get the day inside.
     * @return Day String found or 1 if not found. May not works when the format is really "out of standards".
     */
    private int getlastChanceDay(String formattedSource) {
        // Scans forwards from the start, appending digits and passing over spaces, and stops at
        // any other character or at two digits. "3 mars 2021" gives 3. "mars 2021" stops on 'm'
        // with nothing collected, so the day defaults to 1.
        boolean continueSearchDay = true;
        StringBuilder strDay = new StringBuilder();
        for (int i = 0; i < formattedSource.length() && continueSearchDay; i++) {

            char val = formattedSource.charAt(i);
            boolean isInteger = false;
            try {
                int intVal = Integer.parseInt(Character.toString(val));
                if (intVal >= 0 && intVal <= 9) {
                    strDay.append(val);
                    isInteger = true;
                }
            } catch (NumberFormatException e) {
                // NOTHING
            }
            if (isInteger || val == ' ') {
                if (strDay.length() >= 2) { // If we have 2 digits, we stop
                    // the loop.
                    continueSearchDay = false;
                }
            } else {
                continueSearchDay = false;
            }
        }

        if (strDay.length() > 0) {
            return DataUtil.parseStringAmountToDouble(strDay.toString()).intValue();
        }
        // This will set the day to the first one of the month if not found.
        return 1;
    }

}
