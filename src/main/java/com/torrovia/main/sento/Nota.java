/*
 * Serializable pairing of a note's text with the CellaTabella it belongs to; the no-argument
 * constructor leaves the text "" and the cell null.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class Nota implements Serializable {
	private String nota = "";
	private CellaTabella cella;
	
	public Nota(){
		
	}
	public Nota(String nota,CellaTabella cella){
		this.nota=nota;
		this.cella=cella;
	}
	public String getNota() {
		return nota;
	}

	public void setNota(String nota) {
		this.nota = nota;
	}

	public CellaTabella getCella() {
		return cella;
	}

	public void setCella(CellaTabella cella) {
		this.cella = cella;
	}

	

}
