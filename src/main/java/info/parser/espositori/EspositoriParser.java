/*
 * Builds exhibitor groups from an XML feed and caches the results in the app's files directory,
 * one set of files per event code. caricaOrdinata stores the URL, online flag and context in
 * fields, then calls carica, which relies on those fields. carica calls getDocument; when it
 * returns a document, carica parses "type" elements into Type groups of Espositore entries, builds
 * search cells and adds image download entries. It then serializes the groups, the search cells
 * and the download list. When there is no document, carica reads the previously cached groups
 * instead.
 */
package info.parser.espositori;

import android.content.Context;

import com.torrovia.main.sento.CellaTabella;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.StoredFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

/**
 * Fields carry state between calls: carica and getDocument read espositoriUrl, rete_onLine and
 * chiave rather than their own parameters.
 */
public class EspositoriParser {
	String espositoriUrl = ""; 
	boolean rete_onLine = false;
    /**
     * Part of the cache file name for the group list; the offline path of carica reads
     * "espositori" + event code, so the two must match.
     */
    String chiave = "espositori";
    Context contesto = null;
	 List<Espositore> espositorigen = new ArrayList<Espositore>();
				
	/**
	 * Returns a flat mixed list: each Type followed by its entries. For groups A with a1, a2 and B
	 * with b1 this gives [A, a1, a2, B, b1], while only [a1, a2, b1] is saved to "listaespositori"
	 * + event code.
	 */
	public List caricaOrdinata(String  url, boolean onLine, Context input) throws ParserConfigurationException, IOException, SAXException{
		
		List lista = new ArrayList();
		
		List listaEspositori = new ArrayList();
		this.espositoriUrl = url;
		this.contesto = input;
		this.rete_onLine = onLine;
		List listagen = carica(this.espositoriUrl, this.rete_onLine, this.contesto);
		
		for(int i = 0; i < listagen.size(); i++){
			lista.add((Type) listagen.get(i));
	
			// Each group must have a non-null espositori list, or this loop throws.
			for (int s = 0; s  < ((Type) listagen.get(i)).getEspositori().size(); s++){
			lista.add( ((Type) listagen.get(i)).getEspositori().get(s));
			listaEspositori.add(((Type) listagen.get(i)).getEspositori().get(s));
		}
	}
		// input must be a GlobalClass instance; any other Context makes this cast throw
		// ClassCastException.
		String codNumEvento = ((GlobalClass) input).getCodNumEvento();
		File miofile = new File(input.getFilesDir(), "listaespositori" + codNumEvento);
		FileOutputStream fos = new FileOutputStream(miofile);
		ObjectOutputStream os = new ObjectOutputStream(fos);

		os.writeObject(listaEspositori);
		os.close();
		
		return lista;
	
	}
	
	
	
	
	/**
	 * Its url and onLine parameters are not read; the document comes from the fields espositoriUrl
	 * and rete_onLine, so caricaOrdinata or the caller must set them first.
	 */
	public List<Type> carica(String  url, boolean onLine, Context input) throws ParserConfigurationException, IOException, SAXException{

	GlobalClass gc = ((GlobalClass) input);
	List<StoredFiles> downloadRint = new ArrayList<StoredFiles>();
	String codNumEvento = gc.getCodNumEvento();


	// Loads the existing download list. A missing or unreadable file only prints a stack trace and
	// leaves downloadRint as the empty list.
	File miofile1 = new File(input.getFilesDir(), "listaDownload"+codNumEvento);
    FileInputStream fis1 = null;
    try {
        fis1 = new FileInputStream(miofile1);
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    }
    ObjectInputStream is1 = null;
    try {
        if (fis1 != null) is1 = new ObjectInputStream(fis1);
    } catch (StreamCorruptedException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    }
    try {
        try {
            if (is1 != null) downloadRint = (List<StoredFiles>) is1.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    }

	List lista = new ArrayList();
	List<CellaTabella> listaCercaE = new ArrayList<CellaTabella>();

		Document doc = getDocument(this.rete_onLine, input, this.chiave);        
		
		if ((doc != null)){
			
			// Each "type" element needs a "type" attribute, or getNamedItem returns null and
			// getNodeValue throws.
			NodeList tipi = doc.getElementsByTagName("type");
			

			for (int i = 0; i < tipi.getLength(); i++) {
				Node tipo = tipi.item(i);
				Type t = new Type(tipo.getAttributes().getNamedItem("type").getNodeValue());
				t.setEspositori(new ArrayList<Espositore>());
                lista.add(t);

				for (int s = 0; s < tipo.getChildNodes().getLength(); s++){
					Node figlio = tipo.getChildNodes().item(s);
					// Skips text and other non-element children, such as the whitespace between
					// tags.
					if (figlio.getNodeType() != Node.ELEMENT_NODE) continue;
                    Espositore entry = null;

					
					// Every attribute named below must be present on each child element; a missing
					// one makes getNamedItem return null and the whole parse fail with
					// NullPointerException.
					entry = new Espositore(
                            figlio.getAttributes().getNamedItem("id").getNodeValue(),
							figlio.getAttributes().getNamedItem("nome").getNodeValue(),
                            tipo.getAttributes().getNamedItem("type").getNodeValue(),
							figlio.getAttributes().getNamedItem("descrizione").getNodeValue(),
							figlio.getAttributes().getNamedItem("posizione").getNodeValue(),
							figlio.getAttributes().getNamedItem("logo").getNodeValue(),
							figlio.getAttributes().getNamedItem("tel").getNodeValue(),
							figlio.getAttributes().getNamedItem("cell").getNodeValue(),
							figlio.getAttributes().getNamedItem("web").getNodeValue(),
							figlio.getAttributes().getNamedItem("mail").getNodeValue(),
							figlio.getAttributes().getNamedItem("tw").getNodeValue(),
							figlio.getAttributes().getNamedItem("fb").getNodeValue(),
							figlio.getAttributes().getNamedItem("linkedin").getNodeValue(),
							figlio.getAttributes().getNamedItem("google").getNodeValue(),
                            "",
                            "",
                            figlio.getAttributes().getNamedItem("floorplan_image").getNodeValue(),
							figlio.getAttributes().getNamedItem("pathmap_width").getNodeValue(),
							figlio.getAttributes().getNamedItem("pathmap_height").getNodeValue() 

                            );

                    // Search text joins name, description and id with spaces, e.g. "Acme Tools
                    // 42".
                    String testoCerca = entry.getName() + " " + entry.getDescription() + " " +  entry.getId();
                    CellaTabella cn = new CellaTabella("e", testoCerca, null, null, null, null, entry, null, null);
                    listaCercaE.add(cn);

                    t.getEspositori().add(entry);

                    if (!entry.getUrl().equals("")) {
                        String ext = entry.getUrl().substring(entry.getUrl().length() - 4);
                        String nome = nomeFile(entry.getId() + ext);
                        if (nome != null) {
                            StoredFiles tmpStored = new StoredFiles();
                            tmpStored.setType(entry.getId());
                            tmpStored.setTarget(entry.getUrl());
                            tmpStored.setFilename(nome);
                            StoredFiles.aggiungiSeAssente(downloadRint, tmpStored);
                        }
                    }
                    // Uses the same id-based name as the logo, so when both URLs end in the same
                    // four characters they map to the same file name.
                    if (!entry.getFloorImage().equals("")) {
                        String ext = entry.getFloorImage().substring(entry.getFloorImage().length() - 4);
                        String nome = nomeFile(entry.getId() + ext);
                        if (nome != null) {
                            StoredFiles tmpStored = new StoredFiles();
                            tmpStored.setType(entry.getId());
                            tmpStored.setTarget(entry.getFloorImage());
                            tmpStored.setFilename(nome);
                            StoredFiles.aggiungiSeAssente(downloadRint, tmpStored);
                        }
                    }

				}
				
			}
            // Writes three files: the groups, the search cells and the updated download list, each
            // named with the event code.
            File filename = new File(input.getFilesDir(), this.chiave+codNumEvento);
            FileOutputStream fos = new FileOutputStream(filename);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            os.writeObject(lista);
            os.close();

            File filename2 = new File(input.getFilesDir(), "listacercae"+codNumEvento);
            FileOutputStream fos2 = new FileOutputStream(filename2);
            ObjectOutputStream os2 = new ObjectOutputStream(fos2);
            os2.writeObject(listaCercaE);
            os2.close();


            File filename3 = new File(input.getFilesDir(), "listaDownload"+codNumEvento);
            FileOutputStream fos3 = new FileOutputStream(filename3);
            ObjectOutputStream os3 = new ObjectOutputStream(fos3);


            os3.writeObject(downloadRint);
            os3.close();
            
		}     
		else{
			// No document was obtained, so the groups come from the last cache. If that read
			// fails, an empty list is returned.
			File miofile = new File(input.getFilesDir(), "espositori"+codNumEvento);
		       FileInputStream fis = null;
		       try {
		           fis = new FileInputStream(miofile);
		       } catch (FileNotFoundException e) {
		           e.printStackTrace();
		       }
		       ObjectInputStream is = null;
		       try {
		           if (fis != null) is = new ObjectInputStream(fis);
		       } catch (StreamCorruptedException e) {
		           e.printStackTrace();
		       } catch (IOException e) {
		           e.printStackTrace();
		       }
		       try {
				try {
					if (is != null) lista = (List<Type>) is.readObject();
				} catch (IOException e) {
					e.printStackTrace();
				}
		       } catch (ClassNotFoundException e) {
		           e.printStackTrace();
	       }


            // Rewrites the download list as it was read, or as an empty list if the earlier read
            // failed.
            File filename3 = new File(input.getFilesDir(), "listaDownload"+codNumEvento);
            FileOutputStream fos3 = new FileOutputStream(filename3);
            ObjectOutputStream os3 = new ObjectOutputStream(fos3);


            os3.writeObject(downloadRint);
            os3.close();
		}
		
		return lista;
		
	}
	
	/**
	 * Accepts only a bare file name: "a/42.png" gives getName() "42.png", which differs, so it
	 * returns null, as do "." and "..".
	 */
	private static String nomeFile(String nome) {
		if (nome == null || !nome.equals(new File(nome).getName())
				|| nome.equals(".") || nome.equals("..")) {
			return null;
		}
		return nome;
	}

	/**
	 * Watchdog that closes an HTTP connection after a fixed delay; parent is stored but not read
	 * in run.
	 */
	public class InterruptThread implements Runnable {
		Thread parent;
		URLConnection con;
		public InterruptThread(Thread parent, URLConnection con) {
			this.parent = parent;
			this.con = con;
		}
		public void run(){
			try {
				// An interrupt during the 15-second sleep is ignored, and the disconnect below
				// still runs. The connection is closed after the delay whether or not the parse
				// has finished.
				Thread.sleep(15000);
			} catch (InterruptedException e) {
			}
				System.out.println("Timer thread forcing parent to quit connection");
				((HttpURLConnection) con).disconnect();
				System.out.println("Timer thread closed connection held by parent, exiting");
	}
	}
	

	/**
	 * Returns null when offline or on any IOException, which sends carica to its cached path. SAX
	 * and parser-configuration errors propagate to the caller, and the tipo parameter is not read.
	 */
	public Document getDocument(boolean onLine, Context input, String tipo) throws ParserConfigurationException, IOException, SAXException {    	 
			
			if(onLine){
				
				 URL g = new URL(this.espositoriUrl); 
				 try{
					 URLConnection conn = g.openConnection();

					 // The connect and read timeouts apply separately, each 15 seconds, alongside
					 // the watchdog thread.
					 conn.setConnectTimeout(15000);
					 conn.setReadTimeout(15000);
					 Thread mainThread = Thread.currentThread();
					 Runnable r = new InterruptThread(mainThread,conn);
					 new Thread(r).start();
					 
					 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();    
					 // do not resolve external entities where the parser allows it
					 try {
						 // Turns off external entity resolution; a parser that rejects these
						 // features throws ParserConfigurationException, which is swallowed so
						 // parsing still proceeds.
						 dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						 dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					 } catch (ParserConfigurationException e) {
					 }
					 DocumentBuilder db = dbf.newDocumentBuilder();    
					 Document doc = db.parse(conn.getInputStream());
					    	

					return doc;
				 }catch (IOException e) {
					 Document doc = null;
					 return doc;
				 }
			} else {
			    Document doc = null;   	
			    return doc;
			}
			
		}

}
