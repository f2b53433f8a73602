/*
 * Shows a list of event rooms that have messages, read from two cached files for the current
 * event, and opens SchedaMessaggio for the chosen room. onCreateView checks connectivity, shows a
 * progress dialog and starts FillDataTask, which deserializes the type list and the day programme
 * in the background. Its onPostExecute keeps places of category "Room" with messages flag "1",
 * fills the adapter and listaFiltrata in step, sets list margins and adds a sponsor header: a
 * remote image when online with a URL, otherwise a button with icon and name. The fields onLine,
 * espositore, caricato and the two lists are shared by the task, the adapter and the image
 * listener, so onLine must be set before the task runs.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SaleMessaggio extends ListFragment implements AdapterView.OnItemClickListener{
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	/**
	 * Reassigned on each navigation: list tap, automatic opening of a single room, or sponsor tap.
	 */
	public Intent cnlIntent=null;
	Bundle bundle=null;
	/**
	 * Set in onCreateView before FillDataTask starts; onPostExecute and caricaImmagine read it to
	 * choose between the remote sponsor image and the offline sponsor button.
	 */
	boolean onLine=false;
	
	Place passPlace=null;
	int widthscreen,heightscreen, navbarheight,stabarheight,titlebarheight;
	/**
	 * Set true by AnimateFirstDisplayListener when the sponsor bitmap arrives; caricaImmagine does
	 * nothing once it is true.
	 */
	boolean caricato=false;
	private ProgressDialog dialog;
	private ListView pLista;
	private ListAdapter adapter;
	ViewHolder holdersponsor=null;
	/**
	 * First exhibitor of the last type in listaType that has any exhibitors, because each such
	 * type overwrites it in onPostExecute; stays null when no type has one.
	 */
	Espositore espositore=null;
	GlobalClass configurazione=null;
	/**
	 * Replaced wholesale by the deserialized lists in FillDataTask; if a file is missing or
	 * unreadable the list keeps its previous value, empty at first.
	 */
	List<Giorno> listaGiorno=new ArrayList<Giorno>();
	List<Type> listaType=new ArrayList<Type>();
	List listaConfig=null;
	/**
	 * Each qualifying place is added here and to the adapter at the same step, so a list position
	 * indexes the same place in both; onListItemClick relies on this.
	 */
	List<Place> listaFiltrata=new ArrayList<Place>();
	DisplayImageOptions options;
	private ImageButton btn_back;
	View rootView=null;
	List<Place> listaFiltrata2=new ArrayList<Place>();
	Context context=null;
	private EditText filterText = null;



	@Override
	public void onResume() {
		super.onResume();
		// The application context is cast to GlobalClass here and throughout, so the app must
		// declare that class as its Application or every cast throws ClassCastException.
		final GlobalClass gc=(GlobalClass) this.getActivity().getApplicationContext();
		gc.stoppamonitor();
		gc.stopparanging();
		gc.getConfigurazione();
	}


	@Override
	public void onStart() {
		super.onStart();
		// imposto le variabili globali
		final GlobalClass gc=(GlobalClass) this.getActivity().getApplicationContext();
		gc.getConfigurazione();
		// Paired with reportActivityStop in onStop so Google Analytics tracks the hosting
		// activity's visible period.
		GoogleAnalytics.getInstance(this.getActivity()).reportActivityStart(this.getActivity());
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this.getActivity()).reportActivityStop(this.getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// il caricamento che finisce dopo non trova più l'activity: il suo dialog si chiude con la vista
		if (dialog != null) dialog.dismiss();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// imposto le variabili globali
		configurazione =(GlobalClass)this.getActivity().getApplicationContext();
		// Options for the sponsor image in caricaImmagine: the cell background colour stands in
		// while loading, for an empty URI and on failure; RoundedBitmapDisplayer(0) gives square
		// corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella) 
		.showImageForEmptyUri(R.color.sfondo_cella) 	
		.showImageOnFail(R.color.sfondo_cella) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();

		rootView = inflater.inflate(R.layout.locations, container, false);

		// Without configuration the user is sent back to MainActivity with "prossimavista" "0";
		// the inflated view is still returned but no data is loaded.
		if (configurazione==null){
			// torno alla MainActivity
			Context context =getActivity().getBaseContext();
			Intent cnlIntent = new Intent(context, MainActivity.class);
			cnlIntent.putExtra("prossimavista","0");
			startActivityForResult(cnlIntent, 0);	

		}else{

			GlobalClass cf= (GlobalClass)(getActivity().getApplicationContext());
			if (cf.getTotBtn()>0){
				BottoniBassi bb= new BottoniBassi();
				bb.creaBottoniBassi(rootView,this.getResources(), this.getActivity());
			}

			//imposto le variabili globali
			this.context = getActivity().getApplicationContext();
			//verifico se sono on line
			ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			// A network that is still connecting already counts as online; getActiveNetworkInfo
			// returns null when there is no active network.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			{
				onLine=true;
			}
			else
			{
				onLine=false;
			}
			
			// Shown before the task starts and dismissed in onPostExecute, or in onDestroyView if
			// the view goes away first.
			dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
			FillDataTask tb =new FillDataTask();
			tb.execute();
			
			cf.setMenuPrecendente("");

			// verifico se fare il check per la programmazione aggiornata
			if(cf.getAskU() && onLine){
				String localProg=null;
				try {
					String codNumEvento=cf.getCodNumEvento();
					localProg= (String) InternalStorage.readObject(context,"localprog" +codNumEvento);

				} catch (IOException e) {
					e.printStackTrace();
					localProg=null;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					localProg=null;
				}
				CheckUpdate cU =new CheckUpdate(this.context,onLine,getFragmentManager(), localProg, getActivity());
				cU.CheckVal();;
			}

		}
		//Get a Tracker
		final GlobalClass gc=(GlobalClass) this.getActivity().getApplicationContext();
		// A tracker failure is shown as a toast so that view creation still returns rootView; the
		// screen name is the event code followed by "-Locations".
		try {
			Tracker t = ((GlobalClass) this.getActivity().getApplication()).getDefaultTracker();
			// Set screen name.
			// Where path is a String representing the screen name.
			t.setScreenName(gc.getCodNumEvento()+"-Locations");

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}catch (Exception e){
			Toast.makeText(this.getActivity().getApplicationContext(), "Error"+ e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return rootView;
	}



	/**
	 * StringTokenizer skips empty tokens, so "1--5" split on "-" gives ["1","5"] and "1-5-3" gives
	 * ["1","5","3"]; the list capacity uses the string length, an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer( String subject, String delimiters ){
		StringTokenizer strTkn = new StringTokenizer( subject, delimiters );
		ArrayList<String> arrLis = new ArrayList<String>( subject.length() );

		while( strTkn.hasMoreTokens() )
			arrLis.add( strTkn.nextToken() );

		return( arrLis.toArray( new String[0] ) );
	}

	/**
	 * Lays out one button per configured code across the bottom of the layout; needs getTotBtn()
	 * greater than zero and at least that many "-" separated codes in getCodiciBtn().
	 */
	private   void creaBottoniBassi(View rootView){
		final GlobalClass cf2= (GlobalClass)(this.getActivity().getApplicationContext());
		int r=cf2.getR();
		int g=cf2.getG();
		int b=cf2.getB();
		int navbar=cf2.getNavBarHeigth();
		int hscreen=cf2.getAppWidth();
		int vscreen =cf2.getAppHeigth();
		int stabar=cf2.getStatusBarHeigth();
		int totbtn=cf2.getTotBtn();
		// Button height scales with a base of 80 per 800 pixels: a 1280 px high app gives 128.
		int h=vscreen*80/800;
		// Equal widths across the screen: 480 px and 4 buttons give 120 each, at left margins 0,
		// 120, 240 and 360.
		int wbtn=hscreen/totbtn;
		int margin=0;
		for (int i=0;i<totbtn;i++){
			ListView list1=(ListView)rootView.findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)list1.getLayoutParams();
			// The list's bottom margin equals the button height so its last rows are not hidden
			// behind the buttons.
			mlp.setMargins(0, 0,0 , h);
			ImageButton ib=new ImageButton(this.getActivity());


			String btn= cf2.getConfigurazione().getCodiciBtn();
			String[] valori=SplitUsingTokenizer(btn,"-");
			String valore=valori[i];
			// Code "5" is drawn highlighted, white icon on the theme colour; every other code gets
			// a light grey icon on dark grey. The icon is the drawable named "icona" plus the
			// code.
			if (valore.equals("5")){
				int picResourceId =0;
				String file_img="icona"+valore;
				picResourceId = this.getResources().getIdentifier(this.getActivity().getPackageName()+":drawable/" +file_img, null, null);
				ib.setColorFilter(Color.argb(255, 255, 255, 255));
				ib.setImageResource(picResourceId);
				GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(r,g,b),Color.rgb(r,g,b) });        
				shape.setStroke(1,Color.rgb(r,g,b));
				ib.setBackgroundDrawable(shape);
			}else{
				int picResourceId =0;
				String file_img="icona"+valore;
				picResourceId = this.getResources().getIdentifier(this.getActivity().getPackageName()+":drawable/" +file_img, null, null);
				ib.setColorFilter(Color.argb(255, 190,190, 190));
				ib.setImageResource(picResourceId);
				GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(37,39,42),Color.rgb(37,39,42) });        
				shape.setStroke(1,Color.rgb(37,39,42));
				ib.setBackgroundDrawable(shape);
			}


			android.widget.RelativeLayout.LayoutParams rllp=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			rllp.addRule(RelativeLayout.ALIGN_BOTTOM);
			rllp.leftMargin= margin;
			margin=margin+wbtn;
			// Top margin puts the button at the bottom of the visible area: app height minus
			// navigation bar, status bar and button height.
			rllp.topMargin= vscreen-navbar-stabar-h;
			rllp.width=wbtn;
			rllp.height=h;// wbutton	
			// The code travels in the tag to the click listener, which sends it to MainActivity as
			// the next view.
			ib.setTag(valore);

			ib.setOnClickListener(getOnClickDoSomething(ib));
			ib.setLayoutParams(rllp);
			View ella=new View(this.getActivity());
			RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout);
			rl.addView(ib);
		}
	}


	/**
	 * On tap the button takes the theme colour and MainActivity is started with "prossimavista"
	 * set to the button's code.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton b) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final GlobalClass cf2= (GlobalClass)(getActivity().getApplicationContext());
				int r=cf2.getR();
				int g=cf2.getG();
				int B=cf2.getB();
				String vista=(String)b.getTag();
				b.setBackgroundColor(Color.LTGRAY);
				b.setBackgroundColor(Color.rgb(r, g, B));
				System.out.println(vista);

				Context context =getActivity().getBaseContext();
				Intent cnlIntent = new Intent(context, MainActivity.class);
				cnlIntent.putExtra("prossimavista",vista);
				startActivityForResult(cnlIntent, 0);		
			}
		};
	}

	// apre la scheda del messaggio della sala selezionata
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions match listaFiltrata because the adapter receives only places, no separators,
		// in the same order.
		Place event=listaFiltrata.get(position);
		// An otherwise empty CellaTabella carries only the place; putExtra needs it to be
		// Serializable or Parcelable.
		CellaTabella cc =new CellaTabella(0, null,null,null,null,null,null,null,null,null );
		cc.setLuogo(event);
		cnlIntent = new Intent(this.context, SchedaMessaggio.class);
		cnlIntent.putExtra("messaggio",cc);
		startActivityForResult(cnlIntent, 0);
		System.out.println("hai cliccato messaggio");
	}





	/**
	 * List taps arrive through onListItemClick from ListFragment; this interface method does
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	// layout che gestisce la gestione della lista

	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		public ImageView image1;
		public TextView textView4;
	}
	// layout che gestisce la gestione della lista

	class ListAdapter extends BaseAdapter {


		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;
		private TreeSet mSeparatorsSet = new TreeSet();
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		ImageView previewImage=new ImageView(context);

		public ListAdapter(final Context c) {

			// potrei mettere il context
			mInflater = (LayoutInflater) SaleMessaggio.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		}

		/**
		 * Starts the sponsor image load at most once, and only with a sponsor, a connection and a
		 * non-empty URL; the result arrives later in
		 * AnimateFirstDisplayListener.onLoadingComplete.
		 */
		public void caricaImmagine(){
			final GlobalClass cx= (GlobalClass)(context);
			if (!caricato && espositore!=null && onLine && !espositore.getUrl().equals("")){
				int vscreen =cx.getAppHeigth();
				int h=vscreen*60/1136;
				Log.i("MyActivity","caricaimmagine");
				imageLoader.displayImage(espositore.getUrl(), previewImage, options,animateFirstListener);
			}
		}






		public void addItem(final Place item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final Type item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView keep separate recycling pools, so a recycled
			// convertView always matches the position's type and its tag holder fits.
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
			// The row id is just the position.
			return position;
		}






		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GlobalClass cx= (GlobalClass)(context);
			ViewHolder holder = null;
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView + " type = " + type);
			// Inflates per type on first use; the Place row's text colour comes from the theme RGB
			// and is set only here, since recycled rows keep it.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.programmaorario_cella_filtro, null);
					holder.textView = (TextView)convertView.findViewById(R.id.location);
					holder.textView.setTextColor(Color.rgb(cx.getR(), cx.getG(), cx.getB()));
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.separator_list_item, null);
					holder.textView = (TextView)convertView.findViewById(R.id.description);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Binds the place name for item rows or the type label for separator rows.
			switch (type) {
			case 0:
				final Place placeItem = (Place) mData.get(position);
				holder.textView.setText(placeItem.getNome());
				break;
			case 1:
				final Type typeItem = (Type) mData.get(position);
				holder.textView.setText(typeItem.getType());
				break;
			}
			return convertView;

		}
	}// fine classe list adapter



	/**
	 * Deserializes "mappe" plus the event code into listaType and "ProgrammaLuoghi" plus the event
	 * code into listaGiorno, both from the app's files directory; each failure is printed and
	 * leaves that list as it was.
	 */
	class FillDataTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			MappeParser mp= new MappeParser();
			// context is set in onCreateView before execute, so it is already the GlobalClass
			// application here.
			String codNumEvento=((GlobalClass)context).getCodNumEvento();
			///leggo la lista dei type dalla cache 
			final File f1 = new File(context.getFilesDir(),"mappe"+codNumEvento);
			FileInputStream br1 = null;
			try {
				br1 = new FileInputStream(f1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ObjectInputStream ois2 = null;
			try {
				if (br1 != null) ois2 = new ObjectInputStream(br1);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				try {
					// The cast is unchecked: the file must hold a serialized List of Type, or a
					// mismatch shows up only when elements are used.
					if (ois2 != null) listaType =((List<Type>) ois2.readObject());
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();

			} 

			///leggo la progrmmazione
			final File f2 = new File(context.getFilesDir(),"ProgrammaLuoghi"+codNumEvento);
			FileInputStream br2;
			try {
				br2 = new FileInputStream(f2);
			} catch (FileNotFoundException e) {
				br2 = null;
				e.printStackTrace();
			}
			ObjectInputStream ois3 = null;
			try {
				if (br2 != null) ois3 = new ObjectInputStream(br2);
			} catch (StreamCorruptedException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			try {
				try {
					if (ois3 != null) listaGiorno =((List<Giorno>) ois3.readObject());

				} catch (OptionalDataException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 

			// Always returns true; onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the fragment has been detached, nothing is built; the dialog was already closed
			// in onDestroyView.
			if (getActivity() == null) return;
			final GlobalClass cx= (GlobalClass)(context);	
			new AnimateFirstDisplayListener();
			ListAdapter adapter = new ListAdapter(SaleMessaggio.this.getActivity().getBaseContext());

			// verifico se c'è lo sponsor
			for (int type=0; type<listaType.size();type++){
				List<Place> placeByType = new ArrayList<Place>();	
				List<Place> placeBymess =new ArrayList<Place>();
				if (listaType.get(type).getEspositori().size()>0){
					espositore=(Espositore) listaType.get(type).getEspositori().get(0);
				}
				placeByType = listaType.get(type).getPlaces();
				// verifico che la mappa abbia una sala trovata ossia sia stata inserita nel programma
				for (int j=0; j<placeByType.size();j++){
					Place event =placeByType.get(j);
					// qui filtro sul tipo di placeCategory
					String cat = event.getNome();

					// confronto tutti i luoghi per vedere se l'evento è presente 
					for (Giorno mappaPerTipo : listaGiorno){
						ArrayList<Sala> sale=mappaPerTipo.getSale();
						for (Sala sala : sale){
							String messagio=sala.getDescluogo();
							String nome=sala.getName();
							//verifico se nel programma esiste una categoria con lo stesso della mappa
							if (sala.getName().equals(cat)){
								event.setFindplace(true);
								break;
							}
						}	
					}
					// solo le sale con messaggi vanno nella lista filtrata
					if (event.getCategoria().equals("Room") && event.getMessaggi().equals("1")){
						// lista eventi di una determinata tipologia di placeCategory che sono filtrati
						adapter.addItem(event);
						listaFiltrata.add(event);
					}				
				}
			}


			// mando immediatamente la scheda messaggio
			if (listaFiltrata.size()==1){
				final Place c=listaFiltrata.get(0);
				CellaTabella cc =new CellaTabella(0, null,null,null,null,null,null,null,null,null );
				cc.setLuogo(c);
				cnlIntent = new Intent(context, SchedaMessaggio.class);
				cnlIntent.putExtra("messaggio",cc);
				startActivityForResult(cnlIntent, 0);
				System.out.println("hai cliccato messaggio");
			}

			// Online with a URL, the top margin h+80 reserves room for the image that
			// caricaImmagine loads: 1136 px gives h 60 and a margin of 140. Otherwise a button
			// strip of height hb+80 is used, 110 at 1136 px. Without a sponsor the top margin is
			// 0; the bottom margin is 80 in all three cases.
			if (espositore!=null){
				if (onLine && !espositore.getUrl().equals("")){
					int vscreen =cx.getAppHeigth();
					int h=vscreen*60/1136;
					View v = rootView.findViewById(android.R.id.list);
					pLista = (ListView)v;
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)pLista.getLayoutParams();
					mlp.setMargins(0, h+80, 0 , 80);	
				}else{
					int vscreen =cx.getAppHeigth();
					int hb=vscreen*30/1136;
					// A full-width strip at the top; tapping it opens the exhibitor sheet through
					// goSponsor.
					ImageButton ib2 = new ImageButton(context);
					GradientDrawable selectedGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(246,242,242),Color.rgb(246,242,242) });        
					ib2.setBackgroundDrawable(selectedGradient);
					android.widget.RelativeLayout.LayoutParams rllp2=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

					android.widget.RelativeLayout.LayoutParams r2=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					r2.addRule(RelativeLayout.ALIGN_BOTTOM);
					ib2.setOnClickListener(goSponsor(ib2));
					ib2.setLayoutParams(r2);

					rllp2.leftMargin= 0;
					rllp2.topMargin= 0;
					rllp2.addRule(RelativeLayout.ALIGN_BOTTOM);
					rllp2.width=cx.getAppWidth();
					rllp2.height=hb+80;

					ib2.setLayoutParams(rllp2);
					new View(SaleMessaggio.this.getActivity());
					RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout);
					rl.addView(ib2);


					ImageView imgx= new ImageView(context);

					android.widget.RelativeLayout.LayoutParams rlimg2=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					rlimg2.addRule(RelativeLayout.ALIGN_BOTTOM);
					rlimg2.leftMargin= 20;
					rlimg2.topMargin= 10;
					rlimg2.width=50;
					rlimg2.height=50;
					imgx.setLayoutParams(rlimg2);

					int picResourceId =0;
					String file_img="iconag6";
					picResourceId = SaleMessaggio.this.getResources().getIdentifier(SaleMessaggio.this.getActivity().getPackageName()+":drawable/" +file_img, null, null);


					imgx.setImageResource(picResourceId);
					// The icon and name are added after the button so they draw on top of it, at
					// fixed offsets 20,10 and 80,15.
					rl.addView(imgx);


					TextView tv = new TextView(context);
					android.widget.RelativeLayout.LayoutParams rtv=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					rtv.addRule(RelativeLayout.ALIGN_BOTTOM);
					rtv.leftMargin= 80;
					rtv.topMargin= 15;
					rtv.width=200;
					rtv.height=50;
					tv.setLayoutParams(rtv);
					tv.setText(espositore.getName());
					tv.setTextColor(Color.rgb(85, 85, 85));
					rl.addView(tv);

					View v = rootView.findViewById(android.R.id.list);
					pLista = (ListView)v;
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)pLista.getLayoutParams();
					mlp.setMargins(0, hb+80, 0 , 80);	
				}
			}else{

				View v = rootView.findViewById(android.R.id.list);
				pLista = (ListView)v;
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)pLista.getLayoutParams();
				mlp.setMargins(0, 0, 0 , 80);
			}

			// The adapter is set once the loop has filled it; the image load starts last, after
			// the top margin has been reserved.
			setListAdapter(adapter);
			dialog.dismiss();
			//caricaimmagine

			adapter.caricaImmagine();
		}
	}  // fine classe FillDataTask

	/**
	 * Reads espositore when tapped, not when created, and passes it wrapped in a CellaTabella as
	 * the "espositore" extra to SchedaEspositore.
	 */
	View.OnClickListener goSponsor(final ImageButton ib) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CellaTabella cc =new CellaTabella(0, null,null,null,null,null,null,null,null,null );
				final Espositore esp=espositore;
				final Context context =getActivity().getBaseContext();
				cnlIntent = new Intent(context, SchedaEspositore.class);
				cc.setEspositore(esp);
				cnlIntent.putExtra("espositore",cc);
				startActivityForResult(cnlIntent, 0);		
			}
		};
	}

	// inizio classe onloading
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Records each URI that finished loading; the list is synchronized because the image
		 * loader may report completion on another thread.
		 */
		final List displayedImages = Collections.synchronizedList(new LinkedList());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			final GlobalClass cx= (GlobalClass)(context);	
			if (loadedImage != null) {

				ImageView imageView = (ImageView) view;
				Log.i("MyActivity", "immaginecaricata");
				displayedImages.contains(imageUri);
				caricato=true;
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);

				ImageView previewImage=new ImageView(context);
				int vscreen =cx.getAppHeigth();
				int h=vscreen*60/1136;

				previewImage.setImageBitmap(loadedImage);

				GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(246,242,242),Color.rgb(246,242,242) });        
				previewImage.setBackgroundDrawable(shape);
				previewImage.setAdjustViewBounds(true);

				android.widget.RelativeLayout.LayoutParams rllp=new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				rllp.leftMargin= 0;
				rllp.topMargin= 0;
				rllp.addRule(RelativeLayout.ALIGN_BOTTOM);
				rllp.width=cx.getAppWidth();
				rllp.height=h+80;

				previewImage.setLayoutParams(rllp);

				View v=new View(SaleMessaggio.this.getActivity());
				RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout);
				rl.addView(previewImage);
				int imgNaturalHeight = loadedImage.getHeight();
				int imgNaturalWidth  = loadedImage.getWidth();
				// Height scaled to the app width: a 600x200 bitmap at width 480 gives 200*0.8 =
				// 160.
				int ImgViewHeight    = Math.round(imgNaturalHeight*((float)cx.getAppWidth()/imgNaturalWidth));
			}
		}
	} // fine classe onloading




}
