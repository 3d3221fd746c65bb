/*
 * A checked exception that carries only the caller's message.
 */
package com.eltator.sdk.net.exception;

public class NetworkException extends Exception {

	public NetworkException(String msg) {
		super(msg);
	}
}
