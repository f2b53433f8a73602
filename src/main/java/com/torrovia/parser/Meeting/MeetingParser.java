/*
 * Loads a list of events, each holding its meetings, from an XML feed, and keeps a copy on disk
 * for offline use. carica stores the URL, online flag and context in fields; getDocument then
 * fetches and parses the feed, but only when online. A parsed document is walked into Evento and
 * Meeting objects, and the list is serialized to a file in the app's files directory. Offline,
 * getDocument returns null and carica reads that file back, returning an empty list if the file is
 * missing or unreadable.
 */
package com.torrovia.parser.Meeting;

import android.content.Context;

import com.torrovia.main.sento.GlobalClass;

import info.parser.login.Evento;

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

public class MeetingParser {

	String meetingUrl = "";

	Context contesto = null;

	String chiave = "meeting";
	boolean rete_onLine = false;



	/**
	 * The context must be the GlobalClass application object, since it is cast to that type to
	 * read the event code. Network, parse and cache-write errors propagate to the caller.
	 */
	public List<Evento> carica(String meetingUrl, boolean Rete_onLine,
			Context contesto) throws ParserConfigurationException, IOException, SAXException {
		List<Evento> eventiList = new ArrayList<Evento>();

		this.meetingUrl = meetingUrl;

		this.contesto = contesto;

		this.rete_onLine = Rete_onLine;

		GlobalClass globalVariable = (GlobalClass) contesto;

			Document d = getDocument(rete_onLine,contesto,chiave);

			if (d != null) {

				NodeList siti_eventi = d.getElementsByTagName("evento");

				for (int i = 0; i < siti_eventi.getLength(); i++) {

					Node n = siti_eventi.item(i);

					// Every attribute read here must be present: getNamedItem returns null for a
					// missing one, and the chained getNodeValue then throws NullPointerException,
					// which aborts the whole load.
					Evento evento = new Evento(n.getAttributes()
							.getNamedItem("title").getNodeValue(), n
							.getAttributes().getNamedItem("date").getNodeValue(),
							n.getAttributes().getNamedItem("location").getNodeValue(),
							n.getAttributes().getNamedItem("icon").getNodeValue(), n
							.getAttributes().getNamedItem("code").getNodeValue());


					evento.setDescription(n.getAttributes()
							.getNamedItem("description").getNodeValue());
					

					List<Meeting> meetingsList = new ArrayList<Meeting>();

					// Only direct children named "meetings" are searched; text and other nodes are
					// skipped.
					for (int t = 0; t < n
							.getChildNodes().getLength(); t++) {
						Node n_eventi = n.getChildNodes().item(t);

						if (n_eventi == null || n_eventi.getNodeName()==null || !n_eventi.getNodeName().equals("meetings"))	continue;

						for (int j = 0; j < n_eventi
								.getChildNodes().getLength(); j++) {
							Node n_fest = n_eventi.getChildNodes().item(j);

							// Whitespace text between meeting elements is skipped; each remaining
							// element, whatever its tag, becomes a Meeting.
							if (n_fest.getNodeType() != Node.ELEMENT_NODE) continue;
							
							Meeting meeting = new Meeting();
							
							meeting.setEvent_id(n_fest.getAttributes()
									.getNamedItem("event_id").getNodeValue());

							meeting.setMeeting_id(n_fest.getAttributes()
									.getNamedItem("meeting_id").getNodeValue());
							
							meeting.setSubject(n_fest.getAttributes()
									.getNamedItem("subject").getNodeValue());
							
							meeting.setDatetime(n_fest.getAttributes()
									.getNamedItem("datetime").getNodeValue());
							
							meeting.setLocation(n_fest.getAttributes()
									.getNamedItem("location").getNodeValue());
							
						
							
							meeting.setSender_id(n_fest.getAttributes()
									.getNamedItem("sender_id").getNodeValue());
							
							meeting.setRecipient_id(n_fest.getAttributes()
									.getNamedItem("recipient_id").getNodeValue());
							
							meeting.setStatus(n_fest.getAttributes()
									.getNamedItem("status").getNodeValue());
							
							meeting.setSender_name(n_fest.getAttributes()
									.getNamedItem("sender_name").getNodeValue());
							
							meeting.setSender_surname(n_fest.getAttributes()
									.getNamedItem("sender_surname").getNodeValue());
							
							meeting.setSender_photo(n_fest.getAttributes()
									.getNamedItem("sender_photo").getNodeValue());
							
							meeting.setSender_email(n_fest.getAttributes()
									.getNamedItem("sender_email").getNodeValue());
							
							meeting.setRecipient_email(n_fest.getAttributes()
									.getNamedItem("recipient_email").getNodeValue());
							
							meeting.setRecipient_name(n_fest.getAttributes()
									.getNamedItem("recipient_name").getNodeValue());
							
							meeting.setRecipient_surname(n_fest.getAttributes()
									.getNamedItem("recipient_surname").getNodeValue());
							
							meeting.setRecipient_photo(n_fest.getAttributes()
									.getNamedItem("recipient_photo").getNodeValue());
							
							// Each meeting copies the icon and title of its enclosing event, so it
							// carries them without its Evento.
							meeting.setIcon(evento.getIcon());
							meeting.setEvent_title(evento.getTitle());

							meetingsList.add(meeting);
						
						}

					}

					evento.setMeetings(meetingsList);
					eventiList.add(evento);
				}

				// Cache the parsed list for offline use
				String codNumEvento = globalVariable.getCodNumEvento();

				File fileDir = contesto.getFilesDir();

				// Example: event code "42" gives the file "meeting42". The offline branch builds
				// the same name, so each event code has its own cache file.
				File inputFile = new File(fileDir, chiave + codNumEvento);

				FileOutputStream f = new FileOutputStream(inputFile);
				ObjectOutputStream o = new ObjectOutputStream(f);

				// writeObject serializes the whole list, so Evento, Meeting and their fields must
				// be Serializable, or NotSerializableException is thrown.
				o.writeObject(eventiList);

				o.close();

			}else{
				
				// Offline: read the previously cached list
				String codNumEvento = globalVariable.getCodNumEvento();

				File fileDir = contesto.getFilesDir();
				File inputFile = new File(fileDir, chiave + codNumEvento);

				// Each failure below (missing file, bad stream header, unreadable object) is only
				// printed and leaves eventiList as the empty list created at the start.
				FileInputStream fi;
				
				try {
				fi = new FileInputStream(inputFile);
				} catch (FileNotFoundException e) {
				
				e.printStackTrace();
				fi=null;
				}
				ObjectInputStream oi = null;
				if (fi != null) {
				try {
				oi = new ObjectInputStream(fi);
				} catch (StreamCorruptedException e) {
				
				e.printStackTrace();
				} catch (IOException e) {
				
				e.printStackTrace();
				}
				}

				if (oi != null) {
				try {
				try {
				
				// Unchecked cast: the file is expected to hold the List<Evento> written by the
				// online branch.
				eventiList = (List<Evento>) oi.readObject();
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

		return eventiList;

	}
	
	
		/**
		 * Reads the URL from the meetingUrl field, not from a parameter, so carica must set that
		 * field first. A null return means offline, and carica then falls back to the cache.
		 */
		public Document getDocument(boolean rete_onLine, Context contesto,
				String chiave) throws ParserConfigurationException, IOException, SAXException {

			Document d = null;

			if (rete_onLine) {

					URL url = new URL(meetingUrl);

					URLConnection con = url.openConnection();

					// Only connecting is limited to 5 seconds; no read timeout is set, so reading
					// the stream can wait longer.
					con.setConnectTimeout(5000);

					InputStream is = con.getInputStream();

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					// Entity references are left unexpanded while the feed is parsed.
					dbf.setExpandEntityReferences(false);
					DocumentBuilder dbs = dbf.newDocumentBuilder();
					d = dbs.parse(is);
			}

			return d;
		}
		
		
		
		/**
		 * Watchdog runnable that disconnects the given connection after about 3 seconds. con must
		 * be an HttpURLConnection, or the cast in run throws ClassCastException.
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
					// An interrupt ends the wait early; the catch is empty, so the disconnect runs
					// either way.
					Thread.sleep(3000);

				} catch (InterruptedException ie) {
				}

					System.out
							.println("Timer thread forcing parent to quit connection");
					((HttpURLConnection) con).disconnect();
					System.out
							.println("Timer thread closed connection held by parent, exiting");

			}
		}
		
		

}
