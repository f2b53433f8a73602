/*
 * Builds the event's Configurazione from the first dato element of an XML feed and caches it in
 * app storage through Java serialization. carica first asks getDocument for the feed, which
 * returns null when offline or on an IOException from the connection. A null result sends carica
 * to the copy saved under config plus the caller's code. A missing or unreadable copy yields a
 * Configurazione built with no_line. A parsed feed fills the object from dato's attributes and its
 * nested additional_fields, then saves it under config plus the feed's event_id. Each online fetch
 * starts an InterruptThread that disconnects three seconds later.
 */
package info.parser.config;

import android.content.Context;
import android.widget.ImageView;

import com.torrovia.main.sento.AdditionalField;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.logData;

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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConfigParser  {
	private static final String TAG = null;
	/**
	 * Set by carica before getDocument runs; getDocument reads this field rather than taking a
	 * URL.
	 */
	String xmlUrl = "";
	boolean rete_onLine = false;
	String chiave = "config";
	Context contesto = null;
	String test = "";
	/**
	 * Holds the last built or loaded configuration; carica both assigns it and returns it.
	 */
	Configurazione configurazione = null;
	/**
	 * Never assigned in this class, so the Configurazione constructor always receives null in this
	 * slot.
	 */
	ImageView headerimage = null;
	
	/**
	 * Returns null when rete is false or when opening or reading the connection throws
	 * IOException, including a 3 second connect or read timeout, and carica then falls back to the
	 * cache. A malformed URL, ParserConfigurationException and SAXException from bad XML still
	 * propagate.
	 */
	public Document getDocument(boolean rete, Context contesto, String chiave) throws ParserConfigurationException,
			IOException,
			SAXException {
		Document doc = null ;
		
				
		if (rete) {
			
			URLConnection con = null;
			URL url = new URL(xmlUrl);
			
			
		
			try {
				con = url.openConnection();

				//3 * 1000 means 3 seconds timeout
				con.setConnectTimeout(3 * 1000);
				con.setReadTimeout(3 * 1000);
				
				// The watcher runs alongside the parse and calls disconnect 3 seconds after it
				// starts, whether or not the parse has finished by then.
				Thread thread = new Thread(new InterruptThread(Thread.currentThread(), con));
				thread.start();
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.parse(con.getInputStream());
			} catch (IOException e) {
				return null;
			}
			
		}
		
		return doc;
		
	}
	
	private logData  readFromFile() throws OptionalDataException, IOException {
	    FileInputStream fileIn = null;
	      ObjectInputStream objIn = null;
	      GlobalClass globalClass = (GlobalClass) contesto;
	      
	        logData ld = new logData();
	      
	      File logDatainstance = new File(contesto.getFilesDir(), "loguser"+globalClass.getCodNumEvento());
					try{
						fileIn = new FileInputStream(logDatainstance);
					}catch (FileNotFoundException e) {
						ld.setLoggato("");
						return ld;
					}
				      
					
					
					try {
						objIn = new ObjectInputStream(fileIn);
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
							try {
								try {
									ld = (logData) objIn.readObject();
								} catch (OptionalDataException e) {
									e.printStackTrace();
								} catch (IOException e) {
									ld = (logData) objIn.readObject();
								}
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							
							return ld;
						
	}
	
	/**
	 * code selects the cache file read offline, while the online path saves under the feed's
	 * event_id. A cached copy is therefore found only when code equals the event_id of an earlier
	 * successful load. rete and contesto are copied into fields used by getDocument and the later
	 * steps.
	 */
	public Configurazione carica(
			String xmlurl,
			boolean rete,
			Context contesto,
			String code) throws ParserConfigurationException, IOException, SAXException {
		
		this.xmlUrl = xmlurl;
		
		this.rete_onLine = rete;
		this.contesto = contesto;
		
		// Connect to the XML feed
		
			
			Document doc = getDocument(rete_onLine, contesto, chiave);
			if (doc == null) {
					
					  // For code 12 this reads the file config12.
					  File configuratazioneFile = new File(contesto.getFilesDir(), chiave+code);
					      FileInputStream fileIn = null;
						try {
							fileIn = new FileInputStream(configuratazioneFile);
						} catch (FileNotFoundException e) {
							// A no_line Configurazione is returned whenever no usable cache
							// exists: missing file, bad stream header, or an IOException while
							// reading the object.
							this.configurazione = new Configurazione("no_line");
							return configurazione;
						}
					      ObjectInputStream objIn = null;
						try {
							objIn = new ObjectInputStream(fileIn);
						} catch (StreamCorruptedException e) {
							e.printStackTrace();
							fileIn.close();
							this.configurazione = new Configurazione("no_line");
							return configurazione;
						} catch (IOException e) {
							e.printStackTrace();
							fileIn.close();
							this.configurazione = new Configurazione("no_line");
							return configurazione;
						}
								try {
									try {
										// On OptionalDataException or ClassNotFoundException the
										// exception is only printed and the field keeps its
										// earlier value, which is null on a fresh parser.
										this.configurazione = (Configurazione) objIn.readObject();
									} catch (OptionalDataException e) {
										e.printStackTrace();
									} catch (IOException e) {
										this.configurazione = new Configurazione("no_line");
										return configurazione;
									}
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								
							
								
								return configurazione;
				
				
				
				
			} else {
				
			    // Only the first dato element is read. If there is none, item(0) is null and the
			    // attribute reads throw NullPointerException. Every attribute named below must be
			    // present, since getNamedItem returns null for an absent one.
			    Node dato = doc.getElementsByTagName("dato").item(0);
			    
			    // Argument order must match the Configurazione constructor. Some slots get fixed
			    // values, Logout and no, instead of feed data.
			    this.configurazione  = new Configurazione(
			    		dato.getAttributes().getNamedItem("download").getNodeValue(),
			   			dato.getAttributes().getNamedItem("event_id").getNodeValue(),
			   			dato.getAttributes().getNamedItem("link").getNodeValue(),
			   			dato.getAttributes().getNamedItem("name").getNodeValue(),
			   			dato.getAttributes().getNamedItem("header").getNodeValue(),
			   			dato.getAttributes().getNamedItem("header_width").getNodeValue(),
			   			dato.getAttributes().getNamedItem("header_height").getNodeValue(),
			   			dato.getAttributes().getNamedItem("community_image").getNodeValue(),
			   			dato.getAttributes().getNamedItem("community_image_width").getNodeValue(),
			   			dato.getAttributes().getNamedItem("community_image_height").getNodeValue(),
			   			dato.getAttributes().getNamedItem("icon").getNodeValue(),
			   			dato.getAttributes().getNamedItem("icon_width").getNodeValue(),
			   			dato.getAttributes().getNamedItem("icon_height").getNodeValue(),
			   			dato.getAttributes().getNamedItem("logo").getNodeValue(),
			   			dato.getAttributes().getNamedItem("type").getNodeValue(),
			   			dato.getAttributes().getNamedItem("datestart").getNodeValue(),
						dato.getAttributes().getNamedItem("dateend").getNodeValue(),
						dato.getAttributes().getNamedItem("details").getNodeValue(),
						dato.getAttributes().getNamedItem("location").getNodeValue(),
						dato.getAttributes().getNamedItem("site").getNodeValue(),
						dato.getAttributes().getNamedItem("twitter").getNodeValue(),
						dato.getAttributes().getNamedItem("fb").getNodeValue(),
						dato.getAttributes().getNamedItem("youtube").getNodeValue(),
						dato.getAttributes().getNamedItem("pinterest").getNodeValue(),
						dato.getAttributes().getNamedItem("instagram").getNodeValue(),
						dato.getAttributes().getNamedItem("totBtn").getNodeValue(),
						dato.getAttributes().getNamedItem("codiciBtn").getNodeValue(),
						dato.getAttributes().getNamedItem("totBtnD").getNodeValue(),
						dato.getAttributes().getNamedItem("codiciBtnD").getNodeValue(),
						dato.getAttributes().getNamedItem("R").getNodeValue(),
						dato.getAttributes().getNamedItem("G").getNodeValue(),
						dato.getAttributes().getNamedItem("B").getNodeValue(),
						dato.getAttributes().getNamedItem("menu0").getNodeValue(),
						dato.getAttributes().getNamedItem("menu1").getNodeValue(),
						dato.getAttributes().getNamedItem("menu2").getNodeValue(),
						dato.getAttributes().getNamedItem("menu3").getNodeValue(),
						dato.getAttributes().getNamedItem("menu4").getNodeValue(),
						dato.getAttributes().getNamedItem("menu5").getNodeValue(),
						dato.getAttributes().getNamedItem("menu6").getNodeValue(),
						dato.getAttributes().getNamedItem("menu7").getNodeValue(),
						dato.getAttributes().getNamedItem("menu8").getNodeValue(),
						dato.getAttributes().getNamedItem("menu9").getNodeValue(),
						dato.getAttributes().getNamedItem("menu10").getNodeValue(),
						dato.getAttributes().getNamedItem("menu11").getNodeValue(),
						dato.getAttributes().getNamedItem("menu12").getNodeValue(),
						dato.getAttributes().getNamedItem("menu13").getNodeValue(),
						dato.getAttributes().getNamedItem("menu14").getNodeValue(),
						dato.getAttributes().getNamedItem("menu26").getNodeValue(),
						"Logout",
						dato.getAttributes().getNamedItem("menu17").getNodeValue(),
						dato.getAttributes().getNamedItem("menu18").getNodeValue(),
						dato.getAttributes().getNamedItem("menu19").getNodeValue(),
						dato.getAttributes().getNamedItem("menu20").getNodeValue(),
						dato.getAttributes().getNamedItem("menu21").getNodeValue(),
						dato.getAttributes().getNamedItem("menu22").getNodeValue(),
						dato.getAttributes().getNamedItem("menu23").getNodeValue(),
						dato.getAttributes().getNamedItem("voto").getNodeValue(),
						
						dato.getAttributes().getNamedItem("messaggi").getNodeValue(),
						dato.getAttributes().getNamedItem("mail").getNodeValue(),
						
			   			headerimage,
			   			dato.getAttributes().getNamedItem("tipoaccesso").getNodeValue(),
			   			dato.getAttributes().getNamedItem("codiceP").getNodeValue(),
			   			dato.getAttributes().getNamedItem("brand").getNodeValue(),
			   			"no",
			   			dato.getAttributes().getNamedItem("speaker_photo").getNodeValue(),
			   			dato.getAttributes().getNamedItem("attendee_photo").getNodeValue()
			   		);
			    // Attributes the constructor does not take are set afterwards; menu28 gets a fixed
			    // label rather than a feed value.
			    configurazione.setSfondoHome(dato.getAttributes().getNamedItem("background_android").getNodeValue());
			    configurazione.setAccessType(dato.getAttributes().getNamedItem("status_event").getNodeValue());
			    configurazione.setR2(dato.getAttributes().getNamedItem("R2").getNodeValue());
			    configurazione.setG2(dato.getAttributes().getNamedItem("G2").getNodeValue());
			    configurazione.setB2(dato.getAttributes().getNamedItem("B2").getNodeValue());
			    configurazione.setHeaderHome(dato.getAttributes().getNamedItem("home_image").getNodeValue());
			    configurazione.setMenu24(dato.getAttributes().getNamedItem("menu24").getNodeValue());
			    configurazione.setMenu25(dato.getAttributes().getNamedItem("menu25").getNodeValue());
			    configurazione.setMenu26(dato.getAttributes().getNamedItem("menu26").getNodeValue());
			    configurazione.setMenu27(dato.getAttributes().getNamedItem("menu27").getNodeValue());
			    configurazione.setMenu28("Guest List");
			    configurazione.setGuests(dato.getAttributes().getNamedItem("guests").getNodeValue());
			    configurazione.setRecovery(dato.getAttributes().getNamedItem("recovery").getNodeValue());
			    configurazione.setMeetings(dato.getAttributes().getNamedItem("meetings").getNodeValue());
			    configurazione.setSignup(dato.getAttributes().getNamedItem("signup").getNodeValue());
			    configurazione.setTopsponsor(dato.getAttributes().getNamedItem("top_home_sponsor_logo").getNodeValue());
			    configurazione.setTopsponsorlink(dato.getAttributes().getNamedItem("top_link_home_sponsor_logo").getNodeValue());
			    configurazione.setBottomsponsor(dato.getAttributes().getNamedItem("bottom_home_sponsor_logo").getNodeValue());
			    configurazione.setBottomsponsorlink(dato.getAttributes().getNamedItem("bottom_link_home_sponsor_logo").getNodeValue());
				//normalize the numeric totBtnD value
				String totaletab3val = configurazione.getTotBtnD();
				// Strips leading zeros and a plus sign, e.g. 007 becomes 7. An empty or
				// non-numeric value throws NumberFormatException out of carica before the
				// configuration is saved.
				totaletab3val = Integer.toString(Integer.parseInt(totaletab3val));
				configurazione.setTotBtnD(totaletab3val);
			    
			    
			   
			    // Names the cache file written at the end, so the saved copy is keyed by the
			    // feed's own event id.
			    String event_id = dato.getAttributes().getNamedItem("event_id").getNodeValue();
			    			    
			    if (dato.getChildNodes() != null) {
					
					for (int p = 0; p < dato.getChildNodes().getLength(); p++) {
					    Node af = dato.getChildNodes().item(p);
					    // Each additional_fields child replaces the list with a new empty one, so
					    // when there are several only the fields of the last remain. With none,
					    // the list is not touched here.
					    if (af != null && af.getNodeName() != null &&  af.getNodeName().equals("additional_fields")) { 
					    	configurazione.setAdditionalFields(new ArrayList<AdditionalField>());
					    			    
					    	for (int i = 0; i < af.getChildNodes().getLength(); i++) {
								
												Node attendee = af.getChildNodes().item(i);
												// Only field elements inside attendee elements are
												// collected, in document order; other children at
												// either level are ignored.
												if (attendee != null && attendee.getNodeName() != null &&  attendee.getNodeName().equals("attendee")) { 
									    			 
												
												for (int s = 0; s < attendee.getChildNodes().getLength(); s++) {
													Node field = attendee.getChildNodes().item(s);
													if (field != null && field.getNodeName() != null &&  field.getNodeName().equals("field")) { 
													
													AdditionalField additionalField = new AdditionalField();
													
													// Each field needs pos, key, label, required,
													// searchable, mode and values attributes; values
													// fills both values and valuesconf.
													additionalField.setField(field.getAttributes().getNamedItem("pos").getNodeValue());
													additionalField.setKey(field.getAttributes().getNamedItem("key").getNodeValue());
													additionalField.setLabel(field.getAttributes().getNamedItem("label").getNodeValue());
													String required = field.getAttributes().getNamedItem("required").getNodeValue();
													additionalField.setRequired(required);
													String searchable = field.getAttributes().getNamedItem("searchable").getNodeValue();
													additionalField.setSearchable(searchable);
													additionalField.setMode(field.getAttributes().getNamedItem("mode").getNodeValue());
													additionalField.setValues(field.getAttributes().getNamedItem("values").getNodeValue());
													additionalField.setValuesconf(field.getAttributes().getNamedItem("values").getNodeValue());
													
													configurazione.getAdditionalFields().add(additionalField);
													
													} 
												}
									    			 
											 
											    }
										 
									
								
								
					    		}
					    
					   }
				 }
				
			    }
			  //persist
					File configuratazioneFile = new File(contesto.getFilesDir(), chiave+event_id);
				    FileOutputStream fileOut;
					
					// Saved under config plus event_id, e.g. config12, overwriting any earlier
					// copy. An exception while writing propagates after configurazione has already
					// been assigned.
					fileOut = new FileOutputStream(configuratazioneFile);
					
					ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
					      objOut.writeObject(configurazione);
					      objOut.close();
					
					
			    
			return configurazione;
			} 
			
			
			
		
	}
	
	/**
	 * Watcher started by getDocument for each online fetch. It sleeps 3 seconds, then disconnects
	 * the shared connection, which must be an HttpURLConnection or the cast throws inside the
	 * watcher thread. An interrupt during the sleep only cuts the wait short.
	 */
	public class InterruptThread implements Runnable {
 		Thread parent;
 		URLConnection con;
 		
 		public InterruptThread(Thread parent, URLConnection con) {
 			this.parent = parent;
 			this.con = con;
 		}

 		public void run() {
 			//wait 3 seconds, same as the connection timeout, before closing the connection
 			try {
 				Thread.sleep(3 * 1000);
 			} catch (InterruptedException e) {
 			}

 			System.out.println("Timer thread forcing parent to quit connection");
 			//force quit connection
 			((HttpURLConnection)con).disconnect();
 			System.out.println("Timer thread closed connection held by parent, exiting");
 		}
 	}

}
