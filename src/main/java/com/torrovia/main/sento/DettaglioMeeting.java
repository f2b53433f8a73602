/*
 * Shows one meeting's details as a scrolling list of cells and lets the recipient accept or
 * decline it. onCreate reads the Meeting passed in the intent, applies the theme colour and starts
 * FillDataTask. That task loads lists of Evento, from the network or from a serialized file in app
 * storage, and calls creaListaCelle. creaListaCelle keeps only the notifications aimed at this
 * meeting, sorts them by date and appends typed CellaTabella entries to listaCelle, setting
 * TYPE_MAX_COUNT. onPostExecute then hands those cells to TabellaAdapter, whose getView inflates
 * and fills a layout chosen by each cell's type name. listaCelle, theMeeting, destCode and the
 * RED/GREEN/BLUE theme fields are shared between the activity, the adapter and the click handlers.
 */
package com.torrovia.main.sento;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.Meeting.Meeting;
import com.torrovia.parser.notifiche.Notifica;
import com.torrovia.parser.notifiche.NotificheParser;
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
import info.parser.login.Evento;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The activity registers as an OnItemClickListener, but taps on rows reach onListItemClick, which
 * ListActivity calls for its own list.
 */
public class DettaglioMeeting  extends ListActivity implements OnItemClickListener{ 


	/**
	 * Holds the last intent started from a tools button or a row tap. Each click creates a new
	 * intent and reassigns this field.
	 */
	public Intent cnlIntent = null;
	/*CONNESSIONE*/
	CercaConnessione connessione = new CercaConnessione();
	/**
	 * Set once in onCreate from connessione.isOnline. FillDataTask reads it to choose between the
	 * network and the local file, so a connectivity change after onCreate is not seen.
	 */
	boolean onLine = false;
	private ProgressDialog dialog;
	
	SchedaSessione.ViewHolder holdersponsor = null;
    GlobalClass configurazione = null;
    InputStream is;
    ImageView headerimage = null;
    /**
     * Starts empty and is replaced by FillDataTask with the loaded list. creaListaCelle scans
     * every Evento in it for notifications.
     */
    List<Evento> listaNotifiche = new ArrayList <Evento>();
    Bitmap imageB = null;
    
    CellaTabella cella = null;
    /**
     * Deserialized from the "meeting" intent extra in onCreate. Every cell reads its text and
     * status from this object at render time, not from the cell itself.
     */
    Meeting theMeeting =  null;
    /**
     * Set to the application context in onCreate. The static AnimateFirstDisplayListener casts it
     * to GlobalClass, which only works because getApplicationContext is stored here and not the
     * activity.
     */
    static	Context context;
    /**
     * Set to the activity instance in onCreate.
     */
    static	Context contextv;

    /**
     * Filled only while the titolosessione cell is bound, and only when the current user is not
     * the sender. The tools buttons pass it as the "relatore" extra. It therefore relies on that
     * cell being rendered before a button is pressed; when the user is the sender it stays null.
     */
    String destCode = null;

	/**
	 * Stays -1 until creaListaCelle sets it to the number of cells built. The adapter reports it
	 * as its view type count. onPostExecute runs after doInBackground has set it, so the value is
	 * never -1 when the adapter is attached.
	 */
	public int TYPE_MAX_COUNT = -1;
	
