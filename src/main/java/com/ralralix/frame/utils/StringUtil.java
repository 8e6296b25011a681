/*
 * Parses strings to numbers, with empty input mapped to zero, and formats byte counts with binary
 * units.
 */
package com.ralralix.frame.utils;

public class StringUtil {

	public static boolean isEmpty(String string) {
		if (string == null || string.trim().equals("")) {
			return true;
		}
		// The literal text "null", in any letter case, also counts as empty.
		if (string.toLowerCase().equals("null"))
			return true;
		return false;
	}


	/**
	 * Empty input gives 0; any other non-numeric text makes the parse throw NumberFormatException.
	 */
	public static int toInt(String string) {
		if (!isEmpty(string))
			return Integer.parseInt(string);
		else
			return 0;
	}

	public static float toFloat(String string) {
		if (!isEmpty(string))
			return Float.parseFloat(string);
		else
			return 0;
	}

	public static double toDouble(String string) {
		if (!isEmpty(string))
			return Double.parseDouble(string);
		else
			return 0;
	}

	public static long toLong(String string) {
		if (!isEmpty(string))
			return Long.parseLong(string);
		else
			return 0;
	}

	public static String turnFileSize(long size) {
		String fileSize = null;
		// The thresholds are strict, so exactly 1024 prints "1024B" while 1536 prints "1.50K".
		if (size > 1024 * 1024 * 1024) {
			// String.format uses the default locale, so the decimal separator can differ between
			// devices.
			fileSize = String.format("%.2f", size / (1024F * 1024F * 1024F))
					+ "G";
		} else if (size > 1024 * 1024) {
			fileSize = String.format("%.2f", size / (1024F * 1024F)) + "M";
		} else if (size > 1024) {
			fileSize = String.format("%.2f", size / (1024F)) + "K";
		} else {
			fileSize = size + "B";
		}
		return fileSize;
	}
}
