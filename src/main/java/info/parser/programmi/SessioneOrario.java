/*
 * Serializable value object for one timed session: String details plus a reference to its Sala and
 * lists of RelazioneProgramma, Espositore and GoGoFile that stay null until set. Room data appears
 * twice, as the salas, descluogo, latitudine and longitudine strings and as the Sala object, and
 * nothing here keeps the two in step.
 */
package info.parser.programmi;

import com.torrovia.main.gogofiles.GoGoFile;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

public class SessioneOrario  implements Serializable {

	private String title="";
	private String detailsess="";
	private String orario="";
	private String codsess="";
	private String codsessgogo="";
	private String salas="";
	private String descluogo="";
	private String latitudine="";
	private String longitudine="";
	/**
	 * Back-reference to the room; when that Sala also lists this session, Java serialization
	 * writes each shared object once and restores the cycle on reading.
	 */
	private Sala sala = null;

	private List<RelazioneProgramma> relazioni = null;
	private List<Espositore> espositori = null;
	private List<GoGoFile> files = null;

	public List<Espositore> getEspositori() {
		return espositori;
	}

	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}

	public List<GoGoFile> getFiles() {
		return files;
	}

	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}

	public List<RelazioneProgramma> getRelazioni() {
		return relazioni;
	}

	public void setRelazioni(List<RelazioneProgramma> relazioni) {
		this.relazioni = relazioni;
	}

	public Sala getSala() {
		return sala;
	}

	public void setSala(Sala sala) {
		this.sala = sala;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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

	public SessioneOrario() {
		super();
	}

	/**
	 * Copies the ten arguments in order; the relazioni, espositori and files lists are left null.
	 */
	public SessioneOrario(String title, String detailsess, String orario,
			String codsess, String codsessgogo, String salas, String descluogo,
			String latitudine, String longitudine, Sala s) {
		super();
		this.title = title;
		this.detailsess = detailsess;
		this.orario = orario;
		this.codsess = codsess;
		this.codsessgogo = codsessgogo;
		this.salas = salas;
		this.descluogo = descluogo;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
		this.sala = s;
	}

	/**
	 * Includes sala, whose toString prints only list sizes, and relazioni, which expands each
	 * RelazioneProgramma with its espositori and relatori; files is left out and an unset list
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return "SessioneOrario [title=" + title + ", detailsess=" + detailsess
				+ ", orario=" + orario + ", codsess=" + codsess
				+ ", codsessgogo=" + codsessgogo + ", salas=" + salas
				+ ", descluogo=" + descluogo + ", latitudine=" + latitudine
				+ ", longitudine=" + longitudine + ", sala=" + sala
				+ ", relazioni=" + relazioni + ", espositori=" + espositori
				+ "]";
	}

	
	

}
