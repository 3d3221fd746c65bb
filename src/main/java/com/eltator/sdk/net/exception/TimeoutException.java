/*
 * A checked exception whose message is always the same fixed timeout text.
 */
package com.eltator.sdk.net.exception;

public class TimeoutException extends Exception {

	public TimeoutException() {
		super("网络超时");
	}
}
