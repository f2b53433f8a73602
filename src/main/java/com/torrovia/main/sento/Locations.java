/*
 * Shows the event's places as a list grouped under their type headings, with an optional sponsor
 * banner and a row of bottom navigation buttons. onCreateView checks connectivity, shows a
 * progress dialog and starts FillDataTask, which on a worker thread parses attendees and
 * deserializes the cached types and daily schedules. Its onPostExecute fills ListAdapter and the
 * parallel listaFiltrata, sets the list margins and asks the adapter to fetch the sponsor image,
 * whose listener adds the banner. The fields listaType, listaGiorno, espositore, onLine and
 * caricato are written by earlier steps and read by later ones. Tapping a place row opens its
 * sheet, and tapping a heading row opens a map of that type's places.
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
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.attendees.RelazioneAttendees;
import com.torrovia.parser.mappe.MappeParser;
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
import info.parser.programmi.Sala;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Locations extends ListFragment implements
		AdapterView.OnItemClickListener {
	
	private ListAdapter adapter;
	private ImageButton btn_back;
	/**
	 * Rebuilt before each launch, by onListItemClick or by the sponsor click listener, so it holds
	 * the last intent started.
	 */
	public Intent cnlIntent = null;
	Bundle bundle = null;
	/**
	 * Set once in onCreateView before FillDataTask runs; later read by the task, by the margin
	 * layout and by caricaImmagine.
	 */
	boolean onLine = false;
	private ProgressDialog dialog;
	Place passPlace = null;
	/**
	 * Becomes true once the sponsor bitmap has loaded, and stops caricaImmagine from requesting
	 * the image a second time.
	 */
	boolean caricato=false;
	ViewHolder holdersponsor = null;
	/**
	 * The sponsor shown in the banner, taken from the types' exhibitor lists in onPostExecute; it
	 * stays null when no type has exhibitors.
	 */
	Espositore espositore = null;
	GlobalClass configurazione = null;
	/**
	 * Filled by FillDataTask from the serialized schedule file; if that file is missing or
	 * unreadable it keeps its initial empty list.
	 */
	List<Giorno> listaGiorno = new ArrayList<Giorno>();
	List<Type> listaType = new ArrayList<Type>();
	List listaConfig = null;
	/**
	 * Parallel to the adapter rows: each heading row has a null here and each place row has its
	 * Place, so a list position indexes both.
	 */
	List<Place> listaFiltrata = new ArrayList<Place>();
	View rootView = null;
	List<Place> listaFiltrata2 = new ArrayList<Place>();
	Context context = null;
	private EditText filterText = null;
	private ListView pLista = null;
	int stabarheight = 0;
	int navbarheight = 0;
	int widthscreen =0;
	int heightscreen = 0;
	int titlebarheight=00;
	/**
	 * Built in onCreateView and used by caricaImmagine for the sponsor image request.
	 */
	DisplayImageOptions options;

	
	
	@Override
	public void onResume(){
	    super.onResume();
	    GlobalClass configurazione = (GlobalClass) getActivity()
				.getApplicationContext();
		configurazione.getConfigurazione();
	}
	
	@Override
	public void onStart()
	{    super.onStart();
			GlobalClass configurazione = (GlobalClass) getActivity()
					.getApplicationContext();
			configurazione.getConfigurazione();

	    // Paired with reportActivityStop in onStop, so analytics counts the activity only while
	    // this fragment is started.
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop()
	 {
	   super.onStop();
	   GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	 }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// il caricamento che finisce dopo non trova più l'activity: il suo dialog si chiude con la vista
		if (dialog != null) dialog.dismiss();
	}
	
	
	 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 configurazione = (GlobalClass) getActivity().getApplicationContext();
		 
		 // While loading, on an empty URI and on failure, the image slot shows the cell background
		 // colour. Images are cached in memory and on disk, and corners are drawn with radius 0.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella) // resource or
														// drawable
			.showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
			.showImageOnFail(R.color.sfondo_cella) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0)).build();
		 
	 
	rootView = inflater.inflate(R.layout.locations, container, false);
	
	
	// Without an application configuration, control goes back to MainActivity with next view "0",
	// and no list data is loaded.
	if (configurazione==null) {
		Context context = getActivity().getBaseContext();

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("prossimavista", "0");
		startActivityForResult(intent, 0);
	}
	else
	{

		GlobalClass vettoredb = (GlobalClass) getActivity().getApplicationContext();
	

		// Bottom buttons are built only when the configuration defines at least one.
		if (vettoredb.getTotBtn()>0)
		{
		
			BottoniBassi btmbassi = new BottoniBassi();
		    
			btmbassi.creaBottoniBassi(rootView, getResources(), getActivity());
	
		}
		

	// Assigned before FillDataTask starts, because doInBackground casts this context to
	// GlobalClass and reads files through it.
	context = getActivity().getApplicationContext();
	
	ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo activeNetworkInfo = connectivityManager
			.getActiveNetworkInfo();
	if (activeNetworkInfo != null
			&& activeNetworkInfo.isConnectedOrConnecting()) {
		onLine = true;
	} else {
		onLine = false;
	}
	
	// Closed by onPostExecute when the data is ready, or by onDestroyView if the view goes away
	// first.
	dialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true);
	 
	 FillDataTask cl = new FillDataTask();
	cl.execute();

	 CheckUpdate aggiorna = null;
	// The update check runs only when the configuration asks for it and the device is online. It
	// reads the saved program for this event under key "localprog" plus the event code; a read
	// failure passes null on to CheckUpdate.
	if (vettoredb.getAskU()) {
	if (onLine) {

		 String dbLettura = null;
		 
		try {
			dbLettura = (String)InternalStorage.readObject(context, "localprog" + ((GlobalClass) context).getCodNumEvento());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		 
			aggiorna = new CheckUpdate(context,onLine,getFragmentManager(),dbLettura,getActivity());
			aggiorna.CheckVal();
	}
	}
   }
	
			 // The screen is reported as "<event code>-Locations". Any exception is swallowed, so
			 // a tracking failure still returns the view.
			 GlobalClass vettoredb2 = (GlobalClass) getActivity().getApplicationContext();
	try {
	      // Get the default tracker of the application
	      Tracker tracker = ((GlobalClass) getActivity().getApplication()).
	          getDefaultTracker();
	      // Set the screen name on the tracker
	     
	      tracker.setScreenName(vettoredb2.getCodNumEvento() +"-"+"Locations");
	      // Send a screen view when the fragment is displayed to the user.
	      
	     
	      tracker.send(new HitBuilders.ScreenViewBuilder().build());
			
		}
	     catch (Exception e) {
		}   
		return rootView;
		}
	 /**
	  * Splits on any of the delimiter characters and drops empty tokens: "1-5-3" gives
	  * {"1","5","3"}, "1--5" gives {"1","5"} and an empty subject gives an empty array.
	  */
	 public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	        ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	        while(strTkn.hasMoreTokens()) {
	            arrLis.add(strTkn.nextToken());
	        }

	        return arrLis.toArray(new String[0]);
	    }
	 
	 /**
	  * Lays out one ImageButton per configured code across the bottom of the screen, each with
	  * equal width and a left margin that grows by that width. The count from getTotBtn() must be
	  * above zero, and the codes string must hold at least that many "-"-separated tokens.
	  */
	 private void creaBottoniBassi(View rootView) {
			
			GlobalClass vettoredb = (GlobalClass) getActivity().getApplicationContext();
			 
	    	int r = vettoredb.getR();
			int g = vettoredb.getG();
			int b = vettoredb.getB();
			int heigthbarbottom = vettoredb.getNavBarHeigth();
			
			int w = vettoredb.getAppWidth();
			int h = vettoredb.getAppHeigth();
			
			// The bar height scales with app height at 80 px per 800: h=800 gives 80, h=1280 gives
			// 128.
			int bottombtlheight = h * 80 / 800;
			
			
			int statusbar = vettoredb.getStatusBarHeigth();
			int totbtn = vettoredb.getTotBtn();
			
			// With w=720 and 4 buttons, width is 180 and the left margins are 0, 180, 360 and 540.
			int width = w /totbtn;
			int lastmargin = 0;		
			
		
			
			for (int i3 = 0; i3 < totbtn; i3++) {
				
				
				    // Reserves the bar height below the list so its last rows are not hidden
				    // behind the buttons; each pass sets the same value.
				    ListView pListaLuoghiLista = (ListView) rootView.findViewById(android.R.id.list);
	            	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pListaLuoghiLista.getLayoutParams();
	            	mlp.setMargins(0, 0, 0, bottombtlheight);
	               
	            	
	        		
				final ImageButton ImageButton2 = new ImageButton(getActivity());
				 String tutti = vettoredb.getConfigurazione().getCodiciBtn();
				 
				 String[] singoli = SplitUsingTokenizer(tutti, "-");
				 
		        String valore =singoli[i3];
						
				       
			
				       
				  // Code "5" gets the theme colour as background and a white icon; every other
				  // code gets a dark grey background and a light grey icon.
				  if(valore.equals("5")) {
						
		    	   
					  	String iconavene = "icona"+valore;
					  
					  	 // Looks up the drawable named "icona" plus the code in this package;
					  	 // getIdentifier returns 0 when no such drawable exists.
					  	 int idx2 = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+iconavene,null,null);

						 ImageButton2.setColorFilter(Color.argb(255, 255, 255, 255));
						 ImageButton2.setImageResource(idx2);
						 
						 GradientDrawable gd = new GradientDrawable(
								 Orientation.BOTTOM_TOP,
								 new int[] {
										 Color.rgb(r, g,b),
										 Color.rgb(r, g,b)}
								 );
						 gd.setStroke(1, Color.rgb(r, g,b));
						 ImageButton2.setBackgroundDrawable(gd);
				    
				    
					  	
					  }else
					  {
						 
						  	String iconavene = "icona"+valore;
						  
						  	 int idx = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+iconavene,null,null);
							 ImageButton2.setColorFilter(Color.argb(255, 190, 190, 190));
							 ImageButton2.setImageResource(idx);
							 
							 
							 GradientDrawable gd = new GradientDrawable(
							 Orientation.BOTTOM_TOP,
							 new int[] {
									 Color.rgb(37, 39, 42),
									 Color.rgb(37, 39, 42)}
							 );
							 
							 
							 
							 
							 gd.setStroke(1, Color.rgb(37,39,42));
							 ImageButton2.setBackgroundDrawable(gd);
							 //impostarebg nero			 
				    
					  }
					  
					  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					  
		    	
		        
				  	
				  
				 params.addRule(RelativeLayout.ALIGN_BOTTOM);

		           //and margins
		           int left = lastmargin;
		           
		          int topo = 0;
		          
		           		         			        	
		          // Puts the buttons just above the system bars: h=1280, navigation bar 96, status
		          // bar 48 and button height 128 give a top margin of 1008.
		          topo = h - heigthbarbottom - statusbar - bottombtlheight;
				
		          lastmargin = lastmargin + width;
		          
		          

		          params.leftMargin = left;
		             
		          params.topMargin = topo;
		          
		          params.width = width;
		          
		          params.height = bottombtlheight;
		         
		          
		          // The tag carries the button code, which the click listener reads back as the
		          // next view to open.
		          ImageButton2.setTag(valore);
		         
		          ImageButton2.setOnClickListener(getOnClickDoSomething(ImageButton2));
		          
		        	
		          ImageButton2.setLayoutParams(params);
		          	         		         		          
		          
		          View leContenuto = new View(getActivity());
		          
		          
		          RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
		      		          
		          mainLayout.addView(ImageButton2);
				}
	 }
	 
	

	 /**
	  * On click, paints the pressed button in the theme colour and restarts MainActivity with the
	  * button code as "prossimavista", the same extra onCreateView sends with "0".
	  */
	 View.OnClickListener getOnClickDoSomething(final ImageButton id) {  
	        return new View.OnClickListener() {  
	            public void onClick(View v) {  
	            	GlobalClass vettoredb = (GlobalClass) getActivity().getApplicationContext();
	            	
	            	int r = vettoredb.getR();
	    			int g = vettoredb.getG();
	    			int b = vettoredb.getB();
	            	
	    			
	            	String bottone = (String) id.getTag();
	            	
	                 id.setBackgroundColor(0xFFCCCCCC);   
	                    
	                 id.setBackgroundColor(Color.rgb(r, g, b));
	                 
	                 
	                System.out.println(bottone);
					
	                Context context = getActivity().getBaseContext();
					
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("prossimavista", bottone);
					startActivityForResult(intent, 0);	
	               
	            }  
	        };  
		}
	
	
	
	/**
	 * Listens for the sponsor bitmap. When it arrives, the listener marks it loaded, fades it into
	 * the loader's target view and adds a second, full-width ImageView with the same bitmap at the
	 * top of the layout.
	 */
	private class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

