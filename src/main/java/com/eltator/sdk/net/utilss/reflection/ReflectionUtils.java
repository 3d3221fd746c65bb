/*
 * Returns the given class itself, unchanged, as its Type.
 */
package com.eltator.sdk.net.utilss.reflection;

import java.lang.reflect.Type;

public class ReflectionUtils {

	public static Type discoverType(Class<?> clazz) {
		return clazz;
	}
}
