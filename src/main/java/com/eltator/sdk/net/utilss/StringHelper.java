/*
 * Treats null, empty and whitespace-only strings such as "  " as blank.
 */
package com.eltator.sdk.net.utilss;

public class StringHelper {

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
