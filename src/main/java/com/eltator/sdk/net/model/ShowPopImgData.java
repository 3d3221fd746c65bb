/*
 * Holds an image string and an integer show value, both exposed by getters.
 */
package com.eltator.sdk.net.model;

public class ShowPopImgData {
	private String img;
	private int show;

	public String getImg() {
		return img;
	}

	public int getShow() {
		return show;
	}
}
