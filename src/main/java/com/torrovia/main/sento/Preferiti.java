/*
 * Shows the user's saved favourites and notes for the current event as a list fragment with two
 * tab buttons along the top. onCreateView builds the tabs, shows a progress dialog and starts
 * FillDataTask. That task reads both saved lists from internal storage, keyed by the event code,
 * and its onPostExecute, like the tab click listener, builds a ListAdapter from whichever list sel
 * names. A row tap looks up the same list by position and opens a detail screen with the entry
 * wrapped in a CellaTabella. onStart and onResume send the user to MainActivity when the
 * application has no configuration, and they share the mainAvviata flag so that one start cycle
 * launches it only once.
 */
package com.torrovia.main.sento;

import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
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

import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.notifiche.Notifica;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.espositori.Espositore;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Implements OnItemClickListener with an empty body; list taps are handled in onListItemClick.
 */
public class Preferiti extends ListFragment implements AdapterView.OnItemClickListener {
	
/**
 * Row view type values switched on in ListAdapter.getView; they equal the adapter's own TYPE_ITEM
 * and TYPE_SEPARATOR: 0 for a RelazioneProgramma row, 1 for a SessioneSala row.
 */
private static final int ITEM_VIEW_TYPE_VIDEO = 0;
private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
private static final int ITEM_VIEW_TYPE_COUNT = 2;
/**
 * Intent of the last detail screen opened; every tap overwrites it.
 */
public  Intent cnlIntent = null;
/**
 * Shown in onCreateView and dismissed by FillDataTask.onPostExecute.
 */
private ProgressDialog dialog;
Bundle bundle = null;
Activity attivitaL;
boolean onLine = false;
/**
 * Selected tab, "preferiti" or "note"; it chooses which list feeds the adapter and which list
 * onListItemClick looks up by position.
 */
String sel = "";
private ImageButton btn_back; 
Espositore espositore = null;
/**
 * Read by AnimateFirstDisplayListener; the assignments in onCreateView go to a local variable of
 * the same name, not to this field.
 */
GlobalClass configurazione = null;
List<Notifica> listaNotifiche = new ArrayList<Notifica>();
List listaConfig = null;
List listaFiltrata = null;
DisplayImageOptions options;
View rootView = null;
List<Place> listaFiltrata2 = new ArrayList<Place>();
List<ImageButton> listaBottoni = new ArrayList<ImageButton>();
int stabarheight;
int navbarheight;
int heightscreen;
int widthscreen;
int titlebarheight;
/**
 * Favourites as read from storage, a flat mix of RelazioneProgramma and SessioneSala entries; each
 * element becomes exactly one adapter row in the same order, so a list position indexes this list
 * directly.
 */
List<Object> risultato = new  ArrayList<Object>();
/**
 * Saved notes; each Nota's cella holds a SessioneSala or, when that is null, a RelazioneProgramma.
 */
List<Nota> risultato2 = new  ArrayList<Nota>();
/**
 * Set by onStart when it launches MainActivity, so that the onResume that follows does not launch
 * it again; onResume clears it.
 */
boolean mainAvviata = false;

	
	  @Override
		public void onResume() {
			super.onResume();
			
				GlobalClass configurazione = (GlobalClass)((Activity)getActivity()).getApplicationContext();
				if (configurazione.getConfigurazione() == null && !mainAvviata) { 
					   Context context = getActivity().getBaseContext();
	    			   Intent preferenzaStartUp = new Intent(context, MainActivity.class);
	    			   preferenzaStartUp.putExtra("prossimavista","0");
		               startActivityForResult(preferenzaStartUp, 0);
					}   
				mainAvviata = false;
		}
	
