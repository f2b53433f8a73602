/*
 * Serializable value object for one programme entry: thirteen String fields default to "", while
 * the parent SessioneSala and the lists of Espositore, RelatoreProgramma, GoGoFile and abstract
 * strings default to null. Setters store the reference given and getters hand back that same
 * reference, so a caller that changes a returned list changes this object. Serializing an entry
 * also writes its session and every list, so all their element types must be Serializable too.
 */
package info.parser.programmi;

import com.torrovia.main.gogofiles.GoGoFile;

import info.parser.espositori.Espositore;

import java.io.Serializable;
import java.util.List;

public class RelazioneProgramma implements Serializable {
	
	private String title ="";
	private String detailrel="";
	private String codrel="";
	private String type = "";
	private String orario="";
	private String label="";
	private String labelsession = "";
	private String codrelazgogo="";
	
	private String data = "";
	private String esploso = "";
	private String messaggi = "";
	private String descluogo = "";
	private String sala = "";
	
	
	
	/**
	 * Link to the enclosing session; filled by the full constructor or setSessione, null
	 * otherwise.
	 */
	private SessioneSala sessione = null;
	/**
	 * No constructor sets the four lists below, so callers must check for null before iterating
	 * them.
	 */
	private List<Espositore> espositori = null;
	private List<RelatoreProgramma> relatori = null;
	private List<GoGoFile> files = null;
	private List<String> abstracts = null;
	
	
	
	
	public String getSala() {
		return sala;
	}

	public void setSala(String sala) {
		this.sala = sala;
	}

	public List<String> getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(List<String> abstracts) {
		this.abstracts = abstracts;
	}

	public String getLabelsession() {
		return labelsession;
	}

	public void setLabelsession(String labelsession) {
		this.labelsession = labelsession;
	}

	public List<GoGoFile> getFiles() {
		return files;
	}

	public void setFiles(List<GoGoFile> files) {
		this.files = files;
	}

	public SessioneSala getSessione() {
		return sessione;
	}

	public void setSessione(SessioneSala sessione) {
		this.sessione = sessione;
	}

	public String getDescluogo() {
		return descluogo;
	}

	public void setDescluogo(String descluogo) {
		this.descluogo = descluogo;
	}

	public String getMessaggi() {
		return messaggi;
	}

	public void setMessaggi(String messaggi) {
		this.messaggi = messaggi;
	}

	public String getTitle() {
		return title;
	}
	
	

	/**
	 * Prints the code and text fields plus espositori and relatori, which call each element's own
	 * toString, with an unset list printed as "null"; labelsession, data, esploso, messaggi,
	 * descluogo, sala, sessione, files and abstracts are left out.
	 */
	@Override
	public String toString(){
		return "RelazioneProgramma [title=" + title + ", detailrel="
				+ detailrel + ", codrel=" + codrel + ", type=" + type
				+ ", orario=" + orario + ", label=" + label
				+ ", codrelazgogo=" + codrelazgogo + ", espositori="
				+ espositori + ", Speaker=" + relatori + "]";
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

	public String getDetailrel() {
		return detailrel;
	}

	public String getCodrel() {
		return codrel;
	}

	public String getType() {
		return type;
	}

	public String getOrario() {
		return orario;
	}

	public String getLabel() {
		return label;
	}

	public String getCodrelazgogo() {
		return codrelazgogo;
	}

	public List<Espositore> getEspositori() {
		return espositori;
	}

	public List<RelatoreProgramma> getRelatori() {
		return relatori;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetailrel(String detailrel) {
		this.detailrel = detailrel;
	}

	public void setCodrel(String codrel) {
		this.codrel = codrel;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOrario(String orario) {
		this.orario = orario;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCodrelazgogo(String codrelazgogo) {
		this.codrelazgogo = codrelazgogo;
	}

	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}

	public void setRelatori(List<RelatoreProgramma> relatori) {
		this.relatori = relatori;
	}

	public RelazioneProgramma() {
		super();
	}

	/**
	 * Takes the thirteen strings in field order except that sessione comes before sala at the end;
	 * since most arguments are Strings, a misplaced one still compiles. The four lists stay null.
	 */
	public RelazioneProgramma(String title, String detailrel, String codrel,
			String type, String orario, String label,
			String labelsession, String codrelazgogo, String data, String esploso, String messaggi, String descluogo, SessioneSala sessione, String sala) {
		super();
		this.title = title;
		this.detailrel = detailrel;
		this.codrel = codrel;
		this.type = type;
		this.orario = orario;
		this.label = label;
		this.labelsession = labelsession;
		this.codrelazgogo = codrelazgogo;
		this.data = data;
		this.esploso=esploso;
		this.messaggi=messaggi;
		this.descluogo = descluogo;
		this.sessione = sessione;
		this.sala = sala;
		}
	
}
