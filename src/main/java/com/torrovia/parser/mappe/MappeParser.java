/*
 * Builds the map data for the current event: when online it downloads an XML feed, turns sponsor
 * elements into Espositore objects and type elements into Type objects holding their Place
 * children, and caches the results in the app's files directory. carica does the work and records
 * the URL, online flag and context in fields that caricaOrdinata and getDocument read, so carica
 * must run before caricaOrdinata. Each cache file name ends with the event code from GlobalClass.
 * When no document is obtained, carica returns the types cached by the last successful run
 * instead.
 */
package com.torrovia.parser.mappe;

import android.content.Context;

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

public class MappeParser {

	String mappeUrl = "";
	boolean rete_onLine = false;
	/**
	 * Base name of the cached types file; the offline branch of carica reads the literal "mappe",
	 * so the two must stay equal.
	 */
	String chiave = "mappe";
	Context contesto = null;
	/**
	 * carica appends sponsors here without clearing it, so the list gathers them across every call
	 * on this instance, and each Type built receives this same list object.
	 */
	List<Espositore> espositorigen = new ArrayList<Espositore>();

	/**
	 * Re-runs carica with the field values left by an earlier carica call, so on a fresh instance
	 * contesto is still null and carica has nothing to read the event code from; e.g. types A with
	 * places p1, p2 and B with none give [A, p1, p2, B].
	 */
	public List caricaOrdinata() throws ParserConfigurationException,
			IOException, SAXException {
		List ordinata = new ArrayList();

		List<Type> types = carica(mappeUrl, rete_onLine, contesto);

		// flattened list: each type followed by its places
		for (int i = 0; i < types.size(); i++) {
			ordinata.add(types.get(i));
			for (int j = 0; j < types.get(i).getPlaces().size(); j++) {
				ordinata.add(types.get(i).getPlaces().get(j));

			}
		}
		return ordinata;
	}

