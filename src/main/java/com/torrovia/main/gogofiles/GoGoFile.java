/*
 * Serializable record of a file's seven text fields, all set once by the constructor. Only name,
 * label, type and url can be read, and no method changes a field afterwards.
 */
package com.torrovia.main.gogofiles;

import java.io.Serializable;

public class GoGoFile implements Serializable{

	private String id = "";
	private String name = "";
	private String label = "";
	private String type = "";
	private String size = "";
	private String token = "";
	private String url = "";

	/**
	 * Arguments are stored as given, so a null argument replaces the empty-string default.
	 */
	public GoGoFile(String id, String name, String label, String type, String size, String token, String url) {
		super();
		this.id = id;
		this.name = name;
		this.label = label;
		this.type = type;
		this.size = size;
		this.token = token;
		this.url = url;
	}

	public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
}
