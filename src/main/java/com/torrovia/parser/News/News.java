package com.torrovia.parser.News;

import java.io.Serializable;

public class News implements Serializable{

	private String code = "";
	private String type = "";
	private String title = "";
	private String author = "";
	private String category_name = "";
	private String date = "";
	private String date_text = "";
	private String hide = "";
	private String image = "";
	private String source_link = "";
	private String webtext = "";
	private String privateNews = "";

	public News(){

	}

	public void setCode(String code) {
		this.code = code;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate_text() {
		return date_text;
	}
	public void setDate_text(String date_text) {
		this.date_text = date_text;
	}
	public String getHide() {
		return hide;
	}
	public void setHide(String hide) {
		this.hide = hide;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSource_link() {
		return source_link;
	}
	public void setSource_link(String source_link) {
		this.source_link = source_link;
	}
	public String getWebtext() {
		return webtext;
	}
	public void setWebtext(String webtext) {
		this.webtext = webtext;
	}
	public void setPrivateNews(String privateNews) {
		this.privateNews = privateNews;
	}
}
