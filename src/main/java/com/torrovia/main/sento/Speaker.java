/*
 * A speaker directory screen for the current event, backed by serialized lists in the app's
 * internal files dir, with surname-initial separator rows and a text search. onCreateView loads
 * the download list, shows a progress dialog and starts FillDataTask. In the background the task
 * builds listaRelatori, a mixed list of initial strings and Relatore entries. On the main thread
 * its onPostExecute fills a RelatoreAdapter from listaFiltrata and sizes the list around an
 * optional exhibitor banner. The search watcher and onListItemClick both depend on listaFiltrata
 * matching adapter positions one to one, so the two are always rebuilt together.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.torrovia.parser.speaker.Relatore;
import com.torrovia.parser.speaker.RelatoriParser;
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

public class Speaker extends ListFragment implements AdapterView.OnItemClickListener {
	/**
	 * Holds the intent of the last detail screen opened; both onListItemClick and the sponsor
	 * click listener overwrite it.
	 */
	public Intent cnlIntent = null;
	/**
	 * Recomputed from the active network in onResume and onCreateView; it gates the update check,
	 * which banner variant is built and whether the exhibitor image is fetched.
	 */
	boolean onLine = false;
	Bundle bundle = null;
	/**
	 * Null until onCreateView's configured branch sets it to the application context; FillDataTask
	 * casts it to GlobalClass and the adapter creates views with it.
	 */
	Context context = null;
	View rootView = null;
	DisplayImageOptions options;
	/**
	 * Assigned inside every getView call, so caricaimmagine passes whatever value it holds when
	 * onPostExecute invokes it.
	 */
	DisplayImageOptions optionsrel;
	/**
	 * After onPostExecute this is the first exhibitor of the last speaker, in list order, who has
	 * any exhibitors; each such speaker overwrites the previous value. It drives the banner layout
	 * and the sponsor click target.
	 */
	Espositore espositore=null;
	/**
	 * Replaced by the deserialized "listaDownload" plus event-code file when that file reads
	 * cleanly; otherwise it stays an empty list.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	GlobalClass configurazione=null;
	/**
	 * Mixed list of String separators and Relatore items in display order; FillDataTask only
	 * appends to it, and the search watcher reads only its Relatore entries.
	 */
	List listaRelatori = new ArrayList();
	/**
	 * The list currently on screen, same mixed shape; index i here is adapter position i because
	 * the adapter is filled from it in order.
	 */
	List listaFiltrata = new ArrayList();
	/**
	 * Speakers read from the "relatori" plus event-code file; grouping compares each surname only
	 * with the current initial, so headers are contiguous only if this list arrives sorted by
	 * surname.
	 */
	List<Relatore> listaRelatoris = new ArrayList<Relatore>();
	/**
	 * caricaimmagine loads the exhibitor image only while this is false.
	 */
	boolean caricato=false;
	List<Relatore> listaFiltrata2 = new ArrayList<Relatore>();
	private EditText filterText = null;
	private RelatoreAdapter adapter;
	private ListView pLista;



	private ImageButton btn_back;
	/**
	 * Runs on every resume: re-detects connectivity and, when the configuration is loaded, getAskU
	 * is true and a network exists, reads the stored program value for this event and passes it to
	 * CheckUpdate; if the read throws, cv stays null and is passed as such.
	 */
	@Override
	public void onResume()
	{  // After a pause OR at startup
		super.onResume();
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		if (globalVariable.getConfigurazione() !=null)
		{
			ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
	
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) 
				onLine = true;
			else
			{
				onLine = false;
			}
			if (globalVariable.getAskU() && onLine)
			{
				String cv=null;
				try {
					String cE=globalVariable.getCodNumEvento();
					// The key combines "localprog" with the event code, so each event keeps its
					// own stored value.
					cv=(String)InternalStorage.readObject(context,"localprog"+cE);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				new CheckUpdate(context,onLine,getFragmentManager(),cv,getActivity()).CheckVal();
			}
		}
	} 
	
	
	
	/**
	 * Reports activity start to Google Analytics; paired with reportActivityStop in onStop so the
	 * session spans the visible period.
	 */
	@Override
	public void onStart() {
	    super.onStart();
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    globalVariable.getConfigurazione();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	    
	}
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
    /**
     * Builds the screen in a fixed order: read the download list, inflate the layout, then either
     * route to MainActivity when no configuration exists or set up bottom buttons, connectivity,
     * the progress dialog, the background load and the search watcher. The analytics hit is sent
     * last in both cases. Note that context is assigned only in the configured branch, before
     * FillDataTask starts, because the task relies on it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	    

    	    
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella) 
			.showImageForEmptyUri(R.color.sfondo_cella) 
			.showImageOnFail(R.color.sfondo_cella) 
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
    	    
    		configurazione = (GlobalClass) getActivity().getApplicationContext();
    		GlobalClass globalVariableex = (GlobalClass) getActivity().getApplicationContext();
    		String cE=globalVariableex.getCodNumEvento();
    		// One download list per event: the file name is "listaDownload" followed by the event
    		// code.
    		File listaDownloadProgrammi = new File(getActivity().getApplicationContext()
        			.getFilesDir(), "listaDownload"+cE);
        	// Each stage tolerates failure independently: a missing file leaves streamIn5 null,
        	// which skips creating the ObjectInputStream, which in turn skips readObject, so
        	// listaDownload keeps its previous value.
        	FileInputStream streamIn5 = null;
        	try {
        		streamIn5 = new FileInputStream(listaDownloadProgrammi);
        	} catch (FileNotFoundException e1) {
        		e1.printStackTrace();
        	}
        	ObjectInputStream objectinputstream11 = null;
        	try {
        		if (streamIn5 != null)
        			objectinputstream11 = new ObjectInputStream(streamIn5);
        	} catch (StreamCorruptedException e2) {
        		e2.printStackTrace();
        	} catch (IOException e2) {
        		e2.printStackTrace();
        	}
                
        	try {
                try {
                        if (objectinputstream11 != null)
                        listaDownload = (List<StoredFiles>) objectinputstream11
                                        .readObject();
                } catch (OptionalDataException e) {
                        e.printStackTrace();
                } catch (IOException e) {
                        e.printStackTrace();
                }
        	} catch (ClassNotFoundException e1) {
        		e1.printStackTrace();
        	}
			
        	rootView = inflater.inflate(R.layout.speaker, container, false);
        	// Without a configuration the user is sent to MainActivity with "prossimavista" set to
        	// "0" and no list is loaded.
        	if (configurazione ==null)
        	{
    			Context context = getActivity().getBaseContext();
    			Intent mainIntent = new Intent(context, MainActivity.class);
    			mainIntent.putExtra("prossimavista", "0");
    			startActivityForResult(mainIntent, 0);

    			
        		
        	}
        	else
        	{
        		// Bottom buttons are created only when the configured count is positive.
        		int tots=globalVariableex.getTotBtn();
        		if (tots>0)
        		{
            		BottoniBassi bb=new BottoniBassi();
            		bb.creaBottoniBassi(rootView,getResources(),getActivity());
        		}
        		
    	    	context =getActivity().getApplicationContext();

    	    	ConnectivityManager cm =(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 

    			NetworkInfo netInfo = cm.getActiveNetworkInfo();
    			if (netInfo != null && netInfo.isConnectedOrConnecting()) 
    				onLine = true;
    			else
    			{
    				onLine = false;
    			}
				// Shown before the task starts and dismissed at the end of onPostExecute.
				dialog = ProgressDialog.show(getActivity(), "Loading...",
						"Please wait...", true);
				new FillDataTask().execute();
				EditText filterText =(EditText) rootView.findViewById(R.id.searchbox);
				// Each text change rebuilds the filtered, grouped list and a brand-new adapter
				// from listaRelatori, so results only appear once FillDataTask has filled that
				// list.
				filterText.addTextChangedListener(new TextWatcher() 
				{
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!s.equals("")) {
                    	listaFiltrata2 = new ArrayList<Relatore>();
                        listaFiltrata2.clear();
                        // Six fields are tested, surname, name, country, city, company name and
                        // company role, each in lowercase and as stored. A lowercase query
                        // therefore matches regardless of case, while a query with capitals
                        // matches only the stored casing: "ros" and "Ros" both match "Rossi", but
                        // "ROS" does not.
                        for (int i = 0; i < listaRelatori.size(); i++)
                        {
                        	Object O=listaRelatori.get(i);
                        	if (O instanceof Relatore)
                        	{
                         		 Relatore relatore2=(Relatore) O;
                                 
                        		 String cogn = relatore2.getSurname().toLowerCase();
                        		 String nome = relatore2.getName().toLowerCase();
                        		 String nazi = relatore2.getPaese().toLowerCase();
                        		 String citt = relatore2.getCitta().toLowerCase();
                        		 String azie = relatore2.getNomeazienda().toLowerCase();
                        		 String ruol = relatore2.getRuoloazienda().toLowerCase();
                        		 
                        		 String cogns = relatore2.getSurname();
                        		 String noms = relatore2.getName();
                        		 String nazis = relatore2.getPaese();
                        		 String citts = relatore2.getCitta();
                        		 String azies = relatore2.getNomeazienda();
                        		 String ruols = relatore2.getRuoloazienda();

                        		 if(cogn.contains(s)||nome.contains(s)||nazi.contains(s)||citt.contains(s)||azie.contains(s)||ruol.contains(s)||cogns.contains(s)||noms.contains(s)||nazis.contains(s)||citts.contains(s)||azies.contains(s)||ruols.contains(s)) {                      
                                    	 listaFiltrata2.add(relatore2);                             
                                  }
                        	}
                   	
                        }		 
                         
                        listaFiltrata = new ArrayList<Relatore>();
                        
                        List<Relatore> lisRel=listaFiltrata2;
                        listaFiltrata.clear();
                        Relatore lRel=null;
                      
            			// Grouping mirrors FillDataTask. The first header is the initial of the
            			// first match, or "" when that surname is empty; because every string
            			// starts with "", an empty first header keeps all matches in one group.
            			// Example: Bianchi, Brown, Rossi gives "B", Bianchi, Brown, "R", Rossi.
            			// Empty surnames stay in the current group, which also keeps
            			// substring(0,1) from running on them.
            			String cIniLet="";
            			
            			if (lisRel.size()>0 && !lisRel.get(0).getSurname().equals(""))
            			{
            				lRel=(Relatore) lisRel.get(0);
            				cIniLet=lRel.getSurname().substring(0,1);
            			}
            			
                        // A header is added even when nothing matched, so an empty search result
                        // is a single header row.
                        listaFiltrata.add(cIniLet);
        
        				for(Relatore POGG:lisRel)
        				{
        					if (POGG.getSurname().startsWith(cIniLet) || POGG.getSurname().equals(""))
        						listaFiltrata.add(POGG);
        					else
        					{
        						cIniLet=POGG.getSurname().substring(0,1);
        						listaFiltrata.add(cIniLet);
        						listaFiltrata.add(POGG);  
        					}
        				}
                        // listaFiltrata is already replaced at this point, so clicks on the new
                        // adapter index the same list it was built from.
                        adapter = new RelatoreAdapter();
                        for (int i = 0; i < listaFiltrata.size(); i++) {
                        	Object O =listaFiltrata.get(i);
                        	if (O instanceof Relatore)
                        	{
                        		 Relatore relatori=(Relatore) O;
                            	adapter.addItem(relatori);
                        	}
                        	else
                        {
                        	String stt=(String) O;
                        	adapter.addSeparatorItem(stt);
                        		}
                        	}
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();

                }
				}
				public void afterTextChanged(Editable s) {
				}
				});
        		
        	}
			
 	    	 // Sends a screen view named after the event code; any exception is caught and ignored
 	    	 // so analytics problems cannot stop the view from being returned.
 	    	 try
 	    	   {
 	    		    Tracker t = ((GlobalClass) getActivity().getApplication()).getDefaultTracker();
 	    		    t.setScreenName(globalVariableex.getCodNumEvento()+"-Speaker");
 	    		    t.send(new HitBuilders.ScreenViewBuilder().build());
 	    		}
 	    		catch (Exception e) {
 	    		}
        	 return rootView;
    }
    private static final int ITEM_VIEW_TYPE_VIDEO = 0;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    /**
     * Splits on any single character in delimiters and drops empty tokens; for example "a,,b;c"
     * with ",;" gives a, b, c. The subject's length is used as the initial capacity, which is an
     * upper bound on the token count.
     */
    public static String[] SplitUsingTokenizer(String subject,
    String delimiters) {
             StringTokenizer strTok = new StringTokenizer(subject, delimiters);
             ArrayList<String> result = new ArrayList<String>(subject.length());

             while (strTok.hasMoreTokens()) {
                     result.add(strTok.nextToken());
             }
             return result.toArray(new String[0]);
    }
    /**
     * position indexes listaFiltrata; a header string is ignored, while a speaker is wrapped in a
     * CellaTabella and sent as the "relatore" extra to SchedaRelatore.
     */
    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		 final Object O =listaFiltrata.get(position);
		 CellaTabella cellatabel=null;
		 cellatabel= new CellaTabella(0,null,null,null,null,null,null,null,null,null,null);
		 if (O instanceof String)
		 {
			 
		 }
		 else
		 {
			 Relatore relatori=(Relatore) O;
			 Context context = getActivity().getBaseContext();
			 cnlIntent = new Intent(context, SchedaRelatore.class);
			 cellatabel.setRelatore(relatori);
			 cnlIntent.putExtra("relatore", cellatabel);
			 startActivityForResult(cnlIntent, 0);

		 }		 
	}
	
		
	
	
	

    
