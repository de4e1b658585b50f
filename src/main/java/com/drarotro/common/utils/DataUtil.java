package com.drarotro.common.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.drarotro.common.utils.log.OBLogger;
import com.drarotro.easycapture.core.model.physical.IOBZone;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;

public final class DataUtil {

	private static final OBLogger logger = OBLogger.init(DataUtil.class);
	
	
	private DataUtil() {}

	/**
	 * Replace variable include in string by it's env var value <br>
	 * Format is <code>${MY_ENV_VAR}</code><br>
	 * Variables with no value in env var are replaced by an empty string
	 * @param pStr String to compute
	 * @return compute string
	 */
	public static String getValueOrEnvVar(String pStr) {
		
		String result = pStr;
		
		// Match env var
		Pattern pattern = Pattern.compile("(\\$\\{.+?\\})");
		Matcher matcher = pattern.matcher(result);
		
		while (matcher.find()) {
			// group has ${} include so cut it
			String groupMatch = matcher.group(1).length() > 2 ? matcher.group(1).substring(2,matcher.group(1).length()-1) : "";
			
			String getenv = System.getenv(groupMatch);
			// quoteReplacement keeps $ and \ in the value literal for replaceFirst. An unset
			// variable becomes an empty string.
			getenv = (getenv == null ? "" : Matcher.quoteReplacement(getenv));
			// The string is rebuilt and matching restarts on it, so a value that itself contains
			// ${...} is expanded on the next pass.
			result = matcher.replaceFirst(getenv);
			
			// Match env var
			matcher = pattern.matcher(result);
		}
		
		return result;
	}
	
	/**
	 * Helper to get a default small decimal gap value
	 * @return 0,00001
	 */
	public static double lastChanceToGetDecimalGap() {
		// 0.1^5 is computed exactly in BigDecimal and then converted, giving 1.0E-5.
		return new BigDecimal("0.1").pow(5).doubleValue();
	}
	
