/*
 * Reports whether a string is null or has no characters.
 */
package com.ypyproductions.utils;

public class StringUtils {
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}
}
