/*
 * A fragment that shows an event programme as a tabbed list of rooms, sessions and talks.
 * FillDataTask reads the serialized attendees and programme days from internal storage in the
 * background. Its onPostExecute then filters sessions by place or tag and by visibility, keeps
 * only rooms and days that end up with content, and fills SalaAdapter. It makes one tab per kept
 * day and rebuilds the list when the tab changes. In "Game" mode, recoveUp follows chains of cards
 * to total the cards, solved cards and score for each starting session, and getView shows these as
 * a score and a percentage. Row taps and sponsor taps open detail activities, passing the chosen
 * object inside a CellaTabella extra. Most state is shared through fields such as datiSale,
 * listaGiornos, adapter, mTabHost, context and user, so onCreateView must run before the task
 * does.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torrovia.main.gogofiles.CardClass;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.attendees.RelazioneAttendees;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.espositori.Espositore;
import info.parser.programmi.Giorno;
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.Sala;
import info.parser.programmi.SessioneSala;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ProgrammaOrario extends ListFragment implements 	AdapterView.OnItemClickListener{
	/**
	 * View type ids returned by SalaAdapter.getItemViewType. The adapter reports TYPE_SESSIONE+1
	 * view types, so these three values must stay the contiguous range 0 to 2.
	 */
	public int TYPE_RELAZIONE = 0;
	public int TYPE_SEPARATOR = 1;
	public int TYPE_SESSIONE = 2;
	/**
	 * Only read by caricaimmagine, where false lets the sponsor image request go ahead.
	 */
	boolean caricato = false;
	public Intent cnlIntent = null;
	Bundle bundle = null; //bundle sessione
	/**
	 * Index of the next TabWidget child that setupTab styles. It is incremented once per added
	 * tab, so it tracks how many tabs this fragment has created.
	 */
	int cont = 0;
	/**
	 * Filters taken from the launching intent in onCreateView. When luogog or tagg is non-null,
	 * only sessions held in that place or carrying that tag are listed.
	 */
	Place luogog = null;
	String tagg = null;
	String pLuoghi = null;
	/**
	 * Filled from the saved login by readFromFile. user is compared with each attendee's mail to
	 * decide which hidden sessions this user may see.
	 */
	String user = null;
	String psw = null;
	/**
	 * Replaced with the serialized "mappe" list when the room text of a session row is tapped, and
	 * then searched for a place with a matching name.
	 */
	List<Type> listaType = new ArrayList<Type>();
	/**
	 * Recomputed from the active network in onCreateView and onResume. It decides whether
	 * CheckUpdate runs and whether the sponsor image is fetched remotely.
	 */
	boolean onLine = false;
	
	/**
	 * Every programme day read from storage. listaGiornos holds only the days that keep at least
	 * one room after filtering, in the same order as the tabs. listaGiornos2 holds the single day
	 * chosen on a tab change.
	 */
	List<Giorno> listaGiorno = new ArrayList<Giorno>();
	List<Attendee> listaAttendee = new ArrayList<Attendee>();
	List<Giorno> listaGiornos2 = new ArrayList<Giorno>();
	private List<CellaTabella> listaCerca = new ArrayList<CellaTabella>();
	/**
	 * Sponsor of the last day in listaGiorno that has one. It is used by caricaimmagine, goSponsor
	 * and the offline sponsor bar.
	 */
	Espositore espositore = null;
	List<Giorno> listaGiornos = new ArrayList<Giorno>();
	/**
	 * Flat, ordered rows: Sala separators, then each kept SessioneSala followed by its talks.
	 * onListItemClick reads the tapped object from here by list position, so the adapter is built
	 * from this same list.
	 */
	List datiSale = new ArrayList();
	Context context = null;
	/**
	 * Screen size in pixels; heightscreen has the status bar subtracted. setupTab divides
	 * widthscreen among the tabs.
	 */
	int widthscreen;
	int heightscreen;
	private ListView pLista;
	View rootView = null;
	ImageView sponsor = null;
	/**
	 * Application object holding global settings, assigned in onCreateView. onResume only runs its
	 * update check when this field is non-null.
	 */
	GlobalClass configurazione = null; //lettura variabili globali
	private ProgressDialog dialog;
	ProgrammaParser parser = new ProgrammaParser();
	CercaConnessione connessione = new CercaConnessione();
	private TabHost mTabHost;
	/**
	 * Image loader options built in onCreateView and shared by the sponsor and header image loads.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Value of the "primodownload" entry for the current event. onResume runs an update check
	 * without a local programme only when this is "si".
	 */
	String primavolta;
	private SalaAdapter adapter; //adapter per oggetti diversi, sale e sessioni
	List<SessioneSala> listasessioniGame ; //lista sessioni download
	List<SessioneSala> listasessioniGameU ; //lista sessioni update
	/**
	 * Sessions from the downloaded game list, each carrying the card, solved and score totals set
	 * by recoveUp. getView matches rows against these entries by codsessgogo.
	 */
	List<SessioneSala> listasessioniGameF  ; //lista sessioni da visualizzare
	private ImageButton btn_back;
	private ProgressDialog mDialog1;
	
	/**
	 * Does nothing. List row taps arrive through ListFragment.onListItemClick instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	/**
	 * Re-checks connectivity on every resume. When the app asks for updates and a network is up,
	 * it reads the event's saved "localprog" value and "primodownload" flag. CheckUpdate runs with
	 * localprog when one exists, or with null when primavolta is "si". In Game mode, recoveUp then
	 * recomputes the card totals, so progress made elsewhere shows when the user returns.
	 */
	@Override
	public void onResume(){

		super.onResume();
		
		GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        
        // The local configurazione declared just above hides the field, but this guard tests the
        // field, which stays null until onCreateView has run.
        if (this.configurazione!= null){
        	
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
		    onLine = true;
		} else{
			onLine = false;
		}
           
		if(configurazione.getAskU()==true){
     if(onLine == true){
		String localprog = null;
		try {
			String valore = configurazione.getCodNumEvento();
			// Read and class errors are only printed and leave localprog null, which sends control
			// to the first-download branch below.
			localprog=(String) InternalStorage.readObject(getActivity().getApplicationContext(), "localprog"+valore);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		try {
			String valore = configurazione.getCodNumEvento();
			// Uses the field context set in onCreateView. Any IOException, including a missing
			// entry, sets primavolta to null, so no check runs from the else branch.
			primavolta = (String) InternalStorage.readObject(context, "primodownload"+valore);
			
		} catch (IOException e1) {
			primavolta = null;
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Three outcomes: a saved programme starts the check with it; no programme but primavolta
		// "si" starts the check with null; otherwise nothing runs.
		if(localprog!=null){
	  	    CheckUpdate checksingleupdate = new CheckUpdate(context,onLine, getFragmentManager(),localprog, getActivity());
	  	    checksingleupdate.CheckVal();
		}else {
			if(primavolta!=null){
				if(primavolta.equals("si")){
				CheckUpdate checksingleupdate = new CheckUpdate(context,onLine, getFragmentManager(),localprog, getActivity());
			  	checksingleupdate.CheckVal();
				}
			}
		}
        }
		}
        
    }
	// This Game check sits outside the null and network guards, so it runs on every resume.
	if(configurazione.getTypeEvento().equals("Game")){
		recoveUp();
	}
  
	}
	
	/**
	 * Rebuilds the game totals from two serialized session lists: the downloaded one,
	 * "listasessioni", and the updated one, "listasessioniUdate", both keyed by the game code. A
	 * missing or unreadable file is only printed and leaves that list empty. It reads files
	 * through the field context, so it needs onCreateView to have run first. It is called from
	 * onResume and from FillDataTask's background thread.
	 */
	public void recoveUp(){
		GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
		configurazione.getConfigurazione();
		// The three lists are recreated on every call, so repeated calls do not pile up entries in
		// listasessioniGameF.
		listasessioniGame = new ArrayList<SessioneSala>();
		listasessioniGameU = new ArrayList<SessioneSala>();
		listasessioniGameF = new ArrayList<SessioneSala>();
		String codgame = configurazione.getGameApp();
		ObjectInputStream inListaSessioni = null;
		 
	    File filelis = new File(context.getFilesDir(), "listasessioni"+codgame);
		FileInputStream fislis = null;
		try {
			fislis = new FileInputStream(filelis);
		} catch (FileNotFoundException e1) {
		
			e1.printStackTrace();
		}
		// Each stage runs only if the one before it produced a stream, so a missing file skips the
		// read instead of failing.
		if(fislis!=null){
			try {
				inListaSessioni = new ObjectInputStream(fislis);
			} catch (StreamCorruptedException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		if(inListaSessioni!=null){
			try {
				try {
					listasessioniGame = (ArrayList<SessioneSala>) inListaSessioni.readObject();
				} catch (OptionalDataException e) {
				
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
			
				e.printStackTrace();
			}
		}
		
		// This local list is never filled. The updated sessions are read straight into the
		// listasessioniGameU field below.
		List<SessioneSala> listaSessioniU = new ArrayList<SessioneSala>();
		ObjectInputStream inListaSessioniU = null;
		 
	    File filelisU = new File(context.getFilesDir(), "listasessioniUdate"+codgame);
		FileInputStream fislisU = null;
		try {
			fislisU = new FileInputStream(filelisU);
		} catch (FileNotFoundException e1) {
		
			e1.printStackTrace();
		}
		if(fislisU!=null){
			try {
				inListaSessioniU = new ObjectInputStream(fislisU);
			} catch (StreamCorruptedException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		if(inListaSessioniU!=null){
			try {
				try {
					listasessioniGameU = (ArrayList<SessioneSala>) inListaSessioniU.readObject();
				} catch (OptionalDataException e) {
				
					e.printStackTrace();
				} catch (IOException e) {
				
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
			
				e.printStackTrace();
			}
		}
		// For each downloaded session, walk its chain of cards. Only cards of type "1" add to
		// totCard; every card adds its score; and a card of type "1" counts as solved when its
		// matching updated session has solved "1". Example: A is type "1", score "10", exit "B"; B
		// is type "2", score "5", exit "". If the updated A has solved "1", then A gets totCard 1,
		// solved 1 and score 15.
		for (int i=0;i<listasessioniGame.size();i++){
			int totCard = 0;
			int totPunt= 0;
			CardClass cardida = new CardClass();
			SessioneSala sessioneda = listasessioniGame.get(i);
			// Every session must have at least one card, and each card score must parse as an
			// integer. Integer.parseInt throws on "" or on text that is not a number.
			cardida = (CardClass) sessioneda.getCards().get(0);
			int solved = 0;
			
			if(cardida.getCard_type().equals("1")){
				totCard++;
			}
			totPunt += Integer.parseInt(cardida.getCard_score());
			//sessione aggiornata corrispondente, null se assente
			SessioneSala sessioneU=null;
			// The starting session is looked up in the updated list by codsessgogo, while later
			// sessions in the chain are looked up by codsess.
			for(int m=0;m<listasessioniGameU.size();m++){
				if(listasessioniGameU.get(m).getCodsessgogo().equals(sessioneda.getCodsessgogo())){
					sessioneU = listasessioniGameU.get(m);
					break;
				}
			}
			
				if(sessioneU != null){
				
					CardClass cardidau = new CardClass();
					cardidau=(CardClass) sessioneU.getCards().get(0);
					if(cardidau.getCard_type().equals("1")){
						if(sessioneU.getSolved().equals("1")){
						solved++;
						}
					}
				}
			
			// The walk ends when a card has an empty exit or when no session's codsess equals that
			// exit. Exits must therefore not point back into the chain, or the loop never stops.
			while(!cardida.getCard_exit().equals("")){
				//sessione di uscita della card, null se assente
				SessioneSala prossima = null;
				for(int jcont = 0;jcont<listasessioniGame.size();jcont++){
					if(listasessioniGame.get(jcont).getCodsess().equals(cardida.getCard_exit())){
						prossima = listasessioniGame.get(jcont);
						break;
					}
				}
				// A missing target ends the chain without counting anything more.
				sessioneda = prossima;
				if(sessioneda==null){
					break;
				}
				
				cardida = (CardClass) sessioneda.getCards().get(0);
				if(cardida.getCard_type().equals("1")){
					totCard++;
				}
				totPunt += Integer.parseInt(cardida.getCard_score());
				SessioneSala sessioneU2=null;
				
				for(int m=0;m<listasessioniGameU.size();m++){
					if(listasessioniGameU.get(m).getCodsess().equals(sessioneda.getCodsess())){
						sessioneU2 = listasessioniGameU.get(m);
						break;
					}
				}
				
					if(sessioneU2 != null){
					
						CardClass cardidau2 = new CardClass();
						cardidau2=(CardClass) sessioneU2.getCards().get(0);
						if(cardidau2.getCard_type().equals("1")){
							if(sessioneU2.getSolved().equals("1")){
							solved++;
							}
						}
					}
				
				
			}
			
			sessioneda = new SessioneSala();
			sessioneda = listasessioniGame.get(i);
			// The totals are written onto the element of listasessioniGame itself, so
			// listasessioniGameF holds the same objects as the downloaded list, now carrying
			// totals.
			sessioneda.setTotCard(totCard);
			sessioneda.setTotSolved(solved);
			sessioneda.setTotPunteggio(String.valueOf(totPunt));
			listasessioniGameF.add(sessioneda);
		}
	}
	
	
	/**
	 * Loads the global configuration and reports the host activity's start to the Google Analytics
	 * library. onStop reports the matching stop.
	 */
	@Override
	public void onStart()  {
	    super.onStart();
	    GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
	    configurazione.getConfigurazione();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	  }
	  @Override
	public void onStop()  {
	    super.onStop();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	  }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			// Monitoring and ranging on the global object are stopped before the layout is
			// inflated, every time this view is created.
			configurazione = (GlobalClass) getActivity().getApplicationContext();
			configurazione.stoppamonitor();
			configurazione.stopparanging();
	        	rootView = inflater.inflate(R.layout.programmaorario, container, false);
		
		 if(configurazione == null){
			 Context cnl = getActivity().getBaseContext();
			 Intent profilo = new Intent(cnl,MainActivity.class);
			 profilo.putExtra("prossimavista", "0");
				// Si passa poi il controllo all'Activity appena creata.
				startActivityForResult(profilo, 0);
		 } else{

			 GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
			 // The bottom button bar is built only when the configuration declares at least one
			 // button.
			 if(configurazione.getTotBtn() > 0){

				 BottoniBassi bnbassi = new BottoniBassi();
				 bnbassi.creaBottoniBassi(rootView, getResources(), getActivity());
			
			 }
			 
			 // Loading, empty-URI and failed images all show the cell background colour. Results
			 // are cached in memory and on disk, and a corner radius of 0 gives square images.
			 options = new DisplayImageOptions.Builder()
		
				  	.showImageOnLoading(R.color.sfondo_cella)
					.showImageForEmptyUri(R.color.sfondo_cella)
					.showImageOnFail(R.color.sfondo_cella)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.build();
			 
			 //determinazione caratteristiche device (risoluzione, orientamento)
			 DisplayMetrics metrics = new DisplayMetrics();
			 // The screen height loses the status bar when the platform resource exists.
			 // getIdentifier returns 0 when it does not, and then the full height is kept.
			 getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 widthscreen = metrics.widthPixels;
			 heightscreen = metrics.heightPixels;
			 context = getActivity().getApplicationContext();
			 int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			 if (resourceId > 0) {
			    heightscreen = heightscreen - getResources().getDimensionPixelSize(resourceId);
			 } 
			
			 //controllo se connessione internet presente
			 ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			 // A connecting network counts as online, as well as a connected one.
			 NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			 if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			 onLine = true;
			 } else{
				 onLine = false;
			 }
					
			 // The intent extras choose the previous menu. A place with pLuoghi other than
			 // "pLuoghi" gives "Locations", and a place with "pLuoghi" gives "ProgrammaLuogo". A
			 // tag gives "Tag"; it is checked later, so it overrides a place. With neither, the
			 // result is "timetable".
			 this.luogog = (Place) getActivity().getIntent().getSerializableExtra("mappa");
			 this.tagg = (String) getActivity().getIntent().getSerializableExtra("tag");
			 this.pLuoghi = (String) getActivity().getIntent().getSerializableExtra("pLuoghi");
			 
			 boolean trovato = false;
			 // Defaulting to "" lets the equals call below run safely when the extra is absent.
			 if(this.pLuoghi==null){
				 this.pLuoghi ="";
			 }
			 if(this.luogog != null){ //se provengo dalla ricerca dei luoghi
				 if(!pLuoghi.equals("pLuoghi")){
				 configurazione.setMenuPrecendente("Locations");
				 trovato = true;
				 }else{
					 configurazione.setMenuPrecendente("ProgrammaLuogo");
					 trovato = true;
				 }
			 }
			 if(this.tagg != null){ //se provengo dalla ricerca per tag
				 configurazione.setMenuPrecendente("Tag");
				 trovato = true;
			 }
			 if(trovato == false){
				 configurazione.setMenuPrecendente("timetable");
			 }

			 // Starts the asynchronous load. The returned rootView is empty until
			 // FillDataTask.onPostExecute fills the tabs and the list.
			 this.creaVistaPrincipale(rootView);
			
		 }
		 GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
		 // The screen is reported as the event code plus "-TimeTable". Any exception from tracking
		 // is swallowed, so analytics can never block creating the view.
		 try{
		 Tracker t = ((GlobalClass) getActivity().getApplication()).getDefaultTracker();
		 t.setScreenName(configurazione.getCodNumEvento()+"-TimeTable");
		 t.send(new HitBuilders.ScreenViewBuilder().build());
		 }catch(Exception e){
			 
		 }
		 // Stores "collection" as the game type for this event in the default shared preferences
		 // on every view creation. apply writes asynchronously, but the read below sees the new
		 // value through the same in-memory preferences.
		 SharedPreferences preferences =   PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());  
		 SharedPreferences   pref  =  PreferenceManager.getDefaultSharedPreferences  (getActivity( )  .getApplicationContext());  
		 SharedPreferences.Editor editor  =  pref  .edit();   
		 editor.putString("gametype"+configurazione.getCodNumEvento(), "collection");
	
		 editor.apply();
		 String gameprefer=preferences.getString("gametype"+configurazione.getCodNumEvento(), "");
		
		 return rootView;
	
	}
	/**
	 * Splits subject on any of the characters in delimiters. StringTokenizer drops empty tokens,
	 * so "a,,b" with "," gives ["a","b"]. Sizing the list to the string length only reserves room.
	 */
	public static String[] SplitUsingTokenizer( String subject, String delimiters)
	{
	     StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	     ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	     while(strTkn.hasMoreTokens())
	          arrLis.add(strTkn.nextToken());

	     return arrLis.toArray(new String[0]);
	}
	//apre la vista principale indicata nel tag del pulsante
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
	    // The button's tag names the next view. It is passed as the "prossimavista" extra to
	    // MainActivity. Of the two background colours, only the later theme colour stays visible.
	    return new View.OnClickListener() { 
	        public void onClick(View v) {  

	        	GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
	    		int rgb_r = configurazione.getR();
	    		int rgb_g = configurazione.getG();
	    		int rgb_b = configurazione.getB();
	    		
	    		String caricare = (String) button.getTag();
		   
		        	button.setBackgroundColor(Color.LTGRAY);
			   		button.setBackgroundColor(Color.rgb(rgb_r,rgb_g,rgb_b));
			   		
			   	System.out.println(caricare);
				Context cnl = getActivity().getBaseContext();
				 Intent profilo = new Intent(cnl,MainActivity.class);
				 profilo.putExtra("prossimavista", caricare); 
					startActivityForResult(profilo, 0);
	            
	        }  
	    };  
	}  
	
	//inizio caricamento programma
	private void creaVistaPrincipale(View rootView) {
		
		// A modal, indeterminate progress dialog that stays up until the end of onPostExecute.
		dialog = ProgressDialog.show(getActivity(), "Loading...", 
		        "Please wait...", true);
		// The TabHost must be set up before FillDataTask adds tabs to it in onPostExecute.
		setupTabHost(rootView);
			logData data = null;

			try {
				// readFromFile returns a logData on every path except an exception thrown from
				// opening the stream. The user stored here is later matched against attendee
				// mails.
				data = readFromFile();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
			
			user = data.getUser();
			psw = data.getPsw();

	    new FillDataTask().execute();
	
	}
	/**
	 * TabHost.setup() is required before addTab when the TabHost is not hosted by a TabActivity.
	 */
	private void setupTabHost(View oggetto) {
	
		mTabHost = (TabHost) oggetto.findViewById(android.R.id.tabhost);
		
		mTabHost.setup();
	}
	 
	/**
	 * Adds one tab whose indicator comes from createTabView and whose content is the given blank
	 * view, since the rows live in the fragment's list. The tab is widthscreen/fine + 30 wide and
	 * 10% of the app height tall. For example, a 1080 px screen with 3 tabs gives 390 px, and an
	 * app height of 1600 gives 160 px.
	 */
	private void setupTab(final View view, final String tag, int fine) {
		
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabHost.TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
			
			@Override
			public View createTabContent(String tag) {
				
				return view;
			}
		});
		
		mTabHost.addTab(setContent);
		mTabHost.getTabWidget().setStripEnabled(false);
		
		TextView t = null;
		t = new TextView(context);
		t.setText("");
		t.setText(tag);	
		t.setTextSize(13);	
		Rect bnb = new Rect();
		t.getPaint().getTextBounds(tag, 0, tag.length(), bnb);
        int width = bnb.width();
        GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
       
        // appHeigth*80/800 equals one tenth of the app height, using integer division.
        int highttab = (configurazione.getAppHeigth() * 80)/800;
        int widthtab = (widthscreen/fine)+30;
        mTabHost.getTabWidget().getChildAt(cont).setLayoutParams(new LinearLayout.LayoutParams(widthtab,highttab));
        LinearLayout.LayoutParams params = 
        (LinearLayout.LayoutParams) mTabHost.getTabWidget().getChildAt(cont).getLayoutParams();
        params.setMargins(0, 0, 0, 0);  
        // The new tab at index cont gets a light grey fill with a white 1 px stroke, which marks
        // it as not selected.
        GradientDrawable borderTab = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.LTGRAY,Color.LTGRAY});
	    borderTab.setStroke(1, Color.WHITE);
    	mTabHost.getTabWidget().getChildAt(cont).setBackgroundDrawable(borderTab);
        GradientDrawable borderTabnew = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB()),Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB())});
	    borderTab.setStroke(1, Color.WHITE);
	  	// The current tab is restyled in the theme colour with white text on every call. So after
	  	// several calls only the selected tab looks active, and the others keep the grey set
	  	// above.
	  	mTabHost.getCurrentTabView().setBackgroundDrawable(borderTabnew);
	  	TextView tabactive = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
	  	tabactive.setTextColor(Color.WHITE);
        
        // Must advance after styling, so the next call styles the tab it has just added.
        cont++;
	
	}
	private static View createTabView(final Context context, final String text) {
		   // Inflated with a null root, so the TabWidget supplies the layout params, and setupTab
		   // replaces them afterwards.
		   View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		   TextView tv = (TextView) view.findViewById(R.id.tabsText);
		   tv.setText(""); //reset nome della tab
		   tv.setText(text); //inserisco il nome
		   tv.setTextSize(13);
		   tv.setTextColor(Color.DKGRAY);
		   return view;
	}
	//carica dopo aver cliccato su un elemento
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row is taken from datiSale by position, not from the adapter.
		Object o = this.datiSale.get(position);
	
		CellaTabella cella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		if(o instanceof RelazioneProgramma){
			RelazioneProgramma rel = (RelazioneProgramma) o;
			
			// A talk of type "r" opens SchedaRelazione. Any other talk opens the card of its
			// session, but only when the row directly above is that session, that is, when it is
			// the first talk listed under the session.
			if(rel.getType().equals("r")){
			Context cnl = getActivity().getBaseContext();
				cnlIntent = new Intent(cnl,SchedaRelazione.class);
				cella.setRelazioneProgramma(rel);
				
				cnlIntent.putExtra("relazione", cella);
				startActivityForResult(cnlIntent, 0);
			}else{

				Object o1 = this.datiSale.get(position-1);
				if(o1.getClass().equals(SessioneSala.class)){
				
					SessioneSala sessione = (SessioneSala) o1;
					cella.setSessioneSala(sessione);
					Context cnl = getActivity().getBaseContext();
					cnlIntent = new Intent(cnl,SchedaSessione.class);
					cnlIntent.putExtra("sessione", cella);
					startActivityForResult(cnlIntent, 0);
				}
			}
			
		}
		
		// Outside Game mode, a session row always opens SchedaSession.
		if(o instanceof SessioneSala){
		
			GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
			String valore = configurazione.getTypeEvento();
		
		// In Game mode a session opens only once its date has started. The session date is parsed
		// as "yyyy-MM-dd", which gives midnight, so on that day or later the current time is after
		// it and the card opens. For a future date, before() is true and nothing happens.
		if(valore.equals("Game")){
		
			Date todayDate = new Date();
			SessioneSala sessioneda = new SessioneSala();
			sessioneda = (SessioneSala) o;
			// If parsing fails, datadase keeps the time it was created. That is not earlier than
			// todayDate, so after() is false.
			String datadasess = sessioneda.getData();
			Date datadase = new Date();
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				datadase = sdf.parse(datadasess);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(todayDate.after(datadase)){
				SessioneSala sessione = (SessioneSala) o;
				
				Context cnl = getActivity().getBaseContext();
				cnlIntent = new Intent(cnl,SchedaSessione.class);
				cella.setSessioneSala(sessione);
		
				cnlIntent.putExtra("sessione", cella);
				startActivityForResult(cnlIntent, 0);

			}
			if(todayDate.before(datadase)){
				
			}
			if(todayDate.equals(datadase)){
				SessioneSala sessione = (SessioneSala) o;
				
				Context cnl = getActivity().getBaseContext();
				cnlIntent = new Intent(cnl,SchedaSessione.class);
				cella.setSessioneSala(sessione);
	
				cnlIntent.putExtra("sessione", cella);
				startActivityForResult(cnlIntent, 0);

			}
		}else{
			SessioneSala sessione = (SessioneSala) o;
			
			Context cnl = getActivity().getBaseContext();
			cnlIntent = new Intent(cnl,SchedaSessione.class);
			cella.setSessioneSala(sessione);
			
			cnlIntent.putExtra("sessione", cella);
			startActivityForResult(cnlIntent, 0);
		}
		}
	
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
	}

	//divide una stringa "r,g,b" nelle sue componenti
	public static ArrayList getColor( String subject, String delimiters)
	{
	     // Splits a colour string such as "255,0,128" into its string parts ["255","0","128"],
	     // which callers parse again. The string must have at least three numeric parts, or the
	     // get or parseInt calls throw.
	     StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	     ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	     while(strTkn.hasMoreTokens())
	          arrLis.add(strTkn.nextToken());

	     arrLis.toArray(new String[0]);
	     Color.rgb(Integer.parseInt(arrLis.get(0)), Integer.parseInt(arrLis.get(1)), Integer.parseInt(arrLis.get(2)));
	     return arrLis;
	}
	
	/**
	 * Holds the views of one row. Which fields are set depends on the row layout; textView4 is the
	 * score and textView6 the completion percentage on game rows.
	 */
	public static class ViewHolder {
	    public TextView textView;
	    public TextView textView2 ;
	    public TextView textView3 ;
	    public TextView textView4;
	    public TextView textView5 ;
	    public ImageView bordocolorato;
	    public TextView textView6;
	    public ImageView sfondosessione;
	    public ImageView bollinopunti;
	   
	}
	//array adapter per succedere agli oggetti diversi (sale e sessioni)
		class SalaAdapter extends BaseAdapter  {

		    /**
		     * The adapter keeps its rows in mData and records the indices of separators and
		     * sessions in two sets; any other index is a talk. The indices are recorded at append
		     * time, so rows must only be added through the add methods, in display order.
		     */
		    int TYPE_MAX_COUNT = TYPE_SESSIONE+1;

		    private ArrayList mData = new ArrayList();
		    /**
		     * An off-screen target for the sponsor image load. AnimateFirstDisplayListener builds
		     * the visible sponsor button from the loaded bitmap.
		     */
		    ImageView sponsorImage = new ImageView(context);
		    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		    private TreeSet<Integer> mSessione = new TreeSet<Integer>();
		    
		    ImageLoadingListener animateFirstListener =
					new AnimateFirstDisplayListener();
		    ImageLoadingListener animateFirstListener2 =
					new AnimateFirstDisplayListener2();

		    private LayoutInflater mInflater;

		    public SalaAdapter() {
		        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }
		    
		    /**
		     * Requests the sponsor image only when caricato is false, a sponsor exists, the device
		     * is online and the sponsor URL is non-empty.
		     */
		    public void caricaimmagine(){
		    	boolean re = caricato;
		    	if(re==false){
		    		if(espositore!=null){
		    			if(onLine == true){
		    				if(!espositore.getUrl().equals("")){
		    					Log.i("MyActivity","caricaimmagine");
		    					imageLoader.displayImage(espositore.getUrl(), sponsorImage, options, animateFirstListener);
		    				}
		    			}
					}
		    	
		    	}
		    }
		    /**
		     * Empties mData and refreshes the list. The separator and session index sets are not
		     * touched.
		     */
		    public void clearData() {
		    	  
		         mData.clear();

		         notifyDataSetChanged();

		        }

		    public void addRelazione(final RelazioneProgramma item) {
		        
		    	 mData.add(item);
		        
		        notifyDataSetChanged();
		    }
		    /**
		     * Records the session's index, which is the last position before size grows again, so
		     * getItemViewType returns TYPE_SESSIONE for it.
		     */
		    public void addSessione(final SessioneSala item){
		    	
		    	 mData.add(item);
		    	 mSessione.add(mData.size() - 1);
		         notifyDataSetChanged();
		    }

		    /**
		     * Any object can be a separator, but getView only writes a name for a Sala.
		     */
		    public void addSeparatorItem(final Object item) {
		        
		    	 mData.add(item);
		        mSeparatorsSet.add(mData.size() - 1);
		    	notifyDataSetChanged();
		    }

		    /**
		     * Separators are checked before sessions. Positions found in neither set fall back to
		     * TYPE_RELAZIONE.
		     */
		    @Override
		    public int getItemViewType(int position) {
		    	
		    	int type=0;
		    	if(mSeparatorsSet.contains(position)){ //controllo se sono una sala
		    		
		    		type = TYPE_SEPARATOR;
		    	
		    	} else if(mSessione.contains(position)) //controllo se sono una sessione
		    		type = TYPE_SESSIONE;
		    	else type = TYPE_RELAZIONE; //sono una relazione
		    			
		        return type;
		    }
		   
		    @Override
		    public int getViewTypeCount() {
		        return TYPE_MAX_COUNT;
		    }

		    @Override
		    public int getCount() {
		    	
		        return mData.size();
		    }

		    @Override
		    public Object getItem(int position) {
		    	
		    	return mData.get(position);
		    	
		    }

		    @Override
		    public long getItemId(int position) {
		        return position;
		    }
		    
		    /**
		     * Works in two passes: it first inflates a fresh layout chosen by row type (and, for
		     * sessions, by Game mode), then binds the data into the holder views. A new row view
		     * is inflated on every call.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
		    	
		    		 ViewHolder holder = new ViewHolder();
		    		int type = getItemViewType(position);
		 	       System.out.println("getView " + position + " " + null + " type = " + type);
		
		// Talks of type "r" use the speaker-cell layout with four text fields. Other talks use the
		// session-speaker layout with a title and a names field.
		if(type == TYPE_RELAZIONE){
		        	 
		    	RelazioneProgramma rel = (RelazioneProgramma) mData.get(position);
		   
		    	if(rel.getType().equals("r")){	

		            convertView = mInflater.inflate(R.layout.programma_cella_relatore, null);
		           
		            holder.textView = (TextView)convertView.findViewById(R.id.nome_rel);
					holder.textView2 = (TextView)convertView.findViewById(R.id.description);
		            holder.textView3 = (TextView)convertView.findViewById(R.id.room);
		            holder.textView4 = (TextView)convertView.findViewById(R.id.orario);
		           
		    	}else{
		    		convertView = mInflater.inflate(R.layout.programma_cella_sessione_speaker, null);
		            holder.textView = (TextView)convertView.findViewById(R.id.title_session_speaker);
		            holder.textView2 = (TextView)convertView.findViewById(R.id.nomi_speakers);
		    		
		    	}
		    	
		    }
		   
		    if(type == TYPE_SEPARATOR){
		 
		       Object item = getItem(position);
		    	
		        convertView = mInflater.inflate(R.layout.separator_list_item, null);
		        holder.textView = (TextView)convertView.findViewById(R.id.description);
		   
		    }
		    
		    // Game rows use their own layout, which adds a header background, a score badge, a
		    // score text and a percentage text.
		    if(type==TYPE_SESSIONE){
		    	if(!configurazione.getTypeEvento().equals("Game")){
		    	convertView = mInflater.inflate(R.layout.programma_cella_sessione_orario, parent, false);
		        holder.textView = (TextView)convertView.findViewById(R.id.title_session);
		        holder.textView2 = (TextView)convertView.findViewById(R.id.textView1);
		        holder.textView3 = (TextView)convertView.findViewById(R.id.orario);
		        holder.textView5 = (TextView)convertView.findViewById(R.id.luogo);
		        holder.bordocolorato = (ImageView)convertView.findViewById(R.id.sessionecolor);
		           
		    	}else{
		    	convertView = mInflater.inflate(R.layout.programma_cella_sessione_game, parent, false);
		        holder.textView = (TextView)convertView.findViewById(R.id.title_session);
		        holder.textView2 = (TextView)convertView.findViewById(R.id.textView1);
		        holder.textView3 = (TextView)convertView.findViewById(R.id.orario);
		        holder.textView5 = (TextView)convertView.findViewById(R.id.luogo);
		        holder.bordocolorato = (ImageView)convertView.findViewById(R.id.sessionecolor);
		        holder.sfondosessione = (ImageView)convertView.findViewById(R.id.imageView8);
		        holder.bollinopunti = (ImageView)convertView.findViewById(R.id.imageView13);
		        holder.textView4 = (TextView)convertView.findViewById(R.id.score);
		        holder.textView6 = (TextView)convertView.findViewById(R.id.textView22);
		    	}
		    }
		
		  	// Every branch above must have inflated convertView for its type, since the tag is set
		  	// unconditionally.
		  	convertView.setTag(holder);

		    if(type == TYPE_RELAZIONE){  
		         
		    	RelazioneProgramma rel = (RelazioneProgramma) mData.get(position);
		   
		    	if(rel.getType().equals("r")){
		    		// Builds the speaker line. Each speaker is "name surname", followed by the
		    		// city in brackets when the city is non-empty. The country is added after " -
		    		// " unless it is "Italy" or empty. Speakers after the first are prefixed with
		    		// ", ". Example: first speaker N S, city C, country K; second speaker M T with
		    		// no city. The result is "N S (C - K) , M T".
		    		List<RelatoreProgramma> listarels = rel.getRelatori();
		    		String luoghi = "";
		    		if(listarels!=null){
		    			for(int i=0;i<listarels.size();i++){
		    				if(i==0){
		    				if(!listarels.get(i).getCitta().equals("")){
		    					if(listarels.get(i).getPaese().equals("Italy")){
		    						luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
		    					}else{
		    						if(!listarels.get(i).getPaese().equals("")){
		    							luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+" - "+listarels.get(i).getPaese()+") ";
		    						}else{
		    							luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
		    						}
		    					}
		    					
		    				}else{
		    					luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname();
		    				}
		    				}else{
		    					if(!listarels.get(i).getCitta().equals("")){
		    						if(listarels.get(i).getPaese().equals("Italy")){
			    						luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
			    					}else{
			    						if(!listarels.get(i).getPaese().equals("")){
			    							luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+" - "+listarels.get(i).getPaese()+") ";
			    						}else{
			    							luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
			    						}
			    					}
		    					}else{
		    						luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname();
		    					}
		    					
		    				}
		    				
		    			}
		    				
		    		}
		    		holder.textView.setText(luoghi);
					holder.textView2.setText(rel.getTitle());
					// The room field shows the talk's codrel in dark grey.
					holder.textView3.setText(rel.getCodrel());
					holder.textView3.setTextColor(Color.rgb(85, 85, 85));
					holder.textView4.setText(rel.getOrario());
		    	}else{
		    		// Same speaker line as above, but here the talk's label is the title and the
		    		// speakers go underneath.
		    		List<RelatoreProgramma> listarels = rel.getRelatori();
		    		String luoghi = "";
		    		if(listarels!=null){
		    			for(int i=0;i<listarels.size();i++){
		    				if(i==0){
		    				if(!listarels.get(i).getCitta().equals("")){
		    					if(listarels.get(i).getPaese().equals("Italy")){
		    						luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
		    					}else{
		    						if(!listarels.get(i).getPaese().equals("")){
		    							luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+" - "+listarels.get(i).getPaese()+") ";
		    						}else{
		    							luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
		    						}
		    					}
		    					
		    				}else{
		    					luoghi += listarels.get(i).getName()+" "+listarels.get(i).getSurname();
		    				}
		    				}else{
		    					if(!listarels.get(i).getCitta().equals("")){
		    						if(listarels.get(i).getPaese().equals("Italy")){
			    						luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
			    					}else{
			    						if(!listarels.get(i).getPaese().equals("")){
			    							luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+" - "+listarels.get(i).getPaese()+") ";
			    						}else{
			    							luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname()+" ("+listarels.get(i).getCitta()+") ";
			    						}
			    					}
		    					}else{
		    						luoghi +=  ", "+listarels.get(i).getName()+" "+listarels.get(i).getSurname();
		    					}
		    					
		    				}
		    				
		    			}
		    				
		    		}
		    		holder.textView.setText(rel.getLabel());
		    		holder.textView.setTextColor(Color.rgb(85, 85, 85));
					holder.textView2.setText(luoghi);
					
		    	}
		    	
		    }
		    
		    // Only Sala separators get a text. Any other object keeps the inflated layout's text.
		    if(type == TYPE_SEPARATOR){
		    	 Object item = (Object) mData.get(position);
		    	 if(item instanceof Sala){
		    	 Sala sala = (Sala) item;
		    	 holder.textView.setText(sala.getName());
		    	
		    	 }
		    }
		 
		    if(type == TYPE_SESSIONE){
		    	
		    	SessioneSala sessione = (SessioneSala) mData.get(position);
		    
		    	holder.textView.setText(sessione.getTitle());
		    	
		    	// Outside Game mode the row shows the time, the place description in the theme
		    	// colour, and the rooms string.
		    	if(!configurazione.getTypeEvento().equals("Game")){
				     holder.textView3.setText(sessione.getOrario());
			
			holder.textView2.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
			holder.textView2.setText(sessione.getDescluogo());
			String luoghi = sessione.getSalas();
			holder.textView5.setText(luoghi);
			
		    	}else{
		    		// Game rows clear the time and room, show tag1 and hide the colour bar. A
		    		// non-empty header URL is shown behind the row at 30% opacity, centre-cropped.
		    		holder.textView3.setText("");
		    		
		    		holder.textView5.setText("");
		    		holder.textView2.setText(sessione.getTag1());
		    		holder.bordocolorato.setVisibility(View.INVISIBLE);
		    		if(!sessione.getHeader().equals("")){
		    			holder.sfondosessione.setVisibility(View.VISIBLE);
		    			holder.sfondosessione.setAlpha((float) 0.3);
		    			holder.sfondosessione.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    			imageLoader.displayImage(sessione.getHeader(), holder.sfondosessione, options, animateFirstListener2);
		    			
		    		}
		    		
		    		// The badge appears for cards of type "1" or "2" with a non-empty score.
		    		// get(0) requires the session to have at least one card.
		    		CardClass cardidabollino = (CardClass) sessione.getCards().get(0);
		    		if(cardidabollino.getCard_type().equals("1") || cardidabollino.getCard_type().equals("2")){
		    			
		    			if(!cardidabollino.getCard_score().equals("")){
		    				holder.bollinopunti.setVisibility(View.VISIBLE);
		    				holder.textView4.setVisibility(View.VISIBLE);
		   
		    				holder.textView4.setText(cardidabollino.getCard_score());
		    			}
		    			
		    		}
		    		// Looks up this session's totals in listasessioniGameF by codsessgogo and
		    		// stops at the first match. When totCard is 0, no percentage is shown.
		    		if(listasessioniGameF.size()>0){
		    		for(int s=0;s<listasessioniGameF.size();s++){
		    			SessioneSala sessionesca = listasessioniGameF.get(s);
		    			if(sessionesca.getCodsessgogo().equals(sessione.getCodsessgogo())){
		    				int percentdasc=0;
		    				int totcard = sessionesca.getTotCard();
		    				int solved = sessionesca.getTotSolved();
		    				if(totcard!=0){
		    					if(totcard==solved){

		    						holder.textView6.setVisibility(View.VISIBLE);
		    						holder.textView6.setText("100%");
		    						holder.textView6.setTextColor(Color.rgb(255, 255, 255));
		    						holder.textView6.setBackgroundColor(Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB()));
		    						holder.textView6.setTypeface(null, Typeface.BOLD);
		    						holder.textView4.setText(String.valueOf(sessionesca.getTotPunteggio()));
		    					}else{
		    						
		    						// Integer percentage rounded down: 2 solved of 3 gives 66. The
		    						// fully solved case writes "100%" directly.
		    						percentdasc = solved*100/totcard;
		    						
		    						String percetoStr = String.valueOf(percentdasc);
		    						holder.textView4.setText(String.valueOf(sessionesca.getTotPunteggio()));
		    						holder.textView6.setVisibility(View.VISIBLE);
		    						holder.textView6.setText(percetoStr+"%");
		    						holder.textView6.setTextColor(Color.rgb(255, 255, 255));
		    						holder.textView6.setBackgroundColor(Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB()));
		    						holder.textView6.setTypeface(null, Typeface.BOLD);
		    						
		    					}
		    				}
		    				
		    				break;
		    			}

		    		}   		
		    		}
		    			
		    	}
		    	
		    	// The row position is stored as the view id so the click handler can find the
		    	// session in mData. Game rows get the id but no listener.
		    	holder.textView5.setId(position);
		    	if(!configurazione.getTypeEvento().equals("Game")){
		    	// Tapping the rooms text loads the serialized map types for the event. It opens
		    	// SchedaLocation for each place whose name equals the session's rooms string, and
		    	// marks that place as found first.
		    	holder.textView5.setOnClickListener(new View.OnClickListener() {

	    	        public void onClick(View v) {
	    	        	
	    	        	GlobalClass configurazione = (GlobalClass) context;

	    				TextView textView = (TextView) v;
	    				
	    				int id = v.getId();

	    				SessioneSala sessione = (SessioneSala) mData.get(id);
	    				String luoghi = sessione.getSalas();
	    				String valore = configurazione.getCodNumEvento();
	    			
	    				 ObjectInputStream inRegInput = null;
	    					 
	    				  // A missing or unreadable "mappe" file is only printed and leaves
	    				  // listaType as it was, so the search below may still use an earlier
	    				  // list.
	    				  File filereg = new File(context.getFilesDir(), "mappe"+valore);
	    					FileInputStream fisma = null;
	    					try {
	    						fisma = new FileInputStream(filereg);
	    					} catch (FileNotFoundException e1) {
	    					
	    						e1.printStackTrace();
	    					}
	    				
	    					try {
	    						if(fisma!=null){
	    							inRegInput = new ObjectInputStream(fisma);
	    						}
	    					} catch (StreamCorruptedException e) {
	    						e.printStackTrace();
	    					} catch (IOException e) {
	    						e.printStackTrace();
	    					}
	    					try {
	    						try {
	    							if(inRegInput!=null){
	    								listaType = (List<Type>) inRegInput.readObject();
	    							}
	    						} catch (OptionalDataException e) {
	    						
	    							e.printStackTrace();
	    						} catch (IOException e) {
	    						
	    							e.printStackTrace();
	    						}
	    					} catch (ClassNotFoundException e) {
	    					
	    						e.printStackTrace();
	    					}
	    		
	    						// Each Type is wrapped in a one-element list and read straight
	    						// back, so places are simply that Type's places.
	    						for(int j=0;j<listaType.size();j++){
	    					    	Type type = listaType.get(j);
	    					    	List<Place> places = new ArrayList<Place>();
	    					    	List<Type> li = new ArrayList<Type>();
	    					    	li.add(0,type);
	    					    	List<Type> listatype = li;
	    					    	places = listatype.get(0).getPlaces();
	    
	    					    	for(int i=0;i<places.size();i++){
	    					    		Place place = places.get(i);
	    					    	if(place.getNome().equals(luoghi)){
	    					    		CellaTabella cella = new CellaTabella(0, null, null, null, null, null, null, null, null, null,null);
	    					    		Context cnl = getActivity().getBaseContext();
										place.setFindplace(true);
	    	    				
	    	    				cnlIntent = new Intent(cnl,SchedaLocation.class);
	    	    				cella.setLuogo(place);
	    	    				cnlIntent.putExtra("mappa", cella);
	    	    				startActivityForResult(cnlIntent, 0);
	    					    	}
	    					    	}
	    					    	}
	    	        }
	    				});
		    	}
		    	
		    	// The theme colour is the default for the colour bar. Each non-empty cTag1 to
		    	// cTag4, written as "r,g,b", adds one solid layer in order. When no tag is set,
		    	// the bar is filled with the theme colour.
		    	int r = configurazione.getR();
				int g = configurazione.getG();
				int b = configurazione.getB();
				List<GradientDrawable> lista = new ArrayList<GradientDrawable>(); 
		    	if(!sessione.getcTag1().equals("")){
		    		
		    		ArrayList colori = getColor(sessione.getcTag1(), ",");
		            
			       r = Integer.parseInt((String) colori.get(0));
			      g = Integer.parseInt((String) colori.get(1));
			      b = Integer.parseInt((String) colori.get(2));
			       GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					    Color.rgb(r, g, b) , Color.rgb(r, g, b)});
			       lista.add(borde);
		    	}
		    
		    	if(!sessione.getcTag2().equals("")){
		    		
		    		ArrayList colori = getColor(sessione.getcTag2(), ",");
		            
			     r = Integer.parseInt((String) colori.get(0));
			      g = Integer.parseInt((String) colori.get(1));
			      b = Integer.parseInt((String) colori.get(2));
			       GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					    Color.rgb(r, g, b) , Color.rgb(r, g, b)});
			       lista.add(borde);
		    	}
		    	if(!sessione.getcTag3().equals("")){
		    		
		    		ArrayList colori = getColor(sessione.getcTag3(), ",");
		            
			     r = Integer.parseInt((String) colori.get(0));
			      g = Integer.parseInt((String) colori.get(1));
			      b = Integer.parseInt((String) colori.get(2));
			       GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					    Color.rgb(r, g, b) , Color.rgb(r, g, b)});
			       lista.add(borde);
		    	}
		    	
		    	if(!sessione.getcTag4().equals("")){
		    		
		    		ArrayList colori = getColor(sessione.getcTag4(), ",");
		            
			     r = Integer.parseInt((String) colori.get(0));
			      g = Integer.parseInt((String) colori.get(1));
			      b = Integer.parseInt((String) colori.get(2));
			       GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					    Color.rgb(r, g, b) , Color.rgb(r, g, b)});
			       lista.add(borde);
		    	}
		    	//controllo numero di colori
		    	if(lista.size()>0){
		    		// Layers are copied in tag order, so later tags are drawn on top of earlier
		    		// ones.
		    		Drawable[] layers=new Drawable[lista.size()];
		    		for(int t =0;t<lista.size();t++){
		    			layers[t]= lista.get(t);
		    		}
		    	
		    		int ho = holder.bordocolorato.getHeight();
		    		LayerDrawable layer = new LayerDrawable(layers);
		    		Display display = getActivity().getWindowManager().getDefaultDisplay();
		    		Point size = new Point();
		    		display.getSize(size);
		    		// altezza scales 74 px from an 1776 px screen height to the actual one. At
		    		// 1776 it is 74, which gives inset 111, inset3 74, inset4 148, inset5 55 and
		    		// inset7 166. Products done in int are divided by a double and then truncated.
		    		int altezza = (size.y * 74)/1776;
		    		int inset = (int) ((altezza*50)/((double)33.33));
		    		int inset3 = (int) ((((double) altezza)*33.33)/33.33);
		    		int inset4 = (int) ((((double) altezza)*66.66)/33.33);
		    		int inset5 = (int) ((altezza*25)/((double)33.33));
		    		int inset7 = (int) ((altezza*75)/((double)33.33));
		    		// Each extra layer starts lower by its top inset, so with several tags the
		    		// upper layers show only below their own inset. Two tags split at inset; three
		    		// at inset3 and inset4; four at inset5, inset and inset7.
		    		if(lista.size()==1){
		    			layer.setLayerInset(0, 0, 0,0, 0);
		    		}
		    		if(lista.size()==2){
		    			layer.setLayerInset(0, 0, 0,0, 0);
		    			layer.setLayerInset(1, 0, inset, 0,0 );
		    		}
		    		if(lista.size()==3){
		    			layer.setLayerInset(0, 0, 0,0, 0);
		    			layer.setLayerInset(1, 0, inset3, 0,0);
		    			layer.setLayerInset(2, 0, inset4, 0, 0);
		    		}
		    		if(lista.size()==4){
		    			layer.setLayerInset(0, 0, 0,0, 0);
		    			layer.setLayerInset(1, 0, inset5, 0,0);
		    			layer.setLayerInset(2, 0, inset, 0, 0 );
		    			layer.setLayerInset(3, 0, inset7, 0, 0 );
		    		}
		    		
		    		holder.bordocolorato.setBackgroundDrawable(layer);
		    	}else{
		    		holder.bordocolorato.setBackgroundColor(Color.rgb(r, g, b));
		    	}
		    	 
		    }
									   
			return convertView;
				
		    }
			
		}
		// caricamento programma
		class FillDataTask extends AsyncTask {
	  
	    /**
	     * Runs off the UI thread. It reads the event's attendee list, recomputes game totals in
	     * Game mode, and then reads the programme days. A missing or corrupt file is only printed
	     * and leaves that list as it was. The result is always true, and onPostExecute ignores it.
	     */
	    @Override
    	protected Object doInBackground(Object... params) {
    		
    		GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
    		 
    		String codEvent = configurazione.getCodNumEvento();
    		//apro file attendees su local storage
    		AttendeesParser parser =new AttendeesParser();
    		// Internal files are keyed by the event code, for example "Attendees" plus the code,
    		// so each event keeps its own copy.
    		File fallc = new File(getActivity().getApplicationContext().getFilesDir(), "Attendees"+codEvent);
    		FileInputStream fra = null;
    		
    		try {
    			fra = new FileInputStream(fallc);
    		} catch (FileNotFoundException e) {
    		
    			e.printStackTrace();
    		}
    		ObjectInputStream inAll = null;
    		try {
    			if(fra!=null){
    				inAll = new ObjectInputStream(fra);
    			}
    		} catch (StreamCorruptedException e) {
    			
    			e.printStackTrace();
    		} catch (IOException e) {
    			
    			e.printStackTrace();
    		}
    		try {
    			try {
    				if(inAll!=null){
    					listaAttendee = (List<Attendee>) inAll.readObject();
    				}
    			} catch (OptionalDataException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		} catch (ClassNotFoundException e) {
    			e.printStackTrace();
    		}
    		
    		//controllo se app in mod game scarico sessioni
    		if(configurazione.getTypeEvento().equals("Game")){
    		// Runs before the programme is read, so the game totals already exist when getView
    		// first binds rows.
    		recoveUp();
    		}
    		
    		//carico file programma su local storage
    		ObjectInputStream in = null;
    		// Uses the field context, which onCreateView set before creaVistaPrincipale started
    		// this task.
    		File file = new File(context.getFilesDir(), "ProgrammaData"+codEvent);
    		FileInputStream fis = null;
    		try {
    			fis = new FileInputStream(file);
    		} catch (FileNotFoundException e) {
    			
    			e.printStackTrace();
    		}
    		if(fis!=null){
    			try {
    				in = new ObjectInputStream(fis);
    			} catch (StreamCorruptedException e) {
    				
    				e.printStackTrace();
    			} catch (IOException e) {
    				
    				e.printStackTrace();
    			}
    		}
    		try {
    			try {
    				if(in!=null){
    					listaGiorno = (List<Giorno>) in.readObject();
    				}
    			} catch (OptionalDataException e) {
    				
    				e.printStackTrace();
    			} catch (IOException e) {
    				
    				e.printStackTrace();
    			}
    		} catch (ClassNotFoundException e) {
    			
    			e.printStackTrace();
    		}
    		
    		return true;
    	
    	}
    	@Override
    	protected void onPostExecute(Object result) {
    		
    		// Registers the tab listener first. The rows and the tabs are built further down, and
    		// the listener does nothing until adapter has been created.
    		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
            	if(adapter!=null){
            		datiSale.clear();
            		listaGiornos2.clear();
        			// The selected tab index is used directly on listaGiornos, which lists only
        			// the days that got a tab, in the same order.
        			listaGiornos2.add(0, listaGiornos.get(mTabHost.getCurrentTab()));
        			Giorno giorno = null;
        			
        			giorno = listaGiornos2.get(0);
        			// With a place or tag filter, a visible session (hide "0") is kept when its
        			// rooms string equals the place name, or when any of tag1 to tag4 equals the
        			// tag. A hidden session is kept only if the logged-in user's attendee record
        			// has a relation whose codrelazgogo equals the session's codsessgogo, and the
        			// same place or tag rule also holds.
        			if(luogog!=null || tagg != null){
        				
        				GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        			
        				List<Sala> sale = giorno.getSale();
        				for(int j=0;j<sale.size();j++){
        					Sala sala = sale.get(j);
        					List<SessioneSala> sessioni = new ArrayList<SessioneSala>();
        					String localeSala = sala.getName();
        					// Rooms are added as separators up front and removed again below when
        					// none of their sessions is kept. In Game mode there are no separators
        					// at all.
        					if(!configurazione.getTypeEvento().equals("Game")){
        					datiSale.add(sala);
        					}
        					
        					sessioni = sala.getSessionisala();
        					boolean sc = false;
        					for(int i=0;i<sessioni.size();i++){
        						SessioneSala sessione = sessioni.get(i);
        						if(luogog!=null){
        						if(sessione.getHide().equals("0")){
        					
        						if(sessione.getSalas().equals(luogog.getNome())){
        							sessione.setLuogo(localeSala);
        	    					datiSale.add(sessione);
        	    					if(sessione.getEsploso().equals("si")){
        	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
        	    						for(int l=0;l<relazioni.size();l++){
        	    							datiSale.add(relazioni.get(l));
        	    						}
        	    					}
        	    				sc=true;
        						}
        						
        					}else{
        					// Attendees are matched by exact mail equal to the stored user. A user
        					// with no relations never reveals hidden sessions.
        					for(int jk=0;jk<listaAttendee.size();jk++){
    	    					Attendee at = new Attendee();
    	    					at = listaAttendee.get(jk);
    	    					String mail = at.getMail();
    	    					if(mail.equals(user)){
    	    						
    	    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
    	    						if(at.getRelazioni().size()>0){
    	    							rel2 = at.getRelazioni();
    	    						
    	    						for(int kkk=0;kkk<rel2.size();kkk++){
    	    							RelazioneAttendees re3 = new RelazioneAttendees();
    	    							re3 = rel2.get(kkk);
    	    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
    	    								
    	    		    							if(sessione.getSalas().equals(luogog.getNome())){
    	    		    							sessione.setLuogo(localeSala);
    	                	    					datiSale.add(sessione);
    	                	    					if(sessione.getEsploso().equals("si")){
    	                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
    	                	    						for(int l=0;l<relazioni.size();l++){
    	                	    							datiSale.add(relazioni.get(l));
    	                	    						}
    	                	    						
    	                	    					}
    	                	    					sc=true;
    	                						}
    	    								
    	    							}
    	    						}
    	    					}
    	    				}
    	    			}	
        					
        						}
        						}
        					if(tagg!=null){
        						if(sessione.getHide().equals("0")){
        							if(sessione.getTag1().equals(tagg)||sessione.getTag2().equals(tagg)||sessione.getTag3().equals(tagg)||sessione.getTag4().equals(tagg)){
        								datiSale.add(sessione);
        								if(sessione.getEsploso().equals("si")){
    	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
    	    						for(int l=0;l<relazioni.size();l++){
    	    							datiSale.add(relazioni.get(l));
    	    						}
        								}
        								sc=true;
        								
        							}
        						}else{
							for(int jk=0;jk<listaAttendee.size();jk++){
		    					Attendee at = new Attendee();
		    					at = listaAttendee.get(jk);
		    					String mail = at.getMail();
		    					if(mail.equals(user)){
		    						
		    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
		    						if(at.getRelazioni().size()>0){
		    							rel2 = at.getRelazioni();
		    						
		    						for(int kkk=0;kkk<rel2.size();kkk++){
		    							RelazioneAttendees re3 = new RelazioneAttendees();
		    							re3 = rel2.get(kkk);
		    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
		    								
		    		    							if(sessione.getTag1().equals(tagg)||sessione.getTag2().equals(tagg)||sessione.getTag3().equals(tagg)||sessione.getTag4().equals(tagg)){
		                	    					datiSale.add(sessione);
		                	    					if(sessione.getEsploso().equals("si")){
		                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
		                	    						for(int l=0;l<relazioni.size();l++){
		                	    							datiSale.add(relazioni.get(l));
		                	    						}
		                	    						
		                	    					}
		                	    					sc=true;
		                						}
		    								
		    							}
		    						}
		    					}
		    				}
		    			}	
        					
        				}
        					
        			}
        					}
        					// An empty room is dropped by identity. Each Sala object appears once
        					// in datiSale, so remove takes out the right separator.
        					if(sc==true){
        						
        					}else{
        						datiSale.remove(sala);
        					}
        				}
        			}
        				
        				else{
        					
        					// Without a filter, every visible session is kept, along with any
        					// hidden session that the logged-in attendee is linked to through
        					// codrelazgogo.
        					GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        				
        				List<Sala> sale = giorno.getSale();
        				for(int j=0;j<sale.size();j++){
        					Sala sala = sale.get(j);
        					List<SessioneSala> sessioni = new ArrayList<SessioneSala>();
        					String localeSala = sala.getName();
        					if(!configurazione.getTypeEvento().equals("Game")){
        					datiSale.add(sala);
        					}
        			
        					sessioni = sala.getSessionisala();
        					boolean sc = false;
        					for(int i=0;i<sessioni.size();i++){
        						SessioneSala sessione = sessioni.get(i);
        						if(sessione.getHide().equals("0")){
        							sessione.setLuogo(localeSala);
        							datiSale.add(sessione);
        	    				if(sessione.getEsploso().equals("si")){
        	    					List<RelazioneProgramma> relazioni = sessione.getRelazioni();
        	    					for(int l=0;l<relazioni.size();l++){
        	    						datiSale.add(relazioni.get(l));
        	    					}
        	    					
        	    					}
        	    				sc=true;
        						}else{
        						
    	    				for(int jk=0;jk<listaAttendee.size();jk++){
    	    					Attendee at = new Attendee();
    	    					at = listaAttendee.get(jk);
    	    					String mail = at.getMail();
    	    					if(mail.equals(user)){
    	    						
    	    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
    	    						if(at.getRelazioni().size()>0){
    	    							rel2 = at.getRelazioni();
    	    						
    	    						for(int kkk=0;kkk<rel2.size();kkk++){
    	    							RelazioneAttendees re3 = new RelazioneAttendees();
    	    							re3 = rel2.get(kkk);
    	    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
                	    					datiSale.add(sessione);
                	    					if(sessione.getEsploso().equals("si")){
                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
                	    						for(int l=0;l<relazioni.size();l++){
                	    							datiSale.add(relazioni.get(l));
                	    						}
                	    						
                	    					}
                	    					sc=true;
    	    							}
    	    						}
    	    					}
    	    				}
        						}
        					}
        					}
        					if(sc==true){
        						
        					}else{
        						datiSale.remove(sala);
        					}
        				}
        				
        			}
	                 // The adapter is rebuilt from the one day's rows. Talks are added only when
	                 // their own esploso is "si", sessions are always added, and any other object
	                 // becomes a separator outside Game mode.
	                 adapter = new SalaAdapter();
        			 
	                 for(int j=0;j<datiSale.size();j++){
	                 	Object object = (Object) datiSale.get(j);
	                 	if(object instanceof RelazioneProgramma){
	                 		RelazioneProgramma  rel1 = (RelazioneProgramma) object;
	                	if(rel1.getEsploso().equals("si")){
	               		 adapter.addRelazione(rel1);
	               	  }
	                 	}else{
	                 		if(object instanceof SessioneSala){
	                 			SessioneSala ss = (SessioneSala) object;
	                 			adapter.addSessione(ss);
	                 			
	                 		}else{
	                 			if(!configurazione.getTypeEvento().equals("Game")){
	                 			adapter.addSeparatorItem(object);
	                 			}
	                 		}
	                 	}
	                	}
	               	                        		                 
	            setListAdapter(adapter);
	                 adapter.notifyDataSetChanged();
	                 
	                 // Resets every tab to grey with dark text, then marks the current tab with
	                 // the theme colour and white text.
	                 for(int mtab=0;mtab<mTabHost.getTabWidget().getChildCount();mtab++){
	   			    	TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(mtab).findViewById(R.id.tabsText);
	   			    	tv.setTextColor(Color.DKGRAY);
	
	   			    	GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
	                    
	                    		Color.LTGRAY, Color.LTGRAY}); 
	                   borde.setStroke(1, Color.WHITE);
	                	mTabHost.getTabWidget().getChildAt(mtab).setBackgroundDrawable(borde);
	                	
	   			    }
	   			          
	   			    TextView tabactive = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tabsText);
	   			    tabactive.setTextColor(Color.WHITE);
	          GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
	           		Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB()), Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB())});     
	           borde.setStroke(1, Color.WHITE);
	          	
	           	mTabHost.getCurrentTabView().setBackgroundDrawable(borde);
	           
            }
            	
           }});
    		GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
	    	
	    	 	final int appHeigth = configurazione.getAppHeigth();
	    		final int appWidth = configurazione.getAppWidth();
	    	
	    		//ciclo unico se il programma va gestito su diverse tabs cambiando quindi data
	    for(int j=0;j<listaGiorno.size();j++){
	    	// Lays out space for the sponsor above the list. espositore is overwritten by each day
	    	// that has a sponsor, so the last such day wins.
	    	Giorno giorno = listaGiorno.get(j);
	    	List<View> view = new ArrayList<View>();
	    	
	    	if(giorno.getEspositore()!=null){
	    	List<Espositore> esp = giorno.getEspositore();
	    	espositore = esp.get(0);
	    	}
	    	
	    	//dimensioni bottoni sopra
	    			int height_btn = (appHeigth * 80) / 800;
	    			
					// The navigation bar height is subtracted only when the platform says the bar
					// is shown. If either resource is missing, navigationBarHeight stays 0.
					Resources resources = context.getResources();
		    		int navigationBarHeight = 0;
		    		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		    		final int resourceId2 = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		    		int ActionbarSize = (((GlobalClass) getActivity().getApplicationContext()).getActionbar()).getHeight();
		    		if (resourceId2 > 0) {
		    			Boolean show= resources.getBoolean(resourceId2)==true;
		    		    if(show){
		    		    if (resourceId > 0) {
		    		        navigationBarHeight = resources.getDimensionPixelSize(resourceId);
		    		    }
		    		}
		    		}
		   
				// Three layouts. Online with a sponsor URL, the list leaves room for the image
				// button that AnimateFirstDisplayListener adds later. With a sponsor but no URL or
				// no network, a white bar with an icon and the sponsor name is drawn here. With no
				// sponsor, the list only clears the top and bottom button rows.
				if(espositore!=null){
				if(onLine==true && !espositore.getUrl().equals("")){
					// Example: app height 1600, width 900, action bar 150, navigation bar 0.
					// height_btn is 160 and h_btn_bot is 1600*80/900 = 142, so the top margin is
					// 160+160+142+150 = 612 px.
					int h_btn_bot = (configurazione.getAppHeigth() * 80)/appWidth;
					pLista = (ListView) rootView.findViewById(android.R.id.list);
					((ViewGroup.MarginLayoutParams) pLista.getLayoutParams()).setMargins(0,height_btn+height_btn+h_btn_bot+ActionbarSize-navigationBarHeight, 0, height_btn);
					 
					}else{
						// The offline bar height is 30/80 of the online value; 84 px is added for
						// the text and icon row.
						int h_btn_bot = (configurazione.getAppHeigth() * 30)/appWidth;
						ImageButton sponsorButton= new ImageButton(context);
    					GradientDrawable borde = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
	   			                Color.rgb(255,255,255), Color.rgb(255,255,255)});
	   			           sponsorButton.setBackgroundDrawable(borde);
	   			           RelativeLayout.LayoutParams paramspesschem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	   			           paramspesschem.addRule(RelativeLayout.ALIGN_BOTTOM);
	   			          
	   			        sponsorButton.setOnClickListener(goSponsor(sponsorButton));
	   			        sponsorButton.setLayoutParams(paramspesschem);
	   			           paramspesschem.leftMargin = 0;
	   		
	   			           paramspesschem.topMargin = 84;
			    		   paramspesschem.addRule(RelativeLayout.ALIGN_BOTTOM);
			    		   paramspesschem.width = configurazione.getAppWidth();
			    		   paramspesschem.height = h_btn_bot+84;
			    		   sponsorButton.setOnClickListener(goSponsor(sponsorButton));
				    		sponsorButton.setLayoutParams(paramspesschem);
				    		View vs = new View(getActivity());
        	    			ViewGroup layout = (RelativeLayout) rootView.findViewById(R.id.layout);
        	    			layout.addView(sponsorButton);
        	    			 ImageView icona = new ImageView(context);
     		   	            RelativeLayout.LayoutParams nome22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
     		   	            nome22.addRule(RelativeLayout.ALIGN_BOTTOM);
     		   	            nome22.leftMargin = 20;
     		   	            nome22.topMargin = 0+90;
     		   	            nome22.width = 50;
     		   	            nome22.height = 50;
     		   	            icona.setLayoutParams(nome22);
     		   	            String uri = "drawable/iconag6";

     		   	            // The icon is found by name at runtime; getIdentifier returns 0 when
     		   	            // the drawable is absent.
     		   	            int imageResource = getResources().getIdentifier(getActivity().getPackageName()+":"+uri, null, null);
     		   	            
     		   	            icona.setImageResource(imageResource);
     		   	            
     		   	            layout.addView(icona);
     		   	            TextView nome_esposito = new TextView(context);
     		   	           RelativeLayout.LayoutParams nome23 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		   	            nome23.addRule(RelativeLayout.ALIGN_BOTTOM);
    		   	         nome23.leftMargin = 80;
    		   	            nome23.topMargin = 0+95;
    		   	         nome23.width = 200;
		   	            nome23.height = 50;
    		   	         nome_esposito.setLayoutParams(nome23);
    		   	        nome_esposito.setText(espositore.getName());
    		   	        nome_esposito.setTextColor(Color.rgb(85, 85, 85));
    		   	        layout.addView(nome_esposito);
    		   	            // The top margin here is h_btn_bot plus two button heights, minus the
    		   	            // navigation bar, without the action bar.
    		   	            pLista = (ListView) rootView.findViewById(android.R.id.list);
							((ViewGroup.MarginLayoutParams) pLista.getLayoutParams()).setMargins(0, h_btn_bot+height_btn+height_btn-navigationBarHeight, 0, height_btn);
							
						   }
				}else{
					pLista = (ListView) rootView.findViewById(android.R.id.list);
					((ViewGroup.MarginLayoutParams) pLista.getLayoutParams()).setMargins(0, height_btn, 0, height_btn);
					
				}
	    	
	    }
			
	       // Rebuilds the rows for all days with the same filters as the tab listener, and records
	       // in listaGiornos each day that keeps at least one room. The first adapter therefore
	       // lists every kept day; a tab change then narrows it to one.
	       datiSale.clear();
	       listaGiornos.clear();
	       for(int j=0;j<listaGiorno.size();j++){
    		Giorno giorno = null;
    	
    		giorno = listaGiorno.get(j);
    		
    		// sca becomes true once any room of this day keeps a session, and only then does the
    		// day get a tab.
    		if(luogog!=null || tagg != null){
    			boolean sca=false;

    			List<Sala> sale = giorno.getSale();
    			for(int jj=0;jj<sale.size();jj++){
    				Sala sala = sale.get(jj);
    				List<SessioneSala> sessioni = new ArrayList<SessioneSala>();
    				if(!configurazione.getTypeEvento().equals("Game")){
    				datiSale.add(sala);
    				}
    				
    				sessioni = sala.getSessionisala();
    				boolean sc = false;
    				for(int i=0;i<sessioni.size();i++){
    					SessioneSala sessione = sessioni.get(i);
    					if(luogog!=null){
    					if(sessione.getHide().equals("0")){
    						
    						if(sessione.getSalas().equals(luogog.getNome())){
    							
    	    					datiSale.add(sessione);
    	    					if(sessione.getEsploso().equals("si")){
    	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
    	    						for(int l=0;l<relazioni.size();l++){
    	    							datiSale.add(relazioni.get(l));
    	    						}
    	    					}
    	    				sc=true;
    						}
    						
    					}else{
    					for(int jk=0;jk<listaAttendee.size();jk++){
	    					Attendee at = new Attendee();
	    					at = listaAttendee.get(jk);
	    					String mail = at.getMail();
	    					if(mail.equals(user)){
	    						
	    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
	    						if(at.getRelazioni().size()>0){
	    							rel2 = at.getRelazioni();
	    						
	    						for(int kkk=0;kkk<rel2.size();kkk++){
	    							RelazioneAttendees re3 = new RelazioneAttendees();
	    							re3 = rel2.get(kkk);
	    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
	                	    					datiSale.add(sessione);
	                	    					if(sessione.getEsploso().equals("si")){
	                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
	                	    						for(int l=0;l<relazioni.size();l++){
	                	    							datiSale.add(relazioni.get(l));
	                	    						}
	                	    						
	                	    					}
	                	    					sc=true;
	    							}
	    						}
	    					}
	    				}
	    			}	
    					
    						}
    						}
    					if(tagg!=null){
    						if(sessione.getHide().equals("0")){
    							if(sessione.getTag1().equals(tagg)||sessione.getTag2().equals(tagg)||sessione.getTag3().equals(tagg)||sessione.getTag4().equals(tagg)){
    								datiSale.add(sessione);
    								if(sessione.getEsploso().equals("si")){
	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
	    						for(int l=0;l<relazioni.size();l++){
	    							datiSale.add(relazioni.get(l));
	    						}
    								}
    								sc=true;
    								
    							}
    						}else{
						for(int jk=0;jk<listaAttendee.size();jk++){
	    					Attendee at = new Attendee();
	    					at = listaAttendee.get(jk);
	    					String mail = at.getMail();
	    					if(mail.equals(user)){
	    						
	    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
	    						if(at.getRelazioni().size()>0){
	    							rel2 = at.getRelazioni();
	    						
	    						for(int kkk=0;kkk<rel2.size();kkk++){
	    							RelazioneAttendees re3 = new RelazioneAttendees();
	    							re3 = rel2.get(kkk);
	    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
	    								
	    		    							if(sessione.getTag1().equals(tagg)||sessione.getTag2().equals(tagg)||sessione.getTag3().equals(tagg)||sessione.getTag4().equals(tagg)){
	                	    					datiSale.add(sessione);
	                	    					if(sessione.getEsploso().equals("si")){
	                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
	                	    						for(int l=0;l<relazioni.size();l++){
	                	    							datiSale.add(relazioni.get(l));
	                	    						}
	                	    						
	                	    					}
	                	    					sc=true;
	                						}
	    								
	    							}
	    						}
	    					}
	    				}
	    			}	
    					
    				}
    					
    			}
    					}
    					if(sc==true){
    						sca=true;
    					}else{
    						datiSale.remove(sala);
    						
    					}
    				}
    				
    				// Adding the day from listaGiorno keeps listaGiornos in programme order, which
    				// is also the tab order.
    				if(sca==true){
	   					 listaGiornos.add(listaGiorno.get(j));
	   				}
    		}
    				
    				else{
    				// Unfiltered pass for this day: visible sessions, plus hidden ones linked to
    				// the logged-in attendee. Each kept session gets its room name through
    				// setLuogo.
    				boolean sca=false;

    				List<Sala> sale = giorno.getSale();
    				for(int jj=0;jj<sale.size();jj++){
    					Sala sala = sale.get(jj);
    					List<SessioneSala> sessioni = new ArrayList<SessioneSala>();
    					String localeSala = sala.getName();
    					if(!configurazione.getTypeEvento().equals("Game")){
    					datiSale.add(sala);
    					}
    					
    					sessioni = sala.getSessionisala();
    					boolean sc = false;
    					for(int i=0;i<sessioni.size();i++){
    						SessioneSala sessione = sessioni.get(i);
    						if(sessione.getHide().equals("0")){
    							sessione.setLuogo(localeSala);
    							datiSale.add(sessione);
    	    				if(sessione.getEsploso().equals("si")){
    	    					List<RelazioneProgramma> relazioni = sessione.getRelazioni();
    	    					for(int k=0;k<relazioni.size();k++){
    	    						datiSale.add(relazioni.get(k));
    	    					}
    	    					
    	    					}
    	    				sc=true;
    	    				
    						}else{
    						
	    				for(int jk=0;jk<listaAttendee.size();jk++){
	    					Attendee at = new Attendee();
	    					at = listaAttendee.get(jk);
	    					String mail = at.getMail();
	    					if(mail.equals(user)){
	    						
	    						List<RelazioneAttendees> rel2 = new ArrayList<RelazioneAttendees>();
	    						if(at.getRelazioni().size()>0){
	    							rel2 = at.getRelazioni();
	    						
	    						for(int kkk=0;kkk<rel2.size();kkk++){
	    							RelazioneAttendees re3 = new RelazioneAttendees();
	    							re3 = rel2.get(kkk);
	    							if(re3.getCodrelazgogo().equals(sessione.getCodsessgogo())){
	    								sessione.setLuogo(localeSala);
	                	    					datiSale.add(sessione);
	                	    				
	                	    					if(sessione.getEsploso().equals("si")){
	                	    						List<RelazioneProgramma> relazioni = sessione.getRelazioni();
	                	    						for(int l=0;l<relazioni.size();l++){
	                	    							datiSale.add(relazioni.get(l));
	                	    						}
	                	    						
	                	    					}
	                	    					sc=true;
	    							}
	    						}
	    					}
	    				}
    						}
	    				
    					}
    					}if(sc==true){
    						sca=true;
    					}else{
    						datiSale.remove(sala);
    					}
    					}
    		if(sca==true){
    			 listaGiornos.add(listaGiorno.get(j));

    		 	}
    				
    				}
    		
    	}
    	
    		// The adapter is created before the tabs are added, so the tab listener already has
    		// something to replace.
    		adapter = new SalaAdapter();
    		 adapter.clearData();
           
    		List<Object> oggetti = new ArrayList<Object>();
    		// Uses the same rules as the tab listener: talks only when their esploso is "si",
    		// sessions always, and separators only outside Game mode.
    		for(int pd=0;pd<datiSale.size();pd++){
           	 Object object = (Object) datiSale.get(pd);
           	 if(object instanceof RelazioneProgramma){
           		 RelazioneProgramma  rel1 = (RelazioneProgramma) object;
           	  if(rel1.getEsploso().equals("si")){
           		  adapter.addRelazione(rel1);
           	  }
           	 }else{
           		 if(object instanceof SessioneSala){
           			 SessioneSala ss = (SessioneSala) object;
           			 adapter.addSessione(ss);
           		 }else{
       		   	   
           	       if(!configurazione.getTypeEvento().equals("Game")){
           		  adapter.addSeparatorItem(object);
           	       }
           	 }
           	 }
           }
       	
       	// One tab per kept day, labelled with the day name, or with "Part 1", "Part 2" and so on
       	// in Game mode. The tab count is also the divisor for each tab's width.
       	for(int mtab=0;mtab<listaGiornos.size();mtab++){
   			    Giorno giornoinv = listaGiornos.get(mtab);
       if(!configurazione.getTypeEvento().equals("Game")){
       setupTab(new TextView(context), giornoinv.getName(),listaGiornos.size());
       }else{
    	   String partgiorno = "Part "+Integer.toString(mtab+1);
           setupTab(new TextView(context), partgiorno,listaGiornos.size());
       }
           }  

	    	// Installing the adapter in the ListFragment is what shows the rows. The tabs only
	    	// switch the data.
	    	setListAdapter(adapter);

	    	// Closes the progress dialog opened in creaVistaPrincipale, once the rows and tabs are
	    	// ready.
	    	dialog.dismiss();
	    
	    // Sponsor loading starts only now, because its listener adds the button to a layout
	    // already sized for it.
	    adapter.caricaimmagine();
    	}
    
			}

		  /**
		   * Loads the saved login for the current event. A missing file returns a new logData with
		   * loggato set to "". A stream that cannot be opened, or a failed read, returns a new
		   * empty logData. Only an IOException thrown while opening the stream propagates to the
		   * caller.
		   */
		  private logData readFromFile() throws OptionalDataException, IOException{
		     
		  	GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();  
		 	 logData data = new logData();
		 		 		 File filereg = new File(getActivity().getApplicationContext().getFilesDir(), "loguser"+configurazione.getCodNumEvento());
		 					FileInputStream fisma = null;
		 					try {
		 						fisma = new FileInputStream(filereg);
		 					} catch (FileNotFoundException e1) {
		 						 data.setLoggato("");
		 						 return data;
		 					}
		 					ObjectInputStream oos = null;
		 						 try {
		 								oos = new ObjectInputStream(fisma);
		 							} catch (StreamCorruptedException e) {
		 								e.printStackTrace();
		 							} catch (IOException e) {
		 								e.printStackTrace();
		 							}
		 				// A stream that could not be built ends here with the default object,
		 				// never reaching readObject.
		 				if(oos == null){
		 					return data;
		 				}
		 				try {
		 					try {
		 						data = (logData) oos.readObject();
		 						return data;
		 					} catch (OptionalDataException e) {
		 						e.printStackTrace();
		 						return data;
		 					} catch (IOException e) {
		 						e.printStackTrace();
		 						return data;
		 					}
		 				} catch (ClassNotFoundException e) {
		 					e.printStackTrace();				}
		 				return data;
		    
		 	    }

	/**
	 * The listener reads the espositore field when it is clicked, not when it is created, so it
	 * opens whichever sponsor is current at that moment.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {  
	    return new View.OnClickListener() { 
	        public void onClick(View v) {  
	        	
	        	CellaTabella cel = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					Espositore esposito = null;
					esposito = espositore;
					 
					Context cnl = getActivity().getBaseContext();
					cnlIntent = new Intent(cnl,SchedaEspositore.class);
					cel.setEspositore(esposito);
					cnlIntent.putExtra("espositore", cel);
					
					startActivityForResult(cnlIntent, 0);
	            
	        }  
	    };  
	} 
	/**
	 * Completion listener for the sponsor image. On the first successful load of each URI, it
	 * fades the image in over 500 ms and adds a full-width image button with the bitmap below the
	 * top button row; tapping it opens the sponsor card.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs already handled by this listener instance. A later load of the same URI does not
		 * add a second button.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {

				ImageView imageViewhead = (ImageView) view;
				GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
				int appHeigth = configurazione.getAppHeigth();
		    	int appWidth = configurazione.getAppWidth();
		    	int height_btn = (appHeigth * 80) / 800;
		    			
						Resources resources = context.getResources();
			    		
						int navigationBarHeight = 0;
			    		
						int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
						int resourceId2 = resources.getIdentifier("config_showNavigationBar", "bool", "android");
						
						if (resourceId2 > 0) {
			    		    Boolean show= resources.getBoolean(resourceId2)==true;
			    		    if(show){
			    		    if (resourceId > 0) {
			    		        navigationBarHeight = resources.getDimensionPixelSize(resourceId);
			    		        }
			    		    }
			    		}
						
				    boolean firstDisplay = !displayedImages.contains(imageUri);
				    if (firstDisplay) {
				    	FadeInBitmapDisplayer.animate(imageViewhead, 500);
				        displayedImages.add(imageUri);
				        
			          ImageButton sponsorButton= new ImageButton(context);
		        
		         // Example: app height 1600 and width 900 give h_btn_bot 142, so the button is 222
		         // px tall.
		         int h_btn_bot = (configurazione.getAppHeigth() * 80)/appWidth;
		        
		       sponsorButton.setImageBitmap(loadedImage);
		       int r = 255;
		       int g = 255;
		       int b = 255;
					GradientDrawable bordohead = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
			                Color.rgb(r, g, b), Color.rgb(r, g, b)});
			      
			           sponsorButton.setBackgroundDrawable(bordohead);
		     
			       sponsorButton.setAdjustViewBounds(true);
		  RelativeLayout.LayoutParams paramspesschem = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 
		 	paramspesschem.leftMargin = 0;
		 	// The button starts below the top button row, which is one tenth of the app height.
		 	paramspesschem.topMargin = height_btn;
		   paramspesschem.width = configurazione.getAppWidth();
		   paramspesschem.height = h_btn_bot+80;

				sponsorButton.setOnClickListener(goSponsor(sponsorButton));
				sponsorButton.setLayoutParams(paramspesschem);
				View vs = new View(getActivity());
				ViewGroup layout = (RelativeLayout) rootView.findViewById(R.id.layout);
				
				layout.addView(sponsorButton);
				
				int height = loadedImage.getHeight();
				int width = loadedImage.getWidth();
				Math.round(height * ((float) configurazione.getAppWidth() / width));
				
				}
			}
			
		}
		
	}
	
	/**
	 * Completion listener for session header backgrounds. Every successful load shows the bitmap
	 * centre-cropped. Only the first load of each URI fades in and writes the view and the bitmap
	 * to internal storage under "header" and "headerbitmap" keyed by the event code.
	 */
	private class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {

				ImageView imageViewhead = (ImageView) view;

				    // Tracked per listener instance, so each adapter's listener starts with an
				    // empty set.
				    boolean firstDisplay = !displayedImages.contains(imageUri);
				    if (firstDisplay) {

				    	imageViewhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    	imageViewhead.setAdjustViewBounds(false);
				    	imageViewhead.setImageBitmap(loadedImage);
				    	FadeInBitmapDisplayer.animate(imageViewhead, 500);
				        displayedImages.add(imageUri);
				        
				        String codT = ((GlobalClass)context).getCodNumEvento();
					
					try {
						// If writing fails, the bitmap is still shown, so the row never stays
						// blank because of storage.
						InternalStorage.writeObject(context,"header"+codT, view);
						InternalStorage.writeObject(context, "headerbitmap"+codT, loadedImage);
						
					} catch (IOException e) {
						imageViewhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    	imageViewhead.setAdjustViewBounds(false);
				    	imageViewhead.setImageBitmap(loadedImage);
						e.printStackTrace();
					}
				
				}
				// Runs for every load, including repeated URIs, so recycled image views always
				// receive the bitmap.
				imageViewhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    	imageViewhead.setAdjustViewBounds(false);
		    	imageViewhead.setImageBitmap(loadedImage);
			}
			
		}
		
	}
	
	/**
	 * A task holding a CellaTabella. Before running, it closes the loading dialog if one exists;
	 * in the background it reads the event code, title and language from the global configuration;
	 * and it returns true without using them.
	 */
	class getStatus extends AsyncTask{

		CellaTabella cellaUp = null;
		public getStatus(CellaTabella cell) {
			this.cellaUp = cell;
		}
		@Override
		protected void onPreExecute(){
	
			if(dialog != null)
				dialog.dismiss();
		}
		@Override
		protected Object doInBackground(Object... params) {
			
			String codice_evento = null;
			String evento = null;
			String lingua = null;
			 GlobalClass configurazione = (GlobalClass) context;
			 
			 codice_evento = configurazione.getCodiceEvento();
			 
			 evento = configurazione.getCodTitEvento();
			 
			 lingua = configurazione.getLanguage();
		
		return true;
		}
		
		@Override
		protected void onPostExecute(Object res){
			
		}
		
	}

}
