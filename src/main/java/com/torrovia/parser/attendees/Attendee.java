/*
 * Holds one participant's profile as a Serializable bean. Every scalar value is a String that
 * starts as "", so a getter on a fresh object returns "" rather than null unless a constructor or
 * setter stored null. The related collections (relazioni, espositori, files, additional fields and
 * guests) start as null and hold whatever list a caller sets. AttendeesSingleParser builds the
 * main attendee with the 18-string constructor. It then sets the remaining attributes and lists
 * through setters and appends entries to the lists returned by the getters.
 */
package com.torrovia.parser.attendees;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.AdditionalField;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

public class Attendee implements Serializable {
	/**
	 * Values such as hide, logged, arrived and privacy are kept as raw strings with no conversion,
	 * so any check on them is a string comparison made by the caller.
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
	private String email_address = "";
	private String twitter = "";
	private String facebook = "";
	private String meetingAv = "";
	private String qrbadge = "";
	private String logged = "";
	private String groups = "";
	private String hide = "";
	private String google = "";
	private String linkedin = "";
	private String arrived = "";
	private String ticket = "";
	private String list = "";
	private String type = "";
	private String privacy = "";
	private String note = "";
	private String mail_address = "";

	/**
	 * These lists stay null until set, so code reading them must check for null. For the main
	 * attendee the parser always sets relazioni to a new list. It sets files, additionalFields and
	 * guests only when the matching XML element exists.
	 */
	private List<RelazioneAttendees> relazioni = null;
	private List<Espositore> espositori = null;
	private List<GoGoFile> files = null;
	private List<AdditionalField> additionalFields = null;
	private List<Attendee> guests = null;

	public Attendee() {

	}

	/**
	 * Takes the 18 profile strings by position, in the order surname, name, url, codrelgogo,
	 * nomeazienda, ruoloazienda, info, desc, citta, paese, telefono, cellulare, web, mail,
	 * twitter, facebook, google, linkedin. Because all are String, swapping two arguments compiles
	 * without any warning. Fields not listed keep "" and the lists stay null.
	 */
	public Attendee(String thesurname,
 String thename, String theurl,
 String thecodrelgogo, String thenomeazienda,
 String theruoloazienda,
 String theinfo, String thedesc,
 String thecitta, String thepaese,
 String thetelefono, String thecellulare,
 String theweb, String themail,
 String thetwitter, String thefacebook,
 String thegoogle, String thelinkedin) {
		super();
		this.surname = thesurname;
		this.name = thename;
		this.url = theurl;
		this.codrelgogo = thecodrelgogo;
		this.nomeazienda = thenomeazienda;
		this.ruoloazienda = theruoloazienda;
		this.info = theinfo;
		this.desc = thedesc;
		this.citta = thecitta;
		this.paese = thepaese;
		this.telefono = thetelefono;
		this.cellulare = thecellulare;
		this.web = theweb;
		this.mail = themail;
		this.twitter = thetwitter;
		this.facebook = thefacebook;
		this.google = thegoogle;
		this.linkedin = thelinkedin;

	}

	/**
	 * Same positional order as the 18-string constructor, with the relazioni list added as the
	 * last argument. The list is stored by reference, so later changes made by the caller show
	 * through getRelazioni.
	 */
	public Attendee(String surname_, String name_, String url_,
			 String codrelgogo_, String nomeazienda_,
			 String ruoloazienda_, String info_,
		 String desc_, String citta_,
			 String paese_, String telefono_, String cellulare_,
			 String web_, String mail_, String twitter_,
			 String facebook_, String google_, String linkedin_,
		 List<RelazioneAttendees> rea) {
		super();
		this.surname = surname_;
		this.name = name_;
		this.url = url_;
		this.codrelgogo = codrelgogo_;
		this.nomeazienda = nomeazienda_;
		this.ruoloazienda = ruoloazienda_;
		this.info = info_;
		this.desc = desc_;
		this.citta = citta_;
		this.paese = paese_;
		this.telefono = telefono_;
		this.cellulare = cellulare_;
		this.web = web_;
		this.mail = mail_;
		this.twitter = twitter_;
		this.facebook = facebook_;
		this.google = google_;
		this.linkedin = linkedin_;
		this.relazioni = rea;

	}

	public String getMail_address() {
		return mail_address;
	}

	public void setMail_address(String mail_address) {
		this.mail_address = mail_address;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the stored list itself, or null if it was never set. The parser relies on this by
	 * adding each guest to the list it gets back here.
	 */
	public List<Attendee> getGuests() {
		return guests;
	}

	public void setGuests(List<Attendee> guests) {
		this.guests = guests;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Gives the live list, not a copy. After calling setAdditionalFields, the parser appends each
	 * field entry directly to it.
	 */
	public List<AdditionalField> getAdditionalFields() {
		return additionalFields;
	}

	public void setAdditionalFields(List<AdditionalField> additionalFields) {
		this.additionalFields = additionalFields;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getArrived() {
		return arrived;
	}

	public void setArrived(String arrived) {
		this.arrived = arrived;
	}

	public String getMeetingAv() {
		return meetingAv;
	}

	public void setMeetingAv(String meetingAv) {
		this.meetingAv = meetingAv;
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
	 * Null unless a files element was parsed. The parser adds each GoGoFile to the list returned
	 * here.
	 */
	public List<GoGoFile> getFiles() {
		return files;
	}


	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}


	public List<Espositore> getEspositori() {
		return espositori;
	}

	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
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
	 * Null for objects made by the no-argument or 18-string constructor until setRelazioni is
	 * called. Each RelazioneAttendees the parser adds here points back to this attendee through
	 * its relatore field.
	 */
	public List<RelazioneAttendees> getRelazioni() {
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


	public void setRelazioni(List<RelazioneAttendees> relazioni) {
		this.relazioni = relazioni;
	}


	/**
	 * Prints only the constructor fields plus relazioni. Values set only through setters, such as
	 * ticket, type, hide or the other lists, are left out.
	 */
	@Override
	public String toString() {
		return "Attendee [surname="
				+ surname + ", name=" + name
				+ ", url=" + url + ", codrelgogo="
				+ codrelgogo + ", nomeazienda=" + nomeazienda
				+ ", ruoloazienda=" + ruoloazienda + ", info=" + info
				+ ", desc=" + desc + ", citta=" + citta
				+ ", paese=" + paese + ", telefono=" + telefono
				+ ", cellulare=" + cellulare + ", web=" + web
				+ ", mail=" + mail + ", twitter=" + twitter
				+ ", facebook=" + facebook + ", google=" + google
				+ ", linkedin=" + linkedin
				+ ", relazioni=" + relazioni + "]";
	}


}