private ProgressDialog dialog;
/**
 * doInBackground runs off the main thread and writes listaRelatoris, listaRelatori and
 * listaFiltrata; onPostExecute then reads them on the main thread to build the adapter. The
 * returned value is not inspected.
 */
class FillDataTask extends AsyncTask<Object, Object ,Object> {
        protected Object doInBackground(Object... item) {
        	RelatoriParser ppg=new RelatoriParser();
        	// context was set to the application context before execute, so this cast targets the
        	// application object.
        	GlobalClass globalVariableex = (GlobalClass) context;
    		String cEx=globalVariableex.getCodNumEvento();
        	// File name is "relatori" plus the event code; failures at any stage leave
        	// listaRelatoris unchanged, exactly as in the download-list read.
        	File listaRelatoriProgrammi = new File(context
        			.getFilesDir(), "relatori"+cEx);
        	FileInputStream streamIn5 = null;
        	try {
        		streamIn5 = new FileInputStream(listaRelatoriProgrammi);
        	} catch (FileNotFoundException e1) {
        		e1.printStackTrace();
        	}
        	ObjectInputStream objectinputstream11 = null;
        	try {
        		if (streamIn5 != null)
        			objectinputstream11 = new ObjectInputStream(streamIn5);
        	} catch (StreamCorruptedException e2) {
        		e2.printStackTrace();
        	} catch (IOException e2) {
        		e2.printStackTrace();
        	}
        	try {
        		try {
        			if (objectinputstream11 != null)
        			listaRelatoris = (List<Relatore>) objectinputstream11
        					.readObject();
        		} catch (OptionalDataException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	} catch (ClassNotFoundException e1) {
        		e1.printStackTrace();
        	}
            // Same initial-grouping algorithm as the search watcher; it relies on surname order,
            // so Rossi, Bianchi, Rota would produce the headers R, B, R.
            Relatore lRel=null;
            
			String s1="";
			
			if (listaRelatoris.size()>0 && !listaRelatoris.get(0).getSurname().equals(""))
			{
				lRel=(Relatore) listaRelatoris.get(0);
				s1=lRel.getSurname().substring(0,1);
			}
			listaRelatori.add(s1);

			for(Relatore POGG:listaRelatoris)
			{
				if (POGG.getSurname().startsWith(s1) || POGG.getSurname().equals(""))
					listaRelatori.add(POGG);
				else
				{
					s1=POGG.getSurname().substring(0,1);
					listaRelatori.add(s1);
					listaRelatori.add(POGG);  
				}
			}
			// A separate copy, so later search results assigned to listaFiltrata never share
			// storage with listaRelatori.
			listaFiltrata = new ArrayList(listaRelatori);
        	
        	return true;
        }

        /**
         * Returns early when the fragment is no longer attached, because every step below needs
         * the activity or its resources.
         */
        protected void onPostExecute(Object result) {
        	if (getActivity() == null)
        		return;
        	adapter = new RelatoreAdapter();
            //Riempio la lista
        	GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
    		// Sizes scale from a reference height of 800 with integer division after
    		// multiplication: at height 1600, altmax is 160 and dimlogo is 100.
    		int altezza=globalVariable.getAppHeigth();
    		int altmax=80 *altezza/800;
    		int dimlogo=50 *altezza/800;

			for (int i = 0; i < listaFiltrata.size(); i++) {
				Object O =listaFiltrata.get(i);
				if (O instanceof Relatore)
				{
					 Relatore relatori=(Relatore) O;
					 List<Espositore> rivend=relatori.getEspositori();

					 if (rivend.size()>0)
					 {
						 espositore=rivend.get(0);
					 }

					 
				
					adapter.addItem(relatori);
				}
				else
				{
					String stt=(String) O;
					adapter.addSeparatorItem(stt);
				}

			}
			// ret becomes the navigation bar height only when the system resource
			// config_showNavigationBar exists and is true and navigation_bar_height exists;
			// otherwise it is 0. It is then subtracted from the list's top margin.
			if (espositore!=null)
			{
				//se esposistore
				Resources resources = context.getResources();
				int resourceId = resources.getIdentifier("navigation_bar_height",
						"dimen", "android");
				int resourceIdB = resources.getIdentifier("config_showNavigationBar",
						"bool", "android");
				int ret = 0;
				Boolean flagzzz=false;
				if (resourceIdB > 0){
					flagzzz=resources.getBoolean(resourceIdB);
					if (flagzzz== Boolean.TRUE)
					{
						if (resourceId > 0) {
							ret = resources.getDimensionPixelSize(resourceId);

						}

					}

				}
		    	// Online with an image URL: only margins are set here, reserving space for the
		    	// image banner that AnimateFirstDisplayListener adds once the logo loads. At
		    	// height 1136 with ret 0, the top margin is 71 + 60 = 131 and the bottom margin is
		    	// 113.
		    	if (onLine && !espositore.getUrl().equals(""))   	
				{
					
					int altezzaS=configurazione.getAppHeigth();
					
					int maxbtn=60 *altezzaS/1136;
					
					pLista = (ListView) rootView.findViewById(android.R.id.list);
				  	ViewGroup.MarginLayoutParams mlpProg = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				  	mlpProg.setMargins(0, dimlogo+maxbtn-ret, 0, altmax);

					
				}
				else
				{
					// Offline or without a URL: a text banner is built from a light-gray button,
					// the iconag6 drawable and the exhibitor's name, all at fixed pixel offsets
					// inside R.id.layout. The list top margin becomes 30*h/1136 + 95 - ret, so 125
					// at height 1136 with ret 0.
					int altezzaS=configurazione.getAppHeigth();
					
						  int maxbtn=30 *altezzaS/1136;
						  int xlogo=20;
						  ImageButton stagespo = new ImageButton(context);
						  
						  
						 
						 stagespo.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int []{  Color.rgb(246,242,242),Color.rgb(246,242,242)}));
						 RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(
						            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						  
						  lpButton.addRule(RelativeLayout.ALIGN_BOTTOM);
						  
						  // Clicking the banner opens the exhibitor held in espositore at click
						  // time.
						  stagespo.setOnClickListener(goSponsor(stagespo));
						  stagespo.setLayoutParams(lpButton);
						  
						  lpButton.leftMargin = 0;
						  lpButton.topMargin=90;
						  lpButton.addRule(RelativeLayout.ALIGN_BOTTOM);
						  lpButton.width=configurazione.getAppWidth();
						  lpButton.height=maxbtn+90;


						  stagespo.setLayoutParams(lpButton);
						  
						  View btnSectionLabel = new View(getActivity());
						  
						  RelativeLayout relLayout=(RelativeLayout) rootView.findViewById(R.id.layout);
						  relLayout.addView(stagespo);
							ImageView iImageView2 = new ImageView(context);
						  
							RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(
						            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							lpImg.addRule(RelativeLayout.ALIGN_BOTTOM);

							 lpImg.leftMargin = xlogo;
							 lpImg.topMargin=90;
							 lpImg.width=50;
							 lpImg.height=50;

							iImageView2.setLayoutParams(lpImg);

							iImageView2.setImageResource(getResources().getIdentifier(getActivity().getPackageName()+":drawable/iconag6",
								      null,null));
						  
						  relLayout.addView(iImageView2);
						  TextView labelSpeaker = new TextView(context);
						  
						  RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(
						            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						  lpLabel.addRule(RelativeLayout.ALIGN_BOTTOM);

						  lpLabel.leftMargin = 80;
						  lpLabel.topMargin=95;
						  lpLabel.width=200;
						  lpLabel.height=50;

						  labelSpeaker.setLayoutParams(lpLabel);
						  labelSpeaker.setText(espositore.getName());
						  labelSpeaker.setTextColor(Color.rgb(85, 85, 85));

						  relLayout.addView(labelSpeaker);
						  
						  pLista = (ListView) rootView.findViewById(android.R.id.list);
						  	ViewGroup.MarginLayoutParams mlpProg = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
						  	mlpProg.setMargins(0, maxbtn+95-ret,0, altmax);
					
					
				}
			}
			else
			{
				pLista = (ListView) rootView.findViewById(android.R.id.list);
				ViewGroup.MarginLayoutParams mlpProg = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
				mlpProg.setMargins(0, 0, 0, altmax);
			}
			// The dialog is dismissed after the adapter is attached, and the exhibitor image
			// request comes last so its listener can add the banner over the finished layout.
			setListAdapter(adapter);

        	dialog.dismiss();
        	adapter.caricaimmagine();
        }
}
  
    /**
     * Row view references; getView creates a new holder on every call and stores it as the row's
     * tag.
     */
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView image;
    }
    /**
     * mData mixes Relatore items and String headers; mSeparatorsSet stores the indexes of the
     * headers so view types can be resolved by position. Those indexes stay correct because items
     * are only ever appended.
     */
    class RelatoreAdapter extends BaseAdapter {

        
        
