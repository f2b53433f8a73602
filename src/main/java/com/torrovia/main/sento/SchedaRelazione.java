/*
 * Shows the detail screen for one talk. The talk arrives as a serialized CellaTabella in the
 * "relazione" intent extra. A background FillDataTask turns it into an ordered list of typed rows
 * (listaCelle), and TabellaAdapter inflates a different layout for each row type. Tapping a row
 * opens the matching screen for the room map, speaker, file, abstract, session or exhibitor, while
 * the tools and rating rows wire their own buttons. creaListaCelle must have filled listaCelle and
 * the configurazione field before getView or onListItemClick read them; when no Configurazione is
 * loaded, the launcher activity is restarted instead.
 */
package com.torrovia.main.sento;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.abstracts.Abstract;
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

import info.parser.config.Configurazione;
import info.parser.espositori.Espositore;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * ListActivity whose list rows are built from listaCelle; row positions in the adapter, in getView
 * and in onListItemClick all index that same list, so its order defines what each position shows
 * and does.
 */
public class SchedaRelazione extends ListActivity implements AdapterView.OnItemClickListener
{
	private ProgressDialog dialog;
	InputStream is;
	/**
	 * Holds the application context (set in onCreate); it is cast to GlobalClass in
	 * onListItemClick and in AnimateFirstDisplayListener, so it must be set before any row is
	 * tapped or any image finishes loading.
	 */
	static Context context;
	/**
	 * Holds this activity instance, assigned in onCreate next to the static application context.
	 */
	static Context contextv;
	DisplayImageOptions options;
	public Intent cnlIntent = null;
	List<Type> listaType = new ArrayList<Type>();
	/**
	 * Connectivity snapshot taken once in onCreate; getView uses it to choose between the online
	 * and offline exhibitor layouts, and it is handed to the vote and favourite listeners.
	 */
	boolean onLine = false;
	/**
	 * Assigned in creaListaCelle and read in getView for the messaging and voting switches, so
	 * getView depends on the background task having run first.
	 */
	GlobalClass configurazione = null;
	ImageView headerimage = null;
	private TabellaAdapter adapter;
	Bitmap imageB = null;
	/**
	 * The talk being shown, deserialized from the "relazione" extra; nearly every row reads its
	 * data from cella.getRelazioneProgramma() rather than from its own row object.
	 */
	CellaTabella cella = null;
	/**
	 * Keeps a reference to the holder of the most recently bound online exhibitor row that has a
	 * logo URL.
	 */
	ViewHolder holdersponsor= null;
	CercaConnessione connessione = new CercaConnessione();
	/**
	 * Number of rows built by creaListaCelle, returned by getViewTypeCount; it stays -1 until the
	 * background task completes.
	 */
	public int TYPE_MAX_COUNT = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Ordered rows of the screen, appended only by creaListaCelle; building it twice would
	 * duplicate every row.
	 */
	List<CellaTabella> listaCelle=new ArrayList<CellaTabella>();


	/**
	 * Theme colour read as ints from GlobalClass in onCreate and used for row backgrounds, while
	 * the action bar colour is parsed from the Configurazione strings.
	 */
	int RED=0;
	int GREEN=0;
	int BLUE=0;

	@Override
	@SuppressLint("ResourceAsColor")
	public void onDestroy()
	{
		super.onDestroy();
		Log.e("ciao", "onDestroy called");	 
	}

	@Override
	public void onPause()
	{
		super.onPause(); 
		Log.e("ciao", "onPause called");

	}      


	@Override
	public void onResume() 
	{  
		super.onResume();
		Log.e("ciao", "onResume called");
		
		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
		applicationContext.getConfigurazione();
	}  

