/*
 * Serializable record of fifteen string fields, all set once through its only constructor, with
 * getters for just name, position, url and web; no method changes a field after construction.
 */
package info.parser.chisiamo;

import java.io.Serializable;

public class CellaChiSiamo implements Serializable{

	/**
	 * The "" initializers are replaced by the constructor in every case, so a null argument leaves
	 * its field null.
	 */
	private String name = "";
	private String type = "";
	private String description = "";
	private String position = "";
	private String url = "";
	private String phone = "";
	private String cell = "";
	private String web = "";
	private String mail = "";
	private String tw = "";
	private String fb = "";
	private String lk = "";
	private String google = "";
	private String posx = "";
	private String posy = "";

	/**
	 * Arguments bind by position to the same-named fields, so swapping two adjacent strings at a
	 * call site still compiles but mixes the values.
	 */
	public CellaChiSiamo(String name, String type, String description, String position, String url, String phone, String cell, String web, String mail, String tw, String fb, String lk, String google, String posx, String posy) {
		super();
		this.name = name;
		this.type = type;
		this.description = description;
		this.position = position;
		this.url = url;
		this.phone = phone;
		this.cell = cell;
		this.web = web;
		this.mail = mail;
		this.tw = tw;
		this.fb = fb;
		this.lk = lk;
		this.google = google;
		this.posx = posx;
		this.posy = posy;
	}

	public String getName() {
		return name;
	}
	public String getPosition() {
		return position;
	}
	public String getUrl() {
		return url;
	}
	public String getWeb() {
		return web;
	}
}
