package com.torrovia.main.sento.model;

public class NavDrawerItem{

	private String title = "";
	private int icon = 0;
	private boolean counterVisibility = false;
	private String count = "0";

	public NavDrawerItem(String title, int icon) {
		super();
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}
	public int getIcon() {
		return icon;
	}
	public boolean getCounterVisibility() {
		return counterVisibility;
	}
	public String getCount() {
		return count;
	}
}