	/**
	 * Copy an InputStream to a new one
	 * @param base InputStream to copy
	 * @return New InputStream with the same data as base
	 */
	public static InputStream cloneInputStream(InputStream base){
        final int bufferSize = 1024;
        
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
		    byte[] buffer = new byte[bufferSize];
		    int len;
		    // Reads base to its end and holds everything in memory. base is consumed but not
		    // closed, and any read error returns null.
		    while((len = base.read(buffer)) > -1 ) {
		        baos.write(buffer, 0, len);
		    }
		    baos.flush();

		    return new ByteArrayInputStream(baos.toByteArray());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
     * Return an amount as a Double
     * @param pAmount Amount to parse as string. return null if amount is not a number
     */
	public static Double parseStringAmountToDouble(String pAmount) {
		try {
			// The parsed string is never null, but it can be empty; "abc" gives "", parseDouble
			// throws, and null is returned.
			return Double.parseDouble(parseStringAmountWithSign(pAmount));
		} catch (NumberFormatException e) {
			return null;
		}
	}
	 /**
     * Return an amount as a Double
     * @param pAmount Amount to parse as string. return defaultValue if amount is not a number
     */
	public static double parseStringAmountToDoubleOrDefault(String pAmount, double defaultValue) {
		try {
			return Double.parseDouble(parseStringAmountWithSign(pAmount));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Parse an amount into a formatted string<br>
	 * Return an empty string if there is error during parsing<br>
	 * Decimal separator into output is a dot (.)
	 * @param pAmount raw amount to parse
	 * @return an amount into a formatted string
	 */
	public static String parseStringAmount(String pAmount) {
		return DataUtil.parseStringAmount(pAmount,'.');
	}
	
	/**
	 * Parse an amount into a formatted string<br>
	 * Return an empty string if there is error during parsing<br>
	 * Decimal separator into output is a dot (.), the minus sign is kept.
	 * @param pAmount raw amount to parse
	 * @return an amount into a formatted string
	 */
	public static String parseStringAmountWithSign(String pAmount) {
		return DataUtil.parseStringAmount(pAmount,'.',true);
	}
	
	/**
	 * Parse an amount into a formatted string<br>
	 * Return an empty string if there is error during parsing<br>
	 * Decimal separator can not be 'o', 'O' or '-', it will cause an incorrect parse of amount.
	 * @param pAmount raw amount to parse
	 * @param pDecimalSeparator Decimal separator into output
	 * @return an amount into a formatted string
	 */
	public static String parseStringAmount(String pAmount, char pDecimalSeparator) {
		return DataUtil.parseStringAmount(pAmount,pDecimalSeparator,false);
	}
	
	/**
	 * Parse an amount into a formatted string<br>
	 * Return an empty string if there is error during parsing<br>
	 * Decimal separator can not be 'o', 'O' or '-', it will cause an incorrect parse of amount.
	 * @param pAmount raw amount to parse
	 * @param pDecimalSeparator Decimal separator into output
	 * @param keepSign true to keep the minus sign of negative values
	 * @return an amount into a formatted string
	 */
	public static String parseStringAmount(String pAmount, char pDecimalSeparator, boolean keepSign) {

		return parseStringAmount(pAmount,
				pDecimalSeparator,
				keepSign,
				Arrays.asList('.',','));
	}
	
	/**
	 * The scan runs right to left, so the rightmost separator becomes the decimal point and
	 * earlier ones are dropped; "1.234,56" gives "1234.56".
	 */
	public static String parseStringAmount(String pAmount, Character pOutSeparator, boolean keepSign, List<Character> pInputSeparators) {
		StringBuilder parsedAmount = new StringBuilder();
		boolean negativeValue = false,
				foundSeparator = false;
		
		for(int i = pAmount.length() -1 ; i >= 0; i--){
			char val = pAmount.charAt(i);
			if (Character.isDigit(val)) {
				parsedAmount.insert(0, val);
				// Reset
				negativeValue = false;
			} else if (val == 'O' || val == 'o') {
				// Add 0
				parsedAmount.insert(0, '0');
			} else if (val == '-') {
				// Minus sign only counts if no digit precedes it
				negativeValue = true;
			} else if (!foundSeparator && pOutSeparator != null && isSeparator(val,pInputSeparators)) {
				parsedAmount.insert(0, pOutSeparator);
				// Only one separator
				foundSeparator = true;
			}
		}
		
		if (keepSign && negativeValue) {
			parsedAmount.insert(0, "-");
		}
		
		return parsedAmount.toString();
	}
	
	private static boolean isSeparator(char pChar, List<Character> pInputSeparators) {
		if (pInputSeparators == null) {
			return false;
		}
		for (Character separator : pInputSeparators) {
			if (pChar == separator) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check if a and b are similar with default decimal gap
	 * @param a number one
	 * @param b number two
	 * @return true if almost equal
	 */
	public static boolean almostEqualWithDefaultEps(double a, double b) {
		// The default gap is 0.1, not the 1e-5 from lastChanceToGetDecimalGap.
		return almostEqual(a, b, 0.1);
	}

	/**
	 * Check if a and b are similar with the given decimal gap
	 * @param a number one
	 * @param b number two
	 * @param eps gap between the 2 numbers
	 * @return true if almost equal
	 */
	public static boolean almostEqual(double a, double b, double eps) {
		// The comparison is strict, so a difference exactly equal to eps is not equal. Any NaN
		// gives false.
		return Math.abs(a - b) < eps;

	}

	/**
	 * Check if a and b are similar with the given decimal gap
	 * @param a number one
	 * @param b number two
	 * @param pDecimalGap gap between the 2 numbers
	 */
	public static boolean amountAlmostEqual(double a, double b, double pDecimalGap) {
		return DataUtil.almostEqual(a, b, pDecimalGap);
	}
	
	/**
	 * Check if a is almost zero with the gap
	 * @param a number one
	 * @param eps gap
	 * @return true if almost zero
	 */
	public static boolean almostZero(double a, double eps) {
		return almostEqual(a,0,eps);
	}

	/**
	 * Round a double
	 * @param amount number to round
	 * @param decimals nex number of decimal
	 * @return rounded amount
	 */
	public static double amountRounded(double amount, int decimals) {
		try {
			
			// ignore infinites or NaN numbers 
			if (Double.isInfinite(amount) || Double.isNaN(amount)) {
				// BigDecimal cannot hold these values, so they are returned unchanged.
				return amount;
			}
			
			// New instance to round
			BigDecimal bd = BigDecimal.valueOf(amount);
			// Set decimals
			bd = bd.setScale(decimals, RoundingMode.HALF_UP);
			return bd.doubleValue();
			
		} catch (NumberFormatException e) {
			logger.warn("Can not round amount :" + amount +" on "+decimals + "decimals", e);
			return amount;
		}
	}

	
	private static String cleanString(String parameter) {
		if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
			return "";
		}
		// Removes parentheses, whitespace and hyphens; "(01) 23-45" gives "012345".
		return parameter.replaceAll("([\\(\\)\\s\\-])", "");
	}

	/**
	 * Remove all useless char in string to be able to compare it when number if in string
	 * @param parameter string with number
	 * @return same string with clean input
	 */
	public static String cleanWithDotString(String parameter) {
		if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
			return "";
		}
		// Dots are removed as well; "1.234.5" gives "12345".
		return cleanString(parameter).replaceAll("\\.","");
	}
	
	public static String cleanPath(String parameter) {
		if (parameter == null || parameter.isEmpty() || "null".equalsIgnoreCase(parameter) || "none".equalsIgnoreCase(parameter)) {
			return "";
		}
		String newPath = parameter.replace("\\", "/").trim();
		
		// length > 1 keeps a lone "/" root. Only one trailing slash is removed, so "a//" gives
		// "a/".
		if (newPath.length() > 1 && newPath.charAt(newPath.length() - 1) == '/') {
			return newPath.substring(0, newPath.length() -1);
		} else {
			return newPath;
		}
	}
	
	/**
	 * Transform a custom reference as a percentage title on base R document to IOBZone classical
	 * @param custom percentage Reference
	 * @param baseRDocument base R document
	 * @return Fixed reference on R document coordinates
	 */
	public static IOBZone percentageToFixedValues(IOBZone custom, IOBZone baseRDocument) {
		if (custom != null) {
			// custom holds percentages of the base's X2 and Y2; x1 = 50 on X2 = 2000 gives 1000.
			// baseRDocument must be non-null whenever custom is.
			double x1 = custom.getX1()*baseRDocument.getX2()/100d;
			double x2 = custom.getX2()*baseRDocument.getX2()/100d;
			double y1 = custom.getY1()*baseRDocument.getY2()/100d;
			double y2 = custom.getY2()*baseRDocument.getY2()/100d;
			
			return new Rectangle(x1, y1, x2, y2);
		}
		else{
			return null;
		}
	}
	
	public static String escapeForQuery(String textQuery) {
		// Each listed character, including the two zero-width characters, is prefixed by a
		// backslash; "a+b" gives "a\+b".
		return textQuery.replaceAll("[\\<\\(\\[\\{\\\\\\^\\-\\=\\$\\!\\|\\]\\}\\)\u200c\u200b\\?\\*\\+\\.\\>\"]",
                "\\\\$0");

	}
	
	/**
	 * remove accent and all diacritics from string 
	 * @param in string
	 * @return same string with no-accent chars
	 */
	public static String removeDiacritics(String in) {
		// NFD splits accented letters into a base letter and a mark, and the mark is then dropped.
		// Non-ASCII characters without a decomposition are removed entirely.
		return Normalizer.normalize(in, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
	}

	/**
	 * Remove unreadable character from string 
	 * @param in string
	 * @return same string without unreadable chars
	 */
	public static String removeUnknownChars(String in) {
		if (in == null) {
			return null;
		}
		// Keeps ASCII plus the listed accented letters and the degree sign.
		return in.replaceAll("[^\\p{ASCII}éùèàâêîôûäëïöüçÂÊÎÔÛÄËÏÖÜÀÆæÇÉÈŒœÙ°]", "");
	}
	
	/**
	 * Normalise text string by taking out accents
	 * @param in text to be normalised
	 * @return string without accents
	 */
	public static String normaliseTextFromDiacritics(String in) {
		return StringUtils.stripAccents(in);
	}
	
	/**
	 * Replace all Blanks and non alphanum character
	 * @param originalString input string
	 * @param pReplacement string to replace blanks and non alphanum
	 * @return
	 */
	public static String replaceAllNonAlphanum(String originalString, String pReplacement) {
		if (originalString == null || pReplacement == null)
			return "";

		// Trimming happens first, so outer whitespace is removed rather than replaced. Each other
		// character is replaced one by one; "a b-c" with "_" gives "a_b_c".
		return originalString.trim().replaceAll("([^a-zA-Z0-9]|\\s)", pReplacement);
	}
	
	/**
	 * Allow to put a string with backslash into a json
	 * @param value input value
	 * @return formatted string for json use
	 */
	public static String formatJsonValue(String value) {
		// Only backslashes are doubled; quotes are left untouched.
		return value.replace("\\", "\\\\");
	}

	/**
	 * Find value from Json node
	 * @param pJNode Json to find in
	 * @param pNames Array of keys to find should be unique
	 * @return Return the value or null if not found
	 */
	public static String getValueFromJson(JsonNode pJNode, String ... pNames) {
		if (pJNode == null || pNames == null) {
			return null;
		}
		JsonNode node;
		for (String pName : pNames) {
			 // findValue searches the whole tree and returns the first match. Names are tried in
			 // the given order, and the first one found wins.
			 node = pJNode.findValue(pName);
			
			if (node != null) {
				return node.asText();
			}
		}

		return null;
	}
	
	public static BigInteger fact(int number) {
		BigInteger factorial = BigInteger.ONE;
        // A number of zero or less gives 1; 5 gives 120.
        for (int i = number; i > 0; i --)
            factorial = factorial.multiply(BigInteger.valueOf(i));
        return factorial;

    }
	
	/**
	 * Clean path to manage as several regex
	 * @param path Path to be cleaned
	 * @return List<String> path
	 */
	public static List<String> getInterpretableStringFromPath(String path) {
		if (path == null || path.isEmpty()) {
			return Collections.emptyList();
		}
		
		List<Character> escapeChars = Arrays.asList('.','^','$','*','+','-','?','(',')','[',']','{','}','|');
		
		List<String> interpretableStrings = new ArrayList<>();
		StringBuilder newInterpretableString = new StringBuilder();
		boolean regexDetected = false;
		
		for (int i = 0; i < path.length(); i++){
			char c = path.charAt(i);
			
			// Add char to current string if regex == true without any Modification
			if (c == '<') {
				regexDetected = true;
				continue;
			} else if (c == '>') {
				regexDetected = false;
				continue;
			} else if (regexDetected) {
				newInterpretableString.append(c);
				continue;
			}
			
			// Next Path detected
			if (c == '\\' || c == '/') {
				// If regex not empty then add to list
				if (newInterpretableString.length() > 0) {
					interpretableStrings.add(newInterpretableString.toString());
				}
				
				// Restart string builder
				newInterpretableString = new StringBuilder();
			} else {
				
				// Add \ for all escape chars
				if (escapeChars.contains(c)) {
				newInterpretableString.append('\\');
				}
				
				// Add the char
				newInterpretableString.append(c);

			}
		}
		
		// Add last element
		if (newInterpretableString.length() > 0) {
			interpretableStrings.add(newInterpretableString.toString());
		}
		
		return interpretableStrings;
	}

	/**
	 * Clean new line char to be handle by Universal Newlines Mode
	 * @param pContent Content to be cleaned
	 * @return Same string where \n are \r\n
	 */
	public static String cleanStringToExport(String pContent) {
		// The lookbehind leaves an existing \r\n alone; "a\nb\r\n" gives "a\r\nb\r\n".
		return pContent != null ? pContent.replaceAll("(?<!\r)\n", "\r\n") : null;
	}

	/**
	 * Raw double can be convert as exponential 1.12E-15, need to display the correct value without this rounding
	 * should return 0.00000000000000112
	 * @param value value to be inverted
	 * @return Correct display of double without rounding
	 */
	public static String printDecimalValue(Double value) {
		if (value == null) {
			return "";
		}
		// valueOf uses the shortest decimal form and toPlainString avoids the exponent; 1.12E-15
		// gives "0.00000000000000112".
		return BigDecimal.valueOf(value).toPlainString();
	}
}
