/*
 * Loads the news items of the current event either by downloading and parsing an XML feed or, when
 * the network flag is off, by reading the list saved on an earlier run. carica stores the address
 * in newsUrl and asks getDocument for a DOM, which is fetched only when the flag is true. It turns
 * each news element into a News object, hands the list to the GlobalClass context and serializes
 * it to two files keyed by the event code. A null document sends carica to read the saved file
 * instead.
 */
package com.torrovia.parser.News;

import android.content.Context;

import com.torrovia.main.sento.GlobalClass;

import info.parser.espositori.Espositore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewsParser {

	/**
	 * Read by getDocument, so carica sets it before asking for the document.
	 */
	String newsUrl="";
	boolean rete_onLine=false;
	private static final String TAG=null;
	String chiave="News";
	
	Context contesto=null;
	
	List<Espositore> espositorigen=new ArrayList<Espositore>();
	
	
	/**
	 * Returns the parsed items when rete is true and the stored elencoNews file's contents when it
	 * is false. With rete true a connection or parse failure is thrown to the caller rather than
	 * replaced by the stored copy. contesto must be the GlobalClass object or the cast throws
	 * ClassCastException.
	 */
	public List<News> carica(String indirizzo,boolean rete, Context contesto) throws ParserConfigurationException, IOException, SAXException{
		
		
		GlobalClass mioGlobClass = (GlobalClass) contesto;
		this.newsUrl=indirizzo;
		
		List<News> elencoNewsB=new ArrayList<News>();
		
		// The event code keys both cache files, so each event keeps its own stored list.
		String codNumEvento=mioGlobClass.getCodNumEvento();
		List<News> elencoNews=new ArrayList<News>();
		
		Document doc=null;
		
		mioGlobClass.setRelatori(null);
		
		doc=getDocument(rete,contesto,chiave);
		
		
		if (doc!=null)
		{
			
			NodeList nodeLst = doc.getElementsByTagName("news");
			
			for (int s = 0; s < nodeLst.getLength(); s++) {
				
					Node fstNode =  nodeLst.item(s);

					News news=new News();

					// Every news element must carry all eleven attributes read here; getNamedItem
					// returns null for a missing one and getNodeValue then throws
					// NullPointerException.
					news.setTitle(fstNode.getAttributes().getNamedItem("title").getNodeValue());
					news.setCode(fstNode.getAttributes().getNamedItem("code").getNodeValue());
					news.setAuthor(fstNode.getAttributes().getNamedItem("author").getNodeValue());
					news.setDate(fstNode.getAttributes().getNamedItem("date").getNodeValue());
					news.setImage(fstNode.getAttributes().getNamedItem("image").getNodeValue());
					news.setSource_link(fstNode.getAttributes().getNamedItem("source_link").getNodeValue());
					news.setHide(fstNode.getAttributes().getNamedItem("hide").getNodeValue());
					news.setType(fstNode.getAttributes().getNamedItem("type").getNodeValue());
					news.setDate_text(fstNode.getAttributes().getNamedItem("date_text").getNodeValue());
					news.setCategory_name(fstNode.getAttributes().getNamedItem("category_name").getNodeValue());
					news.setPrivateNews(fstNode.getAttributes().getNamedItem("private").getNodeValue());


							// il testo della news sta nel primo figlio del nodo "data"
							for (int i = 0; i < fstNode.getChildNodes().getLength(); i++) {
								Node xxx  = fstNode.getChildNodes().item(i);
								if (xxx != null) {
									// Only a child named data sets webtext: with no such child
									// webtext is left unset, and with several the last one wins.
									if ((xxx.getNodeName() != null) && (xxx.getNodeName().equals("data"))) {
										Node antenato = xxx;
										String webtext = "";
										// The first child of data is cast to CharacterData, so it
										// must be a text or CDATA node; an empty data element
										// gives null here and webtext becomes an empty string.
										CharacterData cc = (CharacterData) (antenato.getChildNodes().item(0));
										if (cc != null) {
											webtext = cc.getData();
											news.setWebtext(webtext);

										} else {
											news.setWebtext("");
										}

									}

								}

							}

							elencoNews.add(news);

							elencoNewsB.add(news);
							// The same growing list is handed over on every pass, so after the
							// loop the global object holds all items; with zero news elements this
							// never runs and the previous global list stays.
							mioGlobClass.setElencoNews(elencoNewsB);
				
			}
			
			
		//lavoro sullo storage
	        
	        File newFile = new File(contesto.getFilesDir(), "elencoNews"+codNumEvento);
	        // Overwrites this event's cached list; a write failure throws IOException out of
	        // carica after the items were already published globally.
	        FileOutputStream fos = new FileOutputStream(newFile);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(elencoNews);
	        os.close();
	        
	        newFile = new File(contesto.getFilesDir(), "listaNews"+codNumEvento);
	        FileOutputStream fos2 = new FileOutputStream(newFile);
	        ObjectOutputStream os2 = new ObjectOutputStream(fos2);
	        os2.writeObject(elencoNewsB);
	        os2.close();
	        
		}// if!=null
		
		if (doc==null) {
		///lavoro su storage
			
			File f = new File(contesto.getFilesDir(), "elencoNews"+codNumEvento);
	        // If the file is missing, fin stays null, the later steps are skipped and an empty
	        // list is returned.
	        FileInputStream fin = null;
			
	        try {
	            fin = new FileInputStream(f);
	          
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
			
			ObjectInputStream ois = null;
		
	        try {
	            if (fin != null) ois = new ObjectInputStream(fin);
	        } catch (StreamCorruptedException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	 
	        try {
	            try {
	                if (ois != null) elencoNews = (List) ois.readObject();
	                
	            } catch (OptionalDataException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
	        
	        
	        // listaNews is read into a local only; the returned list comes from the elencoNews
	        // file.
	        File fp = new File(contesto.getFilesDir(), "listaNews"+codNumEvento);
	        FileInputStream finp = null;
	        
	        try {
	        	finp = new FileInputStream(fp);
	          
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
			
	        ObjectInputStream oisp = null;
	        
	        try {
	        	if (finp != null) oisp = new ObjectInputStream(finp);
	            
	        } catch (StreamCorruptedException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	 
	        try {
	            try {
	                if (oisp != null) { List tmpp = (List) oisp.readObject(); }
	                
	            } catch (OptionalDataException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
	   
		} 
		
		return elencoNews;
		
	}
	
	
	
	/**
	 * Opens newsUrl with a 4-second connect timeout and no read timeout and parses the whole
	 * response into a DOM; connection and parse errors propagate, and null comes back only when
	 * rete_liv is false.
	 */
	public Document getDocument(boolean rete_liv,Context contesto,String chiave) throws ParserConfigurationException, IOException, SAXException {
		
		
		if (rete_liv) { //se la rete è on
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			URL u = new URL(newsUrl); 
			URLConnection uc = null;
			
			
			uc = u.openConnection ();
			uc.setConnectTimeout(4000);
			
			InputStream  in = uc.getInputStream();
			
			Document doc =dBuilder.parse(in);
			return doc;
			
			} 
		return null;
	}
		
	/**
	 * Timer that disconnects a connection three seconds after it starts, whether or not its reader
	 * has finished.
	 */
	public class InterruptThread implements Runnable  {
		   Thread parent;
		    URLConnection con;
		  
		    public InterruptThread(Thread parent,URLConnection con) {
		        this.parent = parent;
		        this.con=con;
		    }

		    public void run() {
		        // An interrupted sleep is swallowed, which brings the disconnect forward; con must
		        // be an HttpURLConnection or the cast throws.
		        try { Thread.sleep(3*1000); } catch (InterruptedException x) {}

		        System.out.println("Timer thread forcing parent to quit connection");
		        ((HttpURLConnection) con).disconnect();
		        System.out.println("Timer thread closed connection held by parent, exiting");
		    }
	}

}
