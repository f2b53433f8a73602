/*
 * Lists the files attached to a RelatoreBio passed in the launching intent and opens the tapped
 * one in OpenFile. onCreate themes the action bar, logs an analytics screen view and shows a
 * progress dialog. It then runs FillDataTask, whose onPostExecute fills a TabellaAdapter from
 * listaFiles and dismisses the dialog. onResume may check for program updates using the cached
 * program JSON, but only when a configuration is loaded, the askU flag is on and onCreate found
 * the device online. listaFiles is the shared source for the adapter rows, the view-type count and
 * click handling, so their positions line up.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class ElencoFiles extends ListActivity implements AdapterView.OnItemClickListener {
	
	public Intent cnlIntent = null;
	/**
	 * Static and assigned in onCreate; onResume passes it to InternalStorage and CheckUpdate,
	 * which works because onResume runs after onCreate.
	 */
	static Context context;
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine =false; 
	GlobalClass configurazione = null;
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	ImageView headerimage = null;
	Bitmap imageB = null;	
	InputStream is;
	RelatoreBio aRelatoreBio = null;
	CellaTabella cella = null;
	public int TYPE_MAX_COUNT = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	List<Attendee> listaRelatori = new ArrayList<Attendee>();
	/**
	 * Replaced in onCreate by the list from the "files" extra; adapter rows and list clicks both
	 * index into it.
	 */
	List<GoGoFile> listaFiles = new ArrayList<GoGoFile>();
	private ProgressDialog dialog;
	/**
	 * Theme colour channels taken from GlobalClass as ints in onCreate.
	 */
	int RED = 0;	
	int GREEN = 0;	
	int BLUE = 0;  
	private TabellaAdapter adapter;
	@Override
    public void onResume() {
		super.onResume();
		
	    GlobalClass globalVariable = (GlobalClass) getApplicationContext();	
	    Configurazione configurazione = globalVariable.getConfigurazione();  	    
	    	    
	    // onLine is only set in the configured branch of onCreate, so without a configuration the
	    // update check never runs.
	    if (configurazione!= null && globalVariable.getAskU() && onLine == true){	
			String jsonString = null;
	    	try {
	    		String anno2 = globalVariable.getCodNumEvento();
	    		// Cached program JSON is stored per event under "localprog" plus the event number;
	    		// if reading fails, jsonString stays null and is still passed on.
	    		jsonString  = (String) InternalStorage.readObject(context,"localprog"+anno2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			new CheckUpdate (context, onLine, getFragmentManager(), jsonString, this).CheckVal();
		}
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	 	
	    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	    globalVariable.getConfigurazione();
	      // Paired with reportActivityStop in onStop so analytics sees when this screen is
	      // visible.
	      GoogleAnalytics.getInstance(this).reportActivityStart(this);
	  }
	
	@Override
	public void onStop() {
	  super.onStop();
	  GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Back");
		Spannable text = new SpannableString(getActionBar().getTitle());          
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);
	  		
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		
		RED =  globalVariable.getR();
		GREEN = globalVariable.getG();
		BLUE =  globalVariable.getB();
		
		Configurazione configurazione = globalVariable.getConfigurazione();  	    
		String anno = globalVariable.getCodNumEvento();
		File listaDownload1 = new File(getApplicationContext().getFilesDir(), "listaDownload"+anno);
		RelatoreBio b = new RelatoreBio();
 		// The launching intent must carry a RelatoreBio under "files"; its file list becomes
 		// listaFiles.
 		b = (RelatoreBio) getIntent().getSerializableExtra("files"); 
		listaFiles = b.getListarelazionifiles();

	options = new DisplayImageOptions.Builder()    
        .showImageOnLoading(R.color.sfondo_cella)
        .showImageForEmptyUri(R.color.sfondo_cella)
        .showImageOnFail(R.color.sfondo_cella)
        .cacheInMemory(true) 
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(0)) 
        .build();
		setContentView(R.layout.schedaattendee);
		
		// Without a loaded configuration the launch activity is restarted with CLEAR_TOP and the
		// list is not built.
		if ( configurazione == null ){
			Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(i);
		} else {
    	    int r = Integer.parseInt(configurazione.getR());
    	    int g = Integer.parseInt(configurazione.getG());
    	    int b1 = Integer.parseInt(configurazione.getB());
    	    GradientDrawable gd = new GradientDrawable(
				    GradientDrawable.Orientation.BOTTOM_TOP,
				    new int[] {Color.rgb(r, g, b1), Color.rgb(r, g, b1)});
    	        	    
	   	    getActionBar().setBackgroundDrawable(gd);

	   	 context = getApplicationContext();

 		onLine = connessione.isOnline(context); 
 		try {
		        // Get tracker using global variable
		        Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();	
		        // Set screen name.
		        t.setScreenName(globalVariable.getCodNumEvento()+"-FileList");

		        // Send a screen view.
		        t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e2)
		{
			// Duration 1 is Toast.LENGTH_LONG; an analytics failure is shown to the user but does
			// not stop loading.
			Toast.makeText(getApplicationContext(), "Error" + e2.getMessage(), 1).show();
    	}	 
  		// The indeterminate dialog stays up until FillDataTask's onPostExecute dismisses it.
  		dialog = ProgressDialog.show(this, "Loading...", "Please Wait ...", true);		 				
  		new ElencoFiles.FillDataTask().execute();
			
		}
			
	}
	
	/**
	 * Each delimiter character splits, and consecutive delimiters produce no empty tokens.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrTkn = new ArrayList<String>(subject.length());
		
		while (strTkn.hasMoreTokens())
			arrTkn.add(strTkn.nextToken());

		return arrTkn.toArray(new String[0]);
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	 /**
	  * Rows were added in listaFiles order, so position selects the same file shown in the row; it
	  * is wrapped in a CellaTabella for OpenFile's "file" extra.
	  */
	 public void onListItemClick(ListView parent, View v, int position, long id) {
			 GoGoFile file = (GoGoFile) listaFiles.get(position);
 			StoredFiles aRelazioneFile = new StoredFiles();
			CellaTabella cella = new CellaTabella();
			cella.setFile(file);
			Context context2 = getBaseContext();
			Intent intento = new Intent(context2, OpenFile.class);
			intento.putExtra("file",cella);
		    ElencoFiles.this.startActivityForResult(intento, 0);
	  	} 

	 /**
	  * Both button handlers are empty, so Ok and Cancel only close the dialog.
	  */
	 private AlertDialog AlertBox( String message ){
			return new AlertDialog.Builder(ElencoFiles.this)
				.setTitle( "Question" )
				.setMessage( "Please choose an option?" )
				.setIcon(R.drawable.icona_alert)
				.setPositiveButton( "Ok", new DialogInterface.OnClickListener() 
					{ 
						public void onClick( DialogInterface dialog, int whichButton )
						{ 
						}
					}
				)
					.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() 
						{ 
								public void onClick( DialogInterface dialog, int whichButton )
								{ 
								}
						}
					)
						.create();
					}

	 /**
	  * Returns the dialog without showing it, so a caller must call show(); both buttons use the
	  * mobile number of the cell's RelatoreBio.
	  */
	 private AlertDialog makeAndShowDialogBox(final CellaTabella aCella ) {
		    return new AlertDialog.Builder(ElencoFiles.this)
		    .setTitle( "Question" )
			.setMessage( "Please choose an option?" )
			.setIcon(R.drawable.icona_alert)
			.setPositiveButton( "Call", new DialogInterface.OnClickListener() 
				{ 
					public void onClick( DialogInterface dialog, int whichButton )
					{ 
						Intent intent = new Intent(Intent.ACTION_DIAL); 
						// ACTION_DIAL only fills in the dialer, so no call starts without the user
						// confirming.
						intent.setData(Uri.parse("tel:"+aCella.getRelatorebio().getCellulare())); 
						startActivity(intent);
					}
				}
			)
				.setNegativeButton( "SMS", new DialogInterface.OnClickListener() 
					{ 
							public void onClick( DialogInterface dialog, int whichButton )
							{ 
								Uri uri = Uri.parse("smsto:"+aCella.getRelatorebio().getCellulare());
								Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
								startActivity(sms);
							}
					}
				)
					.create();  
		 
	 }
	 

	class FillDataTask extends AsyncTask<Object, Integer, Object> {

	    /**
	     * No background work is done; the task only defers building the adapter to onPostExecute
	     * on the main thread.
	     */
	    protected Object doInBackground(Object... params) {
	    	GlobalClass configurazione = (GlobalClass) getApplicationContext();	    	
		    return true;			
	    }
	      
	    protected void onPostExecute(Object result) {
    	TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
    	for (int i = 0; i < listaFiles.size(); i++) { 
    		adapter.addItem(listaFiles.get(i));

    	} 
    	// The adapter is attached only when there are files, which also keeps getViewTypeCount
    	// from reporting zero types to the ListView.
    	if(listaFiles.size()>0)
    	{ElencoFiles.this.setListAdapter(adapter);
    	}
          dialog.dismiss();	    
	   }

	 }  
	

	/**
	 * Rows are built from listaFiles by position, while mData only drives the row count.
	 */
	class TabellaAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private ArrayList mData = new ArrayList();

	    private TreeSet mSeparatorsSet = new TreeSet();
	    protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	    DisplayImageOptions optionsrel;
	    
	    public TabellaAdapter(Context elencoFiles) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		
		  public void addItem(GoGoFile item) {
			  mData.add(item); 
			  notifyDataSetChanged();
		  }

		@Override
		public int getViewTypeCount() {
		  // One view type per file, so no two rows share a type.
		  return listaFiles.size();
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
		 * A new row is inflated for every position and convertView is not reused. The label is
		 * shown when non-empty, otherwise the file name, with the file type underneath. getLabel
		 * must not return null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			GlobalClass configurazione = (GlobalClass) getApplicationContext();
			optionsrel = new DisplayImageOptions.Builder()
		    .showImageOnLoading(R.drawable.poligono)
		    .showImageForEmptyUri(R.drawable.poligono)
		    .showImageOnFail(R.drawable.poligono)
		    .cacheInMemory(true)
		    .cacheOnDisk(true) 
		    .considerExifParams(true)
		    .displayer(new RoundedBitmapDisplayer(
		    0))
		    .build();
			final ViewHolder holder;	
			
			
			holder = new ViewHolder();
			GoGoFile file = listaFiles.get(position);
	        
     		final LayoutInflater inflater = mInflater;

	                convertView = inflater.inflate(R.layout.cella_file, null);

	                holder.textView = (TextView) convertView.findViewById(R.id.orario);
	                holder.textView2 = (TextView) convertView.findViewById(R.id.location);

	                convertView.setTag(holder);
	                
				// Show the label when present, otherwise the file name
				if(!file.getLabel().equals("")){
					holder.textView.setText(file.getLabel());
					holder.textView2.setText(file.getType());
				}
				else
				{
					holder.textView.setText(file.getName());
					holder.textView2.setText(file.getType());
				}
				
	        return convertView;
		}

		private ImageLoadingListener CaricaImmagineRel() {
	        return null;
	}

	}

	/**
	 * The URI list is static and synchronized, so each image fades in over 500 ms only the first
	 * time any instance displays it; later loads appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	 * Same fade-in rule, but the list belongs to each instance, so a new listener animates every
	 * URI again.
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
	
	@Override
	public void onItemClick(AdapterView<?> unusedParent, View unusedView,
                         int position, long unusedId) {
          // Do nothing for now.
	}
	
	/**
	 * Holds row views for a cella_file row; getView fills only textView and textView2.
	 */
	public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView nomeR;
        public TextView cognomeR;
        public TextView textView3;
        ImageView imageheader;
        ImageView sfondo;
        ImageView filtro;
        ImageView badge;
    }

	}
