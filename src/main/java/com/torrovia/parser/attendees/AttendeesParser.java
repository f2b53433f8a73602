/*
 * Fetches an XML feed of event participants and turns each participant element into an Attendee,
 * with its sessions, extra fields, guests and files, then caches the results in the app's private
 * files and in a SQLite table. carica does the work: when getDocument returns a document it parses
 * and saves everything, otherwise it reads back the list cached by an earlier run. Both paths
 * rewrite the download list and refresh the logged user's image URL through readFromFile and
 * writeToFile. caricaOrdinata sets the url and mail fields that carica and getDocument read, so it
 * should run first; getProfile later reads the per-user copy that carica writes. File names are
 * keyed by the event number taken from GlobalClass, so the Context passed in must be that
 * application object.
 */
package com.torrovia.parser.attendees;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.AdditionalField;
import com.torrovia.main.sento.CellaTabella;
import com.torrovia.main.sento.GlobalClass;
import com.torrovia.main.sento.StoredFiles;
import com.torrovia.main.sento.logData;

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

/**
 * Holds state between calls: the feed url and mail set by caricaOrdinata, and a sponsor list that
 * grows as documents are parsed.
 */
public class AttendeesParser {

	/**
	 * Feed address read by getDocument; only caricaOrdinata assigns it, and the url parameter of
	 * carica does not.
	 */
	String relatoriUrl="";
	static private final String TAG = null;
	boolean rete_onLine=false;
	/**
	 * chiave is the prefix of the cached attendee file (chiave plus event number), which is why
	 * the later read of "Attendees" plus event number finds the file just written. When mail is
	 * non-null, carica also writes a per-user copy that getProfile reads.
	 */
	String chiave="Attendees",mail;
	Context contesto=null;
	/**
	 * Sponsors parsed from the document. The list is never cleared, so it grows with each carica
	 * call on the same instance, and every attendee from a call is given this same list object.
	 */
	List<Espositore> espositorigen=new ArrayList<Espositore>();
		/**
		 * Stores its arguments in fields, so that carica writes the per-user copy and getDocument
		 * uses this url, then copies carica's list in its original order. Both branches of the
		 * loop add the attendee, so only the tracked initial changes: surnames Bianchi, Bruno,
		 * Conti give all three in order, and the initial becomes "C" at Conti. A null result from
		 * carica becomes an empty list; exceptions from carica propagate.
		 */
		public	List caricaOrdinata(String relatoriUrl,boolean rete_onLine, Context contesto,String mail) throws ParserConfigurationException, IOException, SAXException {
		this.relatoriUrl = relatoriUrl;
		this.rete_onLine = rete_onLine;
		this.contesto=contesto;
		this.mail=mail;
		List<Attendee> myList=new ArrayList<Attendee>();
		List<Attendee> mylist_rel=carica(relatoriUrl, rete_onLine,this.contesto);

		if (mylist_rel!=null) {
			String iniziale = "";
			String iniziale_prec = "";
			// Skipped for an empty list or an empty first surname, since substring(0, 1) on ""
			// would throw. With the initial left as "", every surname starts with it, so the else
			// branch never runs.
			if (mylist_rel.size() > 0 && !mylist_rel.get(0).getSurname().equals("")) {
				iniziale = mylist_rel.get(0).getSurname().substring(0, 1);
				iniziale_prec = iniziale;
			}

			for (Attendee att : mylist_rel) {
				// An empty surname is accepted here, which keeps it away from the substring call
				// in the else branch.
				if (att.getSurname() .startsWith(iniziale_prec) || att.getSurname().equals("")) {
					myList.add(att);
				}
				else {
					iniziale = att.getSurname().substring(0, 1);
					iniziale_prec = iniziale;

					myList.add(att);

				}
			}

		}
		return myList;
	}

