/*
 * Loads the abstracts of the current event, grouped by category and with their attached files,
 * from an XML feed or from a stored copy. caricaOrdinata sets the address, context and network
 * flag in fields and then calls carica. carica reads those fields rather than its own arguments,
 * so calling it directly uses whatever an earlier caricaOrdinata call left there. carica turns
 * each category element into a Category holding Abstract objects and their GoGoFile entries, then
 * saves the result to shared preferences and to a file. It reads that file back when getDocument
 * returns null. caricaOrdinata then flattens the categories into one mixed list and also stores
 * the plain list of abstracts.
 */
package com.torrovia.parser.abstracts;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.ObjectSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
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

public class AbstractParser {

	String espositoriUrl="";
	
	boolean rete_onLine=false;
	
	String chiave="abstract";
	
	Context contesto=null;
	
	List<Abstract> espositorigen=new ArrayList<Abstract>();
	
	//RITORNA LISTA DI ABSTRACT E CATEGORIE
	public List caricaOrdinata(String indirizzo,boolean rete, Context contesto) throws ParserConfigurationException, IOException, SAXException {
		
		// listaDiCatAbstract is the mixed list of Abstract and Category objects returned to the
		// caller; listaAbstracts holds only the abstracts.
		List listaDiCatAbstract = new ArrayList();
		List listaAbstracts = new ArrayList();
		this.espositoriUrl=indirizzo;
		this.contesto=contesto;
		this.rete_onLine=rete;
		
		List<Category> listaCategoria= carica(this.espositoriUrl,this.rete_onLine,this.contesto);
		
		//Per ogni categoria
		for (int i = 0; i < listaCategoria.size(); i++) {
			Category catCorrente=listaCategoria.get(i);
			
			//per ogni abstract della categoria
			for (int x = 0; x < listaCategoria.get(i).getAbstracts().size(); x++) {
				Abstract absCorrente = (Abstract) listaCategoria.get(i).getAbstracts().get(x);
				
				listaDiCatAbstract.add((Abstract) absCorrente);
				listaAbstracts.add((Abstract) absCorrente);	
				
			}
			// Each category is added after its own abstracts. For example, categories A with a1,
			// a2 and B with b1 give [a1, a2, A, b1, B], and listaAbstracts becomes [a1, a2, b1].
			listaDiCatAbstract.add(catCorrente);
		}
		
		GlobalClass mioGlobClass = (GlobalClass) contesto;
        		
        String cod_evento2 = mioGlobClass.getCodNumEvento();
		
        // Written on both the network and the stored-copy paths, so after an offline run it
        // mirrors the cached categories.
        File newFile = new File(contesto.getFilesDir(), "listaabstracts"+cod_evento2);
        FileOutputStream fos2 = new FileOutputStream(newFile);
        ObjectOutputStream os2 = new ObjectOutputStream(fos2);
        os2.writeObject(listaAbstracts);
        os2.close();
		
		return listaDiCatAbstract;
	}

	
	public List<Category> carica(String indirizzo,boolean rete, Context contesto) throws ParserConfigurationException, IOException, SAXException{
		
		GlobalClass mioGlobClass = (GlobalClass) contesto;

		Document doc=null;		
        
		String  cod_evento = mioGlobClass.getCodNumEvento();
		List<Category> listaCategoria=new ArrayList<Category>();
	    
	    
		String tagAbstractName="category";
		
		// Network access depends on the rete_onLine field set by caricaOrdinata; on a fresh parser
		// that field is false, so carica goes straight to the stored copy.
		doc=getDocument(rete_onLine,contesto,chiave);
		
		List<Abstract> listaAbstracts = new ArrayList<Abstract>();
		List list=null;
		
if(doc!=null) {
			
			NodeList nodeLst = doc.getElementsByTagName(tagAbstractName);
			
			
			for (int s = 0; s < nodeLst.getLength(); s++) {
					
					Node catAbstractNode =  nodeLst.item(s);

					Category catAbstract=new Category(catAbstractNode.getAttributes().getNamedItem("title").getNodeValue());
					catAbstract.setAbstracts(new ArrayList<>());
					Abstract abstractEv=null;
					
					//estraggo gli abstract dalla coda, li associo alla categoria relativa e aggiungo gli abstract alla lista per la restituzione
					for (int i = 0; i < catAbstractNode.getChildNodes().getLength(); i++) {
						
						Node abstractEvitem = catAbstractNode.getChildNodes().item(i);
						// Whitespace text between elements is skipped, so only element children
						// become abstracts. Each one must carry code, title, description, authors
						// and category attributes, or getNodeValue is called on null.
						if (abstractEvitem.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}

						abstractEv=new Abstract(abstractEvitem.getAttributes().getNamedItem("code").getNodeValue(),
							abstractEvitem.getAttributes().getNamedItem("title").getNodeValue(),
							abstractEvitem.getAttributes().getNamedItem("description").getNodeValue(),
							abstractEvitem.getAttributes().getNamedItem("authors").getNodeValue(),
							abstractEvitem.getAttributes().getNamedItem("category").getNodeValue());
							
						for (int p = 0; p < abstractEvitem.getChildNodes().getLength(); p++) {
							Node filesnode = abstractEvitem.getChildNodes().item(p);
							if (filesnode != null) {
								if ((filesnode.getNodeName() != null) && (filesnode.getNodeName().equals("files"))) {
									// The files list is created only when a files child is found;
									// a second files child would replace the first list.
									abstractEv.setFiles(new ArrayList<>());
									
									for (int o = 0; o < filesnode.getChildNodes().getLength(); o++) {
										Node filenode = filesnode.getChildNodes().item(o);
										if (filenode != null) {
											// Only file elements count, and each needs id, name,
											// label, type, size, token and url attributes.
											if ((filenode.getNodeName() != null) && (filenode.getNodeName().equals("file"))) {
												
												GoGoFile curfile = new GoGoFile(
														filenode.getAttributes().getNamedItem("id").getNodeValue(),
														filenode.getAttributes().getNamedItem("name").getNodeValue(),
														filenode.getAttributes().getNamedItem("label").getNodeValue(),
														filenode.getAttributes().getNamedItem("type").getNodeValue(),
														filenode.getAttributes().getNamedItem("size").getNodeValue(),
														filenode.getAttributes().getNamedItem("token").getNodeValue(),
														filenode.getAttributes().getNamedItem("url").getNodeValue()
													);
												abstractEv.getFiles().add(curfile);
											}
										}
									}
								}
								
							}
							
						}
						
						listaAbstracts.add(abstractEv); //lista generale
						
						catAbstract.getAbstracts().add(abstractEv); //lista categoria
						
					}
					//aggiungo all'elenco catAbstracts
					listaCategoria.add(catAbstract);
				}
				
			//Prefs Abstract

			SharedPreferences settingsAbstracts = contesto.getSharedPreferences("Abstracts"+cod_evento, 0);
			
			// Mode 0 keeps the preferences private to the app. commit writes synchronously, and a
			// serialization failure only skips the put.
			SharedPreferences.Editor editor = settingsAbstracts.edit();
			try {
				editor.putString("AbstractList"+cod_evento, 
						ObjectSerializer.serialize(  (Serializable) listaAbstracts ));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
	        
		    // The file is named abstract plus the event code, the same file the stored-copy branch
		    // reads.
		    File newFile = new File(contesto.getFilesDir(), chiave+cod_evento);
	        FileOutputStream fos = new FileOutputStream(newFile);
	        ObjectOutputStream os = new ObjectOutputStream(fos);
	        os.writeObject(listaCategoria);
	        os.close();
	        
	        File f = new File(contesto.getFilesDir(), "abstract"+cod_evento);
	        // The file just written is read back into list; any failure here is only printed, and
	        // the parsed categories are still returned.
	        FileInputStream fin = null;
	        
	        try {
	            fin = new FileInputStream(f);
	          
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
			
			ObjectInputStream ois = null;
		
	        try {
	            ois = new ObjectInputStream(fin);
	        } catch (StreamCorruptedException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	 
	        try {
	            try {
	                list = (List) ois.readObject();
	                
	                String  miocod_evento = mioGlobClass.getCodNumEvento();
	                
	            } catch (OptionalDataException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
	    
			
			//se mi arriva qualcosa dalla rete
			return listaCategoria;
        
		} 
		else {
			
			 //LEGGO DALLA MEMORIA
      
		    String cod_evento2 = mioGlobClass.getCodNumEvento();
		    		    
			File  ff = new File(contesto.getFilesDir(), "abstract"+cod_evento2);
			FileInputStream finn = null;
	        
	        try {
		      finn = new FileInputStream(ff);
		          
	        } catch (FileNotFoundException e) {
		      e.printStackTrace();
		      // With no stored file for this event, the empty category list is returned.
		      return listaCategoria;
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
	            	
	                // On a caught read error, listaCategoria stays the empty list created at the
	                // start.
	                listaCategoria = (List) oiss.readObject();
	                
	            } catch (OptionalDataException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        } catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        }
		    
			
			//se non mi arriva nulla dalla rete
			return listaCategoria;
			
		}
	
}
	
	
	/**
	 * Connect and read timeouts are 3 seconds each. An IOException while connecting, reading or
	 * parsing yields null, which sends carica to the stored copy, while
	 * ParserConfigurationException and SAXException still propagate.
	 */
	public Document getDocument(boolean rete,Context contesto,String eventKey) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		
		if (rete) { //se la rete è on
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			URL u = new URL(espositoriUrl); 
			
			try {
				URLConnection uc = u.openConnection();
				
				uc.setConnectTimeout(3000);
				uc.setReadTimeout(3000);
				// Starts a timer that disconnects this connection three seconds later whether or
				// not parsing has finished; the timer casts it to HttpURLConnection.
				new Thread(new InterruptThread(Thread.currentThread(), uc)).start();
				
				InputStream  in = uc.getInputStream();
				
				Document doc =dBuilder.parse(in);
				return doc;
				
			}catch(IOException e) {
				
				return null;
			}
			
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
		 * An interrupted sleep is swallowed, which brings the disconnect forward.
		 */
		public void run() {
			try { Thread.sleep(3*1000); } catch (InterruptedException x) {}

			System.out.println("Timer thread forcing parent to quit connection");
			((HttpURLConnection) con).disconnect();
			System.out.println("Timer thread closed connection held by parent, exiting");
		}
	}		
	
}
