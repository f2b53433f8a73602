/*
 * Serializable result pairing a mail and code with a list of Evento objects; the constructor sets
 * all three, and the list is kept as passed, so it may be null.
 */
package info.parser.login;

import java.io.Serializable;
import java.util.List;

public class Login implements Serializable{

	private String mail = "";
	private String code = "";
	private List<Evento> eventi = null;

	public Login(String mail, String code, List<Evento> eventi) {
		super();
		this.mail = mail;
		this.code = code;
		this.eventi = eventi;
	}

	public String getMail() {
		return mail;
	}
	public String getCode() {
		return code;
	}
	public List<Evento> getEventi() {
		return eventi;
	}
}
