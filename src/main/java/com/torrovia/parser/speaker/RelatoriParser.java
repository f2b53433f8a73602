/*
 * Builds the speaker list for the current event from an XML feed, caches it in app storage, and
 * offers a version grouped by initial. When online, carica fetches the document through
 * getDocument and reads sponsors into a shared espositori list. It turns each relatore element,
 * with its relazione and files children, into a Relatore, queues its media in the download list,
 * and writes speakers, search rows and downloads to per-event files. When offline, getDocument
 * yields null and the cached speaker lists are read back instead; caricaOrdinata wraps carica and
 * inserts a letter header before each run of surnames.
 */
package com.torrovia.parser.speaker;

import android.content.Context;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.CellaTabella;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.StoredFiles;

import info.parser.espositori.Espositore;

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

public class RelatoriParser{

	private static final String TAG = null;
	/**
	 * Feed address read by getDocument, which uses this field and not a parameter; only
	 * caricaOrdinata assigns it, so a direct call to carica fetches whatever URL an earlier
	 * caricaOrdinata left here, or an empty one on a new instance.
	 */
	String relatoriUrl = "";
	boolean rete_onLine = false;
	String chiave = "Speaker";
	Context contesto = null;
	/**
	 * Sponsors from the feed; this one list object is attached to every Relatore, and carica
	 * appends to it on each online load without clearing it.
	 */
	List<Espositore> espositorigen = new ArrayList<Espositore>();

	/**
	 * Returns speakers with a String header inserted whenever the surname's first letter changes,
	 * comparing only against the previous header, so surnames Bianchi, Bruni, Conti give [B,
	 * Bianchi, Bruni, C, Conti], while Bianchi, Conti, Bruni give [B, Bianchi, C, Conti, B,
	 * Bruni].
	 */
	public List  caricaOrdinata(String relatoriUrl, boolean rete_onLine, Context contesto) throws ParserConfigurationException, IOException, SAXException {
		
		this.relatoriUrl = relatoriUrl;
		this.rete_onLine = rete_onLine;
		this.contesto = contesto;
		List listaord = new ArrayList();
		List listaatt = carica(relatoriUrl, rete_onLine, this.contesto);
		String lettera = "";
		// Guards substring(0, 1), which would throw on an empty surname; with no speakers or an
		// empty first surname the header stays "".
		if(listaatt.size()>0 && !((Relatore)listaatt.get(0)).getSurname().equals("")){
		  lettera = ((Relatore)listaatt.get(0)).getSurname().substring(0, 1);
		}
		// The first header is added even for an empty list, so no speakers yields [""].
		listaord.add(lettera);
		// lista raggruppata: ogni nuova iniziale del cognome precede i relatori relativi
		for(Object r:listaatt){
			// With an empty header every surname passes startsWith(""), so all speakers fall under
			// that one header; empty surnames always stay in the current group.
			if(((Relatore)r).getSurname().startsWith(lettera) || ((Relatore)r).getSurname().equals("")){
				 listaord.add(r);
			} else {
				 // The surname is non-empty here, because empty ones took the branch above.
				 lettera = ((Relatore)r).getSurname().substring(0, 1);
				 listaord.add(lettera);
				 listaord.add(r);
			}
           
		}
		
		return listaord;
	}
	
