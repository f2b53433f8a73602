/*
 * Lists an event's places grouped under their types, loaded from serialized files in app storage,
 * and opens a per-place screen when a place row is tapped. onCreateView checks connectivity, shows
 * a progress dialog and starts FillDataTask. That task's background step deserializes the type
 * list and the program days. Its onPostExecute then builds a sectioned ListAdapter and fills
 * listaFiltrata row for row alongside it. The application object, cast to GlobalClass, supplies
 * the event code, theme colour and screen sizes throughout. Once an exhibitor image arrives,
 * AnimateFirstDisplayListener adds it to the root layout and sets caricato, so caricaImmagine does
 * not start a second load.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ScanLocation extends ListFragment implements AdapterView.OnItemClickListener {


	
	 /**
	  * View type ids returned by ListAdapter.getItemViewType; ListView requires them to lie in
	  * 0..count-1, and the count is separator plus one, so 2.
	  */
	 private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	    private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;
	    
		/**
		 * Shown in onCreateView just before FillDataTask starts, and dismissed by onPostExecute
		 * or, if the view goes first, by onDestroyView.
		 */
		private ProgressDialog dialog;
		
		public Intent cnlIntent = null;
		
	    Bundle bundle=null;
	    
	    /**
	     * Set on each onCreateView from the active network; it gates both the update check and the
	     * exhibitor image load in caricaImmagine.
	     */
	    boolean onLine=false;
		
	    Place passPlace=null;
		private ListAdapter adapter;
	 
		private ListView pLista;
		
		/**
		 * Becomes true when AnimateFirstDisplayListener receives a bitmap; caricaImmagine does
		 * nothing while it is true.
		 */
		boolean caricato=false;
		
		ViewHolder holdersponsor=null;
		/**
		 * After onPostExecute this holds the first exhibitor of the last type that has any,
		 * because each such type overwrites it in turn.
		 */
		Espositore espositore=null;
		GlobalClass configurazione=null;
		
		/**
		 * Both lists are replaced by whatever the serialized files contain; if a file is missing
		 * or unreadable the empty list stays, giving no rows or no program matches.
		 */
		List<Giorno> listaGiorno=new ArrayList();
		List<Type> listaType=new ArrayList();
		List listaConfig=null;
		
		/**
		 * One entry per adapter row, null at each type header, so the position passed to
		 * onListItemClick indexes this list and the adapter alike; types A with two places and B
		 * with one give [null, a1, a2, null, b1].
		 */
		List<Place> listaFiltrata=new ArrayList();
		
		private ImageButton btn_back;
		
		View rootView=null;
		DisplayImageOptions options;
		
		 int widthscreen,heightscreen;
		 
		 int titlebarheight,navbarheight,stabarheight;
		 List<Place>listaFiltrata2=new ArrayList();
		 Context context=null;
		 private EditText filterText=null;
		@Override
		public void onResume() {  // After a pause OR at startup
	    // Calls getConfigurazione and discards the result, as onStart does too.
	    super.onResume();
	    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    
	    globalVariable.getConfigurazione();
	   
		 
  }

  @Override
  public void onStart() {
    super.onStart();
    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
   
    
    globalVariable.getConfigurazione();
	// Paired with reportActivityStop in onStop so analytics sees the screen's visible span.
	GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
  }
  @Override
  public void onStop() {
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
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
	    
	    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    configurazione=(GlobalClass)getActivity().getApplicationContext();
	    
	    // The same colour resource is shown while loading, for an empty URI and on failure; a
	    // corner radius of 0 keeps square corners.
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella) // resource or drawable
		.showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
		.showImageOnFail(R.color.sfondo_cella) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();


	    rootView = inflater.inflate(R.layout.locations, container, false);
	    
	   	// Only when the cast yields null does the fragment hand control back to MainActivity with
	   	// view "0" instead of loading data.
	   	if(configurazione==null){
	   		
			Intent cnlIntent=null;
	   		Context  rmContext=this.getActivity().getBaseContext();
			cnlIntent=new Intent (rmContext,MainActivity.class);
			
			cnlIntent.putExtra("prossimavista", "0");//
			startActivityForResult(cnlIntent,0);	
		}
	   	else{
	   		GlobalClass global=(GlobalClass)getActivity().getApplicationContext();
		    
	    	int aux=global.getTotBtn();
			
	    	context= this.getActivity().getApplicationContext();
		    // The cast needs the host activity to be MainActivity; coming from the "profilo" menu
		    // locks its drawer.
		    if (global.getMenuPrecendente().equals("profilo")){
				((MainActivity) getActivity()).lockDrawer();
			}

		    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A null active network counts as offline; a connection still being set up counts as
			// online.
			boolean isConnected = activeNetwork != null &&
			                      activeNetwork.isConnectedOrConnecting();
			if(isConnected){
            	onLine=true;
			}
			else{
				onLine=false;
				}
			
			// The dialog must exist before the task runs, because onPostExecute dismisses it
			// without a null check.
			dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
			new FillDataTask().execute();
			
		    GlobalClass globalVariable2 = (GlobalClass) getActivity().getApplicationContext();
	    	
		      // The update check runs only when the askU flag is set and the device is online; the
		      // stored "localprog" value for this event is passed along, or null if reading it
		      // failed.
		      if(globalVariable2.getAskU() && onLine){
		    	    String val=null;
		    	  	
		    	  	  try {
		    	  		  String codevento=globalVariable2.getCodNumEvento();
		  	 			  val=(String) InternalStorage.readObject(context,"localprog"+codevento);
		  	 		  } catch (IOException e) {
		  	 			e.printStackTrace();
		  	 		  } catch (ClassNotFoundException e) {
		  	 			e.printStackTrace();
		  	 		  }
		    	  	CheckUpdate cu=new CheckUpdate(context,onLine,getFragmentManager(),val,this.getActivity());
		    	  	cu.CheckVal();
		      }
		      
		      
	   	}
	    
	   
	    globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    // The screen name is the event code plus "-Locations"; any exception here becomes a toast
	    // instead of aborting view creation.
	    try {
		 
		 Tracker defaultTracker = ((GlobalClass) getActivity().getApplication()).getDefaultTracker();
	     defaultTracker.setScreenName(globalVariable.getCodNumEvento()+"-Locations");
	     defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
    
       	} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
        
	    return rootView;
	}
 
	/**
	 * The delimiter is a set of characters and empty tokens are dropped: "1--5" with "-" gives
	 * ["1", "5"], an empty subject gives an empty array, and a null subject throws
	 * NullPointerException.
	 */
	public static String[] SplitUsingTokenizer( String subject, String delimiter )
	{
	    StringTokenizer strTkn = new StringTokenizer( subject, delimiter );
	    ArrayList<String> arrLis = new ArrayList<String>( subject.length() );

	    while( strTkn.hasMoreTokens() )
	        arrLis.add( strTkn.nextToken() );

	    return arrLis.toArray( new String[0] );
	}
	
	/**
	 * Builds a row of footer buttons, one per configured code, along the bottom of the layout's
	 * RelativeLayout, and reserves 80 px below the list for them.
	 */
	private void creaBottoniBassi(View listrootView) {
		 GlobalClass global=(GlobalClass)this.getActivity().getApplicationContext();
		    
		  	int r_b,g_b,b_b;
   		  
    		//creao il colore in RGB
    		 r_b= global.getR();
   		     g_b= global.getG();
   		     b_b= global.getB();
   		    
		   	  int navBarHeigthl=global.getNavBarHeigth(); 
		   	  int appWidthl=global.getAppWidth(); 
		   	  int appHeigthl=global.getAppHeigth();
		      int statusBarHeigthl=global.getStatusBarHeigth(); 
		      int totBtnl=global.getTotBtn();
		      // Each button gets an equal share of the width: appWidth 720 with 4 buttons gives
		      // 180 px, so button 2 starts at 360; a totBtn of zero throws ArithmeticException.
		      int larBtn=appWidthl/totBtnl;
		      //creo i bottoni
		      for(int index=0;index<totBtnl;index++){
		    	  	
		    	  ((ViewGroup.MarginLayoutParams) ((ListView) listrootView.findViewById(android.R.id.list)).getLayoutParams()).setMargins(0, 0, 0, 80);

		    		ImageButton btnbutton=new ImageButton(this.getActivity());
		 	 		String codicebtn= global.getConfigurazione().getCodiciBtn();
		 	 		// The code string must split into at least totBtn tokens, otherwise indexing
		 	 		// by the button index throws ArrayIndexOutOfBoundsException.
		 	 		String [] vercodicebtn=SplitUsingTokenizer(codicebtn,"-");
		 	 		String codicebtnselezionato=vercodicebtn[index];
		 	 				
		 	 				
		 	 		// Code "5" is drawn highlighted, with a white icon on the theme colour; every
		 	 		// other code gets a grey icon on a dark background.
		 	 		if(codicebtnselezionato.equals("5")){
			    		String imadabecercare="icona"+codicebtnselezionato;
						// The icon is looked up by the name "icona" plus the code; getIdentifier
						// returns 0 when no such drawable exists.
						int identifier5 = this.getResources().getIdentifier(this.getActivity().getPackageName()+":drawable/"+imadabecercare,null,null);
						btnbutton.setColorFilter(Color.argb(255, 255, 255, 255));
						btnbutton.setImageResource(identifier5);
						//creao il colore in RGB
			    	    GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
			    	    		Color.rgb(r_b, g_b,b_b), Color.rgb(r_b, g_b, b_b) });
			    	    gradient2.setStroke(1, Color.rgb(r_b, g_b,  b_b));
			    	    btnbutton.setBackgroundDrawable(gradient2);  
		 	 		}else{
		 	 			String imadabecercare="icona"+codicebtnselezionato;
						int identifier5 = this.getResources().getIdentifier(this.getActivity().getPackageName()+":drawable/"+imadabecercare,null,null);
						btnbutton.setColorFilter(Color.argb(255, 190, 190, 190));
						btnbutton.setImageResource(identifier5);
						//creao il colore in RGB
			    	    GradientDrawable gradient2 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
			    	    		Color.rgb(37, 39, 42), Color.rgb(37, 39, 42) });
			    	    gradient2.setStroke(1, Color.rgb(37, 39, 42));
			    	    btnbutton.setBackgroundDrawable(gradient2);  
		 	 			
		 	 		}
		 	 		
		 	 		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.ALIGN_BOTTOM);
					p.leftMargin = 0+(larBtn*index);
					// Places the 80 px buttons at the bottom of the app area: appHeight 1280, nav
					// bar 96 and status bar 50 give a top margin of 1054.
					p.topMargin = appHeigthl-navBarHeigthl-statusBarHeigthl-80;
					
					p.width = larBtn;
					p.height = 80;
					// The tag carries the code to the click listener, which sends it to
					// MainActivity as "prossimavista".
					btnbutton.setTag(codicebtnselezionato);
		 	 		btnbutton.setOnClickListener(getOnClickDoSomething(btnbutton));
					
				    btnbutton.setLayoutParams(p);
					View pare3=new View(getActivity());
					
				    RelativeLayout ifootetBar = (RelativeLayout) listrootView.findViewById(R.id.layout);
				    ifootetBar.addView(btnbutton);
				    
		      
		      }

		}
	
	



	/**
	 * The listener reads the tag from the captured button rather than from the clicked view, and
	 * asks MainActivity for the view that matches that code.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button2){
		  return new View.OnClickListener() {
		 
		   @Override
		   public void onClick(View v) {
			   GlobalClass	global = (GlobalClass)getActivity().getApplicationContext();
			   int r_b= global.getR();
	    		 int g_b= global.getG();
	    		 int b_b= global.getB();
		
		String tag=(String)button2.getTag();
		    button2.setBackgroundColor(Color.LTGRAY);
		    // Of the two background calls, the theme colour set last is the one that stays.
		    button2.setBackgroundColor(Color.rgb( r_b,g_b, b_b));
		    System.out.println(tag);
		    //cambiare vista
			Context  rmContext=getActivity().getBaseContext();
			Intent cnlIntent=new Intent (rmContext,MainActivity.class);
			cnlIntent.putExtra("prossimavista", tag);
			startActivityForResult(cnlIntent,0);
		}

	  };
	}

	/**
	 * The espositore field is read when the button is clicked, not when the listener is built, so
	 * it reflects whatever onPostExecute last assigned.
	 */
	View.OnClickListener goSponsor(final ImageButton button){
		  return new View.OnClickListener() {
		 
		   @Override
		   public void onClick(View v) {
			   CellaTabella cellatabella=new CellaTabella(0, null, null, null, null, null, null, null, null,null);
			   Context  rmContext=getActivity().getBaseContext();
			   cnlIntent=new Intent (rmContext,SchedaEspositore.class);
			   cellatabella.setEspositore(espositore);
			   cnlIntent.putExtra("espositore", cellatabella);
			   startActivityForResult(cnlIntent,0);
		}

	  };
	}

	/**
	 * Row taps reach onListItemClick through ListFragment, so this callback is left empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

  
	
	  @Override
	    public void onListItemClick(ListView l, View v, int position, long id) {
	       
	    	   Place  valos=(Place)listaFiltrata.get(position);
	    	   // la riga del tipo (intestazione) non ha un luogo
	    	   if (valos == null) return;
	    		 GlobalClass global = (GlobalClass)getActivity().getApplicationContext();
	    	
 	    	 	// Drops the first character of gogomap before storing it, so "x12" becomes "12";
 	    	 	// an empty string throws StringIndexOutOfBoundsException.
 	    	 	global.setIdScanLoc(valos.getGogomap().substring(1,valos.getGogomap().length()));
 	    	 	global.setScanLocationName(valos.getNome());
 	    		Context  rmContext=getActivity().getBaseContext();
 				cnlIntent=new Intent (rmContext,ScanSelezionaVerso.class);
 				
 				// The place description travels as an extra, while the id and name go through
 				// GlobalClass.
 				cnlIntent.putExtra("nomeLuogo", valos.getDescrizione());
 				startActivityForResult(cnlIntent,0);

	    }
	  
	
	
	  /**
	   * mData mixes Place and Type entries in the order they were added, and mSeparatorsSet
	   * records the positions of the Type entries; the order of addItem and addSeparatorItem calls
	   * therefore fixes the row order.
	   */
	  class ListAdapter extends BaseAdapter {
		 
		    private static final int TYPE_ITEM = 0;
		    private static final int TYPE_SEPARATOR = 1;
		    private static final int TYPE_MAX_COUNT = 2;

		    protected ImageLoader imageLoader = ImageLoader.getInstance();
	   
	        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		    private ArrayList mData = new ArrayList();
		    private LayoutInflater mInflater;
		    /**
		     * Built from the fragment's context field when the adapter is created, which happens
		     * after onCreateView has set it.
		     */
		    ImageView sponsorimage2=new ImageView(context);
		    
		    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		    
		    public ListAdapter(Context context) {
		        mInflater =  (LayoutInflater) ScanLocation.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }
		    
		    public void caricaImmagine(){
		    	
		    	// Starts a load only once, only with an exhibitor present, only while online and
		    	// only for a non-empty URL; the result arrives in AnimateFirstDisplayListener.
		    	if ((caricato==false)&&(espositore!=null)&& (onLine)){
		    		if( !espositore.getUrl().equals("")){
		    			
		    				int heightimage=(configurazione.getAppHeigth()*60) / 1136;
		    	    	    Log.i("MyActivity","caricaimmagine");
		    					    
		    	    	    
		    			    imageLoader.displayImage(espositore.getUrl(), sponsorimage2, options, animateFirstListener);
		    			    
		    			    
		    		}
		    			    		    	   	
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
		        return mSeparatorsSet.contains(position) ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_VIDEO;
		    }

		    @Override
		    public int getViewTypeCount() {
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

		    /**
		     * Because view types are declared, ListView passes back only a convertView of the same
		     * type, so the ViewHolder found in its tag matches the layout. Text colour is set only
		     * when a row is first inflated.
		     */
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        final int type = getItemViewType(position);
		        
		        System.out.println("getView " + position + " " + convertView + " type = " + type);
		        
		        ViewHolder holder = null;
		        
		        if (convertView == null) {
		            holder = new ViewHolder();
		            switch (type) {
		               
		                case ITEM_VIEW_TYPE_VIDEO:
		                	// context holds the application context, so this cast reaches the same
		                	// GlobalClass used elsewhere.
		                	GlobalClass global= (GlobalClass)context;
		                	convertView=mInflater.inflate(R.layout.location_cella_luoghi_scan, null);
		                    holder.textView =(TextView) convertView.findViewById(R.id.location);
		                	holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
		              
		                    break;
		                case ITEM_VIEW_TYPE_SEPARATOR:
		                	
		                    convertView = mInflater.inflate(R.layout.separator_list_item, null);
		                    holder.textView = (TextView)convertView.findViewById(R.id.description);
		                    break;
		            }
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder)convertView.getTag();
		        }
		        
		        switch (type) {
		        
		            case ITEM_VIEW_TYPE_VIDEO:
		                 Place p = (Place) mData.get(position);
		                 
		                holder.textView.setText(p.getNome());
		                break;
		            case ITEM_VIEW_TYPE_SEPARATOR:
		                Type t=(Type) mData.get(position);
		                holder.textView.setText(t.getType());
		                break;
		        }
		        
		        return convertView;
		    }

		   
		}
	  /**
	   * displayedImages remembers URIs already shown; it is a synchronized list because the image
	   * loader may call back from more than one place.
	   */
	  private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		 
		        @Override
		        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		            if (loadedImage != null) {
		                ImageView imageView = (ImageView) view;
		                Log.i("MyActivity","immaginecaricata");
		                boolean firstDisplay = !displayedImages.contains(imageUri);
		                	// Setting caricato here stops caricaImmagine from requesting the image
		                	// again.
		                	caricato=true;
		                    FadeInBitmapDisplayer.animate(imageView, 500);
		                	displayedImages.add(imageUri);
		                	
		                	ImageView sponsorimage21=new ImageView(context);
		      	    	    
		    				// The banner height scales 60 px per 1136 px of app height, plus 80:
		    				// appHeight 1136 gives 140, and appHeight 1920 gives 115200/1136 = 101
		    				// with integer division, so 181.
		    				int heightimage=(configurazione.getAppHeigth()*60) / 1136;
		      	    	    sponsorimage21.setImageBitmap(loadedImage);
		      	    	    sponsorimage21.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{ 
		      	    	    Color.rgb(246, 242, 242),  Color.rgb(246, 242, 242) })); 
		      	    	    sponsorimage21.setAdjustViewBounds(true);
		    			    	    
		    			    	    RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    			    			p2.leftMargin = 0;
		    			    			p2.topMargin = 0;
		    			    			p2.addRule(RelativeLayout.ALIGN_BOTTOM);
		    			    			p2.width = configurazione.getAppWidth();
		    			    			p2.height = heightimage+80;
		    			    	    
		    			    		    sponsorimage21.setLayoutParams(p2);
		    			    			View pare32=new View(getActivity());
		    			    			
		    			    		    // The bitmap goes into a new view added to the root
		    			    		    // layout, not into sponsorimage2, so each completed load
		    			    		    // adds one more view.
		    			    		    RelativeLayout ifootetBar2 = (RelativeLayout) rootView.findViewById(R.id.layout);
		    			    		    ifootetBar2.addView(sponsorimage21);
		    			    		    
		      	    			// PER PROPORZIONI
		      	    			int height1 = loadedImage.getHeight();
		      	    		    int width1 = loadedImage.getWidth();
		      	    		    
		      	    		    float altezza=(float) configurazione.getAppWidth()/width1;
		      	    		  	int altezza2 =  Math.round( height1*altezza);
		            }
		        }
		 

		}
	  
	/**
	 * Raw AsyncTask: doInBackground only reads files into fields, and all view work waits for
	 * onPostExecute on the UI thread.
	 */
	class FillDataTask extends AsyncTask {
			
		@Override
		protected Object doInBackground(Object... arg0) {
			
			List<Place> listaPosti=new ArrayList();
			GlobalClass	global = (GlobalClass)context;
   		 	MappeParser mp=new MappeParser();
	    	String codevento=global.getCodNumEvento();
			// Both data files are named with the event code as a suffix, so each event keeps its
			// own copies.
			File file2 = new File(context.getFilesDir(), "mappe"+codevento);
			
			FileInputStream fis = null;
			 try {
				  fis = new FileInputStream(file2);
			 } catch (FileNotFoundException e) {
				e.printStackTrace();
			 }
			ObjectInputStream ois1 = null;
			try {
						 // Each stage runs only if the previous one succeeded; a failure is
						 // printed and the field keeps its earlier list.
						 if (fis != null) ois1 = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
			
						if (ois1 != null) listaType=(List) ois1.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			
			// program rooms, used to mark which places appear in the programs
			File file3 = new File(context.getFilesDir(), "ProgrammaLuoghi"+codevento);
			
			FileInputStream fis3 = null;
			 try {
				  fis3 = new FileInputStream(file3);
			 } catch (FileNotFoundException e) {
				e.printStackTrace();
			 }
			ObjectInputStream ois3 = null;
			try {
			 if (fis3 != null) ois3 = new ObjectInputStream(fis3);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
			
				if (ois3 != null) listaGiorno=(List) ois3.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			
			
			return true;
				

		}
		@Override
        protected void onPostExecute(Object result) {
			// The fragment may have been detached while the task ran; without an activity nothing
			// can be built.
			if (getActivity() == null) return;
          
			 AnimateFirstDisplayListener animateFirstListener1= new AnimateFirstDisplayListener();
				
				  ListAdapter adapter=new ListAdapter(getActivity().getBaseContext());
		  		for(int n=0;n<listaType.size();n++){
					 Type t=listaType.get(n);
					 // The null placeholder keeps listaFiltrata aligned with the separator row the
					 // adapter gets next.
					 listaFiltrata.add(null);
					 adapter.addSeparatorItem(t);
					List<Place> d=new ArrayList();
					List<String> luoghi=new ArrayList();
					
					// Only types with at least one exhibitor change espositore.
					if (t.getEspositori().size() >0){
					espositore=(Espositore) (t.getEspositori()).get(0); 
						}
					
					d=listaType.get(n).getPlaces();
		    for(int j=0;j<d.size();j++){
		    	 Place p1=d.get(j);
		    	 
	        	 String inome=p1.getNome();
	        	
	        	// cerca la corrispondenza  
	        	
	        	 
	        	 Iterator iteraListaGiorno=listaGiorno.iterator();
	        	 // Marks a place when any room on any day has the same name. The break leaves only
	        	 // the room loop of the current day, so later days are still scanned; the flag is
	        	 // only ever set to true here.
	        	 while(iteraListaGiorno.hasNext()){
	        		 
	        		
	        		 Giorno g=(Giorno) iteraListaGiorno.next();
	        		  List<Sala> listast=(List<Sala>) g.getSale();
	        		 
	        		  Iterator it2=listast.iterator();
	        		  
	        		  
	        		  while(it2.hasNext()){
	        			  Sala dp=(Sala)it2.next();
	        			  String placsala=dp.getDescluogo();
	        			  String placg=dp.getName();
	        			  if(placg.equals(inome) ){
	        				  p1.setFindplace(true);
	        				  
	        				  break;
	        			  			}

	        			 
	        		  						} 
	        	 																		}
		     	    		// The place row is added to the adapter and to listaFiltrata together,
		     	    		// keeping their positions equal.
		     	    		adapter.addItem(p1);
		        	 listaFiltrata.add(p1);
		        	 
		    			}
	        	
			
			
								}
		pLista=(ListView) rootView.findViewById(android.R.id.list);
		((ViewGroup.MarginLayoutParams) pLista.getLayoutParams()).setMargins(0, 0, 0, 0);
		setListAdapter(adapter);
		
        dialog.dismiss();
		}
 	
}
	
	/**
	 * getView fills only textView; it is stored in each row's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
	    
	    public TextView  textView2 ;
	    
		public TextView textView;
	    public ImageView image1;
	    public TextView textView3;
	    public TextView textView4;
	}
	
	

}
