/*
 * Wraps a HashMap from string keys to any value; get returns null for an absent key, and clearMap
 * empties the map so it can be reused.
 */
package com.eltator.mobile.widget;

import java.util.HashMap;

/**
 * Data handed to an inner page under a request code (TwChangeCenterView.setTransferInfo).
 */
public class TwTransferInfo {

	private HashMap<String, Object> mMap = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mMap.put(key, value);
	}

	public Object get(String key) {
		return mMap.get(key);
	}

	public void clearMap() {
		mMap.clear();
	}
}
