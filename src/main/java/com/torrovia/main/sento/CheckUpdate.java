/*
 * Checks whether an event's content has changed on the server and, if it has, downloads and parses
 * the event's XML feeds, then records the server's marker as the local one. CheckVal starts
 * CheckTask, whose background step puts the remote marker in the shared field response. Its
 * completion step compares that marker with the one saved in internal storage and, if they differ,
 * shows dialog1 and starts Update. CUpdate skips the check and starts Update directly. The context
 * passed in must be a GlobalClass, since both tasks cast it to read the event codes, language and
 * configuration.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.mappe.MappeParser;
import com.torrovia.parser.notifiche.NotificheParser;
import com.torrovia.parser.speaker.RelatoriParser;

import info.parser.config.Configurazione;
import info.parser.espositori.EspositoriParser;
import info.parser.programmi.ProgrammaParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CheckUpdate extends Activity {
	FragmentManager fm;
	/**
	 * Written by CheckTask on its background thread, then read by CheckTask.onPostExecute and
	 * Update.onPostExecute. It is null when the remote read failed.
	 */
	String response;
	String tag;
    /**
     * Both entry points assign it through ProgressDialog.show, and only Update.onPostExecute
     * dismisses it.
     */
    private ProgressDialog dialog1;
    
    String codiceEvento = null;
	Object oggettoChiamata;
	Context context;
	Activity activity;
	/**
	 * Passed unchanged as the online flag to every parser call in Update.
	 */
	boolean onLine;
	Configurazione configurazione=null;
	/**
	 * crealistacerca appends to this list and never clears it, so a second call on the same
	 * instance adds the same entries again.
	 */
	private List<CellaTabella> listaCerca=new ArrayList();
	/**
	 * A non-null value makes CheckTask compare markers. The value itself is replaced by the stored
	 * marker before the comparison.
	 */
	String localProg;
	
	/**
	 * Stores references only. No network or file work starts until CUpdate or CheckVal is called.
	 */
	public CheckUpdate(Context context,boolean onLine,FragmentManager fm,String localProg, Activity activity) {
		this.context=context;
		this.onLine=onLine;
		this.fm=fm;
		this.localProg=localProg;
		this.activity=activity;
		}	
	
	/**
	 * Must run on the UI thread, because it shows a dialog and calls AsyncTask.execute.
	 */
	public String CUpdate(){
		
		
		  dialog1 = ProgressDialog.show(activity,
					"Building Index...",
					"Please wait...", true);
		 new Update().execute();
		 // execute only schedules the task, so the value returned is whatever response held before
		 // this call.
		 return response;
	}
	
	public String CheckVal(){
		 // No dialog is shown here. One appears only if CheckTask decides a download is needed.
		 new CheckTask().execute();
		 return response;
	}

	class CheckTask extends AsyncTask<Object, String, Object> {
	  
		
		@Override
		protected Object doInBackground(Object... arguments) {
		final GlobalClass global = (GlobalClass) context ;
		// Stored in the outer field, and it is the only argument tryEvaluate puts into the
		// request.
		codiceEvento = global.getCodiceEvento();
		String codiceTitolo = global.getCodTitEvento();
		String lingua = global.getLanguage();
		   // lingua, tag and codiceTitolo are passed along, but tryEvaluate does not use them to
		   // build the address.
		   response = tryEvaluate(codiceEvento,lingua,tag, codiceTitolo);
		    return true;
		}
		    
		@Override
		protected void onPostExecute(Object result){
			
			
			// When localProg was given as null, the check ends here and nothing is downloaded.
			if(localProg!=null){
				try {
					String codNumEvento=((GlobalClass) context).getCodNumEvento();
					// Reads the key "localprog" plus the numeric event code, which is the same key
					// Update.onPostExecute writes. If the read throws, localProg keeps its
					// constructor value.
					localProg=(String) InternalStorage.readObject(context,"localprog"+codNumEvento);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			//scarica i contenuti solo se la data remota differisce da quella locale
			if((!localProg.equals(response)||response==null)&&response!=null)
			{
				dialog1 = ProgressDialog.show(activity,
						"Downloading Content...",
						"Please wait...", true);
				 new Update().execute();
				 
			}}
			
					    }
	}
	
	/**
	 * Opens the connection with a 4000 ms connect timeout, reads the whole body, and returns it as
	 * one string. Any IOException, including a timeout or a bad URL, makes it return null, which
	 * callers treat as "no update".
	 */
	protected String tryEvaluate(String codiceEvento,String lingua,String tag, String codiceTitolo) {
		try {
		    String address="";
		 address="https://manage.events.example/xml/last-update?event_id="+codiceEvento;
		URL url = new URL(address); 
		URLConnection uc = url.openConnection(); 
		uc.setConnectTimeout(4000);
		 // The DocumentBuilder created here is discarded. The body is treated as plain text, not
		 // parsed as XML.
		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         try {
                 dbf.newDocumentBuilder();
         } catch (ParserConfigurationException e) {
                 e.printStackTrace();
         }
		
		 uc.getInputStream();
		 InputStreamReader in = new InputStreamReader(uc.getInputStream());
         BufferedReader buff = new BufferedReader(in); 
          String line; 
          StringBuilder text = new StringBuilder(); 
          // Lines are joined without separators, so a body of "ab\ncd" comes back as "abcd".
          // Comparisons with the stored marker use this joined form.
          do { 
        	  line = buff.readLine(); 
              if (line == null) { 
                 break; 
              } 
              text.append(line); 
              } while (true);
              String localTime = null;
      		
              localTime = text.toString();
		              return localTime ;}	catch (IOException e1) { 
		              return null; 
		}}

	/**
	 * A new instance is created for each run, so errore starts false every time. Any parser
	 * exception in doInBackground sets it to true.
	 */
	class Update extends AsyncTask<Object, String, Object> {
		boolean errore=false;
		  
		@Override
		protected Object doInBackground(Object... arguments) {
			GlobalClass global = ((GlobalClass)context); 	
			
			// Kept in the outer field as well. Its dash-separated button codes decide which feeds
			// are fetched.
			configurazione=global.getConfigurazione();
			
			 String localCodiciBtn = configurazione.getCodiciBtn();
			 String localCodiciBtnD=configurazione.getCodiciBtnD();
			 // For example, "1-3-12" becomes ["1","3","12"]. This enables the timetable, speakers
			 // and notifications feeds. Exhibitors are fetched regardless of the codes.
			 String[] btnlanciMain=SplitUsingTokenizer(localCodiciBtnD, "-");
			 
			 AttendeesParser att= new AttendeesParser();
			 
			 // Matching is by whole token, so "12" does not enable code "1". Each feed block
			 // catches its own exceptions, so a failure sets errore while the later feeds still
			 // run.
			 if(trovaValore(btnlanciMain,"3")){
					RelatoriParser dom2 = new RelatoriParser();
					try {
						dom2.caricaOrdinata("https://manage.events.example/xml/relatori.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						errore=true;
					} catch (IOException e) {
						e.printStackTrace();
						errore=true;
					} catch (SAXException e) {
						e.printStackTrace();
						errore=true;
					}
							}
					//inizio analisi XML orario
					if(trovaValore(btnlanciMain,"1")){
						ProgrammaParser dom2 = new ProgrammaParser();
						try {
							dom2.caricaorario("https://manage.events.example/xml/programmaorario.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							errore=true;
						} catch (IOException e) {
							e.printStackTrace();
							errore=true;
						} catch (SAXException e) {
							e.printStackTrace();
							errore=true;
						}
								}	
					//inizio analisi XML completo
					if(trovaValore(btnlanciMain,"2")){
						ProgrammaParser dom2 = new ProgrammaParser();
						try {
							dom2.carica("https://manage.events.example/xml/programma.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							errore=true;
						} catch (IOException e) {
							e.printStackTrace();
							errore=true;
						} catch (SAXException e) {
							e.printStackTrace();
							errore=true;
						}
								}		
					//inizio analisi XML mappe
					if(trovaValore(btnlanciMain,"4")||trovaValore(btnlanciMain,"5")){
						MappeParser dom2 = new MappeParser();
						try {
							dom2.carica("https://manage.events.example/xml/map.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							errore=true;
						} catch (IOException e) {
							e.printStackTrace();
							errore=true;
						} catch (SAXException e) {
							e.printStackTrace();
							errore=true;
						}
								}
					//inizio analisi XML espositori
					EspositoriParser dom6 = new EspositoriParser();
					try {
						dom6.caricaOrdinata("https://manage.events.example/xml/espositori.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						errore=true;
					} catch (IOException e) {
						e.printStackTrace();
						errore=true;
					} catch (SAXException e) {
						e.printStackTrace();
						errore=true;
					}
					//fine analisi XML Espositori
							if(trovaValore(btnlanciMain,"12")){
								NotificheParser dom2 = new NotificheParser();
								try {
									dom2.carica("https://manage.events.example/xml/notifiche.xml?event_id="+global.getCodNumEvento()+"&lang="+global.getLanguage(),onLine,context);
								} catch (ParserConfigurationException e) {
									e.printStackTrace();
									errore=true;
								} catch (IOException e) {
									e.printStackTrace();
									errore=true;
								} catch (SAXException e) {
									e.printStackTrace();
									errore=true;
								}
								
										}
				    return true;
				}
				    
				@Override
				protected void onPostExecute(Object result) {
					try {
						// Saving the marker only when every parser succeeded keeps the old marker
						// after a partial failure, so the next CheckVal will download again.
						if(response!=null&&!errore)
						InternalStorage.writeObject(context,"localprog"+((GlobalClass) context).getCodNumEvento(), response);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Dismissed whether or not errors occurred. Either CUpdate or CheckTask must
					// have assigned dialog1 before Update was started.
					dialog1.dismiss();
					
				}
		
		/**
		 * StringTokenizer treats each character of SplitAt as a delimiter and skips empty tokens,
		 * so "1--3" gives ["1","3"] and "" gives an empty array. A null subject throws.
		 */
		public String [] SplitUsingTokenizer(String subject,String SplitAt) {
			StringTokenizer stringTokenizer = new StringTokenizer(subject,SplitAt);
		    ArrayList<String> x= new ArrayList<String>(subject.length());

			while (stringTokenizer.hasMoreTokens()) {
		           x.add(stringTokenizer.nextToken());
		        }
		   		return (String[]) x.toArray(new String[0]);
		}
				/**
				 * Linear scan using equals. It returns false for an empty array, and each element
				 * must be non-null.
				 */
				public boolean trovaValore(String[] stringa, String valore){
		        	
		        	boolean trovato=false;
		        	for (int g=0;g<stringa.length;g++){
		        	if(stringa[g].equals(valore)){
		        	trovato=true;  
		        	break;} 
		        	else trovato=false;  
		        	}
		        	return(trovato);
		                 }

						public boolean fileExistance(String fname){
							// Looks only in the app's private files directory, where the
							// listacerca files are kept.
							File file = context.getFileStreamPath(fname);
							  return file.exists();
							}						

						    /**
						     * Unisce le liste di ricerca salvate su file
						     * e scrive il risultato in listacercagen.
						     * @return la lista di ricerca complessiva
						     */
						    protected List<CellaTabella> crealistacerca(){
						    	// Five lists are filled from the files "listacerca" plus r, p, a,
						    	// l or e, followed by the numeric event code. A missing or
						    	// unreadable file leaves its list empty rather than failing the
						    	// method.
						    	List<CellaTabella> listaR = new ArrayList<CellaTabella>();
						    	List<CellaTabella> listaP = new ArrayList<CellaTabella>();
						    	List<CellaTabella> listaA = new ArrayList<CellaTabella>();
						    	List<CellaTabella> listaL = new ArrayList<CellaTabella>();
						    	List<CellaTabella> listaE = new ArrayList<CellaTabella>();

						    	String codiceEvento=((GlobalClass) context).getCodNumEvento();
						    	String name;
								Boolean err;

						    	///	Lista Relatori
									 name="listacercar"+codiceEvento;
									 // Each block follows the same pattern. If the file is not
									 // found, err is set and the block is skipped. If the stream
									 // cannot be opened, ois stays null and readObject is skipped.
									 // Other read errors are printed and leave the list as it was.
									 File file = new File(context.getFilesDir(), name);
									FileInputStream in;
									try {
										//Provo ad aprire il file
										in = new FileInputStream(file);
										err=false;
									} catch (FileNotFoundException e) {
										in=null;
										err=true;
									}
									ObjectInputStream ois=null;
									//Provo ad istanziare l'oggetto in input
									if(err==false){		
									try {
										ois = new ObjectInputStream(in);
										
									} 
									catch (StreamCorruptedException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									try {
										if(ois!=null)
										listaR = (java.util.List<CellaTabella>) ois.readObject();
									} catch (OptionalDataException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
									//Caricato nella lista
								}
								 
								//Lista Programma
								 name="listacercap"+codiceEvento;
								 file = new File(context.getFilesDir(), name);
								FileInputStream in3;
								try {
									//Provo ad aprire il file
									in3 = new FileInputStream(file);
									err=false;
								} catch (FileNotFoundException e) {
									in3=null;
									err=true;
								}
								ObjectInputStream ois3=null;
								//Provo ad istanziare l'oggetto in input
								if(err==false){		
								try {
									ois3 = new ObjectInputStream(in3);
									
								} 
								catch (StreamCorruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if(ois3!=null)
									listaP= (java.util.List<CellaTabella>) ois3.readObject();
								} catch (OptionalDataException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								//Caricato nella lista
							}
								//Lista Altro
								 name="listacercaa"+codiceEvento;
								 file = new File(context.getFilesDir(), name);
								FileInputStream in2;
								try {
									//Provo ad aprire il file
									in2 = new FileInputStream(file);
									err=false;
								} catch (FileNotFoundException e) {
									in2=null;
									err=true;
								}
								ObjectInputStream ois2=null;
								 //Provo ad istanziare l'oggetto in input
								if(err==false){		
								try {
									ois2 = new ObjectInputStream(in2);
									
								} 
								catch (StreamCorruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if(ois2!=null)
									listaA= (java.util.List<CellaTabella>)ois2.readObject();
								} catch (OptionalDataException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								//Caricato nella lista
							}
								//Lista Luoghi
								 name="listacercal"+codiceEvento;
								 file = new File(context.getFilesDir(), name);
								FileInputStream in4;
								try {
									//Provo ad aprire il file
									in4 = new FileInputStream(file);
									err=false;
								} catch (FileNotFoundException e) {
									in4=null;
									err=true;
								}
								ObjectInputStream ois4=null;
								//Provo ad istanziare l'oggetto in input
								if(err==false){		
								try {
									ois4 = new ObjectInputStream(in4);
									
								} 
								catch (StreamCorruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if(ois4!=null)
									listaL= (java.util.List<CellaTabella>) ois4.readObject();
								} 
								catch (OptionalDataException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}//Caricato nella lista
								}
								//Lista Espositori
								 name="listacercae"+codiceEvento;
								 file = new File(context.getFilesDir(), name);
								FileInputStream in5;
								try {
									//Provo ad aprire il file
									in5 = new FileInputStream(file);
									err=false;
								} catch (FileNotFoundException e) {
									in5=null;
									err=true;
								}
								ObjectInputStream ois5=null;
								//Provo ad istanziare l'oggetto in input
								if(err==false){		
								try {
									ois5 = new ObjectInputStream(in5);
									
								} 
								catch (StreamCorruptedException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if(ois5!=null)
									listaE= (java.util.List<CellaTabella>) ois5.readObject();
								}
								catch (OptionalDataException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								//Caricato nella lista
								}
								// The merge order is R, A, P, L, E, which differs from the read
								// order. This order is the order the merged search list has.
								if(listaR.size()>0)
								listaCerca.addAll(listaR);
								if(listaA.size()>0)
									listaCerca.addAll(listaA);
								if(listaP.size()>0)
									listaCerca.addAll(listaP);
								if(listaL.size()>0)
									listaCerca.addAll(listaL);
								if(listaE.size()>0)
									listaCerca.addAll(listaE);
								// Overwrites any previous combined file for this event, then also
								// publishes the same list to GlobalClass.
								name="listacercagen"+codiceEvento;
								file= new File(context.getFilesDir(), name);
								FileOutputStream fout=null;
								try {
									fout = new FileOutputStream(file);
								} catch (FileNotFoundException e2) {
									e2.printStackTrace();
								}
								ObjectOutputStream oos=null;
								try {
									oos = new ObjectOutputStream(fout);
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								try {
									oos.writeObject(listaCerca);
								} catch (IOException e1) {
									e1.printStackTrace();
								}   
								try {
									oos.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
						    	((GlobalClass) context).setListaCerca(listaCerca);
						    	return listaCerca;
						    }
						    

		
				}

	   /**
	    * When run, it waits three seconds and then forcibly disconnects con. The parent thread is
	    * stored, but run does not read it.
	    */
	   public class InterruptThread implements Runnable {
      // The thread that holds the connection
      Thread parent;
      // The connection to close after the wait
      URLConnection con;

      public InterruptThread(Thread parent, URLConnection con) {
         this.parent = parent;
         this.con = con;
      }

      /**
       * Sleep three seconds, then disconnect the connection held by parent
       */
      @Override
      public void run() {
         try {
            Thread.sleep(3000);
         } catch (InterruptedException ie) {
            // An interrupted sleep is swallowed, so the disconnect happens immediately instead of
            // after the full wait.
            ;
         }
         System.out.println("Timer thread forcing parent to quit connection");
         ((HttpURLConnection) con).disconnect();
         System.out.println("Timer thread closed connection held by parent, " +
            "exiting");
      }
   }


}
