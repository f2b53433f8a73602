/*
 * Loads a list of categories, each holding entries, from an XML feed and caches it per event in
 * app storage through Java serialization. caricaOrdinata stores the URL, network flag and context
 * in fields, calls carica, then flattens the result into one list where every TypeChiSiamo is
 * followed by its CellaChiSiamo entries. It also writes the entries alone to a second file. carica
 * asks getDocument for the feed: a non-null Document is parsed and saved, while null makes it read
 * the last saved copy. The context is cast to GlobalClass, whose event code ends every file name.
 */
package info.parser.chisiamo;

import android.content.Context;

import com.torrovia.main.sento.CellaTabella;
import com.torrovia.main.sento.GlobalClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChiSiamoParser  {
	/**
	 * carica and getDocument read these fields rather than their own URL and flag arguments, so
	 * those take effect only after caricaOrdinata sets them; with the defaults, carica goes
	 * straight to the cached file.
	 */
	String espositoriUrl = "";
	boolean rete_onLine = false;
	String chiave = "chisiamo";
	Context contesto = null;
	List<CellaChiSiamo> espositorigen = new ArrayList<CellaChiSiamo>();
	
	
	
	/**
	 * Returns a flat mixed list. For type A with entries x, y and type B with z it yields [A, x,
	 * y, B, z], and the saved entries list is [x, y, z]. Exceptions from carica or from the file
	 * write propagate to the caller.
	 */
	public List caricaOrdinata(String xmlurl,
			boolean rete,
			Context contesto) throws ParserConfigurationException, IOException, SAXException {
		
		List list = new ArrayList();
		List listaespositori = new ArrayList();
		this.espositoriUrl = xmlurl;
		this.contesto = contesto;
		List<TypeChiSiamo> listype;
		this.rete_onLine = rete;
		listype = carica(espositoriUrl,rete_onLine,
				contesto);
		
		
		for( int i = 0; i < listype.size(); i++){
			list.add(listype.get(i));
			for(int j = 0; j < listype.get(i).getEspositori().size(); j++){
				list.add(listype.get(i).getEspositori().get(j));
				listaespositori.add(listype.get(i).getEspositori().get(j));
			}
		}
		
		//persist listaespositori
		String scale = ""+((GlobalClass)contesto).getCodNumEvento();
		// The entries file is named listaespositori followed by the event code, e.g.
		// listaespositori12 for code 12. It is overwritten on every call, even when carica fell
		// back to the cache.
		File listaespositoriFile = new File(contesto.getFilesDir(), "listaespositori"+scale);
		FileOutputStream fileOut_b = new FileOutputStream(listaespositoriFile);
		
		ObjectOutputStream objOut_b = new ObjectOutputStream(fileOut_b);
		objOut_b.writeObject(listaespositori);
		objOut_b.close();
		
		
		
		return list;
	}

	
	/**
	 * Parses the feed into categories, or restores them when there is no feed. A missing or
	 * unreadable cache file gives an empty list, and a failed readObject also leaves it empty
	 * because the exception is only printed.
	 */
	public List<TypeChiSiamo> carica(
			String xmlurl,
			boolean rete,
			Context contesto) throws ParserConfigurationException, IOException, SAXException {
		//initialize
		List celle = new ArrayList();
		List<TypeChiSiamo> listype = new ArrayList<TypeChiSiamo>();
		
		GlobalClass globalClass = (GlobalClass) contesto;
		
		// Connect to the XML feed
		Document doc = getDocument(rete_onLine, contesto, chiave);
		
		
		
		if (doc != null) {
			
			// Each type element becomes one TypeChiSiamo named by its type attribute. getNamedItem
			// returns null for an absent attribute, so a missing type or entry attribute throws
			// NullPointerException and aborts the load before anything is saved.
			NodeList typeNodeList = doc.getElementsByTagName("type");
		    for (int s = 0; s < typeNodeList.getLength(); s++) {
		    	
		    	Node typeNode = typeNodeList.item(s);
		    	TypeChiSiamo type = new TypeChiSiamo(
				   		typeNode.getAttributes().getNamedItem("type").getNodeValue());
		    	
		    	type.setEspositori(new ArrayList<CellaChiSiamo>());
			   	
			   	listype.add(type);
			    if(typeNode.getChildNodes() != null ){
			    	
				    int n = typeNode.getChildNodes().getLength();
				    
				    
						for (int p = 0; p < typeNode.getChildNodes().getLength(); p++) {
							Node espositoreNode = typeNode.getChildNodes().item(p);
							// Skips whitespace text and comments between children; every remaining
							// child element is treated as an entry whatever its tag name.
							if (espositoreNode.getNodeType() != Node.ELEMENT_NODE) {
								continue;
							}
							// The entry's category is copied from the parent type attribute; the
							// last two arguments are always empty strings.
							CellaChiSiamo cellaChiSiamo  = new CellaChiSiamo(
									espositoreNode.getAttributes().getNamedItem("nome").getNodeValue(),
									typeNode.getAttributes().getNamedItem("type").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("descrizione").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("posizione").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("logo").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("tel").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("cell").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("web").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("mail").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("tw").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("fb").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("linkedin").getNodeValue(),
									espositoreNode.getAttributes().getNamedItem("google").getNodeValue(),
									"",
									"");
							
							String nomeEspositore = cellaChiSiamo.getName();
							celle.add(new CellaTabella("e",nomeEspositore,null,null,null,null,cellaChiSiamo,null,null,"chisiamo"));
							type.getEspositori().add(cellaChiSiamo);
			
						}
			        
				}
		    }
		    
		  //persist
			String scale = ""+globalClass.getCodNumEvento();
			// The cache is overwritten only after the whole feed has parsed, so the previous copy
			// survives a parse failure.
			File schedaChiSiamoFile = new File(contesto.getFilesDir(), chiave+scale);
			FileOutputStream fileOut = new FileOutputStream(schedaChiSiamoFile);
			
			ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(listype);
			objOut.close();
		  
		} else {
			//retrieve
			String scale = ""+globalClass.getCodNumEvento();
			File schedaChiSiamoFile = new File(contesto.getFilesDir(), "chisiamo"+scale);
			FileInputStream fileIn = null;
			try {
				fileIn = new FileInputStream(schedaChiSiamoFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return listype;
			}
		      ObjectInputStream objIn = null;
		      
		      
			try {
				objIn = new ObjectInputStream(fileIn);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
				return listype;
			} catch (IOException e) {
				e.printStackTrace();
				return listype;
			}
			        try {
						try {
							listype = (List<TypeChiSiamo>) objIn.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
			        
		}
		return listype;
		
	}

	
	

/**
 * Returns null when rete is false, which sends carica to the cache. Online, it uses the
 * espositoriUrl field and sets a 5 second connect timeout with no read timeout. URL, connection
 * and parse errors propagate instead of turning into null.
 */
public Document getDocument(boolean rete, Context contesto, String chiave) throws ParserConfigurationException,
		IOException,
		SAXException {
	Document doc = null ;
	
	if (rete) {
	
		URL url = new URL(espositoriUrl);
		
			URLConnection con = url.openConnection();

			//5 * 1000 means 5 seconds timeout
			con.setConnectTimeout(5 * 1000);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
			
			doc = builder.parse(con.getInputStream());
			
	}
	
	return doc;
	
}
	public class InterruptThread implements Runnable {
 		Thread parent;
 		URLConnection con;
 		public InterruptThread(Thread parent, URLConnection con) {
 			this.parent = parent;
 			this.con = con;
 		}

 		public void run() {
 			//wait 3 seconds before closing the connection
 			try {
 				Thread.sleep(3000);
 			} catch (InterruptedException e) {
 			}

 			System.out.println("Timer thread forcing parent to quit connection");
 			//force quit connection
 			((HttpURLConnection)con).disconnect();
 			System.out.println("Timer thread closed connection held by parent, exiting");
 		}
 	}

}
