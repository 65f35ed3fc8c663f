package com.ixleria.util;

public class ValidationUtils {

	/**
	 * True when the text parses as a double. A null or empty text is valid only when allowEmpty is
	 * set.
	 */
	public static boolean isDouble(String text, boolean allowEmpty) {
		if (text == null || text.length() == 0) {
			return allowEmpty;
		}
		try {
			Double.parseDouble(text);
			return true;
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True when the text is one or more digits and nothing else.
	 */
	public static boolean isNumeric(String text) {
		return text != null && text.length() > 0 && StringUtils.getNumberOfNumericChars(text) == text.length();
	}
}
