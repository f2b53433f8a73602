/*
 * Serializable record of a downloadable file, with name, target, target file and type all
 * defaulting to empty strings.
 */
package com.torrovia.main.sento;

import java.io.Serializable;
import java.util.List;

public class StoredFiles implements Serializable{

	private String filename = "";
	private String target = "";
	private String targetfile = "";
	private String type = "";

	public StoredFiles(){

	}

	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTargetfile() {
		return targetfile;
	}
	public void setTargetfile(String targetfile) {
		this.targetfile = targetfile;
	}
	public void setType(String type) {
		this.type = type;
	}

	/** Adds the file to a download list unless the list already holds one with the same filename and target. */
	public static void aggiungiSeAssente(List<? super StoredFiles> lista, StoredFiles file) {
		// Every entry is cast to StoredFiles, so a list holding other types throws
		// ClassCastException; only filename and target are compared, while type and targetfile are
		// ignored.
		for (Object salvato : lista)
			if (file.filename.equals(((StoredFiles) salvato).filename) && file.target.equals(((StoredFiles) salvato).target))
				return;
		lista.add(file);
	}
}
