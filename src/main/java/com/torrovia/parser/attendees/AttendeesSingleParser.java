/*
 * Downloads an XML feed over HTTP and builds one Attendee from the first "partecipante" element,
 * along with that element's "relazione", "additional_fields", "files" and "guests" children.
 * caricaOrdinata stores its arguments in fields and calls carica, which clears the speaker list
 * held by the GlobalClass context and asks getDocument for the parsed feed. getDocument reads the
 * address from the relatoriUrl field rather than from a parameter, so that field must be set
 * first; it applies 5-second timeouts and starts a watchdog thread that disconnects after 5
 * seconds. carica returns null when offline, when an I/O error occurs while connecting or reading,
 * or when no "partecipante" element exists.
 */
package com.torrovia.parser.attendees;

import android.content.ContentValues;
import android.content.Context;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.AdditionalField;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.StoredFiles;

import info.parser.espositori.Espositore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AttendeesSingleParser {

	private static final String TAG = null;
	/**
	 * relatoriUrl is the address getDocument actually fetches; only caricaOrdinata assigns it, so
	 * a direct call to carica fetches whatever address is already stored here.
	 */
	String relatoriUrl = "", mail;
	boolean rete_onLine = false;

	/**
	 * Passed to getDocument as its schema argument.
	 */
	String chiave = "Attendees";

	Context contesto = null;

	/**
	 * Starts empty; carica attaches this same list instance to the attendee it returns, so the
	 * parser and the attendee share it.
	 */
	List<Espositore> espositorigen = new ArrayList<Espositore>();

	public AttendeesSingleParser() {
	}

	/**
	 * Watchdog that sleeps 5 seconds and then force-disconnects the connection, limiting the total
	 * time spent on a request beyond the per-phase connect and read timeouts.
	 */
	public class InterruptThread implements Runnable {
		Thread parent;
		URLConnection con;

		public InterruptThread(Thread parent, URLConnection con) {
			this.parent = parent; // The thread that executes the connection
			this.con = con; // the connection
		}

		@Override
		public void run() {
			// An interrupt ends the wait early and falls through to the disconnect, so the
			// connection is closed at once instead of being left open.
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
			}

			// getDocument never cancels this thread, so the disconnect runs even after a
			// successful parse, and a download still in progress at 5 seconds is cut off. The cast
			// assumes an HTTP connection; any other URL scheme makes this thread fail with
			// ClassCastException.
			System.out.println("Timer thread forcing parent to quit connection");
			((HttpURLConnection) con).disconnect(); // Kill the connection forcefully
			System.out.println("Timer thread closed connection held by parent, exiting");
		}
	}

	/**
	 * Records the address, online flag, context and mail in fields before delegating, because
	 * getDocument depends on relatoriUrl being set.
	 */
	public Attendee caricaOrdinata(String theurl_percorso, boolean tholine,
			Context context, String miomail) throws ParserConfigurationException, IOException, SAXException {
		relatoriUrl = theurl_percorso;
		rete_onLine = tholine;
		contesto = context;

		mail = miomail;

		/* richiama la funzionalità carica */
		return carica(relatoriUrl, rete_onLine, contesto);
	}

	/**
	 * The context must be the GlobalClass application object, or the cast fails. The relatori list
	 * is cleared before the fetch, so it stays null even when this method returns null.
	 */
	public Attendee carica(String theurl_percorso, boolean tholine, Context context)
			throws ParserConfigurationException, IOException, SAXException {

		GlobalClass gc = ((GlobalClass) context);
		gc.setRelatori(null);
		Document doc = getDocument(tholine, context, chiave);
		if (doc != null) {

			Node root = doc.getChildNodes().item(0);

			// Searches the whole tree in document order. Only the first match is used, and any
			// further "partecipante" elements are ignored.
			NodeList listanodi = doc.getElementsByTagName("partecipante");
			int len = listanodi.getLength();

			if (len > 0) {

				if (listanodi.getLength() > 0) {
					Node nodo;

					nodo = listanodi.item(0);
					// Every attribute named here must be present. getNamedItem returns null for a
					// missing attribute, and the chained getNodeValue then throws
					// NullPointerException, so one absent attribute aborts the whole load.
					Attendee a = new Attendee(nodo.getAttributes()
							.getNamedItem("surname").getNodeValue(), nodo
							.getAttributes().getNamedItem("name")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("url").getNodeValue(), nodo
							.getAttributes().getNamedItem("codrelgogo")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("nomeazienda").getNodeValue(), nodo
							.getAttributes().getNamedItem("ruoloazienda")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("info").getNodeValue(), nodo
							.getAttributes().getNamedItem("desc")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("citta").getNodeValue(), nodo
							.getAttributes().getNamedItem("paese")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("telefono").getNodeValue(), nodo
							.getAttributes().getNamedItem("cellulare")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("web").getNodeValue(), nodo
							.getAttributes().getNamedItem("mail")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("twitter").getNodeValue(), nodo
							.getAttributes().getNamedItem("facebook")
							.getNodeValue(), nodo.getAttributes()
							.getNamedItem("google").getNodeValue(), nodo
							.getAttributes().getNamedItem("linkedin")
							.getNodeValue());
					a.setRelazioni(new ArrayList<RelazioneAttendees>());
					String nomerelatoregogo ;
					nomerelatoregogo = nodo.getAttributes()
							.getNamedItem("name").getNodeValue();
					
					a.setHide(nodo.getAttributes()
							.getNamedItem("hide_attendee").getNodeValue());
					a.setMeetingAv(nodo.getAttributes()
							.getNamedItem("meeting_availability").getNodeValue());
					a.setQrbadge(nodo.getAttributes()
							.getNamedItem("qrbadge").getNodeValue());
					a.setLogged(nodo.getAttributes()
							.getNamedItem("logged").getNodeValue());
					a.setArrived(nodo.getAttributes()
							.getNamedItem("arrived").getNodeValue());
					a.setGroups(nodo.getAttributes()
							.getNamedItem("groups").getNodeValue());
					a.setHide(nodo.getAttributes()
							.getNamedItem("hide_attendee").getNodeValue());
					a.setEmail_address(nodo.getAttributes()
							.getNamedItem("email_address").getNodeValue());
					a.setTicket(nodo.getAttributes()
							.getNamedItem("ticket").getNodeValue());
					a.setList(nodo.getAttributes()
							.getNamedItem("list").getNodeValue());
					a.setType(nodo.getAttributes()
							.getNamedItem("type").getNodeValue());
					a.setPrivacy(nodo.getAttributes()
							.getNamedItem("privacy").getNodeValue());
					
					String cognome, recapiti, descrizione, oldrelaz;
					cognome = nodo.getAttributes().getNamedItem("surname")
							.getNodeValue();
					recapiti = nodo.getAttributes().getNamedItem("url")
							.getNodeValue();
					descrizione = nodo.getAttributes()
							.getNamedItem("nomeazienda").getNodeValue();
					oldrelaz = nodo.getAttributes()
							.getNamedItem("ruoloazienda").getNodeValue();

					String thecodrelgogo;
					thecodrelgogo = nodo.getAttributes()
							.getNamedItem("codrelgogo").getNodeValue();

					// Collects the core fields under column-style keys; codrelgogo is stored under
					// the key "codattendee".
					ContentValues values = new ContentValues();
					values.put("surname", cognome);
					values.put("name", nomerelatoregogo);
					values.put("nomeazienda", descrizione);
					values.put("ruoloazienda", oldrelaz);
					values.put("url", recapiti);

					values.put("codattendee", thecodrelgogo);

					// The extension is the last four characters of the URL. For "photo.jpg" and
					// code "12", the filename becomes "12.jpg". A ".jpeg" URL yields "jpeg"
					// without a dot, and a non-empty URL shorter than four characters throws
					// StringIndexOutOfBoundsException.
					if (!a.getUrl().equals("")) {
						StoredFiles sf = new StoredFiles();
						sf.setType(a.getCodrelgogo());
						sf.setTarget(a.getUrl());
						String estensione = a.getUrl().substring(
								a.getUrl().length() - 4);
						sf.setFilename(a.getCodrelgogo() + estensione);
					}
					// Always true here, because the field is initialized at construction.
					if (espositorigen != null) {
						a.setEspositori(espositorigen);
					}

					// relazione

					for (int i = 0; i < nodo.getChildNodes().getLength(); i++) {

						// Only direct children of the attendee element are scanned, so a
						// "relazione" nested deeper is not found.
						Node node_ = nodo.getChildNodes().item(i);
						if (node_ != null && node_.getNodeName() != null) {
							if (node_.getNodeName()
									.equals("relazione")) {

								for (int j = 0; j < node_.getChildNodes()
										.getLength(); j++) {

									if (node_.getChildNodes().item(j) != null
											&& node_.getChildNodes().item(j).getNodeName() != null) {
										// Takes the text of the first child of "description". An
										// empty description element has no first child, which
										// gives a NullPointerException. This overwrites
										// descrizione, which earlier held the company name.
										if (node_.getChildNodes().item(j)
												.getNodeName()
												.equals("description")) {
											descrizione = node_
													.getChildNodes().item(j)
													.getFirstChild()
													.getNodeValue();
										}
									}
								}

								// Each talk keeps a back-reference to its attendee and is appended
								// in document order. The title, giorno, orario and codrelazgogo
								// attributes are all required.
								RelazioneAttendees ch = new RelazioneAttendees(
										node_.getAttributes()
												.getNamedItem("title")
												.getNodeValue(), node_
												.getAttributes()
												.getNamedItem("giorno")
												.getNodeValue(), node_
												.getAttributes()
												.getNamedItem("orario")
												.getNodeValue(), node_
												.getAttributes()
												.getNamedItem("codrelazgogo")
												.getNodeValue(), a);
								ch.setCodlocation(node_
										.getAttributes()
										.getNamedItem("codlocation")
										.getNodeValue());

								a.getRelazioni().add(ch);

							}
						}

					}
					
					// end relazione
					
					
					// additional_fields

					for (int i = 0; i < nodo.getChildNodes().getLength(); i++) {

						Node node_ = nodo.getChildNodes().item(i);
						if (node_ != null && node_.getNodeName() != null) {
							if (node_.getNodeName()
									.equals("additional_fields")) {

								// A fresh list is created for each "additional_fields" element. If
								// there are two such blocks, only the last block's fields remain
								// on the attendee.
								a.setAdditionalFields( new ArrayList<AdditionalField>());

								for (int j = 0; j < node_.getChildNodes()
										.getLength(); j++) {

									Node fieldNode = node_.getChildNodes().item(j);
									if (fieldNode != null && fieldNode.getNodeName() != null) {
										if (fieldNode.getNodeName()
												.equals("field")) {
											
											AdditionalField	additionalField = new AdditionalField();																										
											// The "pos" attribute is stored through setField, and
											// the "value" attribute through setValues.
											additionalField.setField(fieldNode.getAttributes().getNamedItem("pos").getNodeValue());
											additionalField.setKey(fieldNode.getAttributes().getNamedItem("key").getNodeValue());
											additionalField.setLabel(fieldNode.getAttributes().getNamedItem("label").getNodeValue());
											additionalField.setValues(fieldNode.getAttributes().getNamedItem("value").getNodeValue());											
											a.getAdditionalFields().add(additionalField);
											
									
										}
									}
								}
							}
						}
					}
					
					// end additional_fields
					
					// files

					for (int i = 0; i < nodo.getChildNodes().getLength(); i++) {

						Node node_ = nodo.getChildNodes().item(i);
						if (node_ != null && node_.getNodeName() != null) {
							if (node_.getNodeName()
									.equals("files")) {

								// As with the additional fields, a later "files" block replaces
								// the list built from an earlier one.
								a.setFiles( new ArrayList<GoGoFile>());

								for (int j = 0; j < node_.getChildNodes()
										.getLength(); j++) {

									Node fileNode = node_.getChildNodes().item(j);
									if (fileNode != null && fileNode.getNodeName() != null) {
										if (fileNode.getNodeName()
												.equals("file")) {
											
											GoGoFile	file = new GoGoFile(fileNode.getAttributes().getNamedItem("id").getNodeValue(),
													fileNode.getAttributes().getNamedItem("name").getNodeValue(),
													fileNode.getAttributes().getNamedItem("label").getNodeValue(),
													
													fileNode.getAttributes().getNamedItem("type").getNodeValue(),
													fileNode.getAttributes().getNamedItem("size").getNodeValue(),
													fileNode.getAttributes().getNamedItem("token").getNodeValue(),
													fileNode.getAttributes().getNamedItem("url").getNodeValue());
											
																															
											a.getFiles().add(file);
											StoredFiles sf = new StoredFiles();
											sf.setType(file.getName());
											// The event code from GlobalClass becomes the host
											// prefix, and the file's url is appended unchanged. It
											// must therefore begin with a slash, or it runs into
											// the domain.
											sf.setTarget("https://"+gc.getCodTitEvento()+".events.example"+file.getUrl());
											sf.setTargetfile(file.getUrl());
											sf.setFilename(file.getName());

										}
									}
								}
							}
						}
					}
					
					// end files
					
					// guests
					for (int i = 0; i < nodo.getChildNodes().getLength(); i++) {

						Node node_ = nodo.getChildNodes().item(i);
						if (node_ != null && node_.getNodeName() != null) {
							if (node_.getNodeName()
									.equals("guests")) {

								// A later "guests" block likewise replaces the guest list from an
								// earlier one.
								a.setGuests( new ArrayList<Attendee>());

								for (int j = 0; j < node_.getChildNodes()
										.getLength(); j++) {

									Node guestNode = node_.getChildNodes().item(j);
									if (guestNode != null && guestNode.getNodeName() != null) {
										if (guestNode.getNodeName()
												.equals("guest")) {
											
											// Guests are built with setters from the same
											// attribute names as the main attendee. Unlike the
											// main attendee, they do not read qrbadge, logged or
											// privacy, and they get no talks, files or fields of
											// their own.
											Attendee attendee_ = new Attendee();
											
											attendee_.setName(guestNode.getAttributes().getNamedItem("name").getNodeValue());
											attendee_.setSurname(guestNode.getAttributes().getNamedItem("surname").getNodeValue());
											attendee_.setUrl(guestNode.getAttributes().getNamedItem("url").getNodeValue());
											attendee_.setCodrelgogo(guestNode.getAttributes().getNamedItem("codrelgogo").getNodeValue());
											attendee_.setNomeazienda(guestNode.getAttributes().getNamedItem("nomeazienda").getNodeValue());
											attendee_.setRuoloazienda(guestNode.getAttributes().getNamedItem("ruoloazienda").getNodeValue());
											attendee_.setInfo(guestNode.getAttributes().getNamedItem("info").getNodeValue());
											attendee_.setDesc(guestNode.getAttributes().getNamedItem("desc").getNodeValue());
											attendee_.setCitta(guestNode.getAttributes().getNamedItem("citta").getNodeValue());
											attendee_.setPaese(guestNode.getAttributes().getNamedItem("paese").getNodeValue());
											attendee_.setTelefono(guestNode.getAttributes().getNamedItem("telefono").getNodeValue());
											attendee_.setCellulare(guestNode.getAttributes().getNamedItem("cellulare").getNodeValue());
											attendee_.setWeb(guestNode.getAttributes().getNamedItem("web").getNodeValue());
											attendee_.setMail(guestNode.getAttributes().getNamedItem("mail").getNodeValue());
											attendee_.setEmail_address(guestNode.getAttributes().getNamedItem("email_address").getNodeValue());
											attendee_.setFacebook(guestNode.getAttributes().getNamedItem("facebook").getNodeValue());
											attendee_.setTwitter(guestNode.getAttributes().getNamedItem("twitter").getNodeValue());
											attendee_.setLinkedin(guestNode.getAttributes().getNamedItem("linkedin").getNodeValue());
											attendee_.setGoogle(guestNode.getAttributes().getNamedItem("google").getNodeValue());
											attendee_.setHide(guestNode.getAttributes().getNamedItem("hide_attendee").getNodeValue());
											attendee_.setMeetingAv(guestNode.getAttributes().getNamedItem("meeting_availability").getNodeValue());
											attendee_.setGroups(guestNode.getAttributes().getNamedItem("groups").getNodeValue());
											attendee_.setArrived(guestNode.getAttributes().getNamedItem("arrived").getNodeValue());
											attendee_.setTicket(guestNode.getAttributes().getNamedItem("ticket").getNodeValue());
											attendee_.setType(guestNode.getAttributes().getNamedItem("type").getNodeValue());											
											attendee_.setList(guestNode.getAttributes().getNamedItem("list").getNodeValue());																				
											a.getGuests().add(attendee_);
											
									
										}
									}
								}
							}
						}
					}
					
					
					// end guests

					return a;

				} else {
					return null;
				}

			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * Returns null without any network access when tholine is false. Otherwise it fetches
	 * relatoriUrl and parses the response.
	 */
	public Document getDocument(boolean tholine, Context context, String theschema)
			throws ParserConfigurationException, IOException, SAXException {
		Document doc = null;

		// provo sulla rete
		if (tholine == true) {
			// A malformed address throws here, outside the try, so MalformedURLException reaches
			// the caller instead of producing null.
			URL url = new URL(relatoriUrl);

			try {
				URLConnection con = url.openConnection();
				// These limits apply separately to connecting and to each blocking read. The
				// watchdog started below caps the overall time at roughly 5 seconds.
				con.setConnectTimeout(5000);
				con.setReadTimeout(5000);
				// watchdog that disconnects the connection after the timeout
				Thread interruptReaderThread = new Thread ( new InterruptThread(Thread.currentThread(),con) );
				interruptReaderThread.start();

				javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
				try {
					// Turns off resolution of external entities. If this parser does not support a
					// feature, the exception is swallowed and parsing continues with the default
					// settings.
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException pce) {
					// feature not supported by this parser
				}
				javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
				// getInputStream performs the request. An I/O failure here, including one caused
				// by the watchdog's disconnect, is caught below and becomes null, while malformed
				// XML throws SAXException to the caller.
				doc = db.parse(con.getInputStream());
				return doc;

			} catch (IOException ioe) {
				// bad news the connection failed
				return null;
			}

		}

		// Reached only on the offline path, where doc is still null.
		return doc;
	}

}
