/*
 * Loads the passages of the current event, each with a direction, a time and a location, either
 * from an XML feed or from the copy saved on an earlier run. carica saves its address, context and
 * network flag in fields and then calls getDocument. getDocument reads passaggiUrl and downloads
 * only when the flag is true. A DOM result is parsed and written to a file named passaggi plus the
 * event code, while a null result makes carica read that file instead.
 */
package com.torrovia.parser.Passages;

import android.content.Context;

import com.torrovia.main.sento.GlobalClass;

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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PassaggioParser {

	String passaggiUrl="";
	
	Context contesto=null;
	
	String chiave="passaggi";
	boolean rete_onLine=false;
	
	
	/**
	 * contesto must be the GlobalClass object; with rete true any connection or parse failure is
	 * thrown instead of being replaced by the stored copy.
	 */
	public List<PassaggioT> carica(String indirizzo,boolean rete, Context contesto) throws ParserConfigurationException, IOException, SAXException{

		List<PassaggioT> elencoPassaggi=new ArrayList<PassaggioT>();
		
		this.passaggiUrl=indirizzo;
		this.contesto = contesto;
		this.rete_onLine=rete;
        
        Document doc=null;
        
        GlobalClass mioGlobClass = (GlobalClass) contesto;
	    String cod_evento = mioGlobClass.getCodNumEvento();
	    	
		doc=getDocument(rete_onLine,contesto,chiave);
		
        
		//se mi arrivano dati dalla rete
		if (doc != null) {
			
			NodeList nodeLst = doc.getElementsByTagName("passage");
			
			for (int s = 0; s < nodeLst.getLength(); s++) {

				Node passaggioNodo =  nodeLst.item(s);

				PassaggioT passage=new PassaggioT();
				
				// Each passage element needs direction, datetime, location and map_name
				// attributes, or getNodeValue is called on null. For example location="7" with
				// map_name="Hall" gives LocationID 7 and LocationName Hall.
				passage.setDirection(passaggioNodo.getAttributes().getNamedItem("direction").getNodeValue());
				passage.setDatetime(passaggioNodo.getAttributes().getNamedItem("datetime").getNodeValue());
				passage.setLocationID(passaggioNodo.getAttributes().getNamedItem("location").getNodeValue());
				passage.setLocationName(passaggioNodo.getAttributes().getNamedItem("map_name").getNodeValue());

				/*
				 * aggiungo tutti i passaggi alla lista generale che viene restituita al chiamant
				 */
				
				elencoPassaggi.add(passage);
			}

	        		    
			//lavoro sullo storage
						    	
	        File newFile = new File(contesto.getFilesDir(), chiave+cod_evento);
	        // The stored file is replaced only after every element has parsed, so an exception in
	        // the loop leaves the previous copy in place.
	        FileOutputStream fos = new FileOutputStream(newFile);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(elencoPassaggi);
	        os.close();

	        return elencoPassaggi;
	        
		} else { //... e se non mi arrivano dati dalla rete leggo dalla memoria
			
			//LEGGO DALLA MEMORIA
      
		    String cod_evento2 = mioGlobClass.getCodNumEvento();
		    		    
			File  ff = new File(contesto.getFilesDir(), chiave+cod_evento2);
			FileInputStream finn = null;
	        
	        try {
		      finn = new FileInputStream(ff);
		          
	        } catch (FileNotFoundException e) {
		      e.printStackTrace();
		      // With no stored file for this event, the empty list is returned.
		      return elencoPassaggi;
	        }
	        
	        ObjectInputStream oiss = null;
		
	        try {
	        	oiss = new ObjectInputStream(finn);
	
	            
	        } catch (StreamCorruptedException e) {
	 
	            e.printStackTrace();
	            
	        } catch (IOException e) {
	           
	            e.printStackTrace();
	        }
	 
	        try {
	            try {
	                // If readObject fails with one of the caught exceptions, elencoPassaggi keeps
	                // the empty list it started with.
	                elencoPassaggi = (List) oiss.readObject();
	                
	            } catch (OptionalDataException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
		    
			
			//se non mi arriva nulla dalla rete
			return elencoPassaggi;
		}
		
	}	
	
	
	

	/**
	 * Opens passaggiUrl with a 5-second connect timeout and no read timeout and parses the
	 * response into a DOM; errors propagate, and null comes back only when rete is false.
	 */
	public Document getDocument(boolean rete,Context contesto,String eventKey) throws ParserConfigurationException, IOException, SAXException {
	
		
		if (rete) { //se la rete è on
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			URL u = new URL(passaggiUrl); 
			URLConnection uc = null;
			 
			uc = u.openConnection ();
			uc.setConnectTimeout(5000);
			
			InputStream  in = uc.getInputStream();
			
			Document doc =dBuilder.parse(in);
			return doc;
			
			} 
		else
			{
			return null;
		}
	}
	
	public class InterruptThread implements Runnable  {
		Thread parent;
		URLConnection con;
	  
		public InterruptThread(Thread parent,URLConnection con) {
			this.parent = parent;
			this.con=con;
		}

		/**
		 * Waits three seconds, or less if interrupted, then disconnects con, which must be an
		 * HttpURLConnection.
		 */
		public void run() {
			try { Thread.sleep(3*1000); } catch (InterruptedException x) {}

			System.out.println("Timer thread forcing parent to quit connection");
			((HttpURLConnection) con).disconnect();
			System.out.println("Timer thread closed connection held by parent, exiting");
		}
	}		
	
}
