/*
 * Holds the data of one session as plain mutable state, filled either through one of the five
 * constructors or through the setters, with no logic beyond storing and returning values. String
 * fields start as empty strings, while dataS, sala and the four lists start as null, so readers
 * must null-check those before use. Each constructor only assigns the values passed in, and every
 * field it skips keeps its initializer default. Instances implement Serializable, so the
 * referenced Sala, the lists and their elements must also be serializable for a whole object to be
 * written out.
 */
package info.parser.programmi;

import com.torrovia.main.gogofiles.CardClass;
import com.torrovia.main.gogofiles.GoGoFile;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing members changes it and makes older serialized streams unreadable.
 */
public class SessioneSala implements Serializable {

	/**
	 * Leaves every field at its declared default: "" for strings, 0 for the two counters, and null
	 * for dataS, sala and the lists.
	 */
	public SessioneSala() {
		
	}
	/**
	 * Sets only the core session fields, sala and data; the location fields, tags, header sizes
	 * and state flags all stay "".
	 */
	public SessioneSala(String title, String detailsess, String orario, String codsess, String codsessgogo, Sala sala, String data) {
		this.title=title;
		this.detailsess=detailsess;
		this.orario=orario;
		this.codsess=codsess;
		this.codsessgogo=codsessgogo;
		this.sala=sala;
		this.data=data;
	}
	/**
	 * Same as the previous constructor plus salas, descluogo, latitudine and longitudine; luogo is
	 * not among them and stays "".
	 */
	public SessioneSala(String title, String detailsess, String orario, String codsess, String codsessgogo, String salas,String descluogo,String latitudine,String longitudine, Sala sala, String data) {
		this.title=title;
		this.detailsess=detailsess;
		this.orario=orario;
		this.codsess=codsess;
		this.codsessgogo=codsessgogo;
		this.salas=salas;
		this.descluogo=descluogo;
		this.latitudine=latitudine;
		this.longitudine=longitudine;
		this.sala=sala;
		this.data=data;
	}
	/**
	 * Here data is the last parameter, while in the constructor below it is the sixth and esploso
	 * comes before sala. Almost every parameter is a String, so the compiler cannot catch a
	 * swapped argument, and the order must match the chosen constructor exactly.
	 */
	public SessioneSala(String title, String detailsess, String orario, String codsess, String codsessgogo, String salas,String descluogo,String latitudine,String longitudine, Sala sala, String tag1, String tag2, String tag3, String tag4,  String cTag1, String cTag2, String cTag3, String cTag4, String mess, String header,  String header_width, String header_height, String esploso, String data) {
		this.title=title;
		this.detailsess=detailsess;
		this.orario=orario;
		this.codsess=codsess;
		this.codsessgogo=codsessgogo;
		this.salas=salas;
		this.descluogo=descluogo;
		this.latitudine=latitudine;
		this.longitudine=longitudine;
		this.sala=sala;
		this.tag1=tag1;
		this.tag2=tag2;
		this.tag3=tag3;
		this.tag4=tag4;
		this.cTag1=cTag1;
		this.cTag2=cTag2;
		this.cTag3=cTag3;
		this.cTag4=cTag4;
		this.mess=mess;
		this.header=header;
		this.header_width=header_width;
		this.header_height=header_height;
		this.esploso=esploso;
		this.data=data;
	}
	
	/**
	 * Takes the same tag, message, header and esploso values as the constructor above, but in a
	 * different order and without the location strings, which stay "".
	 */
	public SessioneSala(String title, String detailsess, String orario, String codsess, String codsessgogo, String data, String tag1, String tag2, String tag3, String tag4, 
			String cTag1, String cTag2, String cTag3, String cTag4, String mess, String esploso, Sala sala, String header, String header_width, String header_height) {
		this.title=title;
		this.detailsess=detailsess;
		this.orario=orario;
		this.codsess=codsess;
		this.codsessgogo=codsessgogo;
		this.data=data;
		this.tag1=tag1;
		this.tag2=tag2;
		this.tag3=tag3;
		this.tag4=tag4;
		this.cTag1=cTag1;
		this.cTag2=cTag2;
		this.cTag3=cTag3;
		this.cTag4=cTag4;
		this.mess=mess;
		this.esploso=esploso;
		this.sala=sala;
		this.header=header;
		this.header_width=header_width;
		this.header_height=header_height;
	}
	
	/**
	 * Field initializers run before any constructor body, so these "" defaults survive only for
	 * the fields the chosen constructor does not assign.
	 */
	private String title="";
	private String detailsess="";
	private String orario="";
	private String codsess="";
	private String codsessgogo="";
	private String salas="";
	private String luogo="";
	/**
	 * totPunteggio is kept as a String, unlike totCard and totSolved below, so a caller must parse
	 * it before doing arithmetic.
	 */
	private String totPunteggio="";
	private String descluogo="";
	private String latitudine="";
	private String longitudine="";
	private String data="";
	private String tag1="";
	private String tag2="";
	private String tag3="";
	private String tag4="";
	private String cTag1="";
	private String cTag2="";
	private String cTag3="";
	private String cTag4="";
	private String mess="";
	private String esploso="";
	private String header="";
	private String header_width="";
	private String header_height="";
	private String hide="";
	private String solved="";
	private String uploaded="";
	private String viewed="";
	/**
	 * Unlike its neighbours, dataS has no initializer. It is null until setDataS is called,
	 * because no constructor sets it.
	 */
	private String dataS;
	
