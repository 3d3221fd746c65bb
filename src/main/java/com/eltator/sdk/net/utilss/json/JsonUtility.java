/*
 * Parses JSON into the given type using a new Gson instance on each call.
 */
package com.eltator.sdk.net.utilss.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtility {

	/**
	 * json 转成对应类型的对象
	 */
	public static Object createStrongObjectFromJSON(Type type, String json) {
		return new Gson().fromJson(json, type);
	}
}
