/*
 * Holds one session linked to an attendee. Title, giorno, orario and codrelazgogo come from the
 * constructor, codlocation only through its setter, and all start as "". The attendee field, read
 * and written through getRelatore and setRelatore, is the back-reference the parser points at the
 * attendee whose list holds this object.
 */
package com.torrovia.parser.attendees;

import java.io.Serializable;

public class RelazioneAttendees implements Serializable {
	
	private String title = "";
	private String giorno = "";
	private String orario = "";
	private String codrelazgogo = "";
	private String codlocation = "";
	// attendee coinvolto 
	private Attendee attendee = null;
	
	
	
	public RelazioneAttendees() {		
	}
	
	/**
	 * Stores the given attendee reference without copying it; the no-argument constructor leaves
	 * it null.
	 */
	public RelazioneAttendees(String title_p, String giorno_p, String orario_p, String theCodrelazgogo, Attendee thea) {
		super();
		this.title = title_p;
		this.giorno = giorno_p;
		this.orario = orario_p;
		this.codrelazgogo = theCodrelazgogo;
		this.attendee = thea;
	}
	
	
	


	public String getCodlocation() {
		return codlocation;
	}

	public void setCodlocation(String codlocation) {
		this.codlocation = codlocation;
	}

	public String getTitle() {
		return title;
	}

	public String getGiorno() {
		return giorno;
	}

	public String getOrario() {
		return orario;
	}

	public String getCodrelazgogo() {
		return codrelazgogo;
	}

	

	public Attendee getRelatore() {
		return attendee;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGiorno(String giorno) {
		this.giorno = giorno;
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}

	public void setCodrelazgogo(String codrelazgogo) {
		this.codrelazgogo = codrelazgogo;
	}

	public void setRelatore(Attendee relatore) {
		this.attendee = relatore;
	}

	

	/**
	 * Leaves out codlocation and includes the attendee's own toString.
	 */
	@Override
	public String toString() {
		return "RelazioneAttendees [title="
				+ title + ", giorno=" + giorno
				+ ", orario=" + orario + ", codrelazgogo="
				+ codrelazgogo + ", attendee=" + attendee
				+ "]";
	}
	
	

}
