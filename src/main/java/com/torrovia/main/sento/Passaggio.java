/*
 * Serializable holder for one passage as five strings: attendee, event, location, event token and
 * time. The five-argument constructor fills them, and the empty one leaves them null.
 */
package com.torrovia.main.sento;

import java.io.Serializable;

public class Passaggio implements Serializable{
	
	String codice_attendee;
	String codice_evento;
	String codice_location;
	String token_evento;
	String orario_passaggio;
	public Passaggio() {
		
	}
	public Passaggio(String codice_attendee, String codice_evento, String codice_location,
			String token_evento, String orario_passaggio) {
		super();
		this.codice_attendee = codice_attendee;
		this.codice_evento = codice_evento;
		this.codice_location = codice_location;
		this.token_evento = token_evento;
		this.orario_passaggio = orario_passaggio;
	}
	

}