	@Override
	public void onStart() 
	{  
	    super.onStart();
		Log.e("ciao", "onStart called");
		
		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
		applicationContext.getConfigurazione();
	 
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() 
	{
	    super.onStop();

	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Sets up theme colours and image options, then either relaunches the app (no configuration)
	 * or styles the action bar, builds the bottom bar, reads the talk, logs the screen and starts
	 * FillDataTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Log.e("ciao", "onCreate called");
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());

		RED=applicationContext.getR();
		GREEN=applicationContext.getG();
		BLUE=applicationContext.getB();


		// Loading, empty and failed images all show the cell background colour;
		// RoundedBitmapDisplayer(0) means no corner rounding.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella) // resource or drawable
		.showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
		.showImageOnFail(R.color.sfondo_cella) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();

		setContentView(R.layout.schedarelazione);

		Configurazione c = applicationContext.getConfigurazione();
		// Without a loaded configuration, the app's launch intent is started with
		// FLAG_ACTIVITY_CLEAR_TOP; this activity is not finished here and skips the rest of its
		// setup.
		if(c==null){
			 Intent i = getBaseContext().getPackageManager()
	        .getLaunchIntentForPackage( getBaseContext().getPackageName() );
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(i);
		}else{
			Log.e("ciao", "onCreate2 called");
			// The configuration stores colour components as strings; Integer.parseInt throws
			// NumberFormatException if any of them is not a plain integer.
			int red=Integer.parseInt(c.getR());
			Log.e("ciao", "onCreate3 called");
			int green=Integer.parseInt(c.getG());
			int blue=Integer.parseInt(c.getB());


			// Both gradient stops use the same colour, so the action bar gets a flat fill.
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {
							Color.rgb(red,green,blue), 
							Color.rgb(red,green,blue) });

			getActionBar().setBackgroundDrawable(gd);



			// The title is set first so getTitle() returns it, then it is wrapped in a span
			// painting every character white and set again.
			String title = "Back";
			getActionBar().setTitle(title);
			Spannable text = new SpannableString(getActionBar().getTitle());
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getActionBar().setTitle(text);




	
			// Bottom navigation is built by BottoniBassi on the activity's content view rather
			// than by the private creaBottoniBassi of this class.
			BottoniBassi bb=new BottoniBassi();
			View view = findViewById(android.R.id.content);
			Resources resources = getResources();
			Activity activity = this;
			bb.creaBottoniBassi(view, resources, activity);

	

			context = getApplicationContext();
			contextv = this;
			// Checked once here; the rows are not rebuilt if connectivity changes while the screen
			// is open.
			onLine = CercaConnessione.isOnline(context);

			// Must be read before FillDataTask runs, since creaListaCelle dereferences cella
			// immediately.
			cella = (CellaTabella)this.getIntent().getSerializableExtra("relazione");
			
			// Google Analytics: schermata della relazione
			 try {
					// Any exception here, including a null cella or relazione, is caught and shown
					// as a toast, and setup continues to the fill task.
					Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
					t.setScreenName(applicationContext.getCodNumEvento()+"-Talk: "+cella.getRelazioneProgramma().getTitle());
					t.send(new HitBuilders.ScreenViewBuilder().build());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			// Row construction runs in doInBackground; the adapter is attached later in
			// onPostExecute on the UI thread.
			FillDataTask task = new FillDataTask();
			task.execute();
		}

		

	}
	

	
	/**
	 * Splits subject on any of the delimiter characters and drops empty tokens, e.g. "1-5-99"
	 * gives ["1","5","99"] and "1--5" gives ["1","5"]; a null subject throws.
	 */
	public static String[] SplitUsingTokenizer(String subject,
            String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        // The subject length is only an initial capacity hint; the list size is the token count.
        ArrayList<String> arrTkn = new ArrayList<String>(subject.length());

        while (strTkn.hasMoreTokens()) {
        	arrTkn.add(strTkn.nextToken());
        }

        return arrTkn.toArray(new String[0]);
}

/**
 * Lays out tottoalibottoni image buttons side by side at the bottom of R.id.layout and shrinks the
 * list so it ends above them.
 */
private void creaBottoniBassi()
{
	
	GlobalClass applicationContext = ((GlobalClass) getApplicationContext());

	int RED=applicationContext.getR();
	int GREEN=applicationContext.getG();
	int BLUE=applicationContext.getB();

	int navbarheigth = applicationContext.getNavBarHeigth();
	int appwidth = applicationContext.getAppWidth();
	int appheigth = applicationContext.getAppHeigth();
	int statusBarheight = applicationContext.getStatusBarHeigth();
	int tottoalibottoni = applicationContext.getTotBtn();
	Configurazione c =  applicationContext.getConfigurazione();


	// Button height scales 80 px of an 800 px reference to the app height, e.g. appheigth 1280
	// gives (1280*80)/800 = 128.
	int altezzabottone = (appheigth * 80) / 800;//80 è l'altezza del pulsante fissa
	// Equal widths with integer division, e.g. appwidth 720 over 5 buttons gives 144; any
	// remainder pixels stay empty at the right edge. Zero buttons would divide by zero.
	int lunghezzabottone = appwidth / tottoalibottoni;
	int margine = 0;

	// The list's bottom margin equals one button height so the last rows are not hidden behind the
	// bar.
	int marginbottom=  altezzabottone;

	// The list margin and divider are reapplied on every iteration with the same values, so the
	// result matches doing it once.
	for (int i = 0; i < tottoalibottoni; i++) {
		final ListView v = (ListView) findViewById(android.R.id.list);
		android.view.ViewGroup.MarginLayoutParams layoutParams = (android.view.ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		layoutParams.setMargins(0,0, 0, marginbottom);
		v.setDivider(null);

		ImageButton ib = new ImageButton(this);
		// Needs at least tottoalibottoni dash-separated codes, otherwise codici[i] throws
		// ArrayIndexOutOfBoundsException.
		String[] codici = SplitUsingTokenizer(c.getCodiciBtn(), "-");
		final String tipo = codici[i];
		// Code "99" is drawn highlighted (white icon on the theme colour); every other code gets a
		// grey icon on a dark grey background. The icon resource is looked up by name as "icona"
		// plus the code.
		if(codici[i].equals("99")){
			String nomeimmagine = "icona"+codici[i];
			int id = getResources().getIdentifier(
					getPackageName() + ":drawable/" + nomeimmagine, null,
					null);
			ib.setColorFilter(Color.argb(255, 255, 255, 255));
			ib.setImageResource(id);
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {
							Color.rgb(RED,GREEN,BLUE), 
							Color.rgb(RED,GREEN,BLUE) });
			gd.setStroke(1, Color.rgb(RED,GREEN,BLUE));
			ib.setBackgroundDrawable(gd);
		}else{
			String nomeimmagine = "icona"+codici[i];
			int id = getResources().getIdentifier(
					getPackageName() + ":drawable/" + nomeimmagine, null,
					null);
			ib.setColorFilter(Color.argb(255, 190, 190, 190));
			ib.setImageResource(id);
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {
							Color.rgb(37,39,42), 
							Color.rgb(37,39,42) });//GRIGIO
			gd.setStroke(1, Color.rgb(37,39,42));
			ib.setBackgroundDrawable(gd);
		}
		

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM);
		lp.leftMargin = margine;
		// Buttons are placed left to right: with a width of 144 the lefts are 0, 144, 288 and so
		// on.
		margine = margine + lunghezzabottone;
		// The top margin pins the button to the bottom of the usable height, e.g. 1280 - 96 nav -
		// 48 status - 128 button = 1008.
		lp.topMargin = appheigth - navbarheigth-statusBarheight
				- altezzabottone;
		lp.width = lunghezzabottone;
		lp.height = altezzabottone;

		
		// The tag carries the button code so the click listener knows which view to ask
		// MainActivity for.
		ib.setTag(tipo);

		ib.setOnClickListener(getOnClickDoSomething(ib));

		
		ib.setLayoutParams(lp);

		View v2 = new View(this);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout);
		rl.addView(ib);

	}
	


}

/**
 * Builds the click handler for a bottom button; it recolours the button and opens MainActivity
 * with the button's code as the "prossimavista" extra.
 */
