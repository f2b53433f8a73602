/*
 * Loads a list of Evento objects, each carrying its Notifica list, either by parsing XML fetched
 * from a URL or, when offline, by reading back the list saved locally on the last online load.
 * carica stores its arguments in fields and then calls getDocument, which reads the URL from the
 * notificheUrl field and returns a parsed Document only when rete_onLine is true, otherwise null.
 * A non-null Document is walked element by element, and the finished list is serialized to the
 * file chiave + codNumEvento in the app's files directory. A null Document makes carica read that
 * same file instead.
 */
package com.torrovia.parser.notifiche;

import android.content.Context;

import com.torrovia.main.sento.GlobalClass;

import info.parser.login.Evento;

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

public class NotificheParser {

	/**
	 * Read by getDocument instead of being passed in, so carica must assign it before calling
	 * getDocument.
	 */
	String notificheUrl = "";
	Context contesto = null;

	/**
	 * Prefix of the local cache file name, shared by the write and read branches so that both
	 * reach the same file.
	 */
	String chiave = "notifiche";
	boolean rete_onLine = false;

	public List<Evento> carica(String notificheUrl, boolean rete_onLine,
			Context contesto) throws ParserConfigurationException, IOException,
			SAXException {
		List<Evento> eventi = new ArrayList<Evento>();
		this.notificheUrl = notificheUrl;
		this.contesto = contesto;
		this.rete_onLine = rete_onLine;
		// The given Context must be the GlobalClass instance, or this cast throws
		// ClassCastException; codNumEvento, which selects the cache file, comes from it.
		GlobalClass gc = (GlobalClass) contesto;
		// Null means offline, which sends control to the cache-reading branch below.
		Document doc = getDocument(rete_onLine, contesto, chiave);

		if (doc != null) {

			NodeList npEventi = doc.getElementsByTagName("evento");

			for (int e = 0; e < npEventi.getLength(); e++) {

				Node evento = npEventi.item(e);
				// Every attribute read here must be present, because getNamedItem returns null for
				// a missing name and the chained getNodeValue then throws NullPointerException and
				// aborts the whole load.
				Evento ev = new Evento(evento.getAttributes()
						.getNamedItem("title").getNodeValue(), evento
						.getAttributes().getNamedItem("date").getNodeValue(),
						evento.getAttributes().getNamedItem("location")
								.getNodeValue(), evento.getAttributes()
								.getNamedItem("icon").getNodeValue(), evento
								.getAttributes().getNamedItem("code")
								.getNodeValue());

				ev.setDescription(evento.getAttributes()
						.getNamedItem("description").getNodeValue());

				ev.setTitle(evento.getAttributes().getNamedItem("title")
						.getNodeValue());
				ev.setCode(evento.getAttributes().getNamedItem("code")
						.getNodeValue());

				List<Notifica> notifiche = new ArrayList<Notifica>();

				// Only child elements named "notifiche" are scanned; text nodes and differently
				// named children fail the name check.
				for (int n = 0; n < evento.getChildNodes().getLength(); n++) {

					Node nodo = evento.getChildNodes().item(n);
					if (nodo != null && nodo.getNodeName() != null
							&& nodo.getNodeName().equals("notifiche")) {
						for (int nn = 0; nn < nodo.getChildNodes().getLength(); nn++) {
							Node notifica = nodo.getChildNodes().item(nn);
							// Skips whitespace text nodes between the entries; any element child
							// is read as a notification whatever its tag name.
							if (notifica.getNodeType() != Node.ELEMENT_NODE) {
								continue;
							}

							Notifica not = new Notifica();

							not.setInfo(notifica.getAttributes()
									.getNamedItem("info").getNodeValue());
							not.setData(notifica.getAttributes()
									.getNamedItem("data").getNodeValue());
							// The event title and, below, the event icon are copied from the
							// parent event rather than read from the notification's attributes.
							not.setTitevento(ev.getTitle());
							not.setEvent_Id(notifica.getAttributes()
									.getNamedItem("event_id").getNodeValue());
							not.setTitle(notifica.getAttributes()
									.getNamedItem("title").getNodeValue());
							not.setInfo(notifica.getAttributes()
									.getNamedItem("info").getNodeValue());
							not.setRecipients(notifica.getAttributes()
									.getNamedItem("recipients").getNodeValue());
							not.setRecipient(notifica.getAttributes()
									.getNamedItem("recipient").getNodeValue());
							not.setSender(notifica.getAttributes()
									.getNamedItem("sender").getNodeValue());
							not.setType(notifica.getAttributes()
									.getNamedItem("type").getNodeValue());
							not.setTarget(notifica.getAttributes()
									.getNamedItem("target").getNodeValue());
							not.setSender_name(notifica.getAttributes()
									.getNamedItem("sender_name").getNodeValue());
							not.setSender_surname(notifica.getAttributes()
									.getNamedItem("sender_surname")
									.getNodeValue());
							not.setIcon(ev.getIcon());
							not.setSender_photo(notifica.getAttributes()
									.getNamedItem("sender_photo")
									.getNodeValue());
							not.setRecipient_name(notifica.getAttributes()
									.getNamedItem("recipient_name")
									.getNodeValue());
							not.setRecipient_surname(notifica.getAttributes()
									.getNamedItem("recipient_surname")
									.getNodeValue());
							not.setRecipient_photo(notifica.getAttributes()
									.getNamedItem("recipient_photo")
									.getNodeValue());
							notifiche.add(not);
						}
					}
				}

				ev.setNotifiche(notifiche);

				eventi.add(ev);
			}

			// salva dati in formato onject su di un file locale
			String codNumEvento = gc.getCodNumEvento();
			// The name joins the key and the event code: "notifiche" plus a code "12" gives the
			// file "notifiche12", which the offline branch later opens.
			File f = new File(contesto.getFilesDir(), chiave + codNumEvento);

			FileOutputStream fOut = new FileOutputStream(f);
			ObjectOutputStream objOut = new ObjectOutputStream(fOut);

			// Evento and Notifica objects must be serializable, or writeObject throws
			// NotSerializableException.
			objOut.writeObject(eventi);

			objOut.close();
		} else {

			// On a missing, corrupt or unreadable file, each step prints its stack trace and the
			// next step is skipped, so eventi stays the empty list.
			String codNumEvento = gc.getCodNumEvento();
			// se il device è off line recuperiamo il file salvato in
			// precedenza;
			// recupero il file chiave + codNumEvento
			File f = new File(contesto.getFilesDir(), chiave + codNumEvento);

			FileInputStream fIn = null;
			try {
				fIn = new FileInputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ObjectInputStream oIn = null;
			if (fIn != null) {
				try {
					oIn = new ObjectInputStream(fIn);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (oIn != null) {
				try {
					try {
						// Replaces the empty list only when reading succeeds; the unchecked cast
						// trusts that the file holds what the online branch wrote.
						eventi = (List<Evento>) oIn.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();

					}

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		// Either the freshly parsed list, the cached list, or an empty list when neither was
		// available.
		return eventi;
	}

	/**
	 * Parses the stream from urlConnection into a DOM Document; network and parse errors propagate
	 * to the caller.
	 */
	public Document getDocument(boolean rete_onLine, Context contesto,
			String chiave) throws ParserConfigurationException, IOException,
			SAXException {
		Document doc = null;

		if (rete_onLine) {
			// se c'è connessione prendo il rss

			URL url = new URL(notificheUrl);// prendo l'url del rss
			Document doc1 = null;
			URLConnection urlConnection = url.openConnection();
			// Limits only the connection setup to 5000 ms.
			urlConnection.setConnectTimeout(5000);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			doc1 = db.parse(urlConnection.getInputStream());
			doc = doc1;

		}
		return doc;
	}

	/**
	 * After a 3000 ms sleep, disconnects the given connection; an interrupted sleep is swallowed,
	 * so the disconnect then happens at once. The connection must be an HttpURLConnection or the
	 * cast throws, and being a non-static inner class it needs an enclosing NotificheParser.
	 */
	public class InterruptThread implements Runnable {
		Thread parent;
		URLConnection con;

		public InterruptThread(Thread parent, URLConnection con) {
			this.parent = parent;
			this.con = con;
		}

		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			System.out.println("Timer thread forcing parent to quit connection");
			((HttpURLConnection) con).disconnect();
			System.out
					.println("Timer thread closed connection held by parent, exiting");
		}
	}
}
