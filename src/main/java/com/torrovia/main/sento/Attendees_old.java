/*
 * Shows a list of event attendees grouped under surname-initial separator rows, with a search box,
 * a bottom button bar and an optional exhibitor banner above the list. onCreateView reads a
 * serialized download list from internal storage, checks connectivity, shows a progress dialog and
 * starts FillDataTask. The task loads attendees through AttendeesParser, falling back to a
 * serialized file when the parser returns null, keeps only visible meeting attendees, and builds
 * listaRelatori by mixing String separators with Attendee entries. onPostExecute turns that list
 * into an AttendeeAdapter, lays out the banner and dismisses the dialog. Each keystroke in the
 * search box rebuilds listaFiltrata and a new adapter, and onListItemClick indexes listaFiltrata
 * by position, so listaFiltrata and the adapter's data must stay in the same order.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Attendees_old extends ListFragment implements android.widget.AdapterView.OnItemClickListener {

	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;

	/**
	 * Replaced by a fresh instance after every load and after every keystroke in the search box.
	 */
	private AttendeeAdapter adapter;
	/**
	 * Square-cornered (radius 0) options with a colour placeholder, used only for the exhibitor
	 * banner image loaded in onPostExecute.
	 */
	DisplayImageOptions options;
	/**
	 * Round-cornered row photo options; getView rebuilds this on every call instead of once.
	 */
	DisplayImageOptions optionsrel;
	private ListView pLista;
	
	/**
	 * Reused for each navigation from a list row or from the sponsor banner; each click overwrites
	 * it.
	 */
	public Intent cnlIntent = null;
	
	/**
	 * Set once in onCreateView before FillDataTask starts; both the parser call and the banner
	 * layout read it.
	 */
	boolean onLine = false;
	
	Bundle bundle = null;
	Context context=null;
	View rootView=null;
	/**
	 * Written in onPostExecute for each attendee that has exhibitors, so it ends as the first
	 * exhibitor of the last such attendee in list order; null means no banner.
	 */
	Espositore  espositore=null;
	
 	GlobalClass configurazione = null;
 	/**
 	 * Stays the empty list unless the serialized file for the current event code can be opened and
 	 * read.
 	 */
 	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	
	 /**
	  * Full grouped list: a raw List holding String separator letters and Attendee rows in display
	  * order, filled by FillDataTask.
	  */
	 List listaRelatori=new ArrayList();
	  /**
	   * What the list currently shows; its positions match the adapter's positions one for one,
	   * which onListItemClick relies on.
	   */
	  List listaFiltrata=new ArrayList();
	  /**
	   * Flat attendee list returned by the parser or read from the local cache, before grouping.
	   */
	  List<Attendee> listaRelatoris=new ArrayList<Attendee>();
	  /**
	   * Matches of the current search text, in listaRelatori order, before separators are added.
	   */
	  List<Attendee> listaFiltrata2=new ArrayList<Attendee>();

	  /**
	   * Shown just before FillDataTask is executed and dismissed at the end of onPostExecute.
	   */
	  private ProgressDialog dialog;
	  
	private ImageButton btn_back;
	
	@Override
	public void onStart() {
	    super.onStart();
	    GlobalClass config = (GlobalClass) getActivity().getApplicationContext();
		config.getConfigurazione();
		 GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	
	

	@Override
	public void onStop() {
	    super.onStop();
	    
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	/**
	 * Library singleton, shared by the banner load and the row photo loads.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
   
	 private EditText filterText = null;

		
		@Override
	    public View onCreateView(LayoutInflater inflater,
	    ViewGroup container, Bundle savedInstanceState) {	    
			
			configurazione = ((GlobalClass) getActivity().getApplicationContext());
			
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella) // resource or drawable
			.showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
			.showImageOnFail(R.color.sfondo_cella) 	// resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
			GlobalClass globalo =((GlobalClass) getActivity().getApplicationContext());
			globalo.stoppamonitor();
      		globalo.stopparanging();
      		String numricerca=globalo.getCodNumEvento();
      		// The file name is "listaDownload" followed by the event code; each later step checks
      		// the previous result for null, so a missing or unreadable file only prints a stack
      		// trace.
      		File file = new File(getActivity().getApplicationContext().getFilesDir(), "listaDownload"+ numricerca);
        	FileInputStream fileInputStream=null;
        	try {
        		fileInputStream = new FileInputStream(file);
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	}
        	ObjectInputStream objectInputStream=null;
        	try {
        		if (fileInputStream != null) {
        			objectInputStream = new ObjectInputStream(fileInputStream);
        		}
        	} catch (StreamCorruptedException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}

        	try {
        		try {
        			if (objectInputStream != null) {
        				// Unchecked cast of whatever object was serialized; a different type would
        				// fail only when elements are used.
        				this.listaDownload = (List) objectInputStream.readObject();
        			}
        		} catch (OptionalDataException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}


        	} catch (ClassNotFoundException e) {
        		e.printStackTrace();
        	}	
	    	
			rootView =  inflater.inflate(
		            R.layout.attendees, container, false);
			
    			// configurazione is the cast application context, so this branch sends the user to
    			// MainActivity with "prossimavista" set to "0" instead of building the list.
    			if (configurazione == null){
    				
    				Context context = getActivity().getBaseContext();
    				Intent cnlIntent = new Intent(context,
    				MainActivity.class);
    				cnlIntent.putExtra("prossimavista","0");
    				startActivityForResult(cnlIntent, 0);
    			
					}
    			else {
    				
    				BottoniBassi bb = new BottoniBassi();
    				bb.creaBottoniBassi(rootView, getResources(), getActivity());
					context =getActivity().getApplicationContext();
					
					 // Connectivity is sampled once, before the task starts, so a change during
					 // loading does not affect the parser call or the banner choice.
					 ConnectivityManager connMgr = (ConnectivityManager)
			  			        getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
					  NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			  	       if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			  	    	   onLine=true;
			  	    	   
			  	        } else {
			  	        	onLine=false;
			  	           
			  	        }
	
			  	      // The dialog must exist before the task runs, because onPostExecute
			  	      // dismisses it unconditionally.
			  	      dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
					  new FillDataTask().execute();
									    	
					  EditText myFilter	 = (EditText) rootView.findViewById(R.id.searchbox);
					  myFilter.addTextChangedListener(new TextWatcher() {
					   
					    public void afterTextChanged(Editable s) {
					    }
					    
					    public void beforeTextChanged(CharSequence s, int start,
					      int count, int after) {
					    }
					    
					    
					    public void onTextChanged(CharSequence s, int start,
					      int before, int count) {
					    	// On every change, rebuilds the matches, groups them under separators
					    	// and installs a new adapter.
					    	if (!s.equals("")){
					    		String filtro = s.toString().toLowerCase();
					    		listaFiltrata2 = new ArrayList();
					    		listaFiltrata2.clear();
					    	// Walks the full grouped list and skips String separators, so matches
					    	// keep their original alphabetical grouping order.
					    	for (int i=0;i<listaRelatori.size();i++){
					    		Object oggetto=listaRelatori.get(i);
					    		if (oggetto instanceof Attendee){
					    			Attendee speakertemp=(Attendee)oggetto;
					    			// Case-insensitive substring match on surname, name, country,
					    			// city, company name or company role; any one field matching
					    			// is enough.
					    			if (speakertemp.getSurname().toLowerCase().contains(filtro) 
					    					||
					    				speakertemp.getName().toLowerCase().contains(filtro)
					    				||
					    				speakertemp.getPaese().toLowerCase().contains(filtro)
					    				||
					    				speakertemp.getCitta().toLowerCase().contains(filtro)
					    				||
					    				speakertemp.getNomeazienda().toLowerCase().contains(filtro)||
					    				speakertemp.getRuoloazienda().toLowerCase().contains(filtro))

					    				
					    				{listaFiltrata2.add(speakertemp);}
					    			
					    		
					    		}
					    		
					    	}
					    	// group the matches under a separator for each surname initial
					    		List<Attendee> listafiltrata=listaFiltrata2;
					    		
					    		// Grouping example: matches Bianchi, Bruni, Costa give "B",
					    		// Bianchi, Bruni, "C", Costa; a separator is always added first,
					    		// so no matches yields one empty separator row.
					    		listaFiltrata = new ArrayList();
					    		listaFiltrata.clear();
					    		String letteratemp="";
					    		// If the first match has an empty surname, letteratemp stays ""
					    		// and startsWith("") is true for every surname, so all matches
					    		// fall under one empty separator.
					    		if (listafiltrata.size()>0 && !listafiltrata.get(0).getSurname().equals("")){
					    			letteratemp=	listafiltrata.get(0).getSurname().substring(0, 1);}
					    		listaFiltrata.add(letteratemp);
					    		for (Attendee a : listafiltrata) {
					    			// The check is case-sensitive, and an empty surname stays
					    			// under the current separator instead of starting a new group.
					    			if(a.getSurname().startsWith(letteratemp) || a.getSurname().equals("")){
					    				
					    				listaFiltrata.add(a);
					    				
					    			}
					    			else {
					    				letteratemp=a.getSurname().substring(0, 1);
					    				// add separator
					    				
					    				listaFiltrata.add(letteratemp);
					    				
					    				listaFiltrata.add(a);
					    			}
					    			}
					    		
					    		// A new adapter is built from listaFiltrata in the same order so
					    		// row positions line up with listaFiltrata for clicks.
					    		adapter= new AttendeeAdapter();
					    		for (int j=0;j<listaFiltrata.size();j++){
						    		Object oggetto2=listaFiltrata.get(j);
						    		if (oggetto2 instanceof Attendee){
						    			Attendee a1 = (Attendee) oggetto2;
						    			adapter.addItem(a1);
						    		}
						    		else {
						    			String sep = (String) oggetto2;
						    			adapter.addSeparatorItem(sep);
						    		}
					    		}

					    			setListAdapter(adapter);
					    			
					    			adapter.notifyDataSetChanged();
					    			
					    		
					    	} 
					    	
					    	
					    }
					   });
					  
    		} 
			
		 // Sends a screen view named with the event code plus "-Attendees"; any exception is
		 // reported as a long toast instead of being thrown.
		 try {
			 GlobalClass app = (GlobalClass) getActivity().getApplication();
			 
			 Tracker t = app.getDefaultTracker();
								
			 t.setScreenName(globalo.getCodNumEvento()+"-Attendees");
			
			 t.send(new HitBuilders.ScreenViewBuilder().build());
							
			 }
			 catch (Exception e){
			 	Toast.makeText(getActivity().getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
				}
	
		 return rootView;
		
		
	}	
	

	
	/**
	 * Splits on any of the delimiter characters and drops empty tokens; for example "1-13-5" with
	 * "-" gives ["1","13","5"], and "1--5" gives ["1","5"].
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	    ArrayList arrLis = new ArrayList(subject.length());
	    
	    while(strTkn.hasMoreTokens())
	        arrLis.add(strTkn.nextToken());
	    return (String[]) arrLis.toArray(new String[0]);
	    }
	
	
	/**
	 * Lays out totBtn buttons side by side along the bottom, each appWidth/totBtn wide and
	 * appHeight*80/800 tall; for example width 1080 with 5 buttons gives 216 each, and height 1600
	 * gives 160. The button codes string must contain at least totBtn dash-separated codes, and
	 * totBtn must not be zero.
	 */
	private void creaBottoniBassi (View rootView){
		GlobalClass global =((GlobalClass) getActivity().getApplicationContext());

		int r = global.getR();
		int g = global.getG();
		int b =  global.getB();
		
		int navBarheight = global.getNavBarHeigth();
		int appWidth = global.getAppWidth();
		int appHeight = global.getAppHeigth();
		int statusbarHeight = global.getStatusBarHeigth();
		int totBtn =  global.getTotBtn();
		int valbtn =  appWidth/totBtn;
		int heightBtn = (appHeight*80)/800;
		int marginButton =0;
		
		for (int x=0;x<totBtn;x++){

			// Reserves space under the list equal to the button height so the last rows are not
			// covered; each pass sets the same value.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ListView) rootView.findViewById(android.R.id.list)).getLayoutParams();
			mlp.setMargins(0, 0, 0, heightBtn);
			
			ImageButton imageButton = new ImageButton(getActivity());
			String code=SplitUsingTokenizer(global.getConfigurazione().getCodiciBtn(), "-")[x];
			// Code "13" gets a white icon on the configured RGB colour; every other code gets a
			// light grey icon on a dark grey background.
			if (code.equals("13")){
				String icona="icona"+code;
				
				
				// The icon is found by the drawable name "icona" plus the code; getIdentifier
				// returns 0 when no such drawable exists.
				int resID = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+icona, null, null);
				imageButton.setColorFilter(Color.argb(255, 255, 255, 255));
				imageButton.setImageResource(resID);
				
				// create a new gradient color
				GradientDrawable gd = new GradientDrawable(
				        GradientDrawable.Orientation.BOTTOM_TOP,
				        new int[] { Color.rgb(r,g,b), Color.rgb(r,g,b) });
				gd.setStroke(1, Color.rgb(r,g,b));
				imageButton.setBackgroundDrawable(gd);
				 
			}
			else {					
				String icona="icona"+code;
				int resID = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+icona, null, null);
				imageButton.setColorFilter(Color.argb(255, 190, 190, 190));
				
				imageButton.setImageResource(resID);
				// create a new gradient color
				GradientDrawable gd = new GradientDrawable(
				        GradientDrawable.Orientation.BOTTOM_TOP,
				        new int[] { Color.rgb(37,39,42), Color.rgb(37,39,42) });
				gd.setStroke(1, Color.rgb(37,39,42));				
				
				imageButton.setBackgroundDrawable(gd);
				
			}
		
	          RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(
			            RelativeLayout.LayoutParams.WRAP_CONTENT,
			            RelativeLayout.LayoutParams.WRAP_CONTENT);
	          layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		  layoutParams.leftMargin = marginButton;
		  // The margin grows by one button width per pass, so button x starts at x*valbtn.
		  marginButton = marginButton +valbtn;
		  // Places the buttons at the bottom of the usable area: app height minus navigation bar,
		  // status bar and button height.
		  layoutParams.topMargin = appHeight-navBarheight-statusbarHeight-heightBtn;
		  layoutParams.width = valbtn;
		  layoutParams.height = heightBtn;
		  // The tag carries the code that the click listener sends to MainActivity.
		  imageButton.setTag(code);
	       imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
		  imageButton.setLayoutParams(layoutParams);
		  
		  View v = new View(getActivity());
		  RelativeLayout parent=(RelativeLayout) rootView.findViewById(R.id.layout);
		  parent.addView(imageButton);
		
		}
	
	}
	
	
	/**
	 * Returns a listener that starts MainActivity with "prossimavista" set to the button's tag; of
	 * the two background colours set on click, only the configured RGB colour remains.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
        return new View.OnClickListener() {
            public void onClick(View v) {
            	GlobalClass global =((GlobalClass) getActivity().getApplicationContext());

        		int R = global.getR();
        		int G = global.getG();
        		int B =  global.getB();
                String riferimento = (String) button.getTag();
           	 
           	button.setBackgroundColor(Color.LTGRAY );
        		 button.setBackgroundColor(Color.rgb(R,G,B));
						
                System.out.println(riferimento);
                
                 Context c=null;
                 Intent intent = null;
					
                c = getActivity().getBaseContext();
				intent = new Intent(c,
				MainActivity.class);
				intent.putExtra("prossimavista", riferimento);
					
					startActivityForResult(intent, 0);
				
   
            }
        };
    }
	  @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	    
	    	Object oggetto = listaFiltrata.get(position);
	   
	    	// separators are not clickable
	    	if (oggetto instanceof String){
	    		return;
	    	}

		 // The attendee is wrapped in a CellaTabella and sent to SchedaAttendee under the extra
		 // "attendee".
		 CellaTabella cellatabella = new CellaTabella(0, null, null, null, null, null, null, null, null, null,null);
		 Attendee  a = (Attendee) oggetto;
	    
		Context context = getActivity().getBaseContext();
	    cnlIntent =null;
	    cnlIntent = new Intent(context,
	                SchedaAttendee.class);
	    cellatabella.setAttendee(a);
	    
	    cnlIntent.putExtra("attendee", cellatabella);
	    startActivityForResult(cnlIntent, 0);
	    

	 }

	  @Override
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  }
	
	  /**
	   * Adapter over a mixed list of Attendee rows and String separators; mSeparatorsSet records
	   * the indices of the separators and decides each row's view type.
	   */
	  class AttendeeAdapter extends BaseAdapter {

	        private static final int TYPE_ITEM = 0;
	        private static final int TYPE_SEPARATOR = 1;
	        private static final int TYPE_SEPARATOR2 = 2;
	        /**
	         * Two view types, matching the two values getItemViewType can return, so recycled
	         * views are only reused for rows of the same kind.
	         */
	        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	        
	        protected ImageLoader imageLoader2 = ImageLoader.getInstance();
			/**
			 * Creates an instance of the nested listener class of the same name, not a call to the
			 * same-named method; one set of faded URLs per adapter instance.
			 */
			ImageLoadingListener caricaImageRelListener =new  CaricaImmagineRel();
			
	        private ArrayList mData = new ArrayList();
	        private LayoutInflater mInflater;

	        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	        public AttendeeAdapter() {
	            mInflater = (LayoutInflater) getActivity()
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }

	        public void addItem(final Attendee item) {
	        	
	            mData.add(item);
	            // Each add notifies the list, so building an adapter row by row triggers one
	            // notification per entry.
	            notifyDataSetChanged();
	        	
	        	 
	        }
	        public void cleardata(){
	        	mData.clear();
	        }

	        public void addSeparatorItem(final String item) {
	            mData.add(item);
	            // Records the index just used; for example adding "A", an attendee, then "B"
	            // stores indices 0 and 2.
	            mSeparatorsSet.add(mData.size() - 1);
	            notifyDataSetChanged();
	        }

	        @Override
	        public int getItemViewType(int position) {
	            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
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
	         public View getView(int position, View view, ViewGroup parent) {
	        	 
	        	 optionsrel = new DisplayImageOptions.Builder()
	        	 .showImageOnLoading(R.drawable.placeholder) // resource or drawable
	        	 .showImageForEmptyUri(R.drawable.placeholder) // resource or drawable
	        	 .showImageOnFail(R.drawable.placeholder) 	// resource or drawable
	        	 .cacheInMemory(true)
	        	 .cacheOnDisk(true)
	        	 .considerExifParams(true)
	        	 .displayer(new RoundedBitmapDisplayer(90))
	        	 .build();
	        	 
	                    ViewHolder holder = null;
	                    int type = getItemViewType(position);
	                    System.out.println("getView " + position + " " + view + " type = " + type);

	                    
	                    // Only new views are inflated; since recycling is per view type, a
	                    // recycled view's holder matches the row kind.
	                    if (view == null) {
	                        holder = new ViewHolder();
	                        switch (type) {
	                            case TYPE_ITEM:
	                                view = mInflater.inflate(R.layout.speaker_cella_attendee, null);
	                                holder.image = (ImageView)view.findViewById(R.id.imageView1);
	                                holder.textView = (TextView) view.findViewById(R.id.orario);
	                                holder.textView2 = (TextView) view.findViewById(R.id.location);
	                                holder.textView3 = (TextView) view.findViewById(R.id.indirizzo);
	                                
	                                break;
	                            case TYPE_SEPARATOR:
	                                	holder = new ViewHolder();
	                                	 view = mInflater.inflate(R.layout.separator_list_item, null);
		                                 holder.textView = (TextView) view.findViewById(R.id.description);
	                                break;
	                            default:
	                        }
	                        view.setTag(holder);
	                    } else {
	                        holder = (ViewHolder) view.getTag();
	                    }

	                    switch (type) {
	                        case TYPE_ITEM:
	                        	Attendee item = (Attendee) mData.get(position);
	                        	 new StoredFiles();
	                              		// Loads the photo URL asynchronously with round-cornered
	                              		// options; the listener fades it in the first time that
	                              		// URL is shown by this adapter.
	                              		imageLoader.displayImage(item.getUrl(), holder.image, optionsrel, caricaImageRelListener);
	                              
	                        	holder.textView.setText(item.getSurname()+" "+ item.getName());
	                        	
	                 String ruolo=	item.getRuoloazienda();
	                 String nome=item.getNomeazienda();
	                 String cognome=item.getName();
	                 if (cognome.equals("Marisol")){
	                	 	}
	                 // Both lines are cleared first, because a recycled view still holds the
	                 // previous row's text and some branches below set nothing.
	                 holder.textView2.setText("");
	                 holder.textView3.setText("");
	                 // Location line rule: "city (country)" when both are present, "(country)"
	                 // with only a country, the city alone with only a city, and empty when
	                 // neither is present.
	                 if (ruolo.equals("") && nome.equals("")){
	                	 if (!item.getCitta().equals("") && !item.getPaese().equals("")){holder.textView3.setText(item.getCitta()+" ("+ item.getPaese()+")");}
	                	 else {
	                		 if (item.getCitta().equals("") && item.getPaese().equals("")){
	                		 }
	                		 else if (item.getCitta().equals("") && !item.getPaese().equals("")){holder.textView3.setText("("+ item.getPaese()+")");
	                		 }
	                		 else {holder.textView3.setText(item.getCitta());
	                		
	                		 }
	                		 
	                	 }
	                	 }
	                 else {
	                	 // With an empty role and a company name, the company name is shown;
	                	 // otherwise "role-company", for example "CEO-Acme", or "CEO-" when the
	                	 // company name is empty.
	                	 if (ruolo.equals("") && !nome.equals("")){
	                		 if (!item.getRuoloazienda().equals("")){
	                			 
	                		 holder.textView2.setText(item.getRuoloazienda());
	                			 
	                		 }
	                		 else{
	                			 holder.textView2.setText(item.getNomeazienda());
	                		 }
	                	 }
	                	 else { holder.textView2.setText(ruolo+"-"+ nome);
	                	 }
	                	 if (!item.getCitta().equals("") && !item.getPaese().equals("")){holder.textView3.setText(item.getCitta()+" ("+ item.getPaese()+")");}
	                	 else {
	                		 if (item.getCitta().equals("") && item.getPaese().equals("")){
	                		 }
	                		 else if (item.getCitta().equals("") && !item.getPaese().equals("")){holder.textView3.setText("("+ item.getPaese()+")");
	                		 }
	                		 else {holder.textView3.setText(item.getCitta());
	                		
	                		 }
	                		 
	                	 }
	                	 }
	                        
	                            break;
	                        case TYPE_SEPARATOR:
	                        	String separator = (String) mData.get(position);
	                            holder.textView.setText(separator);
	                            break;
	                    }

	                    return view;
	                }

	            

		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}

		/**
		 * Fades each successfully loaded image in only the first time its URL completes, tracked
		 * in a synchronized list because loading callbacks may come from other threads.
		 */
		private class CaricaImmagineRel extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
				if (loadedImage != null) {
					ImageView imageView1 = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView1, 500);
						displayedImages.add(imageUri);
						
					}
				}
			}
		}

	}
	
	/**
	 * Separator rows fill only textView; attendee rows use all four fields.
	 */
	public static class ViewHolder {
        public ImageView image;
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
    }
	 
	  /**
	   * Listener for the exhibitor banner: on the first successful load of a URL, it fades the
	   * image in and adds a full-width ImageButton showing the bitmap near the top of the layout,
	   * which opens the exhibitor card when tapped.
	   */
	  private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
						
						// sponsor banner showing the loaded image
						ImageButton pubblicita = new ImageButton(context);
						int heightLink = configurazione.getAppHeigth();
						
						// Scales the banner height to the app height against a 1136 reference; for
						// example an app height of 1136 gives 60, so the button is 84 + 60 = 144
						// tall.
						heightLink = (heightLink*60)/1136;
					
				pubblicita.setImageBitmap(loadedImage);
				 GradientDrawable gd = new GradientDrawable(
					        GradientDrawable.Orientation.BOTTOM_TOP,
					        new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242) });
				pubblicita.setBackgroundDrawable(gd);
			 
				pubblicita.setAdjustViewBounds(true);
				
				 
				  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				            RelativeLayout.LayoutParams.WRAP_CONTENT,
				            RelativeLayout.LayoutParams.WRAP_CONTENT);
				  layoutParams.leftMargin = 0;
				 
				  layoutParams.topMargin = 84;
				  layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
				  layoutParams.width = configurazione.getAppWidth();
				  layoutParams.height = 84 + heightLink;
				  pubblicita.setOnClickListener(goSponsor(pubblicita));
				  
				  pubblicita.setLayoutParams(layoutParams);
				  
				  View v = new View(getActivity());
				  RelativeLayout parent=(RelativeLayout) rootView.findViewById(R.id.layout);
				  parent.addView(pubblicita);
				  
				  
				  int bHeight = loadedImage.getHeight();
				  int bWidth = loadedImage.getWidth();
				  
				  Math.round(bHeight * ((float) configurazione.getAppWidth() / bWidth));
				  
				}
				}
		
			}
		
		}

	  
	  /**
	   * Returns a listener that opens SchedaEspositore with the espositore field wrapped in a
	   * CellaTabella under the extra "espositore"; the field is read at click time, not when the
	   * listener is created.
	   */
	  View.OnClickListener goSponsor(final ImageButton sponsor) {  
	        return new View.OnClickListener() {
	            public void onClick(View v) {
	            	CellaTabella cellatabella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
	            	Espositore es = espositore;
	        	    
	        		Context context = getActivity().getBaseContext();
	        	    cnlIntent =null;
	        	    cnlIntent = new Intent(context,
	        	                SchedaEspositore.class);
	        	    cellatabella.setEspositore(es);
	        	    
	        	    cnlIntent.putExtra("espositore", cellatabella);
	        	    
	        	    startActivityForResult(cnlIntent, 0);
	                
	            }
	        };
	    }

	  // asynchronous loading of the attendee list
	  
	  class FillDataTask extends AsyncTask {	  	   
		  
		  @Override
	      protected Object doInBackground(Object... arg){
								
				GlobalClass global = (GlobalClass) getActivity().getApplicationContext();
			      
			    String numricerca=global.getCodNumEvento();
			    	        		
		    AttendeesParser p = new AttendeesParser();
		    try {
		    	Log.v("inizio parse", "attendees");
			      
			    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			    // The username is stored per event under "username" plus the event code and
			    // defaults to an empty string.
			    String username=prefs.getString("username" + global.getCodNumEvento(), "");
		    	
			     // The parser receives the event code, the language, the connectivity flag sampled
			     // in onCreateView, the context and the username.
			     listaRelatoris = p.caricaOrdinata("https://manage.eventhost.example/xml/attendeesmeeting.xml?event_id="+global.getCodNumEvento()+ "&lang="+global.getLanguage(),onLine,getActivity().getApplicationContext(),username);
		        Log.v("fine parse parse", "attendees");
			      
		    } catch (ParserConfigurationException e) {
		        e.printStackTrace();
		      } catch (IOException e) {
		        e.printStackTrace();
		      } catch (SAXException e) {
		        e.printStackTrace();
		      }
		    // fall back to the locally stored list
		    if (listaRelatoris==null){
		    	// Runs only when the parser returned null; an exception from the parser leaves the
		    	// earlier list, which starts as an empty list, so the cached file "Attendees" plus
		    	// the event code is not read in that case.
		    	File file5 = new File(context.getFilesDir(), "Attendees"+ numricerca);
		    	FileInputStream fileInputStream5 =null;
				try {
					fileInputStream5 = new FileInputStream(file5);
				} catch (FileNotFoundException e5) {
					e5.printStackTrace();
				}
				ObjectInputStream objectInputStream5=null;
				try {
					objectInputStream5 = new ObjectInputStream(fileInputStream5);
				} catch (StreamCorruptedException e5) {
					e5.printStackTrace();
				} catch (IOException e5) {
					e5.printStackTrace();
				}

				try {
					try {
						listaRelatoris = (List<Attendee>)objectInputStream5.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}			
		    		
		    }
		    	
		 	
		   Attendee speakertemp=new Attendee();
		   String letteratemp="";
		   // The first separator letter comes from the first attendee before the visibility
		   // filter, so it can be the letter of an attendee that is then left out.
		   if (listaRelatoris.size()>0 && !listaRelatoris.get(0).getSurname().equals("")){
    			letteratemp=	listaRelatoris.get(0).getSurname().substring(0, 1);}
    		// Cleared so that grouping starts from an empty list rather than adding to earlier
    		// entries.
    		listaRelatori.clear();
    		listaRelatori.add(letteratemp);
			for (int i=0;i<listaRelatoris.size();i++){
				 speakertemp=new Attendee();
	    		    speakertemp=(Attendee) listaRelatoris.get(i);
	    		   // Only attendees whose meeting flag is "1" and hide flag is "0" are listed; for
	    		   // example Alfa (shown), Amici (hidden), Berti (shown) gives "A", Alfa, "B",
	    		   // Berti.
	    		   if (speakertemp.getMeetingAv().equals("1") && speakertemp.getHide().equals("0")){ 
	    		
	    		if(speakertemp.getSurname().startsWith(letteratemp) || speakertemp.getSurname().equals("")){
		        // add item to your list
	    			
	    			listaRelatori.add(speakertemp);
					
				}
				else {
					letteratemp=	speakertemp.getSurname().substring(0, 1);
					listaRelatori.add(letteratemp);
					listaRelatori.add(speakertemp);
				}
	    		   }
	    		  
	        }
			
			// The shown list starts as a copy of the full grouped list; filtering later replaces
			// it.
			listaFiltrata= new ArrayList(listaRelatori);
			
	        // The return value is not read by onPostExecute.
	        return true;
	    
		  }
		  

		  
		  @Override
		    protected void onPostExecute(Object result) {
			
			 AnimateFirstDisplayListener animaproo =new AnimateFirstDisplayListener();
			  adapter= new AttendeeAdapter();
			
			for (int i=0;i<listaFiltrata.size();i++){
	    		Object oggetto=listaFiltrata.get(i);
	    		if (oggetto instanceof Attendee){
	    			Attendee a1 = (Attendee) oggetto;
	    			// Each attendee with exhibitors overwrites espositore, so the last such
	    			// attendee in list order decides the banner.
	    			if (a1.getEspositori().size()>0){
	    			espositore=(Espositore) a1.getEspositori().get(0);}
	    			adapter.addItem(a1);
	    		}
	    		else {
	    			String sep = (String) oggetto;
	    			adapter.addSeparatorItem(sep);
	    		}
			
	    	}
			
			
			// sponsor image
			
			if (espositore!=null){
				
				
				// Online with an image URL: the image loads asynchronously and
				// AnimateFirstDisplayListener adds the banner when it arrives, while the list is
				// pushed down by appHeight*60/1136 + 65 right away.
				if (onLine==true && !espositore.getUrl().equals("")){
					
					 int heightLink = configurazione.getAppHeigth();
							
							heightLink = (heightLink*60)/1136;
					
		           ImageView immagine= new ImageView(context);
		  
				  imageLoader.displayImage(espositore.getUrl(), immagine, options, animaproo);
				  
				 pLista =(ListView) rootView.findViewById(android.R.id.list);
				 ViewGroup.MarginLayoutParams mparams =  (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				 mparams.setMargins(0, heightLink+65, 0, 0);
				  
	
				}
				else {
					 // Offline or with no image URL: a plain banner 90 + appHeight*30/1136 tall
					 // with an icon and the exhibitor name; for example an app height of 1136
					 // gives a 120-tall button and a list top margin of 125.
					 int heightLink2 = configurazione.getAppHeigth();
						
						heightLink2 = (heightLink2*30)/1136;
					ImageButton imageButton = new ImageButton(context);
					GradientDrawable gd = new GradientDrawable(
					        GradientDrawable.Orientation.BOTTOM_TOP,
					        new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242) });
					imageButton.setBackgroundDrawable(gd);
					
					  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					            RelativeLayout.LayoutParams.WRAP_CONTENT,
					            RelativeLayout.LayoutParams.WRAP_CONTENT);
					  layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
					imageButton.setOnClickListener(goSponsor(imageButton));
					
					imageButton.setLayoutParams(layoutParams);
					
					// The final margins and size of the button are set on the same params object
					// and applied again below.
					layoutParams.leftMargin = 0;
					 layoutParams.topMargin = 90;
					  layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
					  layoutParams.width = configurazione.getAppWidth();
					  layoutParams.height = 90 + heightLink2;
					  imageButton.setLayoutParams(layoutParams);
					 			
					  View v = new View(getActivity());
					  RelativeLayout parent=(RelativeLayout) rootView.findViewById(R.id.layout);
					  parent.addView(imageButton);
		         
					// exhibitor icon
					  	RelativeLayout.LayoutParams  layoutParamsi = new RelativeLayout.LayoutParams(
					            RelativeLayout.LayoutParams.WRAP_CONTENT,
					            RelativeLayout.LayoutParams.WRAP_CONTENT);
						
						 layoutParamsi.leftMargin = 20;
						 layoutParamsi.width =  50;
							layoutParamsi.height = 50;
							layoutParamsi.topMargin = 90;
							
							layoutParamsi.addRule(RelativeLayout.ALIGN_BOTTOM);	  
							
							  ImageView image = new ImageView(context);
							  image.setLayoutParams(layoutParamsi);
							  // The icon is found by the drawable name "iconag6" in the app
							  // package.
							  String icona="iconag6";
								
								int resID = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+icona, null, null);
								image.setImageResource(resID);
					 
					 parent.addView(image);
					 
					 // exhibitor name
					 TextView textView = new TextView(context);
				        
					 RelativeLayout.LayoutParams  layoutParams2 = new RelativeLayout.LayoutParams(
					            RelativeLayout.LayoutParams.WRAP_CONTENT,
					            RelativeLayout.LayoutParams.WRAP_CONTENT);
					 layoutParams2.addRule(RelativeLayout.ALIGN_BOTTOM);
					 
				        layoutParams2.leftMargin = 80;
				        
				        layoutParams2.topMargin = 95;
					
						  layoutParams2.width = 200;
						  layoutParams2.height = 50;
				      
				     textView.setLayoutParams(layoutParams2);
				      textView.setText(espositore.getName());
				      
				      textView.setTextColor(Color.rgb(85,85,85));
					  
					  parent.addView(textView);
					 
					
					
					 pLista =(ListView) rootView.findViewById(android.R.id.list);
					 ViewGroup.MarginLayoutParams mparams =  (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					 mparams.setMargins(0, heightLink2+95, 0, 0);
					 
				}
					
			}
			else {
				 // Without an exhibitor no banner is added and the list only keeps space at the
				 // bottom.
				 pLista =(ListView) rootView.findViewById(android.R.id.list);
				 
				 
				 ViewGroup.MarginLayoutParams mparams =  (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				 mparams.setMargins(0, 0, 0, 80);
			}
			
			setListAdapter(adapter);
			
		    dialog.dismiss(); 
		    
		    GlobalClass global = (GlobalClass) getActivity().getApplicationContext();
			
		  }
		  
	  }
}