View.OnClickListener getOnClickDoSomething(final ImageButton b) {
  return new View.OnClickListener() {   
     public void onClick(View v) {      
 

 		GlobalClass applicationContext1 = ((GlobalClass) getApplicationContext());

 		int RED1=applicationContext1.getR();
 		int GREEN1=applicationContext1.getG();
 		int BLUE1=applicationContext1.getB();

       String vistaprecedente = (String) b.getTag();
       // The background is set twice in a row, so only the theme colour set next stays on the
       // button.
       b.setBackgroundColor(Color.LTGRAY);
       b.setBackgroundColor(Color.rgb(RED1,GREEN1,BLUE1));
       
       

       System.out.println(vistaprecedente);
       Context cnt = getBaseContext();
		Intent iSponsor = new Intent(cnt, MainActivity.class);
		iSponsor.putExtra("prossimavista", vistaprecedente);
		startActivityForResult(iSponsor, 0);
     }
  };
}


	/**
	 * Builds listaCelle in screen order: code, exhibitors, session, title, time, room, rating,
	 * tools, description, speakers, files and abstracts. Each of the four string checks throws if
	 * its getter returns null, and the returned "ok" is ignored by the caller.
	 */
	private String creaListaCelle(){
		
		RelazioneProgramma r = cella.getRelazioneProgramma();
		
		List<Espositore> listaspositori = r.getEspositori();

		List<RelatoreProgramma> relatori =r.getRelatori();
		List<GoGoFile> files = r.getFiles();
		List<String> codiciabstract = r.getAbstracts();

		configurazione = ((GlobalClass) getApplicationContext());



		// Starts at -1 and is incremented once per added row, so it ends at the row count minus
		// one.
		int tipoCella = -1;
		//c'è il codice
		if(!r.getCodrel().equals("")){

			// Each row gets only a type string and a click flag here; most rows read their content
			// later from cella when bound.
			CellaTabella tabella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tabella.setTipoCella("codice");
			tabella.setClickType("no");
			listaCelle.add(tabella);
			tipoCella++;
		}

		
		// One clickable row per exhibitor; a null list adds none.
		if(listaspositori!=null){
			for(int f = 0; f<listaspositori.size(); f++){
				Espositore spon = listaspositori.get(f);
				CellaTabella tabella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				tipoCella++;
				tabella.setTipoCella("espositore");
				tabella.setEspositore(spon);
				tabella.setClickType("si");
				listaCelle.add(tabella);

			}
		}
		
			// The session row is always added, even when the talk has no session data.
			CellaTabella sessione = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tipoCella++;	
			sessione.setTipoCella("sessione");
			sessione.setClickType("si");
			sessione.setSessioneSala(cella.getRelazioneProgramma().getSessione());
			listaCelle.add(sessione);
			
			
		



		if(!r.getTitle().equals("")){
			CellaTabella titolo= new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tipoCella++;
			titolo.setTipoCella("titolorelazione");
			titolo.setClickType("no");
			listaCelle.add(titolo);
		}
	
			// The time row is always added, whatever the talk's date and time values.
			CellaTabella orario = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tipoCella++;
			orario.setTipoCella("orario");
			orario.setClickType("si");
			listaCelle.add(orario);
		
		// The room row is only added when getSala() is non-empty; tapping it looks the room up in
		// the stored map data.
		if(!r.getSala().equals("")){
			CellaTabella open = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tipoCella++;
			open.setTipoCella("openlocation");
			open.setClickType("si");
			listaCelle.add(open);
		}
		// The rating row and the tools row are always present.
		CellaTabella messaggio = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		tipoCella++;
		messaggio.setTipoCella("votazionemessaggio");
		messaggio.setClickType("si");
		listaCelle.add(messaggio);
		
		CellaTabella tool = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		tipoCella++;
		tool.setTipoCella("tools");
		tool.setClickType("si");
		listaCelle.add(tool);


		if(!r.getDetailrel().equals("")){
			CellaTabella spazio3 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			tipoCella++;

			spazio3.setTipoCella("descrizione");
			spazio3.setClickType("no");
			listaCelle.add(spazio3);
		}

		// The first speaker is preceded by a "titolorel" header row, so n speakers add n+1 rows.
		if(relatori!=null){

			for(int f = 0; f<relatori.size();f++){
				RelatoreProgramma relatore = relatori.get(f);
				// Both branches add an identical speaker row; only the header differs.
				if(f==0){
					CellaTabella titolorel = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					tipoCella++;
					titolorel.setTipoCella("titolorel");
					titolorel.setClickType("no");
					listaCelle.add(titolorel);

					CellaTabella cellarelatore = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					tipoCella++;
					cellarelatore.setTipoCella("cellarelatore");
					cellarelatore.setRelatoreProgramma(relatore);
					cellarelatore.setClickType("si");
					listaCelle.add(cellarelatore);
				}else{
					CellaTabella cellarelatore = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					tipoCella++;
					cellarelatore.setTipoCella("cellarelatore");
					cellarelatore.setRelatoreProgramma(relatore);
					cellarelatore.setClickType("si");
					listaCelle.add(cellarelatore);
				}

			}
			
		}

		if(files!=null){
			if(files.size()>0){
				for(int f=0;f<files.size();f++){
					CellaTabella cellafile = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					tipoCella++;
					cellafile.setTipoCella("file");
					cellafile.setClickType("si");
					cellafile.setFile(files.get(f));
					listaCelle.add(cellafile);
				}
			}
		
		}

		// Only the abstract code is stored here; the Abstract object is found at tap time in the
		// saved list.
		if(codiciabstract!=null){
			if(codiciabstract.size()>0){
				for(int f=0;f<codiciabstract.size();f++){
				CellaTabella codab=new CellaTabella();
				tipoCella++;
				codab.setTipoCella("abstract");
				codab.setClickType("si");
				codab.setCodeAbstract(codiciabstract.get(f));
				listaCelle.add(codab);
				}
			
			}
		
		}


		// Row count, e.g. with a code, one exhibitor, title, room, description and two speakers:
		// 1+1+1+1+1+1+1+1+1+1+2 = 12. This must be set before the adapter is attached, which
		// running in doInBackground before onPostExecute ensures.
		TYPE_MAX_COUNT =tipoCella+1;
		
		return "ok";

		
		}


/**
 * The action-bar Up button behaves like the system back button.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) 
{
	switch (item.getItemId()) 
	{
	case android.R.id.home:
		this.onBackPressed();
		return true;
	default:
		return super.onOptionsItemSelected(item);
	}
}
 
/**
 * Dispatches a tap on the row type of listaCelle.get(position); a type that matches no check does
 * nothing. The saved abstract list is loaded on every tap, whatever the row type.
 */
