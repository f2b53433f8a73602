/*
 * Serializable holder for one evento: title, date, location, icon and code come from either
 * constructor, the longer one also setting verify and idPartecipante, and lists of Meeting and
 * Notifica objects are attached later through setters. The date is kept as the text it was given.
 */
package info.parser.login;

import com.torrovia.parser.Meeting.Meeting;
import com.torrovia.parser.notifiche.Notifica;
import java.io.Serializable;
import java.util.List;

public class Evento implements Serializable{

	/**
	 * With the five-argument constructor, verify and idPartecipante keep "", so getIdPartecipante
	 * returns "" rather than null; description stays "" until setDescription.
	 */
	private String title = "";
	private String date = "";
	private String location = "";
	private String icon = "";
	private String code = "";
	private String verify = "";
	private String idPartecipante = "";
	private String description = "";
	/**
	 * Both lists stay null until their setters run, and each setter keeps the list it is given
	 * rather than a copy.
	 */
	private List<Meeting> meetings = null;
	private List<Notifica> notifiche = null;

	public Evento(String title, String date, String location, String icon, String code) {
		super();
		this.title = title;
		this.date = date;
		this.location = location;
		this.icon = icon;
		this.code = code;
	}

	public Evento(String title, String date, String location, String icon, String code, String verify, String idPartecipante) {
		super();
		this.title = title;
		this.date = date;
		this.location = location;
		this.icon = icon;
		this.code = code;
		this.verify = verify;
		this.idPartecipante = idPartecipante;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDate() {
		return date;
	}
	public String getLocation() {
		return location;
	}
	public String getIcon() {
		return icon;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getIdPartecipante() {
		return idPartecipante;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<Meeting> getMeetings() {
		return meetings;
	}
	public void setMeetings(List<Meeting> meetings) {
		this.meetings = meetings;
	}
	public List<Notifica> getNotifiche() {
		return notifiche;
	}
	public void setNotifiche(List<Notifica> notifiche) {
		this.notifiche = notifiche;
	}

	@Override
	public String toString() {
		// Anything that prints an Evento as text, such as string concatenation, shows only its
		// title.
		return title;
	}

}
