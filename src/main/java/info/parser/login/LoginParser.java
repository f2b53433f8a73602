/*
 * Downloads an XML login response over HTTP, turns it into a Login holding a mail, a result code
 * and a list of Evento objects, and caches that Login on the device so it can be returned when
 * offline. carica and caricaComm both call getDocument, which opens the URL with 10-second
 * timeouts and starts an InterruptThread that disconnects the same connection after 10 seconds.
 * Calls share state through instance fields: each call stores the URL, online flag and context
 * before fetching, and the last Login built or loaded stays in ulogin, so a later call that gets
 * nothing new returns it again.
 */
package info.parser.login;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.torrovia.main.sento.GlobalClass;

import info.parser.config.Configurazione;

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

public class LoginParser {
	
	private static final String TAG = null;
	String xmlUrl="";
	boolean rete_onLine=false;
	/**
	 * Name of the cache file under the app's files directory; carica sets it to "elenco" plus the
	 * event number, while caricaComm uses it as it stands.
	 */
	String chiave = "elenco";
	Context contesto = null;
	String test="";
	/**
	 * Last Login produced on this instance; it is returned unchanged when a call neither builds
	 * nor loads a new one.
	 */
	Login ulogin=null;
	Configurazione configurazione = null;
	ImageView headerimage = null;
	
	/**
	 * Returns null without any network access when rete_online is false, and also when opening or
	 * reading the connection throws IOException; XML parse errors escape as SAXException.
	 */
	public Document getDocument(boolean rete_online, Context c, String k) throws ParserConfigurationException, IOException, SAXException{
		Document dom = null;
			
		 if(rete_online){
		 // A malformed xmlUrl throws here, before the try, so it reaches the caller instead of
		 // becoming a null result.
		 URL urlObj = new URL(this.xmlUrl);
		 
		 Log.i("LOGO", this.xmlUrl);
			// Applied to connecting and to each blocking read; the timer thread started below adds
			// a 10-second limit counted from its start.
			int timeout = 10000; // 10 sec.

			URLConnection con = null;
			try { 
			     // connessione con timeout
					con = urlObj.openConnection();
			    con.setConnectTimeout(timeout); 
			    con.setReadTimeout(timeout);
			    // Started before getInputStream, so its countdown covers connecting, the response
			    // and parsing together.
			    new Thread(new InterruptThread(Thread.currentThread(), con)).start();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
				DocumentBuilder db = dbf.newDocumentBuilder(); 
				dom = db.parse(con.getInputStream());
			} catch (IOException e) {
				// timeout o errore di lettura
				dom = null;
				}
		 }
		
		return dom;
	}
	
