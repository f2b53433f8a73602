/*
 * Shows an event's saved business-card attendees as a list and lets the user open, delete or
 * export them as a CSV file. onResume clears the in-memory lists and starts FillDataTask. That
 * task reads the serialized attendee list from default SharedPreferences under a key tied to the
 * event number and copies it into listaRelatori and listaFiltrata. It then builds AttendeeAdapter,
 * whose rows are backed by the shared mData list. The delete action in onListItemClick and the
 * share menu action both read that same preference entry, so its order must match the list's row
 * order.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torrovia.parser.attendees.Attendee;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.config.Configurazione;
import info.parser.espositori.Espositore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Activity that owns every list and field below; the adapter, the load task and the image
 * listeners are inner classes that read and write these fields directly.
 */
public class AttendeesBusiness extends ListActivity {
	
	// *** Intent 
	public Intent cnlIntent=null;
	/**
	 * Set in onCreate from the active network info; only the sponsor banner code in onPostExecute
	 * reads it.
	 */
	boolean onLine=false;
	Bundle bundle=null;
	String scansione="";
	private ProgressDialog dialog;
	private AttendeeAdapter adapter;
	private ImageButton btn_back;
	// * Context
	private Context context=null;
	// * Offset paging
	private int currentPage = 0;
	private int previousTotal=0;
	int currentFirstVisibleItem=0;
	int currentVisibleItemCount=0;
	int currentTotItem=0;
	// * Variabili di lavoro
	private SwipeMenuListView pLista;
	String ustatus="";
	String statusRes="";
	String errorRes="";
	String stringText="";
	/**
	 * Backing store for AttendeeAdapter: holds Attendee rows and, in principle, String separator
	 * titles. It is cleared in onResume and refilled by addItem.
	 */
	ArrayList<Object> mData = new ArrayList<Object>();
	/**
	 * Last attendee tapped in onListItemClick; the "Open Profile" handler reads it later, so it
	 * must not be reset while the dialog is open.
	 */
	Attendee attendeeFound=new Attendee();
	int updatePos=0;
	int currentScrollState=0;
	boolean isLoading=true;
	private boolean loading = true;
	
	
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;
	DisplayImageOptions options;
	DisplayImageOptions optionsrel;
	private Menu mOptionsMenu;
	Espositore espositore=null;
	// *** Configurazione ***
	GlobalClass configurazione=null;
	//*********** Variabili per i documenti da salvare *****
	
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
    //************* Lista Relatori
    List listaRelatori = new ArrayList();
    //*** Filtro in search
	List listaFiltrata = new ArrayList();
	// * Lista dei relatori
	List<Attendee> listaRelatoris = new ArrayList<Attendee>();
	/**
	 * listaRelatoris holds the list as deserialized from preferences; listaRelatori is the
	 * accumulated copy with meetingAv set to "1".
	 */
	List<Attendee> listaAdd = new ArrayList<Attendee>();
	List<Attendee> listaFiltrata2 = new ArrayList<Attendee>();
	// Serve per avere il Singleton di ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoader2 ; 
	//*********** Variabili per il log *****
	logData log;

	/**
	 * listaFiltrata is what onListItemClick indexes into; FillDataTask replaces it with a plain
	 * copy of listaRelatori, so its index equals the row position.
	 */
	private EditText filterText = null;

	/**
	 * Reloads the list every time the activity returns to the foreground, for example after a
	 * profile has been added or edited in VistaRegBusiness.
	 */
	@Override
	public void onResume() {
		super.onResume();
		GlobalClass loaderconf = (GlobalClass) this.getApplicationContext();
		Configurazione configurazione=(Configurazione)loaderconf.getConfigurazione();
   	
   	
		// The lists are cleared before the task runs because doInBackground appends to
		// listaRelatori; without this, every resume would duplicate all rows.
		listaRelatoris.clear(); 
		
		listaRelatori.clear();
		
			
		listaFiltrata.clear();
		listaFiltrata2.clear();
		
		// This dialog is dismissed straight away and replaced by the one that onPreExecute shows.
		dialog = ProgressDialog.show(AttendeesBusiness.this, "Loading...", "Please wait...", true);
		mData.clear();
		// Loading runs off the UI thread; the adapter is only created in onPostExecute, so adapter
		// is null until the first load finishes.
		new FillDataTask().execute();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		GlobalClass loaderconf = (GlobalClass) this.getApplicationContext();
		Configurazione configurazione=(Configurazione)loaderconf.getConfigurazione();
		
		// Pairs with reportActivityStop in onStop so that Analytics counts the visible time of
		// this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Sets up the action bar, reads the saved download list, builds the bottom buttons, checks
	 * connectivity and reports the screen view. It must finish before onResume starts the load,
	 * because FillDataTask and the adapter use the fields set here.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendeesbusiness);
		
		
		//*** Carico la configurazione estratta dalla configurazione
    	GlobalClass loaderconf = (GlobalClass) this.getApplicationContext();
		// The list view is cast to SwipeMenuListView, so the layout's android.R.id.list element
		// must be of that type.
		pLista=(SwipeMenuListView)findViewById(android.R.id.list);

    	StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		
		//// *** Ottengo l'istanza della classe gestione log
		log=loaderconf.getLogData(this.getApplicationContext());
		// The context field is set only in the else branch further down; the Delete dialog handler
		// casts it to GlobalClass.
		this.configurazione=(GlobalClass)this.getApplicationContext();
		// Options for the sponsor banner image: a cell-background colour while loading, on an
		// empty URI or on failure, plus memory and disk caching and square corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella)
		.showImageForEmptyUri(R.color.sfondo_cella)
		.showImageOnFail(R.color.sfondo_cella)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();	
		((GlobalClass)this.getApplicationContext()).stoppamonitor();
		((GlobalClass)this.getApplicationContext()).stopparanging();
		
		
		
