/*
 * Holds a single string field, pri_k2, exposed through its getter.
 */
package com.eltator.sdk.net.model;

public class PrivateKeyResult {
	private String pri_k2;

	public String getPri_k2() {
		return pri_k2;
	}
}
