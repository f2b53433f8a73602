/*
 * Serializable pair of a category name and its list of CellaChiSiamo entries, written whole to app
 * storage by ChiSiamoParser.
 */
package info.parser.chisiamo;

import java.io.Serializable;
import java.util.List;

public class TypeChiSiamo implements Serializable {
	private String type = "";
	/**
	 * Stays null unless set through setEspositori or the two-argument constructor.
	 */
	private List<CellaChiSiamo> espositori = null;
	
	public TypeChiSiamo(){
		
	}
	
	public TypeChiSiamo(String tipologia){
		this.type = tipologia;
	}
	
	public TypeChiSiamo(String tipologia, List<CellaChiSiamo> espositori){
		this.type = tipologia;
		this.espositori = espositori;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<CellaChiSiamo> getEspositori() {
		return espositori;
	}
	public void setEspositori(List<CellaChiSiamo> espositori) {
		this.espositori = espositori;
	}

	@Override
	public String toString() {
		return "TypeChiSiamo [type=" + type + ", espositori=" + espositori
				+ "]";
	}

	
}
