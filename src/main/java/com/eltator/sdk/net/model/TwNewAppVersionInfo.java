/*
 * Holds a single key string, exposed through its getter.
 */
package com.eltator.sdk.net.model;

public class TwNewAppVersionInfo {
	private String key;

	public String getKey() {
		return key;
	}
}