	public Login carica( String xmlUrl_temp, boolean rete_onLine_temp, Context c) throws ParserConfigurationException, IOException, SAXException {
		this.xmlUrl = xmlUrl_temp;
		this.rete_onLine = rete_onLine_temp;
		this.contesto=c;
		// The context must be the GlobalClass application object, or this cast throws
		// ClassCastException.
		GlobalClass gc = (GlobalClass)(c);
		List<Evento> listaeventi = new ArrayList<Evento>();
		// For example an event number of 42 gives the key "elenco42", so each event keeps its own
		// cached file.
		chiave = "elenco"+gc.getCodNumEvento();
		Document dom = this.getDocument(this.rete_onLine, c, chiave);
		String mail = "";
		String code = "";
		if(dom!=null){
		// recupero il primo nodo error del documento dom 
			Node radice = ((NodeList) dom.getElementsByTagName("error")).item(0);
			
			Log.i("LOGO", "Dentro il Document");	
			
			// The response must contain an error element with a code attribute; item(0) is null
			// when there is none, and the attribute lookups then throw NullPointerException.
			code = radice.getAttributes().getNamedItem("code").getNodeValue();
			// Code "0" takes the mail from the response and, unless the current user is
			// "guest1000", also stores it as the user id; any other code keeps the mail from
			// gc.getUserId_2().
			if(code.equals("0")){
				if(!gc.getUserId_2().equals("guest1000")){
					gc.setUserId((String)(radice.getAttributes().getNamedItem("mail").getNodeValue()));}
				mail=radice.getAttributes().getNamedItem("mail").getNodeValue();
			}else{
			 mail = gc.getUserId_2();			
			}		
			Log.i("LOGO", mail.toString());
			// recupero i nodi evento
			NodeList lista_figli = ((NodeList) dom.getElementsByTagName("evento"));
			
			// Every evento element must carry all seven attributes read below, since getNamedItem
			// returns null for a missing one; the list keeps document order.
			for(int j=0; j<lista_figli.getLength(); j++){
				// recupero l'indice j-esimo nodo item nella lista
				Node item = (lista_figli.item(j));
				Node attributo = item.getAttributes().getNamedItem("title"); 
				String title = ((String) attributo.getNodeValue());
				Node attributo1 = item.getAttributes().getNamedItem("date"); 
				String date = ((String) attributo1.getNodeValue()); 	
				Node attributo2 = item.getAttributes().getNamedItem("location"); 
				String location = ((String) attributo2.getNodeValue()); 
				Node attributo3 = item.getAttributes().getNamedItem("icon"); 
				String icon = ((String) attributo3.getNodeValue());
				Node attributo4 = item.getAttributes().getNamedItem("code"); 
				String codice = ((String) attributo4.getNodeValue());
				Node attributo5 = item.getAttributes().getNamedItem("status"); 
				String verify = ((String) attributo5.getNodeValue());
				Node attributo6 = item.getAttributes().getNamedItem("attendee_id"); 
				String idPartecipante = ((String) attributo6.getNodeValue());
				Evento evento;
				evento = new Evento(title, date, location, icon, codice, verify,idPartecipante);
				listaeventi.add(evento);
		
				Log.i("LOGO", evento.toString());
				
			}
		// Replaces any earlier cached copy; writeObject needs Login and the Evento objects it
		// holds to be Serializable.
		ulogin = new Login(mail, code, listaeventi);
		File file=new File(contesto.getFilesDir(), chiave);
		FileOutputStream fout = new FileOutputStream(file);
		ObjectOutputStream oos = new ObjectOutputStream(fout);
		oos.writeObject(ulogin);
		oos.close();
		} else {	
		// Reached offline or after a failed fetch: reads back the Login cached by an earlier
		// online call for the same key.
		File file = new File(contesto.getFilesDir(), chiave);
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ObjectInputStream ois = null;
		// A missing file leaves is null and a bad stream header leaves ois null; each failure is
		// only printed, and ulogin keeps its previous value.
		if(is!=null) try {
				ois = new ObjectInputStream(is);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// A truncated stream or an unknown class likewise only prints the error, leaving ulogin as
		// it was.
		if(ois!=null) {
				try {
					ulogin = (Login)ois.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
		}
		}
		return  ulogin;
	}
	
	/**
	 * Reads the same XML shape as carica but keeps no cache: status and attendee_id are set to
	 * empty strings, the mail stays empty and nothing is written to disk.
	 */
	public Login caricaComm( String xmlUrl_temp, boolean rete_onLine_temp, Context c) throws ParserConfigurationException, IOException, SAXException {
		this.xmlUrl = xmlUrl_temp;
		this.rete_onLine = rete_onLine_temp;
		this.contesto=c;
		List<Evento> listaeventi = new ArrayList<Evento>();
		Document dom = this.getDocument(this.rete_onLine, c, chiave);
		if(dom!=null){ 
			// recupero il primo nodo error del documento dom
			Node radice = ((NodeList) dom.getElementsByTagName("error")).item(0);
			
			GlobalClass g =  ((GlobalClass)c);
			
			String code = radice.getAttributes().getNamedItem("code").getNodeValue();
		
			String mail = "";
			
			// recupero i nodi evento
			NodeList lista_figli = ((NodeList) dom.getElementsByTagName("evento"));
			
			// Only five attributes are read here; each must be present on every evento element.
			for(int j=0; j<lista_figli.getLength(); j++){
				// recupero l'indice j-esimo nodo item nella lista
				Node item = (lista_figli.item(j));
				Node attributo = item.getAttributes().getNamedItem("title"); 
				String title = ((String) attributo.getNodeValue());
				Node attributo1 = item.getAttributes().getNamedItem("date"); 
				String date = ((String) attributo1.getNodeValue()); 	
				Node attributo2 = item.getAttributes().getNamedItem("location"); 
				String location = ((String) attributo2.getNodeValue()); 
				Node attributo3 = item.getAttributes().getNamedItem("icon"); 
				String icon = ((String) attributo3.getNodeValue());
				Node attributo4 = item.getAttributes().getNamedItem("code"); 
				String codice = ((String) attributo4.getNodeValue());
				Evento evento;
				evento = new Evento(title, date, location, icon, codice, "","");
				listaeventi.add(evento);
			}
		ulogin = new Login(mail, code, listaeventi);
		return  ulogin;
		}
		// Reached when getDocument returns null: returns whatever Login this instance held before,
		// which is null on a first call.
		return ulogin;
	}
	
	
	/**
	 * Timer run beside getDocument: it sleeps 10 seconds and then disconnects the connection
	 * passed in; an interrupt only cuts the sleep short and the disconnect still runs.
	 */
	public class InterruptThread implements Runnable { 

	    Thread parent;
	    URLConnection con;

	    public InterruptThread(Thread parent, URLConnection con)
	    {
	        this.parent= parent;
	        this.con= con;
	    }

	    public void run() {
	        try {
	            Thread.sleep(10000);
	        } catch (InterruptedException ie) {
	        }
	        // The cast below requires an http or https URL; any other URLConnection type makes
	        // this thread throw ClassCastException.
	        System.out.println("Timer thread forcing parent to quit connection");
	        ((HttpURLConnection)con).disconnect();
	        System.out.println("Timer thread closed connection held by parent, exiting");
	    }
	}

}
