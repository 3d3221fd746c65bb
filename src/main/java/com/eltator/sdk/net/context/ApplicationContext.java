/*
 * Keeps one shared, lazily created holder for a device id and an RSA private key. shareContext is
 * synchronized, so concurrent first calls get the same instance.
 */
package com.eltator.sdk.net.context;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 网络层共用的设备号和私钥
 */
public class ApplicationContext {

	private static ApplicationContext mInstance;

	public String UDID;
	public PrivateKey privateKey;

	public static synchronized ApplicationContext shareContext() {
		if (mInstance == null) {
			mInstance = new ApplicationContext();
		}
		return mInstance;
	}

	/**
	 * 由 base64 的 PKCS8 串生成 RSA 私钥
	 */
	public void constructPrivateKey(String key) throws Exception {
		byte[] keyBytes = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
		// privateKey is assigned only after decoding and parsing succeed. Bad input throws and
		// leaves any earlier key in place.
		privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
	}
}
