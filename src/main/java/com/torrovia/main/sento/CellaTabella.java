/*
 * Bundles into one Serializable object a type string, a height, a URL, a click type and search
 * text, plus references to the domain objects involved, such as SessioneOrario, Relatore,
 * Espositore, Place, Attendee, Abstract, GoGoFile, News, Meeting and Notifica. Each constructor
 * fills a different subset of fields and leaves the rest at their defaults: an empty string for
 * Strings, null for objects and lists, and 0 for altezza. All other access goes through plain
 * getters and setters, which store and return references without copying. Serialization succeeds
 * only if every non-null referenced object, and every list element, is serializable as well.
 */
package com.torrovia.main.sento;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.Meeting.Meeting;
import com.torrovia.parser.News.News;
import com.torrovia.parser.abstracts.Abstract;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.notifiche.Notifica;
import com.torrovia.parser.speaker.Relatore;

import info.parser.chisiamo.CellaChiSiamo;
import info.parser.espositori.Espositore;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneOrario;
import info.parser.programmi.SessioneSala;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding or
 * removing a field changes it, and instances serialized before the change can no longer be read
 * back.
 */
public class CellaTabella implements Serializable {
	
	/**
	 * The String fields start as "", so their getters return an empty string rather than null,
	 * unless null is passed in through a constructor or setter.
	 */
	private String tipoCella = "";
	private String stringUrl = "";
	private String clickType = "";
	private String cerca = "";
	/**
	 * vuoto is set only by the constructor that also takes a CellaChiSiamo; it has no getter or
	 * setter.
	 */
	private String vuoto = "";
	/**
	 * required, nomeatt, codeAbstract and datestring are filled only through their setters; no
	 * constructor takes them.
	 */
	private String required = "";
	private String nomeatt = "";
	private String codeAbstract = "";
	private String datestring = "";
	
	/**
	 * Object fields start as null and stay null unless a constructor or setter supplies them, so
	 * callers must null-check whichever one they read.
	 */
	private SessioneOrario sessioneOrario = null;
	private SessioneSala sessioneSala = null;
	private RelazioneProgramma relazioneProgramma = null;
	private RelatoreProgramma relatoreProgramma = null;
	private Place luogo = null;
	private CellaChiSiamo cellachisiamo = null;
	private Espositore espositore = null;
	private Relatore relatore = null;
	private RelatoreBio relatorebio = null;
	private Attendee attendee = null;
	private Abstract singleabstract = null;
	private Notifica notifica = null;
	private GoGoFile file = null;
	private News news = null;
	private AdditionalField field = null;
	private Meeting meeting = null;
	
	
	/**
	 * Lfiles and files are two separate lists with their own accessors; setting one does not
	 * affect the other.
	 */
	private List<GoGoFile> Lfiles = null;
	private List<Espositore> espositori = null;
	private List<Place> luoghi = null;
	private List<GoGoFile> files = null;
	
	/**
	 * altezza is package-private, so classes in this package can also change it directly.
	 * Constructors without a height parameter leave it at 0.
	 */
	int altezza;

	/**
	 * Every field keeps its default, so setters must supply whatever values are needed.
	 */
	public CellaTabella() {
		
	}
	
	/**
	 * Leaves cerca, vuoto, luogo, cellachisiamo, singleabstract, file and the setter-only fields
	 * at their defaults.
	 */
	public CellaTabella(
			int altezza, String tipoCella, String stringUrl, String clickType, 
			SessioneOrario sessioneOrario, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Espositore espositore, Relatore relatore,
			RelatoreBio relatorebio, Attendee attendee, List<Espositore> espositori, List<Place> luoghi) {
		
		
		
		this.altezza = altezza;
		this.tipoCella = tipoCella;
		this.stringUrl = stringUrl;
		this.clickType = clickType;
		this.sessioneOrario = sessioneOrario;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.espositore = espositore;
		this.relatore = relatore;
		this.relatorebio = relatorebio;
		this.attendee = attendee;
		this.espositori = espositori;
		this.luoghi = luoghi;
		
		
	}
	