	@Override
	public void onResume() {
	    super.onResume();
	    GlobalClass configurazione = (GlobalClass) getApplicationContext();
	    Configurazione conf = configurazione.getConfigurazione();
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  GlobalClass configurazione = (GlobalClass) getApplicationContext();
	  Configurazione conf = configurazione.getConfigurazione();
	  // Paired with reportActivityStop in onStop, so the analytics library sees this activity's
	  // visible lifetime.
	  GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	
	/**
	 * Built in onCreate: memory and disk caching, the sfondo_cella colour while loading and for
	 * empty or failed URIs, and a corner radius of 0, which leaves images square.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Theme colour components read from GlobalClass in onCreate. getView uses them as the
	 * background of the codice, titolosessione, openlocation and orario cells.
	 */
	int RED=0;
	int GREEN=0;
    int BLUE=0;
	/**
	 * Order matters. Theme colours are read first, the layout is set before any findViewById, and
	 * the data load starts only after theMeeting is read from the intent.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		
		GlobalClass configurazione = (GlobalClass) getApplicationContext();
		RED= configurazione.getR();
		GREEN= configurazione.getG();
	    BLUE= configurazione.getB();
	    Configurazione conf = configurazione.getConfigurazione();
	    configurazione.stoppamonitor();
	    configurazione.stopparanging();
		
		DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.color.sfondo_cella)
		.showImageForEmptyUri(R.color.sfondo_cella)
		.showImageOnFail(R.color.sfondo_cella)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0));
		
		options = defaultOptionsBuilder.build();  
		
		// Must come before BottoniBassi and any findViewById, which search this layout.
		setContentView(R.layout.schedasessione);

		// Without a loaded configuration, the app's launch intent is started with CLEAR_TOP and
		// nothing else runs, so no data is loaded. Otherwise conf.getR/G/B must hold decimal
		// integers, or parseInt throws NumberFormatException.
		if (conf == null){
        	Intent i = getBaseContext().getPackageManager()
       	         .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        	i.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	     startActivity(i);
		}else{
		    int red = Integer.parseInt(conf.getR());
		    int green = Integer.parseInt(conf.getG());
		    int blue = Integer.parseInt(conf.getB());
		    
        	// Both gradient stops use the same colour, so the action bar gets a flat fill in the
        	// configured colour.
        	final GradientDrawable gradient = new GradientDrawable(Orientation.BOTTOM_TOP , new int[] {Color.rgb(red,green,blue),Color.rgb(red, green, blue)}  );
    		ActionBar actionBar;
    		actionBar = getActionBar();
    		actionBar.setBackgroundDrawable(gradient);
    		actionBar.setTitle("Back");
    		// The title is wrapped in a span covering its full length, so the whole "Back" text is
    		// drawn white on the coloured bar.
    		Spannable text = new SpannableString(actionBar.getTitle());
    		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    		actionBar.setTitle(text);
    		
    		// The bottom button bar is built by BottoniBassi on the content root of this activity.
    		new BottoniBassi().creaBottoniBassi(findViewById(android.R.id.content), this.getResources(), this);
    		
    		context = getApplicationContext();
    		contextv = this;
    		
    	    onLine = connessione.isOnline(context);
    	  

			// If the extra is missing, theMeeting is null. The tracker call below then throws, and
			// the catch shows the message as a toast.
			theMeeting = (Meeting) getIntent().getSerializableExtra("meeting");
			
			try{  
		      	Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
		      	
		  		// The screen name joins the event code and the meeting id; for example, event code
		  		// 12 and meeting id 345 give "12-Meeting Detail: 345".
		  		t.setScreenName(configurazione.getCodNumEvento() + "-" +  "Meeting Detail: " + theMeeting.getMeeting_id());

		  		t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e) { 
				Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		 	}
		  
			// The load and the cell build run on the task's worker thread. The list is attached in
			// onPostExecute on the UI thread.
			new FillDataTask().execute();
		}
		}
	
	/**
	 * Appends cells to listaCelle in a fixed order: codice if the event title is not empty,
	 * titolosessione if the recipient surname is not empty, orario always, openlocation if the
	 * location is not empty, tools always, then one notifica per matching notification. It appends
	 * without clearing, so each call adds another full set. It always returns "ok".
	 */
	private String creaListaCelle() {
		List<String> listoakTheme = new ArrayList<String>();
		List<String> oakDatesSort = new ArrayList<String>();
		List<String> oakRightDatesSort = new ArrayList<String>();
		
		configurazione = (GlobalClass) getApplicationContext();
		int i=0;
		// counts the cells added, used as the adapter's view type count
		int counterincremental = -1;
		
		// equals("") is called on the getter's result, so the event title, recipient surname and
		// location must not be null.
		if (!theMeeting.getEvent_title().equals(""))	{
			// Cells carry only a type and a click type. The values shown come from theMeeting when
			// getView binds the row.
			CellaTabella c = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
			c.setTipoCella("codice");
	  		c.setClickType("no");
			listaCelle.add(c);
			counterincremental++;
		}
		
		if (!theMeeting.getRecipient_surname().equals(""))	{
			CellaTabella c1 = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
			counterincremental++;
			c1.setTipoCella("titolosessione");
	  		c1.setClickType("no");
			listaCelle.add(c1);
		}
		
		// orario and tools are added without a condition, so at least two cells always exist and
		// TYPE_MAX_COUNT is at least 2.
		CellaTabella c2 = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
		counterincremental++;
		c2.setTipoCella("orario");
  		c2.setClickType("si");
		listaCelle.add(c2);
		
		if (!theMeeting.getLocation().equals(""))	{
			CellaTabella c21 = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
			counterincremental++;
			c21.setTipoCella("openlocation");
	  		c21.setClickType("si");
			listaCelle.add(c21);
		}
		
		CellaTabella c5 = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
		counterincremental++;
		c5.setTipoCella("tools");
		c5.setClickType("si");
		listaCelle.add(c5);
		
		List<Notifica> listaNotificheRicercata = new ArrayList <Notifica>();

			// Collects across all Evento entries every notification whose target equals this
			// meeting's id. Duplicates across entries are kept.
			for (int pos1 = 0; pos1 < listaNotifiche.size(); pos1++) {
				
				Evento e1= listaNotifiche.get(pos1);
				
				if (e1.getNotifiche().size() > 0) {
					for (int k=0; k < e1.getNotifiche().size() ; k++){
						
			    		Notifica theNotifica = (Notifica) e1.getNotifiche().get(k);
			    		// getTarget must be non-null for every notification, since equals is
			    		// called on it.
			    		if (theNotifica.getTarget().equals(theMeeting.getMeeting_id())) {
			    			listaNotificheRicercata.add(theNotifica);
			    		}
			    	}
			    } 
			}
			
		// Orders by the raw date strings. In the "yyyy-MM-dd HH:mm:ss" form that getView parses,
		// fields run from largest to smallest and are zero-padded, so string order matches time
		// order. Collections.sort is stable, so equal timestamps keep their scan order.
		Collections.sort(listaNotificheRicercata, new Comparator<Notifica>()
			    {
			        public int compare(Notifica p1, Notifica p2)
			        {
			            int  r= p1.getData().compareTo(p2.getData());
			            return r;
			        }
			    });	
		
		for (i=0 ; i < listaNotificheRicercata.size() ;i++) {
			CellaTabella ctemp = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
			counterincremental++;
			ctemp.setTipoCella("notifica");
			ctemp.setClickType("no");
			ctemp.setNotifica(listaNotificheRicercata.get(i));
			listaCelle.add(ctemp);
		}
		
		// Converts the zero-based counter into a count: seven cells leave the counter at 6, giving
		// 7.
		TYPE_MAX_COUNT=counterincremental+1;
		
		return "ok";
    }
	
    // Returns Color as Rgb from String
    public static int getColor( String string, String delim ) { 
    	    // StringTokenizer drops empty tokens, so "10,,20,30" with "," still yields 10, 20 and
    	    // 30.
    	    StringTokenizer st = new StringTokenizer( string, delim );
    	    // The string length is an upper bound on the token count, so the list never has to
    	    // grow.
    	    ArrayList <String>alValues = new ArrayList <String>(string.length());
    	 
    	    while( st.hasMoreTokens() ) {
    	      alValues.add( st.nextToken() );
    	    }

    	   String [] values = alValues.toArray( new String[0] );
    	   
    	   // Only the first three tokens are used; extra tokens are ignored. Fewer than three
    	   // throws ArrayIndexOutOfBoundsException, and a non-numeric token throws
    	   // NumberFormatException. Example: "255,128,0" gives Color.rgb(255, 128, 0).
    	   int r = Integer.parseInt(values[0]);
    	   int g = Integer.parseInt(values[1]);
    	   int b = Integer.parseInt(values[2]);
    	        	   
    	   int c = Color.rgb(r, g, b);
    	   
    	    return  c;
    }
	
    // Splits String into a String Array using a delimiter
    public static String[] SplitUsingTokenizer( String string, String delim ) { 
    	    // Empty tokens are dropped. For example, "1--2" split on "-" gives {"1", "2"}, and an
    	    // empty input gives an empty array.
    	    StringTokenizer st = new StringTokenizer( string, delim );
    	    ArrayList <String> alValues = new ArrayList <String>(string.length());
    	 
    	    while( st.hasMoreTokens() ) {
    	      alValues.add( st.nextToken() );
    	    }

    	    return alValues.toArray( new String[0] );
    	}
    
    /**
     * Lays out TotBtn image buttons side by side along the bottom of the layout and shrinks the
     * list by one button height. Button i takes its icon and tag from the i-th code in the
     * configuration's "-"-separated code list, so that list needs at least TotBtn codes. TotBtn of
     * 0 would divide by zero.
     */
    private void creaBottoniBassi(){
    	GlobalClass configurazione = (GlobalClass) getApplicationContext();
		int r= configurazione.getR();
		int g= configurazione.getG();
	    int b= configurazione.getB();
	    
	    int NavigationBarHeigth = configurazione.getNavBarHeigth();
	    int width= configurazione.getAppWidth();
	    int height= configurazione.getAppHeigth();
	    int barHeight = configurazione.getStatusBarHeigth();
	    int TotBtn = configurazione.getTotBtn();

	    // Each button is a tenth of the app height. Multiplying before dividing keeps integer
	    // precision: 1280 * 80 / 800 = 128.
	    int btnh= height * 80 / 800;
	    // Integer division spreads the width evenly and drops the remainder: 720 / 5 = 144,
	    // leaving no gap, while 730 / 7 = 104 leaves 2 pixels unused at the right.
	    int btnw= width / TotBtn;
	    int lastbtnw = 0;
	 
	    for (int i = 0; i < TotBtn; i++) {
	    	
	    	 // Gives the list a bottom margin equal to the button height so its last rows are not
	    	 // hidden behind the buttons. Repeating this on every pass sets the same values.
	    	 ListView lv = (ListView) findViewById(android.R.id.list);
	    	 MarginLayoutParams mlp = (MarginLayoutParams) lv.getLayoutParams();
	    	 mlp.setMargins(0, 0, 0, btnh);
	    	 lv.setDivider(null);
	    	 
	    	 ImageButton button = new ImageButton(this);
	    	 
	    	 String[] codiciBtn = SplitUsingTokenizer(configurazione.getConfigurazione().getCodiciBtn(), "-" );
	    	 String code = codiciBtn[i];	    	 
	    	 
	    	 // Code "99" gets a white-tinted icon on the theme colour. Every other code gets a
	    	 // grey icon on a dark background.
	    	 if (code.equals("99")){ 
	    		 String nomeIcona = "icona" + code;
		    	 // getIdentifier returns 0 when no drawable named "icona" plus the code exists.
		    	 int resID = getResources().getIdentifier(getPackageName() + ":drawable/" + nomeIcona, null, null);
		    	 button.setColorFilter(Color.argb(255, 255, 255, 255));
		    	 button.setImageResource(resID);
		    	 final GradientDrawable gradient1 = new GradientDrawable(Orientation.BOTTOM_TOP , new int[] {Color.rgb(r,g,b),Color.rgb(r, g, b)}  );
		    	 gradient1.setStroke(1, Color.rgb(r,g,b));
		    	 button.setBackgroundDrawable(gradient1);
	    	 }
	    	 else{
		    	 String nomeIcona = "icona" + code;
		    	 int resID = getResources().getIdentifier(getPackageName() + ":drawable/" + nomeIcona, null, null);
		    	 button.setColorFilter(Color.argb(255, 190, 190, 190));
		    	 button.setImageResource(resID);
		    	 final GradientDrawable gradient2 = new GradientDrawable(Orientation.BOTTOM_TOP , new int[] {Color.rgb(37,39,42),Color.rgb(37,39,42)}  );
		    	 gradient2.setStroke(1, Color.rgb(37,39,42));
		    	 button.setBackgroundDrawable(gradient2);
	    	 }
  
	    	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	    			 RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			 RelativeLayout.LayoutParams.WRAP_CONTENT 
	    	 );
	    	 params.addRule(RelativeLayout.ALIGN_BOTTOM);
			 // The left margin accumulates, so with btnw 144 the buttons start at 0, 144, 288 and
			 // so on.
			 params.leftMargin = lastbtnw;
	    	 lastbtnw = lastbtnw + btnw;
	    	 // Places the buttons at the bottom of the visible area, below the status bar and
	    	 // above the navigation bar. Example: 1280 - (96 + 48) - 128 = 1008.
	    	 params.topMargin = height - (NavigationBarHeigth + barHeight) - btnh;
	    	 params.width = btnw;
	    	 params.height = btnh;
	      
	    	 // The click listener reads this tag back and forwards it as "prossimavista".
	    	 button.setTag(code);
	    	 button.setOnClickListener(getOnClickDoSomething(button));
	    	 button.setLayoutParams(params);
	    	 
	    	 
	    	 View addview = new View(this);
	    	 ((RelativeLayout)findViewById(R.id.layout)).addView(button);
	    }
    }
    
