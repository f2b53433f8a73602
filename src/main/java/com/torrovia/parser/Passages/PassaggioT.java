package com.torrovia.parser.Passages;

import java.io.Serializable;

public class PassaggioT implements Serializable{

	private String datetime = "";
	private String direction = "";
	private String locationID = "";
	private String locationName = "";

	public PassaggioT(){

	}

	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}
	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