	/**
	 * Same as the constructor above but without relatorebio, attendee and luoghi, which stay null.
	 */
	public CellaTabella(
			int altezza, String tipoCella, String stringUrl, String clickType, 
			SessioneOrario sessioneOrario, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Espositore espositore,
			Relatore relatore, List<Espositore> espositori) {
		
		
		
		this.altezza = altezza;
		this.tipoCella = tipoCella;
		this.stringUrl = stringUrl;
		this.clickType = clickType;
		this.sessioneOrario = sessioneOrario;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.espositore = espositore;
		this.relatore = relatore;
		this.espositori = espositori;
		
	}
	
	/**
	 * Also omits relatore, so relatore, relatorebio, attendee and luoghi all stay null.
	 */
	public CellaTabella(
			int altezza, String tipoCella, String stringUrl, String clickType, 
			SessioneOrario sessioneOrario, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Espositore espositore, List<Espositore> espositori) {
		
		
		
		this.altezza = altezza;
		this.tipoCella = tipoCella;
		this.stringUrl = stringUrl;
		this.clickType = clickType;
		this.sessioneOrario = sessioneOrario;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.espositore = espositore;
		this.espositori = espositori;
		
	}
	
	/**
	 * The widest constructor: it adds cerca, luogo, singleabstract and file to the fields above.
	 * cerca comes right after clickType, and two adjacent String arguments swapped by mistake
	 * would still compile.
	 */
	public CellaTabella(
			int altezza, String tipoCella, String stringUrl, String clickType, String cerca,
			SessioneOrario sessioneOrario, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Place luogo, Espositore espositore, Relatore relatore,
			RelatoreBio relatorebio, Attendee attendee, Abstract singleabstract, GoGoFile file, List<Espositore> espositori, List<Place> luoghi) {
		
		
		this.altezza = altezza;
		this.tipoCella = tipoCella;
		this.stringUrl = stringUrl;
		this.clickType = clickType;
		this.cerca = cerca;
		this.sessioneOrario = sessioneOrario;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.luogo = luogo;
		this.espositore = espositore;
		this.relatore = relatore;
		this.relatorebio = relatorebio;
		this.attendee = attendee;
		this.singleabstract = singleabstract;
		this.file = file;
		this.espositori = espositori;
		this.luoghi = luoghi;
	
	}
	
	/**
	 * Takes no height, URL or click type, so altezza is 0, stringUrl and clickType stay "", and
	 * sessioneOrario and espositore stay null. It is the only constructor that sets cellachisiamo
	 * and vuoto.
	 */
	public CellaTabella(
			String tipoCella, String cerca, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Place luogo, CellaChiSiamo cellachisiamo, Relatore relatore, Attendee attendee, String vuoto) {
		
		
		
		this.tipoCella = tipoCella;
		this.cerca = cerca;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.luogo = luogo;
		this.cellachisiamo = cellachisiamo;
		this.relatore = relatore;
		this.attendee = attendee;
		this.vuoto = vuoto;
		
	}
	
	/**
	 * Takes the same fields as the constructor above, except for an Espositore in place of
	 * CellaChiSiamo and no vuoto.
	 */
	public CellaTabella(
			String tipoCella, String cerca, SessioneSala sessioneSala, RelazioneProgramma relazioneProgramma,
			RelatoreProgramma relatoreProgramma, Place luogo, Espositore espositore, Relatore relatore, Attendee attendee) {
		
		
		
		this.tipoCella = tipoCella;
		this.cerca = cerca;
		this.sessioneSala = sessioneSala;
		this.relazioneProgramma = relazioneProgramma;
		this.relatoreProgramma = relatoreProgramma;
		this.luogo = luogo;
		this.espositore = espositore;
		this.relatore = relatore;
		this.attendee = attendee;
		
	}
	
	/**
	 * Sets only luoghi; every other field keeps its default.
	 */
	public CellaTabella(
			List<Place> luoghi) {

		this.luoghi = luoghi;

	}
	
	
	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	
	public Notifica getNotifica() {
		return notifica;
	}

