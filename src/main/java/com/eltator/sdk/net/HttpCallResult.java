/*
 * Holds a status code and response text, which HttpUtility fills in.
 */
package com.eltator.sdk.net;

public class HttpCallResult {
	public int state;
	public String result;
}