    @Override
	public void onStart() {
		super.onStart();
		
		GlobalClass configurazione = (GlobalClass)((Activity)getActivity()).getApplicationContext();
		if (configurazione.getConfigurazione() == null) {   //configurazione assente -> torna a MAIN
			   Context context = getActivity().getBaseContext();
			   Intent preferenzaStartUp = new Intent(context, MainActivity.class);
			   preferenzaStartUp.putExtra("prossimavista","0");
               startActivityForResult(preferenzaStartUp, 0);
               mainAvviata = true;
		}   
	}
    Context context = null;
    
	/**
	 * Order matters here: the context field must be set before FillDataTask starts, because the
	 * task reads storage through it, and the list margins set below replace the ones
	 * creaBottoniAlti sets.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Loading, empty and failed images all show the cell background colour; images are cached
		// in memory and on disk, and the zero radius keeps the corners square.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.color.sfondo_cella)
		.showImageForEmptyUri(R.color.sfondo_cella)
		.showImageOnFail(R.color.sfondo_cella)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		
		rootView = inflater.inflate(R.layout.locations, container,
				false);  

		GlobalClass configurazione = (GlobalClass)((Activity)getActivity()).getApplicationContext();
		// Coming from the profile screen, the navigation drawer is locked.
		if (configurazione.getMenuPrecendente().equals("profilo")) {
		   (((MainActivity)getActivity())).lockDrawer();
		}
	   stabarheight = configurazione.getStatusBarHeigth();
	   
	   GlobalClass monitor = (GlobalClass) this.getActivity().getApplicationContext();
	   // Stops the application-wide monitor and ranging while this list is shown.
	   monitor.stoppamonitor();
	   
	   GlobalClass ranging = (GlobalClass) this.getActivity().getApplicationContext();
	   ranging.stopparanging();
		
	   int totbottoni = configurazione.getTotBtn();
	   // Only decides whether tabs are drawn at all; creaBottoniAlti always draws two, whatever
	   // this count is.
	   if (totbottoni > 0)	
 	   this.creaBottoniAlti(rootView, getResources(), getActivity());
		
	   context = getActivity().getApplicationContext();	
	   configurazione = (GlobalClass)getActivity().getApplicationContext();
	   
	    // Records whether a network is connected or connecting at the moment the view is created.
	    ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);            //controlla se c'e' connessione
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())  
		onLine = true;
		else
		onLine = false;	
		

		ListView lista = ((ListView)rootView.findViewById(android.R.id.list));	
		   ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lista.getLayoutParams();
		   // Raw pixels: the top margin leaves room for the status bar plus the 63-pixel tab
		   // strip, and the bottom margin is 80; this replaces the margins creaBottoniAlti set
		   // just before.
		   mlp.setMargins(0,stabarheight+63, 0, 80);     
		
	   // Indeterminate dialog that stays open until onPostExecute dismisses it.
	   dialog = ProgressDialog.show(this.getActivity(), "Loading...", "Please wait...", true);
	   // A new view always starts on the favourites tab, which matches the dark tint
	   // creaBottoniAlti gives the first button.
	   sel = "preferiti";
	    configurazione = (GlobalClass)((Activity) getActivity()).getApplicationContext();
	    // Stored with this exact spelling; any comparison against the previous menu must use the
	    // same string.
	    configurazione.setMenuPrecendente("prefiti");
	   
		 // Reads both lists off the UI thread; the adapter is built afterwards in onPostExecute.
		 new FillDataTask().execute();	
	   
		return rootView;
	}
	
	 /**
	  * Splits on each of the characters in delim and drops empty tokens, so "a--b" with "-" gives
	  * {"a","b"} and an empty string gives an empty array; a null subject throws
	  * NullPointerException at the length call.
	  */
	 public static String[] SplitUsingTokenizer(String subjectString, String delim) {
         StringTokenizer stringTokenizer = new StringTokenizer(subjectString, delim);
         // The string's length is an upper bound on the token count, used here as the initial
         // capacity.
         ArrayList<String> monthsList = new ArrayList<String>(subjectString.length());

         while(stringTokenizer.hasMoreTokens()) {
             monthsList.add(stringTokenizer.nextToken());
         }

         return monthsList.toArray(new String[0]);
     }
	
