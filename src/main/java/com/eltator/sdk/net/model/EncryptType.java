/*
 * Enumerates two constants, no and md5, named in lowercase.
 */
package com.eltator.sdk.net.model;

public enum EncryptType {
	no, md5;
}
