/*
 * Linear lookup using equals. An empty array or a null value gives false.
 */
package com.eltator.game.sdk.utils;

public class TWArrays {

	public static boolean contain(String[] array, String value) {
		for (String item : array) {
			if (item.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
