package com.eltator.mobile;

public class TwListeners {

	public interface OnBindPhoneSucListener {
		void onBindPhoneSucListener();
	}
}
