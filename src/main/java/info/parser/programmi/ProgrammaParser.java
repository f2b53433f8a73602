/*
 * Turns an event programme XML feed into nested Giorno, Sala, SessioneSala and RelazioneProgramma
 * lists, caches them as serialized files, and tracks per-game session progress in a separate
 * serialized list. carica and caricaorario fetch the document through getDocument only when
 * online, walk the DOM, publish every talk to GlobalClass and rewrite the cache; with no document
 * they return the cached copy instead. The caricaSaleOrdinate methods flatten one day into a mixed
 * list and load through the giorni field on first use, so a loader call must already have set
 * programmaUrl, rete_onLine and contesto. The session-progress methods each reread
 * listasessioniUdate plus the game name, and udateSession writes it back.
 */
package info.parser.programmi;

import android.content.Context;

import com.torrovia.main.gogofiles.CardClass;
import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.main.sento.CellaTabella;
import com.torrovia.main.sento.GlobalClass;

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
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the last loaded programme and the load settings between calls, so on one instance a carica
 * or caricaorario call has to come before the lazy caricaSaleOrdinate methods can load anything.
 * Every Context handed in is cast to GlobalClass, so a Context of another type fails with
 * ClassCastException.
 */
public class ProgrammaParser {

	String listaSessioni,listaSessioniUp;
	/**
	 * Feed address, replaced by each carica or caricaorario call and read by getDocument; the lazy
	 * day methods reuse it when giorni is still null.
	 */
	String programmaUrl="";
	/**
	 * Whether the last loader was asked to fetch from the network; when false, getDocument yields
	 * null and the loaders read their cached files.
	 */
	boolean rete_onLine=false;
	/**
	 * File-name prefix for the cache that carica writes and reads: with event code 7 the file is
	 * ProgrammaLuoghi7 in the app files directory.
	 */
	String chiave1="ProgrammaLuoghi";
	/**
	 * File-name prefix for the caricaorario cache, built the same way as chiave1 but kept apart so
	 * the two loaders never overwrite each other's day list.
	 */
	String chiave2="ProgrammaData";
	/**
	 * Context remembered by the loaders; the lazy day methods pass it back into carica or
	 * caricaorario, so it must be a GlobalClass.
	 */
	Context contesto=null;
	/**
	 * Overwritten with the toString of each top-level sponsor as it is parsed, so after a load it
	 * holds the last one.
	 */
	String test="";
	/**
	 * Day list cached by the caricaSaleOrdinate methods; null means nothing is loaded yet, and the
	 * 2 variants replace it with the list they are given.
	 */
	List<Giorno> giorni=null;
	
	private static final String TAG = null;
	
