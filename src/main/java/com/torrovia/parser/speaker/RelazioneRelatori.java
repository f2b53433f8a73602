/*
 * Serializable record of one talk: title, day, time and code as read from a relazione element,
 * plus a reference back to the speaker who gives it.
 */
package com.torrovia.parser.speaker;

import java.io.Serializable;

public class RelazioneRelatori implements Serializable {

	private   String title="";
	
	private   String giorno = "";
	
	private   String orario = "";
	
	private   String codrelazgogo = "";

	/**
	 * Back reference set by the parser to the owning Relatore, which also holds this talk in its
	 * relazioni list.
	 */
	private   Relatore relatore = null;
	
	public RelazioneRelatori() {
		super();
	}
	
	public RelazioneRelatori(String title, String giorno,
			String orario, String codrelazgogo, Relatore relatore) {
		super();
		this.title = title;
		this.giorno = giorno;
		this.orario = orario;
		this.codrelazgogo = codrelazgogo;
		this.relatore = relatore;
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
	
	public Relatore getRelatore() {
		return relatore;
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
	
	public void setRelatore(Relatore relatore) {
		this.relatore = relatore;
	}

	/**
	 * Includes the speaker's own toString output, so the result depends on how Relatore formats
	 * itself.
	 */
	@Override
	public String toString() {
		return "RelazioneRelatori [title=" + title  + ", giorno=" + giorno
				+ ", orario=" + orario + ", codrelazgogo=" + codrelazgogo + ", relatore="
				+ relatore + "]";
	}

}
