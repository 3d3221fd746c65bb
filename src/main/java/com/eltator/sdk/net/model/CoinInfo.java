/*
 * Declares an empty class with no fields or methods.
 */
package com.eltator.sdk.net.model;

public class CoinInfo {
}
