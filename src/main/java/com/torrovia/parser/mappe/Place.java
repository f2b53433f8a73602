/*
 * Holds one place on an event map as strings read from a place element: name, address,
 * coordinates, contacts, category, flag, map data, a message and a hide value. MappeParser fills
 * it through the fifteen-argument constructor plus setMessaggi and setHide, builds search text
 * from it, and queues a map file when typemap is "f". It is Serializable because lists of types
 * holding places are cached to files, and its type field points back to the owning Type, so
 * serializing a place also writes that type.
 */
package com.torrovia.parser.mappe;

import info.parser.programmi.Giorno;

import java.io.Serializable;
import java.util.List;

public class Place implements Serializable{
	/**
	 * Every string field starts as an empty string, so fields a constructor does not set read as
	 * "" rather than null.
	 */
	private String nome = "";

	private String indirizzo = "";
	private String latitudine = "";
	private String longitudine = "";
	private String gogomap = "";

	private String tel = "";
	private String web = "";
	private String descrizione = "";
	private String categoria = "";
	private String flag = "";
	private String typemap = "";
	private String pathmap = "";
	/**
	 * Width and height are kept as the raw attribute strings and are not parsed as numbers here.
	 */
	private String pathmap_width = "";
	private String pathmap_height = "";
	
	private String messaggi = "";
	
	private String hide = "";
	
	/**
	 * Defaults to false and is read and written only through its accessors.
	 */
	private boolean findplace = false;
	
	public boolean isFindplace() {
		return findplace;
	}


	public void setFindplace(boolean findplace) {
		this.findplace = findplace;
	}

	/**
	 * Stays null until setListagiorni is called; no constructor sets it.
	 */
	private List<Giorno> listagiorni = null;


	public List<Giorno> getListagiorni() {
		return listagiorni;
	}


	public void setListagiorni(List<Giorno> listagiorni) {
		this.listagiorni = listagiorni;
	}


	/**
	 * Back-reference to the owning Type; the parser passes the type whose places list receives
	 * this place.
	 */
	private Type type = null;

	public Place() {
		super();
	}
	
	
	
	

	/**
	 * Leaves gogomap, typemap, pathmap, the map sizes and type at their defaults.
	 */
	public Place(String nome, String indirizzo, String latitudine,
			String longitudine, String tel, String web, String descrizione,
			String categoria, String flag) {
		super();
		this.nome = nome;
		
		this.indirizzo = indirizzo;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.tel = tel;
		this.web = web;
		this.descrizione = descrizione;
		this.categoria = categoria;
		this.flag = flag;
	}

	public Place(String nome, String indirizzo, String latitudine,
			String longitudine, String tel, String web, String descrizione,
			String categoria, String flag, Type type) {
		super();
		this.nome = nome;
		this.indirizzo = indirizzo;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.tel = tel;
		this.web = web;
		this.descrizione = descrizione;
		this.categoria = categoria;
		this.flag = flag;
		this.type = type;
	}
	
	
	
	
	
	


	/**
	 * The first argument is the gogomap value; MappeParser passes attributes in the order gogomap,
	 * nome, indirizzo, latitude, longitude, tel, web, descrizione, categoria, flag, typemap,
	 * pathmap, pathmap_width, pathmap_height.
	 */
	public Place(String gg,String nome, String indirizzo, String latitudine,
			String longitudine, String tel, String web, String descrizione,
			String categoria, String flag, String typemap, String pathmap, String pathmap_width, String pathmap_height, Type type) {
		super();
		
		this.gogomap= gg;
		this.nome = nome;
		this.indirizzo = indirizzo;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.tel = tel;
		this.web = web;
		this.descrizione = descrizione;
		this.categoria = categoria;
		this.flag = flag;
		this.typemap = typemap;
		this.pathmap = pathmap;
		this.pathmap_width = pathmap_width;
		this.pathmap_height = pathmap_height;
		this.type = type;
	}




	


	public  String getGogomap() {
		return gogomap;
	}


	public  void setGogomap(String gogomap) {
		this.gogomap = gogomap;
	}




	public String getTypemap() {
		return typemap;
	}

	public String getPathmap() {
		return pathmap;
	}

	public String getPathmap_width() {
		return pathmap_width;
	}

	public String getPathmap_height() {
		return pathmap_height;
	}

	public void setTypemap(String typemap) {
		this.typemap = typemap;
	}

	public void setPathmap(String pathmap) {
		this.pathmap = pathmap;
	}

	public void setPathmap_width(String pathmap_width) {
		this.pathmap_width = pathmap_width;
	}

	public void setPathmap_height(String pathmap_height) {
		this.pathmap_height = pathmap_height;
	}

	public String getNome() {
		return nome;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public String getLatitudine() {
		return latitudine;
	}

	public String getLongitudine() {
		return longitudine;
	}

	public String getTel() {
		return tel;
	}

	public String getWeb() {
		return web;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public String getCategoria() {
		return categoria;
	}

	public String getFlag() {
		return flag;
	}

	public Type getType() {
		return type;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}

	public void setLatitudine(String latitudine) {
		this.latitudine = latitudine;
	}

	public void setLongitudine(String longitudine) {
		this.longitudine = longitudine;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setType(Type type) {
		this.type = type;
	}


	public String getHide() {
		return hide;
	}
	
	/**
	 * Holds the raw hide attribute text; no value is interpreted here.
	 */
	public void setHide(String hide) {
		this.hide = hide;
	}


	public String getMessaggi() {
		return messaggi;
	}

	/**
	 * Set by the parser from the place's message attribute.
	 */
	public void setMessaggi(String messaggi) {
		this.messaggi = messaggi;
	}
	


}
