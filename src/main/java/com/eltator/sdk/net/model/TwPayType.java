/*
 * Four constants with ordinals upmp 0, wechat 1, zhifubao 2, maxError 3.
 */
package com.eltator.sdk.net.model;

public enum TwPayType {
	upmp,wechat, zhifubao,maxError;
}