	/**
	 * Returns the parsed types and writes three caches: the types, the search list and the
	 * download list. The context must be the GlobalClass application object, since it is cast to
	 * that class to get the event code.
	 */
	public List<Type> carica(String uri, boolean rete_onLine, Context context2)
			throws ParserConfigurationException, IOException, SAXException {

		GlobalClass gc = (GlobalClass) context2;

		// Starts empty and stays empty if the stored download list is missing or cannot be read;
		// each failure below only prints a stack trace.
		List listaDownload = new ArrayList();
		String codNumEvento = gc.getCodNumEvento();
		ObjectInputStream ois2 = null;
		FileInputStream fis2 = null;
		File rssly2 = new File(context2.getFilesDir(), "listaDownload"
				+ codNumEvento);
		try {
			fis2 = new FileInputStream(rssly2);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		if (fis2 != null) {
			try {
				ois2 = new ObjectInputStream(fis2);
			} catch (StreamCorruptedException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		if (ois2 != null) {
			try {
				try {
					listaDownload = (List) ois2.readObject();
				} catch (OptionalDataException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			} catch (ClassNotFoundException e2) {
				e2.printStackTrace();
			}
		}

		// Stored before getDocument runs, because getDocument takes the URL from mappeUrl rather
		// than from a parameter.
		mappeUrl = uri;
		contesto = context2;
		this.rete_onLine = rete_onLine;
		
		List listacercal = new ArrayList(); 

		List<Type> types = new ArrayList<Type>();
		List<Place> places = new ArrayList<Place>();

		// A null document means offline or a failed connection and leads to the cache fallback; a
		// parse error instead throws SAXException out of carica.
		Document xmlDocument = getDocument(this.rete_onLine, context2, chiave);

		if (xmlDocument != null) {
			// Only the direct children of the first top-level node are scanned for sponsors
			// elements.
			Node nodoInformazioni = xmlDocument.getChildNodes().item(0);

			for (int i = 0; i < nodoInformazioni.getChildNodes().getLength(); i++) {
				Node nodoSponsors = nodoInformazioni.getChildNodes().item(i);
				if (nodoSponsors != null
						&& nodoSponsors.getNodeName() != null
						&& nodoSponsors.getNodeName().equals("sponsors")) {

					for (int j = 0; j < nodoSponsors.getChildNodes()
							.getLength(); j++) {
						Node nodoSponsor = nodoSponsors.getChildNodes()
								.item(j);

						if (nodoSponsor != null
								&& nodoSponsor.getNodeName() != null
								&& nodoSponsor.getNodeName().equals("sponsor")) {

							// Each sponsor element must carry all thirteen attributes read here;
							// getNamedItem returns null for a missing one and the chained
							// getNodeValue call then throws. The last two constructor arguments
							// are always empty strings.
							Espositore espositore = new Espositore(nodoSponsor
									.getAttributes()
									.getNamedItem("name")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("label")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("description")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("position")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("url")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("phone")
									.getNodeValue(), nodoSponsor
									.getAttributes()
									.getNamedItem("cell")
									.getNodeValue(), 
									nodoSponsor
									.getAttributes()
									.getNamedItem("web")
									.getNodeValue(),
								nodoSponsor
									.getAttributes()
									.getNamedItem("mail")
									.getNodeValue(),
							nodoSponsor
							.getAttributes()
							.getNamedItem("tw")
							.getNodeValue(),
						nodoSponsor
							.getAttributes()
							.getNamedItem("fb")
							.getNodeValue(),
						nodoSponsor
							.getAttributes()
							.getNamedItem("lk")
							.getNodeValue(),
							nodoSponsor
							.getAttributes()
							.getNamedItem("google")
							.getNodeValue(), ""							
									, "");

							espositorigen.add(espositore);
						}
					}
				}
			}

			// getElementsByTagName finds type elements at any depth, in document order, unlike the
			// sponsor scan above, which looks only one level down.
			NodeList nodelist = xmlDocument.getElementsByTagName("type");

			for (int i = 0; i < nodelist.getLength(); i++) {
				Node nodo = nodelist.item(i);
				Type type = new Type(nodo.getAttributes()
						.getNamedItem("type")
						.getNodeValue());
				type.setPlaces(new ArrayList<Place>());

				if (espositorigen != null) {

					type.setEspositori(new ArrayList<Espositore>());
					// Replaces the list set just above with the shared espositorigen, so every
					// type points to one sponsor list.
					type.setEspositori(espositorigen);

				}

				// Only direct children named place become places; each needs all sixteen
				// attributes read below, including message and hide.
				for (int j = 0; j < nodo.getChildNodes().getLength(); j++) {
					Node nodob = nodo.getChildNodes().item(j);
					if (nodob != null && nodob.getNodeName() != null
							&& nodob.getNodeName().equals("place")) {

						Place place = new Place(
								nodob.getAttributes()
										.getNamedItem("gogomap")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("nome")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("indirizzo")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("latitude")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("longitude")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("tel")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("web")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("descrizione")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("categoria")
										.getNodeValue(),
								nodob.getAttributes()
										.getNamedItem("flag")
										.getNodeValue(),
										
							nodob.getAttributes()
										.getNamedItem("typemap")
										.getNodeValue(),
										
							nodob.getAttributes()
										.getNamedItem("pathmap")
										.getNodeValue(),
										
							nodob.getAttributes()
										.getNamedItem("pathmap_width")
										.getNodeValue(),
										
							nodob.getAttributes()
										.getNamedItem("pathmap_height")
										.getNodeValue(), type);
						
						place.setMessaggi(nodob.getAttributes()
								.getNamedItem("message")
								.getNodeValue());
						
						place.setHide(nodob.getAttributes()
								.getNamedItem("hide")
								.getNodeValue());
						
								// Search text joins name, address, category and gogomap with
								// single spaces, e.g. "Hall A", "Entrance", "expo", "m12" give
								// "Hall A Entrance expo m12".
								String lineaCercal = place.getNome()+" "+place.getIndirizzo()+" "+place.getCategoria()+" "+place.getGogomap();
								CellaTabella pippo = new CellaTabella("p", lineaCercal, null, null, null, place, null, null, null);
								
								// these places are kept out of the search list
								if(!place.getNome().equals("Sala Monumentale") && !place.getNome().equals("ExCo Lounge") && !place.getNome().equals("Salone de' Cinquecento") && !place.getNome().equals("Il Locale")){
									listacercal.add(pippo);
									}
								

						type.getPlaces().add(place);

						// Only places whose typemap is exactly "f" queue a map file for download,
						// with gogomap as its type and pathmap as its target.
						if (place.getTypemap().equals("f")) {

							StoredFiles sf = new StoredFiles();
							sf.setType(place.getGogomap());
							sf.setTarget(place.getPathmap());
							// An empty pathmap queues nothing; any other pathmap must be at least
							// four characters long or the substring call throws.
							if(!place.getPathmap().equals("")){
								
							// keep the file extension of the map path
							String bit = place.getPathmap().substring(
									place.getPathmap().length() - 4);
							// E.g. gogomap "m12" with pathmap ending in "hall.png" gives filename
							// "m12.png"; the last four characters are taken as a three-letter
							// extension with its dot.
							sf.setFilename(place.getGogomap() + bit);
							StoredFiles.aggiungiSeAssente(listaDownload, sf);
							}

						}
					}
				}
				types.add(type);

			}
			
			
			// The three caches are written only on this path, each replacing the previous file for
			// the event.
			File mappelocal = new File(context2.getFilesDir(), chiave+codNumEvento);
			FileOutputStream fos = new FileOutputStream(mappelocal);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(types);
			oos.close();
			
			File cercallocal = new File(context2.getFilesDir(), "listacercal"+codNumEvento);
			FileOutputStream fos2 = new FileOutputStream(cercallocal);
			ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
			oos2.writeObject(listacercal);
			oos2.close();
			
			// The download list holds the entries read at the start plus any added above.
			File rssly = new File(context2.getFilesDir(), "listaDownload"
					+ codNumEvento);
			FileOutputStream fos3 = new FileOutputStream(rssly);
			ObjectOutputStream oos3 = new ObjectOutputStream(fos3);
			oos3.writeObject(listaDownload);
			oos3.close();
			return types;

		} else {

			// offline: fall back to the cached map list
			FileInputStream input = null;
			ObjectInputStream ois = null;

			// Reads the file written under chiave; if it is missing or unreadable, types stays the
			// empty list created above and is returned as such. The search list is not rewritten
			// on this path.
			File file = new File(context2.getFilesDir(), "mappe" + codNumEvento);
			try {
				input = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (input != null) {
				try {
					ois = new ObjectInputStream(input);
				} catch (StreamCorruptedException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					try {
						types = (List<Type>) ois.readObject();
					} catch (OptionalDataException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
			}
			// The download list read at the start is written back unchanged; if that read failed,
			// an empty list replaces the file.
			File rssly = new File(context2.getFilesDir(), "listaDownload"
					+ codNumEvento);
			FileOutputStream fos3 = new FileOutputStream(rssly);
			ObjectOutputStream oos3 = new ObjectOutputStream(fos3);
			oos3.writeObject(listaDownload);
			oos3.close();

			return types;

		}
	}

	/**
	 * Returns null when offline or on any IOException while connecting or reading.
	 */
	public Document getDocument(boolean rete_onLine, Context context2,
			String chiave) throws ParserConfigurationException, IOException,
			SAXException {

		if (rete_onLine) {

			URL url = new URL(mappeUrl);

			try {

				URLConnection con = url.openConnection();

				// Connect and read timeouts are 15000 ms each, the same span the interrupter
				// waits.
				int timeoutConnection = 15000;

				int timeoutSocket = 15000;

				con.setConnectTimeout(timeoutConnection);

				con.setReadTimeout(timeoutSocket);

				// spawn an interrupter thread that will close the connection if
				// it times out
				Thread interrupterThread = new Thread(new InterruptThread(
						Thread.currentThread(), con));
				// The interrupter starts before parsing and is not stopped afterwards, so 15
				// seconds later it disconnects the connection whether or not parsing has finished.
				interrupterThread.start();
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();

				DocumentBuilder build = null;

				build = factory.newDocumentBuilder();
				Document doc = null;
				// A SAXException from malformed XML is not caught here and propagates to the
				// caller.
				doc = build.parse(con.getInputStream());

				return doc;

			} catch (IOException e) {

				return null;

			}

		} else {

			return null;

		}
	}

	/**
	 * Watchdog run on its own thread that disconnects the given connection after a fixed delay;
	 * the connection must be an HttpURLConnection, since run casts it.
	 */
	public class InterruptThread implements Runnable {

		Thread parent;

		URLConnection con;

		public InterruptThread(Thread p, URLConnection c) {

			parent = p;

			con = c;

		}

		public void run() {

			try {

				// An interrupt ends the wait early, and the connection is still disconnected
				// afterwards.
				java.lang.Thread.sleep(15000);

			} catch (InterruptedException ignore) {

			}

			System.out.println("Timer thread forcing parent to quit connection");

			((HttpURLConnection) con).disconnect();

			System.out.println("Timer thread closed connection held by parent, exiting");

		}

	}

}