final List<String> displayedImages = Collections
.synchronizedList(new LinkedList<String>());

@Override
public void onLoadingComplete(String imageUri, View view,
	Bitmap loadedImage) {
if (loadedImage != null) {
	ImageView imageView = (ImageView) view;
	Log.i("MyActivity", "immaginecaricata");
	
	GlobalClass configurazione = (GlobalClass) getActivity()
			.getApplicationContext();
	
	int h = configurazione.getAppHeigth();
	
	int heightbtl = h * 80 / 800;
	
	
	displayedImages.contains(imageUri);
		// Setting this before the banner is added stops a later caricaImmagine call from loading
		// the image again.
		caricato=true;
		FadeInBitmapDisplayer.animate(imageView, 500);
		displayedImages.add(imageUri);
		
		
		final ImageView button = new ImageView(context);
		
		
		int width= 0;
		int finewidth = 0;
	 	
	 	int newh =0;
	 	
	 	// Sets the banner height in proportion to app height: with h=1136, newh is 60, and
	 	// finalheight below is 60 + 80 = 140 px.
	 	newh = h * 60 / 1136;
	 	
	 	button.setImageBitmap(loadedImage);
	 	button.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {
		         Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)}));
	 	

	 	
	 	button.setAdjustViewBounds(true);	 	 
	 
		 int left = 0;
		 int top = 0;

		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        	
        params.leftMargin = left;        
        params.topMargin = top;
		params.addRule(RelativeLayout.ALIGN_BOTTOM);
 
 int finalheight = newh + 80;
        
 int heighttemp ;
 heighttemp = loadedImage.getHeight();	
 width = loadedImage.getWidth();	
 
 finewidth = configurazione.getAppWidth();
 
 float percret;
 
 percret = (float) (float) finewidth / width;
 
 newh = Math.round(heighttemp * percret);
 
 params.height = finalheight;
 
 // The banner spans the full app width no matter what the bitmap's own aspect ratio is.
 params.width = configurazione.getAppWidth();
        	
 button.setLayoutParams(params);
	  	  
		  	  View leContenuto = new View(getActivity());
		  	  			              	  
		  	  RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
		              	  
		  	  		                	        
		  	  mainLayout.addView(button);
	}
}
};

	/**
	 * The view type numbers ListAdapter reports: places use 0 and headings use 1, for a total of
	 * 2.
	 */
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = 2;

	
	/**
	 * Loads the list data off the UI thread and then builds the adapter and sponsor banner on the
	 * UI thread.
	 */
	class FillDataTask extends AsyncTask<Object, Integer, Object> {

		// The system calls this to perform work in a worker thread and
		// delivers it the parameters given to AsyncTask.execute()
		protected Object doInBackground(Object... Types) {

			// Uses the application context stored by onCreateView; it must be a GlobalClass for
			// the event code and login data.
			GlobalClass applicationContext = (GlobalClass) context;
			AttendeesParser parser = new AttendeesParser();
			List<Attendee> lista = new ArrayList<Attendee>();
			try {
				
				Log.v("inizio parse", "attendees");
				String username = "";
				logData log = applicationContext.getLogData(context);
				SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				String prefslogonto = mPrefs.getString("authentication", "");
				if (log!=null){
				log.getGogoId();
				username = log.getUser();
				}
				
				// Asks the attendee parser for this event, language and user. With no log data the
				// user name stays empty. Parse failures are printed, and the task still goes on to
				// the map files.
				lista = parser.caricaOrdinata("https://manage.example/xml/attendee_research.xml?event_id="+ applicationContext.getCodNumEvento()+"&lang="+applicationContext.getLanguage()+"&page=1&limit=1&q="+username, onLine, getActivity().getApplicationContext(),username);
				
				Log.v("fine parse parse", "attendees");

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			MappeParser parser2 = new MappeParser();
			String codNumEvento;
			codNumEvento = applicationContext.getCodNumEvento();

			// Each event has its own cache file, named "mappe" plus the event code, holding the
			// serialized list of types with their places.
			File fileMappe = new File(context.getFilesDir(), "mappe"
					        + codNumEvento);

			// input stream declaration for the database
			FileInputStream fis = null;
			ObjectInputStream ois = null;

			// reading the database
			try {
				fis = new FileInputStream(fileMappe);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// The stream is opened only when the file exists; otherwise listaType keeps its
				// current contents and no heading is added for missing data.
				if (fis != null) ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				try {
					if (ois != null) listaType = (List<Type>) ois.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			
			// The schedule cache, "ProgrammaLuoghi" plus the event code, holds the days with their
			// rooms, which are used to flag places that appear in the program.
			File fileProgramma = new File(context.getFilesDir(),
					"ProgrammaLuoghi" + codNumEvento);

			// input stream declaration for the database
			FileInputStream fis2 = null;
			ObjectInputStream ois2 = null;

			// reading the database
			try {
				fis2 = new FileInputStream(fileProgramma);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// As with the map file, a missing schedule leaves listaGiorno unchanged, so no place
			// is flagged as found.
			if (fis2 != null) {
				try {
					ois2 = new ObjectInputStream(fis2);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				try {
					if (ois2 != null) listaGiorno = (List<Giorno>) ois2.readObject();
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

		// The system calls this to perform work in the UI thread and delivers
		// the result from doInBackground()
		@Override
		protected void onPostExecute(Object result) {
			// If the fragment has been detached meanwhile, nothing is built; the progress dialog
			// was already closed by onDestroyView.
			if (getActivity() == null) return;
			final GlobalClass myApp = (GlobalClass) getActivity().getApplicationContext();

			AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
			
			ListAdapter adapter = new ListAdapter(getActivity().getBaseContext());
			
			// Each type adds one heading row and then its visible places, keeping adapter and
			// listaFiltrata aligned. For example, type A with visible p1 and type B with visible
			// p3 give rows [A, p1, B, p3] and listaFiltrata [null, p1, null, p3].
			for (int i = 0; i < listaType.size(); i++) {
				Type element = listaType.get(i);
				
				listaFiltrata.add(null);
				adapter.addSeparatorItem(element);
				
				List espositori2 = new ArrayList();
				
				//gestisce l'unico sponsor a partire dal tipo
				
				List<Espositore> esp2 = new ArrayList<Espositore>();
							
				// Each type with exhibitors overwrites espositore with its first exhibitor, so the
				// banner shows the first exhibitor of the last such type.
				if (element.getEspositori().size() > 0) {
					espositore = (Espositore) element.getEspositori().get(0);											
				}

				List<Place> placeTemp = listaType.get(i).getPlaces();

				for (int i2 = 0; i2 < placeTemp.size(); i2++) {

					Place element2 = placeTemp.get(i2);
					String nome = element2.getNome();

					// A place is flagged when any room on any day has the same name as the place.
					// The break only ends the room loop for that day, and later days are still
					// scanned.
					for (Iterator<Giorno> iterator = listaGiorno.iterator(); iterator
							.hasNext();) {						
						Giorno giorno = (Giorno) iterator.next();						
						List<Sala> sale = giorno.getSale();
						for (Iterator iterator2 = sale.iterator(); iterator2
								.hasNext();) {
							Sala sala = (Sala) iterator2.next();
							String luogo = sala.getDescluogo();
							luogo = sala.getName();
							if (luogo.equals(nome)) {
								element2.setFindplace(true);
								break;
							}
						}
					}

					// A hide value of "0" shows the place to everyone. Any other value shows it
					// only when the logged-in user's profile has a relation whose location code,
					// prefixed with "m", equals the place's gogomap value; for example, code "12"
					// matches "m12".
					if (element2.getHide().equals("0"))
						{
						adapter.addItem(element2);
						listaFiltrata.add(element2);
						}
					else{
						AttendeesParser parser = new AttendeesParser();
						Attendee childAttendee = new Attendee();
						
						String username = "";
						logData log = myApp.getLogData(context);
						SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
						String prefslogonto = mPrefs.getString("authentication", "");
						if (log!=null){
						log.getGogoId();
						username = log.getUser();
						}
						
						//popola l'utente
						childAttendee = parser.getProfile(getActivity().getApplicationContext(), username , myApp.getCodNumEvento());
						
						if (childAttendee!=null) {
						List<RelazioneAttendees> relazioni = new ArrayList<RelazioneAttendees>(); 
						relazioni = childAttendee.getRelazioni();
						if (relazioni.size()>0)
							{
							for (int j = 0; j < relazioni.size(); j++) {
							RelazioneAttendees element3 = new RelazioneAttendees();
							element3 = relazioni.get(j);
							
							String mapgogo = "m"+ element3.getCodlocation();
							
							if (mapgogo.equals(element2.getGogomap()))
								{
								adapter.addItem(element2);
								listaFiltrata.add(element2);
								break;
								}
							}
							}
						}

					}
				}

			}

			// Shared heights: with h=800, heightbtl is 60; with h=1136, it is 85.
			final int h = myApp.getAppHeigth();
			final int heightbtl = h * 60 / 800;
			

			// Three layouts are possible. With an online sponsor image, space is reserved at the
			// top for the banner. With a sponsor but no image, a text banner is built. With no
			// sponsor, only the bottom bar is reserved.
			if (espositore!=null) {
			if (onLine && !espositore.getUrl().equals(""))
			{
				// The top margin leaves room for the banner the image listener will add: with
				// h=1136 it is 60 + 85 = 145 px before the navigation bar correction.
				int marginefootbar = h * 60 / 1136;	
				int bottomcorrettomenu = heightbtl;
				
				pLista = (ListView) rootView.findViewById(android.R.id.list);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				int correcttopfinal = 0;
				correcttopfinal =marginefootbar + bottomcorrettomenu;
				
				final Resources resources = context.getResources();
				final int shownavigationsoftbar = resources.getIdentifier("config_showNavigationBar", "bool", "android");
				 // Checks the platform resources for whether a soft navigation bar is shown; when
				 // it is, and its height resource exists, that height is subtracted from the top
				 // margin.
				 final Boolean tromba = (( shownavigationsoftbar  > 0 ) && resources.getBoolean(shownavigationsoftbar));
				 final int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				 if (tromba.equals( Boolean.TRUE) && (resourceId > 0)) {
					 correcttopfinal = correcttopfinal - resources.getDimensionPixelSize(resourceId);
				 }
				mlp.setMargins(0,correcttopfinal , 0, heightbtl);
				
				
				}
					
			else
				{		
				int marginefootbar = myApp.getAppHeigth() * 30 / 1136;
				int bottomcorrettomenu = 0;
				bottomcorrettomenu = heightbtl ;
				
				
				
				// Builds the offline or no-image banner: a light full-width button that opens the
				// sponsor's sheet, an icon at 20,10 sized 50x50, and the sponsor name at 80,15.
				// With h=1136 the banner is 30 + 85 = 115 px tall.
				final ImageButton button = new ImageButton(context);
				  button.setBackgroundDrawable(new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {
						         Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)}));
				 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 params.addRule(RelativeLayout.ALIGN_BOTTOM);

				

		         button.setOnClickListener(goSponsor(button));
		       
		        

        button.setLayoutParams(params);

		           //and margins
		           int left = 0;
		           
		          int topo = 0;

		          params.leftMargin = left;
		             
		          params.topMargin = topo;
		          
		          params.addRule(RelativeLayout.ALIGN_BOTTOM);
		          
		          params.width = myApp.getAppWidth();
		          
		          params.height = marginefootbar + heightbtl;
		          
		          button.setLayoutParams(params);

		          View leContenuto = new View(getActivity());
		          
		          
		          RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.layout);
                
                mainLayout.addView(button);
                
                ImageView imageView = new ImageView(context);
                
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 params2.addRule(RelativeLayout.ALIGN_BOTTOM);
				 
				 
				 params2.leftMargin = 20;             
		          params2.topMargin = 10;
				 
		          
		        
		          params2.width = 50;
				 
				 
				 params2.height = 50;

                imageView.setLayoutParams(params2);
                int idx3 = getResources().getIdentifier(getActivity().getPackageName()+":drawable/iconag6",null,null);                        
                
                imageView.setImageResource(idx3);
                mainLayout.addView(imageView);
                
                TextView textView = new TextView(context);
                
                RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				 params3.addRule(RelativeLayout.ALIGN_BOTTOM);
				 
				 
				 params3.leftMargin = 80;             
		          params3.topMargin = 15;
				 
		          
		        
		          params3.width = 200;
				 
				 
				 params3.height = 50;
			
                textView.setLayoutParams(params3);
                textView.setText(espositore.getName());
                textView.setTextColor(Color.rgb(85,85,85));
                
				
                mainLayout.addView(textView);
                
                
                //gestisce il margine
				int oldmarge =marginefootbar + bottomcorrettomenu; 
				int newmarge = 0;
				
				newmarge = oldmarge;
				
				pLista = (ListView) rootView.findViewById(android.R.id.list);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				final Resources resources = context.getResources();
				final int shownavigationsoftbar = resources.getIdentifier("config_showNavigationBar", "bool", "android");
				 final Boolean tromba = (( shownavigationsoftbar  > 0 ) && resources.getBoolean(shownavigationsoftbar));
				 final int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				 if (tromba.equals( Boolean.TRUE) && (resourceId > 0)) {
					 newmarge = newmarge - resources.getDimensionPixelSize(resourceId);
				 }
				 mlp.setMargins(0, newmarge, 0, heightbtl);
				 
                
				
				}
			}
			else
			{
				// No sponsor: the list keeps only the bottom space for the button bar.
				pLista = (ListView) rootView.findViewById(android.R.id.list);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				mlp.setMargins(0, 0, 0, heightbtl);
				
			}
			// The adapter is attached and the dialog closed before the image request.
			// caricaImmagine repeats the sponsor, online and URL checks, so the image is fetched
			// only in the layout branch that reserved its space.
			setListAdapter(adapter);
			dialog.dismiss();
			
           adapter.caricaImmagine();
			
		}
	}
	
	
	
	
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById. Heading
		 * rows fill only textView.
		 */
		public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public ImageView image1;
		public TextView textView4;
		public TextView textView3;
		
	}
	
	
	
	
    /**
     * Reads espositore when clicked and opens its exhibitor sheet, passing a CellaTabella under
     * the "espositore" extra.
     */
    View.OnClickListener goSponsor(final ImageButton id) {  
        return new View.OnClickListener() {  
            public void onClick(View v) {  
            	
    			Espositore selezionato = espositore;
            	
                CellaTabella cella = new CellaTabella(0, null,
    					null, null, null,null,null,null,null,null);

    			
    			Context context = getActivity().getBaseContext();

    			cnlIntent = new Intent(context, SchedaEspositore.class);

            	cella.setEspositore(selezionato);
    			cnlIntent.putExtra("espositore", cella);
    			startActivityForResult(cnlIntent, 0);
            	
            }  
        };  
	}
	
	/**
	 * Holds a mixed list of Type headings and Place rows in insertion order, and records the
	 * heading positions so each row gets the matching layout.
	 */
	class ListAdapter extends BaseAdapter {
		
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_MAX_COUNT = 2;
		private static final int TYPE_SEPARATOR = 1;
		
		/**
		 * Off-screen target for the image loader; the visible banner is the separate ImageView
		 * that AnimateFirstDisplayListener adds.
		 */
		ImageView espositoreImage =  new ImageView(context);
		
		
		/**
		 * Rows are inflated with the activity's inflater; the context argument isn't stored.
		 */
		public ListAdapter(Context context) {
			
		}

		

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		

		public void caricaImmagine()
		{
			// Requests the image only once per fragment, only for a sponsor with a non-empty URL,
			// and only while online; the banner is drawn later by the listener on completion.
			if ((!caricato)  && (espositore!=null) && (onLine) && (!espositore.getUrl().equals("")) ) {	
		
		GlobalClass configurazione = (GlobalClass) getActivity()
				.getApplicationContext();
		
		
		int h = configurazione.getAppHeigth();
		
		int widhtbtl = h * 60 / 1136;
		
		Log.i("MyActivity", "caricaimmagine");
		imageLoader.displayImage(espositore.getUrl(),
				espositoreImage, options, animateFirstListener);
		
		
		}
		}
		
		private ArrayList mData = new ArrayList();
		private TreeSet mSeparatorsSet = new TreeSet();
		private LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public void addItem(Place item) {
		    mData.add(item);
		    notifyDataSetChanged();
		}
		public void remove(final int position) {
		   
		    mData.remove(position);
		    mSeparatorsSet.add( mData.size() + 1 );
		    notifyDataSetChanged();
		}

		/**
		 * Records the index the heading has just taken: the first heading added to an empty list
		 * sits at 0.
		 */
		public void addSeparatorItem(Type item) {
		    mData.add(item);
		    // save separator position
		    mSeparatorsSet.add(mData.size() - 1);
		    notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
		    // With headings recorded at 0 and 2, position 1 reports type 0 (place) and position 2
		    // reports type 1 (heading).
		    return mSeparatorsSet.contains(position) ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_VIDEO;
		}

		@Override
		public int getViewTypeCount() {
		    // Returning 2 lets the ListView recycle a row only into a row of the same type, so the
		    // holder's fields always match the inflated layout.
		    return ITEM_VIEW_TYPE_COUNT;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
		    final int type = getItemViewType(position);
		    System.out.println("getView " + position + " " + convertView + " type = " + type);
		    if (convertView == null) {
		        holder = new ViewHolder();
		        switch (type) {
		            case ITEM_VIEW_TYPE_VIDEO:
		            	
		            	GlobalClass vettoredb2 = (GlobalClass) getActivity().getApplicationContext();
		            	
		            	
		            	
		            	int r = vettoredb2.getR();
		    			int g = vettoredb2.getG();
		    			int b = vettoredb2.getB();
		    			
		                convertView = mInflater.inflate(R.layout.locations_cella_luoghi, null);
		                holder.textView = (TextView) convertView.findViewById(R.id.location);
		                
		                holder.textView.setTextColor(Color.rgb(r, g, b));
		                
		                holder.textView2 = (TextView) convertView.findViewById(R.id.indirizzo);
		                holder.image1 = (ImageView) convertView.findViewById(R.id.iconatimetable);
		                holder.textView4 = (TextView) convertView.findViewById(R.id.OpenTime);
		                break;
		            case ITEM_VIEW_TYPE_SEPARATOR:
		                convertView = mInflater.inflate(R.layout.separator_list_item, null);
		                holder.textView = (TextView)convertView.findViewById(R.id.description);
		                break;
		        }
		        // The holder is stored on the new row, to be read back when the ListView hands
		        // that view in as convertView.
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder)convertView.getTag();
		    }
		    switch (type) {
	            case ITEM_VIEW_TYPE_VIDEO:
	            	
	                // Positions outside the separator set hold Place objects, because only addItem
	                // adds non-heading entries.
	                Place sigleCal = (Place) mData.get(position);
	               
	                
	                holder.textView.setText(sigleCal.getNome());
	                
	                holder.textView2.setText(sigleCal.getIndirizzo());
	                
	                //gestisce clock se presente mappa
	                
	                if (sigleCal.isFindplace() && !(sigleCal.getCategoria().equals("Restaurant")))
	                {
	                	// Reached for places found in the schedule that are not restaurants. In
	                	// both event-type branches the icon and opening-time views end up
	                	// INVISIBLE and keep their space; other places get GONE and the row
	                	// collapses.
	                	holder.image1.setVisibility(View.VISIBLE);
	                	
	                	if (((GlobalClass) context).getTypeEvento().equals("Game"))
	                	{
	                		holder.textView4.setVisibility(View.INVISIBLE);
	                		holder.image1.setVisibility(View.INVISIBLE);
	                	}
	                	else
	                	{
	                			holder.textView4.setVisibility(View.INVISIBLE);
			                	holder.image1.setVisibility(View.INVISIBLE);
			                	
	                			Intent intent = new Intent(context, MainActivity.class);	        					        			
		                		holder.textView4.setId(position);
	                	}
	                	
	                	
	                }
	                else
	                {
	                	
	                	holder.image1.setVisibility(View.GONE);
	                	holder.textView4.setVisibility(View.GONE);
	                	
	                }
	                
	                
	                break;
	            case ITEM_VIEW_TYPE_SEPARATOR:
	            	
	                // Heading rows show the type's own label.
	                Type element = (Type) mData.get(position);
	                holder.textView.setText(element.getType());
	                
	                break;
	        }
		    return convertView;
		}
		
		
	}
	
	public void onItemClick(AdapterView<?> a, View v, int i, long k) {
	}

	@Override
	public void onListItemClick(android.widget.ListView l, View v, int position, long id) {
		
		// Relies on listaFiltrata lining up with the adapter rows. A null entry means a heading
		// row, and the Type itself is then taken from the list.
		Place module = listaFiltrata.get(position);

		CellaTabella cella2 = new CellaTabella(0, null, null,
				null, null, null, null, null, null,null,null);

		Context context = getActivity().getBaseContext();

		cnlIntent = new Intent(context, SchedaLocation.class);
		
		cella2.setLuogo(module);
		// la riga del tipo (senza luogo) apre la mappa geografica dei suoi luoghi
		if (module == null) {
			cnlIntent = new Intent(context, DetailMappeGeo.class);
			cella2.setLuoghi(((Type) l.getItemAtPosition(position)).getPlaces());
		}

		
		// Both target screens receive the CellaTabella under the same "mappa" key, holding either
		// one place or a heading's list of places.
		cnlIntent.putExtra("mappa", cella2);

		startActivityForResult(cnlIntent, 0);
		
	}

	
	
	}
