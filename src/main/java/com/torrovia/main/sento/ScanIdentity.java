/*
 * Shows one attendee's profile as a scrollable list of typed rows, looked up by the code passed in
 * the "codice" intent extra. onCreate colors the action bar from the loaded configuration, reads
 * the attendee from the local "accessi" SQLite database into oggettoAttendee, reports a screen
 * view, and starts FillDataTask. That task runs creaListaCelle off the UI thread to fill
 * listaCelle and TYPE_MAX_COUNT, then on the UI thread copies the cells into a TabellaAdapter,
 * which picks a layout per cell type and fills it from oggettoAttendee. Row taps are dispatched by
 * cell type in onListItemClick to the dialer, SMS, browser, mail or a file viewer. The adapter
 * exists only after creaListaCelle has run, because it reads that list and count.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ScanIdentity extends ListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Intent to the relation detail screen, built and started in onListItemClick for
	 * "cellarelazione" rows.
	 */
	public Intent cnlIntent=null;
	CercaConnessione connessione =new CercaConnessione();
	/**
	 * Set once in onCreate from connessione; onResume reads it to decide whether to run the update
	 * check, so it reflects connectivity at creation time.
	 */
	boolean onLine=false;
	/**
	 * Progress dialog shown in FillDataTask.onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	GlobalClass configurazione=null;
	/**
	 * Downloaded-file records searched by getView and onListItemClick; on a match the copy on
	 * external storage is used instead of the remote URL.
	 */
	List<StoredFiles> listaDownload= new ArrayList<StoredFiles>();
	ImageView headerimage=null;
	InputStream is;
	Bitmap imageB = null;
	/**
	 * Built in onCreate with the cell background color as placeholder and square corners (radius
	 * 0).
	 */
	DisplayImageOptions options;
	RelatoreBio aRelatoreBio= null;
	CellaTabella cella= null;
	/**
	 * Attendee code from the "codice" intent extra, bound as the only query parameter.
	 */
	String codice= null;
	/**
	 * Built from the first matching database row; every row's text in getView comes from this one
	 * object.
	 */
	Attendee oggettoAttendee= null;
	/**
	 * Stays -1 until creaListaCelle sets it to the number of cells added; getViewTypeCount returns
	 * it.
	 */
	public int TYPE_MAX_COUNT = -1;
	private TabellaAdapter adapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row descriptors in display order; filled by creaListaCelle, copied into the adapter, and
	 * indexed by list position in getView and onListItemClick.
	 */
	List<CellaTabella> listaCelle= new ArrayList<CellaTabella>();
	List<RelazioneProgramma>listaRelazioni= new ArrayList<RelazioneProgramma>();
	List<Attendee> listaRelatori= new ArrayList<Attendee>();
	/**
	 * Static, so it is shared by every instance; set to the application context in onCreate and
	 * read by onResume and FillDataTask.
	 */
	static Context context;
	/**
	 * Runs the update check only when a configuration is loaded, the askU flag is true and the
	 * device was online at creation.
	 */
	public void onResume() {
		super.onResume();
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		if(globalVariable.getConfigurazione()!=null&&globalVariable.getAskU()){
			if(onLine){
				String val= null;
				CheckUpdate chUp= null;
				try {
					// The stored value is keyed by event number, e.g. event 42 reads
					// "localprog42". If the read fails the exception is printed and val stays
					// null, and CheckUpdate is still created with it.
					String localfile="localprog"+globalVariable.getCodNumEvento();
					val= (String) InternalStorage.readObject(context, localfile);
					
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				chUp=new CheckUpdate(context,onLine, getFragmentManager(),val,this);
				chUp.CheckVal();
			}
		}
	}
	/**
	 * Reports the activity start to Google Analytics; onStop reports the matching stop so the
	 * session is timed.
	 */
	public  void onStart() {
		super.onStart();
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		globalVariable.getConfigurazione();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}
	 public  void onStop() {
	     super.onStop();
	     GoogleAnalytics.getInstance(this).reportActivityStop(this);
	 }
	/**
	 * Sets up the action bar and image options, then either restarts the app when no configuration
	 * is loaded or loads the attendee and starts FillDataTask.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Back");
		// Wrapping the title in a span that covers its whole length turns the "Back" title white.
		Spannable text = new SpannableString(getActionBar().getTitle());
	    text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    getActionBar().setTitle(text);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione config =globalVariable.getConfigurazione();
		globalVariable.getCodNumEvento();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella) //resource or drawable
		.showImageForEmptyUri(R.color.sfondo_cella) //resource or drawable
		.showImageOnFail(R.color.sfondo_cella) //resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)) 
		.build();
		// The layout is set before the configuration check, so the screen has content even on the
		// restart path.
		setContentView(R.layout.schedaattendee);
		if(config==null){
			// no configuration loaded: restart the app from its launcher activity
			Context context = getBaseContext();
			 // The launch intent with FLAG_ACTIVITY_CLEAR_TOP returns to the app's entry screen.
			 // All remaining setup lives in the else branch and is skipped here.
			 Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName() );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			
		}
		else {
		
			int rr, gg, bb;
			// The configured R, G and B values are strings; a non-numeric value throws
			// NumberFormatException here.
			rr=Integer.parseInt(config.getR());
			gg=Integer.parseInt(config.getG());
			bb=Integer.parseInt(config.getB());
			// Both gradient stops use the same color, so the action bar gets a solid fill.
			int[] colorSpeed = {Color.rgb(rr,gg,bb), Color.rgb(rr,gg,bb) };
			getActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorSpeed));

		context= getApplicationContext();
		onLine=connessione.isOnline(context);
        codice= (String) getIntent().getSerializableExtra("codice");
        // With no code in the intent nothing more is loaded and the list stays empty.
        if(codice!=null){
		SQLiteDatabase db = openOrCreateDatabase("accessi",MODE_PRIVATE, null);
		// The code is bound through the "?" placeholder rather than joined into the SQL text.
		Cursor rs = db.rawQuery("SELECT * FROM attendee WHERE codattendee=?", new String[]{codice});
		
		String name=null;
		String surname=null;
		String nomeazienda=null;
		String ruoloazienda=null;
		String url=null;

		// With no matching row both dialog buttons do nothing. FillDataTask is never started, so
		// the list stays empty and oggettoAttendee stays null.
		if(rs.getCount()==0){
			new AlertDialog.Builder(this)
			.setTitle("Not Found")
			.setMessage("This Attendee is not listed")
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert).show();
		}
		else{
			// Only the first row is used if several attendees share the code.
			if (rs.moveToFirst()) {
				oggettoAttendee= new Attendee();
				// Columns are found by name, so the table must have name, surname, nomeazienda,
				// ruoloazienda and url columns.
				int idindex = rs.getColumnIndex("name");
				name = rs.getString(idindex);
				int surnameindex = rs.getColumnIndex("surname");
				surname = rs.getString(surnameindex);
				int nomeaziendaindex = rs.getColumnIndex("nomeazienda");
				nomeazienda = rs.getString(nomeaziendaindex);
				int ruoloaziendaindex = rs.getColumnIndex("ruoloazienda");
				ruoloazienda = rs.getString(ruoloaziendaindex);
				int urlindex = rs.getColumnIndex("url");
				url = rs.getString(urlindex);
				
				
				oggettoAttendee.setName(name);
				oggettoAttendee.setSurname(surname);
				oggettoAttendee.setNomeazienda(nomeazienda);
				oggettoAttendee.setRuoloazienda(ruoloazienda);
				oggettoAttendee.setUrl(url);

			}
			
			try{
			    Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
			    // The screen name joins the event number and the first name; event 42 and name
			    // "Ada" give "42-Speaker: Ada". Any failure here is shown as a toast instead of
			    // stopping the screen.
			    t.setScreenName(globalVariable.getCodNumEvento()+"-Speaker: "+oggettoAttendee.getName());
				t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception e){
				Toast.makeText(getApplicationContext(),
						"Error" + e.getMessage(), Toast.LENGTH_LONG).show();
			} 
			
			
	        // The rows are built in the background and the adapter is attached when the task
	        // finishes.
	        new FillDataTask().execute();
		} 
        }
	}

	}
    /**
     * Splits on any one of the delimiter characters and drops empty tokens; "a,,b;c" with ",;"
     * gives ["a","b","c"]. The subject's length is only the list's starting capacity.
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());

        while (strTkn.hasMoreTokens()) {
            arrLis.add(strTkn.nextToken());
        }

        return arrLis.toArray(new String[0]);
    }     
	/**
	 * The button's tag must be a String; it becomes the "prossimavista" extra passed to
	 * MainActivity, started with request code 0.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				int r= globalVariable.getR();
				int g= globalVariable.getG();
				int b= globalVariable.getB();
				
				String prossimavista= (String) button.getTag();
				
				// The second call replaces the first, so the button ends in the configured color.
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(r, g, b));
				System.out.println(prossimavista);

				Context context = getBaseContext();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("prossimavista", prossimavista);				
				startActivityForResult(intent, 0);


			}
		};
	}

	/**
	 * Appends one cell per profile part in a fixed order: name, role, city, then always image and
	 * back, then info, description, phone, web, mail and the four social links, then one cell per
	 * attached file. Every text getter used here must return a non-null string, since .equals("")
	 * is called on each. Runs in FillDataTask.doInBackground, before the adapter exists; the
	 * returned "ok" is not used by the caller.
	 */
	private String creaListaCelle(){
		Attendee rel=oggettoAttendee;
		CellaTabella cella= null;

		List<GoGoFile> listaFile= new ArrayList<GoGoFile>();

			listaFile=rel.getFiles();

		int posizione=-1;
		configurazione = (GlobalClass) getApplicationContext();

		if(!rel.getName().equals("")){
			//SE lo speaker ha il nome allora creo la cella nome
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("nome");
			cella.setClickType("no");
			listaCelle.add(cella);
		}
		// One role cell covers company and role; getView decides which of the two to show.
		if(!rel.getNomeazienda().equals("") || !rel.getRuoloazienda().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("ruolo");
			cella.setClickType("no");
			listaCelle.add(cella);
		}
		if(!rel.getCitta().equals("")|| !rel.getPaese().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("citta");
			cella.setClickType("no");
			listaCelle.add(cella);
		}
		// The image and back cells are always added, so at least two cells exist and
		// TYPE_MAX_COUNT is at least 2.
		posizione++;
		cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
		cella.setTipoCella("immagine");
		// The picture URL travels on the cell as well as on the attendee.
		cella.setStringUrl(rel.getUrl());
		cella.setClickType("no");
		listaCelle.add(cella);
		posizione++;
		cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
		cella.setTipoCella("back");
		cella.setClickType("yes");
		listaCelle.add(cella);
		
		if(!rel.getInfo().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("info");
			cella.setClickType("no");
			listaCelle.add(cella);
		}
		if(!rel.getDesc().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("desc");
			cella.setClickType("no");
			listaCelle.add(cella);
		}
		
		

		// Contact and social cells carry the raw value in the cell's string URL and are marked
		// clickable with "si".
		if(!rel.getCellulare().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("cell");
			cella.setStringUrl(rel.getCellulare());
			cella.setClickType("si");
			listaCelle.add(cella);
		}
		
		if(!rel.getWeb().equals("")){
			posizione++;
			cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			cella.setTipoCella("web");
			cella.setStringUrl(rel.getWeb());
			cella.setClickType("si");
			listaCelle.add(cella);
		}
		
			if(!rel.getMail().equals("")){
				posizione++;
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				cella.setTipoCella("mail");
				cella.setStringUrl(rel.getMail());
				cella.setClickType("si");
				listaCelle.add(cella);
			}

			if(!rel.getTwitter().equals("")){
				posizione++;
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				cella.setStringUrl(rel.getTwitter());
				cella.setTipoCella("tw");
				cella.setClickType("si");
				listaCelle.add(cella);
			}
			
			if(!rel.getFacebook().equals("")){
				posizione++;
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				cella.setTipoCella("fb");
				cella.setStringUrl(rel.getFacebook());
				cella.setClickType("si");
				listaCelle.add(cella);
			}
			
			if(!rel.getLinkedin().equals("")){
				posizione++;
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				cella.setTipoCella("linkedin");
				cella.setStringUrl(rel.getLinkedin());
				cella.setClickType("si");
				listaCelle.add(cella);
			}
			
			if(!rel.getGoogle().equals("")){
				posizione++;
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				cella.setTipoCella("google");
				cella.setStringUrl(rel.getGoogle());
				cella.setClickType("si");
				listaCelle.add(cella);
			}

		// A null or empty file list adds no cells; otherwise files keep their list order.
		if (listaFile != null && listaFile.size() > 0) {
			for (int j = 0; j < listaFile.size(); j++) {
				cella=new CellaTabella(0,null,null,null,null,null,null,null,null,null);
				posizione++;
				cella.setTipoCella("file");
				cella.setClickType("si");
				cella.setFile(listaFile.get(j));
				listaCelle.add(cella);
			}

		}
		// posizione starts at -1 and rises once per cell, so this final step makes the count equal
		// the number of cells. With only a name, image and back, it goes -1, 0, 1, 2 and then 3.
		posizione++;
		TYPE_MAX_COUNT = posizione;
		return "ok";
	}
	/**
	 * Same behavior as the action-bar home button.
	 */
	public void onClickBtnBack(View v) {
		onBackPressed();
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	    /**
	     * Builds but does not show the dialog; the caller calls show(). Both buttons have empty
	     * handlers, so either one only closes it.
	     */
	    private AlertDialog AlertBox( String errore)

        {

                AlertDialog myQuittingDialogBox =
                        new AlertDialog.Builder(this)
                        .setTitle( "Question" )
                        .setMessage( errore )

                        .setIcon(R.drawable.icona_alert)
                        .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int which) {


                            }

                        })
                        .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {



                        }
                        }) 
                        .create();
                        return myQuittingDialogBox;

        }

		/**
		 * Builds but does not show the dialog; onListItemClick shows it. "Call" uses ACTION_DIAL,
		 * which opens the dialer with the number filled in without placing the call. "SMS" opens a
		 * messaging app for the same number. Both read the number through the cell's
		 * getRelatorebio().
		 */
		private AlertDialog makeAndShowDialogBox(final CellaTabella aCella)

                {

                        AlertDialog myQuittingDialogBox =
                                new AlertDialog.Builder(this)
                                .setTitle( "Question" )
                                .setMessage( "Please choose an option?" )

                                .setIcon(R.drawable.icona_alert)
                                .setPositiveButton( "Call", new DialogInterface.OnClickListener() {
                                	public void onClick(DialogInterface dialog, int which) {
                                        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                        	callIntent.setData(Uri.parse("tel:"+aCella.getRelatorebio().getCellulare()));
                                        	startActivity(callIntent);


                        	}



                                })
                                .setNegativeButton( "SMS", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                		Uri uri = Uri.parse("smsto:"+aCella.getRelatorebio().getCellulare());
                                		Intent	i = new Intent(Intent.ACTION_SENDTO, uri);
                                		startActivity(i);

	


                                }
                                }) 
                                .create();
                                return myQuittingDialogBox;

                }

	/**
	 * The home arrow enabled in onCreate acts as back; other items go to the default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * mData is filled by addCella, but getView reads listaCelle at the same position. The two
	 * agree because onPostExecute adds every cell of listaCelle in order. No view is reused: a new
	 * row is inflated for every call.
	 */
	class TabellaAdapter extends BaseAdapter {
		DisplayImageOptions optionsrel;
	    ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();

		protected ImageLoader imageLoaderAdapter = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();



		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;

		private TreeSet mSeparatorsSet = new TreeSet();



		public TabellaAdapter(Context context) {
			super();
			// The inflater comes from the enclosing activity, not from the context parameter.
			mInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		/**
		 * Notifies on each add; onPostExecute adds all cells before the adapter is attached to the
		 * list.
		 */
		public void addCella(final CellaTabella item) {
			mData.add(item);
			notifyDataSetChanged();
		}







		@Override
		public int getViewTypeCount() {

			// The value is at least 2 by the time the adapter is built. getItemViewType is not
			// overridden, so BaseAdapter reports type 0 for every row.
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			GlobalClass global = (GlobalClass) getApplicationContext();


			// Rebuilt on every call: the placeholder drawable is used while loading, for an empty
			// URL and on failure, and corners get a 200-pixel radius.
			optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder) //resource or drawable
			.showImageForEmptyUri(R.drawable.placeholder) //resource or drawable
			.showImageOnFail(R.drawable.placeholder) //resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(200))
			.build();


			CellaTabella cellaTabella=listaCelle.get(position);
			Attendee relatorebio=oggettoAttendee;

			String tipocella=listaCelle.get(position).getTipoCella();
			System.out.println("getView " + position + " " + null
					+ " type = "+tipocella);
			ViewHolder holder = new ViewHolder();
			View vi = null;


			// Types are compared with ==, which matches here because creaListaCelle sets them from
			// string literals and Java interns literals. A type string built at runtime would
			// match no branch, and vi would be returned null. The first chain inflates the layout
			// and keeps its views; the second chain below fills them.
			if (tipocella=="nome" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_nome, null);
				holder.textView = (TextView) vi.findViewById(R.id.nome);
				vi.setTag(holder);
			}
			// Role and city rows share the city layout and its single text view.
			if (tipocella=="ruolo" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_citta, null);
				holder.textView = (TextView) vi.findViewById(R.id.citta);
				vi.setTag(holder);
			}
			if (tipocella=="citta" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_citta, null);
				holder.textView = (TextView) vi.findViewById(R.id.citta);
				vi.setTag(holder);
			}
			if (tipocella=="immagine" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_foto, null);
				holder.image = (ImageView) vi.findViewById(R.id.imageView1);
				vi.setTag(holder);
			}
			// The back row shows only its layout, so the holder keeps no views.
			if (tipocella=="back" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_identity_cella_back, null);
				vi.setTag(holder);
			}
			if (tipocella=="info" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView) vi.findViewById(R.id.info);
				vi.setTag(holder);
			}
			if (tipocella=="desc" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView) vi.findViewById(R.id.info);
				vi.setTag(holder);
			}
			if (tipocella=="spaziod" ) {

				holder = new ViewHolder();
				vi = mInflater.inflate(R.layout.cella_spazio, null);
				vi.setTag(holder);
			}
			// All contact and social rows share one layout: an icon in imageheader and a text in
			// textView.
			if (tipocella=="cell" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="tel" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="web" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="mail" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="tw" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="fb" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="linkedin" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="google" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);
				holder.textView = (TextView) vi.findViewById(R.id.link);
				vi.setTag(holder);
			}
			if (tipocella=="involved" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_cella_involved, null);
				holder.textView = (TextView) vi.findViewById(R.id.involved);
				vi.setTag(holder);
			}
			if (tipocella=="headertabella" ) {
				holder= new ViewHolder();
				mInflater.inflate(R.layout.cella_header, null);


				vi = mInflater.inflate(R.layout.home_cella_header, null);
				holder.imageheader = (ImageView) vi.findViewById(R.id.imageView1);

				vi.setTag(holder);
			}

			if (tipocella=="cellarelazione" ) {
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.scheda_relatore_internotabella, null);
				holder.textView = (TextView) vi.findViewById(R.id.location);
				holder.textView2 = (TextView) vi.findViewById(R.id.indirizzo);
				vi.setTag(holder);

			}


			if(tipocella=="chiusuratabella"){
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.cella_chiusura, null);
				vi.setTag(holder);
			}
			if(tipocella=="file"){
				holder= new ViewHolder();
				vi = mInflater.inflate(R.layout.cella_file, null);
				holder.textView = (TextView) vi.findViewById(R.id.orario);
				holder.textView2 = (TextView) vi.findViewById(R.id.location);
				vi.setTag(holder);

			}


			// Shows first name and surname separated by a space.
			if (tipocella == "nome") {
					holder.textView.setText(relatorebio.getName()+" "+relatorebio.getSurname());


			}

			// With both values the row reads "role - company", e.g. "Chair - Org". With an empty
			// role only the company is shown; otherwise only the role is shown.
			if (tipocella == "ruolo") {
			
				if(!relatorebio.getRuoloazienda().equals("") && !relatorebio.getNomeazienda().equals(""))
				holder.textView.setText(relatorebio.getRuoloazienda()+" - "+relatorebio.getNomeazienda());
				else if(relatorebio.getRuoloazienda().equals(""))
					holder.textView.setText(relatorebio.getNomeazienda());
				else holder.textView.setText(relatorebio.getRuoloazienda());
				
				}

			// With both values the row reads "City (Country)", e.g. "Rome (Italy)". With an empty
			// city only "(Italy)" is shown; otherwise only the city.
			if (tipocella == "citta") {
			
				if(!relatorebio.getCitta().equals("") && !relatorebio.getPaese().equals(""))
					holder.textView.setText(relatorebio.getCitta()+" ("+relatorebio.getPaese()+")");
					else if(relatorebio.getCitta().equals(""))
						holder.textView.setText("("+relatorebio.getPaese()+")");
								else holder.textView.setText(relatorebio.getCitta());
								
				}

			// Looks in listaDownload for a record whose target equals the attendee's picture URL.
			// Without a match the image loader fetches the URL; with a match the stored copy is
			// drawn.
			if (tipocella == "immagine") {
				int found =0;
				  StoredFiles file = new StoredFiles();
				if(listaDownload.size()>0){
					for(int i=1;i<listaDownload.size();i++){
					
						file=listaDownload.get(i);
						if(file.getTarget().equals(oggettoAttendee.getUrl())){
							found=1;
							break;
						}
					}
				}

				if(found==0)
					imageLoaderAdapter.displayImage(relatorebio.getUrl(), holder.image,  optionsrel, CaricaImmagineRel());
				else{
					// The stored filename is relative to the root of external storage. If the file
					// is missing, the image view keeps what its layout gives it.
					File imgsrc = new File(Environment.getExternalStorageDirectory(), file.getFilename());		

					if (imgsrc.exists())
					{
						// draw the stored picture with rounded corners
						Bitmap src = BitmapFactory.decodeFile(imgsrc.getAbsolutePath());
						// Copies the picture into a bitmap of the same size and config, painting
						// it through a clamped shader into a rounded rectangle. The 100-pixel
						// corner radii turn a 200x200 picture into a circle.
						Bitmap roundedImage = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
						Canvas canvas = new Canvas(roundedImage);
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setShader(new BitmapShader(src, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
						RectF rectF = new RectF(0f, 0f, (float)src.getWidth(), (float)src.getHeight());
						canvas.drawRoundRect(rectF, 100f, 100f, paint);
						holder.image.setImageBitmap(roundedImage);
						
					}
				}
			}


			if(tipocella=="info"){

				// The link mask is set before the text because TextView applies auto-linking when
				// the text is set; web, mail, phone and map patterns become tappable.
				holder.textView.setAutoLinkMask(Linkify.ALL); // to enable smart linkifying 
				holder.textView.setClickable(true); 
				holder.textView.setText(relatorebio.getInfo());
			}
			if(tipocella=="desc"){

				holder.textView.setAutoLinkMask(Linkify.ALL); // to enable smart linkifying 
				holder.textView.setClickable(true); 
				holder.textView.setText(relatorebio.getDesc());
			}
			// The phone row shows the number itself. The web and mail rows show their values,
			// while the four social rows show fixed labels.
			if(tipocella=="cell"){
				
				holder.textView.setText(relatorebio.getCellulare());
				int id= R.drawable.phone;
				holder.imageheader.setImageResource(id);
			}
			if(tipocella=="tel"){
				holder.textView.setText(relatorebio.getTelefono());
				int id= R.drawable.phone;
				holder.imageheader.setImageResource(id);
			}
			if(tipocella=="web"){
				holder.textView.setText(relatorebio.getWeb());
				int id= R.drawable.website;
				holder.imageheader.setImageResource(id);
			}

			if(tipocella=="mail"){
				holder.textView.setText(relatorebio.getMail());
				int id= R.drawable.mail;
				holder.imageheader.setImageResource(id);
			}

			if(tipocella=="tw"){
				holder.textView.setText("twitter");
				int id= R.drawable.twitter;
				holder.imageheader.setImageResource(id);
			}
			if(tipocella=="fb"){
				holder.textView.setText("fb");
				int id= R.drawable.facebook;
				holder.imageheader.setImageResource(id);
			}
			if(tipocella=="linkedin"){
				holder.textView.setText("link");
				int id= R.drawable.linkedin;
				holder.imageheader.setImageResource(id);
			}
			if(tipocella=="google"){
				holder.textView.setText("google");
				int id= R.drawable.google;
				holder.imageheader.setImageResource(id);
			}

			// The label is tinted with the event's global color.
			if (tipocella=="involved" ) {
				holder.textView.setText("Get Involved in:");
				holder.textView.setTextColor(Color.rgb(global.getR(),global.getG(),global.getB()));

			}
			if(tipocella=="headertabella") {
				holder.imageheader.setBackgroundColor(Color.rgb(global.getR(),global.getG(),global.getB()));

			}


			// Date and time go on the first line and the title on the second, taken from the
			// cell's RelazioneProgramma.
			if(tipocella=="cellarelazione"){
				RelazioneProgramma relazione= cellaTabella.getRelazioneProgramma();
				holder.textView.setText(relazione.getData()+ " "+relazione.getOrario());
				holder.textView2.setText(relazione.getTitle());
			}


			// A file shows its label when it has one, otherwise its name; its type goes on the
			// second line.
			if(tipocella=="file"){
				GoGoFile file= cellaTabella.getFile();
				if(!file.getLabel().equals("")){
					holder.textView.setText(file.getLabel());
					holder.textView2.setText(file.getType());
				}
				else {
					holder.textView.setText(file.getName());
					holder.textView2.setText(file.getType());

				}

			}

			return vi;
		}
		
		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}


}
    /**
     * Fades a loaded image in over 500 ms only the first time its URI completes. The list is
     * static and synchronized, so it is shared by all instances for the life of the process and
     * grows by one entry per new URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener 
    {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    /**
     * Same fade-in rule, but each instance keeps its own list, so each listener fades a given URI
     * once.
     */
    private class CaricaImmagineRel extends SimpleImageLoadingListener 
    {

        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
	/**
	 * Holds the views found when a row is inflated and is stored as the row's tag; fields that a
	 * row type does not use stay null.
	 */
	public static class ViewHolder {

		public TextView textView;
		public TextView textView2;
		ImageView image;
		ImageView imageheader; 
	}
	/**
	 * Shows an indeterminate progress dialog, builds listaCelle in the background, then attaches a
	 * new adapter on the UI thread and dismisses the dialog.
	 */
	class FillDataTask extends AsyncTask {
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ScanIdentity.this, "Loading...",
					"Please wait...", true);
		}

		protected Object doInBackground(Object... param) {
			GlobalClass globalVariable = (GlobalClass) context;
			
			creaListaCelle();
			
		
		
	
		return true;
	}

	protected void onPostExecute(Object result) {

		// Runs on the UI thread after creaListaCelle, so TYPE_MAX_COUNT is set before
		// setListAdapter asks for the view type count.
		adapter  = new TabellaAdapter(getApplicationContext());
		for (int k = 0; k < listaCelle.size(); k++) {
			adapter.addCella(listaCelle.get(k));
		}
		
			setListAdapter(adapter);
			dialog.dismiss();
		return;
	}
}
	
	/**
	 * Handles row taps. Types are compared with equals, and each row type opens its own target.
	 */
	public void onListItemClick(ListView parent, View v, int position, long id) {
		
			CellaTabella cella=listaCelle.get(position);
			if(cella.getTipoCella().equals("cellarelazione")){
			CellaTabella tabella= new CellaTabella(0,null,null,null,null,null,null,null,null,null);
			RelazioneProgramma relazio=cella.getRelazioneProgramma();
			
			Context context = getBaseContext();
				// The tapped cell itself is sent as the "relazione" extra to the relation detail
				// screen.
				cnlIntent = new Intent(context, SchedaRelazione.class);
				tabella.setRelazioneProgramma(relazio);
				cnlIntent.putExtra("relazione",cella);				
				startActivityForResult(cnlIntent, 0);
				
			}
			if(cella.getTipoCella().equals("web")){

					// Opens the web address in whatever app handles ACTION_VIEW for it.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cella.getRelatorebio().getWeb()));
					startActivity(browserIntent);
				}
			
			if(cella.getTipoCella().equals("mail")){

				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				// Opens a mail app with no recipient, the subject "Information" and a body of one
				// space.
				emailIntent.setData(Uri.parse("mailto:?subject=Information&body= "));
				startActivity(emailIntent);
				}
				

			
			if(cella.getTipoCella().equals("twitter")){

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cella.getRelatorebio().getTwitter()));
				startActivity(browserIntent);
			}
			
			if(cella.getTipoCella().equals("fb")){

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cella.getRelatorebio().getFacebook()));
				startActivity(browserIntent);
			}
			
			if(cella.getTipoCella().equals("link")){

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cella.getRelatorebio().getLinkedin()));
				startActivity(browserIntent);
			}
			
			if(cella.getTipoCella().equals("google")){

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cella.getRelatorebio().getGoogle()));
				startActivity(browserIntent);
			}
			
			if(cella.getTipoCella().equals("cell")){

				// Shows the Call/SMS choice built by makeAndShowDialogBox.
				AlertDialog myQuittingDialogBox = this.makeAndShowDialogBox(cella);
				myQuittingDialogBox.show();
			}
			if(cella.getTipoCella().equals("tel")){

				// Opens the dialer with the phone number filled in.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"+cella.getRelatorebio().getTelefono()));
				startActivity(callIntent);
			}
			if(cella.getTipoCella().equals("file")){
				  // Looks for a downloaded copy whose target file equals the file's URL, then
				  // opens either that copy or the remote file.
				  int found =0;
				  StoredFiles file2=new StoredFiles();
				  GoGoFile filewww=cella.getFile();
					if(listaDownload.size()>0){
						for(int i=1;i<listaDownload.size();i++){
						
							file2=listaDownload.get(i);
							if(file2.getTargetfile().equals(filewww.getUrl())){
								found=1;
								break;
							}
						}
					}
				
				if(found==0){
					GlobalClass globalVarable = (GlobalClass) getApplicationContext();
					String codTitEvento= globalVarable.getCodTitEvento();
				// The host starts with the event title code as a subdomain, and the file URL is
				// appended as the path.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+codTitEvento+".eventfiles.example"+filewww.getUrl()));
				startActivity(browserIntent);
					}
				else{
					File file = null;
					try {
						file = new File(Environment.getExternalStorageDirectory(), file2.getFilename());
						String path= file.getAbsolutePath();
						   Intent intent = new Intent();
						   intent.setAction(android.content.Intent.ACTION_VIEW);
						   // open the downloaded copy with an app matching its extension
						   File extfile = new File(path);
						   MimeTypeMap myMime = MimeTypeMap.getSingleton();
						   String fileName = file.getName();
					        // The extension is the text after the first dot: "slides.pdf" gives
					        // "pdf", which maps to "application/pdf". With no dot, indexOf gives
					        // -1, so the whole name is used.
					        String fileExt = fileName.substring(fileName.indexOf(".") + 1);
						   String mimeType;
						   
						   mimeType=myMime.getMimeTypeFromExtension(fileExt);
						   intent.setDataAndType(Uri.fromFile(extfile), mimeType); 
						   
						   startActivity(intent);
							 
					} catch (Exception e) {
					String errore="There is No program associated to perform the requested action.";
					
						AlertDialog _dlg = AlertBox(errore);
						
						_dlg.show();	
				}
				}
				
			}
		
		
		
	}
		

	}