	private String primacarta = "";
	/**
	 * Both counters start at 0 and change only through their setters; nothing here keeps totSolved
	 * at or below totCard.
	 */
	private int    totCard    = 0;
	private int    totSolved  = 0;
	
	/**
	 * sala is null after the no-arg constructor, and it is also null after any other constructor
	 * that is passed null for it.
	 */
	private Sala sala=null;
	
	/**
	 * These lists stay null, not empty, until their setters run, so iterating getRelazioni or
	 * getEspositori on a fresh object throws NullPointerException.
	 */
	private List<RelazioneProgramma> relazioni=null;
	private List<Espositore> espositori=null;
	
	/**
	 * files and cards have no constructor parameter and are set only through setFiles and
	 * setCards.
	 */
	private List<GoGoFile> files=null;
	private List<CardClass> cards=null;

	
	public String getTotPunteggio() {
		return totPunteggio;
	}
	public void setTotPunteggio(String totPunteggio) {
		this.totPunteggio = totPunteggio;
	}
	public String getHide() {
		return hide;
	}
	public void setHide(String hide) {
		this.hide = hide;
	}
	public String getDataS() {
		return dataS;
	}
	public void setDataS(String dataS) {
		this.dataS = dataS;
	}
	
	public String getLuogo() {
		return luogo;
	}
	public void setLuogo(String luogo) {
		this.luogo = luogo;
	}
	
	
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public String getHeader_width() {
		return header_width;
	}
	public void setHeader_width(String header_width) {
		this.header_width = header_width;
	}
	public String getHeader_height() {
		return header_height;
	}
	public void setHeader_height(String header_height) {
		this.header_height = header_height;
	}
	/**
	 * Returns the stored list reference itself, so changes a caller makes to it also change this
	 * object's list.
	 */
	public List<GoGoFile> getFiles() {
		return files;
	}
	/**
	 * Stores the caller's list as is, so later changes to that list show through getFiles.
	 */
	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}
	public int getTotCard() {
		return totCard;
	}
	public void setTotCard(int totCard) {
		this.totCard = totCard;
	}
	public int getTotSolved() {
		return totSolved;
	}
	public void setTotSolved(int totSolved) {
		this.totSolved = totSolved;
	}
	public String getPrimacarta() {
		return primacarta;
	}
	public void setPrimacarta(String primacarta) {
		this.primacarta = primacarta;
	}
	public String getTag1() {
		return tag1;
	}
	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}
	public String getTag2() {
		return tag2;
	}
	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}
	public String getTag3() {
		return tag3;
	}
	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}
	public String getTag4() {
		return tag4;
	}
	public void setTag4(String tag4) {
		this.tag4 = tag4;
	}
	public String getcTag1() {
		return cTag1;
	}
	public void setcTag1(String cTag1) {
		this.cTag1 = cTag1;
	}
	public String getcTag2() {
		return cTag2;
	}
	public void setcTag2(String cTag2) {
		this.cTag2 = cTag2;
	}
	public String getcTag3() {
		return cTag3;
	}
	public void setcTag3(String cTag3) {
		this.cTag3 = cTag3;
	}
	public String getcTag4() {
		return cTag4;
	}
	public void setcTag4(String cTag4) {
		this.cTag4 = cTag4;
	}
	public String getMess() {
		return mess;
	}
	public void setMess(String mess) {
		this.mess = mess;
	}
	public String getEsploso() {
		return esploso;
	}
	public void setEsploso(String esploso) {
		this.esploso = esploso;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	/**
	 * Returns "" when the object was built by a constructor without location parameters and
	 * setSalas was never called; the same holds for the three getters below.
	 */
	public String getSalas() {
		return salas;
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

	public void setSalas(String salas) {
		this.salas = salas;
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
	public String getTitle() {
		return title;
	}

	public String getDetailsess() {
		return detailsess;
	}

	public String getOrario() {
		return orario;
	}

	public String getCodsess() {
		return codsess;
	}

	public String getCodsessgogo() {
		return codsessgogo;
	}
	/**
	 * May return null, as explained at the field.
	 */
	public Sala getSala() {
		return sala;
	}
	public List<RelazioneProgramma> getRelazioni() {
		return relazioni;
	}
	public List<Espositore> getEspositori() {
		return espositori;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetailsess(String detailsess) {
		this.detailsess = detailsess;
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}

	public void setCodsess(String codsess) {
		this.codsess = codsess;
	}

	public void setCodsessgogo(String codsessgogo) {
		this.codsessgogo = codsessgogo;
	}

	public void setSala(Sala sala) {
		this.sala = sala;
	}

	public void setRelazioni(List<RelazioneProgramma> relazioni) {
		this.relazioni = relazioni;
	}

	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}
	/**
	 * Like getFiles, returns the shared list reference, or null before setCards runs.
	 */
	public List<CardClass> getCards() {
		return cards;
	}
	public void setCards(List<CardClass> cards) {
		this.cards = cards;
	}
	/**
	 * uploaded, viewed, solved and hide default to "" and change only through their setters,
	 * because no constructor takes them.
	 */
	public String getUploaded() {
		return uploaded;
	}
	public void setUploaded(String uploaded) {
		this.uploaded = uploaded;
	}
	public String getViewed() {
		return viewed;
	}
	public void setViewed(String viewed) {
		this.viewed = viewed;
	}
	public String getSolved() {
		return solved;
	}
	public void setSolved(String solved) {
		this.solved = solved;
	}

	
	
}
