/*
 * Holds one map category from a type element: its label, its places and a sponsor list that
 * MappeParser sets to one list shared by all types. It is Serializable so the parser can cache
 * whole type lists.
 */
package com.torrovia.parser.mappe;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

public class Type implements Serializable {

	private String type = "";
	/**
	 * Null until set; the parser assigns a new list before adding places.
	 */
	private List<Place> places =  null;
	private List<Espositore> espositori =  null;
	
	public Type() {
		super();
	}

	public Type(String type) {
		super();
		this.type = type;
	}

	public Type(String type, List<Place> places) {
		super();
		this.type = type;
		this.places = places;		
		
	}
	
		
	public List<Espositore> getEspositori() {
		return espositori;
	}

	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}

	public String getType() {
		return type;
	}

	public List<Place> getPlaces() {
		return places;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

	@Override
	public String toString() {		
		return "Type [type=" + type + ", places=" + places + "]";
	}

}
