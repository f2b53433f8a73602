/*
 * Serializable pair of a tag label and its colour as text, both empty until set.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class Tag implements Serializable{

	private String tag = "";
	private String rgb = "";

	public Tag(){

	}

	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getRgb() {
		return rgb;
	}
	public void setRgb(String rgb) {
		this.rgb = rgb;
	}
}