	/**
	 * Reads the list that carica saved under "impegni" plus event number plus user and returns
	 * element 0. carica writes the whole parsed attendee list there, so element 0 is the first
	 * attendee of the feed. A missing, corrupt or unreadable file only prints a stack trace and
	 * leaves the list empty, so the method returns null.
	 */
	public Attendee getProfile(Context contesto, String usern,String codNumEvento){
		java.io.File file = new java.io.File(contesto.getFilesDir(), "impegni"+codNumEvento+usern);

		ObjectInputStream input = null;
		FileInputStream fileInputStream = null;
		List<Attendee> myList=new ArrayList<Attendee>();

		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (fileInputStream != null)
				input = new ObjectInputStream(fileInputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			try {
				if (input != null)
					myList = (List<Attendee>) input.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Attendee myspk=new Attendee();
		if (myList.size()>0)
			return	 myList.get(0);
		else
			return	null;
	}

	/**
	 * Returns the freshly parsed attendees when getDocument yields a document, otherwise the
	 * cached list. The online path writes the attendee list, a search list, the download list and,
	 * when mail is set, the per-user copy. The offline path rewrites only the download list. I/O
	 * failures on these writes propagate as IOException.
	 */
	public List<Attendee> carica(String relatoriUrl,boolean rete_onLine, Context contesto) throws ParserConfigurationException, IOException, SAXException {

		List<CellaTabella> mytersehmulist=new ArrayList<CellaTabella>();

		// Throws ClassCastException unless the context is the GlobalClass application object,
		// which supplies the event codes used in every file name.
		final GlobalClass gc=(GlobalClass) contesto;
		gc.setRelatori(null);

		// Null when offline or when the fetch raised an IOException, which sends control to the
		// cache branch below.
		Document doccc = getDocument(rete_onLine, contesto, chiave);

		List<Attendee> ritorna_oggetto = new ArrayList<Attendee>();
		Node xmlnode;

		String codNumEvento = gc.getCodNumEvento();
		// The existing download list is loaded first so that new image and file entries are merged
		// by aggiungiSeAssente rather than replacing it. If the file is missing or unreadable, the
		// list starts empty.
		File file = new File(contesto.getFilesDir(), "listaDownload" + codNumEvento);
		List<StoredFiles> myListt2 = new ArrayList<StoredFiles>();
		ObjectInputStream input = null;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (fileInputStream != null)
				input = new ObjectInputStream(fileInputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			try {
				if (input != null)
					myListt2 = (List<StoredFiles>) input.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (doccc != null) {

			// Treats the document's first child as the root and scans only its direct children for
			// a sponsors block.
			xmlnode = doccc.getChildNodes().item(0);

			for (int sponsor = 0; sponsor < xmlnode.getChildNodes().getLength(); sponsor++) {
				Node n1 = xmlnode.getChildNodes().item(sponsor);
				if (n1 != null && n1.getNodeName() != null &&
						n1.getNodeName().equals("sponsors")) {
					for (int sp = 0; sp < n1.getChildNodes().getLength(); sp++) {
						Node n2 = n1.getChildNodes().item(sp);
						if (n2 != null && n2.getNodeName() != null &&
								n2.getNodeName().equals("sponsor")) {
							// All thirteen attributes must be present: a missing one makes
							// getNamedItem return null and the call throws NullPointerException.
							// The two trailing empty strings fill the constructor's last two
							// arguments.
							Espositore spp=new Espositore(n2.getAttributes().getNamedItem("name").getNodeValue(),
									n2.getAttributes().getNamedItem("label").getNodeValue(),
									n2.getAttributes().getNamedItem("description").getNodeValue(),
									n2.getAttributes().getNamedItem("position").getNodeValue(),
									n2.getAttributes().getNamedItem("url").getNodeValue(),
									n2.getAttributes().getNamedItem("phone").getNodeValue(),
									n2.getAttributes().getNamedItem("cell").getNodeValue(),
									n2.getAttributes().getNamedItem("web").getNodeValue(),
									n2.getAttributes().getNamedItem("mail").getNodeValue(),
									n2.getAttributes().getNamedItem("tw").getNodeValue(),
									n2.getAttributes().getNamedItem("fb").getNodeValue(),
									n2.getAttributes().getNamedItem("lk").getNodeValue(),
									n2.getAttributes().getNamedItem("google").getNodeValue(),"","");

							espositorigen.add(spp);

						}
					}
				}
			}

			// getElementsByTagName matches participant elements at any depth, in document order,
			// and that order becomes the order of the returned list.
			NodeList allHackerList = doccc.getElementsByTagName("partecipante");
			// Each load inserts a new row for every participant. Nothing here deletes earlier
			// rows, so loading the same feed twice stores each participant twice.
			SQLiteDatabase sql = contesto.openOrCreateDatabase("accessi", Context.MODE_PRIVATE, null);
			sql.execSQL("CREATE TABLE IF NOT EXISTS attendee(codattendee VARCHAR, surname VARCHAR,name VARCHAR,nomeazienda VARCHAR,ruoloazienda VARCHAR,url VARCHAR);");

			for (int i = 0; i < allHackerList.getLength(); i++) {
				Node nod = allHackerList.item(i);
				// Every attribute read here and in the setters below is required; a participant
				// element missing any of them aborts the whole load with NullPointerException.
				Attendee attendee = new Attendee(nod.getAttributes().getNamedItem("surname").getNodeValue(),
						nod.getAttributes().getNamedItem("name").getNodeValue(),
						nod.getAttributes().getNamedItem("url").getNodeValue(),
						nod.getAttributes().getNamedItem("codrelgogo").getNodeValue(),
						nod.getAttributes().getNamedItem("nomeazienda").getNodeValue(),
						nod.getAttributes().getNamedItem("ruoloazienda").getNodeValue(),
						nod.getAttributes().getNamedItem("info").getNodeValue(),
						nod.getAttributes().getNamedItem("desc").getNodeValue(),
						nod.getAttributes().getNamedItem("citta").getNodeValue(),
						nod.getAttributes().getNamedItem("paese").getNodeValue(),
						nod.getAttributes().getNamedItem("telefono").getNodeValue(),
						nod.getAttributes().getNamedItem("cellulare").getNodeValue(),
						nod.getAttributes().getNamedItem("web").getNodeValue(),
						nod.getAttributes().getNamedItem("mail").getNodeValue(),
						nod.getAttributes().getNamedItem("twitter").getNodeValue(),
						nod.getAttributes().getNamedItem("facebook").getNodeValue(),
						nod.getAttributes().getNamedItem("google").getNodeValue(),
						nod.getAttributes().getNamedItem("linkedin").getNodeValue());

				// Each attendee gets its own session list, which the relazione loop below fills.
				List<RelazioneAttendees> relazioni = new ArrayList<RelazioneAttendees>();

				attendee.setRelazioni(relazioni);
				String urp=nod.getAttributes().getNamedItem("name").getNodeValue();

				attendee.setHide(nod.getAttributes().getNamedItem("hide_attendee").getNodeValue());
				attendee.setMeetingAv(nod.getAttributes().getNamedItem("meeting_availability").getNodeValue());

				attendee.setQrbadge(nod.getAttributes().getNamedItem("qrbadge").getNodeValue());
				attendee.setLogged(nod.getAttributes().getNamedItem("logged").getNodeValue());
				attendee.setArrived(nod.getAttributes().getNamedItem("arrived").getNodeValue());
				attendee.setGroups(nod.getAttributes().getNamedItem("groups").getNodeValue());
				attendee.setHide(nod.getAttributes().getNamedItem("hide_attendee").getNodeValue());

				attendee.setEmail_address(nod.getAttributes().getNamedItem("email_address").getNodeValue());
				attendee.setTicket(nod.getAttributes().getNamedItem("ticket").getNodeValue());
				attendee.setList(nod.getAttributes().getNamedItem("list").getNodeValue());
				attendee.setType(nod.getAttributes().getNamedItem("type").getNodeValue());
				attendee.setPrivacy(nod.getAttributes().getNamedItem("privacy").getNodeValue());
				String nm=nod.getAttributes().getNamedItem("surname").getNodeValue();
				String url=nod.getAttributes().getNamedItem("url").getNodeValue();
				String nomeazienda= nod.getAttributes().getNamedItem("nomeazienda").getNodeValue();
				String ruoloazienda= nod.getAttributes().getNamedItem("ruoloazienda").getNodeValue();
				String cod=nod.getAttributes().getNamedItem("codrelgogo").getNodeValue();

				ContentValues values = new ContentValues();
				values.put("surname", nm);
				values.put("name", urp);
				values.put("nomeazienda", nomeazienda);
				values.put("ruoloazienda", ruoloazienda);
				values.put("url", url);
				values.put("codattendee", cod);
				sql.insert("attendee", null, values);

				// Queues the profile image for download: the type is the attendee code and the
				// filename is the code plus the last four characters of the url. For code 77 and a
				// url ending in "ab12.jpg", the filename is "77.jpg". A non-empty url shorter than
				// four characters makes substring throw.
				if (!attendee.getUrl().equals("")) {
					StoredFiles st2 = new StoredFiles();
					st2.setType(attendee.getCodrelgogo());
					st2.setTarget(attendee.getUrl());
					String tipo = attendee.getUrl().substring(attendee.getUrl().length() - 4);
					st2.setFilename(attendee.getCodrelgogo() + tipo);
					StoredFiles.aggiungiSeAssente(myListt2, st2);
				}
				if (espositorigen!=null)
					attendee.setEspositori(espositorigen);

				// Builds one session per relazione child. If a session has several description
				// children, the last one wins. A description with no text child makes
				// getFirstChild return null and throws.
				for (int ircrel = 0; ircrel < nod.getChildNodes().getLength(); ircrel++) {
					Node nodesqeleto = nod.getChildNodes().item(ircrel);
					if (nodesqeleto != null && nodesqeleto.getNodeName() != null) {
						if (nodesqeleto.getNodeName().equals("relazione")) {
							String abstr_text = "";
							for (int j = 0; j < nodesqeleto.getChildNodes().getLength(); j++) {
								if (nodesqeleto.getChildNodes().item(j) != null && nodesqeleto.getChildNodes().item(j).getNodeName() != null)
									if (nodesqeleto.getChildNodes().item(j).getNodeName().equals("description"))
										abstr_text = nodesqeleto.getChildNodes().item(j).getFirstChild().getNodeValue();
							}

							// The attendee passed as the last argument gives each session a link
							// back to its owner.
							RelazioneAttendees relaz = new RelazioneAttendees(nodesqeleto.getAttributes().getNamedItem("title").getNodeValue(),
									nodesqeleto.getAttributes().getNamedItem("giorno").getNodeValue(),
									nodesqeleto.getAttributes().getNamedItem("orario").getNodeValue(),
									nodesqeleto.getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
									attendee);
							relaz.setCodlocation(nodesqeleto.getAttributes().getNamedItem("codlocation").getNodeValue());

							attendee.getRelazioni().add(relaz);
						}
					}
				}

				// Each additional_fields child replaces the attendee's field list, so if there are
				// several such blocks, only the last one is kept. The pos attribute goes into
				// setField.
				for (int ircrel = 0; ircrel < nod.getChildNodes().getLength(); ircrel++) {
					Node nodesqeleto = nod.getChildNodes().item(ircrel);
					if (nodesqeleto != null && nodesqeleto.getNodeName() != null) {
						if (nodesqeleto.getNodeName().equals("additional_fields")) {
							attendee.setAdditionalFields(new ArrayList<AdditionalField>());
							for (int h=0;h<nodesqeleto.getChildNodes().getLength();h++) {
								Node relazione = nodesqeleto.getChildNodes().item(h);
								if (relazione != null && relazione.getNodeName() != null) {
									if (relazione.getNodeName().equals("field")) {
										AdditionalField adf = new AdditionalField();
										adf.setField(relazione.getAttributes().getNamedItem("pos").getNodeValue());
										adf.setKey(relazione.getAttributes().getNamedItem("key").getNodeValue());
										adf.setLabel(relazione.getAttributes().getNamedItem("label").getNodeValue());
										adf.setValues(relazione.getAttributes().getNamedItem("value").getNodeValue());
										attendee.getAdditionalFields().add(adf);
									}
								}
							}
						}
					}
				}
				// Guests are plain Attendee objects filled from attributes only, with no sessions,
				// fields or files of their own. As above, a later guests block replaces an earlier
				// one.
				for (int ircrel = 0; ircrel < nod.getChildNodes().getLength(); ircrel++) {
					Node nodesqeleto = nod.getChildNodes().item(ircrel);
					if (nodesqeleto != null && nodesqeleto.getNodeName() != null) {
						if (nodesqeleto.getNodeName().equals("guests")) {
							attendee.setGuests(new ArrayList<Attendee>());
							for (int h=0;h<nodesqeleto.getChildNodes().getLength();h++) {
								Node guest = nodesqeleto.getChildNodes().item(h);
								if (guest != null && guest.getNodeName() != null) {
									if (guest.getNodeName().equals("guest")) {
										Attendee gst=new Attendee();
										gst.setName(guest.getAttributes().getNamedItem("name").getNodeValue());
										gst.setSurname(guest.getAttributes().getNamedItem("surname").getNodeValue());
										gst.setUrl(guest.getAttributes().getNamedItem("url").getNodeValue());
										gst.setCodrelgogo(guest.getAttributes().getNamedItem("codrelgogo").getNodeValue());
										gst.setNomeazienda(guest.getAttributes().getNamedItem("nomeazienda").getNodeValue());
										gst.setRuoloazienda(guest.getAttributes().getNamedItem("ruoloazienda").getNodeValue());
										gst.setInfo(guest.getAttributes().getNamedItem("info").getNodeValue());
										gst.setDesc(guest.getAttributes().getNamedItem("desc").getNodeValue());
										gst.setCitta(guest.getAttributes().getNamedItem("citta").getNodeValue());
										gst.setPaese(guest.getAttributes().getNamedItem("paese").getNodeValue());
										gst.setTelefono(guest.getAttributes().getNamedItem("telefono").getNodeValue());
										gst.setCellulare(guest.getAttributes().getNamedItem("cellulare").getNodeValue());
										gst.setWeb(guest.getAttributes().getNamedItem("web").getNodeValue());
										gst.setMail(guest.getAttributes().getNamedItem("mail").getNodeValue());
										gst.setEmail_address(guest.getAttributes().getNamedItem("email_address").getNodeValue());
										gst.setFacebook(guest.getAttributes().getNamedItem("facebook").getNodeValue());
										gst.setTwitter(guest.getAttributes().getNamedItem("twitter").getNodeValue());
										gst.setLinkedin(guest.getAttributes().getNamedItem("linkedin").getNodeValue());
										gst.setGoogle(guest.getAttributes().getNamedItem("google").getNodeValue());
										gst.setHide(guest.getAttributes().getNamedItem("hide_attendee").getNodeValue());
										gst.setMeetingAv(guest.getAttributes().getNamedItem("meeting_availability").getNodeValue());
										gst.setGroups(guest.getAttributes().getNamedItem("groups").getNodeValue());
										gst.setArrived(guest.getAttributes().getNamedItem("arrived").getNodeValue());
										gst.setTicket(guest.getAttributes().getNamedItem("ticket").getNodeValue());
										gst.setType(guest.getAttributes().getNamedItem("type").getNodeValue());
										gst.setList(guest.getAttributes().getNamedItem("list").getNodeValue());
										attendee.getGuests().add(gst);
									}
								}
							}
						}
					}
				}

				// Each file is attached to the attendee and also queued for download. Its absolute
				// target is built from the event title code plus the file's relative url, and the
				// relative url itself is kept in targetfile.
				for (int ircrel = 0; ircrel < nod.getChildNodes().getLength(); ircrel++) {
					Node nodesqeleto = nod.getChildNodes().item(ircrel);
					if (nodesqeleto != null && nodesqeleto.getNodeName() != null) {
						if (nodesqeleto.getNodeName().equals("files")) {
							attendee.setFiles(new ArrayList<GoGoFile>());
							for (int h=0;h<nodesqeleto.getChildNodes().getLength();h++) {
								Node relazione = nodesqeleto.getChildNodes().item(h);
								if (relazione != null && relazione.getNodeName() != null) {
									if (relazione.getNodeName().equals("file")) {
										GoGoFile gf = new GoGoFile(relazione.getAttributes().getNamedItem("id").getNodeValue(),
												relazione.getAttributes().getNamedItem("name").getNodeValue(),
												relazione.getAttributes().getNamedItem("label").getNodeValue(),
												relazione.getAttributes().getNamedItem("type").getNodeValue(),
												relazione.getAttributes().getNamedItem("size").getNodeValue(),
												relazione.getAttributes().getNamedItem("token").getNodeValue(),
												relazione.getAttributes().getNamedItem("url").getNodeValue());
										attendee.getFiles().add(gf);
										StoredFiles st2 = new StoredFiles();
										st2.setType(gf.getName());
										// Assumes the file url starts with a slash, since it is
										// appended directly after the host name.
										st2.setTarget("https://"+ gc.getCodTitEvento() + ".eventportal.example"+gf.getUrl());
										st2.setTargetfile(gf.getUrl());
										st2.setFilename(gf.getName());
										StoredFiles.aggiungiSeAssente(myListt2, st2);
									}
								}
							}
						}
					}
				}

				ritorna_oggetto.add(attendee);
				// One search row per attendee: code, name, surname, city, country, company and
				// role joined by single spaces. For code 77 with name X and surname Y, the row
				// starts "77 X Y".
				String urlstr = attendee.getCodrelgogo()+" "+attendee.getName()+" "+attendee.getSurname() + " " + attendee.getCitta()+" " + attendee.getPaese()+" " + attendee.getNomeazienda()+" "+ attendee.getRuoloazienda();
				mytersehmulist.add(new CellaTabella("a", urlstr, null, null, null, null, null, null,attendee));
			}

			// These three files are overwritten on each successful parse; the attendee file is the
			// one the offline branch reads back.
			java.io.File file1 = new java.io.File(contesto.getFilesDir(), chiave + codNumEvento);
			FileOutputStream fileOutputStream1 = new FileOutputStream(file1);
			ObjectOutputStream objectOutputStream1 = new ObjectOutputStream(fileOutputStream1);
			objectOutputStream1.writeObject(ritorna_oggetto);
			objectOutputStream1.close();

			File file2 = new File(contesto.getFilesDir(), "listacercaa" + codNumEvento);
			FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
			ObjectOutputStream objectOutputStream2 = new ObjectOutputStream(fileOutputStream2);
			objectOutputStream2.writeObject(mytersehmulist);
			objectOutputStream2.close();

			File file3 = new File(contesto.getFilesDir(), "listaDownload" + codNumEvento);
			FileOutputStream fileOutputStream3 = new FileOutputStream(file3);
			ObjectOutputStream objectOutputStream3 = new ObjectOutputStream(fileOutputStream3);
			objectOutputStream3.writeObject(myListt2);
			objectOutputStream3.close();


			// Holds the same full list as the attendee file, stored under the user's mail for
			// getProfile.
			if (mail != null) {
				java.io.File file4 = new java.io.File(contesto.getFilesDir(), "impegni" + codNumEvento + mail);
				FileOutputStream fileOutputStream4 = new FileOutputStream(file4);
				ObjectOutputStream objectOutputStream4 = new ObjectOutputStream(fileOutputStream4);
				objectOutputStream4.writeObject(ritorna_oggetto);
				objectOutputStream4.close();
			}
			// Any read failure leaves a fresh logData, so the check below just skips the image
			// refresh.
			logData lf=new logData();
			try {
				lf=readFromFile(contesto);
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<Attendee> mylistAttendees=new ArrayList<Attendee>();

			// Reads back the attendee file written above and stores, as the logged user's image,
			// the url of the attendee whose mail equals the user. If several match, the last one
			// wins.
			if (lf.getUser()!=null){
				java.io.File file5 = new java.io.File(contesto.getFilesDir(), "Attendees"+gc.getCodNumEvento());
				FileInputStream fileInputStream5=null;
				try {
					fileInputStream5 = new FileInputStream(file5);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fileInputStream5!=null){
					ObjectInputStream input5 = null;
					try {
						input5 = new ObjectInputStream(fileInputStream5);
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						try {
							mylistAttendees = (List<Attendee>) input5.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					for (int io=0;io<mylistAttendees.size();io++){
						Attendee app=mylistAttendees.get(io);
						if (app.getMail().equals(lf.getUser())){
							lf.setUrlImage(app.getUrl());
						}

					}
					try {
						writeToFile(lf,contesto);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return ritorna_oggetto;
		} else {
			List<Attendee> mylistAttendees = null;
			java.io.File file1 = new File(contesto.getFilesDir(), chiave + codNumEvento);
			FileInputStream fileInputStream1 = null;
			try {
				fileInputStream1 = new FileInputStream(file1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ObjectInputStream input1 = null;
			try {
				if (fileInputStream1 != null)
					input1 = new ObjectInputStream(fileInputStream1);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				try {
					if (input1 != null)
						mylistAttendees = (List<Attendee>) input1.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// The download list loaded at the start is written back unchanged, or written as an
			// empty list if loading it failed.
			File file2 = new File(contesto.getFilesDir(), "listaDownload" + codNumEvento);
			FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
			ObjectOutputStream objectOutputStream2 = new ObjectOutputStream(fileOutputStream2);
			objectOutputStream2.writeObject(myListt2);
			objectOutputStream2.close();
			logData lf=new logData();
			try {
				lf=readFromFile(contesto);
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Replaced by an empty list so that a missing cache gives an empty result rather than
			// null.
			if (mylistAttendees == null)
				mylistAttendees=new ArrayList<Attendee>();
			// Performs the same logged-user image refresh as the online branch, here from the
			// cached file.
			if (lf.getUser()!=null){
				java.io.File file5 = new java.io.File(contesto.getFilesDir(), "Attendees"+gc.getCodNumEvento());
				FileInputStream fileInputStream5=null;
				try {
					fileInputStream5 = new FileInputStream(file5);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				if (fileInputStream5!=null){
					ObjectInputStream input5 = null;
					try {
						input5 = new ObjectInputStream(fileInputStream5);
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						try {
							mylistAttendees = (List<Attendee>) input5.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					for (int io=0;io<mylistAttendees.size();io++){
						Attendee app=mylistAttendees.get(io);
						if (app.getMail().equals(lf.getUser())){
							lf.setUrlImage(app.getUrl());
						}

					}
					try {
						writeToFile(lf,contesto);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (mylistAttendees != null)
				return mylistAttendees;
		}


			return null;
	}


	/**
	 * Overwrites "loguser" plus event number with the given logData; readFromFile reads the same
	 * file back.
	 */
	private void writeToFile(logData data,Context contesto) throws IOException {

		final GlobalClass gc=(GlobalClass) contesto;
		File loguser =new File(contesto.getFilesDir(),"loguser"+gc.getCodNumEvento());
			FileOutputStream fileOutputStream5 = new FileOutputStream(loguser);
			ObjectOutputStream objectOutputStream5 = new ObjectOutputStream(fileOutputStream5);
			objectOutputStream5.writeObject(data);
			objectOutputStream5.close();

	}


/**
 * Fetches and parses this.relatoriUrl only when online; the chiave parameter is not used. An
 * IOException during the connection or the parse returns null, which carica treats as offline. A
 * malformed url throws before the try block and propagates, as do parser configuration and SAX
 * errors.
 */
public Document getDocument(boolean rete_onLine,Context contesto,String chiave) throws ParserConfigurationException, IOException, SAXException {
	URL url=null;
	if (rete_onLine){
	url = new URL(relatoriUrl);
	 URLConnection urlConnection;
		try {
			urlConnection = url.openConnection();

			// Both the connect and the read timeouts are 25 seconds, but the watcher thread
			// disconnects after 15 seconds, so that shorter limit bounds the whole fetch. It fires
			// whether or not parsing has finished.
			urlConnection.setConnectTimeout(25000);
			urlConnection.setReadTimeout(25000);

			Thread a=new Thread(new InterruptThread(Thread.currentThread(), urlConnection));
			a.start();


			// Parses straight from the connection stream, so a disconnect forced mid-read surfaces
			// as an IOException and gives null.
			final DocumentBuilder builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(urlConnection.getInputStream());

	} catch (IOException e) {
			return null;
		}
	}
	else
		return null;
}

/**
 * Returns the stored logData. A missing file gives a fresh logData with loggato set to ""; a bad
 * stream header or a failed read gives a fresh logData without that value set. Only the declared
 * exceptions can escape to carica, which catches them.
 */
private logData readFromFile(Context contesto) throws OptionalDataException,IOException {

	final GlobalClass gc=(GlobalClass) contesto;

	logData logu=new logData();
	java.io.File file = new java.io.File(contesto.getFilesDir(), "loguser"+gc.getCodNumEvento());
	FileInputStream fileInputStream1=null;
	try {
		fileInputStream1 = new FileInputStream(file);

	} catch (FileNotFoundException e) {
		logu.setLoggato("");
		return logu;
	}
	ObjectInputStream input = null;
	try {
		input = new ObjectInputStream(fileInputStream1);
	} catch (StreamCorruptedException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	// Without a stream there is nothing to read, so the default object is returned.
	if (input == null)
		return logu;

	try {
		try {
			return 	 (logData) input.readObject();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}

return logu;
}

	// Disconnects the given connection after a fixed delay, regardless of its state.
	public class InterruptThread implements Runnable {
		/**
		 * Stored by the constructor; run acts only on con.
		 */
		Thread parent;
		URLConnection con;

		public InterruptThread(Thread parent, URLConnection con)
		{
			this.parent = parent;
			this.con = con;
		}

		@Override
		public void run()
		{
			try
			{
				// An interrupt ends the wait early, and the disconnect below then happens at once.
				Thread.sleep(15000);
			}
			catch (InterruptedException ie){}

			// The cast below requires an http or https connection; any other kind throws
			// ClassCastException in this thread, not in the caller.
			System.out.println("Timer thread forcing parent to quit connection");

			((HttpURLConnection) con).disconnect();

			System.out.println("Timer thread closed connection held by parent, exiting");
		}
	}

}
