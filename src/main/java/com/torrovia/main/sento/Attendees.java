/*
 * Shows the attendees of one event as a scrollable, searchable list that is loaded ten at a time
 * from an XML service, with an optional sponsor banner above it. onCreate colours the action bar,
 * reads the saved download list, checks connectivity, shows a progress dialog and starts
 * FillDataTask. FillDataTask fetches the first page (or falls back to a serialized copy on disk),
 * filters it into listaRelatori and listaFiltrata, then builds AttendeeAdapter and the banner.
 * Reaching the end of the list starts addData, which appends the next page. The tasks, the search
 * box and row clicks all share listaRelatori, listaFiltrata, currentPage and isLoading.
 */
package com.torrovia.main.sento;

import android.app.ListActivity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import info.parser.config.Configurazione;
import info.parser.espositori.Espositore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

//activity generale attendees di un evento
public class Attendees extends ListActivity implements AbsListView.OnScrollListener {
	/**
	 * Replaced by a fresh instance on each first load and on each search keystroke; addData
	 * appends to whichever instance is current, and isScrollCompleted does nothing while it is
	 * null.
	 */
	private AttendeeAdapter adapter;
	 protected ImageLoader imageLoader2;
	logData log;
	private ListView pLista;
	 private ImageButton btn_back;
	 private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	    private static final int ITEM_VIEW_TYPE_COUNT = 2;
	    public Intent cnlIntent=null;
	    private ProgressDialog dialog;
	    /**
	     * Set once in onCreate from the active network; it is passed to the parser, decides
	     * whether addData accepts a page, and selects the static or image sponsor banner.
	     */
	    boolean onLine=false;
	    Bundle bundle=null;
	    private Context context=null;
	    /**
	     * Page number sent to the XML service. It is incremented before each request, so the first
	     * request asks for page 1.
	     */
	    private int currentPage=0;
	    private int previousTotal = 0;
	    int currentFirstVisibleItem=0;
		int currentVisibleItemCount=0;
		int currentTotItem=0;
		int currentScrollState=0;
		/**
		 * Starts true so no scroll-triggered load can run before FillDataTask finishes; the tasks
		 * set it to true while fetching and back to false in onPostExecute.
		 */
		boolean isLoading = true;
		private boolean loading = true;
		Espositore espositore=null;
	    GlobalClass configurazione=null;
	    List<StoredFiles> listaDownload=new ArrayList<StoredFiles>();
	/**
	 * Every attendee accepted so far, stored as plain Objects; the search box filters from this
	 * list, not from what is displayed.
	 */
	List listaRelatori=new ArrayList();
	/**
	 * Items in the order the adapter shows them; onListItemClick reads it by position, so every
	 * add to the adapter must be mirrored here in the same order.
	 */
	List listaFiltrata=new ArrayList();
	/**
	 * Result of the first-page parse; it is set to null before parsing so that a failed parse
	 * triggers the disk fallback.
	 */
	List<Attendee> listaRelatoris=new ArrayList<Attendee>();
	List<Attendee> listaAdd=new ArrayList<Attendee>();
	/**
	 * Search matches collected before the logged-in user's own profile is removed.
	 */
	List<Attendee> listaFiltrata2=new ArrayList<Attendee>();
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	private EditText filterText = null;
	 DisplayImageOptions options;
	 DisplayImageOptions optionsrel;
	 
	 /**
	  * Reports activity start to Google Analytics; onStop reports the matching stop.
	  */
	 @Override
		public void onStart() {
			super.onStart();
			GlobalClass gc = (GlobalClass) getApplicationContext();  
			Configurazione config=gc.getConfigurazione();
		   	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		    analytics.reportActivityStart(this);
		  }

