package com.torrovia.parser.abstracts;

import java.io.Serializable;
import java.util.List;

public class Category implements Serializable{

	private String title = "";
	private List<Abstract> abstracts = null;

	public Category(String title) {
		super();
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	public List<Abstract> getAbstracts() {
		return abstracts;
	}
	public void setAbstracts(List<Abstract> abstracts) {
		this.abstracts = abstracts;
	}
}
