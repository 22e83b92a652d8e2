/*
 * Tells null or zero-length strings apart from all others; whitespace counts as content.
 */
package com.fenritra.until;

public class StringUtils {

	/**
	 * null或""为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
