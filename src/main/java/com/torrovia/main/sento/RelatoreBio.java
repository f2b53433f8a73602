/*
 * Holds one speaker's profile as a mutable, serializable bean. It stores personal, company,
 * location, contact and social fields as strings, plus lists linking the speaker to program
 * entries, other speakers, files and extra fields. Callers fill it either through the full
 * constructor or through the no-argument constructor followed by setters, and read it back through
 * getters. Getters and setters only read and assign fields, with no checks or conversion. Because
 * the class is Serializable, serializing an instance also serializes the non-null lists it holds,
 * so their elements must be serializable too.
 */
package com.torrovia.main.sento;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.speaker.RelazioneRelatori;

import info.parser.programmi.RelazioneProgramma;

import java.io.Serializable;
import java.util.List;

/**
 * Rappresenta l'oggetto relatore (speaker)
 */

public class RelatoreBio   implements Serializable{

	/**
	 * Every string field starts as an empty string, so its getter returns "" rather than null
	 * until a setter or the constructor passes null.
	 */
	private String surname="";
	private String name="";
	private String url="";
	private String codrelgogo="";
	private String nomeazienda="";
	private String ruoloazienda="";
	private String info="";
	private String desc="";
	private String citta="";
	private String paese="";
	private String telefono="";
	private String cellulare="";
	private String web="";
	private String mail="";
	private String mail_address="";
	private String twitter="";
	private String facebook="";
	private String google="";
	private String linkedin="";
	private String qrbadge="";
	private String logged="";
	private String groups="";
	private String hide="";
	private String meetingAv="";
	private String note="";
	
	/**
	 * Unlike the string fields, this list starts as null, and no constructor sets it, so only
	 * setAdditionalFields gives it a value.
	 */
	private List<AdditionalField>additionalFields=null;
	


	/**
	 * The three relation lists default to null; code reading them must handle null when an
	 * instance was built with the no-argument constructor and the list setters were never called.
	 */
	private List<RelazioneProgramma> listarelazioniprogramma=null;
	private List<RelazioneRelatori> listarelazionirelatori = null;
	private List<GoGoFile> listarelazionifiles=null;

	/**
	 * Leaves every field at its declared default: empty strings for the text fields and null for
	 * all four lists.
	 */
	public RelatoreBio()
	{}
	
	
	/**
	 * Sets the basic profile and the three relation lists in one call. mail_address, qrbadge,
	 * logged, groups, hide, meetingAv, note and additionalFields are not parameters, so they keep
	 * their defaults ("" or null) until their setters run.
	 */
	public RelatoreBio(String surname, String name, String url, String codrelgogo, String nomeazienda,
			String ruoloazienda, String info, String desc, String citta, String paese, String telefono,
			String cellulare, String web, String mail, String twitter, String facebook, String google, String linkedin,
			List<RelazioneProgramma> listarelazioniprogramma, List<RelazioneRelatori> listarelazionirelatori,List<GoGoFile> list) {
		super();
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
		// The lists are stored by reference, not copied, so later changes made by the caller to
		// these lists show up in this object.
		this.listarelazioniprogramma = listarelazioniprogramma;
		this.listarelazionirelatori = listarelazionirelatori;
		this.listarelazionifiles = list;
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


	/**
	 * Returns the stored list itself, so changes a caller makes through it alter this object's
	 * state.
	 */
	public List<RelazioneProgramma> getListarelazioniprogramma() {
		return listarelazioniprogramma;
	}


	public List<RelazioneRelatori> getListarelazionirelatori() {
		return listarelazionirelatori;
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


	public void setListarelazioniprogramma(List<RelazioneProgramma> listarelazioniprogramma) {
		this.listarelazioniprogramma = listarelazioniprogramma;
	}


	public void setListarelazionirelatori(List<RelazioneRelatori> listarelazionirelatori) {
		this.listarelazionirelatori = listarelazionirelatori;
	}


	/**
	 * Returns the stored file list itself, or null if it was never set.
	 */
	public List<GoGoFile> getListarelazionifiles() {
		return listarelazionifiles;
	}


	/**
	 * Stores the given reference as is; passing null clears the list.
	 */
	public void setListarelazionifiles(List<GoGoFile> listarelazionifiles) {
		this.listarelazionifiles = listarelazionifiles;
	}


	public String getQrbadge() {
		return qrbadge;
	}


	public void setQrbadge(String qrbadge) {
		this.qrbadge = qrbadge;
	}


	public String getLogged() {
		return logged;
	}


	public void setLogged(String logged) {
		this.logged = logged;
	}


	public String getGroups() {
		return groups;
	}


	public void setGroups(String groups) {
		this.groups = groups;
	}


	public String getHide() {
		return hide;
	}


	public void setHide(String hide) {
		this.hide = hide;
	}


	/**
	 * Stored separately from mail; setting one leaves the other unchanged.
	 */
	public String getMail_address() {
		return mail_address;
	}


	public void setMail_address(String mail_address) {
		this.mail_address = mail_address;
	}


	/**
	 * Null unless setAdditionalFields has been called, since neither constructor assigns it.
	 */
	public List<AdditionalField> getAdditionalFields() {
		return additionalFields;
	}


	public void setAdditionalFields(List<AdditionalField> additionalFields) {
		this.additionalFields = additionalFields;
	}


	public String getMeetingAv() {
		return meetingAv;
	}


	public void setMeetingAv(String meetingAv) {
		this.meetingAv = meetingAv;
	}


	public String getNote() {
		return note;
	}


	public void setNote(String note) {
		this.note = note;
	}


	/**
	 * Builds a text view of the profile for logging or debugging.
	 */
	@Override
	public String toString() {
		// Covers the fields from surname through linkedin and the program and speaker relation
		// lists, each list rendered through its own toString. The file list, additional fields,
		// mail_address, qrbadge, logged, groups, hide, meetingAv and note do not appear in the
		// output.
		return "RelatoreBio [surname=" + surname + ", name=" + name + ", url=" + url + ", codrelgogo=" + codrelgogo
				+ ", nomeazienda=" + nomeazienda + ", ruoloazienda=" + ruoloazienda + ", info=" + info + ", desc="
				+ desc + ", citta=" + citta + ", paese=" + paese + ", telefono=" + telefono + ", cellulare=" + cellulare
				+ ", web=" + web + ", mail=" + mail + ", twitter=" + twitter + ", facebook=" + facebook + ", google="
				+ google + ", linkedin=" + linkedin + ", listarelazioniprogramma=" + listarelazioniprogramma
				+ ", listarelazionirelatori=" + listarelazionirelatori + "]";
	}


	



}