	/**
	 * Adds two equal tab buttons side by side at the top of R.id.layout, then a grey 2-pixel rule
	 * under the strip. Each width is half the app width and the height scales 60 pixels per 800 of
	 * app height, so a 720 by 1280 app gets two 360 by 96 buttons at x 0 and x 360.
	 */
	public void creaBottoniAlti(View v, Resources res, Activity attivita) {
		
		attivitaL = attivita;
		GlobalClass configurazione = (GlobalClass)attivita.getApplicationContext();
		int navbarheight =  configurazione.getNavBarHeigth();	
		int totbottoni = 2;
		int larghezza =  configurazione.getAppWidth();
		int altezza =  configurazione.getAppHeigth();
        int x = 0;
        int dimx =  larghezza/totbottoni;
        // Multiplying before dividing means the integer division truncates only once.
        int dimy =  60*altezza/800;
        
        for (int i =0;i<totbottoni;i++) {
        	
        	ListView lista = ((ListView)v.findViewById(android.R.id.list));	
    		   ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lista.getLayoutParams();
    		   // Sets the list's bottom margin to the button height on each pass; onCreateView
    		   // overwrites it afterwards.
    		   mlp.setMargins(0,0, 0,  dimy); ;   
        	
            lista.setDivider(null);  
        	ImageButton ib = new ImageButton(attivita);
        	String[] codbottoni = this.SplitUsingTokenizer(configurazione.getConfigurazione().getCodiciBtn(), "-");

		     // The first button is the favourites tab and starts with the dark, selected tint; the
		     // second is the notes tab with the light, unselected tint.
		     if (i == 0) {
		     int resID = res.getIdentifier(attivita.getPackageName()+ ":drawable/" + "icona9", null, null);
		     ib.setColorFilter(Color.argb(255, 80, 80, 80));
		     ib.setImageResource(resID);
		    
		     int[] colors = {Color.rgb(255,255,255), Color.rgb(255,255,255)};
		     GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		     sd.setStroke(1, Color.rgb(255,255,255));  
		     // setBackground exists only from API 16, so older devices use the deprecated
		     // setBackgroundDrawable.
		     if (Build.VERSION.SDK_INT < 16) 
		      ib.setBackgroundDrawable(sd);
		     else
		      ib.setBackground(sd);  
		     this.listaBottoni.add(ib);
		     }
		     
		     if (i == 1) {
		     int resID = res.getIdentifier(attivita.getPackageName()+ ":drawable/" + "noteg", null, null);
		     ib.setColorFilter(Color.argb(255, 190, 190, 190));
		     ib.setImageResource(resID);
		     int[] colors = {Color.rgb(255,255,255), Color.rgb(255,255,255)};
		     GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		     sd.setStroke(1, Color.rgb(255,255,255));
		     if (Build.VERSION.SDK_INT < 16) 
				 ib.setBackgroundDrawable(sd); 
				 else
				 ib.setBackground(sd); 
		     this.listaBottoni.add(ib);
		     }
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		    rp.addRule(RelativeLayout.ALIGN_TOP);                        
            // Each button starts where the previous one ended, because x grows by dimx after it is
            // used.
            rp.leftMargin = x; 
            x = x + dimx;
            rp.topMargin = 0;
		    rp.width = dimx;
		    rp.height = dimy;
		    
		    // These tags must match the values the click listener compares with sel.
		    if (i == 0) {
		    ib.setTag("preferiti");
		    }  
		    if (i == 1) {
			ib.setTag("note");
			}
		    ib.setOnClickListener(getOnClickDoSomething(ib)); 
		    ib.setLayoutParams(rp); 
			View stacco = new View(attivita); 
			RelativeLayout r = (RelativeLayout) v.findViewById(R.id.layout);
			r.addView(ib);
	    }
        
        ImageView stacco = new ImageView(attivita); 
	    RelativeLayout.LayoutParams ip2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);        
	    ip2.leftMargin = 0;
	    // Same offset that onCreateView uses for the list's top margin, so the rule sits at the
	    // upper edge of the list.
	    ip2.topMargin = stabarheight + 63;
	    ip2.width = larghezza;
	    ip2.height = 2;  
	    stacco.setLayoutParams(ip2);
	    stacco.setBackgroundColor(Color.rgb(180,180,180));
	    RelativeLayout r = (RelativeLayout)v.findViewById(R.id.layout);
	    r.addView(stacco);
	      
	}	
	
	private ListAdapter adapter = null;
	
	/**
	 * Tapping a tab tints it dark, sets sel from its tag and tints every other button in
	 * listaBottoni light, then builds a fresh adapter from the lists already in memory without
	 * reading storage again.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button)  {
		return new View.OnClickListener() {
		    public void onClick(View v) { 
		    	   
		    	
		    	if (button.getTag().equals("preferiti")) {
		    		button.setColorFilter(Color.argb(255, 80, 80, 80));
		    		sel = "preferiti";
		    	}
		    	
		    	if (button.getTag().equals("note")) {
		    		button.setColorFilter(Color.argb(255, 80, 80, 80));
		    		sel = "note";
		    	}
		    	
		    	for (int i = 0; i<listaBottoni.size(); i++) {
		    		ImageButton image = new ImageButton(getActivity());
		    		image = listaBottoni.get(i);
		    		// Comparing each tag with sel leaves only the pressed button dark.
		    		if (!(image.getTag().equals(sel))) 
		    		image.setColorFilter(Color.argb(255, 190, 190, 190));
		    	}
				// Same rebuild as FillDataTask.onPostExecute; both must keep one row per element,
				// in order, because onListItemClick looks up risultato or risultato2 by row
				// position.
				if (sel.equals("preferiti")) {
					adapter = new ListAdapter(getActivity().getBaseContext());
			    	if (risultato != null) {
			    		for (int i = 0; i < risultato.size(); i++) {
			    			Object ogg = risultato.get(i);
			        		// Any element that is not a RelazioneProgramma is cast to
			        		// SessioneSala, so any other type in the stored list throws
			        		// ClassCastException.
			        		if (ogg instanceof RelazioneProgramma) {
			        		RelazioneProgramma rele = (RelazioneProgramma) ogg;
			        		adapter.addItem(rele);
			        		}
			        		else {
			        		SessioneSala sess = (SessioneSala) ogg;
			        		adapter.addSeparatorItem(sess);
			        		}    			
			        	}
			    	}
				}
				else{
					adapter = new ListAdapter(getActivity().getBaseContext());
					if (risultato2 != null) {
			    		for (int i = 0; i < risultato2.size(); i++) {
			    			Nota nota = risultato2.get(i);
			        		// A note with a session becomes a separator-type row; otherwise its
			        		// programme relation becomes a plain row.
			        		if (nota.getCella().getSessioneSala() == null) {
			        			RelazioneProgramma rele = nota.getCella().getRelazioneProgramma();
			        			adapter.addItem(rele);
			        		}
			        		else {
			            		SessioneSala sess = nota.getCella().getSessioneSala();
			            		adapter.addSeparatorItem(sess);
			        		} 			
			        	}
			    	}
				}
			
			   	setListAdapter(adapter); 
				adapter.notifyDataSetChanged();
		    }
		};
	}
 	
	
	/**
	 * Caches a row's child views in the row's tag; plain rows fill textView and textView2,
	 * separator rows also fill icona and sfondosessione, and nothing here fills textView3.
	 */
	public static class ViewHolder {
		public TextView textView;
		public ImageView icona;
		public TextView textView2;
		public TextView textView3;	
		public ImageView sfondosessione;
	}
	
	/**
	 * Empty body; list taps arrive through onListItemClick.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	  
	 /**
	  * Uses position directly on the list that sel names. Favourites open SchedaRelazione or
	  * SchedaSessione; notes open SchedaNota with type "r" for a relation or "s" for a session.
	  * Each time, the chosen object travels inside a CellaTabella built with a zero and nulls,
	  * with one field then set.
	  */
	 @Override
	   public void onListItemClick(ListView l, View v, int position, long id) {
		   
		if (this.sel.equals("preferiti")) {
			
		   Object ogg = this.risultato.get(position);
   		   if (ogg instanceof RelazioneProgramma) {
   		   CellaTabella partenza = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
 		   RelazioneProgramma rela = (RelazioneProgramma) ogg;
 		   Context context = getActivity().getBaseContext();
 		   cnlIntent = new Intent(context, SchedaRelazione.class);
		   partenza.setRelazioneProgramma(rela);
		   cnlIntent.putExtra("relazione", partenza);
		    startActivityForResult(cnlIntent, 0);
   		   }
   		   else {
   		   CellaTabella partenza = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
   		   SessioneSala sess = (SessioneSala) ogg;
	       partenza.setSessioneSala(sess);
   		   Context context = getActivity().getBaseContext();
		   cnlIntent = new Intent(context, SchedaSessione.class);
		   cnlIntent.putExtra("sessione", partenza);
   		   startActivityForResult(cnlIntent, 0);
  		   }
		}
		else {
			Nota nota = this.risultato2.get(position);
			if (nota.getCella().getSessioneSala() == null) {
				CellaTabella partenza = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				RelazioneProgramma rele = nota.getCella().getRelazioneProgramma();
				Context context = getActivity().getBaseContext();
				cnlIntent = new Intent(context, SchedaNota.class);
				partenza.setRelazioneProgramma(rele);
				cnlIntent.putExtra("nota", partenza);
				// The extra key is "nota" for both kinds; type "r" or "s" marks which field of the
				// cell was set.
				cnlIntent.putExtra("type", "r");
				startActivityForResult(cnlIntent, 0);
			}
			else {
				CellaTabella partenza = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				SessioneSala sess = nota.getCella().getSessioneSala();
				partenza.setSessioneSala(sess);
				Context context = getActivity().getBaseContext();
				cnlIntent = new Intent(context, SchedaNota.class);
				cnlIntent.putExtra("nota", partenza);
				cnlIntent.putExtra("type", "s");
				startActivityForResult(cnlIntent, 0);
			}
			
		}
   	   
	 }
	 
	    /**
	     * Returns a listener that opens SchedaEspositore with the espositore field wrapped in a
	     * new CellaTabella; the button argument is not read.
	     */
	    View.OnClickListener goSponsor(final ImageButton button)  {
		return new View.OnClickListener() {
	        public void onClick(View v) {
	        	   CellaTabella partenza = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
	              	partenza.setEspositore(espositore);
	            	Context context = getActivity().getBaseContext();
	              	cnlIntent = new Intent(context, SchedaEspositore.class);
	              	cnlIntent.putExtra("espositore", partenza);
	              	startActivityForResult(cnlIntent, 0);
	          }
	      };
	    }
	    
	    /**
	     * Shared Universal Image Loader instance; getView uses it for session header images.
	     */
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
		private EditText filterText = null;
	    
    	/**
    	 * On the first finished load of each URI it fades the image in and adds to R.id.layout a
    	 * full-width banner ImageButton that shows the bitmap and opens the sponsor screen on tap.
    	 * The banner is 60 pixels per 1136 of app height plus 80, so an app height of 1136 gives
    	 * 140.
    	 */
    	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
    		  
    	    	/**
    	    	 * URIs already shown by this listener instance; a later load of the same URI skips
    	    	 * the fade and the banner.
    	    	 */
    	    	final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    	    	@Override
    	    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {        
    	    			if (loadedImage != null) {      
    	    			ImageView imageView = (ImageView) view;        
    	    			boolean firstDisplay = !displayedImages.contains(imageUri);       
    	    			
    	    			if (firstDisplay) {
		    				FadeInBitmapDisplayer.animate(imageView, 500);             
		    				displayedImages.add(imageUri);           
		    				ImageButton ib = new ImageButton(context);
		    				int altezza =  configurazione.getAppHeigth();
		    				int dimy = 60*altezza/1136;
		    				ib.setImageBitmap(loadedImage); 
		    				ib.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Color.rgb(246,242,242), Color.rgb(246,242,242)}));
		    				ib.setAdjustViewBounds(true);
		    				 RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); 					    
		    				 rp.leftMargin = 0;
		    				 rp.topMargin = 0;
		    				 rp.addRule(RelativeLayout.ALIGN_BOTTOM);
		    				 rp.width = configurazione.getAppWidth();
		    				 rp.height = dimy +80; 
		    				 ib.setOnClickListener(goSponsor(ib)); 
		    				 ib.setLayoutParams(rp); 
		    				View stacco = new View(getActivity()); 
		    				RelativeLayout r = (RelativeLayout) rootView.findViewById(R.id.layout);
		    			 r.addView(ib);  
		    			 Bitmap bitmap = loadedImage;
		    			// Height the bitmap would have if scaled to the app width: a 640 by 100
		    			// bitmap at width 1080 gives 100 × 1.6875 = 168.75, rounded to 169.
		    			int altezzabitmap = bitmap.getHeight();
		    			int larghezzabitmap = bitmap.getWidth();
		    			int larghezzascreen = configurazione.getAppWidth();
		    			float laux = (float) larghezzascreen/larghezzabitmap;
		  			    float altezzaaux = altezzabitmap*laux;
		  			    int richiestaY = Math.round(altezzaaux);
		    			}  
		    		}
    	    	}
    	}
    	
    	
    	/**
    	 * Handles the header images of separator rows. Every non-null load sets the bitmap
    	 * centre-cropped; only the first load of a URI also fades it in and writes the view and
    	 * the bitmap to internal storage under "header" and "headerbitmap" plus the event code.
    	 */
    	private class AnimateFirstDisplayListener2 extends SimpleImageLoadingListener {
  		  
    	    	final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    	    	@Override
    	    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {        
    	    			if (loadedImage != null) {
    	    			
    	    	
    	    			ImageView imageView = (ImageView) view;        
    	    			boolean firstDisplay = !displayedImages.contains(imageUri);       
    	    			
    	    			if (firstDisplay) {
    	    				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	    				imageView.setAdjustViewBounds(false);
    	    				imageView.setImageBitmap(loadedImage); 
		    				FadeInBitmapDisplayer.animate(imageView, 500);        
		    				displayedImages.add(imageUri);        

		   				 // The context field holds the application context set in onCreateView,
		   				 // which is why the cast to GlobalClass holds.
		   				 String fullnamesecondo = ((GlobalClass) context).getCodNumEvento();
		   				 
		   				 try {
		   				 // If a write fails, the error is only logged and the image is still
		   				 // shown.
		   				 InternalStorage.writeObject(context, "header" + fullnamesecondo, view);
		   				 InternalStorage.writeObject(context, "headerbitmap" + fullnamesecondo, loadedImage);
		   				 }  catch (IOException e) {
		   					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    	    		imageView.setAdjustViewBounds(false);
		    	    		imageView.setImageBitmap(loadedImage); 
		   				    e.printStackTrace();
		   				 }
    	    			}  
    	    			// Runs for every non-null load, so a recycled row that shows a URI seen
    	    			// before still gets centre crop.
    	    			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    	    		imageView.setAdjustViewBounds(false);
	    	    		imageView.setImageBitmap(loadedImage); 
    	    	}
    	}
    } 
	
	/**
	 * Keeps rows in insertion order: plain rows for RelazioneProgramma, separator-style rows for
	 * SessioneSala, whose positions are kept in mSeparatorsSet. Every add notifies observers.
	 */
	class ListAdapter extends BaseAdapter {

		private ArrayList mData = new ArrayList();
		ImageLoadingListener animateFirstListener2 = new AnimateFirstDisplayListener2();
		/**
		 * Positions in mData of SessioneSala entries; entries are only appended, never removed, so
		 * the stored positions stay valid.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();
			   
		private LayoutInflater mInflater;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		
		
		   public ListAdapter(Context context) {			
			       // The inflater comes from the fragment's activity; the context argument is not
			       // read.
			       mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		   }
	
		   public void addItem(final RelazioneProgramma item) {
		        mData.add(item);
		        notifyDataSetChanged();
		    }

		    public void addSeparatorItem(final SessioneSala item) {
		        mData.add(item);
		        // save separator position
		        mSeparatorsSet.add(mData.size() - 1);
		        notifyDataSetChanged();
		    }

		    @Override
		    public int getItemViewType(int position) {
		        // A position in the set is a SessioneSala row; every other position is a
		        // RelazioneProgramma row.
		        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		    }

		    @Override
		    public int getViewTypeCount() {
		        // Two types, so that the ListView reuses a convertView only for a row of the same
		        // type and the cached holder fields fit.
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
		        // The position serves as the id, because rows are only appended.
		        return position;
		    }
		
		/**
		 * Both types inflate the same layout, but a separator holder also binds the icon and the
		 * background image; a recycled view reuses the holder in its tag. The switch uses the
		 * fragment's ITEM_VIEW_TYPE values, which equal this adapter's types.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ViewHolder holder3;
			int type = getItemViewType(position);
			    // Logs each call to standard output.
			    System.out.println("getView " + position + " " + convertView + " type = " + type);

			if (convertView == null) { 			
				
			holder3 = new ViewHolder();		        
				
				switch (type) {
		            case ITEM_VIEW_TYPE_VIDEO:
		            	convertView = mInflater.inflate(R.layout.scheda_preferiti_internotabella, null);
		            	holder3.textView = (TextView) convertView.findViewById(R.id.data);
			            holder3.textView2 =  (TextView) convertView.findViewById(R.id.title);
		                break;
		            case ITEM_VIEW_TYPE_SEPARATOR:
		            	convertView = mInflater.inflate(R.layout.scheda_preferiti_internotabella, null);
		            	holder3.textView = (TextView) convertView.findViewById(R.id.data);
			            holder3.textView2 =  (TextView) convertView.findViewById(R.id.title);
			            holder3.icona =  (ImageView) convertView.findViewById(R.id.imageView1);
			            holder3.sfondosessione =  (ImageView) convertView.findViewById(R.id.imageView8);
		                break;
		            }
		            convertView.setTag(holder3);
			    	
			} 
			else{
			holder3 = (ViewHolder) convertView.getTag();	
			}
			    switch (type) {
			    
			        case ITEM_VIEW_TYPE_VIDEO:      			        				    	   
			        	RelazioneProgramma dq = (RelazioneProgramma)this.mData.get(position);			    			
			        	holder3.textView.setText(dq.getData());		    	        		
			            holder3.textView2.setText(dq.getTitle());
			            break;
			            
			        case ITEM_VIEW_TYPE_SEPARATOR:		        	
			        	GlobalClass conf = (GlobalClass) getActivity().getApplicationContext();
			        	SessioneSala sessione = (SessioneSala) mData.get(position);
			        	// For "Game" events the date and the icon are hidden, and a non-empty
			        	// header URL loads at 30% opacity behind the text; this method never makes
			        	// these views visible again.
			        	if (conf.getTypeEvento().equals("Game")) {
			        		holder3.textView.setVisibility(View.INVISIBLE);
			        		holder3.icona.setVisibility(View.INVISIBLE);
			        		if (!(sessione.getHeader().equals(""))) {
			        		holder3.sfondosessione.setVisibility(View.VISIBLE);
			        			holder3.sfondosessione.setAlpha((float) 0.3);
			        			holder3.sfondosessione.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			        			imageLoader.displayImage(sessione.getHeader(),  holder3.sfondosessione, options, animateFirstListener2);	
			        		}
			        	}	
			        	holder3.textView.setText(sessione.getData());		     
			            holder3.textView2.setText(sessione.getTitle()); 
			            break;
			     } 
	   
			return convertView;
		}
  
	}

    /**
     * Loads favourites and notes off the UI thread, then builds and installs the adapter on the UI
     * thread.
     */
    class FillDataTask extends AsyncTask <Object, Object, Object> {
		 

		@Override
		protected Object doInBackground(Object... params) {
		
			try {
	   		 	// Each list is read in its own try block, so if one fails the other still loads;
	   		 	// on IOException or ClassNotFoundException the field keeps its previous value, an
	   		 	// empty list on the first run.
	   		 	String fullnamesecondo = ((GlobalClass) getActivity().getApplicationContext()).getCodNumEvento();
		   	 risultato = (List<Object>) InternalStorage.readObject(context, "preferiti" + fullnamesecondo); 
		   	
		   		 } catch (IOException e) {	   		 
		   		 		e.printStackTrace();
		   			} catch (ClassNotFoundException e) {
		   				e.printStackTrace();
		   			}
	   		 
			try  {
				String fullnamesecondo = ((GlobalClass) getActivity().getApplicationContext()).getCodNumEvento();
			   	 risultato2 = (List<Nota>) InternalStorage.readObject(context, "note" + fullnamesecondo); 	
		   	 	} catch (IOException e) {  
	   		 		e.printStackTrace();
	   			} catch (ClassNotFoundException e) {
	   				e.printStackTrace();
	   			}
		   	 
		   // onPostExecute does not read this result.
		   return true;

			}
		
		
		
		@Override
		protected void onPostExecute(Object lista) {
			// Once the fragment is detached there is no activity to build the adapter from, so
			// only the dialog is closed; dismiss can throw IllegalArgumentException when its
			// window is gone, and that is caught.
			if (getActivity() == null) {
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				return;
			}
			// Reads sel as it stands now, so a tab pressed during loading decides which list is
			// shown.
			if (sel.equals("preferiti")) {
				adapter = new ListAdapter(getActivity().getBaseContext());
		    	if (risultato != null) {
		    		for (int i = 0; i < risultato.size(); i++) {
		    			Object ogg = risultato.get(i);
		        		if (ogg instanceof RelazioneProgramma) {
		        		RelazioneProgramma rele = (RelazioneProgramma) ogg;
		        		adapter.addItem(rele);
		        		}
		        		else {
		        		SessioneSala sess = (SessioneSala) ogg;
		        		adapter.addSeparatorItem(sess);
		        		}    			
		        	}
		    	}
			}
			else{
				adapter = new ListAdapter(getActivity().getBaseContext());
				if (risultato2 != null) {
		    		for (int i = 0; i < risultato2.size(); i++) {
		    			Nota nota = risultato2.get(i);
		        		if (nota.getCella().getSessioneSala() == null) {
		        			RelazioneProgramma rele = nota.getCella().getRelazioneProgramma();
		        			adapter.addItem(rele);
		        		}
		        		else {
		            		SessioneSala sess = nota.getCella().getSessioneSala();
		            		adapter.addSeparatorItem(sess);
		        		} 			
		        	}
		    	}
			}
		
		   	setListAdapter(adapter); 
			adapter.notifyDataSetChanged();
			// Dismissed only after the adapter is installed, so the dialog covers the whole load.
			dialog.dismiss();
			GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
			
		}
		
		
	}

}
