/*
 * Integer parsing helpers that print and absorb the parse exception instead of throwing it.
 */
package com.evtemex.chinapost.app.util;

import android.text.TextUtils;

public class NumberUtils {

	public static Integer parseInteger(String value) {
		return parseIntegerOrDefault(value, null);
	}

	public static Integer parseIntegerOrDefault(String value, Integer def) {
		Integer result = null;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, "abc" with default 3 gives 3, and parseInteger("abc") gives null.
		return result == null ? def : result;
	}

	public static boolean isInteger(String value) {
		boolean result = false;
		if (null != value) {
			// Because the value is trimmed first, " 42 " counts as an integer.
			value = value.trim();
			if (!TextUtils.isEmpty(value)) {
				try {
					Integer.parseInt(value);
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