        private ArrayList mData = new ArrayList();
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

        private LayoutInflater mInflater;

        

        /**
         * Needs an attached activity to obtain the layout inflater.
         */
        public RelatoreAdapter() {
                mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Relatore item) {
                mData.add(item);
                notifyDataSetChanged();
        }
        	ImageLoadingListener animateFirstListener = new Speaker.AnimateFirstDisplayListener();
        	ImageLoadingListener caricaImageRelListener = new Speaker.RelatoreAdapter.CaricaImmagineRel();
        	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
        	protected ImageLoader imageLoader = ImageLoader.getInstance();
			/**
			 * An off-screen target for the exhibitor logo; it is never added to a layout, and the
			 * loaded bitmap is shown instead through the button that AnimateFirstDisplayListener
			 * creates.
			 */
			ImageView espositoreImage =new ImageView(context);

			/**
			 * Fades a row image in over 500 ms the first time a URI finishes loading through this
			 * listener; later loads of the same URI show without animation. The list is
			 * synchronized, and since each adapter has its own listener, every search keystroke
			 * starts with an empty list.
			 */
			private class CaricaImmagineRel extends SimpleImageLoadingListener {

				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
					if (loadedBitmap != null) {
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
			 * All four conditions must hold: not yet marked loaded, an exhibitor exists, a network
			 * is available and its URL is non-empty.
			 */
			public void caricaimmagine()
			{
				if (!caricato)
					if (espositore!=null)
						if (onLine)
							if (!espositore.getUrl().equals("")){
								Log.i("MyActivity", "caricaimmagine");
								imageLoader.displayImage(espositore.getUrl(), espositoreImage, optionsrel, animateFirstListener);

							}
			}

        public void cleardata()
        {
        	mData.clear();
        }
        /**
         * Records the header's index as size minus one after the add; a header added to an empty
         * list is recorded at 0.
         */
        public void addSeparatorItem(final String item) {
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
        
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_SEPARATOR2 = 2;
        private static final int TYPE_MAX_COUNT = 2;
        /**
         * Two view types, TYPE_ITEM (0) and TYPE_SEPARATOR (1), which are the only values
         * getItemViewType returns.
         */
        @Override
        public int getViewTypeCount() {
                return TYPE_MAX_COUNT;
        }
        /**
         * Each call inflates a fresh row and does not reuse convertView. Speaker rows use the
         * photo or the no-photo layout depending on whether GlobalClass.getFoto() is "no"; header
         * rows show the initial string.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
			optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder) 
			.showImageForEmptyUri(R.drawable.placeholder) 
			.showImageOnFail(R.drawable.placeholder) 
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.build();
                ViewHolder holder = null;
                int type = getItemViewType(position);
                View v = null;
                System.out.println("getView " + position + " " + v + " type = " + type);
                holder = new ViewHolder();


                switch (type) {
                case TYPE_ITEM:
                GlobalClass globalVariablefoto= (GlobalClass) getActivity().getApplicationContext();
            	String soloT=globalVariablefoto.getFoto();
                	if (soloT.equals("no"))
                	{
                        holder = new ViewHolder();
                        v = mInflater.inflate(R.layout.speaker_cella_attendee_nofoto, null);
                        holder.textView = (TextView)v.findViewById(R.id.orario);
                        holder.textView2 = (TextView)v.findViewById(R.id.location);
                        holder.textView3 = (TextView)v.findViewById(R.id.indirizzo);
                        break;
                	}
                	else
                	{
                        holder = new ViewHolder();
                        v = mInflater.inflate(R.layout.speaker_cella_attendee, null);
                        holder.image = (ImageView)v.findViewById(R.id.imageView1);
                        holder.textView = (TextView)v.findViewById(R.id.orario);
                        holder.textView2 = (TextView)v.findViewById(R.id.location);
                        holder.textView3 = (TextView)v.findViewById(R.id.indirizzo);
                        break;
                	}
                case TYPE_SEPARATOR:        
                        holder = new ViewHolder();
                        v = mInflater.inflate(R.layout.separator_list_item, null);
                        holder.textView = (TextView)v.findViewById(R.id.description);
                        break;
                }
                v.setTag(holder);
                switch (type) {
                case TYPE_ITEM:
                	Object O=mData.get(position);
                	Relatore relatori=(Relatore) O;
                	GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
                	String soloText=globalVariable.getFoto();
                    	// Line one is "Surname Name". When role and company are both empty, line
                    	// two shows location as "City (Country)", "(Country)" or "City". Otherwise
                    	// line two shows company data and line three shows location. An empty role
                    	// with company "Nord" gives "Nord"; role "Chair" with company "Nord" gives
                    	// "Chair-Nord".
                    	if (soloText.equals("no"))
                    	{ 
							String azienda="";
							String ruoloaz="";
							holder.textView.setText(relatori.getSurname()+" "+ relatori.getName());
							ruoloaz=relatori.getRuoloazienda();
							azienda=relatori.getNomeazienda();
							
							//Scrittura a seconda che ci siano o meno dati
				        	if (ruoloaz.equals("")&& azienda.equals("") )
							{
								//Parte citta
								if (!relatori.getCitta().equals("")&& !relatori.getPaese().equals("") )
									{
									holder.textView2.setText(relatori.getCitta()+" ("+relatori.getPaese()+")");
									}
								else
								{
									if (relatori.getCitta().equals("")&& !relatori.getPaese().equals("") )
									{
										holder.textView2.setText("("+relatori.getPaese()+")");

									}
									else
									if (!relatori.getCitta().equals(""))
									{
										holder.textView2.setText(relatori.getCitta());

									}
								}
								
							}
				        	else
				        	{
				        		if (relatori.getRuoloazienda().equals("")&& !relatori.getNomeazienda().equals("") )
								{
									if (!relatori.getRuoloazienda().equals(""))
									{
										holder.textView2.setText(relatori.getRuoloazienda());
									}
									else
									{
										holder.textView2.setText(relatori.getNomeazienda());

									}
								}
								else
								{
									holder.textView2.setText(relatori.getRuoloazienda() +"-"+ relatori.getNomeazienda()   );
								}
								if ( !relatori.getCitta().equals("") && !relatori.getPaese().equals("") )
								{
									
									holder.textView3.setText(relatori.getCitta()+" ("+relatori.getPaese()+")");

								
								}
								else
								{
									if (relatori.getCitta().equals("")&& !relatori.getPaese().equals("") )
										{
											holder.textView3.setText("("+relatori.getPaese()+")");

										
										}
									else
									if (!relatori.getCitta().equals(""))
									{
										holder.textView3.setText(relatori.getCitta());

									
									}
								}
				        	}
                    	}
                    	else
                    	{
							String azienda="";
							String ruoloaz="";
							StoredFiles listalogo=new StoredFiles();
							int post=1;
							if (listaDownload.size()>0)
								for (int i3=1;i3<listaDownload.size();i3++)
								{
									listalogo=listaDownload.get(i3);
									if (listalogo.getTarget().equals(relatori.getUrl()))
									{
										post=i3;
										i3=listaDownload.size()+1;
									}
								}

							
							
							 // Loads the speaker photo with the rounded-corner options; the first
							 // completed load of each URL fades in.
							 imageLoader.displayImage(relatori.getUrl(), holder.image, optionsrel, caricaImageRelListener);
								holder.textView.setText(relatori.getSurname()+" "+ relatori.getName());
								ruoloaz=relatori.getRuoloazienda();
								azienda=relatori.getNomeazienda();
					        	// Location on line two uses the same three forms as in the
					        	// no-photo layout, tried in the order city-and-country, city, then
					        	// country.
					        	if (ruoloaz.equals("")&& azienda.equals("") )
							{
								//Parte citta
								if (!relatori.getCitta().equals("")&& !relatori.getPaese().equals("") )
									{
									holder.textView2.setText(relatori.getCitta()+" ("+relatori.getPaese()+")");
									}
								else
								{
									if (!relatori.getCitta().equals(""))
									{
										holder.textView2.setText(relatori.getCitta());

									}
									else
									{
										if (!relatori.getPaese().equals(""))
										{
											holder.textView2.setText("("+relatori.getPaese()+")");

										}
									}
								}
								
							}
				        	else
				        	{
				        		if (relatori.getRuoloazienda().equals("")&& !relatori.getNomeazienda().equals("") )
								{
									if (!relatori.getRuoloazienda().equals(""))
									{
										holder.textView2.setText(relatori.getRuoloazienda());
									}
									else
									{
										holder.textView2.setText(relatori.getNomeazienda());

									}
								}
								else
								{
									holder.textView2.setText(relatori.getRuoloazienda() +"-"+ relatori.getNomeazienda()   );
								}
								// Unlike the no-photo layout, line three here shows only the city
								// when one is set, and "(Country)" only when the city is empty.
								if (!relatori.getCitta().equals(""))
								{
									holder.textView3.setText(relatori.getCitta());

								}
								else
								{
									if (!relatori.getPaese().equals(""))
									{
										holder.textView3.setText("("+relatori.getPaese()+")");

									}
								}
				        	}
                    	}
                    break;
                // Header rows show the surname initial stored in mData.
                case TYPE_SEPARATOR:
                	 String strCont=(String) mData.get(position);
         
                     holder.textView.setText(strCont);

                    break;

                }
                return v;
        }
}
    	/**
    	 * When the exhibitor logo first loads for a URI within this listener, it fades in the
    	 * target and adds a full-width light-gray ImageButton showing the bitmap, which opens the
    	 * exhibitor on click. At height 1136 the button's top margin is 71 and its height is 60 +
    	 * 113 = 173. A repeated load of the same URI through the same listener adds no second
    	 * button.
    	 */
    	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    		@Override
    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
    			if (loadedBitmap != null) {
    				ImageView imageView = (ImageView) view;
    				Bitmap bb=loadedBitmap;
    				GlobalClass globalVariablex = (GlobalClass) getActivity().getApplicationContext();
    				int altezza=globalVariablex.getAppHeigth();
    				int altmax=80 *altezza/800;
    				int ymin=50 *altezza/800;


    				boolean firstDisplay = !displayedImages.contains(imageUri);
    				if (firstDisplay) {
    					FadeInBitmapDisplayer.animate(imageView, 500);
    					displayedImages.add(imageUri);
    					ImageButton btnSponsor = new ImageButton(context);
    				          int maxsponsor=60 *configurazione.getAppHeigth()/1136;

    						  btnSponsor.setImageBitmap(bb);
    						  btnSponsor.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int []{  Color.rgb(246,242,242),Color.rgb(246,242,242)}));

    						  btnSponsor.setAdjustViewBounds(true); 
    						  RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(
    						            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    						  btnSponsor.setOnClickListener(goSponsor(btnSponsor));
    						  lpButton.leftMargin = 0;
    						  lpButton.topMargin=ymin;
    						  lpButton.addRule(RelativeLayout.ALIGN_BOTTOM);
    						  lpButton.width=configurazione.getAppWidth();
    						  lpButton.height=maxsponsor+altmax;

    						  btnSponsor.setLayoutParams(lpButton);
    						  final View btnSectionLabel = new View(getActivity());
    						  
                              
    						  
    						  RelativeLayout relLayout=(RelativeLayout) rootView.findViewById(R.id.layout);
    						  relLayout.addView(btnSponsor);
    						  
    							int bh=bb.getHeight();
    							int bw=bb.getWidth();
    							
    							int xb= Math.round(bh*((float)configurazione.getAppWidth()/bw));

    				}
    			}
    		}
    	}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
		}