	/**
	 * Returns day i flattened in tree order: each Sala, then each of its SessioneSala, each
	 * followed by its RelazioneProgramma entries. For a day whose sala A holds S1 (talks R1, R2)
	 * and S2 (no talks), the result is [A, S1, R1, R2, S2]. Loading goes through the contesto
	 * field set by an earlier loader call.
	 */
	public List caricaSaleOrdinatePerIndiceGiornoOrario(int i,Context context)  throws ParserConfigurationException, IOException, SAXException{
		
		List saleGiornoOrario=new ArrayList();
		// Only when nothing is cached does this load, through caricaorario, with the settings from
		// the last loader call. A list already cached by carica or by a 2 variant is reused as it
		// is.
		if (giorni == null) giorni=caricaorario(programmaUrl,rete_onLine,contesto);
		
		// An index outside the list makes List.get throw; the null check only covers a null entry
		// stored in the list.
		Giorno g=giorni.get(i);
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoOrario.add(s);
			
			for( SessioneSala ses : s.getSessionisala()) {
				
				saleGiornoOrario.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoOrario.add(r);
				}
			}
		}
		
		return saleGiornoOrario;
		
	}
	
	/**
	 * Same flattening, but over a programme supplied by the caller, which also becomes the cached
	 * giorni. Unlike caricaSaleOrdinatePerIndiceGiornoOrario, sessions come from getSessioniorario
	 * instead of getSessionisala.
	 */
	public List caricaSaleOrdinatePerIndiceGiorno2Orario(int i,List programma)  throws ParserConfigurationException, IOException, SAXException{
		
		List saleGiornoOrario=new ArrayList();
		
		// Replaces the cache, so later lazy calls on this instance read this programme instead of
		// loading one.
		this.giorni=programma;
		Giorno g=giorni.get(i);
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoOrario.add(s);
			
			for( SessioneOrario ses : s.getSessioniorario()) {
				
				saleGiornoOrario.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoOrario.add(r);
				}
			}
		}
		
		return saleGiornoOrario;
		
	}
	
	/**
	 * Finds a day by its name and flattens it like the index methods, reading sessions through
	 * getSessioniorario; returns null when no day has that name. Loads through carica when nothing
	 * is cached.
	 */
	public List caricaSaleOrdinatePerNomeGiornoOrario(String giornoDaCaricare)  throws ParserConfigurationException, IOException, SAXException{
		
		List saleGiornoOrario=new ArrayList();
		if (giorni == null) giorni=carica(programmaUrl,rete_onLine,contesto);
		Giorno g=null;
		
		// The loop has no break: with duplicate names the last matching day wins, so two days
		// named Lun yield the second one. A null giornoDaCaricare throws here.
		for(Giorno gg: giorni) {
			if(giornoDaCaricare.equals(gg.getName())) g=gg;
		}
				
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoOrario.add(s);
			
			for( SessioneOrario ses : s.getSessioniorario()) {
				
				saleGiornoOrario.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoOrario.add(r);
				}
			}
		}
		
		return saleGiornoOrario;
		
	}
	
	
	
	/**
	 * Index-based flattening over getSessionisala. When giorni is still null it loads through
	 * carica rather than caricaorario.
	 */
	public List caricaSaleOrdinatePerIndiceGiornoSala(int i,Context context)  throws ParserConfigurationException, IOException, SAXException{
		
		
		List saleGiornoSala=new ArrayList();
		
		
		if (giorni == null) giorni=carica(programmaUrl,rete_onLine,contesto);
		
		Giorno g=giorni.get(i);
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoSala.add(s);
			
			for( SessioneSala ses : s.getSessionisala()) {
				
				saleGiornoSala.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoSala.add(r);
				}
			}
		}
		
		return saleGiornoSala;
		
	}
	
	/**
	 * Flattens a caller-supplied programme over getSessionisala; the list given replaces giorni.
	 */
	public List caricaSaleOrdinatePerIndiceGiorno2Sala(int i,List programma)  throws ParserConfigurationException, IOException, SAXException{
		
		List saleGiornoSala=new ArrayList();
		this.giorni=programma; 
		Giorno g=giorni.get(i);
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoSala.add(s);
			
			for( SessioneSala ses : s.getSessionisala()) {
				
				saleGiornoSala.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoSala.add(r);
				}
			}
		}
		
		return saleGiornoSala;
		
	}

	
	/**
	 * Name-based flattening over getSessionisala, with the same last-match rule and the same null
	 * result for an unknown name as caricaSaleOrdinatePerNomeGiornoOrario.
	 */
	public List caricaSaleOrdinatePerNomeGiornoSala(String giornoDaCaricare)  throws ParserConfigurationException, IOException, SAXException{
		
		List saleGiornoSala=new ArrayList();
		if (giorni == null) giorni=carica(programmaUrl,rete_onLine,contesto);
		Giorno g=null;
		for(Giorno gg: giorni) {
			if(giornoDaCaricare.equals(gg.getName())) g=gg;
		}
				
		if (g==null) return null;
		
		
		for (Sala s : g.getSale()) {
			
			saleGiornoSala.add(s);
			
			for( SessioneSala ses : s.getSessionisala()) {
				
				saleGiornoSala.add(ses);
				
				for (RelazioneProgramma r : ses.getRelazioni()) {
					saleGiornoSala.add(r);
				}
			}
		}
		
		return saleGiornoSala;
		
	}
	

	/**
	 * Downloads and parses the feed at programmaUrl when rete_OnLine is true; otherwise it returns
	 * null, which the loaders treat as the signal to use the cache. Connection or read failures
	 * also give null, while a malformed document throws SAXException to the caller.
	 */
	public Document getDocument(boolean rete_OnLine,Context contesto,String chiave) throws ParserConfigurationException, IOException, SAXException {
		Document doc=null;
		if(rete_OnLine) {
			URL url = null;
			// A malformed programmaUrl throws MalformedURLException here, outside the try, so it
			// reaches the caller instead of turning into null.
			url = new URL(programmaUrl);
			
			URLConnection con;
			try {
				con = url.openConnection();
				// 15 s limits on connecting and on each read; the watchdog below adds a separate
				// disconnect 15 s after it starts, whatever progress has been made.
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000); 
			
				//quit connection timer
				Thread t = new Thread(new InterruptThread(Thread.currentThread(), con));
				// Starts the watchdog just before reading. After its wait it disconnects the
				// connection, which breaks a download still in progress.
				t.start(); 
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				//nessuna entita' esterna nel documento scaricato
				try {
					// Turns off external general and parameter entities, so the downloaded XML
					// cannot pull in other resources; a parser that rejects these features is used
					// with its defaults.
					f.setFeature("http://xml.org/sax/features/external-general-entities", false);
					f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					//parser senza supporto per queste feature
				}
			  
				DocumentBuilder documentBuilder = f.newDocumentBuilder();
				// Parsing reads straight from the connection stream, so the whole document is held
				// in memory as a DOM before any loader walks it.
				doc = documentBuilder.parse(con.getInputStream());
			} catch (IOException e) {
				// Any IOException, including one caused by the watchdog disconnect, gives null
				// rather than an exception.
				return null;
			}			
		} 
		
		return doc;
	}
	
	/**
	 * Looks up a saved progress entry in listasessioniUdate plus the app game name, trying in
	 * order: codsessgogo equal to codGlobal, codsess equal to cod, the earliest entry with
	 * primacarta 1 when first is set, and the last entry when resume is set. An empty code string
	 * skips its step. Example: with cod and codGlobal empty, first false and resume true, three
	 * saved entries give the third.
	 */
	public SessioneSala findsessionUpdate(String cod,String codGlobal,boolean first,boolean resume,Context context)
	{
		String game=((GlobalClass)context).getGameApp();
		game="listasessioniUdate"+game;	
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();
		FileInputStream fin;
		ObjectInputStream ois = null;
		
		fin=null;
		try {
			 fin = new FileInputStream(new File(context.getFilesDir(),game));
			
			}
			catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		// A missing file leaves fin null and the list empty, so the method ends with null.
		if(fin!=null) {
		
				try {
			    	ois = new ObjectInputStream(fin);
			    	}
				catch (StreamCorruptedException e1) {
					e1.printStackTrace();
			    	ois=null;
				}
			    catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			 if(ois!=null)
			 {
				 try {
					try {
						// The whole list is stored as one object; a failed read keeps the empty
						// list, and the method returns null.
						listasessioni = (List<SessioneSala>) ois.readObject();
					}
					catch (OptionalDataException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
					e.printStackTrace();
					}
				} 
				 catch (ClassNotFoundException e) {
					e.printStackTrace();
				 }
			}
			
			
		
	
	  	
	  	if(listasessioni.size()!=0)
	  	{
	  	
			// The global code takes priority: an entry matching codGlobal is returned even when
			// another entry matches cod.
			if(!codGlobal.equals(""))
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					if(ss.getCodsessgogo().equals(codGlobal))
					{
						return  ss;
					}
			
			}
			}
			if(!cod.equals(""))
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					if(ss.getCodsess().equals(cod))
					{
						return  ss;
					}
			}
			}
			// first picks the earliest entry whose primacarta is exactly 1, in file order.
			if(first)
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					if(ss.getPrimacarta().equals("1"))
					{
						return  ss;
					}
			}
			}
			// resume falls back to the most recently appended entry, because udateSession adds new
			// sessions at the end of the list.
			if(resume)
			{
				if(listasessioni.size()>0)
				{
					return listasessioni.get(listasessioni.size()-1);
				}
			}
	  	}
		
	
	
		return  null;
	}
	/**
	 * Sums the score of the first card of every entry marked solved in the progress file and
	 * returns the total as a decimal string. Solved entries whose first cards score 10 and 5, plus
	 * one unsolved entry scoring 20, give 15; no file or no solved entries give 0. A non-numeric
	 * score makes Integer.parseInt throw, and each solved entry needs at least one card.
	 */
	public String getCurrentPoint(Context context)
	{
		List<SessioneSala> listasessec=new ArrayList<SessioneSala>();

		String game=((GlobalClass)context).getGameApp();
		
		FileInputStream fin;
		ObjectInputStream ois = null;
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();

		
		fin=null;
		try {
		
			 // Same file that udateSession writes, keyed by the game name from GlobalClass rather
			 // than by the event code.
			 File f= new File(context.getFilesDir(),"listasessioniUdate"+game);
		     fin = new FileInputStream(f);
			}
		catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		if(fin!=null)
			{
			try {
			    	ois = new ObjectInputStream(fin);
			    	}
				catch (StreamCorruptedException e1) {
					e1.printStackTrace();

				}
			    catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if(ois!=null)
			{
				
				try {
					try {
						listasessioni = (List<SessioneSala>) ois.readObject();
					}
					catch (OptionalDataException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
					e.printStackTrace();
					}
				} 
				 catch (ClassNotFoundException e) {
					e.printStackTrace();
				 }
			}

		// The initial value is replaced unconditionally below, so an empty list still returns 0
		// through data.
		String risultato="0";
		int data=0;
		if(listasessioni.size()>0)
		{
			
			for (int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);

					// Only the solved flag counts. udateSession sets it to 1 and never clears it,
					// so the total can only grow across calls.
					if(ss.getSolved().equals("1"))
					{
						int d=Integer.parseInt(ss.getCards().get(0).getCard_score());
						data=data+d;
					}
			
			}
		}
		risultato=Integer.toString(data);

		return risultato;
			
	}
	
	/**
	 * Returns, in file order, the saved entries that are solved but have an empty uploaded flag. A
	 * missing or unreadable file gives an empty list, never null.
	 */
	public List<SessioneSala> getCardNotUloaded(Context context) {
		List<SessioneSala>cardNotUpload=new ArrayList<SessioneSala>();
		String game=((GlobalClass)context).getGameApp();
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();

		FileInputStream fin;
		ObjectInputStream ois;
		
		fin=null;
		ois=null;
		try {
		
			 File f= new File(context.getFilesDir(),"listasessioniUdate"+game);
		     fin = new FileInputStream(f);
			}
		catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		if(fin!=null)
		{
		try {
		    	ois = new ObjectInputStream(fin);
		    	}
			catch (StreamCorruptedException e1) {
				e1.printStackTrace();

			}
		    catch (IOException e1) {
					e1.printStackTrace();
			}
		}
		
		if(ois!=null)
		{
			
			try {
				try {
					listasessioni = (List<SessioneSala>) ois.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
				e.printStackTrace();
				}
			} 
			 catch (ClassNotFoundException e) {
				e.printStackTrace();
			 }
		}
		
		
		if(listasessioni.size()>0)
		{
			
			for (int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					// uploaded has to be exactly the empty string; once udateSession marks an
					// entry uploaded, that entry no longer qualifies.
					if(ss.getSolved().equals("1")&&ss.getUploaded().equals(""))
					{
						cardNotUpload.add(ss);
					}
			
			}
		}
		return cardNotUpload;
		
		
		
	}

	/**
	 * Lists the codsess of every saved progress entry in file order, duplicates included; the list
	 * is empty when the file is missing or unreadable.
	 */
	public ArrayList<String> getcodeUpdate(Context context) {
		
		ArrayList<String>  codici=new ArrayList<String>();
		String game=((GlobalClass)context).getGameApp();
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();

		FileInputStream fin;
		ObjectInputStream ois;
		
		fin=null;
		ois=null;
		try {
		
			 File f= new File(context.getFilesDir(),"listasessioniUdate"+game);
		     fin = new FileInputStream(f);
			}
		catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		if(fin!=null)
		{
		try {
		    	ois = new ObjectInputStream(fin);
		    	}
			catch (StreamCorruptedException e1) {
				e1.printStackTrace();

			}
		    catch (IOException e1) {
					e1.printStackTrace();
			}
		}
		
		if(ois!=null)
		{
			
			try {
				try {
					listasessioni = (List<SessioneSala>) ois.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
				e.printStackTrace();
				}
			} 
			 catch (ClassNotFoundException e) {
				e.printStackTrace();
			 }
		}
		
		
		if(listasessioni.size()>0)
		{
			
			for (int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					codici.add(ss.getCodsess());
			}
		}
		return codici;
		
		
	}

	/**
	 * Records progress for one session. Each non-empty flag argument (viewed, solved, uploaded)
	 * sets its field to 1; an empty one leaves the field unchanged, so flags are never cleared.
	 * The stored entry with the same codsess is updated; with no match the passed session is
	 * appended unchanged, and then the whole list is rewritten. Returns the updated entry, the
	 * passed session when the list was empty, or null when the session was appended to a non-empty
	 * list or the existing file was unreadable.
	 */
	public SessioneSala udateSession(String viewed,String solved,String uploaded,SessioneSala session,Context context)
	{
		String game=((GlobalClass)context).getGameApp();
		ObjectInputStream ois=null;
		FileInputStream fin=null;
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();
		// Becomes true only after readObject succeeds. It tells an absent file, which may be
		// created, apart from a present but unreadable one, which must not be overwritten.
		boolean letto=false;

		try {
			 File f= new File(context.getFilesDir(),"listasessioniUdate"+game);
		     fin = new FileInputStream(f);
			}
		catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		if(fin!=null)
		{
		try {
		    	ois = new ObjectInputStream(fin);
		    	}
			catch (StreamCorruptedException e1) {
				e1.printStackTrace();

			}
		    catch (IOException e1) {
					e1.printStackTrace();
			}
		}
		
		if(ois!=null)
		{
			
			try {
				try {
					listasessioni = (List<SessioneSala>) ois.readObject();
					letto=true;
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
				e.printStackTrace();
				}
			} 
			 catch (ClassNotFoundException e) {
				e.printStackTrace();
			 }
		}
		
		
		SessioneSala sr=null;
		boolean find=false;
		if(listasessioni.size()>0)
		{
			for(int i=0;i<listasessioni.size();i++)
			{
					SessioneSala ss=listasessioni.get(i);
					// Matching uses codsess only; codsessgogo is not compared here, unlike in the
					// find methods.
					if(ss.getCodsess().equals(session.getCodsess()))
					{
						find=true;
						if(!viewed.equals("")){ss.setViewed("1");}
						if(!solved.equals("")){ss.setSolved("1");}
						if(!uploaded.equals("")){ss.setUploaded("1");}
						sr=ss;
						// Stores the same object back at its index, so the list keeps its order
						// and the finders return the updated entry.
						listasessioni.set(i, ss );
						break;
					}
			}
			// A new session goes to the end, which is what lets resume in findsessionUpdate return
			// the latest one. The flag arguments are not applied in this branch.
			if(!find) listasessioni.add(session);
		}else
		{
			// With an empty or unreadable list, the passed session itself gets the flags, becomes
			// the only entry and is returned.
			if(!viewed.equals("")){session.setViewed("1");}
			if(!solved.equals("")){session.setSolved("1");}
			if(!uploaded.equals("")){session.setUploaded("1");}
			listasessioni.add(session);
			sr=session;
		}
			// la lista salvata non si legge: non la sovrascrivo, perderei i progressi
			if(fin!=null && !letto) return null;
			// Rewrites the whole list under the file name it was read from; every entry is
			// serialized again, not just the changed one.
			File fss =new File(context.getFilesDir(),"listasessioniUdate"+game);
			FileOutputStream fosss = null;
			try {
				fosss = new FileOutputStream(fss);
			} 
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ObjectOutputStream oss = null;
			try {
				oss = new ObjectOutputStream(fosss);
			} 
			catch (IOException e) {
			e.printStackTrace();
			}
			try {
				// Write errors are printed and swallowed, so the method still returns sr even when
				// nothing was saved.
				oss.writeObject(listasessioni);
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			try {
				oss.close();
			} 
			catch (IOException e) {
				e.printStackTrace();
		 }
	
		return sr;

	}
	
	/**
	 * Looks up a session in the programme snapshot file listasessioni plus the event code, which
	 * caricaorario writes for Game events. The order is codGlobal on codsessgogo, then cod on
	 * codsess, then the earliest entry with primacarta 1 when first is set. There is no resume
	 * step, and no match, an empty list or a missing file give null.
	 */
	public SessioneSala findsession(String cod,String codGlobal,boolean first,Context context)
	{
		// Keyed by event code, unlike the progress methods, which use the game name, so both files
		// can exist side by side.
		String game=((GlobalClass)context).getCodNumEvento();
		game="listasessioni"+game;	
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();
		FileInputStream fin;
		ObjectInputStream ois = null;
		
		fin=null;
		try {
			 fin = new FileInputStream(new File(context.getFilesDir(),game));
			
			}
			catch ( FileNotFoundException e ) {
			        e.printStackTrace();
			    } 
		
		if(fin!=null) {
		
				try {
			    	ois = new ObjectInputStream(fin);
			    	}
				catch (StreamCorruptedException e1) {
					e1.printStackTrace();
			    	ois=null;
				}
			    catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			 if(ois!=null)
			 {
				 try {
					try {
						listasessioni = (List<SessioneSala>) ois.readObject();
					}
					catch (OptionalDataException e) {
						e.printStackTrace();
					}
					catch (IOException e) {
					e.printStackTrace();
					}
				} 
				 catch (ClassNotFoundException e) {
					e.printStackTrace();
				 }
			}
			
			
		
	
	  	SessioneSala ss=null;
	  	// An empty or unreadable snapshot returns null before any search runs.
	  	if(listasessioni.size()==0) return ss;
	  	
			if(!codGlobal.equals(""))
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					ss=listasessioni.get(i);
					if(ss.getCodsessgogo().equals(codGlobal))
					{
						return  ss;
					}
			
			}
			}
			if(!cod.equals(""))
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					ss=listasessioni.get(i);
					if(ss.getCodsess().equals(cod))
					{
						return  ss;
					}
			}
			}
			if(first)
			{
			for(int i=0;i<listasessioni.size();i++)
			{
					ss=listasessioni.get(i);
					if(ss.getPrimacarta().equals("1"))
					{
						return  ss;
					}
			}
			}
		
	
		// The two literals differ, so this comparison is false and reaching this point returns
		// null.
		if("false".equals("true"))
		{
			return ss;
		}else
		{
			return null;
		}
	}
	

	/**
	 * Builds the day list from the feed's sponsors, giorno, sala, sessione, files, cards,
	 * relazione, relatore and abstracts elements, publishes every talk to GlobalClass, and
	 * serializes the days and the talks under chiave1 and listarelazioni plus the event code. When
	 * getDocument yields null the cached files are returned instead, and a missing day cache gives
	 * an empty list. Every attribute read is required: for an absent one getNamedItem returns null
	 * and the following getNodeValue throws NullPointerException.
	 */
	public List<Giorno> carica(String programma, boolean rete_onLine,Context contesto) throws ParserConfigurationException, IOException, SAXException {
		
		// Saved on the instance so the lazy day methods can reload with the same URL, mode and
		// context.
		programmaUrl=programma;
		List<Giorno> giorni=new ArrayList<Giorno>();
		List<Espositore> espositoriG=new ArrayList<Espositore>();
		this.rete_onLine=rete_onLine;
		this.contesto=contesto;
		
		List<RelazioneProgramma> list = new ArrayList<RelazioneProgramma>();
		List<CellaTabella> listacelle=new ArrayList<CellaTabella>();
		List<CellaTabella> listacercap=new ArrayList<CellaTabella>();
		List<CellaTabella> listacercas=new ArrayList<CellaTabella>();
		
		((GlobalClass)contesto).setRelazioni(null);
		
		Document doc=null;
		
		// The result is null both offline and after a network failure; both cases take the cache
		// path below.
		doc=getDocument(rete_onLine,contesto,chiave1);
		
        // write the document content
        DOMSource source = new DOMSource(doc);
		// Serializes the DOM to a string; a TransformerException ends the load with null before
		// the cache is consulted.
		try {
			StringWriter sw = new StringWriter();
	        StreamResult streamResult = new StreamResult(sw);
			TransformerFactory tf = TransformerFactory.newInstance();

			Transformer serializer = tf.newTransformer();
			serializer.transform(source, streamResult);
			String s=sw.toString();
	        
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
			
		// Cache path: restores the days and the talk list saved by the last successful load, so
		// the app keeps working offline after one online load.
		if(doc==null) 
		{
			
				String game=((GlobalClass)contesto).getCodNumEvento();
				File f =new File(contesto.getFilesDir(),chiave1+game);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// With no day cache yet, returns the empty list, and the GlobalClass relations
					// stay null from the reset above.
					return giorni;
				}
			    ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(fis);
				}
				catch (StreamCorruptedException e1) {
					e1.printStackTrace();

				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
	        	try {
					// A read that throws IOException or ClassNotFoundException is only printed,
					// and the empty list created above is returned.
					giorni = (List<Giorno>) is.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        	
			    // The talk-list file is shared with caricaorario, so this restores whichever
			    // loader wrote it last.
			    File f1 =new File(contesto.getFilesDir(),"listarelazioni"+game);
				FileInputStream fis1 = null;
				try {
					fis1 = new FileInputStream(f1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			    ObjectInputStream is1 = null;
				try {
					is1 = new ObjectInputStream(fis1);
				}
				catch (StreamCorruptedException e1) {
					e1.printStackTrace();

				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
	        	try {
					    list = (List<RelazioneProgramma>) is1.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        	
			    ((GlobalClass)contesto).setRelazioni(list);

				// Nothing is written on the cache path; the files stay as the last online load
				// left them.
				return giorni;		
		}
		
		
		
		
		
		// The first child of the document is taken as the root element; only its direct sponsors
		// children feed the programme-wide sponsor list.
		Node root = doc.getChildNodes().item(0);

		for (int i=0 ;i<root.getChildNodes().getLength();i++) {
			
			Node elemento = root.getChildNodes().item(i);
			//ciclo attributi dell'elemento sponsor
			Espositore espositore=null;
			
			// Each top-level sponsors element adds to espositoriG, so several such elements merge
			// into one list.
			if ((elemento != null)&&(elemento.getNodeName()!=null)&&(elemento.getNodeName().equals("sponsors")))
			{
		
						//ciclo attributi dell'elemento sponsor
						
						for (int j=0; j<elemento.getChildNodes().getLength(); j++)
						{
							Node sponsor=elemento.getChildNodes().item(j);
						
							if ((sponsor != null)&&(sponsor.getNodeName()!=null)&&(sponsor.getNodeName().equals("sponsor")))
							{
								//espositore
								espositore=new Espositore(sponsor.getAttributes().getNamedItem("name").getNodeValue(),	sponsor.getAttributes().getNamedItem("label").getNodeValue(),sponsor.getAttributes().getNamedItem("description").getNodeValue(),sponsor.getAttributes().getNamedItem("position").getNodeValue(),sponsor.getAttributes().getNamedItem("url").getNodeValue(),sponsor.getAttributes().getNamedItem("phone").getNodeValue(),sponsor.getAttributes().getNamedItem("cell").getNodeValue(),sponsor.getAttributes().getNamedItem("web").getNodeValue(),sponsor.getAttributes().getNamedItem("mail").getNodeValue(),sponsor.getAttributes().getNamedItem("tw").getNodeValue(),sponsor.getAttributes().getNamedItem("fb").getNodeValue(),sponsor.getAttributes().getNamedItem("lk").getNodeValue(),sponsor.getAttributes().getNamedItem("google").getNodeValue(),"","");
								test=espositore.toString();
								
								espositoriG.add(espositore);
							}
						}
		
					}
		
				}
		
		// getElementsByTagName finds giorno elements at any depth, in document order, not only the
		// direct children of the root.
		NodeList risultatoG = doc.getElementsByTagName("giorno");
		
		//numero di elementi trovati
		for (int i=0; i<risultatoG.getLength(); i++)
		{
			
			//carica dettaglio elemento
			Node giorno = risultatoG.item(i);			 
			
			Giorno miogiorno= new Giorno(giorno.getAttributes().getNamedItem("name").getNodeValue());		 
			
			miogiorno.setSale(new ArrayList<Sala>());
			
			// Every day is given the same espositoriG instance; with no top-level sponsor,
			// setEspositore is not called for any day.
			if(!espositoriG.isEmpty())
			{	
				
				miogiorno.setEspositore(espositoriG);	
				
			}
			giorni.add(miogiorno);
			
			for (int j=0 ; j<giorno.getChildNodes().getLength();j++) {
				
				

				
				Node sala = giorno.getChildNodes().item(j);
				// Only sala children directly under the giorno count; text and comment nodes
				// between elements fail the name check and are skipped.
				if ((sala != null)&&(sala.getNodeName()!=null)&&(sala.getNodeName().equals("sala")))
				{
					// Each Sala keeps a reference to its Giorno, and the day's name is also passed
					// into each session below.
					Sala mysala= new Sala(sala.getAttributes().getNamedItem("name").getNodeValue(),
							sala.getAttributes().getNamedItem("descluogo").getNodeValue(),
							sala.getAttributes().getNamedItem("latitude").getNodeValue(),
							sala.getAttributes().getNamedItem("longitude").getNodeValue(),
							miogiorno);
					
					mysala.setSessionisala(new ArrayList<SessioneSala>());
				
					
					for (int k=0; k<sala.getChildNodes().getLength(); k++)
					{
						
						Node sessione=sala.getChildNodes().item(k);

						if ((sessione != null)&&(sessione.getNodeName()!=null)&&(sessione.getNodeName().equals("sessione")))
						{
									// The session is built from the sessione attributes plus the
									// enclosing day's name and its Sala; each attribute read here
									// must be present.
									SessioneSala mysessione= new SessioneSala(
											sessione.getAttributes().getNamedItem("title").getNodeValue(),
											sessione.getAttributes().getNamedItem("detailsess").getNodeValue(),
											sessione.getAttributes().getNamedItem("orario").getNodeValue(),
											sessione.getAttributes().getNamedItem("codsess").getNodeValue(),
											sessione.getAttributes().getNamedItem("codsessgogo").getNodeValue(),			
											giorno.getAttributes().getNamedItem("name").getNodeValue(),
											sessione.getAttributes().getNamedItem("tag1").getNodeValue(),
											sessione.getAttributes().getNamedItem("tag2").getNodeValue(), 
											sessione.getAttributes().getNamedItem("tag3").getNodeValue(),
											sessione.getAttributes().getNamedItem("tag4").getNodeValue(), 
											sessione.getAttributes().getNamedItem("rgbtag1").getNodeValue(),
											sessione.getAttributes().getNamedItem("rgbtag2").getNodeValue(), 
											sessione.getAttributes().getNamedItem("rgbtag3").getNodeValue(),
											sessione.getAttributes().getNamedItem("rgbtag4").getNodeValue(),								
											sessione.getAttributes().getNamedItem("mess").getNodeValue(), 
											sessione.getAttributes().getNamedItem("esploso").getNodeValue(), 
											mysala,
											sessione.getAttributes().getNamedItem("header").getNodeValue(),
											sessione.getAttributes().getNamedItem("header_width").getNodeValue(),
											sessione.getAttributes().getNamedItem("header_height").getNodeValue());
									
										
									// Files, cards, talks and sponsors each get their own pass
									// over the session's children, so their relative order in the
									// XML does not matter.
									for (int q=0;q<sessione.getChildNodes().getLength();q++)
									{
										Node myfiles=sessione.getChildNodes().item(q);
										// Each files element replaces the session's file list, so
										// with two files elements only the entries of the later
										// one remain.
										if ((myfiles != null)&&(myfiles.getNodeName()!=null)&&(myfiles.getNodeName().equals("files")))
										{
														//Alimento l'array dei files della sessione
														mysessione.setFiles(new ArrayList<GoGoFile>());
														
														for (int f=0;f<myfiles.getChildNodes().getLength();f++)
														{
															Node myfile=myfiles.getChildNodes().item(f);
															if ((myfile != null)&&(myfile.getNodeName()!=null)&&(myfile.getNodeName().equals("file")))
															 {
																//inserisco i parametri del file agganciato alla sessione												
																GoGoFile myGoGofile=new GoGoFile(myfile.getAttributes().getNamedItem("id").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("name").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("label").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("type").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("size").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("token").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("url").getNodeValue());
																															
																//inserisco il file della sessione nell'elenco dei file
																mysessione.getFiles().add(myGoGofile);
																															
															 }					
														}	
											}
										}
									for (int k1=0; k1<sessione.getChildNodes().getLength(); k1++){
										
										Node mycards=sessione.getChildNodes().item(k1);
										
										if ((mycards != null)&&(mycards.getNodeName()!=null)&&(mycards.getNodeName().equals("cards")))	{
											
											// Cards follow the same rule: a later cards element
											// discards earlier cards. getCurrentPoint scores a
											// solved session by the first card in this list.
											mysessione.setCards(new ArrayList<CardClass>());
																						
											for (int n=0; n<mycards.getChildNodes().getLength(); n++) {
												
												Node mycard=mycards.getChildNodes().item(n);
												
												if ((mycard != null)&&(mycard.getNodeName()!=null)&&(mycard.getNodeName().equals("card"))) {
													   
													CardClass mycardcl = new CardClass();
													 
													// Card fields are copied as raw strings; card_score
													// must parse as an integer for getCurrentPoint to
													// total it.
													mycardcl.setCard_score(mycard.getAttributes().getNamedItem("card_score").getNodeValue());				
													mycardcl.setCard_enigma(mycard.getAttributes().getNamedItem("card_enigma").getNodeValue());
													mycardcl.setCard_type(mycard.getAttributes().getNamedItem("card_type").getNodeValue());
													mycardcl.setCard_solution_type(mycard.getAttributes().getNamedItem("card_solution_type").getNodeValue());
													mycardcl.setCard_correct_answer(mycard.getAttributes().getNamedItem("card_corrent_answer").getNodeValue());
													mycardcl.setCard_answer1(mycard.getAttributes().getNamedItem("card_answer1").getNodeValue());
													mycardcl.setCard_answer2(mycard.getAttributes().getNamedItem("card_answer2").getNodeValue());
													mycardcl.setCard_answer3(mycard.getAttributes().getNamedItem("card_answer3").getNodeValue());
													mycardcl.setCard_lat(mycard.getAttributes().getNamedItem("card_lat").getNodeValue());
													mycardcl.setCard_lon(mycard.getAttributes().getNamedItem("card_lon").getNodeValue());
													mycardcl.setCard_bonus(mycard.getAttributes().getNamedItem("card_bonus").getNodeValue());
													mycardcl.setCard_exit(mycard.getAttributes().getNamedItem("card_exit").getNodeValue());
													//inserisco la carta nell'elenco
													mysessione.getCards().add(mycardcl);
													}
											}
									
										}
							
										
									}
									//new relazioni
									
										mysessione.setRelazioni(new ArrayList<RelazioneProgramma>());

										// The talk list is always reset here, so a session without
										// relazione children ends with an empty list, which the
										// flatten loops iterate.
										for (int l=0; l<sessione.getChildNodes().getLength(); l++)
										{
											
											Node messaggio=sessione.getChildNodes().item(l);
										
												if ((messaggio != null)&&(messaggio.getNodeName()!=null)&&(messaggio.getNodeName().equals("relazione")))
												
												{
													
													
													// Placeholder that both branches below replace; the
													// type attribute must be present, or getNodeValue
													// throws before the choice is made.
													RelazioneProgramma relazione= new RelazioneProgramma(null,null,null, null, null, null, null, null, null, null, null,null,null, null);
													
													
													
													// Type m takes its seventh constructor value from
													// labelSession, every other type reads labelSpeaker,
													// and each form requires its own attribute.
													if (messaggio.getAttributes().getNamedItem("type").getNodeValue().equals("m"))

													{
														//recupero i dettagli della sessione della relazione

													
														relazione= new RelazioneProgramma(
																		messaggio.getAttributes().getNamedItem("title").getNodeValue(),
																		messaggio.getAttributes().getNamedItem("detailrel").getNodeValue(),
																		messaggio.getAttributes().getNamedItem("codrel").getNodeValue(),
																		messaggio.getAttributes().getNamedItem("type").getNodeValue(),
																		messaggio.getAttributes().getNamedItem("orario").getNodeValue(),
																		messaggio.getAttributes().getNamedItem("label").getNodeValue(),	
																		messaggio.getAttributes().getNamedItem("labelSession").getNodeValue(),						
																		messaggio.getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
																		giorno.getAttributes().getNamedItem("name").getNodeValue(),
																		sessione.getAttributes().getNamedItem("esploso").getNodeValue(),
																		sessione.getAttributes().getNamedItem("mess").getNodeValue(),
																		sala.getAttributes().getNamedItem("descluogo").getNodeValue(),
																		mysessione,
																		sala.getAttributes().getNamedItem("name").getNodeValue());
														//new relatore
														relazione.setRelatori(new ArrayList<RelatoreProgramma>());
													}
													else // per gli altri tipi di relazione uso labelSpeaker
													{														
														// Same field order as the m branch; only the source
														// of the label differs.
														relazione= new RelazioneProgramma(messaggio.getAttributes().getNamedItem("title").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("detailrel").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("codrel").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("type").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("orario").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("label").getNodeValue(),																
																								messaggio.getAttributes().getNamedItem("labelSpeaker").getNodeValue(),													
																								messaggio.getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
																								giorno.getAttributes().getNamedItem("name").getNodeValue(),
																								sessione.getAttributes().getNamedItem("esploso").getNodeValue(),
																								sessione.getAttributes().getNamedItem("mess").getNodeValue(),
																								sala.getAttributes().getNamedItem("descluogo").getNodeValue(),
																								mysessione,
																								sala.getAttributes().getNamedItem("name").getNodeValue());
														//new relatore
														relazione.setRelatori(new ArrayList<RelatoreProgramma>());
													}
													
													//!dopo aver valorizzato il dettaglio relazione provvedo a valorizzare l'array dei relatori e degli sponsor
													for (int m=0; m<messaggio.getChildNodes().getLength(); m++)
													{													
														Node messaggio1=messaggio.getChildNodes().item(m);
															// relatore and sponsors children are handled in one
															// pass, and each sponsors child replaces the talk's
															// sponsor list.
															if ((messaggio1 != null)&&(messaggio1.getNodeName()!=null)&&(messaggio1.getNodeName().equals("relatore")))
															{
																//salvo il relatore nell'elenco dei relatori
																RelatoreProgramma relatore= new RelatoreProgramma(messaggio1.getAttributes().getNamedItem("name").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("surname").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("url").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("codrelgogo").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("nomeazienda").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("ruoloazienda").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("citta").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("paese").getNodeValue());
																
																
																
																// Speakers accumulate in XML order in the list
																// created in the branch above.
																relazione.getRelatori().add(relatore);
															}
															else if ((messaggio1 != null)&&(messaggio1.getNodeName()!=null)&&(messaggio1.getNodeName().equals("sponsors")))
															{
																//popolo l'array degli sponsor della relazione
																relazione.setEspositori(new ArrayList<Espositore>());
																
																//ciclo per aggiungere gli sponsor alla relazione
																
																for (int n=0; n<messaggio1.getChildNodes().getLength(); n++)
																{
																	Node sponsor1=messaggio1.getChildNodes().item(n);
																		
																	if ((sponsor1 != null)&&(sponsor1.getNodeName()!=null)&&(sponsor1.getNodeName().equals("sponsor")))
																	{
																		Espositore espositore1=new Espositore(sponsor1.getAttributes().getNamedItem("name").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("label").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("description").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("position").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("url").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("phone").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("cell").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("web").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("mail").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("tw").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("fb").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("lk").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("google").getNodeValue(),"","");
																		
																		//aggiungo lo sponsor all'elenco degli sponsor della relazione
																		relazione.getEspositori().add(espositore1);
																	}
																}
															}
													}
													//*************SALVATAGGIO DEI FILES DELLA RELAZIONE*********************//
													
													
													//ciclo per recuperare i files della relazione
													for(int n=0; n<messaggio.getChildNodes().getLength(); n++)
													{
														Node mesMyfiles=messaggio.getChildNodes().item(n);
														
														//se ho trovato il tag FILES
														if ((mesMyfiles != null)&&(mesMyfiles.getNodeName()!=null)&&(mesMyfiles.getNodeName().equals("files")))
														{
														
															// A later files element under the same relazione
															// replaces the earlier list.
															relazione.setFiles(new ArrayList<GoGoFile>());

															//Verifico i file associati alla relazione
															for(int p=0; p<mesMyfiles.getChildNodes().getLength(); p++)
															{
																Node mesMyfile=mesMyfiles.getChildNodes().item(p);
																if ((mesMyfile != null)&&(mesMyfile.getNodeName()!=null)&&(mesMyfile.getNodeName().equals("file")))
																{

																	GoGoFile myGoGofile=new GoGoFile(mesMyfile.getAttributes().getNamedItem("id").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("name").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("label").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("type").getNodeValue(),
														 											 mesMyfile.getAttributes().getNamedItem("size").getNodeValue(),
														 											 mesMyfile.getAttributes().getNamedItem("token").getNodeValue(),
														 											 mesMyfile.getAttributes().getNamedItem("url").getNodeValue());
																	
																	relazione.getFiles().add(myGoGofile);
																	
																	
																}
															}
														}
														
														
													}
													



														for(int N=0; N<messaggio.getChildNodes().getLength(); N++)
														{
													 	 	Node messaggioMyAbs=messaggio.getChildNodes().item(N);
													 	 	// Abstracts are kept as the code attribute only, one
													 	 	// string per abstract child in order; a later
													 	 	// abstracts element replaces the list.
													 	 	if ((messaggioMyAbs != null)&&(messaggioMyAbs.getNodeName()!=null)&&(messaggioMyAbs.getNodeName().equals("abstracts")))
													 	 	{
													 	 		
 																//Creare un array di abstracts alla relazione
															    //Creare un singolo elemento di abstract 
   																//Aggiungere l'elemento abstract all'array 
   																//Assegnare l'array abstracts alla relazione
														 	 	relazione.setAbstracts(new ArrayList<String>());
														 	 	
														 	 	for(int P=0; P<messaggioMyAbs.getChildNodes().getLength(); P++)
														 	 	{
														 	 		Node MesassaggioMyAb=messaggioMyAbs.getChildNodes().item(P);
														 	 		
														 	 		if ((MesassaggioMyAb != null)&&(MesassaggioMyAb.getNodeName()!=null)&&(MesassaggioMyAb.getNodeName().equals("abstract")))
														 	 		
														 	 		{
														 	 		 
														 	 			String myabstract=new String(); //inizializzo l'abstract
														 	 			
														 	 			String code = MesassaggioMyAb.getAttributes().getNamedItem("code").getNodeValue();
														 	 			
														 	 			myabstract = code;
														 	 			
														 	 			relazione.getAbstracts().add(myabstract);
														 	 		 	
														 	 		}
														 	 		
														 	 	}
														 	 	
													 	 		
													 	 	}
														}
													 	
														
														
														
													 // Search text: codrelazgogo, title, codrel, orario
													 // and date joined by spaces, then the sala name
													 // glued to getSalas without a space, then the place.
													 // With sala Aula and getSalas B this part reads
													 // AulaB.
													 String main=relazione.getCodrelazgogo()+" "+ relazione.getTitle()+ " "+ relazione.getCodrel()+" "+relazione.getOrario()+" "+relazione.getData()+" "+mysala.getName()+mysessione.getSalas()+" "+ mysessione.getDescluogo();
													 // The cell tagged i points at the talk; session
													 // cells below are tagged s and point at the session.
													 CellaTabella c_sepia_palette = new CellaTabella ("i",main,null,relazione,null,null,null,null,null);
													 
													 listacelle.add(c_sepia_palette);
														 
													 // The talk goes both into the flat list that is
													 // published to GlobalClass and cached, and into its
													 // own session.
													 list.add(relazione);
													 mysessione.getRelazioni().add(relazione);
												
												} else if ((messaggio != null)&&(messaggio.getNodeName()!=null)&&(messaggio.getNodeName().equals("sponsors"))) 
												
												{
													//popolo l'array degli sponsor della sessione
													mysessione.setEspositori(new ArrayList<Espositore>());
													
													//ciclo per aggiungere gli sponsor alla sessione
													
													for (int m=0; m<messaggio.getChildNodes().getLength(); m++)
													{
														Node sponsor1=messaggio.getChildNodes().item(m);
														
														if ((sponsor1 != null)&&(sponsor1.getNodeName()!=null)&&(sponsor1.getNodeName().equals("sponsor")))
														{

															// Sponsors of the session itself; as elsewhere, a
															// later sponsors element replaces the list.
															Espositore espositore=new Espositore(sponsor1.getAttributes().getNamedItem("name").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("label").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("description").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("position").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("url").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("phone").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("cell").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("web").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("mail").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("tw").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("fb").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("lk").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("google").getNodeValue(),"","");
															
															//aggiungo lo sponsor all'elenco degli sponsor della sessione
															mysessione.getEspositori().add(espositore);															
										
														}
													}
												}	
										}
									
									
									

									// Session search text starts with codsessgogo and includes
									// getSalas twice; caricaorario's version leaves codsessgogo
									// out.
									String bb=mysessione.getCodsessgogo()+ " "+ mysessione.getTitle()+ " "+ mysessione.getCodsess()+" "+mysessione.getSalas()+" "+mysessione.getData()+" "+mysessione.getSalas()+" "+mysessione.getDescluogo();
									CellaTabella c_sepia_palette = new CellaTabella ("s",bb,mysessione,null,null,null,null,null,null);
									listacercas.add(c_sepia_palette);
									if(mysessione.getCodsessgogo().equals("session_11300"))
									{
									int r=0;
									
									}
									 // A session is attached to its Sala only after its files,
									 // cards, talks and sponsors are complete.
									 mysala.getSessionisala().add(mysessione);
						}
						
						
					}
	
					 miogiorno.getSale().add(mysala);
			}	
		}
		
	}
		
        // The search list puts all session cells before all talk cells; here it stays local, while
        // caricaorario also saves it.
        listacercap.addAll(listacercas);
		listacercap.addAll(listacelle);
		((GlobalClass)contesto).setRelazioni(list);

		
		// The day list and the talk list are written as separate files keyed by event code; a
		// write failure throws IOException to the caller after GlobalClass already holds the
		// talks.
		String game=((GlobalClass)contesto).getCodNumEvento();
		File f=new File(contesto.getFilesDir(),chiave1+game);
		FileOutputStream fos = new FileOutputStream(f);
	    ObjectOutputStream os = new ObjectOutputStream(fos);
	    os.writeObject(giorni);
	    os.close();
				
	    File f1=new File(contesto.getFilesDir(),"listarelazioni"+game);
	    FileOutputStream fos1 = new FileOutputStream(f1);
	    ObjectOutputStream os1 = new ObjectOutputStream(fos1);
	    os1.writeObject(list);
	    os1.close();	
	    
	    return giorni;
		
		
	}
	
	/**
	 * Loader for the schedule-shaped feed: days carry a date, sale carry only a name, and each
	 * sessione carries its own place, coordinates, hide flag and first_card, while speakers carry
	 * meeting_availability. It caches under chiave2, shares listarelazioni with carica, saves
	 * every session to listasessioni for Game events and stores the search list in listacercap.
	 * Offline or failed downloads return the chiave2 cache instead.
	 */
	public List<Giorno> caricaorario(String programma, boolean rete_onLine,Context contesto) throws ParserConfigurationException, IOException, SAXException {
		
		programmaUrl=programma;
		List<Giorno> giorni=new ArrayList<Giorno>();
		this.rete_onLine=rete_onLine;
		this.contesto=contesto;
		
		List<RelazioneProgramma> list = new ArrayList<RelazioneProgramma>();
		List<SessioneSala> listasessioni=new ArrayList<SessioneSala>();
		List<CellaTabella> listacelle=new ArrayList<CellaTabella>();
		List<CellaTabella> listacercap=new ArrayList<CellaTabella>();
		List<CellaTabella> listacercas=new ArrayList<CellaTabella>();
		
		((GlobalClass)contesto).setRelazioni(null);
		List<Espositore> espositoriG=new ArrayList<Espositore>();
		Document doc=null;
		
		// Unlike carica, the document is not serialized to a string first, so a null document goes
		// straight to the cache path.
		doc=getDocument(rete_onLine,contesto,chiave2);
		
	    if(doc==null) 	{
		
				String game=((GlobalClass)contesto).getCodNumEvento();
				
				File f =new File(contesto.getFilesDir(),chiave2+game);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// With no schedule cache yet, returns the empty list, and the GlobalClass
					// relations stay cleared.
					return giorni;
				}
			    ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(fis);
				}catch (StreamCorruptedException e1) {
					e1.printStackTrace();

				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
	        	try {
					giorni = (List<Giorno>) is.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        	

	        	
			    File f1 =new File(contesto.getFilesDir(),"listarelazioni"+game);
				FileInputStream fis1 = null;
				try {
					fis1 = new FileInputStream(f1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
			    ObjectInputStream is1 = null;
				try {
					is1 = new ObjectInputStream(fis1);
				}catch (StreamCorruptedException e1) {
					e1.printStackTrace();

				} 
				 catch (IOException e1) {
					e1.printStackTrace();
				}
	        	try {
					    list = (List<RelazioneProgramma>) is1.readObject();
				}
				catch (OptionalDataException e) {
					e.printStackTrace();
				} 
				catch (IOException e) {
					e.printStackTrace();
				} 
				catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        	
			    ((GlobalClass)contesto).setRelazioni(list);

				return giorni;		
		}
		
		
		// Top-level sponsors are gathered as in carica, and the same list is given to every day.
		Node root = doc.getChildNodes().item(0);
		
		for (int i=0 ;i<root.getChildNodes().getLength();i++) {
			
			Node elemento = root.getChildNodes().item(i);
			//ciclo attributi dell'elemento sponsor

			Espositore espositore=null;
			
			if ((elemento != null)&&(elemento.getNodeName()!=null)&&(elemento.getNodeName().equals("sponsors")))
			{
		
						//ciclo attributi dell'elemento sponsor
						
						for (int j=0; j<elemento.getChildNodes().getLength(); j++)
						{
							Node sponsor=elemento.getChildNodes().item(j);
						
							if ((sponsor != null)&&(sponsor.getNodeName()!=null)&&(sponsor.getNodeName().equals("sponsor")))
							{
								//espositore
								espositore=new Espositore(sponsor.getAttributes().getNamedItem("name").getNodeValue(),	sponsor.getAttributes().getNamedItem("label").getNodeValue(),sponsor.getAttributes().getNamedItem("description").getNodeValue(),sponsor.getAttributes().getNamedItem("position").getNodeValue(),sponsor.getAttributes().getNamedItem("url").getNodeValue(),sponsor.getAttributes().getNamedItem("phone").getNodeValue(),sponsor.getAttributes().getNamedItem("cell").getNodeValue(),sponsor.getAttributes().getNamedItem("web").getNodeValue(),sponsor.getAttributes().getNamedItem("mail").getNodeValue(),sponsor.getAttributes().getNamedItem("tw").getNodeValue(),sponsor.getAttributes().getNamedItem("fb").getNodeValue(),sponsor.getAttributes().getNamedItem("lk").getNodeValue(),sponsor.getAttributes().getNamedItem("google").getNodeValue(),"","");
								test=espositore.toString();
								
								espositoriG.add(espositore);
							}
						}
		
					}
		
				}
		
		//ottengo l'array con i giorni
		NodeList risultatoG = doc.getElementsByTagName("giorno");
		
		//numero di elementi trovati
		for (int i=0; i<risultatoG.getLength(); i++)
		{
			
			//carica dettaglio elemento
			Node giorno = risultatoG.item(i);			 

			Giorno miogiorno= new Giorno(giorno.getAttributes().getNamedItem("name").getNodeValue());
			// Each day also needs a date attribute here; the date is passed into every session
			// built under the day.
			miogiorno.setDate(giorno.getAttributes().getNamedItem("date").getNodeValue());
			
			miogiorno.setSale(new ArrayList<Sala>());
			
			if(!espositoriG.isEmpty())
			{
				
				miogiorno.setEspositore(espositoriG);
				
				
			}
			
			
			
			giorni.add(miogiorno);
			
			for (int j=0 ; j<giorno.getChildNodes().getLength();j++) {
				

				
				Node sala = giorno.getChildNodes().item(j);
				
				if ((sala != null)&&(sala.getNodeName()!=null)&&(sala.getNodeName().equals("sala")))
				{
					// The Sala holds only its name and day; place and coordinates live on each
					// session instead.
					Sala mysala= new Sala(sala.getAttributes().getNamedItem("name").getNodeValue(),miogiorno);
					mysala.setSessionisala(new ArrayList<SessioneSala>());
				
					
					for (int k=0; k<sala.getChildNodes().getLength(); k++)
					{
						
						Node sessione=sala.getChildNodes().item(k);

						if ((sessione != null)&&(sessione.getNodeName()!=null)&&(sessione.getNodeName().equals("sessione")))
						{

									// Built from the session's own sala, descluogo, latitude and
									// longitude attributes and the day's date, through a
									// constructor with a different argument order from the one
									// carica uses.
									SessioneSala mysessione= new SessioneSala(sessione.getAttributes().getNamedItem("title").getNodeValue(),sessione.getAttributes().getNamedItem("detailsess").getNodeValue(),sessione.getAttributes().getNamedItem("orario").getNodeValue(),sessione.getAttributes().getNamedItem("codsess").getNodeValue(),sessione.getAttributes().getNamedItem("codsessgogo").getNodeValue(),sessione.getAttributes().getNamedItem("sala").getNodeValue(),sessione.getAttributes().getNamedItem("descluogo").getNodeValue(),sessione.getAttributes().getNamedItem("latitude").getNodeValue(),sessione.getAttributes().getNamedItem("longitude").getNodeValue(), mysala,sessione.getAttributes().getNamedItem("tag1").getNodeValue(),sessione.getAttributes().getNamedItem("tag2").getNodeValue(),sessione.getAttributes().getNamedItem("tag3").getNodeValue(),sessione.getAttributes().getNamedItem("tag4").getNodeValue(),sessione.getAttributes().getNamedItem("rgbtag1").getNodeValue(),sessione.getAttributes().getNamedItem("rgbtag2").getNodeValue(),sessione.getAttributes().getNamedItem("rgbtag3").getNodeValue(),sessione.getAttributes().getNamedItem("rgbtag4").getNodeValue(),sessione.getAttributes().getNamedItem("mess").getNodeValue(),sessione.getAttributes().getNamedItem("header").getNodeValue(),sessione.getAttributes().getNamedItem("header_width").getNodeValue(),sessione.getAttributes().getNamedItem("header_height").getNodeValue(),sessione.getAttributes().getNamedItem("esploso").getNodeValue(),giorno.getAttributes().getNamedItem("date").getNodeValue());

									// hide is stored as given; every sessione in this feed needs
									// it.
									mysessione.setHide(sessione.getAttributes().getNamedItem("hide").getNodeValue());
 									// first_card becomes primacarta, which findsession and
 									// findsessionUpdate compare with 1 when first is requested.
 									mysessione.setPrimacarta(sessione.getAttributes().getNamedItem("first_card").getNodeValue());
 									// dataS receives the day name, while the constructor received
 									// the day date, so each session carries both.
 									mysessione.setDataS(miogiorno.getName());
							
									for (int q=0;q<sessione.getChildNodes().getLength();q++)
									{
										Node myfiles=sessione.getChildNodes().item(q);
										if ((myfiles != null)&&(myfiles.getNodeName()!=null)&&(myfiles.getNodeName().equals("files")))
										{
														//Alimento l'array dei files della sessione
														mysessione.setFiles(new ArrayList<GoGoFile>());
														
														for (int f=0;f<myfiles.getChildNodes().getLength();f++)
														{
															Node myfile=myfiles.getChildNodes().item(f);
															if ((myfile != null)&&(myfile.getNodeName()!=null)&&(myfile.getNodeName().equals("file")))
															 {
																//inserisco i parametri del file agganciato alla sessione												
																GoGoFile myGoGofile=new GoGoFile(myfile.getAttributes().getNamedItem("id").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("name").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("label").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("type").getNodeValue(),
																								 myfile.getAttributes().getNamedItem("size").getNodeValue(),			
																								 myfile.getAttributes().getNamedItem("token").getNodeValue(),
																								myfile.getAttributes().getNamedItem("url").getNodeValue());
																															
																//inserisco il file della sessione nell'elenco dei file
																mysessione.getFiles().add(myGoGofile);
																															
															 }					
														}	
											}
										}
									for (int k1=0; k1<sessione.getChildNodes().getLength(); k1++){
										
										Node mycards=sessione.getChildNodes().item(k1);
										
										if ((mycards != null)&&(mycards.getNodeName()!=null)&&(mycards.getNodeName().equals("cards")))	{
											
											mysessione.setCards(new ArrayList<CardClass>());
																						
											for (int n=0; n<mycards.getChildNodes().getLength(); n++) {
												
												Node mycard=mycards.getChildNodes().item(n);
												
												if ((mycard != null)&&(mycard.getNodeName()!=null)&&(mycard.getNodeName().equals("card"))) {
													   
													CardClass mycardcl = new CardClass();
													 									
													
													mycardcl.setCard_score(mycard.getAttributes().getNamedItem("card_score").getNodeValue());				
													mycardcl.setCard_enigma(mycard.getAttributes().getNamedItem("card_enigma").getNodeValue());
													mycardcl.setCard_type(mycard.getAttributes().getNamedItem("card_type").getNodeValue());
													mycardcl.setCard_solution_type(mycard.getAttributes().getNamedItem("card_solution_type").getNodeValue());
													mycardcl.setCard_correct_answer(mycard.getAttributes().getNamedItem("card_corrent_answer").getNodeValue());
													mycardcl.setCard_answer1(mycard.getAttributes().getNamedItem("card_answer1").getNodeValue());
													mycardcl.setCard_answer2(mycard.getAttributes().getNamedItem("card_answer2").getNodeValue());
													mycardcl.setCard_answer3(mycard.getAttributes().getNamedItem("card_answer3").getNodeValue());
													mycardcl.setCard_lat(mycard.getAttributes().getNamedItem("card_lat").getNodeValue());
													mycardcl.setCard_lon(mycard.getAttributes().getNamedItem("card_lon").getNodeValue());
													mycardcl.setCard_bonus(mycard.getAttributes().getNamedItem("card_bonus").getNodeValue());
													mycardcl.setCard_exit(mycard.getAttributes().getNamedItem("card_exit").getNodeValue());
													//inserisco la carta nell'elenco
													mysessione.getCards().add(mycardcl);
													}
											}
									
										}
										
									}
									
									 // Added to the snapshot list before its talks are parsed. The
									 // same object is filled in afterwards, so the saved snapshot
									 // includes them.
									 listasessioni.add(mysessione);
									
									
									//new relazioni
									
										mysessione.setRelazioni(new ArrayList<RelazioneProgramma>());

										for (int l=0; l<sessione.getChildNodes().getLength(); l++)
										{
											
											Node messaggio=sessione.getChildNodes().item(l);

										  if ((messaggio != null)&&(messaggio.getNodeName()!=null)&&(messaggio.getNodeName().equals("relazione")))
												
												{

													// Here the talk's place and sala name come from the
													// sessione attributes, not from the sala element as
													// in carica.
													RelazioneProgramma relazione= new RelazioneProgramma(null,null,null, null, null, null, null, null, null, null, null,null,null, null);
													
													if (messaggio.getAttributes().getNamedItem("type").getNodeValue().equals("m"))

													{
														//recupero i dettagli della sessione della relazione
														
														relazione= new RelazioneProgramma(
																							messaggio.getAttributes().getNamedItem("title").getNodeValue(),
																							messaggio.getAttributes().getNamedItem("detailrel").getNodeValue(),
																							messaggio.getAttributes().getNamedItem("codrel").getNodeValue(),
																							messaggio.getAttributes().getNamedItem("type").getNodeValue(),
																							messaggio.getAttributes().getNamedItem("orario").getNodeValue(),
																							messaggio.getAttributes().getNamedItem("label").getNodeValue(),	
																							messaggio.getAttributes().getNamedItem("labelSession").getNodeValue(),						
																							messaggio.getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
																							giorno.getAttributes().getNamedItem("name").getNodeValue(),
																							sessione.getAttributes().getNamedItem("esploso").getNodeValue(),
																							sessione.getAttributes().getNamedItem("mess").getNodeValue(),
																							sessione.getAttributes().getNamedItem("descluogo").getNodeValue(),		
																							mysessione,
																							sessione.getAttributes().getNamedItem("sala").getNodeValue());
														//new relatore
														relazione.setRelatori(new ArrayList<RelatoreProgramma>());
													}
													else // per gli altri tipi di relazione uso labelSpeaker
													{														
														relazione= new RelazioneProgramma(	messaggio.getAttributes().getNamedItem("title").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("detailrel").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("codrel").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("type").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("orario").getNodeValue(),
																								messaggio.getAttributes().getNamedItem("label").getNodeValue(),																
																								messaggio.getAttributes().getNamedItem("labelSpeaker").getNodeValue(),													
																								messaggio.getAttributes().getNamedItem("codrelazgogo").getNodeValue(),
																								giorno.getAttributes().getNamedItem("name").getNodeValue(),
																								sessione.getAttributes().getNamedItem("esploso").getNodeValue(),
																								sessione.getAttributes().getNamedItem("mess").getNodeValue(),
																								sessione.getAttributes().getNamedItem("descluogo").getNodeValue(),
																								mysessione,
																								sessione.getAttributes().getNamedItem("sala").getNodeValue());
														//new relatore
														relazione.setRelatori(new ArrayList<RelatoreProgramma>());
													}
													
													//!dopo aver valorizzato il dettaglio relazione provvedo a valorizzare l'array dei relatori e degli sponsor
													for (int m=0; m<messaggio.getChildNodes().getLength(); m++)
													{													
														Node messaggio1=messaggio.getChildNodes().item(m);
															if ((messaggio1 != null)&&(messaggio1.getNodeName()!=null)&&(messaggio1.getNodeName().equals("relatore")))
															{
																//salvo il relatore nell'elenco dei relatori
																RelatoreProgramma relatore= new RelatoreProgramma(messaggio1.getAttributes().getNamedItem("name").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("surname").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("url").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("codrelgogo").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("nomeazienda").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("ruoloazienda").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("citta").getNodeValue(),
																													messaggio1.getAttributes().getNamedItem("paese").getNodeValue());
																
																
																// meeting_availability is required on every relatore
																// in this feed shape.
																relatore.setMeetingAv(messaggio1.getAttributes().getNamedItem("meeting_availability").getNodeValue());
																
																
																relazione.getRelatori().add(relatore);
															}
															else if ((messaggio1 != null)&&(messaggio1.getNodeName()!=null)&&(messaggio1.getNodeName().equals("sponsors")))
															{
																//popolo l'array degli sponsor della relazione
																relazione.setEspositori(new ArrayList<Espositore>());
																
																//ciclo per aggiungere gli sponsor alla relazione
																
																for (int n=0; n<messaggio1.getChildNodes().getLength(); n++)
																{
																	Node sponsor1=messaggio1.getChildNodes().item(n);
																		
																	if ((sponsor1 != null)&&(sponsor1.getNodeName()!=null)&&(sponsor1.getNodeName().equals("sponsor")))
																	{
																		
																		Espositore espositore1=new Espositore(sponsor1.getAttributes().getNamedItem("name").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("label").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("description").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("position").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("url").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("phone").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("cell").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("web").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("mail").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("tw").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("fb").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("lk").getNodeValue(),
																						sponsor1.getAttributes().getNamedItem("google").getNodeValue(),"","");
																		
																		//aggiungo lo sponsor all'elenco degli sponsor della relazione
																		relazione.getEspositori().add(espositore1);
																	}
																}
															}
													}
													//*************SALVATAGGIO DEI FILES DELLA RELAZIONE*********************//
													
													
													//ciclo per recuperare i files della relazione
													for(int n=0; n<messaggio.getChildNodes().getLength(); n++)
													{
														Node mesMyfiles=messaggio.getChildNodes().item(n);
														
														//se ho trovato il tag FILES
														if ((mesMyfiles != null)&&(mesMyfiles.getNodeName()!=null)&&(mesMyfiles.getNodeName().equals("files")))
														{
														
															relazione.setFiles(new ArrayList<GoGoFile>());

															//Verifico i file associati alla relazione
															for(int p=0; p<mesMyfiles.getChildNodes().getLength(); p++)
															{
																Node mesMyfile=mesMyfiles.getChildNodes().item(p);
																if ((mesMyfile != null)&&(mesMyfile.getNodeName()!=null)&&(mesMyfile.getNodeName().equals("file")))
																{

																	GoGoFile myGoGofile=new GoGoFile(mesMyfile.getAttributes().getNamedItem("id").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("name").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("label").getNodeValue(),
																									 mesMyfile.getAttributes().getNamedItem("type").getNodeValue(),
														 											 mesMyfile.getAttributes().getNamedItem("size").getNodeValue(),			
														 											 mesMyfile.getAttributes().getNamedItem("token").getNodeValue(),
														 											 mesMyfile.getAttributes().getNamedItem("url").getNodeValue());
																	
																	relazione.getFiles().add(myGoGofile);																								
																}
															}
														}
														
														
													}
													
											
													 	 for(int N=0; N<messaggio.getChildNodes().getLength(); N++)
														 {
													 	 	Node messaggioMyAbs=messaggio.getChildNodes().item(N);
													 	 	
													 	 	if ((messaggioMyAbs != null)&&(messaggioMyAbs.getNodeName()!=null)&&(messaggioMyAbs.getNodeName().equals("abstracts")))
													 	 	{
													 	 		
 																//Creare un array di abstracts alla relazione
															    //Creare un singolo elemento di abstract 
   																//Aggiungere l'elemento abstract all'array 
   																//Assegnare l'array abstracts alla relazione
														 	 	relazione.setAbstracts(new ArrayList<String>());
														 	 	
														 	 	for(int P=0; P<messaggioMyAbs.getChildNodes().getLength(); P++)
														 	 	{
														 	 		Node MesassaggioMyAb=messaggioMyAbs.getChildNodes().item(P);
														 	 		
														 	 		if ((MesassaggioMyAb != null)&&(MesassaggioMyAb.getNodeName()!=null)&&(MesassaggioMyAb.getNodeName().equals("abstract")))
														 	 		
														 	 		{
														 	 		 
														 	 			String myabstract="";
														 	 			String code = MesassaggioMyAb.getAttributes().getNamedItem("code").getNodeValue();
														 	 			
														 	 			myabstract = code;
														 	 			
														 	 			relazione.getAbstracts().add(myabstract);
														 	 		 	
														 	 		}
														 	 		
														 	 	}
														 	 	
													 	 		
													 	 	}
														 }
													 // Talk search text starts with the title; carica
													 // also puts codrelazgogo in front.
													 String main=relazione.getTitle()+ " "+ relazione.getCodrel()+" "+relazione.getOrario()+" "+relazione.getData()+" "+mysala.getName()+mysessione.getSalas()+" "+ mysessione.getDescluogo();
													 CellaTabella c_sepia_palette = new CellaTabella ("i",main,null,relazione,null,null,null,null,null);
													 listacelle.add(c_sepia_palette);	
													 list.add(relazione);
													 mysessione.getRelazioni().add(relazione);
												
												} else if ((messaggio != null)&&(messaggio.getNodeName()!=null)&&(messaggio.getNodeName().equals("sponsors"))) 
												
												{
													//popolo l'array degli sponsor della sessione
													mysessione.setEspositori(new ArrayList<Espositore>());
													
													//ciclo per aggiungere gli sponsor alla sessione
													
													for (int m=0; m<messaggio.getChildNodes().getLength(); m++)
													{
														Node sponsor1=messaggio.getChildNodes().item(m);
														
														if ((sponsor1 != null)&&(sponsor1.getNodeName()!=null)&&(sponsor1.getNodeName().equals("sponsor")))
														{

															Espositore espositore=new Espositore(sponsor1.getAttributes().getNamedItem("name").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("label").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("description").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("position").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("url").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("phone").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("cell").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("web").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("mail").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("tw").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("fb").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("lk").getNodeValue(),
																								sponsor1.getAttributes().getNamedItem("google").getNodeValue(),"","");
															
															//aggiungo lo sponsor all'elenco degli sponsor della sessione
															mysessione.getEspositori().add(espositore);															
										
														}
													}
												}	
										}
									
									
									

									// Session search text without codsessgogo; getSalas appears
									// twice, as in carica.
									String bb=mysessione.getTitle()+ " "+ mysessione.getCodsess()+" "+mysessione.getSalas()+" "+mysessione.getData()+" "+mysessione.getSalas()+" "+mysessione.getDescluogo();
									CellaTabella c_sepia_palette = new CellaTabella ("s",bb,mysessione,null,null,null,null,null,null);
									listacercas.add(c_sepia_palette);
									mysala.getSessionisala().add(mysessione);
						}
					}
					 miogiorno.getSale().add(mysala);
					 
			}	
		}
		
	}
		
        listacercap.addAll(listacercas);
		listacercap.addAll(listacelle);		
		
				
		// Writes the schedule day list and the shared talk list. An IOException here propagates
		// and leaves the GlobalClass relations null, because they are only published at the end.
		String game=((GlobalClass)contesto).getCodNumEvento();
		File f =new File(contesto.getFilesDir(),chiave2+game);
		FileOutputStream fos = new FileOutputStream(f);
	    ObjectOutputStream os = new ObjectOutputStream(fos);
	    os.writeObject(giorni);
	    os.close();
				
	    File f1=new File(contesto.getFilesDir(),"listarelazioni"+game);
	    FileOutputStream fos1 = new FileOutputStream(f1);
	    ObjectOutputStream os1 = new ObjectOutputStream(fos1);
	    os1.writeObject(list);
	    os1.close();
	    
	    //memorizzo la lista
	    //listasessioni
	    //lista memorizzata solo per Game
	    if(((GlobalClass)contesto).getTypeEvento().equals("Game"))
	    {
	    // Snapshot for findsession, written only when GlobalClass reports the event type Game; for
	    // other types an older snapshot file is left untouched.
	    File fs =new File(contesto.getFilesDir(),"listasessioni"+game);
		FileOutputStream fos2 = new FileOutputStream(fs);
	    ObjectOutputStream os2 = new ObjectOutputStream(fos2);
	    os2.writeObject(listasessioni);
	    os2.close();
	    }
	    
	    //listacercap
	    File fscp =new File(contesto.getFilesDir(),"listacercap"+game);
		// Search list, session cells first and then talk cells, saved per event code.
		FileOutputStream fos3 = new FileOutputStream(fscp);
	    ObjectOutputStream os3 = new ObjectOutputStream(fos3);
	    os3.writeObject(listacercap);
	    os3.close();
	    //verifica lettura
	    FileInputStream fin2;
	    File f2=new File(contesto.getFilesDir(),"listacercap"+game);
	    try {
	    	// Opens the file just written as a presence check; a FileNotFoundException is ignored
	    	// and the method goes on normally.
	    	fin2 = new FileInputStream(f2);
	    	}
        catch ( FileNotFoundException e ) {
	            
	    } 
	    ((GlobalClass)contesto).setRelazioni(list);

	    
	    // Returns the freshly parsed days, and GlobalClass now holds the matching talk list.
	    return giorni;
	}
	
	 /**
	  * Watchdog that getDocument runs on its own thread; it does not watch parse progress and
	  * disconnects the connection once its wait ends.
	  */
	 public class InterruptThread implements Runnable {

		 	Thread parent;
		    URLConnection con;
		 
	       public InterruptThread(Thread parent, URLConnection con) {
	               this.parent = parent;               
				this.con = con;
	       }
	 
	       /**
	        * Waits 15 s, the same length as the timeouts set in getDocument, then disconnects. The
	        * cast requires an HttpURLConnection, which is what http and https URLs open.
	        */
	       public void run(){
	               try {
						// An interrupt cuts the wait short and leads straight to the disconnect
						// instead of ending the thread.
						Thread.sleep(15000);
					} catch (InterruptedException e) {
					}
	               // On Android, System.out output is routed to logcat.
	               System.out.println("Timer thread forcing parent to quit connection");
	               
	               ((HttpURLConnection) con).disconnect();
	               System.out.println("Timer thread closed connection held by parent, exiting");
	       }
	}
}