		  @Override
		  public void onStop() {
		    super.onStop();
		    GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		    analytics.reportActivityStop(this);
		  }
	/**
	 * Sets up the screen and starts the first load; context must be assigned before FillDataTask
	 * runs because its background step reads files through it.
	 */
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.attendees);
	  	GlobalClass configurazione= (GlobalClass)getApplicationContext();
        pLista= (ListView)findViewById(android.R.id.list);
        pLista.setOnScrollListener(this);
        log=configurazione.getLogData(this.getApplicationContext());
        
        this.configurazione= (GlobalClass)getApplicationContext();
        // Options for the sponsor image: a colour placeholder while loading or on failure, memory
        // and disk caching, and corner radius 0 so the banner stays rectangular.
        options= new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella)
		.showImageForEmptyUri(R.color.sfondo_cella)
	.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
        
        configurazione.stoppamonitor();
        configurazione.stopparanging();
        String codNumEvento=configurazione.getCodNumEvento();
	    
		// The configured colour arrives as three decimal strings; a non-numeric value throws
		// NumberFormatException here. Both gradient stops are the same colour, so the bar is a
		// solid fill.
		int iR=Integer.parseInt(configurazione.configurazione.getR());
	  	int iG=Integer.parseInt(configurazione.configurazione.getG());
	  	int iB=Integer.parseInt(configurazione.configurazione.getB());
	    int[] gradientColors = {Color.rgb(iR, iG, iB), Color.rgb(iR, iG, iB)};
	    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,gradientColors);
		getActionBar().setBackgroundDrawable(gradientDrawable);
	    // The title is set once so getTitle returns it, then wrapped in a white span and set
	    // again.
	    getActionBar().setTitle("Back");
	    Spannable spanText = new SpannableString(getActionBar().getTitle());
	    spanText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(spanText);
	    // The file name is the event code appended to a fixed prefix. If the file is missing, fis
	    // stays null and listaDownload remains the empty list created at field initialisation.
	    File f = new File(this.getApplicationContext().getFilesDir(), "listaDownload"+codNumEvento);
	    FileInputStream fis=null;
		try {
			fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			 
			e.printStackTrace();
		}
	    ObjectInputStream oin=null;
	    if (fis != null) {
			try {
				oin = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				 
				e.printStackTrace();
			} catch (IOException e) {
				 
				e.printStackTrace();
			}
	    }
	    if (oin != null) {
		    try {
				 // Unchecked cast: the file must hold a serialized List of StoredFiles. On any
				 // read error the empty list is kept.
				 this.listaDownload = (List<StoredFiles>)oin.readObject();
			} catch (OptionalDataException e) { 
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			} catch (ClassNotFoundException e) { 
				e.printStackTrace();
			}
	    }
		if (configurazione==null) {
			
		     Context context = getBaseContext();
		        Intent intentMain = new Intent(context , MainActivity.class);
		        intentMain.putExtra("prossimavista", "0");
		       this.startActivityForResult(intentMain, 0);
		   
		}
		else{
		 BottoniBassi bb= new BottoniBassi();
		   bb.creaBottoniBassi(findViewById(android.R.id.content), getResources(), this);
		 context=this.getApplicationContext();
	
		
	
	     // getActiveNetworkInfo returns null when no network is active, which counts as offline.
	     ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting())
		    {   	
		    	onLine=true;
		       
		    }
		    else{
		    	
		    	 onLine=false;
			     
		    }
		    // Shown before the task starts and dismissed at the end of FillDataTask.onPostExecute.
		    dialog = ProgressDialog.show(this,
                  "Loading...", "Please wait...", true);
		    FillDataTask task = new FillDataTask();
	        task.execute();	
	        EditText et = (EditText) findViewById(R.id.searchbox); 

		    et.addTextChangedListener(new TextWatcher() {
			
				@Override
				public void onTextChanged(CharSequence query, int arg1, int arg2, int arg3) {
					if (query.equals("")) {
						
					}
					else{
					
				            // reset list
					query = query.toString().toLowerCase();
					listaFiltrata2=new ArrayList<Attendee>();
					listaFiltrata2.clear();
					for (int i = 0; i < listaRelatori.size(); i++) {
		                Object tempItem = listaRelatori.get(i);
		                if (tempItem instanceof Attendee) {
		                    Attendee tempValues = (Attendee) tempItem;
		                String filterableString = tempValues.getSurname() ;
		                String filterableString2 = tempValues.getName() ;
		                String filterableString3 = tempValues.getPaese() ;
		                String filterableString4 = tempValues.getCitta() ;
		                String filterableString5 = tempValues.getNomeazienda() ;
		                String filterableString6 = tempValues.getRuoloazienda() ;
		                if (filterableString.toLowerCase().contains(query) || filterableString2.toLowerCase().contains(query) || filterableString3.toLowerCase().contains(query) || filterableString4.toLowerCase().contains(query)|| filterableString5.toLowerCase().contains(query) || filterableString6.toLowerCase().contains(query) ) {
		                	listaFiltrata2.add(tempValues);
		                }
		                
		            }
					}
					// The second pass drops the logged-in user's own entry: the id "a" plus the
					// gogo id (for example "a42") is compared with each attendee's codrelgogo.
					// Without a gogo id, every match is kept.
					listaFiltrata = new ArrayList<Object>();
					List lista2=listaFiltrata2;
					listaFiltrata.clear();
					if (lista2.size()>0) {
			            for (Object item : lista2) {
			                if (item instanceof Attendee) { 
			               	 Attendee valore= (Attendee)item;
			                  
			               	 if (valore.getSurname().startsWith("")) {
			               	 if (log.getGogoId()!=null) {
			     				String identificativo="a"+log.getGogoId();
			                 if (identificativo.equals(valore.getCodrelgogo())) {
			                  	
			     				}
			             else
			            listaFiltrata.add((Object) valore); 
			                 }
			               	 else
			               		 listaFiltrata.add((Object) valore); 
			               	 }
			             
			                } //chiudo if
				
						
			            } //chiuso for
			        }
			       // A new adapter is filled from listaFiltrata so that positions in the list and
			       // in listaFiltrata stay equal for onListItemClick.
			       adapter= new AttendeeAdapter();	
			        for ( int i=0; i < listaFiltrata.size(); i++) {
		                Object tempItem = listaFiltrata.get(i);
		                if (tempItem instanceof Attendee) {
		                    Attendee tempValues = (Attendee) tempItem;
		                
		                adapter.addItem(tempValues);
		                }
		            }
		            setListAdapter(adapter);
		            adapter.notifyDataSetChanged();
					}
				               
					}
				@Override
				public void afterTextChanged(Editable arg0) { 
				}
				@Override
				public void beforeTextChanged(CharSequence query, int arg1, int arg2,
						int arg3) {
						
					
				}
				
			});
					
	} 

		// Sends a screen view named after the event code followed by "-Attendees". Any exception
		// from the tracker is shown as a long toast instead of ending onCreate.
		try {
			Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
			t.setScreenName(configurazione.getCodNumEvento()+"-"+"Attendees");
		

			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) { 
Toast.makeText(getApplicationContext(),"Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	 }
	
	/**
	 * The action-bar up arrow behaves the same as the back key.
	 */
	@Override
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
	   * Splits on any of the delimiter characters. Runs of delimiters produce no empty tokens, so
	   * "a,,b" with "," gives ["a","b"], and an empty subject gives an empty array.
	   */
	  public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	        ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	        while (strTkn.hasMoreTokens())
	            arrLis.add(strTkn.nextToken());

	        return arrLis.toArray(new String[0]);
	    }
	 
	 
	 /**
	  * The button's tag must hold a String naming the next view; it is passed to MainActivity as
	  * "prossimavista". The grey background is overwritten at once by the configured colour, so
	  * only the configured colour remains.
	  */
	 View.OnClickListener getOnClickDoSomething( final ImageButton  button ) {    
		    return new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {   
		    		GlobalClass helper = (GlobalClass) getApplicationContext();
		        	int r=helper.getR();
		        	int g=helper.getG();
		        	int b=helper.getB();
		        	 String addressString = (String) button.getTag();
		        	 
		        	 button.setBackgroundColor(Color.LTGRAY);
		        	 button.setBackgroundColor(Color.rgb(r,g,b));
		    		 System.out.println(addressString);                
		    		 Context context = getBaseContext();
		             Intent intentMain = new Intent(context , MainActivity.class);
		             intentMain.putExtra("prossimavista", addressString);
		              startActivityForResult(intentMain, 0); 
		           
		      
		              
		        }
		    };
		}
	/**
	 * Only records the scroll position; the decision to load more is made in isScrollCompleted
	 * when the scroll state changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.currentVisibleItemCount = visibleItemCount;
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentTotItem = totalItemCount;
		
	}
	   public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	}
	 @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.currentScrollState = scrollState;
			this.isScrollCompleted();
			
		}

		/**
		 * Starts addData when the last visible row reaches the total count: for example, first 5
		 * plus 6 visible is at least 11 total. isLoading stops a second request while one is
		 * running. The check runs on every state change, including the start of a scroll.
		 */
		private void isScrollCompleted() {
			/*** In this way I detect if there's been a scroll which has completed ***/
			/*** do the work for load more date! ***/
				if (this.adapter== null)
					return;
			if (this.adapter.getCount()==0)
				return;
			if (this.currentVisibleItemCount + this.currentFirstVisibleItem >= this.currentTotItem && !this.isLoading)
				{
				addData task = new addData();
		        task.execute();
				}
				
		}
	/**
	 * position indexes listaFiltrata, which must match the adapter order. String items do nothing;
	 * an Attendee is wrapped in a CellaTabella and sent to SchedaAttendee as the "attendee" extra.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 
		Object listItem = listaFiltrata.get(position); 
			
		  if (listItem instanceof String) {
		
		   
		  }
		  else{
			  CellaTabella cella=new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
				Attendee relatore = (Attendee)listItem; 
				
				Context context = getBaseContext();
		        cnlIntent = new Intent(context, SchedaAttendee.class);
		        cella.setAttendee(relatore);
		        
		        cnlIntent.putExtra("attendee", cella);
               
         		startActivityForResult(cnlIntent, 0);  
		  }
	} 

	/**
	 * Listener for the sponsor image. The first time each URI finishes loading, it fades the image
	 * in and adds a clickable full-width banner with the bitmap to R.id.layout. The set of
	 * displayed URIs belongs to each listener instance.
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
					
					// sponsor banner built from the loaded image
					ImageButton ib = new ImageButton(context);
					// Banner height is scaled from a reference height of 1136 using integer
					// division: an app height of 1920 gives 115200/1136 = 101, and the button
					// height becomes 101+84 = 185.
					int altezzaBanner=configurazione.getAppHeigth()*60/1136;
					ib.setImageBitmap(loadedImage);
					ib.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242) }));
					ib.setAdjustViewBounds(true);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = 0;
					params.topMargin = 84;
					params.addRule(RelativeLayout.ALIGN_BOTTOM);
					params.width = configurazione.getAppWidth();
					params.height = altezzaBanner+84;
					ib.setOnClickListener(goSponsor(ib));
					ib.setLayoutParams(params);
					View blank = new View(context);
					((RelativeLayout) findViewById(R.id.layout)).addView(ib);
					int height = loadedImage.getHeight();
					int width = loadedImage.getWidth();
					Math.round(height * ((float) configurazione.getAppWidth() / width));
				}
			}
			
		}
	}

	/**
	 * Caches the child views of a row in the row's tag. Attendee rows use every field; separator
	 * rows use only textView.
	 */
	public static class ViewHolder {
	    public TextView textView,textView2,textView3,iniziali;
	    public ImageView image,login,logged;
	    public  int position;
	    
	}
	
	/**
	 * mData holds Attendee objects and String separator labels in display order; the positions of
	 * the separators are kept in mSeparatorsSet, which decides the row type.
	 */
	class AttendeeAdapter extends BaseAdapter {

	    private ArrayList mData = new ArrayList();
		private static final int TYPE_SEPARATOR = 1;
	    private static final int TYPE_ITEM = 0;
	    private static final int TYPE_SEPARATOR2 = 2;
	   
	    /**
	     * One listener is shared by all rows, so each avatar URI fades in only once per adapter.
	     */
	    private static final int TYPE_MAX_COUNT = 2; ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	 

	    private TreeSet mSeparatorsSet = new TreeSet();

	    private LayoutInflater mInflater;

	    public AttendeeAdapter() {
	   
	        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader2 = ImageLoader.getInstance();
	    }

	    public void addItem(final Attendee item) {
	        mData.add(item);
	        notifyDataSetChanged();
	    }

	    public void cleardata() {
	    	 mData.clear();
		} 

	    /**
	     * The index of the label just appended is size-1, recorded so getItemViewType returns
	     * TYPE_SEPARATOR for it.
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

	    /**
	     * Recycled rows bring back their ViewHolder from the tag. Every field is rewritten below,
	     * because a recycled row still shows the previous attendee's data.
	     */
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;
	        int type = getItemViewType(position);
	        
	        System.out.println("getView " + position + " " + convertView + " type = " + type);
	        // Corner radius 90 rounds the avatar; the placeholder drawable is used while loading,
	        // for an empty URI and on failure.
	        optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
		.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.build();
	        
	        
	        
	        if (convertView == null) {
	            holder = new ViewHolder();
	            switch (type) {
	                case TYPE_ITEM:
	                	  holder = new ViewHolder();
	                	convertView = mInflater.inflate(R.layout.speaker_cella_attendee_meeting, null);
	                	holder.image= (ImageView) convertView.findViewById(R.id.imageView1);
	                	holder.login= (ImageView) convertView.findViewById(R.id.online);
	                	holder.logged= (ImageView) convertView.findViewById(R.id.logged);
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
	            
	            convertView.setTag(holder);
	        } else {
	          
	            holder = (ViewHolder)convertView.getTag();
	        }
	     
	        switch (type) {
	            case TYPE_ITEM:
	            	  Attendee item = (Attendee)mData.get(position); 
	            	  // With a photo URL the image is loaded, the initials are cleared and the
	            	  // image is fully opaque. Otherwise a coloured rounded badge with initials is
	            	  // drawn instead.
	            	  if (!(item.getUrl()).equals("")) { 
	            		  imageLoader.displayImage(item.getUrl(), holder.image, optionsrel, caricaImageRelListener);
	            	  holder.image.setTag(item.getUrl());
	            	  holder.iniziali.setText("");
	            	  holder.position=  position;
						
						 holder.image.setAlpha((float) 1.0);
	            	  }
	            	  else { 
							holder.image.setImageResource(R.drawable.trasparente);
						GradientDrawable d = new GradientDrawable();
						d.setCornerRadius(90);
						GlobalClass gc = (GlobalClass)getApplicationContext();  
						Configurazione config=gc.getConfigurazione();
						int iR=Integer.parseInt(config.getR());
					int iG=Integer.parseInt(config.getG());
					int iB=Integer.parseInt(config.getB());
				d.setColor(Color.rgb(iR,iG,iB));
				// Badge opacity is random in [0.3, 0.7). If float rounding yields exactly 0.7, it
				// is replaced by the largest float below it. The value is then rounded to one
				// decimal (0.46 becomes 0.5, 0.34 becomes 0.3), so only 0.3 to 0.7 in steps of 0.1
				// appear.
				float min = 0.3f;
				float max = 0.7f;
			 float f=ThreadLocalRandom.current().nextFloat() * (max - min) + min;
			 if (f>=max) {
			int nextFloatMinusUlp = Float.floatToIntBits(max) - 1;
				float f1=Float.intBitsToFloat(nextFloatMinusUlp);
				
				f=f1;
			}
			 BigDecimal value1 = new BigDecimal(Float.toString(f));
			 float aF=value1.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
			 holder.image.setAlpha(aF);
			 holder.image.setBackgroundDrawable(d);
			
			 // Initials are the first character of the name followed by the first of the surname,
			 // skipping whichever is empty: "Anna" and "Verdi" give "AV".
			 String temp="";
			 String temp2="";
			 if (!(item.getName()).equals(""))
			 temp=item.getName().substring(0, 1);
			 if (!(item.getSurname()).equals(""))
			 temp2=item.getSurname().substring(0, 1);
			 temp=temp+temp2;
			 holder.iniziali.setText(temp);
			 holder.iniziali.setTextColor(Color.WHITE);
			 holder.position=  position;
	            	  }
	            	  // A "1" flag shows the icon. INVISIBLE keeps the icon's space, so text
	            	  // positions do not shift between rows.
	            	  if (item.getLogged().equals("1")) {
	            		  holder.login.setVisibility(View.VISIBLE);
	            	  }
	            	  else
	            		  holder.login.setVisibility(View.INVISIBLE);
	            	  
	            	  if (item.getArrived().equals("1")) {
	            		  holder.logged.setVisibility(View.VISIBLE);
	            	  }
	            	  else
	            		  holder.logged.setVisibility(View.INVISIBLE);
	            	  
	            	  
	            	  holder.textView.setText(item.getSurname()+" "+item.getName());
	            	  
	            	  
	            	  
	            	  
	            		  String inizialiRuolo=item.getRuoloazienda();
	                    String inizialiAz=item.getNomeazienda();
	                    item.getName().equals("Marisa");
	                    // Both lines are cleared first so a recycled row keeps no previous text.
	                    holder.textView2.setText("");
	                    holder.textView3.setText("");
	                    // If role and company are both empty, the second line stays blank and only
	                    // the location is shown. If only the role is empty, the company name is
	                    // shown. Otherwise both are joined, for example "CEO-Acme"; a role with no
	                    // company gives "CEO-".
	                    if (inizialiRuolo.equals("") && inizialiAz.equals("")) {
	                  	  
	                  	  if (!(item.getCitta().equals(""))&&!(item.getPaese().equals(""))) {
	                      	  
	                      	  holder.textView3.setText(item.getCitta()+" ("+item.getPaese()+")");
	                    }
	                    else 	if (item.getCitta().equals("")&&item.getPaese().equals("")) {
	                   }
	                    else if (item.getCitta().equals("")&& !item.getPaese().equals("")) {
	                    	holder.textView3.setText("("+item.getPaese()+")");
	                    }
	                    else 
	                    	holder.textView3.setText(item.getCitta());
	                    }
	                  
	                else if (item.getRuoloazienda().equals("") && !item.getNomeazienda().equals(""))
	                    { 
	                    
	                    if (!item.getRuoloazienda().equals("")) {
	                    	 holder.textView2.setText(item.getRuoloazienda());
						}
	                    else {
	                    	holder.textView2.setText(item.getNomeazienda());
	                    }
	                   
	                }
	                    
	                   else  {
	                    
	                       holder.textView2.setText(
	                        item.getRuoloazienda()+"-"+item.getNomeazienda()
	                     
	                        ); }
	                    // The location is shown in every case: city and country give "Milano
	                    // (IT)", country only gives "(IT)", city only gives the city, and neither
	                    // leaves it blank.
	                    if (!(item.getCitta().equals(""))&&!(item.getPaese().equals(""))) {
	                  	  
	                  	  holder.textView3.setText(item.getCitta()+" ("+item.getPaese()+")");
	                }
	                else 	if (item.getCitta().equals("")&&item.getPaese().equals("")) {
	               }
	                else if (item.getCitta().equals("")&& !item.getPaese().equals("")) {
	                	holder.textView3.setText("("+item.getPaese()+")");
	                }
	               else 
	              	 holder.textView3.setText(item.getCitta());
	            	
	                break;
	                
	            case TYPE_SEPARATOR:
	            	String lettera = (String)mData.get(position);
					
					holder.textView.setText(lettera);
					
	            	break;
	        }

	        return convertView; 
	    }
	 
		private ImageLoadingListener CaricaImmagineRel() {
		return null;
	}
		/**
		 * Fades each avatar in over 500 ms on its first successful load only; later loads of the
		 * same URI appear without animation.
		 */
		private class CaricaImmagineRel extends SimpleImageLoadingListener {
			 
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
	    
		

	}
	 
	
	/**
	 * First load. The background step fetches and filters; onPostExecute, on the UI thread, builds
	 * the adapter and banner and re-enables scroll loading.
	 */
	class FillDataTask extends AsyncTask {
		 @Override
		 protected Object doInBackground(final Object... args) {
			
			
			 	  GlobalClass helper = (GlobalClass) getApplicationContext();
	      String codNumEvento = helper.getCodNumEvento();
	    AttendeesParser c= new AttendeesParser(); 
	    currentPage=currentPage+1;
		isLoading=true;
	   
try {
	 Log.v("inizio parse","attendees");
	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    // The username is stored per event in the default preferences under "username" followed by
	    // the event code; the default is the empty string.
	    String stringa = prefs.getString("username"+helper.getCodNumEvento(), "");
	    String strCurrentPage = String.valueOf(currentPage);		
	listaRelatoris=null;
	// Requests ten attendees per page with an empty query for the current page.
	listaRelatoris=c.caricaOrdinata("https://manage.events-portal.example/xml/attendee_research.xml?event_id="+helper.getCodNumEvento()+"&lang="+helper.getLanguage()+"&page="+strCurrentPage+"&limit=10&q=",onLine,getApplicationContext(),stringa);
	 Log.v("fine parse parse","attendees");
	
} catch (ParserConfigurationException e) { 
	e.printStackTrace();
} catch (IOException e) { 
	e.printStackTrace();
} catch (SAXException e) { 
	e.printStackTrace();
}
		// fall back to the list saved on disk
		if (listaRelatoris==null) {
				File file = new File(context.getFilesDir(), "Attendees"+codNumEvento);
				FileInputStream fis=null;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					 
					e.printStackTrace();
				}
			    ObjectInputStream oin=null;
				try {
					if (fis != null)
						oin = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e) {
					 
					e.printStackTrace();
				} catch (IOException e) {
					 
					e.printStackTrace();
				}
			    listaRelatoris=new ArrayList<Attendee>();
			    try {
			    	if (oin != null)
			    		listaRelatoris = (List<Attendee>) oin.readObject();
				} catch (OptionalDataException e) { 
					e.printStackTrace();
				} catch (IOException e) { 
					e.printStackTrace();
				} catch (ClassNotFoundException e) { 
					e.printStackTrace();
				}
		}
          
	    new Attendee();
		int k=0;
		
		
		if (listaRelatoris.size()>0 && !listaRelatoris.get(0).getSurname().equals("")) { 
			Attendee relMostrato=listaRelatoris.get(0);
			String letteraMostrata;
			letteraMostrata=relMostrato.getSurname().substring(0,1);
		}
		
			// Keeps attendees with meetingAv "1" and hide "0". When a user is logged in, that
			// user's own profile (matched as "a" plus the gogo id) is also left out.
			for (k = 0; k < listaRelatoris.size(); k++) {
				Attendee rel2 =  new Attendee();
				rel2 = (Attendee)listaRelatoris.get(k);
				if (rel2.getMeetingAv().equals("1") && rel2.getHide().equals("0")) {

					if (log.getUser()!=null) 
					{
						String identificativo="a"+log.getGogoId();
						if (identificativo.equals(rel2.getCodrelgogo())) {
							// own profile is not listed
						}
						else
						{
							listaRelatori.add((Object) rel2); 
						}
							  }

					else
					{
						listaRelatori.add((Object) rel2); 
					}   

					
				} //chiudo primo if
			} //chiudo for
		
		// A copy, so that later additions to listaFiltrata in addData do not change listaRelatori.
		listaFiltrata = new ArrayList<Object>(listaRelatori);
		
		return true;
	} //chiudo doinBackground

	@Override
	protected void onPostExecute(final Object result) { 
		AnimateFirstDisplayListener displayListener = new AnimateFirstDisplayListener();
		// The exhibitor used for the banner comes from the last attendee in the list that has any
		// exhibitors; it is that attendee's first exhibitor.
		adapter= new AttendeeAdapter();
		int htmlCarica=((GlobalClass)getApplicationContext()).getAppHeigth();
		
		// Heights are proportional to a reference height of 800: an app height of 1280 gives 128
		// and 80.
		int altezzaListview=htmlCarica*80/800;
		int altezzaSponsor=htmlCarica*50/800;
		
		for ( int i=0; i < listaFiltrata.size(); i++) {
	        Object tempItem = listaFiltrata.get(i);
	        if (tempItem instanceof Attendee) {
	          Attendee  relatore= (Attendee) tempItem;
	          if (relatore.getEspositori().size()>0)
	        	  espositore= (Espositore) relatore.getEspositori().get(0);
	          
	           if (log.getUser()!=null) 
		       {
		      String identificativo="a"+log.getGogoId();
		      
	           if (identificativo.equals(relatore.getCodrelgogo())) {
		      
		  }

                          else
		  adapter.addItem(relatore);
		      }

                 else
	           adapter.addItem(relatore); 
	        
	              
	        }
	        }
		// When offline or when there is no image URL, a static banner is built from a background
		// button, an icon and the exhibitor's name, and the list is pushed down below it.
		// Otherwise the image is loaded; spk only receives the bitmap, and the visible banner is
		// built in AnimateFirstDisplayListener.
		if (espositore!=null) {
				//codice da caricare se è presente lo sponsor
				if (!onLine || espositore.getUrl().equals("")) {
					
					int altezza=configurazione.getAppHeigth();
					// For example, an app height of 1136 gives 30, so the banner is 120 pixels
					// high and the list's top margin is 125.
					int altezzaBanner=altezza*30/1136;
					ImageButton ib = new ImageButton(context);

					GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242) });
					ib.setBackgroundDrawable(gradientDrawable);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					params.addRule(RelativeLayout.ALIGN_BOTTOM);

					ib.setOnClickListener(goSponsor(ib));
					ib.setLayoutParams(params);

					params.leftMargin = 0;
					params.topMargin = 90;

					params.addRule(RelativeLayout.ALIGN_BOTTOM);

					params.width = configurazione.getAppWidth();
					params.height = altezzaBanner+90;

					ib.setLayoutParams(params);

					View blank = new View(context);
					RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout);
					rl.addView(ib);
					ImageView star=new ImageView(context);
					
				    RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				    p.addRule(RelativeLayout.ALIGN_BOTTOM);
				    p.leftMargin=20;
				    p.topMargin=90;
				    p.width=50;
				    p.height=50;
				    star.setLayoutParams(p);
				    // The icon is looked up by name at run time; getIdentifier returns 0 if no
				    // such drawable exists.
				    int drawableResourceId = getResources().getIdentifier(getPackageName()+":drawable/iconag6", null, null);
				    star.setImageResource(drawableResourceId);

				    rl.addView(star);
				    
				    TextView tv = new TextView(context);
					p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.ALIGN_BOTTOM);
				    p.leftMargin=80;
				    p.topMargin=95;
				    p.width=200;
				    p.height=50;
				    tv.setLayoutParams(p);
				    tv.setText(espositore.getName());
				    tv.setTextColor(Color.rgb(85,85,85));
				   
				    rl.addView(tv);
				ViewGroup.MarginLayoutParams rp2 = ((ViewGroup.MarginLayoutParams)pLista.getLayoutParams());
				rp2.setMargins(0,altezzaBanner+95,0,altezzaListview);
	    
				}
				else{ 
					int altezza=configurazione.getAppHeigth();
					int altezzaBanner=altezza*60/1136;
				ImageView spk = new ImageView(context);

			imageLoader.displayImage(espositore.getUrl(), spk, options, displayListener);
			
				ViewGroup.MarginLayoutParams rp2 = ((ViewGroup.MarginLayoutParams)pLista.getLayoutParams());
				rp2.setMargins(0,altezzaBanner+65,0,0);

				}
	} 
	
	// Without a sponsor the list starts at the top, with the same bottom margin as the
	// static-banner case.
	if (espositore==null) {
		ViewGroup.MarginLayoutParams rp2;
		 rp2 = ((ViewGroup.MarginLayoutParams)pLista.getLayoutParams());
			rp2.setMargins(0,0,0,altezzaListview);
	}
		

       setListAdapter(adapter);
       
       // Cleared only after the adapter is in place, so isScrollCompleted cannot fire addData
       // against an empty list.
       isLoading=false;
       dialog.dismiss();
	 } 
	 }
	
	/**
	 * Loads and appends the next page when the user scrolls to the end. It uses the same filters
	 * as FillDataTask but appends to the existing adapter instead of rebuilding it.
	 */
	class addData extends AsyncTask {
		 @Override
		 protected void onPreExecute() {		
			if (dialog!=null)
				dialog.dismiss();
			// Any visible dialog is dismissed first so that only one progress dialog exists at a
			// time.
			dialog = ProgressDialog.show(Attendees.this,"Loading...", "Please wait...", true);
		  }
		 @Override
		 protected Object doInBackground(final Object... args) {
			
			
			 	  GlobalClass helper = (GlobalClass) getApplicationContext();
	      String codNumEvento = helper.getCodNumEvento();
	    AttendeesParser c= new AttendeesParser(); 
	    // The page number is raised to build the request, then lowered, and raised again only if
	    // the page arrived while online. For example, currentPage 1 requests page 2 and becomes 2
	    // on success; offline or on failure it stays 1, and the next scroll retries page 2.
	    currentPage=currentPage+1;
		isLoading=true;
	   
try {
	 Log.v("inizio parse","attendees");
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    String stringa = prefs.getString("username"+helper.getCodNumEvento(), "");
    String strCurrentPage = String.valueOf(currentPage);		
	 currentPage=currentPage-1;
	 listaAdd=new ArrayList<Attendee>();
	 List<Attendee> pagina=c.caricaOrdinata("https://manage.events-portal.example/xml/attendee_research.xml?event_id="+helper.getCodNumEvento()+"&lang="+helper.getLanguage()+"&page="+strCurrentPage+"&limit=10&q=",onLine,getApplicationContext(),stringa);
	 if (pagina!=null && onLine) {
		 listaAdd=pagina;
		 currentPage=currentPage+1;
	 }

	 Log.v("fine parse parse","attendees");
	
} catch (ParserConfigurationException e) { 
	e.printStackTrace();
} catch (IOException e) { 
	e.printStackTrace();
} catch (SAXException e) { 
	e.printStackTrace();
}
          
	    new Attendee();
		int k=0;
		
		
		if (listaAdd.size()>0 && !listaAdd.get(0).getSurname().equals("")) { 
			Attendee relMostrato=listaAdd.get(0);
			String letteraMostrata;
			letteraMostrata=relMostrato.getSurname().substring(0,1);
		}
		
			for (k = 0; k < listaAdd.size(); k++) {
				Attendee rel2 =  new Attendee();
				rel2 = (Attendee)listaAdd.get(k);
				// meetingAv is forced to "1", so the test below depends only on hide. Hidden-flag
				// "0" attendees go into listaRelatori even when they are the user's own profile;
				// the search excludes that profile again on its own.
				rel2.setMeetingAv("1");
				if (rel2.getHide().equals("0"))
					listaRelatori.add((Object) rel2);
				if (rel2.getMeetingAv().equals("1") && rel2.getHide().equals("0")) {

					if (log.getUser()!=null) 
					{
						String identificativo="a"+log.getGogoId();
						if (identificativo.equals(rel2.getCodrelgogo())) {
							// own profile is not listed
						}
						else
						{
							listaFiltrata.add((Object) rel2); 
						}
							  }

					else
					{
						listaFiltrata.add((Object) rel2); 
					}   

					
				} //chiudo primo if
			} //chiudo for
		
		return true;
	} //chiudo doinBackground
		@Override
		protected void onPostExecute(final Object result) { 

		// Applies the same hide and own-profile rules as the background step, so adapter rows are
		// appended in the same order as listaFiltrata. espositore may change here, but the banner
		// is not rebuilt.
		for ( int i=0; i < listaAdd.size(); i++) {
		        Object tempItem = listaAdd.get(i);
		        if (tempItem instanceof Attendee && ((Attendee) tempItem).getHide().equals("0")) {
		          Attendee  relatore= (Attendee) tempItem;
		          if (relatore.getEspositori().size()>0)
		        	  espositore= (Espositore) relatore.getEspositori().get(0);
		          
		           if (log.getUser()!=null) 
			       {
			      String identificativo="a"+log.getGogoId();
			      
		           if (identificativo.equals(relatore.getCodrelgogo())) {
			      
			  }

	                          else
			  adapter.addItem(relatore);
			      }

	                 else
		           adapter.addItem(relatore); 
		        
		              
		        }
		        }
			
		       // isLoading is cleared last, after the new rows are in the adapter, which permits
		       // the next page request.
		       dialog.dismiss();
		       isLoading=false;
		}
	}// chiusura asynctask
	
	
	 
	 /**
	  * Reads the espositore field when clicked, not when the listener is created, and sends it
	  * wrapped in a CellaTabella as the "espositore" extra to SchedaEspositore.
	  */
	 View.OnClickListener goSponsor(final ImageButton ib) {
		    return new View.OnClickListener() {
		        @Override
		        public void onClick(View v) { 
		           CellaTabella cella=new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		       	 Espositore dato=espositore;
		       	
		       	Context context = getBaseContext();
		       	 cnlIntent = new Intent(context, SchedaEspositore.class);
		             cella.setEspositore(dato);
		       	cnlIntent.putExtra("espositore", cella);
		       		startActivityForResult(cnlIntent, 0);
		       	}};
		}
}