	public void setNotifica(Notifica notifica) {
		this.notifica = notifica;
	}

	public List<GoGoFile> getLfiles() {
		return Lfiles;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list also show through getLfiles.
	 */
	public void setLfiles(List<GoGoFile> lfiles) {
		this.Lfiles = lfiles;
	}

	public String getCodeAbstract() {
		return codeAbstract;
	}

	public void setCodeAbstract(String codeAbstract) {
		this.codeAbstract = codeAbstract;
	}

	public Abstract getSingleabstract() {
		return singleabstract;
	}

	public String getNomeatt() {
		return nomeatt;
	}

	public void setNomeatt(String nomeatt) {
		this.nomeatt = nomeatt;
	}

	public void setSingleabstract(Abstract singleabstract) {
		this.singleabstract = singleabstract;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting =  meeting;
	}

	public GoGoFile getFile() {
		return file;
	}

	public List<GoGoFile> getFiles() {
		return files;
	}

	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}

	public void setFile(GoGoFile file) {
		this.file = file;
	}

	public AdditionalField getField() {
		return field;
	}
	
	public void setField(AdditionalField field) {
		this.field = field;
	}

	public String getDatestring() {
		return datestring;
	}

	public void setDatestring(String datestring) {
		this.datestring = datestring;
	}

	public Place getLuogo() {
		return luogo;
	}
	
	public void setLuogo(Place luogo) {
		this.luogo = luogo;
	}
	
	public String getCerca() {
		return cerca;
	}

	public void setCerca(String cerca) {
		this.cerca = cerca;
	}
	
	public RelatoreBio getRelatorebio() {
		return relatorebio;
	}

	public void setRelatorebio(RelatoreBio relatorebio) {
		this.relatorebio = relatorebio;
	}
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through it affect this object.
	 */
	public List<Place> getLuoghi() {
		return luoghi;
	}
	
	public void setLuoghi(List<Place> luoghi) {
		this.luoghi = luoghi;
	}
	
	public Attendee getAttendee() {
		return attendee;
	}

	public void setAttendee(Attendee attendee) {
		this.attendee = attendee;
	}
	
	public Relatore getRelatore() {
		return relatore;
	}

	public void setRelatore(Relatore relatore) {
		this.relatore = relatore;
	}
	
	
	/**
	 * Returns 0 for an instance built by a constructor without a height parameter, until
	 * setAltezza is called.
	 */
	public  int getAltezza() {
		return altezza;
	}

	public String getTipoCella() {
		return tipoCella;
	}
	
	public String getStringUrl() {
		return stringUrl;
	}
	
	public void setStringUrl(String stringUrl) {
		this.stringUrl = stringUrl;
	}
	
	public String getClickType() {
		return clickType;
	}

	public SessioneOrario getSessioneOrario() {
		return sessioneOrario;
	}
	
	public SessioneSala getSessioneSala() {
		return sessioneSala;
	}
	
	public RelazioneProgramma getRelazioneProgramma() {
		return relazioneProgramma;
	}
	
	public RelatoreProgramma getRelatoreProgramma() {
		return relatoreProgramma;
	}
	
	public Espositore getEspositore() {
		return espositore;
	}
	
	public List<Espositore> getEspositori() {
		return espositori;
	}
	
	public void setAltezza(int altez) {
		altezza = altez;
	}
	
	public void setTipoCella(String s) {
		tipoCella = s;
	}
	
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}
	
	public void setSessioneOrario(SessioneOrario s) {
		sessioneOrario = s;
	}
	
	public void setSessioneSala(SessioneSala s) {
		sessioneSala = s;
	}
	
	public void setRelazioneProgramma(RelazioneProgramma rp) {
		relazioneProgramma = rp;
	}
	
	public void setRelatoreProgramma(RelatoreProgramma rp) {
		relatoreProgramma = rp;
	}
	
	public void setEspositore(Espositore e) {
		this.espositore = e;
	}
	
	public void setEspositori(List <Espositore> e) {
		this.espositori = e;
	}
}