		//Carico il codice dell'evento
		GlobalClass globalarea = (GlobalClass) this.getApplicationContext();
    	String codNumEvento=globalarea.getCodNumEvento();
    	
    	// The configured colour components are stored as strings; a non-numeric value throws
    	// NumberFormatException here and aborts onCreate.
    	int r=Integer.parseInt(loaderconf.configurazione.getR());
    	int g=Integer.parseInt(loaderconf.configurazione.getG());
    	int b=Integer.parseInt(loaderconf.configurazione.getB());
		// *** Customizzo l'action bar ***
		@SuppressWarnings("deprecation")
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b)});
		// Aggiungo background
		getActionBar().setBackgroundDrawable(gd);
		
		// *** Aggiungo titolo
		getActionBar().setTitle("Back");
		// Rendo il colore del testo bianco
		Spannable text = new SpannableString(getActionBar().getTitle());
		// The title is set twice: first as plain "Back" so it can be read into a Spannable, then
		// as that span coloured white.
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// *** Rendo cliccabile l'application icon
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// A gradient from a colour to the same colour gives a solid action-bar background.
		getActionBar().setTitle(text);
		
		//** Seleziono e leggo i files salvati
		File savedDoc=new File(this.getApplicationContext().getFilesDir(), "listaDownload"+codNumEvento);
		// Reads the per-event "listaDownload" file from internal storage. Each step is skipped if
		// the previous one failed, so a missing or corrupt file leaves listaDownload as the empty
		// list it started as.
		FileInputStream fis = null;
		  try {
		    fis = new FileInputStream(savedDoc);
		  } catch (FileNotFoundException e) {
		    e.printStackTrace();
		  }
		  ObjectInputStream ois = null;
		  if (fis != null) {
		  try {
		    ois = new ObjectInputStream(fis);
		  } catch (StreamCorruptedException e) {
		    e.printStackTrace();
		  } catch (IOException e) {
		    e.printStackTrace();
		  }
		  }
		  if (ois != null) {
		  try {
			  // Unchecked cast: the file is expected to hold a serialized List of StoredFiles.
			  listaDownload = (List<StoredFiles>) ois.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    catch (ClassNotFoundException e) {
				e.printStackTrace();
		  }
		  }
		
		// Pulsanti in basso
		if(configurazione==null){
	    	// With no configuration, the user is sent to MainActivity with next view "0" instead
	    	// of building this screen's buttons.
	    	Context context = getBaseContext();
	    	Intent cnlIntent = new Intent(context, MainActivity.class);
	    	cnlIntent.putExtra("prossimavista", "0");
	    	startActivityForResult(cnlIntent,0);	
	    	
	    }
		else{
			// Builds the shared bottom buttons on the content root; BottoniBassi gets this
			// activity so that it can attach handlers.
			BottoniBassi cV =new BottoniBassi();
			// Creo i bottoni comuni
			cV.creaBottoniBassi(this.findViewById(android.R.id.content), this.getResources(), this);
			// Storing the application context here is what later lets the Delete handler cast
			// context to GlobalClass.
			context=this.getApplicationContext();
			ConnectivityManager conManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conManager.getActiveNetworkInfo();
			// isConnectedOrConnecting counts a connection that is still being set up as online.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) 
			  {
			        onLine= true;
			  } 
			else { 
			       onLine=false;
			  }
		}
		// *** Invio alle statistiche
		try{
		      // Screen name example: event number "12" gives "12-AttendeesBusiness". Any failure
		      // is shown as a toast rather than crashing the activity.
		      Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
		      t.setScreenName(codNumEvento+"-AttendeesBusiness");
		      t.send(new HitBuilders.ScreenViewBuilder().build());
		      }
		      catch(Exception e)
		      { Toast.makeText(this.getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();}
		
	}
	
	
	
	
	 /**
	  * Splits a string on any of the delimiter characters and drops empty tokens, so "a,,b" with
	  * "," gives ["a","b"]. An empty subject gives an empty array.
	  */
	 public static String[] SplitUsingTokenizer(String subject,String delimiters) {
         
	     StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	     // The capacity is only a hint; the subject length is an upper bound on the token count.
	     ArrayList<String> arrTkn = new ArrayList<String>(subject.length());
	     while (strTkn.hasMoreTokens()) {
	         arrTkn.add(strTkn.nextToken());
	     }
	     return arrTkn.toArray(new String[0]);

	 }

	/**
	 * Builds a click handler for a bottom button that sends the button's tag to MainActivity as
	 * the view to open next.
	 */
	@SuppressWarnings("deprecation")
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
	    return new View.OnClickListener() {
	    	
	        @Override
	        public void onClick(View v) {
	           	
	        	GlobalClass globalarea = (GlobalClass) AttendeesBusiness.this.getApplicationContext();
	    		int r=globalarea.getR();
	        	int g=globalarea.getG();
	        	int b=globalarea.getB();
	        	// The tag must be a String; any other tag type throws ClassCastException on click.
	        	String option=(String)button.getTag();
	        	// The two background calls run back to back, so the button ends up in the
	        	// configured colour.
	        	button.setBackgroundColor(Color.LTGRAY);
	        	button.setBackgroundColor(Color.rgb(r, g, b));
	        	System.out.println(option);
	        	Context context = getBaseContext();
	        	Intent cnlIntent = new Intent(context, MainActivity.class);
	        	cnlIntent.putExtra("prossimavista", option);
	        	startActivityForResult(cnlIntent,0);
	        	
	        }
	    };
	}
	
	/**
	 * Handles a tap on a row. Separator strings are ignored; an attendee opens a dialog that
	 * offers its profile or deletes it. The position is used as the same index in the stored
	 * preference list and in all the in-memory lists.
	 */
	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		
		final int pos=position;
		// Works only because listaFiltrata is never filtered or sorted, so row position and list
		// index stay equal.
		Object o = listaFiltrata.get(position);
		if (o instanceof String) {
		
			
}
			else{
				attendeeFound=(Attendee)o;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendeesBusiness.this); 
	     		// Setting Dialog Message 
	     		alertDialog.setMessage("");
	     		// Setting Dialog Title 
	     		alertDialog.setTitle(attendeeFound.getName()+" "+attendeeFound.getSurname()); 
	     		
	     		// "Open Profile" copies every Attendee field into a RelatoreBio. It wraps that in
	     		// a CellaTabella because VistaRegBusiness reads the extra "relatore" in that form.
	     		alertDialog.setNegativeButton("Open Profile", new DialogInterface.OnClickListener() { 
	     		
	     		public void onClick(DialogInterface dialog, int which) { 
			     		
			     			Attendee attd=attendeeFound;
			     			RelatoreBio relatore=new RelatoreBio();
			     			relatore.setCellulare(attd.getCellulare());
			     			relatore.setCitta(attd.getCitta());
			     			relatore.setCodrelgogo(attd.getCodrelgogo());
			     			relatore.setDesc(attd.getDesc());
			     			relatore.setFacebook(attd.getFacebook());
			     			relatore.setGoogle(attd.getGoogle());
			     			relatore.setInfo(attd.getInfo());
			     			relatore.setLinkedin(attd.getLinkedin());
			     			relatore.setMail(attd.getMail());
			     			relatore.setMail_address(attd.getEmail_address());
			     			relatore.setName(attd.getName());
			     			relatore.setNomeazienda(attd.getNomeazienda());
			     			relatore.setPaese(attd.getPaese());
			     			relatore.setRuoloazienda(attd.getRuoloazienda());
			     			relatore.setSurname(attd.getSurname());
			     			relatore.setTelefono(attd.getTelefono());
			     			relatore.setTwitter(attd.getTwitter());
			     			relatore.setUrl(attd.getUrl());
			     			relatore.setWeb(attd.getWeb());
			     			relatore.setAdditionalFields(new ArrayList<>());
			     			relatore.setAdditionalFields(attd.getAdditionalFields());
		     				
			     			CellaTabella cella=new CellaTabella(0, null, null, null, null, null, null, null, null, null,null);
			     			Context context = getBaseContext();
			     			Intent cnlIntent = new Intent(context, VistaRegBusiness.class);
			     			cella.setRelatorebio(relatore);
			     			cnlIntent.putExtra("relatore", cella);
			     			// The position is passed as a String so VistaRegBusiness can tell
			     			// which stored entry is being edited.
			     			cnlIntent.putExtra("position", String.valueOf(pos));
			     			startActivityForResult(cnlIntent,0);
			     			
			     			
			     			
			     			
			     		} 
			     		}); 
	     		// "Delete" removes the entry from the persisted list first and then from each
	     		// in-memory list at the same index, keeping the rows and storage in step.
	     		alertDialog.setPositiveButton("Delete", new 
	     		DialogInterface.OnClickListener() { 
	     		@Override 
	     		public void onClick(DialogInterface dialog, int which) { 
	     			// Relies on the context field holding the application context from onCreate.
	     			GlobalClass loaderconf = (GlobalClass) context;
	           	    String codiceEvento=loaderconf.getCodiceEvento();
	        		String codTitEvento=loaderconf.getCodTitEvento();
	        		String language=loaderconf.getLanguage();
	        		ArrayList<Object> restoredData=new ArrayList<Object>();
	        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AttendeesBusiness.this.getApplicationContext());
	        		try {
	        		   // The default value is the serialized form of an empty list, so a missing
	        		   // key goes through the same deserialize path as stored data.
	        		   restoredData =(ArrayList<Object>)ObjectSerializer.deserialize(prefs.getString("listaRelatoriBusiness"+loaderconf.getCodNumEvento(), ObjectSerializer.serialize(new ArrayList<Object>())));
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		} catch (ClassNotFoundException e) {
	        			e.printStackTrace();
	        		}
	        		// Index example: tapping row 2 removes element 2 from the stored list, which
	        		// is the same attendee because FillDataTask built the rows in stored order.
	        		restoredData.remove(position);
	        		SharedPreferences.Editor editprefs = prefs.edit();
	        		try {
						editprefs.putString("listaRelatoriBusiness"+loaderconf.getCodNumEvento(), ObjectSerializer.serialize(restoredData));
					} catch (IOException e) {
						e.printStackTrace();
					}
	        		// commit writes synchronously, so the next FillDataTask read already sees the
	        		// deletion.
	        		editprefs.commit();
	        		
	        		// All four lists must lose the same index. mData is the adapter's store, and
	        		// notifyDataSetChanged redraws the list without reloading.
	        		listaRelatori.remove(position);
	        		listaRelatoris.remove(position);
	        		
	        		listaFiltrata.remove(position);
	        		mData.remove(position);
	        		adapter.notifyDataSetChanged();
	         		
	     		} 
	     		}); 
	     		// Showing Alert Message 
	     		AlertDialog alertdialog=alertDialog.create(); 
	     		alertdialog.show();  
					
				}			
			}

	/**
	 * Builds a click handler that opens the exhibitor page for the current espositore, wrapped in
	 * a CellaTabella under the extra "espositore".
	 */
	View.OnClickListener goSponsor(final ImageButton button) {  
	    return new View.OnClickListener() {
	    	
	        @Override
	        public void onClick(View v) {
	        	
	           	CellaTabella cella=new CellaTabella(0, null, null, null, null, null, null, null, null,null);
	        	// Recupero l eventuale sponsor 
	        	Espositore espo=espositore;
	        	
	        	
	        	Context context = getBaseContext();
	        	// Assigns the cnlIntent field rather than a local variable.
	        	cnlIntent = new Intent(context, SchedaEspositore.class);
	        	cella.setEspositore(espo);
	        	cnlIntent.putExtra("espositore", cella);
	        	startActivityForResult(cnlIntent,0);
	        }
	    };
	}
	
	
	/**
	 * Loads the stored attendees on a background thread and builds the list UI on the main thread
	 * afterwards.
	 */
	class FillDataTask extends AsyncTask<Object, Object, Object> {

		
		
		/**
		 * Dismisses any dialog left over, for example the one shown in onResume, so only one
		 * progress dialog stays on screen.
		 */
		@Override
		protected void onPreExecute() {
			
			if(dialog != null) 
			{
			  	dialog.dismiss();	
			}
            dialog = ProgressDialog.show(AttendeesBusiness.this, "Loading...", "Please wait...", true);
            
        }

		/**
		 * Reads the per-event preference entry, sets meetingAv to "1" on each attendee and appends
		 * them to listaRelatori. The result value is ignored by onPostExecute.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {
			
			GlobalClass globalarea = (GlobalClass) AttendeesBusiness.this.getApplicationContext();
	    	String codNumEvento=globalarea.getCodNumEvento();
			
			// Incremento pagina
        	currentPage ++;
        	
		    // isLoading stays true until onPostExecute finishes building the adapter.
		    isLoading=true;
		    
			// * Inizializzo la preference
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AttendeesBusiness.this.getApplicationContext());
	    	// On an IOException or ClassNotFoundException, listaRelatoris keeps its earlier
	    	// contents, which onResume has just cleared.
	    	try {
	    	   listaRelatoris =(ArrayList<Attendee>)ObjectSerializer.deserialize(prefs.getString("listaRelatoriBusiness"+globalarea.getCodNumEvento(), ObjectSerializer.serialize(new ArrayList<Attendee>())));
	    	   
	    	} catch (IOException e) {
	    	    e.printStackTrace();
	    	} catch (ClassNotFoundException e) {
	    	    e.printStackTrace(); 
	    	}
	    	Attendee open=new Attendee();
	    			
	    	// Each element is cast to Attendee; the stored list holds only attendees, so the loop
	    	// has no separator case.
	    	for (int i = 0; i < listaRelatoris.size(); i++) {
	    		
	    		Attendee att=new Attendee();

	    		Object o = listaRelatoris.get(i);
	    		
	    		att= (Attendee)o;
	    		
	    		att.setMeetingAv("1");
	    		
    			listaRelatori.add(att);
	    	}
	    	
			// A new list each time, so listaFiltrata and listaRelatori can later be changed
			// independently by the same index.
			listaFiltrata=new ArrayList<Object>(listaRelatori);  
		    
		
			return true;
		}

		/**
		 * Runs on the UI thread. It fills a new adapter, lays out the optional sponsor banner and
		 * list margins, installs the adapter and closes the progress dialog.
		 */
		@Override
		protected void onPostExecute(Object msg) {
			
			//*** Carico l immagine di background
			AnimateFirstDisplayListener caricaImageBackListener = new AnimateFirstDisplayListener();
		 	// Recupero l'altezza del dispositivo
			adapter = new AttendeeAdapter();
			// Margins scale with the stored app height; for example, a height of 1600 gives
			// marginLista = 80*1600/800 = 160 px.
			GlobalClass loaderconf = (GlobalClass) AttendeesBusiness.this.getApplicationContext();
			
			int height=loaderconf.getAppHeigth();
			
			int marginLista=(80*height)/800;
			
			int variabile=(50*height)/800;
			// String entries would be separators; only Attendee entries become rows, each added to
			// mData through addItem.
			for(int j=0; j < listaFiltrata.size(); j++) {
				
					Object o = listaFiltrata.get(j);
					if (o instanceof String) {
						
					} 
					else {
						Attendee att=(Attendee)o;
						adapter.addItem(att);
						
					}
					
				}
			    
				   	
				    // When espositore is null, its initial value, the list only gets a bottom
				    // margin.
				    if(espositore!=null){
					   	// Online with a banner URL: the banner is loaded as an image; otherwise a
					   	// grey clickable strip with an icon and the exhibitor name is built.
					   	if((onLine)&&(!espositore.getUrl().equals(""))){
					   	int appHeigth=configurazione.getAppHeigth();
					   	// Example: appHeigth 1136 gives dim 60, so the list's top margin becomes
					   	// 125.
					   	int dim=(60*appHeigth)/1136;
				    	// This ImageView is only the load target; AnimateFirstDisplayListener adds
				    	// its own ImageButton showing the loaded bitmap.
				    	ImageView sfondo=new ImageView(context);
				    	imageLoader.displayImage(espositore.getUrl(), sfondo, options,caricaImageBackListener);
				    	
						// Devo spostare il margin
				    	ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					    marginLayoutParams.setMargins(0, dim+65,0,0);
				    		
				    	}
					   	else{
					   		
					   		int appHeigth=configurazione.getAppHeigth();
						   	// Example: appHeigth 2272 gives 60, so the strip is 150 px tall and
						   	// the list starts 155 px from the top.
						   	int dim_background =(30*appHeigth)/1136;
							ImageButton btn_sfondo=new ImageButton(context);
							@SuppressWarnings("deprecation")
							GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(246,242,242),Color.rgb(246,242,242)});
							btn_sfondo.setBackgroundDrawable(gradient2);
							// The strip is pinned to the bottom of the R.id.layout RelativeLayout,
							// full app width, and its click opens the sponsor page.
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);             
							// Aggiungo listener
							btn_sfondo.setOnClickListener(goSponsor(btn_sfondo));
							btn_sfondo.setLayoutParams(lp);
							lp.leftMargin = 0;
							lp.topMargin = 90;
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
							lp.width=configurazione.getAppWidth();
							lp.height=dim_background+90;
							btn_sfondo.setLayoutParams(lp);
							View myLayout=new View(context);
							
							RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.layout);
							baseLayout.addView(btn_sfondo);
							
							ImageView sponsor=new ImageView(context);
							RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);             
														
							lp2.leftMargin = 20;
							lp2.topMargin = 90;
							lp2.width=50;
							lp2.height=50;
							sponsor.setLayoutParams(lp2);
							// Looks up the drawable "iconag6" by name at run time; if it is
							// missing, the identifier is 0 and no image is shown.
							sponsor.setImageResource(getResources().getIdentifier(getPackageName() +     ":drawable/" + "iconag6", null, null));
							baseLayout.addView(sponsor);
							TextView nome=new TextView(context);
							RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);             
														
							lp3.leftMargin = 80;
							lp3.topMargin = 95;
							lp3.width=200;
							lp3.height=50;
							nome.setLayoutParams(lp3);
							nome.setText(espositore.getName());
							nome.setTextColor(Color.rgb(85,85,85));
							
							baseLayout.addView(nome);
							
							// Devo spostare il margin
					    	ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
						    // The top margin clears the strip, and the bottom margin marginLista
						    // keeps the last rows above the bottom buttons.
						    marginLayoutParams.setMargins(0, dim_background+95,0,marginLista);
							
					   	}
				    }
				    else{
						// Devo spostare il margin
				    	ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					    marginLayoutParams.setMargins(0, 0,0,marginLista);
			    		
				    }
				   
					//*** Versione lista 
					setListAdapter(adapter);
			    	
					// The adapter is installed before the flag is cleared, so a reader never sees
					// isLoading false while the list has no adapter.
					isLoading=false;
			
			// dialog is the one shown in onPreExecute; dismissing it here ends the loading state.
			dialog.dismiss();
			
						
		}
		}
	// * Classi di utilità della lista
	public static class ViewHolder {
		/**
		 * Row view cache stored as the convertView tag so that recycled rows skip findViewById.
		 */
		public TextView textView;
		public TextView iniziali;
		public TextView textView2;
		public TextView textView3;
		public  ImageView image;
		public ImageView logged;
		public ImageView login;
		/**
		 * Set to the row's position each time the row is bound.
		 */
		public int position;
	}

	/**
	 * Adapter over the activity's mData list. It has two row kinds: attendee rows and separator
	 * rows, which are the positions recorded in mSeparatorsSet.
	 */
	class AttendeeAdapter extends BaseAdapter {
		 
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_SEPARATOR2 = 2;
		/**
		 * Equals 2, matching the two values getItemViewType can return.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		/**
		 * new CaricaImmagineRel() creates the nested listener class defined below; one instance is
		 * shared by all rows of this adapter.
		 */
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
		@SuppressWarnings(value = { "all" })

		private TreeSet mSeparatorsSet = new TreeSet();

		/**
		 * Inflater taken from the activity; rows are inflated with a null parent.
		 */
		private LayoutInflater mInflater;

		/**
		 * imageLoader2 is assigned here but rows load images through imageLoader; both come from
		 * the same singleton.
		 */
		public AttendeeAdapter() {
			mInflater = (LayoutInflater)AttendeesBusiness.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader2 = ImageLoader.getInstance();
			
			}

		/**
		 * Appends to the shared mData and refreshes, so onPostExecute triggers one refresh per
		 * attendee.
		 */
		public void addItem(final Attendee item) {

			// mData belongs to the activity, so the Delete handler can remove rows from it
			// directly before calling notifyDataSetChanged.
			mData.add(item);
			notifyDataSetChanged();
		}
		
		public void cleardata() {

			mData.clear();
			
		}

		/**
		 * Records the separator's index, mData.size() - 1, so that getItemViewType can recognise
		 * it. Positions are not shifted if earlier items are removed later.
		 */
		public void addSeparatorItem(final String item) {

			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			// Refresh after the set update so the separator renders with its own layout.
			notifyDataSetChanged();
		}

		/**
		 * Example: after addItem, addSeparatorItem and addItem, position 1 is TYPE_SEPARATOR and
		 * positions 0 and 2 are TYPE_ITEM.
		 */
		@Override
		public int getItemViewType(int position) {

			// Autoboxed Integer lookup in the TreeSet of separator indexes.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {

			// ListView keeps separate recycle pools per type, so a separator view is never handed
			// back for an attendee row.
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
		 * Binds one row: it builds or reuses the row view, then fills either the attendee fields
		 * or the separator title.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Profile image options: placeholder while loading, on an empty URI or on failure, and
			// rounded corners with radius 90.
			optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.build();
			// ViewHolder type matches the view type, because the recycled view comes from the pool
			// of the same type.
			ViewHolder holder = null;
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			// A new row inflates the layout for its type and caches its child views; a recycled
			// row reuses the cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.speaker_cella_attendee_meeting, null);
					holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
					holder.login = (ImageView) convertView.findViewById(R.id.online);
					holder.logged = (ImageView) convertView.findViewById(R.id.logged);
					holder.textView = (TextView)convertView.findViewById(R.id.orario);
					holder.iniziali = (TextView)convertView.findViewById(R.id.iniziali);
					holder.textView2 = (TextView)convertView.findViewById(R.id.location);
					holder.textView3 = (TextView)convertView.findViewById(R.id.indirizzo);
					break;
				case TYPE_SEPARATOR:
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.separator_list_item, null);
					holder.textView = (TextView)convertView.findViewById(R.id.description);
					break;
				}
				// The tag is what the else branch reads back on reuse.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Every recycled field is written on each bind so that values from an earlier row
			// never show through.
			switch (type) {
			case TYPE_ITEM:
				
				// Requires getUrl, getName, getSurname, getLogged, getArrived and the location
				// fields to be non-null, since they are compared with equals.
				Attendee item=(Attendee)mData.get(position);
				 //** Caricamento immagine del profilo
				 
				if(!item.getUrl().equals("")){
					// The image tag holds the URL; the shared listener fades the image in the
					// first time that URL loads.
					imageLoader.displayImage(item.getUrl(), holder.image, optionsrel,caricaImageRelListener);
					holder.image.setTag(item.getUrl());
					holder.iniziali.setText("");
					holder.position = position;
					//*** C 'è lo sfondo con l'immagine
					holder.image.setAlpha(1f);
					
				}
				else{
					// With no photo, the image gets a transparent drawable over a rounded
					// background in the configured colour, with the initials on top.
					holder.image.setImageResource(R.drawable.trasparente);
					GradientDrawable drawable = new GradientDrawable();
					drawable.setCornerRadius(90);
					// Ricavo il colore dalla configurazione
			    	GlobalClass loaderconf = (GlobalClass) AttendeesBusiness.this.getApplicationContext();
					Configurazione configurazione1=(Configurazione)loaderconf.getConfigurazione();
			    	
			    	// The colour is re-read from the configuration on every bind; a non-numeric
			    	// component throws here.
			    	int r=Integer.parseInt(configurazione1.getR());
			    	int g=Integer.parseInt(configurazione1.getG());
			    	int b=Integer.parseInt(configurazione1.getB());
					
					drawable.setColor(Color.rgb(r,g,b));
					// Trasparenza casuale tra 0.3 e 0.7, arrotondata a un decimale
					float random = 0.3f + ThreadLocalRandom.current().nextFloat() * (0.7f - 0.3f);
					// nextFloat is below 1, so random lies in [0.3, 0.7); the clamp keeps it
					// strictly below 0.7.
					if(random>=0.7f){
						random=Float.intBitsToFloat(Float.floatToIntBits(0.7f) - 1);
					}
					// Going through Float.toString avoids binary float noise before rounding.
					BigDecimal valore=new BigDecimal(Float.toString(random));
					// Rounding example: 0.649 becomes 0.6 and 0.65 becomes 0.7, so the alpha is
					// one of 0.3 to 0.7 in steps of 0.1. It changes each time the row is bound.
					valore = valore.setScale(1, BigDecimal.ROUND_HALF_UP);
					random=valore.floatValue();
					holder.image.setAlpha(random);
					holder.image.setBackgroundDrawable(drawable);
					// Initials example: name "Jo" and surname "Li" give "JL"; an empty name gives
					// only the surname initial.
					String acronimo="";
					if(!item.getName().equals("")) 
					{
						acronimo=item.getName().substring(0, 1);	
					}
										
					if(!item.getSurname().equals("")) 
					{
						acronimo=acronimo+item.getSurname().substring(0, 1);	
					}
					holder.iniziali.setText(acronimo);
					holder.iniziali.setTextColor(Color.WHITE);
					holder.position = position;
					
				}
				
				// logged "1" shows the view held in login, and arrived "1" shows the view held in
				// logged; any other value hides them while keeping their space.
				if(item.getLogged().equals("1")){
					holder.login.setVisibility(View.VISIBLE);
				}  
				else{
					holder.login.setVisibility(View.INVISIBLE);	
				}
				if(item.getArrived().equals("1")){
					holder.logged.setVisibility(View.VISIBLE);
				}
				else{
					holder.logged.setVisibility(View.INVISIBLE);
				}
				// The title is shown as "surname name".
				holder.textView.setText(item.getSurname()+" "+item.getName());
				String ruolo=item.getRuoloazienda();
				String ditta=item.getNomeazienda();
				if(item.getName().equals("Ottavia")){
					//*** Test stoppato
				}
				// Both detail lines are cleared first so that recycled rows never keep text from
				// another attendee.
				holder.textView2.setText("");
				holder.textView3.setText("");
				// With no role and no company, only the location line is filled: "City (Country)",
				// "(Country)", "City", or left empty when both are empty.
				if((ruolo.equals(""))&&(ditta.equals(""))){
					// Both city and country present: "City (Country)".
					if((!item.getCitta().equals(""))&&(!item.getPaese().equals(""))){
						holder.textView3.setText(item.getCitta()+" ("+item.getPaese()+")");
						
					}
					else{
						// Runs only when at least one of city or country is set.
						if(!((item.getCitta().equals(""))&&(item.getPaese().equals("")))){
							if((item.getCitta().equals(""))&&(!item.getPaese().equals(""))){
								holder.textView3.setText("("+item.getPaese()+")");
							}
							else{	
							holder.textView3.setText(item.getCitta());
						}
					}
				}
			}
			else{
				// Role empty and company set: the company alone is shown.
				if(item.getRuoloazienda().equals("")&&(!item.getNomeazienda().equals(""))){
					if(!item.getRuoloazienda().equals("")){
						holder.textView2.setText(item.getRuoloazienda());
					}
					else{
						holder.textView2.setText(item.getNomeazienda());
						
					}
				}
				
				else{
					// Every other case joins them with "-"; for example, role "CTO" with company
					// "" gives "CTO-".
					holder.textView2.setText(item.getRuoloazienda()+"-"+item.getNomeazienda());
				}
				// Same location rules as the branch above.
				if((!item.getCitta().equals(""))&&(!item.getPaese().equals(""))){
					holder.textView3.setText(item.getCitta()+" ("+item.getPaese()+")");
					
				}
				else{
					if(!((item.getCitta().equals(""))&&(item.getPaese().equals("")))){
						if((item.getCitta().equals(""))&&(!item.getPaese().equals(""))){
							holder.textView3.setText("("+item.getPaese()+")");
						}
						else{
							holder.textView3.setText(item.getCitta());
						}
					}
				}
			}
				break;
			case TYPE_SEPARATOR:
				
				// Separator rows hold a String in mData, shown as the section title.
				String itemSeparator = (String)mData.get(position);
				holder.textView.setText(itemSeparator);
				break;
			
			}
			
			return convertView;
		}
	
		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}
		/**
		 * Fades in each profile image the first time its URI finishes loading. The URI set lives
		 * on the listener, and a new adapter creates a new listener, so the fade repeats after
		 * each reload.
		 */
		private class CaricaImmagineRel extends SimpleImageLoadingListener {
			
			/**
			 * Synchronized because the image loader can call back from threads other than the UI
			 * thread.
			 */
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
			

			/**
			 * A null bitmap means nothing was decoded, so no fade is run.
			 */
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					
					
					// contains checks before add, so one URI fades once per listener instance.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
						
						
						
					}
				}
			}
			
		}
	}

	/**
	 * Handles the sponsor banner load. On the first successful load of a URI, it fades the target
	 * and adds a clickable ImageButton showing the bitmap at the bottom of the layout.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	
		/**
		 * URIs already shown by this listener; onPostExecute creates a new listener on each load.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
		@SuppressWarnings("deprecation")
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Nothing is added when the bitmap is null, so a failed banner load adds no button.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The button is added only on the first display, so a repeated callback for the
				// same URI does not stack buttons.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					ImageButton btn_sfondo=new ImageButton(context);
					
					// Devo aggiungere il layout relativo
					// Devo definire le dimensioni per il pulsante
					// Tutto dipende dall'altezza del dispositivo
					int appHeigth=configurazione.getAppHeigth();
					// Example: appHeigth 1136 gives dim 60, so the button is 144 px tall including
					// the 84 px offset.
					int dim=(60*appHeigth)/1136;
					btn_sfondo.setImageBitmap(loadedImage);
					@SuppressWarnings("deprecation")
					GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(246, 242, 242),Color.rgb(246,242,242)});
					btn_sfondo.setBackgroundDrawable(gradient2);
					btn_sfondo.setAdjustViewBounds(true);
					// Pinned to the parent bottom, full app width, and its click opens the sponsor
					// page through goSponsor.
					RelativeLayout.LayoutParams  lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = 0;
					lp.topMargin = 84;
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
					lp.width=configurazione.getAppWidth();
					lp.height=dim+84;
					// Aggiungo listener
					btn_sfondo.setOnClickListener(goSponsor(btn_sfondo));
					btn_sfondo.setLayoutParams(lp);
					
					View myLayout=new View(context);
					
					// Requires R.id.layout in this activity's layout to be a RelativeLayout;
					// otherwise the cast throws.
					RelativeLayout baseLayout = (RelativeLayout)findViewById(R.id.layout);
					baseLayout.addView(btn_sfondo);
					
					
					// ** Immagine
					// Calcolo l altezza verticale
					int height = loadedImage.getHeight();
					int width = loadedImage.getWidth();
					
					float ratio = (float) configurazione.getAppWidth()/(float)width;
					
					float scaledHeightf=(float)height*ratio;
					
					int scaledHeight=Math.round(scaledHeightf);
				    
				}
			}
		}
		}
	
	
	
	
	/**
	 * Converts dp to pixels using the screen density and truncates; for example, 16 dp at density
	 * 2.0 gives 32.
	 */
	private int dp2px(final int dp) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Handles action-bar items: Up goes back, add opens an empty registration screen, QR opens the
	 * scanner and share exports the stored attendees as CSV. Handled items return true; anything
	 * else goes to the superclass.
	 */
	@Override
	@SuppressWarnings("unused")
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		
			// Handle item selection
			switch (item.getItemId()) {
			// The app icon is enabled as Up in onCreate, and it behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				break;
			// VistaRegBusiness is started without a "relatore" extra.
			case R.id.addatt:
				Context context = getBaseContext();
				cnlIntent = new Intent(context, VistaRegBusiness.class);
				startActivityForResult(cnlIntent,0);
				break;
			// Opens the QR scanner; when the user returns, onResume reloads any attendee it
			// stored.
			case R.id.action_qr:
					
					context = getBaseContext();
					cnlIntent = new Intent(context, ScanCheckBusiness.class);
				    startActivityForResult(cnlIntent,0);
					
				break;
			// Exports from the stored preference list rather than the on-screen lists, so the file
			// matches storage.
			case R.id.share:
				   GlobalClass loaderconf = (GlobalClass) this.getApplicationContext();
				   SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
						ArrayList<Object> restoredData=new ArrayList<Object>();
							try {
							   // A failed read leaves restoredData empty, which produces an empty
							   // file.
							   restoredData =(ArrayList<Object>)ObjectSerializer.deserialize(prefs.getString("listaRelatoriBusiness"+loaderconf.getCodNumEvento(), ObjectSerializer.serialize(new ArrayList<Object>())));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
							// Creo la cartella
							//
							// Create a new folder in SD Card
							//
							File savedDoc = new File(Environment.getExternalStorageDirectory(), "contacts");
							// mkdir returns false when the folder already exists; the result is
							// ignored and the file is still written inside it.
							savedDoc.mkdir();
							// Create a new textfile with columns name, surname, email_address, citta, paese, ruoloazienda, nomeazienda, note
							File csvfile = new File(savedDoc.getPath(), loaderconf.getCodNumEvento()+"contatti"+".csv");
							FileWriter fileWriter = null;
					        final String NEW_LINE_SEPARATOR = "\n";
						
		        		// A write error is only printed; the finally block still shares whatever
		        		// was written if the writer was opened.
		        		try {
		        			// create FileWriter object with file as parameter
							fileWriter = new FileWriter(csvfile);
							// Each element is cast to Attendee.
							for (int j=0;j<restoredData.size();j++){
								Attendee att=new Attendee();
								Object o=restoredData.get(j);
								// Creo la riga di dati
								att=(Attendee)o;
								// Row format: name;surname;email;city;country;role;company;note;
								// with a ";" after every field, including the last. Values are
								// written as they are, without quoting.
								fileWriter.append(att.getName());
								fileWriter.append(";");
								fileWriter.append(att.getSurname());
								fileWriter.append(";");
								fileWriter.append(att.getEmail_address());
								fileWriter.append(";");
								fileWriter.append(att.getCitta());
								fileWriter.append(";");
								fileWriter.append(att.getPaese());
								fileWriter.append(";");
								fileWriter.append(att.getRuoloazienda());
								fileWriter.append(";");
								fileWriter.append(att.getNomeazienda());
								fileWriter.append(";");
								fileWriter.append(att.getNote());
								fileWriter.append(";");
								// Rows end with a bare "\n".
								fileWriter.append(NEW_LINE_SEPARATOR);
								
								
							}
							
							System.out.println("CSV file was created successfully !!!");
							
						} catch (Exception e) {
							System.out.println("Error in CsvFileWriter !!!");
							e.printStackTrace();
						} finally {
							
							// Sharing happens only when the writer was created; if the FileWriter
							// constructor failed, nothing is shared.
							if (fileWriter != null) {
							try {
								fileWriter.flush();
								fileWriter.close();
								Uri u1 = null;
								
								    u1 = Uri.fromFile(csvfile);
								    if(u1==null){
								    	Toast.makeText(this, "No File detected", Toast.LENGTH_LONG).show();
								    	
								    }
								    else{
								    	//*** Permetto la condivisione
								    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
								    	// Sent as plain text with the CSV attached through
								    	// EXTRA_STREAM.
								    	sendIntent.setType("text/plain");
								    	String email="";
								    	String titolo="";
								    	// The recipient list holds one empty address, so the user
								    	// fills in the recipient in the chosen app.
								    	sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
								    	// Subject example: configuration name "Expo" gives "[Expo]
								    	// Contacts".
								    	titolo="["+loaderconf.getConfigurazione().getName()+"] "+"Contacts";
								    	sendIntent.putExtra(Intent.EXTRA_SUBJECT, titolo);
								    	if(csvfile.exists()){
											csvfile.canRead();
										}
								    	// The chooser lets the user pick the sending app every
								    	// time, even if a default is set.
								    	sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(csvfile)); 
									    startActivity(Intent.createChooser(sendIntent, "Choose an email Provider"));
								    	
								    }
							} catch (IOException e) {
								System.out.println("Error while flushing/closing fileWriter !!!");
								e.printStackTrace();
							}
							}
			         
						}
					
				
				
				break;
				
				
		// Unhandled items go to the default handling.
		default:
			return super.onOptionsItemSelected(item);
	
	
		}
		// Returning true marks the item as handled.
		return true;
		
	}
	
	
	/**
	 * Inflates the businesscard menu, whose items R.id.addatt, action_qr and share are handled in
	 * onOptionsItemSelected, and keeps a reference to it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
        // Inflates into the menu the system passes in; the reference is stored so the items can be
        // reached later.
        getMenuInflater().inflate(R.menu.businesscard, menu);
        this.mOptionsMenu = menu;
        MenuItem cita = this.mOptionsMenu.getItem(0);
        return true;
    }

	
	
	/**
	 * Has no body; row taps are handled by onListItemClick.
	 */
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		
	}
}