	/**
	 * On click, colors the button with the configured RGB from GlobalClass and starts MainActivity
	 * with "prossimavista" set to the button's String tag.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
        return new View.OnClickListener() {


        public void onClick(View v) {
        	GlobalClass sG = (GlobalClass) getActivity().getApplicationContext();
        	int h=sG.getR();
        	int s=sG.getG();
        	int v2=sG.getB();
        	   	
        	String np=(String) button.getTag();
        	button.setBackgroundColor(Color.LTGRAY);
        	button.setBackgroundColor(Color.rgb(h, s, v2));

            System.out.println(np);

        	Context context = getActivity().getBaseContext();

		      Intent newIntent = new Intent(context, MainActivity.class);
		      newIntent.putExtra("prossimavista", np); 

		      startActivityForResult(newIntent, 0);		
    	}
        };
    }
	/**
	 * The exhibitor is read from the espositore field when clicked, not when the listener is
	 * created; it is wrapped in a CellaTabella and sent as the "espositore" extra to
	 * SchedaEspositore.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {  
        return new View.OnClickListener() {

        public void onClick(View v) {
        	//Espositore
            CellaTabella cellatabel=null;
            cellatabel= new CellaTabella(0,null,null,null,null,null,null,null,null,null);
            Espositore esp=espositore;
            Context context = getActivity().getBaseContext();
			 cnlIntent = new Intent(context, SchedaEspositore.class);
			 cellatabel.setEspositore(esp);
			 cnlIntent.putExtra("espositore", cellatabel);
			 startActivityForResult(cnlIntent, 0);
 	    	
        }
        };
    }
	public ImageLoadingListener CaricaImmagineRel()
	{
		return null;
	}
}
