/*
 * Serializable value object for one speaker entry, holding nine String fields that start as empty
 * strings, so getters return "" rather than null until a setter or the constructor passes
 * something else.
 */
package info.parser.programmi;

import java.io.Serializable;

public class RelatoreProgramma implements Serializable{
	
	private String name="";
	private String surname="";
	private String url="";
	private String codrelgogo="";
	private String nomeazienda="";
	private String ruoloazienda="";
	private String citta ="";
	private String paese="";
	private String meetingAv = "";
	
	public RelatoreProgramma() {
		super();
	}

	/**
	 * Fills eight fields; meetingAv is not a parameter and stays "" unless setMeetingAv is called.
	 */
	public RelatoreProgramma(String name, String surname, String url,
			String codrelgogo, String nomeazienda, String ruoloazienda,
			String citta, String paese) {
		super();
		this.name = name;
		this.surname = surname;
		this.url = url;
		this.codrelgogo = codrelgogo;
		this.nomeazienda = nomeazienda;
		this.ruoloazienda = ruoloazienda;
		this.citta = citta;
		this.paese = paese;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getUrl() {
		return url;
	}

	public String getCodrelgogo() {
		return codrelgogo;
	}

	public String getNomeazienda() {
		return nomeazienda;
	}

	public String getRuoloazienda() {
		return ruoloazienda;
	}

	public String getCitta() {
		return citta;
	}

	public String getPaese() {
		return paese;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCodrelgogo(String codrelgogo) {
		this.codrelgogo = codrelgogo;
	}

	public void setNomeazienda(String nomeazienda) {
		this.nomeazienda = nomeazienda;
	}

	public void setRuoloazienda(String ruoloazienda) {
		this.ruoloazienda = ruoloazienda;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}

	public void setPaese(String paese) {
		this.paese = paese;
	}

	/**
	 * Lists the eight constructor fields only; meetingAv is left out of the text.
	 */
	@Override
	public String toString() {
		return "RelatoreProgramma [name=" + name + ", surname=" + surname
				+ ", url=" + url + ", codrelgogo=" + codrelgogo
				+ ", nomeazienda=" + nomeazienda + ", ruoloazienda="
				+ ruoloazienda + ", citta=" + citta + ", paese=" + paese + "]";
	}

	public String getMeetingAv() {
		return meetingAv;
	}

	/**
	 * The only way to set meetingAv, since neither constructor takes it.
	 */
	public void setMeetingAv(String meetingAv) {
		this.meetingAv = meetingAv;
	}
	
	
	
	
}
