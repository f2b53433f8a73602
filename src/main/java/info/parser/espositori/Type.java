/*
 * A named group of entries that the parser serializes to cache files together with its entry list.
 */
package info.parser.espositori;

import java.io.Serializable;
import java.util.List;

public class Type implements Serializable{
	
	 private String type = "";
	 /**
	  * Stays null until set. The parser always sets it, but caricaOrdinata iterates over it
	  * without a null check.
	  */
	 private List<Espositore> espositori = null;
	 
	 public Type(){
		 
	 }
	 
	 public Type(String type){
		 this.type = type;
	 }
	 
	 
 	public Type(String type, List<Espositore> espositori) {
		super();
		this.type = type;
		this.espositori = espositori;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<Espositore> getEspositori() {
		return espositori;
	}
	public void setEspositori(List<Espositore> espositori) {
		this.espositori = espositori;
	}

	@Override
	public String toString() {
		return "Type [type=" + type + ", espositori=" + espositori + "]";
	}

}
