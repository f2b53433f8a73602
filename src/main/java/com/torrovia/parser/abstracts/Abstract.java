package com.torrovia.parser.abstracts;

import com.torrovia.main.gogofiles.GoGoFile;
import java.io.Serializable;
import java.util.List;

public class Abstract implements Serializable{

	private String code = "";
	private String title = "";
	private String description = "";
	private String authors = "";
	private String category = "";
	private List<GoGoFile> files = null;

	public Abstract(String code, String title, String description, String authors, String category) {
		super();
		this.code = code;
		this.title = title;
		this.description = description;
		this.authors = authors;
		this.category = category;
	}

	public String getCode() {
		return code;
	}
	public String getTitle() {
		return title;
	}
	public String getDescription() {
		return description;
	}
	public String getAuthors() {
		return authors;
	}
	public String getCategory() {
		return category;
	}
	public List<GoGoFile> getFiles() {
		return files;
	}
	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}
}
