/*
 * Thin read-only view over the loaded Properties. getString returns null for any key the asset
 * lacks.
 */
package com.eltator.game.sdk;

import java.util.Properties;

/**
 * The unified SDK's settings, read from the asset twsdk_config.properties.
 */
public class TWSDKParams {

	private Properties mProperties;

	public TWSDKParams(Properties properties) {
		this.mProperties = properties;
	}

	public String getString(String key) {
		return mProperties.getProperty(key);
	}
}
