/*
 * Serializable bean describing one configurable field through nine text properties, each with a
 * plain getter and setter. Every property starts as an empty string, so a new instance returns no
 * null until a setter is passed one.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class AdditionalField implements Serializable{

	private String field = "";
	private String key = "";
	private String label = "";
	/**
	 * Required and searchable are held as text, not booleans, so callers compare strings to test
	 * them.
	 */
	private String required = "";
	private String searchable = "";
	private String mode = "";
	private String pos = "";
	private String values = "";
	private String valuesconf = "";

	/**
	 * Leaves every property empty until its setter is called.
	 */
	public AdditionalField(){

	}

	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getRequired() {
		return required;
	}
	public void setRequired(String required) {
		this.required = required;
	}
	public String getSearchable() {
		return searchable;
	}
	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getPos() {
		return pos;
	}
	public void setPos(String pos) {
		this.pos = pos;
	}
	public String getValues() {
		return values;
	}
	public void setValues(String values) {
		this.values = values;
	}
	public String getValuesconf() {
		return valuesconf;
	}
	public void setValuesconf(String valuesconf) {
		this.valuesconf = valuesconf;
	}
}
