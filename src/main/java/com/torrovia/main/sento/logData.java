package com.torrovia.main.sento;

import java.io.Serializable;

public class logData implements Serializable{

	private String user;
	private String psw;
	private String codEvento;
	private String loggato;
	private String urlImage;
	private String loggatochat;
	private String gogoId;
	private String nome;
	private String cognome;

	public logData(){

	}

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getCodEvento() {
		return codEvento;
	}
	public void setCodEvento(String codEvento) {
		this.codEvento = codEvento;
	}
	public String getLoggato() {
		return loggato;
	}
	public void setLoggato(String loggato) {
		this.loggato = loggato;
	}
	public String getUrlImage() {
		return urlImage;
	}
	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
	public void setLoggatochat(String loggatochat) {
		this.loggatochat = loggatochat;
	}
	public String getGogoId() {
		return gogoId;
	}
	public void setGogoId(String gogoId) {
		this.gogoId = gogoId;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCognome() {
		return cognome;
	}
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
}
