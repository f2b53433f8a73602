/*
 * Shows the detail screen for one attendee, who is passed in the launching intent. The screen is a
 * list: first a photo row with name, city and role, then optional rows for a meeting request, info
 * text and social links, then a header row. onCreate loads the saved download records and the
 * theme colours and checks that the app configuration is loaded. It then starts FillDataTask,
 * which builds listaCelle through creaListaCelle on a worker thread and, back on the UI thread,
 * copies the cells into a TabellaAdapter and sets it on the list. getView and onListItemClick both
 * pick their behaviour from each cell's kind string, while onResume may run an update check and
 * onStart/onStop report the screen to Google Analytics.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.main.gogofiles.GoGoFile;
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
import info.parser.programmi.RelazioneProgramma;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * ListActivity supplies the list with id android.R.id.list from the schedaattendee layout and
 * routes row taps to onListItemClick.
 */
public class SchedaAttendee extends ListActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Holds the last intent started from the meeting button or a talk row; each such click
	 * overwrites it.
	 */
	public Intent cnlIntent = null;
	CercaConnessione connessione = new CercaConnessione();
	/**
	 * Set only in onCreate, and only when the configuration is loaded; onResume reads it to decide
	 * whether an update check runs.
	 */
	boolean onLine = false;
	/**
	 * Assigned in creaListaCelle; the other methods look up their own local GlobalClass instead of
	 * reading this field.
	 */
	GlobalClass configurazione = null;
	/**
	 * Starts empty and stays empty when the saved "listaDownload" file for the event does not
	 * exist or cannot be read.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	ImageView headerimage = null;
	Bitmap imageB = null;
	RelatoreBio aRelatoreBio = null;
	CellaTabella  cella = null;
	/**
	 * The attendee taken from the intent's cell, left null when that cell carries no attendee;
	 * creaListaCelle and the social-link clicks read from it.
	 */
	Attendee oggettoAttendee = null;
	/**
	 * Number of view types reported by TabellaAdapter; it stays -1 until creaListaCelle runs,
	 * which always happens before the adapter is created.
	 */
	public int TYPE_MAX_COUNT = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rows of the list in display order; getView and onListItemClick index it by list position, so
	 * its order must match the adapter's own copy in mData.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	List<Attendee> listaRelatori = new ArrayList<Attendee>();
	/**
	 * Theme colour parts copied from GlobalClass in onCreate, used to tint the photo overlay and
	 * the meeting button.
	 */
	int RED = 0;
	int GREEN = 0;
	int BLUE = 0;
	private TabellaAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Static application context, set in onCreate once the configuration is present and read later
	 * by onResume and FillDataTask.
	 */
	static Context context;
	InputStream is;

	/**
	 * Runs an update check only when all three hold: the configuration is loaded, the ask flag is
	 * set and onCreate found a connection. The stored string is read under "localprog" plus the
	 * event number, e.g. "localprog12" for event 12. If reading fails, the error is printed and
	 * CheckUpdate still runs with null.
	 */
	@Override	
	public void onResume() {
	    super.onResume();
	    GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
		if (configurazione.getConfigurazione()!= null)
		{
			if (configurazione.getAskU())
				{
				if (onLine) {
				  String u=null;
				  try {
					String num= configurazione.getCodNumEvento();
					u = (String)InternalStorage.readObject(context,"local" + "prog" + num );
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				// CheckUpdate receives the stored string, the online flag, the fragment manager
				// and this activity; CheckVal starts the check.
				CheckUpdate checkUpdate = new CheckUpdate(this.context,onLine,this.getFragmentManager(),u,SchedaAttendee.this);
				checkUpdate.CheckVal();
				}
			}
		
		}
	  }
	
	/**
	 * Reports the start to Google Analytics; it is paired with reportActivityStop in onStop.
	 */
	@Override
    public void onStart() {
        super.onStart();
		GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
		configurazione.getConfigurazione();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	    
	    @Override
	    public void onStop() {
	        super.onStop();
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);

	    }
	
	/**
	 * Builds the screen in a fixed order: action bar, theme colours, saved downloads, image
	 * options and layout, then the configuration check. Everything that needs the configuration,
	 * including the cell list and the progress dialog, runs only when it is present.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setTitle("Back");
	    // The title is wrapped in a span so it can be drawn white; the span covers the whole text,
	    // 0 to 4 for "Back".
	    Spannable text = new SpannableString(getActionBar().getTitle());
	    text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    getActionBar().setTitle(text);
	    
	    GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
	    this.RED = configurazione.getR();
		this.GREEN = configurazione.getG();
		this.BLUE = configurazione.getB();
	    Configurazione appConf =  configurazione.getConfigurazione();
		String num = configurazione.getCodNumEvento();
		// The download list is saved per event, so event number 12 reads the file
		// "listaDownload12" from internal storage.
		File athleteFile = new File(getApplicationContext().getFilesDir(),"listaDownload"+ num );
		FileInputStream input = null;
    	// When the file does not exist, the exception is printed and input stays null; the null
    	// checks below then skip reading, so listaDownload keeps its empty list.
    	try {
			input = new FileInputStream(athleteFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	ObjectInputStream ois = null;
		try {
			if (input != null)
				ois = new ObjectInputStream(input);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// The stream is expected to hold one serialized list; a class that cannot be found or bad
		// stream data is printed and leaves the earlier list in place.
		try {
			try {
				if (ois != null)
					listaDownload = (List<StoredFiles>) ois.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	
	    // The cell background colour is shown while loading, for an empty URI and on failure;
	    // loaded images are cached both in memory and on disk.
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella)
		.showImageForEmptyUri(R.color.sfondo_cella)
		.showImageOnFail(R.color.sfondo_cella)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
	    GradientDrawable gd = null;
	    
	    // The layout is set before BottoniBassi and the list look up views in it.
	    setContentView(R.layout.schedaattendee);
	    // Without a loaded configuration, the app's launch activity is started with
	    // FLAG_ACTIVITY_CLEAR_TOP, so it returns to the front with the activities above it closed;
	    // the rest of the setup below is skipped.
	    if (appConf == null)
		{
		Intent ii = getBaseContext().getPackageManager()
	    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(ii);
		}
	    
	    if (appConf != null)
	    {
		
		// The configuration stores colour parts as text; parseInt throws NumberFormatException for
		// anything but a plain decimal integer, e.g. "255" parses but " 255" does not.
		int r = Integer.parseInt(appConf.getR());
		int g = Integer.parseInt(appConf.getG());	
		int b = Integer.parseInt(appConf.getB());
		// Both gradient stops have the same colour, so the action bar gets a flat fill of the
		// theme colour.
		gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(r, g, b), Color.rgb(r, g, b)});
		getActionBar().setBackgroundDrawable(gd);
		context = this.getApplicationContext();
		// The connection is checked once here; onResume uses this value and does not check again.
		onLine = connessione.isOnline(context);
	    BottoniBassi creaBottoniBassiScheda = new BottoniBassi();
	    creaBottoniBassiScheda.creaBottoniBassi(findViewById(android.R.id.content),getResources(),this);
	    // The caller passes the cell under the extra "attendee"; getSerializableExtra returns null
	    // when the extra is absent, and the next line needs it present.
	    cella = (CellaTabella) getIntent().getSerializableExtra("attendee");
	    if (cella.getAttendee() != null) {
	    	oggettoAttendee = cella.getAttendee(); 
	    }
	    
	    
		//****ANALYTICS*****
		
		try{
			// The screen name joins event number and attendee name, e.g. "12-Speaker: Anna". Any
			// exception from the tracker is shown in a long toast, "Error" followed by its
			// message, and setup continues.
			Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
		    t.setScreenName(configurazione.getCodNumEvento()+"-Speaker: "+ oggettoAttendee.getName());
		    t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch(Exception e){Toast.makeText(this.getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();}
		
		// The indeterminate progress dialog stays up until FillDataTask.onPostExecute dismisses it
		// after setting the adapter.
		dialog = ProgressDialog.show(SchedaAttendee.this, "Loading...", "Please Wait ...", true);
		FillDataTask fillDataTask = new FillDataTask();
		fillDataTask.execute();
		
	    }
} //onCreate

/**
 * Splits subject on any of the characters in delimiters. StringTokenizer drops empty tokens, so
 * "3-7--99-" with "-" gives {"3", "7", "99"}. The list's starting capacity is the text length,
 * which only sizes its buffer.
 */
static public String[] SplitUsingTokenizer(String subject, String delimiters) {
    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
    ArrayList<String> arrLis = new ArrayList<String>(subject.length());
    while(strTkn.hasMoreTokens())
    	arrLis.add(strTkn.nextToken());
    return (String[])arrLis.toArray(new String[0]);
}

/**
 * Fades an image in over 500 ms the first time each URI finishes loading through this listener
 * instance; later loads of the same URI appear without the fade.
 */
private class CaricaImmagineRel extends SimpleImageLoadingListener {

	/**
	 * Per-instance record of the URIs already faded, kept in a synchronized list so calls from
	 * more than one thread do not corrupt it.
	 */
	final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap leaves nothing to show, so neither the fade nor the record happens.
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			if (!displayedImages.contains(imageUri)) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}	

 private void creaBottoniBassi()
	{
			
		GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
		int r =  configurazione.getR();
		int g =  configurazione.getG();
		int b =  configurazione.getB();
		int navHeigh =  configurazione.getNavBarHeigth();
		int width =  configurazione.getAppWidth();
		int heigth =  configurazione.getAppHeigth();
		int statusBarHeigth =  configurazione.getStatusBarHeigth();
		int btnNum =  configurazione.getTotBtn();
	
		int altezzaBtn =  (80*heigth/800);
		int larghezzaBtn =  width/btnNum;
		int leftM = 0;
		for(int i = 0; i < btnNum; i++) {
			ListView mList;
			mList = (ListView)findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mList.getLayoutParams();
			mlp.setMargins(0, 0, 0, altezzaBtn);
			mList.setDivider(null);
			ImageButton imageButton = new ImageButton(this);
			String codiciBtn =  configurazione.getConfigurazione().getCodiciBtn();
			String[] arrayCodiciBtn = SplitUsingTokenizer(codiciBtn,"-");
			
			String codice = arrayCodiciBtn[i];
			if (codice.equals("99"))
			{
				String nomeIcona_ = "icona";
				String nomeIcona = nomeIcona_+codice;
				int predefinito = getResources().getIdentifier(this.getPackageName()+":drawable/"+nomeIcona,null,null);
				imageButton.setColorFilter(Color.argb(255, 255, 255, 255));
				imageButton.setImageResource(predefinito);
				GradientDrawable shape =  new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(r, g, b), Color.rgb(r, g, b)});
		        shape.setStroke(1, Color.rgb(r, g, b));
		        imageButton.setBackgroundDrawable(shape);

			}
			else
			{
				String nomeIcona_ = "icona";
				String nomeIcona = nomeIcona_+codice;
				int predefinito = getResources().getIdentifier(this.getPackageName()+":drawable/"+nomeIcona,null,null);
				imageButton.setColorFilter(Color.argb(255, 190, 190, 190));
				imageButton.setImageResource(predefinito);
				GradientDrawable shape =  new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(37, 39, 42), Color.rgb(37, 39, 42)});
				shape.setStroke(1, Color.rgb(37, 39, 42));
		        imageButton.setBackgroundDrawable(shape);
			}
			

		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
			params.addRule(RelativeLayout.ALIGN_BOTTOM);
			params.leftMargin = leftM; 
			leftM = leftM + larghezzaBtn;
		    params.topMargin = heigth - navHeigh - statusBarHeigth - altezzaBtn;
		    params.width = larghezzaBtn;
		    params.height = altezzaBtn;
		    imageButton.setTag(codice);
			
			imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
			 imageButton.setLayoutParams(params); //causes layout update
			 
			View view = new View(this);
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.layout);
			
			  relativeLayout.addView(imageButton);
		}
	}
 
 	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
	    return new View.OnClickListener() {
	        public void onClick(View v) { 	   
	        	/* creo il colore primario selezionato */   		
	       		GlobalClass configurazione = (GlobalClass)getApplicationContext();
	    		int r = configurazione.getR();
	    			int g = configurazione.getG();
	    			int b = configurazione.getB();
	    			String tag = (String)button.getTag();
	    		    button.setBackgroundColor(Color.LTGRAY);                	
	    			button.setBackgroundColor(Color.rgb(r, g, b));
	    		System.out.println(tag);
	    		Context xyz = getBaseContext();
	    		final Intent cnlIntent = new Intent(xyz, MainActivity.class);
	    		cnlIntent.putExtra("prossimavista", tag);
	    		startActivityForResult(cnlIntent, 0);
	        }
	    };
	}
 	
 	private AlertDialog AlertBox( String message ){
 	    return new AlertDialog.Builder( this )
 	    .setTitle( "Question" )
 	    .setMessage( "Please choose an option?" )
 	    .setIcon( R.drawable.icona_alert )
 	    .setPositiveButton( "Ok",
 	        new DialogInterface.OnClickListener(){
 	            public void onClick( DialogInterface dialog, int whichButton ){
 	            }
 	        }
 	    )
 	    .setNegativeButton( "Cancel",
 	        new DialogInterface.OnClickListener(){
 	            public void onClick( DialogInterface dialog, int whichButton ){
 	            }
 	        }
 	    )
 	    .create();
 	}
	
	/**
	 * Same fade-once rule as CaricaImmagineRel, but the record is static. It is shared by every
	 * instance for the life of the process, so an image already faded once appears at once
	 * afterwards.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Fills listaCelle in display order and sets TYPE_MAX_COUNT to the number of rows added. The
	 * order is the photo row, then optional meeting, info, Twitter, Facebook, LinkedIn and Google
	 * rows, then the header row. It runs on FillDataTask's worker thread, so it builds data only
	 * and touches no views. Its caller ignores the returned "ok".
	 */
	private String creaListaCelle()
	{
		 oggettoAttendee.getFiles();
		 configurazione = (GlobalClass)this.getApplicationContext();
		 GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
		 // The photo row is always first; getView's "immagine" branch fills it with photo, name,
		 // city and role from the attendee.
		 CellaTabella item = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
		 String url = oggettoAttendee.getUrl();
		 item.setTipoCella("immagine");
		 item.setStringUrl(url);
		 item.setClickType("no");
		 listaCelle.add(item);
		 // Counts the optional rows added below, for the view-type total at the end.
		 int index = 0;
		// The meeting row needs four things: meetings set to "1", a user id that is neither empty
		// nor "guest1000", and the attendee's meetingAv set to "1".
		if (configurazione.getMeetings().equals("1") &&
			!configurazione.getUserId_2().equals("") && 
			!configurazione.getUserId_2().equals("guest1000") &&
			oggettoAttendee.getMeetingAv().equals("1")
			) 
		 {
			 index = index + 1;
			 CellaTabella item2 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
			 item2.setTipoCella("meeting");
			 item2.setClickType("no");
			 listaCelle.add(item2);
		 }
		 
		 // Each optional row is added only when its attendee field is not empty; the link rows
		 // below also store the URL and click type "si".
		 if (!oggettoAttendee.getInfo().equals(""))
		 {
			 index = index + 1;
			 CellaTabella item3 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
			 item3.setTipoCella("info");
			 item3.setClickType("no");
			 listaCelle.add(item3);
		 }
		 
		// The Twitter row stores the attendee's Twitter URL, but onListItemClick opens the address
		// by reading the attendee again.
		if (!oggettoAttendee.getTwitter().equals(""))
		{
		 index = index + 1;
		 CellaTabella item3 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
		 item3.setTipoCella("tw");
		 item3.setStringUrl(oggettoAttendee.getTwitter());
		 item3.setClickType("si");
		 listaCelle.add(item3);
		}
	
		 if (!oggettoAttendee.getFacebook().equals(""))
		{
		 index = index + 1;
		 CellaTabella item3 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
		 item3.setTipoCella("fb");
		 item3.setStringUrl(oggettoAttendee.getFacebook());
		 item3.setClickType("si");
		 listaCelle.add(item3);
		}
	
		 if (!oggettoAttendee.getLinkedin().equals(""))
			{
			 index = index + 1;
			 CellaTabella item3 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
			 item3.setTipoCella("linkedin");
			 item3.setStringUrl(oggettoAttendee.getLinkedin());
			 item3.setClickType("si");
			 listaCelle.add(item3);
			}
	
		 if (!oggettoAttendee.getGoogle().equals(""))
			{
			 index = index + 1;
			 CellaTabella item3 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
			 item3.setTipoCella("google");
			 item3.setStringUrl(oggettoAttendee.getGoogle());
			 item3.setClickType("si");
			 listaCelle.add(item3);
			}
	
		 /***** HEADERTABELLA ************************************************/
		 
		 CellaTabella item5 = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
		 item5.setTipoCella("headertabella");
		 item5.setClickType("no");
		 listaCelle.add(item5);
			
		// one more view type each for the image and the header cell
		TYPE_MAX_COUNT = index + 1 + 1;
   
		return "ok";
	}
	
	/**
	 * Holds the views of one row. Which fields are set depends on the kind: textView/textView2 for
	 * text, image/filtro/nomeR/cognomeR for the photo row, imageheader for link icons, meetingBt
	 * for the meeting row.
	 */
	static public class ViewHolder { 
	    ImageView image;
	    ImageView filtro;
	    ImageView sfondo;
	    public TextView nomeR;
	    public TextView cognomeR;
	    ImageView imageheader;  
	    public TextView textView; 
	    public TextView textView2; 
	    public TextView textView3; 
	    Button meetingBt;
	}
	
	/**
	 * Adapter over the cells built by creaListaCelle. The count comes from its own mData copy,
	 * while getView reads listaCelle at the same position. This lines up because onPostExecute
	 * adds the cells in the same order.
	 */
	class TabellaAdapter extends BaseAdapter 
	{
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
		DisplayImageOptions optionsrel;
		protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList mData = new ArrayList();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;
		     
		/**
		 * The context argument is not read; the inflater comes from the enclosing activity.
		 */
		public TabellaAdapter(Context context) {
		    mInflater = (LayoutInflater) SchedaAttendee.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		     
		/**
		 * Appends one cell and notifies the list; onPostExecute calls it once per cell.
		 */
		public void addCella(final CellaTabella item) {
		    mData.add(item);
		    notifyDataSetChanged();
		}
		         
		/**
		 * ListView reads this when the adapter is set; setListAdapter runs after creaListaCelle,
		 * so by then the value is the row count rather than -1.
		 */
		public int getViewTypeCount() {	
		    return TYPE_MAX_COUNT;
		}
		         
		public int getCount() {
		    return mData.size();
		}
			 
		public Object getItem(int position) {
		    return mData.get(position);
		}
		         
		/**
		 * The position serves as the id, so ids are unique only within the current list.
		 */
		public long getItemId(int position){
		    return position;
		}
		
		
		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}

		/**
		 * Builds a new row on every call: convertView is set to null, so the layout for the row's
		 * kind is always inflated afresh. The first chain of kind checks inflates the layout and
		 * fills the holder. The second chain writes data from the intent's attendee, or from the
		 * row's own cell for talk and file rows. creaListaCelle makes only immagine, meeting,
		 * info, tw, fb, linkedin, google and headertabella; the other branches serve rows of other
		 * kinds.
		 */
		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		     ViewHolder holder = null;
		     GlobalClass configurazione = (GlobalClass)SchedaAttendee.this.getApplicationContext();
			 // Options for the photo: R.drawable.poligono is shown while loading, for an empty URL
			 // and on failure.
			 optionsrel = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.poligono)
				.showImageForEmptyUri(R.drawable.poligono)
				.showImageOnFail(R.drawable.poligono)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
			 CellaTabella aCella = listaCelle.get(position);
			// Every row reads the same attendee, the one in the cell passed by the intent.
			final Attendee aRelatore = cella.getAttendee();   
		     String tipoCella = listaCelle.get(position).getTipoCella();
		     holder = new ViewHolder();
		     convertView = null;
		     System.out.println("getView " + position + " " + convertView + " type = " + tipoCella);
		     
	/***** NOME **********************************************/
		     
		     if (tipoCella == "nome") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_nome, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.nome);
		    	 convertView.setTag(holder);
		     } //if nome
	/******************************************************/
		     
	/***** RUOLO **********************************************/
		     
		     if (tipoCella == "ruolo") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_citta, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.citta);
		    	 convertView.setTag(holder);
		     } //if ruolo
	/******************************************************/
		     
	/***** CITTA **********************************************/
		     
		     if (tipoCella == "citta") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_citta, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.citta);
		    	 convertView.setTag(holder);
		     } //if citta
	/******************************************************/
		     
	/***** IMMAGINE **********************************************/
		     
		     if (tipoCella == "immagine") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_foto, null);
		    	 holder.image = (ImageView)convertView.findViewById(R.id.logo);
		    	 holder.filtro = (ImageView)convertView.findViewById(R.id.filtro);
		    	 holder.nomeR = (TextView)convertView.findViewById(R.id.nome);
		    	 holder.cognomeR = (TextView)convertView.findViewById(R.id.cognome);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.citta);
		    	 holder.textView2 = (TextView)convertView.findViewById(R.id.ruolo);
		    	 convertView.setTag(holder);
		     } //if immagine
	/******************************************************/
		     
	/***** MEETING **********************************************/
		     
		     if (tipoCella == "meeting") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_attendee_cella_meeting, null);
		    	 holder.meetingBt = (Button)convertView.findViewById(R.id.bottonetest);
		    	 convertView.setTag(holder);
		     } //if meeting
	/******************************************************/
		     
	/***** INFO **********************************************/
		     
		     if (tipoCella == "info") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.info);
		    	 convertView.setTag(holder);
		     } //if info
	/******************************************************/
		     
	/***** DESC **********************************************/
		     
		     if (tipoCella == "desc") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.info);
		    	 convertView.setTag(holder);
		     } //if desc
	/******************************************************/
		     
	/***** SPAZIOD **********************************************/
		     
		     if (tipoCella == "spaziod") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.cella_spazio, null);
		    	 convertView.setTag(holder);
		     } //if spazio
	/******************************************************/
		     
	/***** CELL **********************************************/
		     
		     if (tipoCella == "cell") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if cell
	/******************************************************/
		     
	/***** TEL **********************************************/
		     
		     if (tipoCella == "tel") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if tel
	/******************************************************/
		     
	/***** WEB **********************************************/
		     
		     if (tipoCella == "web") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if web
	/******************************************************/
		     
	/***** MAIL **********************************************/
		     
		     if (tipoCella == "mail") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if mail
	/******************************************************/
		     
	/***** TW **********************************************/
		     
		     if (tipoCella == "tw") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if tw
	/******************************************************/
		     
	/***** FB **********************************************/
		     
		     if (tipoCella == "fb") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if fb
	/******************************************************/
		   
	/***** LINKEDIN **********************************************/
		     
		     if (tipoCella == "linkedin") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if linkedin
	/******************************************************/
		     
	/***** GOOGLE **********************************************/
		     
		     if (tipoCella == "google") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
		    	 holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.link);
		    	 convertView.setTag(holder);
		     } //if google
	/******************************************************/
		     
	/***** INVOLVED **********************************************/
		     
		     if (tipoCella == "involved") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_cella_involved, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.involved);
		    	 convertView.setTag(holder);
		     } //if involved
	/******************************************************/
		     
	/***** HEADERTABELLA **********************************************/
		     
		     if (tipoCella == "headertabella") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.separator_list_item, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.description);
		    	 convertView.setTag(holder);
		     } //if headertabella
	/******************************************************/
		     
	/***** CELLARELAZIONE **********************************************/
		    
		     if (tipoCella == "cellarelazione") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.scheda_relatore_internotabella, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.location);
		    	 holder.textView2 = (TextView)convertView.findViewById(R.id.indirizzo);
		    	 convertView.setTag(holder);
		     } //if cellarelazione
	/******************************************************/
		     
	/***** CHIUSURATABELLA **********************************************/
		    
		     if (tipoCella == "chiusuratabella") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.cella_chiusura, null);
		    	 convertView.setTag(holder);
		     } //if chiusuratabella
	/******************************************************/
		     
	/***** FILE **********************************************/
		     
		     if (tipoCella == "file") {
		    	 holder = new ViewHolder();
		    	 convertView = mInflater.inflate(R.layout.cella_file, null);
		    	 holder.textView = (TextView)convertView.findViewById(R.id.orario);
		    	 holder.textView2 = (TextView)convertView.findViewById(R.id.location);
		    	 convertView.setTag(holder);
		     } //if file
	/******************************************************/
	/** set di tutti gli oggetti XML *************************/
		     if (tipoCella == "meeting") {
		    	// The meeting button takes the theme colour. A click opens MeetingAsk with the
		    	// attendee's codrelgogo under "relatore" and keeps the intent in cnlIntent.
		    	holder.meetingBt.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
				holder.meetingBt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Context xyz = getBaseContext();
						String codrel = aRelatore.getCodrelgogo();
						cnlIntent = new Intent(xyz, MeetingAsk.class);
						cnlIntent.putExtra("relatore", codrel);
						startActivityForResult(cnlIntent, 0);
					}
				});
		     }
		     
	/** Set Nome *****************************************************/
		     if (tipoCella == "nome") {
		    	 holder.textView.setText(aRelatore.getName() + " " + aRelatore.getSurname());
		     }
	/******************************************************/
		     
	/** Set Ruolo *****************************************************/
		     if (tipoCella == "ruolo") {
		    	 // Role line: with both parts set it reads "Designer - Studio". An empty role
		    	 // gives only the company, an empty company gives only the role, and both empty
		    	 // give empty text.
		    	 if (aRelatore.getRuoloazienda().equals("") || aRelatore.getNomeazienda().equals(""))
		 		 {
		 			 if (aRelatore.getRuoloazienda().equals(""))
		 			 {
		 				holder.textView.setText(aRelatore.getNomeazienda());
		 			 }
		 			 else
		 			 {
		 				holder.textView.setText(aRelatore.getRuoloazienda());
		 			 }
		 		 }
		 		 else
		 		 {
		 			holder.textView.setText(aRelatore.getRuoloazienda() +" - "+ aRelatore.getNomeazienda());
		 		 }		     
		     }
	/******************************************************/
		     
	/** Set Citta *****************************************************/
		     if (tipoCella == "citta") {
		    	 // City line: with both parts set it reads "Turin (Italy)". An empty city gives
		    	 // "(Italy)", an empty country gives only the city, and both empty give "()".
		    	 if (aRelatore.getCitta().equals("") || aRelatore.getPaese().equals(""))
				 {
					 if (aRelatore.getCitta().equals(""))
					 {
						holder.textView.setText("(" + aRelatore.getPaese() +")");
					 }
					 else
					 {
						holder.textView.setText(aRelatore.getCitta());
					 }
				 }
				 else
				 {
					holder.textView.setText(aRelatore.getCitta() + " (" + aRelatore.getPaese() +")");
				 }
		     }
	/*****************************************************************/
		     
	/** Set Immagine *****************************************************/
		     if (tipoCella == "immagine") {
		 			StoredFiles immagine = new StoredFiles();
		 			// The photo is loaded asynchronously by Universal Image Loader into
		 			// holder.image using optionsrel.
		 			imageLoader2.displayImage(aRelatore.getUrl(), holder.image, optionsrel, CaricaImmagineRel());
                holder.nomeR.setText(aRelatore.getName());
    			// The overlay is tinted with the theme colour and made fully transparent when the
    			// attendee has a photo URL, so it covers the image only when the URL is empty.
    			holder.filtro.setColorFilter(Color.rgb(RED, GREEN, BLUE));
				holder.cognomeR.setText(aRelatore.getSurname());
				if (!aRelatore.getUrl().equals(""))
				{
					holder.filtro.setAlpha(0.0f);
				}

		 		 // Same city rules as the citta row, except that with both parts empty the text is
		 		 // left unset instead of "()".
		 		 if (aRelatore.getCitta().equals("") || aRelatore.getPaese().equals(""))
				 {
					 if (aRelatore.getCitta().equals(""))
					 {
						if (!aRelatore.getPaese().equals(""))
						{
							holder.textView.setText("(" + aRelatore.getPaese() +")");
						}
					 }
					 else
					 {
						holder.textView.setText(aRelatore.getCitta());
					 }
				 }
				 else
				 {
					holder.textView.setText(aRelatore.getCitta() + " (" + aRelatore.getPaese() +")");
				 }
		 		 
		 		 // Same role rules as the ruolo row, written into the second text line.
		 		 if (aRelatore.getRuoloazienda().equals("") || aRelatore.getNomeazienda().equals(""))
		 		 {
		 			 if (aRelatore.getRuoloazienda().equals(""))
		 			 {
		 				holder.textView2.setText(aRelatore.getNomeazienda());
		 			 }
		 			 else
		 			 {
		 				holder.textView2.setText(aRelatore.getRuoloazienda());
		 			 }
		 		 }
		 		 else
		 		 {
		 			holder.textView2.setText(aRelatore.getRuoloazienda() +" - "+ aRelatore.getNomeazienda());
		 		 }		    	
		     }
	/*****************************************************************/
		     
	/** Set Info *****************************************************/
		     if (tipoCella == "info") {
					// The link mask is set before setText because TextView applies auto-linking
					// when text is set; web and mail addresses, phone numbers and map addresses in
					// the text become tappable.
					holder.textView.setAutoLinkMask(Linkify.ALL);
					holder.textView.setClickable(true);	
					holder.textView.setText(aRelatore.getInfo());
		     }
	/*****************************************************************/
		     
	/** Set Desc *****************************************************/
		     if (tipoCella == "desc") {
					holder.textView.setAutoLinkMask(Linkify.ALL);
					holder.textView.setClickable(true);	
					holder.textView.setText(aRelatore.getDesc());
		     }
	/*****************************************************************/
		     
	/** Set Cell *****************************************************/
		     if (tipoCella == "cell") {
		    	 holder.textView.setText(aRelatore.getCellulare());
		    	 holder.imageheader.setImageResource(R.drawable.phone);
		     }
	/*****************************************************************/
		     
	/** Set Tel *****************************************************/
		     if (tipoCella == "tel") {
		    	 holder.textView.setText(aRelatore.getTelefono());
		    	 holder.imageheader.setImageResource(R.drawable.phone);
		     }
	/*****************************************************************/
		     
	/** Set Web *****************************************************/
		     if (tipoCella == "web") {
		    	 holder.textView.setText(aRelatore.getWeb());
		    	 holder.imageheader.setImageResource(R.drawable.website);
		     }
	/*****************************************************************/
		    
	/** Set mail *****************************************************/
		     if (tipoCella == "mail") {
		    	 holder.textView.setText(aRelatore.getMail());
		    	 holder.imageheader.setImageResource(R.drawable.mail);
		     }
	/*****************************************************************/
		     
	/** Set tw *****************************************************/
		     if (tipoCella == "tw") {
		    	 // Link rows show a fixed label and icon for each network rather than the stored
		    	 // address.
		    	 holder.textView.setText("twitter");
		    	 holder.imageheader.setImageResource(R.drawable.twitter);
		     }
	/*****************************************************************/
		     
	/** Set fb *****************************************************/
		     if (tipoCella == "fb") {
		    	 holder.textView.setText("fb");
		    	 holder.imageheader.setImageResource(R.drawable.facebook);
		     }
	/*****************************************************************/
		     
	/** Set linkedin *****************************************************/
		     if (tipoCella == "linkedin") {
		    	 holder.textView.setText("link");
		    	 holder.imageheader.setImageResource(R.drawable.linkedin);
		     }
	/*****************************************************************/
		     
	/** Set google *****************************************************/
		     if (tipoCella == "google") {
		    	 holder.textView.setText("google");
		    	 holder.imageheader.setImageResource(R.drawable.google);
		     }
	/*****************************************************************/
		     
	/** Set involved *****************************************************/
		     if (tipoCella == "involved") {
		    	 holder.textView.setText("Get Involved in:");
				// The label takes the theme colour read from GlobalClass each time the row is
				// drawn.
				holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
		     }
	/*****************************************************************/
		     
	/** Set cellarelazione *****************************************************/
		     if (tipoCella == "cellarelazione") {
		    	 // Talk rows show date and time on the first line and the title on the second, all
		    	 // from the RelazioneProgramma in the row's own cell.
		    	 RelazioneProgramma relProg = aCella.getRelazioneProgramma();
				 holder.textView.setText(relProg.getData() + " " + relProg.getOrario());
				 holder.textView2.setText(relProg.getTitle());
		     }
	/*****************************************************************/
		     
	/** Set file *****************************************************/
		     if (tipoCella == "file") {
		    	 // File rows show the label when it is not empty, otherwise the file name; the
		    	 // type goes on the second line in both cases.
		    	 GoGoFile file = aCella.getFile();
		    	 if (!file.getLabel().equals(""))
		    	 {
		    		 holder.textView.setText(file.getLabel());
		    		 holder.textView2.setText(file.getType());
		    	 }
		    	 else
		    	 {
		    		 holder.textView.setText(file.getName());
		    		 holder.textView2.setText(file.getType());
		    	 }
		     }
	/*****************************************************************/					     
		     
		     return convertView;
		}
		    
	}
	
	 DisplayImageOptions options;
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    // Returning true marks the home press as handled; any other item falls through to the
	    // superclass.
	    switch (item.getItemId()) {
	    // Respond to the action bar's Up/Home button
	    	case android.R.id.home:
	        {
	        	onBackPressed();
	        	return true;
	        }
	    }
	    return super.onOptionsItemSelected(item);
	}

	 
	/**
	 * Dispatches on the tapped row's kind; each check compares a different literal, so at most one
	 * branch runs. Social rows open the attendee's address with ACTION_VIEW, and phone rows offer
	 * call and SMS or open the dialer. Talk and file rows open SchedaRelazione or OpenFile. Photo,
	 * meeting, info and header rows do nothing here.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
			CellaTabella aCella = listaCelle.get(position);
			if (aCella.getTipoCella().equals("cellarelazione"))
			 {
			 	CellaTabella cella = new CellaTabella(0, null, null,null, null, null, null, null, null, null);
			 	RelazioneProgramma relProg = aCella.getRelazioneProgramma();
			 	Context xyz = getBaseContext();
	    		cnlIntent = new Intent(xyz, SchedaRelazione.class);
	    		cella.setRelazioneProgramma(relProg);
	    		// SchedaRelazione receives the tapped cell under the extra "relazione"; request
	    		// code 0 is used for every activity started from this screen.
	    		cnlIntent.putExtra("relazione", aCella);
	    		startActivityForResult(cnlIntent, 0);	 
			 }
	//***************************** WEB
			
			if (aCella.getTipoCella().equals("web"))
			 {
				// Uri.parse takes the stored address as it is, so a browser can match it only if
				// the address has a scheme such as https.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aCella.getRelatorebio().getWeb()));
				startActivity(browserIntent);
			 }
	//***************************** MAIL
				
			 if (aCella.getTipoCella().equals("mail"))
			 {
				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 // The mail app opens with no recipient, the subject "Information" and a body of
				 // one space.
				 intent.setData(Uri.parse("mailto:?subject=Information&body= ")); 
				 startActivity(intent);
				}
	//***************************** TWITTER
				if (aCella.getTipoCella().equals("tw"))
					 {
						// Social rows open the address stored on the attendee, not the URL kept on
						// the row's cell.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oggettoAttendee.getTwitter()));
						startActivity(browserIntent);
					 }
	//***************************** FACEBOOK
				if (aCella.getTipoCella().equals("fb"))
					 {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oggettoAttendee.getFacebook()));
						startActivity(browserIntent);
					 }
	//***************************** LINKEDIN
				if (aCella.getTipoCella().equals("linkedin"))
					 {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oggettoAttendee.getLinkedin()));
						startActivity(browserIntent);
					 }
	//***************************** GOOGLE
				if (aCella.getTipoCella().equals("google"))
					 {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(oggettoAttendee.getGoogle()));
						startActivity(browserIntent);
					 }
	//***************************** CELL
				if (aCella.getTipoCella().equals("cell"))
					 {
						// Mobile numbers get a choice between calling and texting; the dialog is
						// built and then shown here.
						makeAndShowDialogBox(aCella).show();
					 }
	//***************************** TEL
				if (aCella.getTipoCella().equals("tel"))
					 {
					    // ACTION_DIAL opens the dialer with the number filled in and does not
					    // place the call itself.
					    Intent intent = new Intent(Intent.ACTION_DIAL);
					    intent.setData(Uri.parse("tel:" + aCella.getRelatorebio().getTelefono()));
					    startActivity(intent);
					 }
	//***************************** FILE
				if (aCella.getTipoCella().equals("file"))
					 {
					 // OpenFile receives a new cell holding only the file, under the extra "file".
					 GoGoFile file = aCella.getFile();
					 StoredFiles filedaAprire = new StoredFiles();
				    final GlobalClass configurazione = (GlobalClass)this.getApplicationContext();
			    	CellaTabella cella = new CellaTabella();
				    cella.setFile(file);
					Context xyz = getBaseContext();
		    		Intent intent = new Intent(xyz, OpenFile.class);
		    		intent.putExtra("file", cella);
		    		startActivityForResult(intent, 0);
					 }
	}
	
	/**
	 * Builds the dialog without showing it; the caller calls show. "Call" opens the dialer with
	 * the cell's mobile number, and "SMS" opens a messaging app addressed to it through an smsto
	 * URI. Both read the number from the cell's RelatoreBio at tap time.
	 */
	private AlertDialog makeAndShowDialogBox(final CellaTabella aRelatore) {

	    // build a dialog
	    AlertDialog ad=new AlertDialog.Builder(this)
	    .setTitle("Question")
	    .setMessage( "Please choose an option?" )
	    .setIcon(R.drawable.icona_alert)
	    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	    Intent intent = new Intent(Intent.ACTION_DIAL);
			    intent.setData(Uri.parse("tel:" + aRelatore.getRelatorebio().getCellulare()));
			    startActivity(intent);
	      }
	    })
	    .setNegativeButton("SMS", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	  Uri uri = Uri.parse("smsto:" + aRelatore.getRelatorebio().getCellulare());
			    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			    startActivity(it);
	      }
	    })
	    .create();
	    
	    return ad;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	}

	/**
	 * Untyped AsyncTask. doInBackground builds the cells off the UI thread; onPostExecute then
	 * runs on the UI thread, creates the adapter and dismisses the progress dialog.
	 */
	class FillDataTask extends AsyncTask {               

			@Override
			@SuppressWarnings("static-access")
			protected Object doInBackground(Object... sid) {
				GlobalClass configurazione = (GlobalClass)context;
				// Only data is built here; the rows are created later through the adapter because
				// views may be touched only on the UI thread.
				creaListaCelle();
				return true;

			}
			
			@Override
			protected void onPostExecute(Object result) {
				// Cells are added in listaCelle order, which getView relies on, and the adapter is
				// set before the dialog is dismissed so the list is filled when it appears.
				TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());	
		    	for (int i = 0; i < listaCelle.size(); i++)
				{
		    		adapter.addCella(listaCelle.get(i));
				}
		    	setListAdapter(adapter);
				dialog.dismiss();
			}
	};
	
}// activity