	/**
	 * Returns the speakers parsed online or, offline, the cached list; contesto must be the
	 * GlobalClass application object or the cast below throws ClassCastException.
	 */
	public List<Relatore> carica(String relatoriUrl, boolean rete_onLine, Context contesto) throws ParserConfigurationException, IOException,
			SAXException {

		
		boolean _onLine = rete_onLine;
		GlobalClass globalClass = (GlobalClass)contesto;
		
        List listaDownloads = new ArrayList();
        
		String codeventoTitolo = globalClass.getCodNumEvento() ;
		
		// Download queue from earlier runs for this event; a missing or unreadable file is only
		// printed, leaving the list empty.
		File listaDownloadFile = new File(contesto.getFilesDir(), "listaDownload"+codeventoTitolo);
		FileInputStream fis6 = null;
		try {
			fis6 = new FileInputStream(listaDownloadFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		ObjectInputStream ois6 = null;
		try {
			if (fis6 != null) ois6 = new ObjectInputStream(fis6);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			if (ois6 != null) listaDownloads = (List) ois6.readObject();
			
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		List<Relatore> lista = new ArrayList<Relatore>();
		
		// Cleared before fetching, so if getDocument throws, the global keeps null rather than a
		// stale list.
		globalClass.setRelatori(null);
		
		// Null when offline, which selects the cached-file branch below.
		Document doc = getDocument(_onLine, contesto, chiave);

		
	    List listarelatSalv = new ArrayList();
		List stampa = new ArrayList();
		List celle = new ArrayList();
		CellaTabella riga = null;
		
		if (doc != null) {

		// Only the document's first node is searched for sponsors elements, one level down.
		Node root = doc.getChildNodes().item(0);
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
           Node spon = root.getChildNodes().item(i);
           if (spon != null  &&  spon.getNodeName() != null ){


           if (spon.getNodeName().equals("sponsors")  ){

           for (int k = 0; k < spon.getChildNodes().getLength(); k++) {
              Node sponsor = spon.getChildNodes().item(k);
              if (sponsor != null  &&  sponsor.getNodeName() != null  ){

           if (sponsor.getNodeName().equals("sponsor")  ){
        	   // Each named attribute must be present: getNamedItem returns null for a missing
        	   // one, and getNodeValue on it throws NullPointerException.
        	   Espositore sponso = new Espositore(sponsor.getAttributes().getNamedItem("name").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("label").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("description").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("position").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("url").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("phone").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("cell").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("web").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("mail").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("tw").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("fb").getNodeValue(),
        			   sponsor.getAttributes().getNamedItem("lk").getNodeValue(),
					   sponsor.getAttributes().getNamedItem("google").getNodeValue(),
        			   "","");
                  
           espositorigen.add(sponso);
        	   
           }

           }  }
           }
       }

		
		}
		// Matches relatore elements at any depth in the document, not only under the root.
		NodeList nodi = doc.getElementsByTagName("relatore");

			for (int i = 0; i < nodi.getLength(); i++) {
				
					Node relatoreXML = nodi.item(i);
										
					Relatore relatore = new Relatore(relatoreXML.getAttributes().getNamedItem("surname").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("name").getNodeValue(), 
							 relatoreXML.getAttributes().getNamedItem("url").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("codrelgogo").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("nomeazienda").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("ruoloazienda").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("info").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("desc").getNodeValue(), 
							 relatoreXML.getAttributes().getNamedItem("citta").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("paese").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("telefono").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("cellulare").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("web").getNodeValue(), 
							 relatoreXML.getAttributes().getNamedItem("mail").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("twitter").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("facebook").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("google").getNodeValue(),
							 relatoreXML.getAttributes().getNamedItem("linkedin").getNodeValue()
							
					);
					relatore.setMeetingAv(relatoreXML.getAttributes().getNamedItem("meeting_availability").getNodeValue());
					if(relatore.getMeetingAv().equals("1")){
						
					}
					relatore.setRelazioni(new ArrayList());
					
					// multimediale
					if(relatore.getUrl().equals("")){
					
					} else {
					StoredFiles member = new StoredFiles();
 				 	member.setType(relatore.getCodrelgogo());
 				 	member.setTarget(relatore.getUrl());
					// Takes the last four characters as the extension, so ".../foto.jpg" with
					// codrelgogo "R12" gives filename "R12.jpg"; a URL shorter than four
					// characters makes substring throw.
					String tipofile = relatore.getUrl().substring(relatore.getUrl().length()-4);
 				 	member.setFilename(relatore.getCodrelgogo()+tipofile);	 
					StoredFiles.aggiungiSeAssente(listaDownloads, member);
					} 
				
					if(espositorigen != null){
						relatore.setEspositori(espositorigen);
					}
					
					// Walks direct children for relazione elements; each becomes a
					// RelazioneRelatori pointing back to this speaker.
					if (relatoreXML.hasChildNodes()) {
						NodeList nodie = relatoreXML.getChildNodes();
						for (int m = 0; m < nodie.getLength(); m++) {
							if(nodie.item(m) != null  &&  nodie.item(m).getNodeName() != null ){
							if(nodie.item(m).getNodeName().equals("relazione")) {
							      String contenuto = "";
								Node relazi = nodie.item(m);
								NodeList relazif = relazi.getChildNodes();
								if(relazif != null){
									for(int ierr = 0; ierr < relazif.getLength(); ierr++){
										if(relazif.item(ierr) != null && relazif.item(ierr).getNodeName() != null 
												&& relazif.item(ierr).getNodeName().equals("description")){
										    // Joins the text of the first child of every
										    // description element, with no separator.
										    contenuto = contenuto + relazif.item(ierr).getFirstChild().getNodeValue();
													    
										}
									      }
								}
								
								RelazioneRelatori relazione = new RelazioneRelatori(nodie.item(m).getAttributes().getNamedItem("title").getNodeValue(),
										nodie.item(m).getAttributes().getNamedItem("giorno").getNodeValue(),
										nodie.item(m).getAttributes().getNamedItem("orario").getNodeValue(), nodie.item(m).getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
										relatore
								);
								
								relatore.getRelazioni().add(relazione);
							}
						 }
						}
					}
					
					if (relatoreXML.hasChildNodes()  ){
						NodeList nodie = relatoreXML.getChildNodes();
						        for (int m = 0; m < nodie.getLength(); m++) {
							    if(nodie.item(m) != null  &&  nodie.item(m).getNodeName() != null ){
							if(nodie.item(m).getNodeName().equals("files")){
								
								// A fresh list per files element, so if a speaker has two, only
								// the last one's files remain.
								relatore.setFiles(new ArrayList());
								
								NodeList nodof = nodie.item(m).getChildNodes();
                                for( int p = 0; p < nodof.getLength(); p++) {
                                	 if(nodof.item(p) != null  &&  nodof.item(p).getNodeName() != null ){
                                	if(nodof.item(p).getNodeName().equals("file")){

        								GoGoFile file = new GoGoFile(nodof.item(p).getAttributes().getNamedItem("id").getNodeValue(),
												                  nodof.item(p).getAttributes().getNamedItem("name").getNodeValue(),
												                  nodof.item(p).getAttributes().getNamedItem("label").getNodeValue(),
                                                                  nodof.item(p).getAttributes().getNamedItem("type").getNodeValue(),
                                                                  nodof.item(p).getAttributes().getNamedItem("size").getNodeValue(),
                                                                  nodof.item(p).getAttributes().getNamedItem("token").getNodeValue(),
                                                                  nodof.item(p).getAttributes().getNamedItem("url").getNodeValue()
        						);
        								relatore.getFiles().add(file);
        								
        								
        								StoredFiles member = new StoredFiles();
      								 	member.setType(file.getName());
      								 	// The absolute download address joins the event's title
      								 	// code as host prefix with the file's relative URL, which
      								 	// is also kept as targetfile.
      								 	member.setTarget("http://"+globalClass.getCodTitEvento()+".torrovia.com"+file.getUrl());
      								 	member.setTargetfile(file.getUrl());
      								 	member.setFilename(file.getName());	 
										StoredFiles.aggiungiSeAssente(listaDownloads, member);
                                }
                                 }  }
							} 
						 }
                         }
					}

				// lista and listarelatSalv receive the same Relatore objects in the same order;
				// each is written to its own file.
				lista.add(relatore);
				
				String testo = "";
				testo = relatore.getCodrelgogo()+" "+relatore.getName()+" "+relatore.getSurname()+" "+relatore.getCitta()+" "+ relatore.getPaese()+
						" "+relatore.getNomeazienda()+" "+relatore.getRuoloazienda();
				// Search row of type "r", whose text joins code, name, surname, city, country,
				// company and role with spaces.
				riga = new CellaTabella("r", testo, null, null, null, null, null, 
						relatore, null);
				celle.add(riga);
				
				// Reassigned each iteration with the same list object, so after the loop the
				// global holds every speaker.
				globalClass.setRelatori(lista);
				
				listarelatSalv.add(relatore);
				
		    }
			
					//salvataggio lista relatori
					File fileext1 = new File(contesto.getFilesDir(), "relatori"+codeventoTitolo);
					// Write failures here propagate as IOException to the caller, unlike the read
					// failures above.
					FileOutputStream fos2 = new FileOutputStream(fileext1);
					ObjectOutputStream oos2= new ObjectOutputStream(fos2);

				oos2.writeObject(listarelatSalv);
				oos2.close();
				
				//salvataggio lista relatori
				File file2 = new File(contesto.getFilesDir(), "listarelatori"+codeventoTitolo);
				FileOutputStream fos3 = new FileOutputStream(file2);
				ObjectOutputStream oos3= new ObjectOutputStream(fos3);

			oos3.writeObject(lista);
			oos3.close();
			
			
			//salvataggio lista celle in locale
			File file4 = new File(contesto.getFilesDir(), "listacercar"+codeventoTitolo);
			FileOutputStream fos4 = new FileOutputStream(file4);
			ObjectOutputStream oos4= new ObjectOutputStream(fos4);
						

		oos4.writeObject(celle);
		oos4.close();
		
		// Saves the queue including the items added during this parse.
		File fileListaDownloads = new File(contesto.getFilesDir(), "listaDownload"+codeventoTitolo);
		FileOutputStream fos7 = new FileOutputStream(fileListaDownloads);
		ObjectOutputStream oos7= new ObjectOutputStream(fos7);
		oos7.writeObject(listaDownloads);
		oos7.close();
		
		
	   return listarelatSalv;
	}
	
		else {
			
			// Offline: a missing or unreadable cache file only prints a trace, so the method then
			// returns an empty list.
			File fileext1 = new File(contesto.getFilesDir(), "relatori"+codeventoTitolo);
			FileInputStream fis1 = null;
			try {
				fis1 = new FileInputStream(fileext1);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ObjectInputStream ois1 = null;
			try {
				if (fis1 != null) ois1 = new ObjectInputStream(fis1);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			try {
				if (ois1 != null) listarelatSalv = (List)ois1.readObject();
				
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
                    	    File file1 = new File(contesto.getFilesDir(), "listarelatori"+codeventoTitolo);
                    	   FileInputStream fis2 = null;
                    		try {
								fis2 = new FileInputStream(file1);
							} catch (FileNotFoundException e1) {
								e1.printStackTrace();
							}
                    	     ObjectInputStream ois2 = null;
                    		try {
								if (fis2 != null) ois2 = new ObjectInputStream(fis2);
							} catch (StreamCorruptedException e1) {
								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
         			try {
					if (ois2 != null) lista = (List)ois2.readObject();
					
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
					globalClass.setRelatori(lista);
					// Writes the download queue back exactly as it was read, since nothing was
					// parsed.
					File fileList = new File(contesto.getFilesDir(), "listaDownload"+codeventoTitolo);
					FileOutputStream fos8 = new FileOutputStream(fileList);
					ObjectOutputStream oos8= new ObjectOutputStream(fos8);

				oos8.writeObject(listaDownloads);
				oos8.close();
					
	 return listarelatSalv;
	
	}
		}
	

	/**
	 * Method create document: downloads and parses the speakers XML when online,
	 * otherwise returns null
	 */
	public Document getDocument(boolean isOnLine, Context mainActivity,
			String chiave) throws ParserConfigurationException, IOException,
			SAXException {

		// Returns null whenever isOnLine is false, without opening a connection.
		Document doc = null;

		if (isOnLine) {
			URLConnection urlCon = (new URL(relatoriUrl)).openConnection();
			// Only the connect phase has a 4000 ms limit; reading the stream has no timeout set.
			urlCon.setConnectTimeout(4000);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(urlCon.getInputStream());
		}
		
		return doc;
		
	}

	/**
	 * Watchdog that, after three seconds, disconnects a connection used by another thread.
	 */
	public class InterruptThread implements Runnable {
		Thread parent;
		URLConnection con;

		public InterruptThread(Thread parent, URLConnection con) {
			this.parent = parent;
			this.con = con;
		}

		@Override
		public void run() {
			try {
				// An interrupt during the sleep is swallowed and the disconnect happens
				// immediately.
				Thread.sleep(3000);
			} catch (InterruptedException ie) {
			}

			// con must be an HttpURLConnection, or the cast below throws ClassCastException.
			System.out.println("Timer thread forcing parent to quit connection");
			((HttpURLConnection)con).disconnect();

			System.out
					.println("Timer thread closed connection held by parent, exiting");
		}
	}
}
