/*
 * Serializable day entry named at construction, with a date, a list of Sala and a list of
 * Espositore set later; both lists stay null until their setters run.
 */
package info.parser.programmi;

import info.parser.espositori.Espositore;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Giorno implements Serializable{

	private String name = "";
	private String date = "";
	/**
	 * setSale keeps the caller's ArrayList itself, so getSale hands back that same list.
	 */
	private ArrayList<Sala> sale = null;
	private List<Espositore> espositore = null;

	public Giorno(String name) {
		super();
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<Sala> getSale() {
		return sale;
	}
	public void setSale(ArrayList<Sala> sale) {
		this.sale = sale;
	}
	public List<Espositore> getEspositore() {
		return espositore;
	}
	public void setEspositore(List<Espositore> espositore) {
		this.espositore = espositore;
	}
}
