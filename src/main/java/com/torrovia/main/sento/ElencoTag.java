/*
 * Shows the distinct session tags of the current event as a coloured list and opens the matching
 * view in MainActivity when a tag is tapped. onCreateView measures the screen, records
 * connectivity and shows a progress dialog, then FillDataTask reads the serialized list of days
 * from app-private storage off the main thread. Its onPostExecute walks every session of every
 * room of every day, adds each not-yet-seen tag with its RGB string to datiSale, and fills a
 * SalaAdapter from that list. onResume stops the monitor and ranging, checks connectivity again
 * and can start an update check from values saved in InternalStorage.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import info.parser.espositori.Espositore;
import info.parser.programmi.Giorno;
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.Sala;
import info.parser.programmi.SessioneSala;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ElencoTag extends ListFragment implements AdapterView.OnItemClickListener {
	/**
	 * View-type ids returned by SalaAdapter.getItemViewType; TYPE_SESSIONE must stay the largest
	 * because getViewTypeCount is derived from it.
	 */
	public int TYPE_RELAZIONE =0;
	public int TYPE_SEPARATOR =1;
	public int TYPE_SESSIONE=2;
	boolean caricato=false;
	public  Intent cnlIntent=null;
	Bundle bundle = null;
	int cont=0;
	Place luogog = null;
	List<Type> listaType = new ArrayList<Type>();
	/**
	 * Set from the active network in both onCreateView and onResume; true also while a connection
	 * is still being established.
	 */
	boolean onLine = false;
	/**
	 * Filled by FillDataTask.doInBackground from the serialized file; stays an empty list when
	 * that file is missing, which gives an empty tag list.
	 */
	List<Giorno> listaGiorno = new ArrayList<Giorno>();
	List<Giorno> listaGiornos2 = new ArrayList<Giorno>();
	private List<CellaTabella> listaCerca= new ArrayList<CellaTabella>();
	Espositore espositore=null;
	List<Giorno> listaGiornos  = new ArrayList<Giorno>();
	/**
	 * Holds one Tag per distinct tag name in first-seen order; onListItemClick indexes it by row
	 * position, so its order must match the adapter rows.
	 */
	List datiSale = new ArrayList();
	private SalaAdapter adapter;
	/**
	 * Application context assigned in onCreateView; FillDataTask and the SalaAdapter constructor
	 * read it, so both must run after that assignment.
	 */
	Context context=null;
	private ListView pLista;
	private ImageButton btn_back;
	private ProgressDialog dialog;
	private ProgressDialog mDialog1;
	DisplayImageOptions options;
	String primavolta;
	int widthscreen;
	int heightscreen;
	View rootView = null;
	ImageView sponsor = null;
	GlobalClass configurazione = null; 
	private TabHost mTabHost;
	ProgrammaParser parser = new ProgrammaParser();
	CercaConnessione connessione = new CercaConnessione();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override 
	public void onResume() { 
		super.onResume(); 
		final GlobalClass configurazione = (GlobalClass)getActivity().getApplicationContext(); 
		configurazione.stoppamonitor();
		configurazione.stopparanging();
		if(configurazione.getConfigurazione()!=null){
			ConnectivityManager cm =
					(ConnectivityManager) 
					getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null &&
					activeNetwork.isConnectedOrConnecting();
			if (isConnected){
				onLine = true;
			}else{
				onLine = false;
			}
			// The update check only runs when the configuration asks for it and a connection
			// exists.
			if(configurazione.getAskU()&& onLine==true){
				String localp=null;
				try {
					String codnuevento=configurazione.getCodNumEvento();
					// A failed read leaves localp null, which sends control to the first-download
					// marker check below.
					localp = (String)InternalStorage.readObject(getActivity().getApplicationContext(),"localprog"+codnuevento);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				try{
					String codnuevento=configurazione.getCodNumEvento();
					// Uses the context field assigned in onCreateView, which the fragment
					// lifecycle runs before onResume.
					primavolta = (String)InternalStorage.readObject(context,"primodownload"+codnuevento);
				} catch (IOException e) {
					// No stored marker counts as not a first download, so primavolta stays null
					// and the second branch is skipped.
					primavolta = null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// The check runs when a local program value was saved, or otherwise only when the
				// first-download marker for this event holds "si".
				if(localp!=null){
					CheckUpdate aggiornato = new CheckUpdate(context, onLine,getFragmentManager(),localp,getActivity());
					aggiornato.CheckVal();
				}
				else if (primavolta != null && primavolta.equals("si")) {
					CheckUpdate aggiornato = new CheckUpdate(context, onLine,getFragmentManager(),localp,getActivity());
					aggiornato.CheckVal();
				}
			} 
		}
	}

	@Override 
	public void onStart() {
		super.onStart();
		GlobalClass configurazione = (GlobalClass)getActivity().getApplicationContext(); 
		configurazione.getConfigurazione();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override 
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		configurazione = (GlobalClass)getActivity().getApplicationContext(); 
		rootView = inflater.inflate(R.layout.programmaorario, container,   false);
		// When the application context is not a GlobalClass-backed configuration, MainActivity is
		// started again with view "0" instead of building this screen.
		if(configurazione==null){
			//Riavvia
			Context context=getActivity().getBaseContext();
			Intent reLaunch=new Intent(context,MainActivity.class);
			reLaunch.putExtra("prossimavista", 
					"0");
			startActivityForResult(reLaunch, 0); 
		}else{
			final GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
			if(configurazione.getTotBtn()>0)
				new BottoniBassi().creaBottoniBassi(rootView, getResources(), getActivity());

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.sfondo_cella) 
					.showImageForEmptyUri(R.color.sfondo_cella)
					.showImageOnFail(R.color.sfondo_cella)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.build();

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			widthscreen = displayMetrics.widthPixels;
			heightscreen = displayMetrics.heightPixels;

			context=getActivity().getApplicationContext();
			// The status bar height is taken from the platform dimension; if that resource is not
			// found, result stays 0 and the full display height is kept.
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			int result = 0;
			if (resourceId > 0) {
				result = getResources().getDimensionPixelSize(resourceId);
			}
			heightscreen=heightscreen-result;
			ConnectivityManager cm =
					(ConnectivityManager) 
					getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null &&
					activeNetwork.isConnectedOrConnecting();
			if (isConnected){
				onLine = true;
			}else{
				onLine = false;
			}

			// The place passed by the caller under the "mappa" extra; a missing extra gives null.
			luogog = (Place) getActivity().getIntent().getSerializableExtra("mappa");
			// Must run after context is assigned above, because the loading task and the adapter
			// read that field.
			creaVistaPrincipale(rootView);
		}
		GlobalClass myApplication = (GlobalClass) getActivity().getApplicationContext();
		try {
			Tracker defaultTracker = ((GlobalClass) getActivity().getApplication()).getDefaultTracker();

			// The screen name joins the event code and a suffix, e.g. code "42" gives
			// "42-TimeTable"; any failure while tracking is shown as a toast and the view is still
			// returned.
			defaultTracker.setScreenName(myApplication.getCodNumEvento()+"-TimeTable");

			defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) { 
			Toast.makeText(getActivity().getApplicationContext(), "Error"+e.getMessage()
					, Toast.LENGTH_LONG).show();
		} 
		return rootView;
	}

	/**
	 * Splits on any of the delimiter characters and drops empty tokens, e.g. "1--3-5" with "-"
	 * gives ["1","3","5"]; the list capacity is only an initial size hint.
	 */
	public static String[] SplitUsingTokenizer(String subject,String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject,delimiters);
		ArrayList<String> arrTkn = new ArrayList<String> (subject.length());

		while(strTkn.hasMoreTokens())
			arrTkn.add(strTkn.nextToken());

		return arrTkn.toArray(new String[0]);

	}

	/**
	 * Lays out totale equal-width buttons along the bottom; totale must be above 0 because it
	 * divides the width.
	 */
	private void creaBottoniBassi(View rootView2) {
		GlobalClass configurazione = (GlobalClass)getActivity().getApplicationContext();
		int r=configurazione.getR();
		int g=configurazione.getG();
		int b=configurazione.getB();
		int navbarhei =configurazione.getNavBarHeigth();
		int app_width =configurazione.getAppWidth();
		int app_heigth =configurazione.getAppHeigth();
		int stbar_heigth = configurazione.getStatusBarHeigth();
		int totale =configurazione.getTotBtn();
		// Example: app width 1080 and 4 buttons give 270 px each; height 1920 gives a button
		// height of 1920*80/800 = 192 px, one tenth of the height.
		int larghezza = app_width/totale;
		int spacing=0;
		int altezza = app_heigth*80/800;
		for(int i=0; i <totale;i++){
			ListView listView = (ListView) rootView2.findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
			// The bottom margin equal to the button height keeps the last list rows from being
			// hidden under the buttons.
			mlp.setMargins(0, 0, 0, altezza);
			listView.setDivider(null);

			//creo il bottone
			String code=SplitUsingTokenizer(configurazione.getConfigurazione().getCodiciBtn(), "-")[i];	 
			ImageButton Imgbtn = new ImageButton(getActivity());

			// Code "1" is drawn with a white icon on the configured app colour; every other code
			// gets a grey icon on a dark background.
			if(code.equals("1")){
				String uri = "icona"+code;

				// The drawable is looked up by the name "icona" plus the code; an unknown name
				// yields id 0.
				int res = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+uri, null, null);
				Imgbtn.setColorFilter(Color.argb(255,255,255,255));
				Imgbtn.setImageResource(res);

				int[] colors = new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b)};
				GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				bgDrawable.setStroke(1, Color.rgb(r, g, b));
				Imgbtn.setBackgroundDrawable(bgDrawable);

			}else{
				String uri = "icona"+code;
				int res = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+uri, null, null);
				Imgbtn.setColorFilter(Color.argb(255,190,190,190));
				Imgbtn.setImageResource(res);
				int[] colors = new int[] {Color.rgb(37, 39, 42),Color.rgb(37, 39, 42)};
				GradientDrawable bgDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				bgDrawable.setStroke(1, Color.rgb(37, 39, 42));
				Imgbtn.setBackgroundDrawable(bgDrawable);

			}
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_BOTTOM);
			param.leftMargin=spacing;
			// Each button starts where the previous one ended, so with 270 px buttons the left
			// margins are 0, 270, 540 and so on.
			spacing=spacing+larghezza;
			// The top margin puts the button row just above the navigation bar after subtracting
			// the status bar and the button height.
			param.topMargin=app_heigth-navbarhei-stbar_heigth - altezza;
			param.width=larghezza;
			param.height=altezza;
			Imgbtn.setTag(code);
			Imgbtn.setOnClickListener(getOnClickDoSomething(Imgbtn));

			Imgbtn.setLayoutParams(param);
			new View(getActivity());
			((RelativeLayout) rootView2.findViewById(R.id.myLayout)).addView(Imgbtn);
		}

	}

	View.OnClickListener getOnClickDoSomething(final ImageButton Imgbtn){         
		return new View.OnClickListener() {      
			@Override
			public void onClick(View v) {
				GlobalClass configurazione = (GlobalClass)getActivity().getApplicationContext();
				int r=configurazione.getR();
				int g=configurazione.getG();
				int b=configurazione.getB();
				String codice=(String) Imgbtn.getTag();
				// The grey is replaced at once by the configured app colour, which is the colour
				// left on screen.
				Imgbtn.setBackgroundColor(Color.LTGRAY);
				Imgbtn.setBackgroundColor(Color.rgb(r, g, b));
				System.out.println(codice);

				//Riavvia
				Context context=getActivity().getBaseContext();
				Intent reLaunch=new Intent(context,MainActivity.class);
				// The button's tag holds its code, which MainActivity receives as the next view to
				// show.
				reLaunch.putExtra("prossimavista", codice);
				startActivityForResult(reLaunch, 0);

			}    
		}; 
	} 

	private void creaVistaPrincipale(View rootView) {
		// The dialog must be assigned before the task starts, because onPostExecute dismisses it.
		dialog = ProgressDialog.show(getActivity(), "Loading...","Please wait...", true);
		new FillDataTask().execute();
	}

	/**
	 * Inflates a tab label with 13 sp dark grey text.
	 */
	private static View createTabView(final Context context,final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText("");
		tv.setText(text);
		tv.setTextSize(13);
		tv.setTextColor(Color.DKGRAY);
		return view;
	}

	/**
	 * Per-row references kept as the row view's tag; only textView and bordocolorato are filled
	 * for tag rows.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3,textView4,textView5;
		public ImageView bordocolorato;

	}

	class SalaAdapter extends BaseAdapter{
		/**
		 * Three view types, ids 0 to 2, as getViewTypeCount requires.
		 */
		int TYPE_MAX_COUNT = TYPE_SESSIONE + 1;
		private ArrayList mData = new ArrayList();
		/**
		 * Built with the context field when the adapter is created, so that field must already be
		 * set.
		 */
		ImageView imageView = new ImageView(context);
		/**
		 * Both sets only decide the view type and are not filled in the shown code, so every row
		 * resolves to TYPE_RELAZIONE.
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private TreeSet<Integer> mSessione= new TreeSet<Integer>();
		private LayoutInflater mInflater ;

		public SalaAdapter() {
			mInflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void clearData() {
			mData.clear();
			notifyDataSetChanged();
		}     
		public void addTag(final Tag item) {

			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : 
				mSessione.contains(position) ? TYPE_SESSIONE:  TYPE_RELAZIONE; 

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalClass configurazione = (GlobalClass)getActivity().getApplicationContext(); 
			final ViewHolder holder = new ViewHolder();
			int type = getItemViewType(position);
			// the recycled view is not reused, a new cell is always inflated
			convertView = null;
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			if (type == TYPE_RELAZIONE) {
				// Only the TYPE_RELAZIONE branch inflates a view, and every row currently has that
				// type, so convertView is non-null at setTag.
				convertView = mInflater.inflate(R.layout.elencotag_cella_tag, parent, false);
				holder.textView = (TextView) convertView.findViewById(R.id.location);
				holder.bordocolorato = (ImageView) convertView.findViewById(R.id.sessionecolor);
			}

			convertView.setTag(holder);

			if(type==TYPE_RELAZIONE){
				Tag itemtag= (Tag) mData.get(position);

				String lineaTag = itemtag.getTag();

				// The colour string is split on commas with optional spaces, e.g. "255, 128,0"
				// gives r=255, g=128, b=0; it needs three integer parts or parsing throws.
				List<String> Colortag = Arrays.asList(itemtag.getRgb().split("\\s*,\\s*"));
				int r = Integer.parseInt(Colortag.get(0)); 
				int g = Integer.parseInt(Colortag.get(1)); 
				int b = Integer.parseInt(Colortag.get(2));
				int Colorefinale=Color.rgb(r,g,b);
				holder.textView.setText(lineaTag);
				holder.bordocolorato.setBackgroundColor(Colorefinale);
			} 
			return convertView;

		}
	}

	/**
	 * Splits the subject like SplitUsingTokenizer and parses the first three tokens as integers,
	 * so fewer than three or non-numeric tokens throw; the tokens are returned as strings.
	 */
	public static ArrayList getColor(String subject,String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject,delimiters);
		ArrayList arrTkn = new ArrayList(subject.length());

		while(strTkn.hasMoreTokens())
			arrTkn.add(strTkn.nextToken());

		arrTkn.toArray(new String[0]);

		int r = Integer.parseInt((String) arrTkn.get(0));
		int g = Integer.parseInt((String) arrTkn.get(1));
		int b = Integer.parseInt((String) arrTkn.get(2));
		int Colorefinale=(int) Color.rgb(r,g,b);
		return arrTkn;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row positions map straight to datiSale because the adapter received every Tag in
		// datiSale order and the list contains nothing else.
		Object item = datiSale.get(position);
		final CellaTabella dati = new CellaTabella(0, null, null,null, null,null, null,null, null,null);

		if(item instanceof Tag) {
			Tag Vi = (Tag)item;
			// View "1" tells MainActivity which screen to open; the tag name is passed so that
			// screen can use it.
			Intent reLaunch=new Intent(context,MainActivity.class); 
			reLaunch.putExtra("prossimavista", "1");
			reLaunch.putExtra("tag", Vi.getTag());
			startActivityForResult(reLaunch, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	class FillDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg) {
			// The data file name carries the event code, so each event keeps its own serialized
			// program.
			String codnuevento = ((GlobalClass) context).getCodNumEvento();

			File file = new File(context.getFilesDir(),"ProgrammaData"+codnuevento);
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing file ends the task early and leaves listaGiorno unchanged, so
				// onPostExecute shows whatever it held, initially nothing.
				return true;
			}
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				try {
					// Replaces listaGiorno with the deserialized days; read errors are printed and
					// the previous list is kept.
					listaGiorno = (List<Giorno>) ois.readObject();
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

			// Cleared first so that running the task again rebuilds the tags instead of appending
			// duplicates.
			datiSale.clear();
			listaGiornos.clear();
			for(int n=0;n<listaGiorno.size();n++){
				Giorno dati =listaGiorno.get(n);
				List<Sala> sale =dati.getSale();

				for(Sala sala: sale){
					String luogo = sala.getName();

					List<SessioneSala> sessioni = sala.getSessionisala();

					for(SessioneSala sessione : sessioni){
						// Writes the room name into each session, changing the loaded objects in
						// place.
						sessione.setLuogo(luogo);

						//QUI ATTENZIONE CONTROLLO DEI VARI TAG
						Boolean trovato = false;

						// An empty colour string marks an unused tag slot, which is skipped;
						// otherwise a linear search by tag name checks whether the tag is already
						// listed.
						if(sessione.getcTag1().equals("")){
							trovato=true;
						}else{
							for(int n2=0;n2<datiSale.size();n2++){ 
								Tag tag = (Tag) datiSale.get(n2);
								if(sessione.getTag1().equals(tag.getTag())){
									trovato=true;
								}
							}
						}

						// Only the first occurrence of a name is added, so its colour wins:
						// "Cardio" seen first as "200,0,0" and later as "0,0,200" stays red.
						if(trovato==false){
							Tag tag = new Tag();
							tag.setTag(sessione.getTag1());
							tag.setRgb(sessione.getcTag1());
							datiSale.add(tag);
						}

						Boolean trovato2 = false;
						// The second, third and fourth tag slots follow the same skip, search and
						// add rule as the first.
						if(sessione.getcTag2().equals("")){
							trovato2=true;
						}else{
							for(int n2=0;n2<datiSale.size();n2++){ 
								Tag tag = (Tag) datiSale.get(n2);
								if(sessione.getTag2().equals(tag.getTag())){
									trovato2=true;
								}
							}
						}

						if(trovato2==false){
							Tag tag = new Tag();
							tag.setTag(sessione.getTag2());
							tag.setRgb(sessione.getcTag2());
							datiSale.add(tag);
						}

						Boolean trovato3 = false;
						if(sessione.getcTag3().equals("")){
							trovato3=true;
						}else{
							for(int n2=0;n2<datiSale.size();n2++){ 
								Tag tag = (Tag) datiSale.get(n2); 
								if(sessione.getTag3().equals(tag.getTag())){
									trovato3=true;
								}
							}
						}

						if(trovato3==false){
							Tag tag = new Tag();
							tag.setTag(sessione.getTag3());
							tag.setRgb(sessione.getcTag3());
							datiSale.add(tag);
						}

						Boolean trovato4 = false;
						if(sessione.getcTag4().equals("")){
							trovato4=true;
						}else{
							for(int n2=0;n2<datiSale.size();n2++){ 
								Tag tag = (Tag) datiSale.get(n2); 
								if(sessione.getTag4().equals(tag.getTag())){
									trovato4=true;
								}
							}
						}

						if(trovato4==false){
							Tag tag = new Tag();
							tag.setTag(sessione.getTag4());
							tag.setRgb(sessione.getcTag4());
							datiSale.add(tag);
						}
					}
				}
			}

			// A new adapter is created on every run and replaces the old one through
			// setListAdapter below.
			adapter = new SalaAdapter();

			adapter.clearData();

			// Rows are added in datiSale order, which onListItemClick relies on when it maps
			// positions back.
			for (int i = 0; i < datiSale.size(); i++) {
				Object item= datiSale.get(i);
				if(item instanceof Tag) {
					Tag dati =  (Tag) item;
					adapter.addTag(dati);
				}
			} 

			setListAdapter(adapter);
			// Closes the dialog opened in creaVistaPrincipale once the list is shown.
			dialog.dismiss();
			GlobalClass appState = (GlobalClass) context;
		}
	}

}
