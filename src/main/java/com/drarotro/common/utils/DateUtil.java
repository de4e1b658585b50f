/*
 * Parses and formats date strings with non-lenient SimpleDateFormat instances built on each call,
 * using dd/MM/yyyy when no pattern is given. The overloads of formatStringToDate and format all
 * delegate to their three-argument versions, which do the actual work. Blank input or a parse
 * failure gives null instead of an exception, except in parseJsonDateParameter, which throws.
 * formatStringToDateUnknownFormat first tries an epoch-millisecond reading, then each pattern of
 * DATE_FORMATS in order. It then retries the MMM patterns after tryToHandleShortCutMonth has
 * replaced the month word with the default locale's short month name.
 */
package com.drarotro.common.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class DateUtil
{
	
	private DateUtil() {}
	
	/**
	 * Reformat a dd/MM/yyyy date string into the given output format
	 * @param pdate
	 * @param outputFormat
	 * @return
	 */
	public static String format(String pdate, String outputFormat)
	{
		// An input that is not a valid dd/MM/yyyy date comes back unchanged. An empty outputFormat
		// makes the result Date.toString().
		Date date = formatStringToDate(pdate);
		if (date != null)
			return format(date, outputFormat, false);
		return pdate;
	}
	
	public static String formatToServerFormat(String pdate, String inputFormat) {
		// Reads pdate with inputFormat and writes it as dd/MM/yyyy in the default time zone, e.g.
		// "2021-03-05" with "yyyy-MM-dd" becomes "05/03/2021". An unparseable input is returned
		// unchanged.
		Date date = formatStringToDate(pdate, inputFormat);
		if (date == null)
			return pdate;
		else {
			return format(date, false);
		}
	}

	public static Date formatStringToDate(String pDate)
	{
		return formatStringToDate(pDate, "dd/MM/yyyy");
	}
	
	public static Date formatStringToDateUnknownFormat(String pDate) {
		if (pDate != null && !pDate.isEmpty()) {
			
			// Ten or more digits are read as epoch milliseconds. Shorter digit runs, such as
			// yyyyMMdd values, go on to the pattern list.
			if (pDate.matches("[0-9]{10,}")) 
				return getDateFromLong(pDate);
			Date lResult = null;
			
			// The first pattern that parses wins, so "05/03/21" is read as dd/MM/yy before
			// yy/MM/dd is tried. The UTC flag is true here, so a plain date becomes UTC midnight.
			for (String format : DATE_FORMATS) {
				lResult = formatStringToDate(pDate, format, true);
				if (lResult != null)
					return lResult;
			}
			// This second pass covers only the textual-month patterns. The month rewrite is
			// recomputed for each such pattern.
			for (String format : DATE_FORMATS) {
				if (needOtherTestShortcutFix(format)) {
					lResult = formatStringToDate(tryToHandleShortCutMonth(pDate), format, true);
					if (lResult != null)
						return lResult;
				}
			}
			
		}
		return null;
	}

	private static Date getDateFromLong(String pDate)
	{
		try
		{
			 // A digit string too long for a long makes parseLong throw NumberFormatException,
			 // which is caught here and gives null.
			 return new Date(Long.parseLong(pDate));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Group 2 is the month word (letters, the listed accented vowels and dots), and groups 1 and 3
	 * are the non-letter runs around it. For "05 févr. 2021" the groups are "05 ", "févr." and "
	 * 2021".
	 */
	private final static String REGEX_PLACE_SHORTCUT_MONTH = "([^a-zA-Z]+)([a-zA-Z\u00E9\u00E8\u00F4\u00FB\u00F9\u00FC\u00F6\u00E0\u00E2\u00E4\u00EB\u00EA\\.]+)([^a-zA-Z]+)";

	/**
	 * Replaces a loosely written month token with the default locale's own short month name,
	 * comparing both whole, then by their first three letters, with dots and accents removed.
	 */
	public static String tryToHandleShortCutMonth(String pDate)
	{
		String[] realShortMonth = new DateFormatSymbols().getShortMonths();
		List<String> correctMonth = Arrays.stream(realShortMonth).map( m -> formatShortcutMonthForComparison(m)).collect(Collectors.toList());
		List<String> fullMonth = Arrays.stream(realShortMonth).map( m -> normalizeShortcutMonth(m)).collect(Collectors.toList());
		// If the regex does not match, replaceAll leaves pDate whole, so the entire string is
		// normalised and compared. For "05 févr. 2021" the month word "févr." becomes "fevr" and
		// is cut to "fev".
		String shortCutMonth = formatShortcutMonthForComparison(pDate.replaceAll(REGEX_PLACE_SHORTCUT_MONTH, "$2"));
		if (shortCutMonth == null)
			return pDate;
		// The whole normalised name is matched first; otherwise the first three-letter prefix
		// match wins.
		int idxFound = fullMonth.indexOf(normalizeShortcutMonth(pDate.replaceAll(REGEX_PLACE_SHORTCUT_MONTH, "$2")));
		if (idxFound < 0)
			idxFound = correctMonth.indexOf(shortCutMonth);
		if (idxFound > -1)
			return pDate.replaceAll(REGEX_PLACE_SHORTCUT_MONTH, "$1" + realShortMonth[idxFound] + "$3");
		return pDate;
		
	}

	/**
	 * Convert the short cut in an easy to process form
	 * @param pShort
	 * @return
	 */
	private static String formatShortcutMonthForComparison(String pShort)
	{
		// Null or empty input is returned as it is; a null here makes the caller return the date
		// untouched.
		if (pShort == null || pShort.isEmpty())
			return pShort;
		pShort = normalizeShortcutMonth(pShort);
		return pShort.length() > 3 ? pShort.substring(0, 3) : pShort;
	}

	private static String normalizeShortcutMonth(String pShort)
	{
		if (pShort == null)
			return null;
		// Removes dots, turns the listed accented vowels into plain ones, and lowercases with
		// Locale.ROOT so that matching does not depend on the default locale's case rules.
		return pShort.replaceAll("\\.", "").replaceAll("[\u00E9\u00E8\u00EA\u00EB]", "e").replaceAll("[\u00E0\u00E4\u00E2]", "a").replaceAll("[\u00F6\u00F4]", "o").replaceAll("[\u00F9\u00FB\u00FC]", "u").toLowerCase(Locale.ROOT);
	}
	
	private static boolean needOtherTestShortcutFix(String pDateFormat)
	{
		// Only patterns with a textual month (MMM) can gain from rewriting the month word.
		return pDateFormat != null && pDateFormat.contains("MMM");
	}

	public static Date formatStringToDate(String pDate, boolean useUTCTimezone)
	{
		return formatStringToDate(pDate, "dd/MM/yyyy", useUTCTimezone);
	}

	public static Date formatStringToDate(String pDate, String pDateFormat)
	{
		return formatStringToDate(pDate, pDateFormat, false);
		
	}
	
	public static Date formatStringToDate(String pDate, String pDateFormat, boolean useUTCTimezone)
	{
		if (pDate == null || pDate.isEmpty() || pDateFormat == null || pDateFormat.isEmpty())
			return null;
		try
		{
			SimpleDateFormat fromFormat = new SimpleDateFormat(pDateFormat);
			// Non-lenient parsing rejects out-of-range fields such as 31/02/2021 instead of
			// rolling them into March.
			fromFormat.setLenient(false);
			// Without the flag the JVM default time zone applies, so the same string can map to
			// different instants on different hosts.
			if (useUTCTimezone)
				fromFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			return fromFormat.parse(pDate);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	
	public static String format(Date pdate, boolean useUTCTimezone)
	{
		if (pdate == null)
			return ""; 
		return format(pdate, "dd/MM/yyyy", useUTCTimezone);
	}
	
	public static String format(Date pdate, String pDateFormat, boolean useUTCTimezone)
	{
		if (pDateFormat == null || pDateFormat.isEmpty())
			return pdate.toString();
		SimpleDateFormat toFormat = new SimpleDateFormat(pDateFormat);
		toFormat.setLenient(false);
		if (useUTCTimezone)
			toFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return toFormat.format(pdate);
	}
	
	
	public static GregorianCalendar parseJsonDateParameter(String pSDate) throws ParseException
    {
        // Unlike formatStringToDate, a malformed non-empty string passes the ParseException on to
        // the caller. The calendar uses the default time zone.
        if (pSDate == null || pSDate.isEmpty())
            return null;

        SimpleDateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        fromFormat.setLenient(false);
        Date date = fromFormat.parse(pSDate);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return calendar;
    }

	/**
	 * The order matters: formatStringToDateUnknownFormat stops at the first pattern that parses,
	 * so day-first forms win over year-first ones.
	 */
	private static String[] DATE_FORMATS = new String[] {
		    "dd/MM/yy",
		    "dd-MM-yy",
		    "dd.MM.yy",
		    "dd MM yy",
		    "dd/MMM/yy",
		    "dd-MMM-yy",
		    "dd.MMM.yy",
		    "dd MMM yy",
		    "dd/MM/yyyy",
		    "dd-MM-yyyy",
		    "dd.MM.yyyy",
		    "dd MM yyyy",
		    "dd/MMM/yyyy",
		    "dd-MMM-yyyy",
		    "dd.MMM.yyyy",
		    "dd MMM yyyy",
		    "yy/MM/dd",
		    "yy-MM-dd",
		    "yy.MM.dd",
		    "yy MM dd",
		    "yyyy/MM/dd",
		    "yyyy-MM-dd",
		    "yyyy.MM.dd",
		    "yyyy MM dd",
		    "ddMMyy",
		    "ddMMyyyy",
		    "yyMMdd",
		    "yyyyMMdd",
		};
}