    /**
     * The listener captures the button itself, not the clicked view, so it always reads that
     * button's tag. Of the two background calls, the later one wins, leaving the theme colour. It
     * then opens MainActivity with "prossimavista" set to the button's code.
     */
    View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
        return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalClass configurazione = (GlobalClass) getApplicationContext();
				 int r= configurazione.getR();
				 int g= configurazione.getG();
			     int b= configurazione.getB();
			     String tag = (String) button.getTag();

		    	 button.setBackgroundColor(Color.LTGRAY);
		    	 button.setBackgroundColor(Color.rgb(r,g,b));
		    	 System.out.println(tag);

		            Context context = getBaseContext();
					Intent main = new Intent(context, MainActivity.class);
					  
					main.putExtra("prossimavista", tag);
					startActivityForResult(main, 0);
	    	 }
       };    
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

        // The action bar's up arrow, enabled in onCreate, acts like the back key. Every other item
        // goes to the default handling.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
            	return true;
            default:
            	return super.onOptionsItemSelected(item);
        }
	}
    
    

    /**
     * One holder type serves every cell layout. Each layout fills only the fields it uses, and the
     * rest stay null, so a binding step must only touch the fields its own layout filled.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        RelativeLayout back;
		ImageView image;
		ImageView image2;
		ImageButton preferito;
		ImageButton stella1;
		ImageButton stella2;
		ImageButton stella3;
		ImageButton stella4;
		ImageButton stella5;
		ImageButton sendmessage;
		ImageButton cale;
		ImageButton note;
		ImageView imageheader;
		public TextView subject;
		public TextView date;
		public TextView name;
		ProgressBar spinner;
       	
    }
    
    /**
     * Filled by creaListaCelle on the worker thread, then read by position in getView and
     * onListItemClick. The adapter's mData is copied from it in the same order, so positions match
     * across the two lists.
     */
    List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
    
    /**
     * getCount is based on mData, but getView reads cells from listaCelle by position. The two
     * lists must stay the same length and order.
     */
    class TabellaAdapter extends BaseAdapter {
        private ArrayList mData = new ArrayList();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    	private LayoutInflater mInflater;
    	ImageLoadingListener caricaImageRelListener = new CaricaImmagineSponsor();
    	
    	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
    	
        /**
         * The inflater comes from the enclosing activity's getSystemService, not from the context
         * argument.
         */
        public TabellaAdapter(Context context) {
        	mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Notifies on every add. onPostExecute adds all cells before setListAdapter, so no list is
         * listening yet when these notifications fire.
         */
        public void addCella(CellaTabella c) {
        	mData.add(c);
            notifyDataSetChanged();
        }
        
        /**
         * getItemViewType is not overridden, so BaseAdapter reports type 0 for every row. This
         * count only has to be at least 1, which holds because creaListaCelle always adds orario
         * and tools.
         */
        public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }
        
        public int getCount() {
            return mData.size();
        }
        
        protected ImageLoader imageLoader3= ImageLoader.getInstance();
		DisplayImageOptions optionsspo;
		DisplayImageOptions optionsrel;
        
        public Object getItem(int position) {
            return mData.get(position);
        }

        /**
         * The row id is the position, so ids are not stable if cells are inserted.
         */
        public long getItemId(int position) {
            return position;
        }
        
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * convertView is ignored and a fresh layout is inflated for every row, so rows are never
		 * recycled. The first group of branches picks and inflates the layout for the cell's type.
		 * The second group fills that layout's holder fields.
		 */
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			   GlobalClass configurazione = (GlobalClass) getApplicationContext();
			final CellaTabella c = listaCelle.get(position);


			// Both option sets are rebuilt on every getView call. optionsrel uses a 90-pixel
			// corner radius and a placeholder drawable and is used for the notification avatars.
			optionsspo = new DisplayImageOptions.Builder()
		 	.showImageOnLoading(R.color.sfondo_cella)
		 	.showImageForEmptyUri(R.color.sfondo_cella)
		 	.showImageOnFail(R.color.sfondo_cella)
		 	.cacheInMemory(true)
		 	.cacheOnDisk(true)
		 	.considerExifParams(true)
		 	.displayer(new RoundedBitmapDisplayer(0))
		 	.build();	
			
			optionsrel = new DisplayImageOptions.Builder()
		 	.showImageOnLoading(R.drawable.placeholder)
		 	.showImageForEmptyUri(R.drawable.placeholder)
		 	.showImageOnFail(R.drawable.placeholder)
		 	.cacheInMemory(true)
		 	.cacheOnDisk(true)
		 	.considerExifParams(true)
		 	.displayer(new RoundedBitmapDisplayer(90))
		 	.build();	
			
        	String oggetto = listaCelle.get(position).getTipoCella();
        	
			View view = null;
            // Each matching branch replaces this holder with a fresh one, and that holder is then
            // stored as the inflated view's tag.
            ViewHolder holder = new ViewHolder();

            	System.out.println("getView " + position + " " + view + " type = " + oggetto);            	
            	
				if (oggetto == "codice") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_codice, null);
		            holder.textView = (TextView)view.findViewById(R.id.codice);
					holder.back = (RelativeLayout)view.findViewById(R.id.back);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "titolosponsor") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_titolosponsor, null);
		            holder.textView = (TextView)view.findViewById(R.id.titolosponsor);
		            view.setTag(holder);

		        }
				
				if (oggetto == "headertabella") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.separator_list_item, null);
		            holder.textView = (TextView)view.findViewById(R.id.description);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "header") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_immagine, null);
		            holder.image = (ImageView)view.findViewById(R.id.imageView1);
					// Scales the header image to the app width while keeping its aspect ratio: a
					// 1000 by 300 header on a 720-wide app gets height 300 * 720 / 1000 = 216. A
					// zero width would divide by zero.
					String theheightstring = cella.getSessioneSala().getHeader_height();
					String thewidthstring = cella.getSessioneSala().getHeader_width();
					int theheight = Integer.parseInt(theheightstring);
					int thewidth = Integer.parseInt(thewidthstring);
					int newheight= theheight * configurazione.getAppWidth() / thewidth;
					holder.image.getLayoutParams().height = newheight;
		            view.setTag(holder);
		            
		             
		        }
				
				if (oggetto == "titolosessione") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_titolosessione, null);
		            holder.textView = (TextView)view.findViewById(R.id.titolosessione);
					holder.back = (RelativeLayout)view.findViewById(R.id.back);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "openlocation") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_open, null);
		            holder.textView = (TextView)view.findViewById(R.id.titolosessione);
					holder.back = (RelativeLayout)view.findViewById(R.id.back);
		            view.setTag(holder);
		             
		        }
				
				// The tools row holds two buttons, note and cale, plus a status label.
				if (oggetto == "tools") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.dettaglio_meeting_cella_tools, null);
		            holder.note = (ImageButton)view.findViewById(R.id.note);
		            holder.cale = (ImageButton)view.findViewById(R.id.cale);
		            holder.textView = (TextView)view.findViewById(R.id.Stauts);
		            view.setTag(holder);  
		        }
				
				if (oggetto == "orario") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_orario, null);
		            holder.textView = (TextView)view.findViewById(R.id.orario);
					holder.back = (RelativeLayout)view.findViewById(R.id.back);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "descrizione") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
		            holder.textView = (TextView)view.findViewById(R.id.info);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "iniziotabella") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.home_cella_header, null);
					holder.imageheader = (ImageView)view.findViewById(R.id.imageView1);
		            view.setTag(holder);
		             
		        }
				
				if (oggetto == "titolorel") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.separator_list_item, null);
		            holder.textView = (TextView)view.findViewById(R.id.description);
		            view.setTag(holder);
		             
		        }
				
				// The notifica layout has two avatar slots. Binding later shows one and hides the
				// other depending on who sent the message.
				if (oggetto == "notifica") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.dettaglio_meeting_cella_conv, null);
		            holder.image = (ImageView)view.findViewById(R.id.imageView1);
		            holder.image2 = (ImageView)view.findViewById(R.id.imageView7);
		            holder.name = (TextView)view.findViewById(R.id.orario);
		            holder.subject = (TextView)view.findViewById(R.id.location);
		            holder.date = (TextView)view.findViewById(R.id.indirizzo);
		            view.setTag(holder);
				}
				
				if (oggetto == "barra") {
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.cella_barra, null);		            
		            view.setTag(holder);
		        }
				
				if (oggetto == "titolocellarelazione") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.separator_list_item, null);
		            holder.textView = (TextView)view.findViewById(R.id.description);
		            view.setTag(holder);
		             
		        }
				
		           if (oggetto == "cellarelazione") { 
		                holder = new ViewHolder();
		        		view = mInflater.inflate(R.layout.scheda_sessione_cella_relazione, null);
		            	holder.textView = (TextView)view.findViewById(R.id.description);
		            	holder.textView2 = (TextView)view.findViewById(R.id.nome_rel);
		            	holder.textView3 = (TextView)view.findViewById(R.id.room);
		            	holder.textView4 = (TextView)view.findViewById(R.id.orario);
		                view.setTag(holder);
		           }
		           
				if (oggetto == "chiusuratabella") {
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.cella_chiusura, null);		            
		            view.setTag(holder);
		        }
				
				if (oggetto == "file") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.cella_file, null);
		            holder.textView = (TextView)view.findViewById(R.id.orario);
		            holder.textView2 = (TextView)view.findViewById(R.id.location);
		            view.setTag(holder);
				} 
				
				if (oggetto == "votazionemessaggio") { 
	                holder = new ViewHolder();
					view = mInflater.inflate(R.layout.scheda_sessione_cella_votazione, null);
		            holder.stella1 = (ImageButton)view.findViewById(R.id.star1);
		            holder.stella2 = (ImageButton)view.findViewById(R.id.star2);
		            holder.stella3 = (ImageButton)view.findViewById(R.id.star3);
		            holder.stella4 = (ImageButton)view.findViewById(R.id.star4);
		            holder.stella5 = (ImageButton)view.findViewById(R.id.star5);
		            holder.spinner = (ProgressBar)view.findViewById(R.id.spinner);
					holder.back = (RelativeLayout)view.findViewById(R.id.back);
		            view.setTag(holder);
		        }
				
			 	if (oggetto == "codice") { 
			 		holder.textView.setText(theMeeting.getEvent_title());	
			        holder.textView.setTextColor(Color.rgb(255, 255, 255));
			        holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			 	}
				 			 	
			 	if (oggetto == "openlocation") { 
			 		String theLocation = theMeeting.getLocation();
			 		holder.textView.setText(theLocation);	
			        holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			    }
				

			 	if (oggetto == "titolosponsor") { 
			 		holder.textView.setText("");	
			    }
			 			 			 	
			 	// When the current user sent the meeting, the row names the recipient. Otherwise
			 	// it names the sender and records the recipient id in destCode for the tools
			 	// buttons.
			 	if (oggetto == "titolosessione") { 
			 		String name1 = "";
			 		Meeting theMeeting = DettaglioMeeting.this.theMeeting;
			 		if (theMeeting.getSender_email().equals(configurazione.getUserId_2())){
			 			name1 = theMeeting.getSender_name() + ":";
			 			name1 = theMeeting.getRecipient_name() + " " + theMeeting.getRecipient_surname();
			 		}
			 		else{
			 			name1 = theMeeting.getSender_name() + " " + theMeeting.getSender_surname();
			 			destCode = theMeeting.getRecipient_id();
			 		}
			 		holder.textView.setText("Meeting with: " + name1);	
			        holder.textView.setTextColor(Color.rgb(255, 255, 255));
			        holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			 	}
			 			 			 		
				// Both buttons are disabled once the status is "1" or "2". note is also disabled
				// when the current user is the sender, so only the recipient can use it while the
				// meeting is pending. A status other than 0, 1 or 2 leaves the label text from the
				// layout.
				if (oggetto == "tools") {				
				    final Meeting theMeeting = DettaglioMeeting.this.theMeeting;
				    
					if (theMeeting.getSender_email().equals(configurazione.getUserId_2()))
					holder.note.setEnabled(false);
					
					
					if (theMeeting.getStatus().equals("1"))
					{
						holder.note.setEnabled(false);
						holder.cale.setEnabled(false);
					}
					
					if (theMeeting.getStatus().equals("2"))
					{
						holder.note.setEnabled(false);
						holder.cale.setEnabled(false);
					}
					
					if (theMeeting.getStatus().equals("1"))
					{
				        // An accepted meeting also swaps the note icon to accettog.
				        holder.note.setImageResource(R.drawable.accettog);
						holder.textView.setText("Accepted");	
						holder.textView.setBackgroundResource(R.color.in);
					}
				    if (theMeeting.getStatus().equals("0"))
				    {
						holder.textView.setText("Pending");	
						holder.textView.setBackgroundResource(R.color.in_out);
					}
				    if (theMeeting.getStatus().equals("2"))
				    {
						holder.textView.setText("Declined");
						holder.textView.setBackgroundResource(R.color.out);
				    }
				    
			        // White text is set for every status, so it shows on the in, in_out and out
			        // backgrounds.
			        holder.textView.setTextColor(Color.rgb(255, 255, 255));
			        
			        // note opens MeetingAsk with status "1", the value labelled Accepted above.
			        // cale opens it with "2", labelled Declined. Both pass the captured meeting
			        // and destCode.
			        holder.note.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
				            Context context = getBaseContext();
				        	cnlIntent = new Intent(context, MeetingAsk.class);
				        	cnlIntent.putExtra("relatore",destCode);
				        	cnlIntent.putExtra("meeting",theMeeting);
				        	cnlIntent.putExtra("status","1");
				        	startActivityForResult(cnlIntent, 0);
						}
			        });
			        
			        holder.cale.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
				            Context context = getBaseContext();
				        	cnlIntent = new Intent(context, MeetingAsk.class);
				        	cnlIntent.putExtra("relatore",destCode);
				        	cnlIntent.putExtra("meeting",theMeeting);
				        	cnlIntent.putExtra("status","2");
				        	startActivityForResult(cnlIntent, 0);
						}
			        });
			 	}
				
				// Parses the meeting time as "yyyy-MM-dd HH:mm:ss" and shows it as
				// day/month/two-digit year, a dash, then hours and minutes. A value that fails to
				// parse leaves d null, and format(null) then throws, so the stored datetime must
				// match the pattern.
				if (oggetto == "orario") { 
					Date d = null;
					String theInizio=theMeeting.getDatetime();
					String format = "yyyy-MM-dd HH:mm:ss";
					// Both formats use the device's default time zone, so the shown hour equals
					// the stored one with no zone shift.
					SimpleDateFormat sdf = new SimpleDateFormat(format);
					try {
						d = sdf.parse(theInizio);
					} catch (ParseException e) {
						e.printStackTrace();
					}
						 
					String strNewFormat = "dd/MM/yy - HH:mm";
					sdf = new SimpleDateFormat(strNewFormat);
					String stringaFormattata = sdf.format(d);
					holder.textView.setText(stringaFormattata);
			        holder.textView.setTextColor(Color.rgb(255, 255, 255));
			        holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
				}
				
			    if (oggetto == "descrizione") { 
			    	holder.textView.setText(cella.getSessioneSala().getDetailsess());
				}
			    
			    if (oggetto == "iniziotabella") { 
			    	holder.imageheader.setBackgroundColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
				}
			    
				if (oggetto == "titolorel") { 
				RelazioneProgramma r = c.getRelazioneProgramma();
				holder.textView.setText(r.getLabel());
				holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
				}
				
				// Your own messages show "Me" with the left avatar. Other senders' messages show
				// their name, right-aligned text and the right avatar. Alpha 0 hides the unused
				// image but keeps its space in the layout.
				if (oggetto == "notifica") { 
					Notifica notifica =	c.getNotifica();
					String name1 = "";
					
			 		if (notifica.getSender().equals(configurazione.getUserId_2())){
			 			name1 = "Me";
			 		}
			 		else{
			 			name1 = notifica.getSender_name() + "";
			 		}
					
					
					holder.name.setText(name1);
					holder.subject.setText(notifica.getInfo());
					
					// Uses the same parse-and-reformat as the orario cell, so each notification
					// date must follow "yyyy-MM-dd HH:mm:ss" too.
					Date d = null;
					String theInizio=notifica.getData();
					String format = "yyyy-MM-dd HH:mm:ss";
					SimpleDateFormat sdf = new SimpleDateFormat(format);
					try {
						d = sdf.parse(theInizio);
					} catch (ParseException e) {
						e.printStackTrace();
					}
						 
					String strNewFormat = "dd/MM/yy - HH:mm";
					sdf = new SimpleDateFormat(strNewFormat);
					String stringaFormattata = sdf.format(d);
					holder.date.setText(stringaFormattata);
					
					if(name1.equals("Me"))
					{
						holder.image2.setAlpha((float) 0.0);
						// CaricaImmagineSponsor() returns null, so these calls pass no loading
						// listener.
						imageLoader3.displayImage(notifica.getSender_photo(), holder.image, optionsrel, CaricaImmagineSponsor());	
					}
					else{
						
						holder.image.setAlpha((float) 0.0);
						holder.date.setGravity(Gravity.RIGHT);
						holder.subject.setGravity(Gravity.RIGHT);
						holder.name.setGravity(Gravity.RIGHT);
						imageLoader3.displayImage(notifica.getSender_photo(), holder.image2, optionsrel, CaricaImmagineSponsor());	
						}
				}
				
				if (oggetto == "titolocellarelazione") { 
				RelazioneProgramma r = c.getRelazioneProgramma();
				holder.textView.setText(r.getLabelsession());
				
				holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
				}

            // When no branch matches the cell type, view stays null and null is returned.
            return view;
        }

    }
    
    
			/**
			 * Always returns null. Its only callers are the displayImage calls in getView.
			 */
			public ImageLoadingListener CaricaImmagineSponsor() {
				return null;
			}
		    /**
		     * Runs the notification load and the cell build off the UI thread, then attaches the
		     * adapter in onPostExecute. The raw AsyncTask type means results and parameters are
		     * untyped Objects.
		     */
		    class FillDataTask extends AsyncTask {
		        public FillDataTask() { }

		        @Override
		        protected Object doInBackground(Object... params) {

		        	GlobalClass configurazione = (GlobalClass) getApplicationContext();
					NotificheParser notificheparser= new NotificheParser();
			         	
				         // When online, the list is fetched from the server with the event id, the
				         // language and the user id passed through ElencoEventi.codifica. An
				         // IOException falls back to the cached file. Parser-configuration and SAX
				         // errors leave listaNotifiche as it was, which is empty on first use.
				         if (onLine == true){
							try {
								listaNotifiche = notificheparser.carica("https://manage.events-host.example/xml/notifiche_by_attendee.xml?event_id="
										+ configurazione.getEventoNotifica() + "&lang=" + configurazione.getLanguage()
										+ "&email=" + ElencoEventi.codifica(configurazione.getUserId_2()), onLine, context);
							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (IOException e) {
								
								String namecodiceevento = configurazione.getCodNumEvento();
								// The cache file is named "notifiche" followed by the event code
								// and lives in the app's private files directory; event code 12
								// gives "notifiche12".
								File fileNotifiche = new File(context.getFilesDir(), "notifiche"+namecodiceevento);
								
								
								FileInputStream fisNotifiche = null;
									try {
										// If the file is missing, the stream stays null and the
										// next two steps are skipped, so listaNotifiche keeps its
										// previous value.
										fisNotifiche = new FileInputStream(fileNotifiche);
									} catch (FileNotFoundException e2) {
										e2.printStackTrace();
									}
								ObjectInputStream oisNotifiche = null;
									try {
										if (fisNotifiche != null) oisNotifiche = new ObjectInputStream(fisNotifiche);
									} catch (StreamCorruptedException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();}		
								try {
									// The file must hold a serialized List<Evento>. The cast is
									// unchecked, so a file holding another type fails only when
									// the elements are used in creaListaCelle.
									if (oisNotifiche != null) listaNotifiche= (List<Evento>) oisNotifiche.readObject();
								} catch (OptionalDataException e1) {e.printStackTrace();} catch (IOException e1) {e.printStackTrace();
								} catch (ClassNotFoundException e1) {e.printStackTrace();
								}
								
							} catch (SAXException e) {
								e.printStackTrace();
							}
						}
				         else
				         {
					   			// The offline path reads the same cached file directly, with the
					   			// same null-skipping steps as the IOException fallback.
					   			String namecodiceevento = configurazione.getCodNumEvento();
							File fileNotifiche = new File(context.getFilesDir(), "notifiche"+namecodiceevento);
							
							
							FileInputStream fisNotifiche = null;
								try {
									fisNotifiche = new FileInputStream(fileNotifiche);
								} catch (FileNotFoundException e2) {
									e2.printStackTrace();
								}
							ObjectInputStream oisNotifiche = null;
								try {
									if (fisNotifiche != null) oisNotifiche = new ObjectInputStream(fisNotifiche);
								} catch (StreamCorruptedException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();}		
							try {
								if (oisNotifiche != null) listaNotifiche= (List<Evento>) oisNotifiche.readObject();
							} catch (OptionalDataException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();
							} catch (ClassNotFoundException e1) {e1.printStackTrace();
							}							
				         }
				         
				    // Builds listaCelle and TYPE_MAX_COUNT on this worker thread. onPostExecute
				    // reads them only after this method returns.
				    creaListaCelle();
			        return true;
		        }

		        @Override
		        protected void onPostExecute(Object result) {
		        	
					TabellaAdapter adapter = new TabellaAdapter(getApplicationContext()); 
					for (int i = 0; i < listaCelle.size(); i++){
		        		adapter.addCella(listaCelle.get(i));
		        	}
					
					setListAdapter(adapter);
				
				// la lettura di rete non va fatta sul thread dell'interfaccia
				new Thread(new Runnable() { public void run() {
		  			// This block mirrors doInBackground's load: the network fetch with a file
		  			// fallback when online, and the file alone when offline.
		  			GlobalClass configurazione = (GlobalClass) getApplicationContext();
					NotificheParser notificheparser= new NotificheParser();
					if (onLine == true){
						try {
							listaNotifiche = notificheparser.carica("https://manage.events-host.example/xml/notifiche_by_attendee.xml?event_id="
									+ configurazione.getEventoNotifica() + "&lang=" + configurazione.getLanguage()
									+ "&email=" + ElencoEventi.codifica(configurazione.getUserId_2()), onLine, context);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (IOException e) {
							
							String namecodiceevento = configurazione.getCodNumEvento();
							File fileNotifiche = new File(context.getFilesDir(), "notifiche"+namecodiceevento);
							
							
							FileInputStream fisNotifiche = null;
								try {
									fisNotifiche = new FileInputStream(fileNotifiche);
								} catch (FileNotFoundException e2) {
									e2.printStackTrace();
								}
							ObjectInputStream oisNotifiche = null;
								try {
									if (fisNotifiche != null) oisNotifiche = new ObjectInputStream(fisNotifiche);
								} catch (StreamCorruptedException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();}		
							try {
								if (oisNotifiche != null) listaNotifiche= (List<Evento>) oisNotifiche.readObject();
							} catch (OptionalDataException e1) {e.printStackTrace();} catch (IOException e1) {e.printStackTrace();
							} catch (ClassNotFoundException e1) {e.printStackTrace();
							}
							
						} catch (SAXException e) {
							e.printStackTrace();
						}
					}
					else
					{
				   			String namecodiceevento = configurazione.getCodNumEvento();
						File fileNotifiche = new File(context.getFilesDir(), "notifiche"+namecodiceevento);
						
						
						FileInputStream fisNotifiche = null;
							try {
								fisNotifiche = new FileInputStream(fileNotifiche);
							} catch (FileNotFoundException e2) {
								e2.printStackTrace();
							}
						ObjectInputStream oisNotifiche = null;
							try {
								if (fisNotifiche != null) oisNotifiche = new ObjectInputStream(fisNotifiche);
							} catch (StreamCorruptedException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();}		
						try {
							if (oisNotifiche != null) listaNotifiche= (List<Evento>) oisNotifiche.readObject();
						} catch (OptionalDataException e1) {e1.printStackTrace();} catch (IOException e1) {e1.printStackTrace();
						} catch (ClassNotFoundException e1) {e1.printStackTrace();
						}							
					}
				}}).start();
				}
		    }
		    
		    /**
		     * The list of shown URIs is static, so it is shared by every instance for the whole
		     * process. The first successful load of a URI fades the image in over 500 ms. It then
		     * stores both the view and the bitmap through InternalStorage under "header" and
		     * "headerbitmap" plus the event code. Later loads of the same URI skip both steps.
		     */
		    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
				/**
				 * The synchronized wrapper makes each contains or add call atomic. The check and
				 * the later add are separate calls.
				 */
				static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
							
							// Relies on the static context being the application object, set in
							// onCreate.
							GlobalClass configurazione = (GlobalClass) context;
							String codice = configurazione.getCodNumEvento();
							
							try {
								InternalStorage.writeObject(context, "header"+codice , view );
								InternalStorage.writeObject(context, "headerbitmap"+codice , loadedImage );
							} catch (IOException e) {e.printStackTrace();}
						}
					}
				}
			}	   
		    
		    /**
		     * Unlike AnimateFirstDisplayListener, this fades in on every completed load and keeps
		     * its URI list per instance. It scales each bitmap to 600 pixels wide while keeping
		     * its aspect ratio, then shows the result in holdersponsor's image view.
		     */
		    private class CaricaImmagineSponsor extends SimpleImageLoadingListener {

				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						boolean firstDisplay = !displayedImages.contains(imageUri);
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
						
						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						int newWidth = 600;
						// Dividing by 600f keeps the ratio fractional: an image 900 wide and 600
						// high has ratio 1.5, giving a new height of 400. Integer division would
						// truncate the ratio to 1, giving 600.
						int newHeight = Math.round(height/(width/600f));
										
						// The filter flag false selects nearest-neighbour scaling, which is faster
						// but can look blocky when enlarging.
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(loadedImage, newWidth , newHeight, false);
						
						ByteArrayOutputStream outstr = new ByteArrayOutputStream();
						holdersponsor.image.setImageBitmap(resizedBitmap);
					}
				}
			}
		    
		    /**
		     * Left empty; row taps are handled by onListItemClick.
		     */
		    @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		    
		    /**
		     * Finds the tapped cell by position in listaCelle and opens a detail screen chosen by
		     * its type: SchedaRelazione, SchedaRelatore, OpenFile or SchedaEspositore. Each target
		     * gets the item wrapped in a CellaTabella extra and is started with request code 0.
		     * Other cell types do nothing.
		     */
		    public void onListItemClick(android.widget.ListView parent, View v, int position, long id) {
				CellaTabella c = listaCelle.get(position);
		 		if (c.getTipoCella().equals("cellarelazione")) {
		 			// The relation is copied into a fresh cell, so the extra carries only that
		 			// relation and not the tapped cell's other fields.
		 			CellaTabella cnl = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
		 			RelazioneProgramma relazione = c.getRelazioneProgramma();
		            Context context = getBaseContext();
		        	cnlIntent = new Intent(context, SchedaRelazione.class);
		        	cnl.setRelazioneProgramma(relazione);
		        	cnlIntent.putExtra("relazione",cnl);
		        	startActivityForResult(cnlIntent, 0);		 			
		 		}
		 		if (c.getTipoCella().equals("cellarelatore")) {
		 			CellaTabella cnl = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
		 			RelatoreProgramma relatore = c.getRelatoreProgramma();
		            Context context = getBaseContext();
		        	cnlIntent = new Intent(context, SchedaRelatore.class);
		        	cnl.setRelatoreProgramma(relatore);
		        	cnlIntent.putExtra("relatore",c);
		        	startActivityForResult(cnlIntent, 0);		 			
		 		}	
		 		
		 		if (c.getTipoCella().equals("file")) {
		 			GoGoFile myfile = c.getFile(); 
		 		    GlobalClass configurazione = (GlobalClass) getApplicationContext();
		 		    // Uses CellaTabella's no-argument constructor and sets only the file before
		 		    // passing it as the "file" extra.
		 		    CellaTabella cellatabella = new CellaTabella();
		 		    cellatabella.setFile(myfile);
		            Context context = getBaseContext();
		        	Intent cnlIntent2 = new Intent(context, OpenFile.class);
		        	cnlIntent2.putExtra("file",cellatabella);
		        	startActivityForResult(cnlIntent2, 0);		 			
		 		}
		 		
		 		if (c.getTipoCella().equals("espositore")) {
		 			CellaTabella cnl = new CellaTabella(0, null, null,null, null, null, null,null, null, null);
		 			Espositore espositore = c.getEspositore();
		            Context context = getBaseContext();
		        	cnlIntent = new Intent(context, SchedaEspositore.class);
		        	cnl.setEspositore(espositore);
		        	cnlIntent.putExtra("espositore",cnl);
		        	startActivityForResult(cnlIntent, 0);		 			
		 		}
			}
}
