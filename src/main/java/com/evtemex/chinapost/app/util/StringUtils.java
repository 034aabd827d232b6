/*
 * String checks that accept null; trimToNull returns the trimmed string, or null when nothing is
 * left.
 */
package com.evtemex.chinapost.app.util;

public class StringUtils {

	public static String trimToNull(String str) {
		String ts = trim(str);
		return isEmpty(ts) ? null : ts;
	}

	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static boolean isBlank(CharSequence cs) {
		int strLen;
		// For example, " \t" is blank and " a " is not; the loop stops at the first character that
		// is not whitespace.
		if ((cs == null) || ((strLen = cs.length()) == 0)) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (Character.isWhitespace(cs.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(CharSequence cs) {
		return (isBlank(cs) == false);
	}
}