@Override
public void onListItemClick (ListView list, View view, int position, long id) 
{ 
	List<Abstract>listaabstract =new ArrayList<Abstract>();

	GlobalClass app = ((GlobalClass)context);
	String codicedirectory = app.getCodNumEvento();

	// Abstracts live in per-event SharedPreferences named "Abstracts" plus the event code.
	SharedPreferences preferences =  context.getSharedPreferences("Abstracts"+codicedirectory, Context.MODE_PRIVATE);
	try {
		try {
			// The default value is a serialized empty list, so a missing key yields an empty list;
			// any IO or class error only prints a stack trace and leaves the empty list in place.
			listaabstract = (ArrayList<Abstract>) ObjectSerializer.deserialize(preferences.getString("AbstractList"+codicedirectory, ObjectSerializer.serialize(new ArrayList<Abstract>())));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}

	CellaTabella cei = listaCelle.get(position);
	// Room taps read the serialized map types from the "mappe"+event code file; a missing or
	// unreadable file ends the handler silently.
	if(cei.getTipoCella().equals("openlocation")){
			
		File dir1 = context.getFilesDir();
		String mypath = "mappe"+codicedirectory;
		File f = new File(dir1, mypath);
		java.io.ObjectInputStream inputStream = null;
       
        FileInputStream fin = null;
		try {
			fin = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
        try {
			inputStream = new ObjectInputStream(fin);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
     
        try {
			try {
				// If readObject fails, listaType keeps its previous value, initially an empty
				// list, so no screen opens.
				listaType = (List<Type>) inputStream.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
				
	
	
		for(int i = 0; i<listaType.size();i++){
			Type t = listaType.get(i);
			List<Place> listaplaces = new ArrayList<Place>();
			listaplaces = listaType.get(i).getPlaces();

			// The room name falls back to the session's Sala name when getSalas() is empty, the
			// same rule used to label the room row.
			String sala = cella.getRelazioneProgramma().getSessione().getSalas();
			if(sala.equals(""))
				sala=cella.getRelazioneProgramma().getSessione().getSala().getName();

			for(int y = 0; y<listaplaces.size();y++){
				Place p = listaplaces.get(y);
				// Every place whose name matches opens its own SchedaLocation, so duplicate names
				// across types start several screens.
				if(p.getNome().equals(sala)){
					CellaTabella cellaluogo = new CellaTabella(0, null, null, null, null, null, null, null, null,null,null);
					Context cnt = getBaseContext();
					// The matched Place is flagged before being wrapped in a CellaTabella and
					// passed as the "mappa" extra.
					p.setFindplace(true);
					
					cnlIntent = new Intent(cnt, SchedaLocation.class);
		
					cellaluogo.setLuogo(p);
					cnlIntent.putExtra("mappa", cellaluogo);
					startActivityForResult(cnlIntent,0);
						
				}
			}
		}
	}

	// Speaker taps copy the speaker into a fresh CellaTabella passed as the "relatore" extra.
	if(cei.getTipoCella().equals("cellarelatore")){
		CellaTabella celletta = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		RelatoreProgramma rel = cei.getRelatoreProgramma();
		Context cnt = getBaseContext();
		cnlIntent = new Intent(cnt, SchedaRelatore.class);

		celletta.setRelatoreProgramma(rel);
		cnlIntent.putExtra("relatore", celletta);
		startActivityForResult(cnlIntent,0);
	}

	// File taps hand the GoGoFile to OpenFile in the "file" extra.
	if(cei.getTipoCella().equals("file")){
		GoGoFile file = cei.getFile();
		CellaTabella cellafile = new CellaTabella();
		cellafile.setFile(file);
		Context cnt = getBaseContext();
		Intent i = new Intent(cnt, OpenFile.class);
		i.putExtra("file", cellafile);
		startActivityForResult(i,0);
	}

	// Searches the saved abstracts by code; every match opens a SchedaAbstract, and no match does
	// nothing.
	if(cei.getTipoCella().equals("abstract")){
		String abstractcode = cei.getCodeAbstract();
		for(int g=0;g<listaabstract.size();g++){
			Abstract abstractItem=listaabstract.get(g);
			if(abstractItem.getCode().equals(abstractcode)){
				CellaTabella absst=new CellaTabella(0, null, null, null, null, null, null, null, null, null,null,null, null, null, abstractItem, null,null,null);
				Context cnt = context;
				cnlIntent = new Intent(cnt, SchedaAbstract.class);
				absst.setSingleabstract(abstractItem);
				cnlIntent.putExtra("abstract", absst);
				startActivityForResult(cnlIntent,0);
			
			}
		}
		
	}

	// Session taps pass the row's SessioneSala to SchedaSessione, while the exhibitor branch below
	// does the same with SchedaEspositore.
	if(cei.getTipoCella().equals("sessione")){
		CellaTabella celletta = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		celletta.setSessioneSala(cei.getSessioneSala());
		Context cnt = getBaseContext();
		cnlIntent = new Intent(cnt, SchedaSessione.class);

		cnlIntent.putExtra("sessione", celletta);
		startActivityForResult(cnlIntent,0);
	}

	if(cei.getTipoCella().equals("espositore")){
		CellaTabella celletta = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		Espositore rel = cei.getEspositore();
		Context cnt = getBaseContext();
		cnlIntent = new Intent(cnt, SchedaEspositore.class);

		celletta.setEspositore(rel);
		cnlIntent.putExtra("espositore", celletta);
		startActivityForResult(cnlIntent,0);
	}
}

/**
 * Always returns null; in getView the speaker image load calls this method, not the inner class of
 * the same name.
 */
public ImageLoadingListener CaricaImmagineSponsor() {
	return null;
}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

}


	/**
	 * Builds the rows off the UI thread, then fills a new adapter with them on the UI thread.
	 */
	class FillDataTask extends AsyncTask
	{
	
		@Override
		protected Object doInBackground(Object... params) {
			String stringa = creaListaCelle();
			return true;
		}
	
		@Override
		protected void onPostExecute(Object result)
		{
		
			// A fresh adapter receives every row in order, so adapter positions match listaCelle
			// positions.
			TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
			for (int i = 0; i < listaCelle.size(); i++) {		
				adapter.addCella(listaCelle.get(i));
			}
			setListAdapter(adapter);
		}
	}

	/**
	 * Bag of view references for one row; each row type fills only the fields its layout has, and
	 * the rest stay null.
	 */
	public static class ViewHolder
	{
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		ImageButton stella1;
		ImageButton stella2;
		ImageButton stella3;
		ImageButton stella4;
		ImageButton stella5;
		ImageButton note;
		ImageButton cale;
		ImageButton preferito;
		ImageButton sendmessage;
		ImageView image;
		ProgressBar spinner;
		ImageView imageheader;
		RelativeLayout back;
	}


	/**
	 * Adapter that inflates a new view for every row according to its type string, ignoring
	 * recycled views.
	 */
	class TabellaAdapter extends BaseAdapter {

		/**
		 * The only listener instance of the inner CaricaImmagineSponsor class, shared by all
		 * exhibitor logo loads so its fade and scale run once per URL.
		 */
		ImageLoadingListener caricaImageRelListener=new CaricaImmagineSponsor();
		DisplayImageOptions optionsspo;
		DisplayImageOptions optionsrel;
		protected ImageLoader imageLoader2 = ImageLoader.getInstance();
		protected ImageLoader imageLoader3 = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Receives the rows via addCella for getCount and getItem, while getView reads listaCelle
		 * directly; both hold the same rows in the same order.
		 */
		private ArrayList mData = new ArrayList();
		private TreeSet mSeparatorsSet = new TreeSet();

		private LayoutInflater mInflater;

		/**
		 * The context argument is not used; the inflater comes from the activity's own system
		 * service.
		 */
		public TabellaAdapter(Context context) {
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Notifies the list after each single addition, so a screen with n rows triggers n
		 * notifications while filling.
		 */
		public void addCella(final CellaTabella item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		
		/**
		 * Reports one view type per row (the TYPE_MAX_COUNT from creaListaCelle); getItemViewType
		 * is not overridden here.
		 */
		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int i) {
			return mData.get(i);
		}

		/**
		 * The id is simply the position.
		 */
		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Inflates the layout for the row's type, binds its content, then returns the new view.
		 * Both DisplayImageOptions are rebuilt on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			final GlobalClass globalVariable = (GlobalClass) getApplicationContext();

			optionsspo = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella) // resource or drawable
			.showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
			.showImageOnFail(R.color.sfondo_cella) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
				.build();

			
			// Speaker photos use a placeholder image and RoundedBitmapDisplayer(90) for rounded
			// corners.
			optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder) // resource or drawable
			.showImageForEmptyUri(R.drawable.placeholder) // resource or drawable
			.showImageOnFail(R.drawable.placeholder) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
				.build();
			

			// Content comes from listaCelle, not mData; both are filled in the same order.
			CellaTabella tabella = listaCelle.get(position);
			String tipoCella = listaCelle.get(position).getTipoCella();
			System.out.println("getView " + position + " null type = " + tipoCella);
			// A fresh holder is created for each call, so no state carries over between rows.
			ViewHolder holder = new ViewHolder();

			// The type checks use ==, which compares references; they match because creaListaCelle
			// sets the types from string literals, and identical literals are the same interned
			// object. A type string built at runtime or deserialized would match no branch.
			if (tipoCella == "codice") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_codice, null);
				holder.textView = (TextView)convertView.findViewById(R.id.codice);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
				convertView.setTag(holder);
			}

			if (tipoCella == "titolosponsor") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_titolosponsor, null);
				holder.textView = (TextView)convertView.findViewById(R.id.titolosponsor);
				convertView.setTag(holder);
			}


			if (tipoCella == "sessione") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_relazione_cellatitolo_sessione, null);
				holder.textView = (TextView)convertView.findViewById(R.id.titolosessione);
				convertView.setTag(holder);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
				convertView.setTag(holder);
			}

			// Exhibitors get a logo layout only when online and a logo URL is present; otherwise a
			// text layout with the name.
			if (tipoCella == "espositore") {
				convertView = null;
				holder = new ViewHolder();
				// The online check and the URL check here must agree with the binding branch
				// further down, since that branch writes to holder.textView or holder.image
				// depending on the same conditions.
				if(onLine==true){
					if(listaCelle.get(position).getEspositore().getUrl().equals("")){
						convertView = mInflater.inflate(R.layout.scheda_sessione_cella_sponsor_off, null);
						holder.textView = (TextView)convertView.findViewById(R.id.sponsor);
					}else{
						convertView = mInflater.inflate(R.layout.scheda_sessione_cella_sponsor_on, null);
						holder.image = (ImageView)convertView.findViewById(R.id.imageView1);
					}
				}else{
					convertView = mInflater.inflate(R.layout.scheda_sessione_cella_sponsor_off, null);
					holder.textView = (TextView)convertView.findViewById(R.id.sponsor);
				}

				convertView.setTag(holder);
			}

			
			if (tipoCella == "titolorelazione") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_relazione_cella_titolorelazione, null);
				holder.textView = (TextView)convertView.findViewById(R.id.titolosessione);
				holder.textView2 = (TextView)convertView.findViewById(R.id.etichettasessione);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
				convertView.setTag(holder);
			}


			if (tipoCella == "spazio") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cella_spazio, null);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
				convertView.setTag(holder);
			}

			if (tipoCella == "openlocation") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_open, null);
				holder.textView = (TextView)convertView.findViewById(R.id.titolosessione);
				convertView.setTag(holder);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
			}


			if (tipoCella == "orario") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_orario, null);
				holder.textView = (TextView)convertView.findViewById(R.id.orario);
				holder.back = (RelativeLayout)convertView.findViewById(R.id.back);
			}

			if (tipoCella == "tools") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cella_tools, null);
				holder.note = (ImageButton)convertView.findViewById(R.id.note);
				holder.cale = (ImageButton)convertView.findViewById(R.id.cale);
				holder.preferito = (ImageButton)convertView.findViewById(R.id.star1);
				holder.sendmessage = (ImageButton)convertView.findViewById(R.id.message);
				holder.textView = (TextView)convertView.findViewById(R.id.label4);
				convertView.setTag(holder);	
			}

			if (tipoCella == "descrizione") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView)convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			}
			

			if (tipoCella == "iniziotabella") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.home_cella_header, null);
				holder.imageheader = (ImageView)convertView.findViewById(R.id.imageView1);
				convertView.setTag(holder);
			}

			if (tipoCella == "titolorel") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.separator_list_item, null);
				holder.textView = (TextView)convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			}

			// The speaker layout depends on the global "foto" setting: "no" selects the layout
			// without an image view.
			if (tipoCella == "cellarelatore") {
				convertView = null;
				
				
				if(globalVariable.getFoto().equals("no")){
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.scheda_sessione_cella_relatore_nofoto, null);
					holder.textView = (TextView)convertView.findViewById(R.id.orario);
					holder.textView2 = (TextView)convertView.findViewById(R.id.location);
					holder.textView3 = (TextView)convertView.findViewById(R.id.indirizzo);
					convertView.setTag(holder);
				}else{
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.scheda_sessione_cella_relatore, null);
					holder.image = (ImageView)convertView.findViewById(R.id.imageView1);
					holder.textView = (TextView)convertView.findViewById(R.id.orario);
					holder.textView2 = (TextView)convertView.findViewById(R.id.location);
					holder.textView3 = (TextView)convertView.findViewById(R.id.indirizzo);
					convertView.setTag(holder);
				}
			}

			if (tipoCella == "chiusuratabella") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cella_chiusura, null);
				convertView.setTag(holder);
			}

			if (tipoCella == "file") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cella_file, null);
				holder.textView = (TextView)convertView.findViewById(R.id.orario);
				holder.textView2 = (TextView)convertView.findViewById(R.id.location);
				convertView.setTag(holder);
			}

			if (tipoCella == "abstract") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.cella_file, null);
				holder.textView = (TextView)convertView.findViewById(R.id.orario);
				holder.textView2 = (TextView)convertView.findViewById(R.id.location);
				convertView.setTag(holder);
			}

			if (tipoCella == "votazionemessaggio") {
				convertView = null;
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_votazione, null);
				holder.stella1 = (ImageButton)convertView.findViewById(R.id.star1);
				holder.stella2 = (ImageButton)convertView.findViewById(R.id.star2);
				holder.stella3 = (ImageButton)convertView.findViewById(R.id.star3);
				holder.stella4 = (ImageButton)convertView.findViewById(R.id.star4);
				holder.stella5 = (ImageButton)convertView.findViewById(R.id.star5);
				holder.spinner= (ProgressBar)convertView.findViewById(R.id.spinner);
				holder.back= (RelativeLayout)convertView.findViewById(R.id.back);
				convertView.setTag(holder);
		
			}


			// Binding phase: each check below fills the views that the matching inflation branch
			// above looked up.
			if(tipoCella=="codice"){
				holder.textView.setText(cella.getRelazioneProgramma().getCodrel());
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
				holder.textView.setTextColor(Color.WHITE);
			}
			

			if(tipoCella=="titolosponsor"){
				holder.textView.setText("");
			}
			

			if(tipoCella=="espositore"){
				if(onLine==true){

					if(listaCelle.get(position).getEspositore().getUrl().equals("")){
						holder.textView.setText(listaCelle.get(position).getEspositore().getName());
					}else{
						Espositore sponsor = listaCelle.get(position).getEspositore();
					
						// Logo loads go through the shared inner-class listener, which fades and
						// scales each URL on its first display.
						imageLoader2.displayImage(sponsor.getUrl(), holder.image, optionsspo, caricaImageRelListener);


						holdersponsor=holder;
					}

				}else{
					holder.textView.setText(listaCelle.get(position).getEspositore().getName());
				}
			}

			if(tipoCella=="spazio"){
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
			}

			if(tipoCella=="titolorelazione"){
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
				holder.textView.setText(cella.getRelazioneProgramma().getTitle());
			}

			if(tipoCella=="sessione"){
			
				String sessione = cella.getRelazioneProgramma().getSessione().getTitle();
				
				holder.textView.setText(cella.getRelazioneProgramma().getSessione().getTitle());
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
			}
			
			// Same room-name rule as onListItemClick: getSalas() first, the Sala object's name
			// when that is empty.
			if(tipoCella=="openlocation"){
				String sessione = cella.getRelazioneProgramma().getSessione().getSalas();
				
				if(sessione.equals(""))
					sessione=cella.getRelazioneProgramma().getSessione().getSala().getName();
				
				holder.textView.setText(sessione);
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
			}
			
			// Tools row: note opens SchedaNota, the calendar button offers an insert intent,
			// messaging is wired only when enabled, and the star shows and toggles the favourite
			// state.
			if(tipoCella=="tools"){
				holder.note.setTag("0");
				// Visibility 4 is View.INVISIBLE, so the message button and label keep their space
				// but are hidden.
				holder.sendmessage.setVisibility(4);
				holder.textView.setVisibility(4);
				holder.note.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						CellaTabella cella1 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
						RelazioneProgramma r = cella.getRelazioneProgramma();
						Context cnt = getBaseContext();
						cella1.setRelazioneProgramma(r);
						cnlIntent = new Intent(cnt, SchedaNota.class);
						cnlIntent.putExtra("nota", cella1);
						cnlIntent.putExtra("type", "r");
						startActivityForResult(cnlIntent,0);
					}
				});

				holder.cale.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						// Confirms before handing a calendar insert intent to the system; "NO"
						// just closes the dialog.
						AlertDialog.Builder alert = new AlertDialog.Builder(SchedaRelazione.this);

						alert.setTitle("Calendar");
						alert.setMessage("Add this Session to your Calendar");

						alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) 
							{
								
								
								
								Calendar beginTime = Calendar.getInstance();
								Calendar endTime = Calendar.getInstance();
								String data = cella.getRelazioneProgramma().getSessione().getData();
								// The session date is split on "-" as year-month-day; the month is
								// reduced by one because Calendar months start at zero.
								String[] dataparts = data.split("-");
								int anno = Integer.parseInt(dataparts[0].toString());
								int mese = Integer.parseInt(dataparts[1].toString())-1;
								int giorno = Integer.parseInt(dataparts[2].toString());

								String  orario = cella.getRelazioneProgramma().getOrario();
								String stringminuti="0";
								String stringore="0";
								String stringminutifine="0";
								String stringoreinizio="0";
								// The time string is read at fixed offsets, so it must be shaped
								// like "09:30 - 11:15": offsets 0-2 give 09, 3-5 give 30, 8-10
								// give 11 and 11-13 give 15. An empty string leaves every part at
								// "0".
								if(!orario.equals("")){
									stringoreinizio = orario.substring(0, 2);
									stringminuti = orario.substring(3, 5);
									stringminutifine = orario.substring(8, 10);
									stringore = orario.substring(11, 13);
								}

					
								String sessione = cella.getRelazioneProgramma().getSessione().getSalas();
								if(sessione.equals(""))
									sessione=cella.getRelazioneProgramma().getSessione().getSala().getName();
								
								// Despite the names, orefine holds the end hour and minutifine the
								// end minute, so "09:30 - 11:15" gives a start of 9:30 and an end
								// of 11:15.
								int oreinizio = Integer.parseInt(stringoreinizio);
								int minutiinizio = Integer.parseInt(stringminuti);
								int orefine = Integer.parseInt(stringminutifine);
								
								int minutifine = Integer.parseInt(stringore);
								// A start hour of 0 sets only the date, so both times keep the
								// current time of day from Calendar.getInstance().
								if(oreinizio==0){
									beginTime.set(anno, mese, giorno);
									endTime.set(anno, mese, giorno);
								}else{
									beginTime.set(anno, mese, giorno,oreinizio,minutiinizio);
									endTime.set(anno, mese, giorno,
											orefine,minutifine);
								}

								// Title is the event title plus the talk title, the description is
								// the talk detail, the location is the resolved room name, and the
								// event is marked busy.
								Intent intent = new Intent(Intent.ACTION_INSERT)
								.setData(CalendarContract.Events.CONTENT_URI)
								.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
								.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
								.putExtra(CalendarContract.Events.TITLE, globalVariable.getTitoloEvento()+" - "+cella.getRelazioneProgramma().getTitle())
								.putExtra(CalendarContract.Events.DESCRIPTION, cella.getRelazioneProgramma().getDetailrel())
								.putExtra(CalendarContract.Events.EVENT_LOCATION, sessione)
								.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);

								startActivity(intent);

								dialog.dismiss(); 
							}
						});
						alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Canceled.
								dialog.dismiss(); 
							}
						});
						AlertDialog al = alert.create();
						al.show();
						
					}
				});
				
				
				holder.sendmessage.setTag("sendmessage");
				RelazioneProgramma r = cella.getRelazioneProgramma();
				String cellamessaggio = configurazione.getMessaggi();
				// The message listener is attached only when the configuration's messaging flag is
				// exactly "si".
				if(cellamessaggio.equals("si")){
					holder.sendmessage.setTag("messaggio");
					holder.sendmessage.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							CellaTabella cella1 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
							RelazioneProgramma r = cella.getRelazioneProgramma();
							Context cnt = getBaseContext();
							cella1.setRelazioneProgramma(r);
							cnlIntent = new Intent(cnt, SchedaMessaggio.class);
							cnlIntent.putExtra("messaggio", cella1);
							startActivityForResult(cnlIntent,0);
							System.out.println("hai cliccato messaggio");

						}
					});
				}

				// Defaults to the empty star with tag "0"; the saved favourites can switch it to
				// the full star with tag "1".
				holder.preferito.setTag("0");
				holder.preferito.setImageResource(R.drawable.starg);

				List<Object> listapreferiti = new ArrayList<Object>();
				try {
					GlobalClass c = ((GlobalClass)getApplicationContext());
					String codicedirectory = c.getCodNumEvento();
					// Favourites are a per-event list of mixed objects; only RelazioneProgramma
					// entries are compared, by getCodrelazgogo, and the first match stops the
					// search.
					listapreferiti = (List<Object>) InternalStorage.readObject(context, "preferiti"+codicedirectory);
					if(listapreferiti!=null){
						for(int i=0;i<listapreferiti.size();i++){
							Object r1 = listapreferiti.get(i);
							if(r1 instanceof RelazioneProgramma){
								if(((RelazioneProgramma)r1).getCodrelazgogo().equals(cella.getRelazioneProgramma().getCodrelazgogo())){
									holder.preferito.setImageResource(R.drawable.star);
									holder.preferito.setTag("1");
									break;
								}
							}
								
						}
						
					}

					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// The tag string is read after the favourites check, so ClickPreferito starts from
				// the state actually shown.
				ClickPreferito cp = new ClickPreferito(holder.preferito.getTag().toString(), holder,cella.getRelazioneProgramma(),context,onLine);
				holder.preferito.setOnClickListener(cp);
			}

			if(tipoCella=="orario"){
				holder.textView.setText(cella.getRelazioneProgramma().getData()+"   "+cella.getRelazioneProgramma().getOrario());
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
			}

				
			// Linkify.ALL turns URLs, emails, phone numbers and addresses in the description into
			// tappable links.
			if(tipoCella=="descrizione"){
				holder.textView.setAutoLinkMask(Linkify.ALL);
				holder.textView.setClickable(true);
				holder.textView.setText(cella.getRelazioneProgramma().getDetailrel());
			}

		
			if(tipoCella=="iniziotabella"){
				holder.imageheader.setBackgroundColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
			}



			if(tipoCella=="titolorel"){
				holder.textView.setText(cella.getRelazioneProgramma().getLabel());
				holder.textView.setTextColor(Color.rgb(globalVariable.getR(),globalVariable.getG(),globalVariable.getB()) );
			}
			// Fills name, then a second line from role and company, then a third line from city or
			// country.
			if(tipoCella=="cellarelatore"){
				RelatoreProgramma rp = listaCelle.get(position).getRelatoreProgramma();
				if(!globalVariable.getFoto().equals("no")){
					// The listener argument is the null returned by the CaricaImmagineSponsor()
					// method, so speaker photos get none of the inner class's scaling.
					imageLoader3.displayImage(rp.getUrl(), holder.image, optionsrel,CaricaImmagineSponsor());}
				holder.textView.setText(rp.getName()+" "+rp.getSurname());
				String ruoloazienda = rp.getRuoloazienda();
				String ruoloaziendanew = rp.getNomeazienda();
				// With no role and no company, the second line shows the city when present (even
				// if a country is also set), otherwise "(country)", and stays empty when both are
				// empty.
				if(ruoloazienda.equals("") && ruoloaziendanew.equals("")){
					if(!rp.getCitta().equals("") || !rp.getPaese().equals("")){
						if(!rp.getCitta().equals("") && !rp.getPaese().equals("")){
							holder.textView2.setText(rp.getCitta());
						}else if(!rp.getCitta().equals("")){
							holder.textView2.setText(rp.getCitta());
						}else{
							holder.textView2.setText("("+rp.getPaese()+")");
						}
					}
				}else{
					// uno solo dei due valorizzato: si mostra quello presente
					if(rp.getRuoloazienda().equals("") || rp.getNomeazienda().equals("")){
						if(!rp.getRuoloazienda().equals("")){
							holder.textView2.setText(rp.getRuoloazienda());
						}else{
							holder.textView2.setText(rp.getNomeazienda());
						}
					}else{
						holder.textView2.setText(rp.getRuoloazienda()+"-"+rp.getNomeazienda());
					}
					// Both sides of this test check the city, so in effect the third line gets the
					// city whenever it is non-empty and stays unset otherwise.
					if(!rp.getCitta().equals("") || !rp.getCitta().equals("")){
						if(!rp.getCitta().equals("") || !rp.getPaese().equals("")){
							holder.textView3.setText(rp.getCitta());
						}else if(!rp.getCitta().equals("")){
							holder.textView3.setText(rp.getCitta());
						}else{
							holder.textView3.setText("("+rp.getPaese()+")");
						}
					}
				}
			}

			// Files show their label if it is set, otherwise their name, with the file type
			// underneath.
			if(tipoCella=="file"){
				GoGoFile file = listaCelle.get(position).getFile();
				if(!file.getLabel().equals("")){
					holder.textView.setText(file.getLabel());
					holder.textView2.setText(file.getType());
				}else{
					holder.textView.setText(file.getName());
					holder.textView2.setText(file.getType());
				}
			}
			
			
			if(tipoCella=="abstract"){
				String codeabstract = listaCelle.get(position).getCodeAbstract();
				holder.textView.setText("View Abstract");
				holder.textView2.setText(codeabstract);
			}

			// Rating row: a configuration value of "no" hides the stars, and "si" wires them; any
			// other value leaves them visible but inactive.
			if(tipoCella=="votazionemessaggio"){
				holder.back.setBackgroundColor(Color.rgb(RED,GREEN,BLUE));
				RelazioneProgramma r = cella.getRelazioneProgramma();
				String cellavoto = configurazione.getVoto();
				if(cellavoto.equals("no")){
					holder.stella1.setVisibility(4);
					holder.stella2.setVisibility(4);
					holder.stella3.setVisibility(4);
					holder.stella4.setVisibility(4);
					holder.stella5.setVisibility(4);
				}


				// The saved-vote key is "I" plus the part of the talk code after the first
				// underscore, e.g. "ABC_123" gives "I123". Without an underscore, indexOf is -1
				// and the whole code is kept.
				String codiceL="";
				String ultimoc= r.getCodrelazgogo();
				int positionun=ultimoc.indexOf("_");
				ultimoc=ultimoc.substring(positionun+1);
				codiceL="I"+ultimoc;


				String fileRitorno = codiceL;
				try {
					GlobalClass c = ((GlobalClass)getApplicationContext());
					String codicedirectory = c.getCodNumEvento();
					// The file name is the key plus the event code; the stored value is expected
					// to be a String from "1" to "5".
					String letturavoto = (String) InternalStorage.readObject(context, fileRitorno+codicedirectory);
					// A vote of n shows the first n stars as selected and the rest as empty, e.g.
					// "3" fills stars 1 to 3; any other value leaves the layout's own images.
					if(letturavoto.equals("1")){
						holder.stella1.setImageResource(R.drawable.stella_sel);
						holder.stella2.setImageResource(R.drawable.stella_vuo);
						holder.stella3.setImageResource(R.drawable.stella_vuo);
						holder.stella4.setImageResource(R.drawable.stella_vuo);
						holder.stella5.setImageResource(R.drawable.stella_vuo);
					}
					if(letturavoto.equals("2")){
						holder.stella1.setImageResource(R.drawable.stella_sel);
						holder.stella2.setImageResource(R.drawable.stella_sel);
						holder.stella3.setImageResource(R.drawable.stella_vuo);
						holder.stella4.setImageResource(R.drawable.stella_vuo);
						holder.stella5.setImageResource(R.drawable.stella_vuo);
					}
					if(letturavoto.equals("3")){
						holder.stella1.setImageResource(R.drawable.stella_sel);
						holder.stella2.setImageResource(R.drawable.stella_sel);
						holder.stella3.setImageResource(R.drawable.stella_sel);
						holder.stella4.setImageResource(R.drawable.stella_vuo);
						holder.stella5.setImageResource(R.drawable.stella_vuo);
					}
					if(letturavoto.equals("4")){
						holder.stella1.setImageResource(R.drawable.stella_sel);
						holder.stella2.setImageResource(R.drawable.stella_sel);
						holder.stella3.setImageResource(R.drawable.stella_sel);
						holder.stella4.setImageResource(R.drawable.stella_sel);
						holder.stella5.setImageResource(R.drawable.stella_vuo);
					}
					if(letturavoto.equals("5")){
						holder.stella1.setImageResource(R.drawable.stella_sel);
						holder.stella2.setImageResource(R.drawable.stella_sel);
						holder.stella3.setImageResource(R.drawable.stella_sel);
						holder.stella4.setImageResource(R.drawable.stella_sel);
						holder.stella5.setImageResource(R.drawable.stella_sel);
					}
				} catch (IOException e) {
					// A read failure with IOException shows all five stars empty.
					holder.stella1.setImageResource(R.drawable.stella_vuo);
					holder.stella2.setImageResource(R.drawable.stella_vuo);
					holder.stella3.setImageResource(R.drawable.stella_vuo);
					holder.stella4.setImageResource(R.drawable.stella_vuo);
					holder.stella5.setImageResource(R.drawable.stella_vuo);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				holder.stella1.setTag("stella1");
				holder.stella2.setTag("stella2");
				holder.stella3.setTag("stella3");
				holder.stella4.setTag("stella4");
				holder.stella5.setTag("stella5");
				if(cellavoto.equals("si")){
				
					// Each star gets its own listener carrying its value, "1" to "5", plus the
					// shared holder so one tap can repaint the whole row.
					MyLovelyOnClickListener lovelyListener = new MyLovelyOnClickListener("1",holder,cella.getRelazioneProgramma(),context,onLine);
					MyLovelyOnClickListener lovelyListener2 = new MyLovelyOnClickListener("2",holder,cella.getRelazioneProgramma(),context,onLine);
					MyLovelyOnClickListener lovelyListener3 = new MyLovelyOnClickListener("3",holder,cella.getRelazioneProgramma(),context,onLine);
					MyLovelyOnClickListener lovelyListener4 = new MyLovelyOnClickListener("4",holder,cella.getRelazioneProgramma(),context,onLine);
					MyLovelyOnClickListener lovelyListener5 = new MyLovelyOnClickListener("5",holder,cella.getRelazioneProgramma(),context,onLine);


					holder.stella1.setOnClickListener(lovelyListener);
					holder.stella2.setOnClickListener(lovelyListener2);
					holder.stella3.setOnClickListener(lovelyListener3);
					holder.stella4.setOnClickListener(lovelyListener4);
					holder.stella5.setOnClickListener(lovelyListener5);

				}
			}
			// Each row type above sets convertView; a type that matched none would return the
			// recycled view passed in.
			return convertView;
		}

	}//FINE ADAPTER



	/**
	 * Fades in an image the first time its URI is shown in the process, then writes both the view
	 * and the bitmap to per-event "header" storage.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the set of seen URIs is shared by every instance and outlives this activity
		 * for the whole process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				
				// Only the first completion per URI animates and saves; later displays of the same
				// URI do neither.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					GlobalClass astoreg=((GlobalClass)SchedaRelazione.context);
					String codicedirectory = astoreg.getCodNumEvento();
					try {
						// Uses the static application context, so it requires onCreate to have set
						// SchedaRelazione.context first; write failures only print a stack trace.
						InternalStorage.writeObject(SchedaRelazione.context, "header"+codicedirectory, view);
						InternalStorage.writeObject(SchedaRelazione.context, "headerbitmap"+codicedirectory, loadedImage);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}



	/**
	 * Per-adapter listener that, on the first successful load of each URI, fades the image in and
	 * replaces it with a copy scaled to 600 px wide.
	 */
	private class CaricaImmagineSponsor extends SimpleImageLoadingListener 
	{
		/**
		 * Instance field, so the seen-URI set resets with each new adapter, unlike the static one
		 * above.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
		{
		
			if (loadedImage != null) 
			{
				ImageView imageView = (ImageView) view;

				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) 
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);

					// scala l'immagine a larghezza 600 mantenendo le proporzioni
					int widthOriginale = loadedImage.getWidth();
					// The ratio compares the original width with 600, e.g. 1200x800 gives 2.0 and
					// a height of 400, while 300x450 gives 0.5 and a height of 900.
					float rapporto = widthOriginale/600f;
					int altezzasuprapporto = loadedImage.getHeight();
					// Math.round keeps the height as close as possible to the original aspect
					// ratio.
					int altezzadasettare = Math.round(altezzasuprapporto/rapporto);

					// The final false selects nearest-neighbour sampling instead of bilinear
					// filtering.
					Bitmap bm = Bitmap.createScaledBitmap(loadedImage, 600,altezzadasettare, false);
					ByteArrayOutputStream bs = new ByteArrayOutputStream();

					// The scaled copy replaces what the loader displayed, but only on the first
					// display of each URI for this listener.
					imageView.setImageBitmap(bm);
				}
			}

		}
	}





}
