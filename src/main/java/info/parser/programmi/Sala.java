/*
 * Serializable value object for a room on a given Giorno, holding location strings and two session
 * lists that stay null until their setters are called.
 */
package info.parser.programmi;

import java.io.Serializable;
import java.util.List;

public class Sala implements Serializable{

	private String name="";
	private String descluogo ="";
	private String latitudine ="";
	private String longitudine ="";
	private Giorno giorno=null;

	private List<SessioneOrario> sessioniorario = null;
	private List<SessioneSala> sessionisala = null;

	public Sala() {
		super();
	}

	/**
	 * Short form: descluogo, latitudine and longitudine stay empty strings.
	 */
	public Sala(String name, Giorno g) { 
		super();
		this.name = name;
		this.giorno = g;
	}

	/**
	 * Coordinates are kept as the strings passed in; nothing here parses or checks them.
	 */
	public Sala(String name, String descluogo, String latitudine, String longitudine, Giorno g) {
		super();
		this.name = name;
		this.descluogo = descluogo;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.giorno = g;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Giorno getGiorno() {
		return giorno;
	}

	public void setGiorno(Giorno giorno) {
		this.giorno = giorno;
	}

	public String getDescluogo() {
		return descluogo;
	}

	public String getLatitudine() {
		return latitudine;
	}

	public String getLongitudine() {
		return longitudine;
	}

	public void setDescluogo(String descluogo) {
		this.descluogo = descluogo;
	}

	public void setLatitudine(String latitudine) {
		this.latitudine = latitudine;
	}

	public void setLongitudine(String longitudine) {
		this.longitudine = longitudine;
	}

	public List<SessioneOrario> getSessioniorario() {
		return sessioniorario;
	}

	public void setSessioniorario(List<SessioneOrario> sessioniorario) {
		this.sessioniorario = sessioniorario;
	}

	public List<SessioneSala> getSessionisala() {
		return sessionisala;
	}

	public void setSessionisala(List<SessioneSala> sessionisala) {
		this.sessionisala = sessionisala;
	}

	/**
	 * Prints list sizes, or null when a list is unset, rather than the sessions themselves; for
	 * example three entries in sessioniorario print as sessioniorario=3. Because
	 * SessioneOrario.toString prints its sala, printing the elements here would loop back between
	 * the two.
	 */
	@Override
	public String toString() {
		return "Sala [name=" + name + ", descluogo=" + descluogo
				+ ", latitudine=" + latitudine + ", longitudine="
				+ longitudine + ", giorno=" + giorno + ", sessioniorario="
				+ (sessioniorario == null ? null : sessioniorario.size())
				+ ", sessionisala="
				+ (sessionisala == null ? null : sessionisala.size()) + "]";
	}
}
