/*
 * Holds one record of profile strings plus three related lists, built either through a constructor
 * that fills the strings or through the no-argument constructor followed by setters. Every string
 * field starts as "" and every list starts as null, so an object built with the short constructor
 * or the no-argument constructor has null lists until they are set. The class is Serializable, so
 * instances can be written and read back with Java object streams, and the elements of each list
 * must be serializable as well.
 */
package com.torrovia.parser.speaker;

import com.torrovia.main.gogofiles.GoGoFile;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

/**
 * No explicit serialVersionUID is declared, so the default one is computed from the class
 * structure, and adding or removing fields can stop objects saved earlier from deserializing.
 */
public class Relatore implements Serializable{
	
	/**
	 * All 19 string fields default to "", so getters return "" rather than null unless null is
	 * passed in explicitly.
	 */
	private String surname = "";
	private String name = "";
	private String url = "";
	private String codrelgogo = "";
	private String nomeazienda = "";
	private String ruoloazienda = "";
	private String info = "";
	private String desc = "";
	private String citta = "";
	private String paese = "";
	private String telefono = "";
	private String cellulare = "";
	private String web = "";
	private String mail = "";
	private String twitter = "";
	private String facebook = "";
	private String google = "";
	private String linkedin = "";
	/**
	 * The only string field that neither constructor sets, so it is filled only through
	 * setMeetingAv.
	 */
	private String meetingAv = "";
	
	
	/**
	 * Null by default, so callers must check for null; only the second constructor or the setters
	 * fill these lists.
	 */
	private List<RelazioneRelatori> relazioni = null;
	private List<Espositore> espositori = null;
	private List<GoGoFile> files = null;
	
	

	/**
	 * Returns the stored list reference itself, so changes made through it affect this object.
	 */
	public List<GoGoFile> getFiles() {
		return files;
	}
	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}
	
	public String getMeetingAv() {
		return meetingAv;
	}
	public void setMeetingAv(String meetingAv) {
		this.meetingAv = meetingAv;
	}
	public List<Espositore> getEspositori() {
		return espositori;
	}
	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}
	
	/**
	 * Leaves every field at its default: strings "" and lists null.
	 */
	public Relatore(){}
	
	//senza relazioni
	public Relatore(String surname, String name, String url, String codrelgogo,
			String nomeazienda, String ruoloazienda, String info, String desc,
			String citta, String paese, String telefono, String cellulare,
			String web, String mail, String twitter, String facebook,
			String google, String linkedin) {
		// Fills 18 of the string fields; relazioni stays null and meetingAv stays "".
		this.surname = surname;
		this.name = name;
		this.url = url;
		this.codrelgogo = codrelgogo;
		this.nomeazienda = nomeazienda;
		this.ruoloazienda = ruoloazienda;
		this.info = info;
		this.desc = desc;
		this.citta = citta;
		this.paese = paese;
		this.telefono = telefono;
		this.cellulare = cellulare;
		this.web = web;
		this.mail = mail;
		this.twitter = twitter;
		this.facebook = facebook;
		this.google = google;
		this.linkedin = linkedin;
	}
	
	//con relazioni
	public Relatore(String surname, String name, String url, String codrelgogo,
			String nomeazienda, String ruoloazienda, String info, String desc,
			String citta, String paese, String telefono, String cellulare,
			String web, String mail, String twitter, String facebook,
			String google, String linkedin, List<RelazioneRelatori> relazioni) {
		this.surname = surname;
		this.name = name;
		this.url = url;
		this.codrelgogo = codrelgogo;
		this.nomeazienda = nomeazienda;
		this.ruoloazienda = ruoloazienda;
		this.info = info;
		this.desc = desc;
		this.citta = citta;
		this.paese = paese;
		this.telefono = telefono;
		this.cellulare = cellulare;
		this.web = web;
		this.mail = mail;
		this.twitter = twitter;
		this.facebook = facebook;
		this.google = google;
		this.linkedin = linkedin;
		// Stores the caller's list reference as it is, so later changes to that list show through
		// getRelazioni.
		this.relazioni = relazioni;
	}
	
	public String getSurname() {
		return surname;
	}
	public String getName() {
		return name;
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
	public String getInfo() {
		return info;
	}
	public String getDesc() {
		return desc;
	}
	public String getCitta() {
		return citta;
	}
	public String getPaese() {
		return paese;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getCellulare() {
		return cellulare;
	}
	public String getWeb() {
		return web;
	}
	public String getMail() {
		return mail;
	}
	public String getTwitter() {
		return twitter;
	}
	public String getFacebook() {
		return facebook;
	}
	public String getGoogle() {
		return google;
	}
	public String getLinkedin() {
		return linkedin;
	}
	public List<RelazioneRelatori> getRelazioni() {
		return relazioni;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setInfo(String info) {
		this.info = info;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setCitta(String citta) {
		this.citta = citta;
	}
	public void setPaese(String paese) {
		this.paese = paese;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}
	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}
	public void setGoogle(String google) {
		this.google = google;
	}
	public void setLinkedin(String linkedin) {
		this.linkedin = linkedin;
	}
	/**
	 * Accepts null, which restores the state the short constructor leaves.
	 */
	public void setRelazioni(List<RelazioneRelatori> relazioni) {
		this.relazioni = relazioni;
	}
	
	/**
	 * Lists the 18 constructor strings and relazioni, whose elements print through their own
	 * toString; meetingAv, espositori and files are left out.
	 */
	@Override
	public String toString() {
		return "Relatore [surname=" + surname + ", name=" + name + ", url="
				+ url + ", codrelgogo=" + codrelgogo + ", nomeazienda="
				+ nomeazienda + ", ruoloazienda=" + ruoloazienda + ", info="
				+ info + ", desc=" + desc + ", citta=" + citta + ", paese="
				+ paese + ", telefono=" + telefono + ", cellulare=" + cellulare
				+ ", web=" + web + ", mail=" + mail + ", twitter=" + twitter
				+ ", facebook=" + facebook + ", google=" + google
				+ ", linkedin=" + linkedin + ", relazioni=" + relazioni + "]";
	}
	
	
	
}
