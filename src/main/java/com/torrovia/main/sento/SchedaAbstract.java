/*
 * Shows one abstract, passed in the launching intent, as a list of typed rows. onCreate colours
 * the action bar from the configured RGB strings, adds the bottom buttons, reads the CellaTabella
 * extra, shows a progress dialog and starts FillDataTask. That task builds listaCelle in the
 * background through creaListaCelle. Then, on the UI thread, it copies the cells into a
 * TabellaAdapter, sets it on the list and dismisses the dialog. getView chooses a layout from each
 * cell's type string and fills it from the abstract, and tapping a file row opens that file in
 * OpenFile. If no configuration is loaded, onCreate starts the app's launch intent instead.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.abstracts.Abstract;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SchedaAbstract extends ListActivity implements AdapterView.OnItemClickListener {
	
	 /**
	  * Created in onCreate just before FillDataTask starts, and dismissed in onPostExecute once
	  * the adapter has been set.
	  */
	 private  ProgressDialog dialog;
	 
	 public Intent cnlIntent = null;
	 
	 CercaConnessione connessione = new CercaConnessione();
	 /**
	  * Set from connessione.isOnline only in onCreate's configured branch, so it stays false when
	  * no configuration was loaded, and onResume then skips the update check.
	  */
	 boolean onLine = false;
	 /**
	  * Static, so every instance shares it. onCreate assigns the application context here before
	  * starting FillDataTask, whose doInBackground casts it to GlobalClass, and onResume passes it
	  * to InternalStorage and CheckUpdate.
	  */
	 static Context context;
	 
	 GlobalClass configurazione = null;
	 ImageView headerimage = null;
	 Bitmap imageB=null;
	 
	 RelatoreBio aRelatoreBio = null;
	
	 CellaTabella cella = null;
	 /**
	  * The Abstract taken from the incoming cell in onCreate; creaListaCelle reads every field it
	  * checks from this object, so it must be set before the task runs.
	  */
	 Abstract oggettoAttendee= null;
	 private TabellaAdapter adapter;
	 
	 InputStream is;
	 
	/**
	 * Stays -1 until creaListaCelle sets it to the number of cells it built. The adapter returns
	 * it from getViewTypeCount, and it is ready because the adapter is only created in
	 * onPostExecute.
	 */
	public int TYPE_MAX_COUNT = -1;
	
	
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 DisplayImageOptions options ;
	 
	 /**
	  * Filled by creaListaCelle on the background thread. The adapter's getView and
	  * onListItemClick both index into it by list position.
	  */
	 List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	 List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	 List<Attendee> listaRelatori = new ArrayList<Attendee>();
	
	 /**
	  * Runs the update check only when a configuration exists, the global askU flag is true and
	  * the device was online at creation.
	  */
	 @Override
	  public void onResume()
	  {  
	      super.onResume();  //Update activity
	      GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	      Configurazione config = globalVariable.getConfigurazione();
	      if (config != null){
	    	  Boolean checkU = globalVariable.getAskU();
	    	     	  
	    	  if (checkU && onLine) {
	 	    	 
	 	        String checkVal = null;
	 	    	try {
	 	    		String codiceconf = globalVariable.getCodNumEvento();
	 	    		// The cache key is "localprog" followed by the event code. If reading fails,
	 	    		// the exception is printed and checkVal stays null, and CheckUpdate still
	 	    		// receives it.
	 	    		checkVal = (String)InternalStorage.readObject(context, "localprog"+codiceconf);
	 			} catch (IOException e) {
	 				e.printStackTrace();
	 			} catch (ClassNotFoundException e) {
	 				e.printStackTrace();
	 			}
	 	        
	 	        CheckUpdate checks = new CheckUpdate(context, onLine, getFragmentManager(),checkVal, this);
	 	    	checks.CheckVal();
	    	  }
	      }
	  } 
	 
	 @Override
	    public void onStart() {
	        super.onStart();
	        GlobalClass globalVariable =  (GlobalClass) getApplicationContext();
	    	Configurazione aConf = globalVariable.getConfigurazione();
	    	
	        // Paired with reportActivityStop in onStop so analytics sees the screen's visible
	        // span.
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	 }
	  
	 @Override
	    public void onStop() {
	        super.onStop();
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }
	/** Called when the activity is first created. */
	    
	    @SuppressWarnings({ "unchecked", "rawtypes", "unused" })
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        // Order matters below: the content view is set before anything looks up views, context
	        // is assigned before the task that casts it, and the progress dialog exists before
	        // FillDataTask can dismiss it.
	        super.onCreate(savedInstanceState);
	        
	        
	        getActionBar().setDisplayHomeAsUpEnabled(true);
	        getActionBar().setTitle("Back");
	        // The span covers the whole title from 0 to its length, turning "Back" white on the
	        // coloured action bar.
	        Spannable text = new SpannableString(getActionBar().getTitle());
	        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	        getActionBar().setTitle(text);
	        
	        GlobalClass globalVariable =  (GlobalClass) getApplicationContext();
	    	Configurazione aConf = globalVariable.getConfigurazione();
	    
	    	
	    	// Loading, empty-URI and failed states all show the cell background colour. Images are
	    	// cached in memory and on disk, and a corner radius of 0 leaves them square.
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
				
	    	// With no configuration, the app's launch intent is started with
	    	// FLAG_ACTIVITY_CLEAR_TOP, and none of the screen setup in the else branch runs.
	    	if (aConf == null) {
	    		
	    		PackageManager pm = getBaseContext().getPackageManager();
		    	Intent intent = pm.getLaunchIntentForPackage(getBaseContext().getPackageName());
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
	    		
	    	}
	    	else {
	    	
	    		String stringacolore1= aConf.getR();
	    	    String stringacolore2= aConf.getG();
	    	    String stringacolore3= aConf.getB();
	    		
	    		
	    		// Each configured component must be a decimal integer string, or parseInt throws
	    		// NumberFormatException. Color.rgb takes 0 to 255; for example "200", "30" and
	    		// "30" give rgb(200,30,30).
	    		int r1 = Integer.parseInt(stringacolore1);
	    		int r2 = Integer.parseInt(stringacolore2);
	    		int r3 = Integer.parseInt(stringacolore3);
	    		
	    		
	        	// Both gradient stops use the same colour, so the action bar gets a solid fill.
	        	GradientDrawable gd = new GradientDrawable(
	                    GradientDrawable.Orientation.BOTTOM_TOP,
	                    new int[] {Color.rgb(r1,r2,r3),Color.rgb(r1,r2,r3)});
	    		getActionBar().setBackgroundDrawable(gd );
	    		
	        	context=getApplicationContext();
				
				onLine= connessione.isOnline(context);
	        	
				BottoniBassi creaBottoni = new BottoniBassi();
				creaBottoni.creaBottoniBassi(findViewById(android.R.id.content), getResources(), this);
				
				Intent i = getIntent();
				// The "abstract" extra must be a CellaTabella. Its abstract is copied into
				// oggettoAttendee only when it is non-null, and creaListaCelle depends on that
				// field.
				cella = (CellaTabella)i.getSerializableExtra("abstract");
				if ( cella.getSingleabstract() != null) {
				oggettoAttendee = cella.getSingleabstract();
				}
			
				dialog = ProgressDialog.show(this, "Loading...", "Please Wait ...", true);
	
				// Building the rows runs off the UI thread; onPostExecute then builds the adapter
				// and closes the dialog.
				new FillDataTask().execute();	
	    		
	    	}
			
		// The screen name is the event code, then "-Abstract: ", then the title; for example,
		// event code E1 and title T give "E1-Abstract: T". Any exception here is reported only as
		// a long toast starting with "Error".
		try {
			// Get tracker.
		    Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
		    Abstract attendee= cella.getSingleabstract();
		    // Set screen name.
		    
		    t.setScreenName(globalVariable.getCodNumEvento()+"-"+"Abstract: "+ attendee.getTitle());
		    
		    // Send a screen view.
		    t.send(new HitBuilders.ScreenViewBuilder().build());
			
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	    
	    
	    /**
	     * Splits at any of the delimiter characters and drops empty tokens, so "1-2--99" with "-"
	     * gives ["1","2","99"]. The list's initial capacity is the subject length, which is an
	     * upper bound on the token count.
	     */
	    public static String[] SplitUsingTokenizer(
	            String subject, String delimiters) {
	            StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	            ArrayList arrLis = new ArrayList(subject.length());

	            while (strTkn.hasMoreTokens()) {
	                arrLis.add(strTkn.nextToken());
	            }

	            return (String[]) arrLis.toArray(new String[0]);
	        }
	    
	    /**
	     * Lays out numeroPularti image buttons in a row along the bottom of R.id.layout, each one
	     * the full width divided by the count.
	     */
	    private void creaBottoniBassi() {

	    	
	    	GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	    	int itemColor1= globalVariable.getR();
			int itemColor2= globalVariable.getG();
			int itemColor3= globalVariable.getB();
	    	
	    	  int navBarHeight = globalVariable.getNavBarHeigth();
			  int screenWidth = globalVariable.getAppWidth();
			  int screenHeigth = globalVariable.getAppHeigth();
			  int statusBarHeigth = globalVariable.getStatusBarHeigth();
			  int numeroPularti = globalVariable.getTotBtn();
			  int mLeftMargin = 0;
				int h = screenHeigth;
				int l = screenWidth;
				  	
				  // button height scaled on an 800px reference screen
				  h=(80*h)/800;
			
				// Puts the buttons' top edge h pixels above the usable bottom, below the status
				// bar and above the navigation bar.
				int mtopMargin = screenHeigth-navBarHeight-statusBarHeigth-h;
				
				// Integer division, so with 1080 px and 5 buttons each is 216 px wide and the left
				// margins run 0, 216, 432, 648, 864.
				int mwidth = l/numeroPularti;
				int mwidth2 = l/numeroPularti;
				
				int replicaBtn = numeroPularti;
			
			
				for (int x = 0; x < replicaBtn; x++) {
			    	
					ListView mainlayout = (ListView) findViewById(android.R.id.list);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mainlayout.getLayoutParams();
					// Gives the list a bottom margin of h so its last rows sit above the button
					// strip rather than under it.
					mlp.setMargins(0, 0, 0, h);
					
					mainlayout.setDivider(null);
					
					ImageButton layout = new ImageButton(this);	
					
					String codbtn=  globalVariable.getConfigurazione().getCodiciBtn();
					
			    	// The dash-separated code string must hold at least numeroPularti codes, or
			    	// results[x] throws ArrayIndexOutOfBoundsException.
			    	String[] results= SplitUsingTokenizer(codbtn,"-");
				
				    String codicebottone = results[x];
				   
				   String nomelogo = "icona"+codicebottone;
				
				   // Resolves drawable "icona" plus the code by name; getIdentifier returns 0 when
				   // no such drawable exists.
				   int idtagimage = getResources().getIdentifier(getPackageName()+":drawable/" +nomelogo, null, null);
				   
				   // Code "99" gets a white icon on the configured colour. Every other code gets a
				   // grey icon on dark rgb(37,39,42).
				   if (codicebottone.equals("99")) {
					   
					   layout.setColorFilter(Color.argb(255, 255, 255, 255));
					   
					   layout.setImageResource(idtagimage);
					   
					   GradientDrawable gd = new GradientDrawable(
			                    GradientDrawable.Orientation.BOTTOM_TOP,
			                    new int[] {Color.rgb(itemColor1,itemColor2,itemColor3),Color.rgb(itemColor1,itemColor2,itemColor3)});
			                gd.setStroke(1, Color.rgb(itemColor1,itemColor2,itemColor3));
			                layout.setBackgroundDrawable(gd);
				   }
				   else {
					   
					   
					  layout.setColorFilter(Color.argb(255, 190, 190, 190));
				   
				   layout.setImageResource(idtagimage);
				   
				   GradientDrawable gd = new GradientDrawable(
		                    GradientDrawable.Orientation.BOTTOM_TOP,
		                    new int[] {Color.rgb(37,39,42),Color.rgb(37,39,42)});
		                gd.setStroke(1, Color.rgb(37,39,42));
		                layout.setBackgroundDrawable(gd);
				   }
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
		                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				 params.addRule(RelativeLayout.ALIGN_BOTTOM);
				
				params.leftMargin = mLeftMargin;
				mLeftMargin = mLeftMargin+mwidth2;
				
				params.topMargin =mtopMargin;	
				
				params.width =mwidth;
				params.height = h;
				
				// The tag carries the button code so the click listener can read it back.
				layout.setTag(codicebottone);
				layout.setOnClickListener(getOnClickDoSomething(layout));
				layout.setLayoutParams(params);
				
				 View v = new View(this);
		     
				 RelativeLayout bottiBassi = (RelativeLayout) findViewById(R.id.layout);
				 bottiBassi.addView(layout);
				
				}
		
	}
	    
	    /**
	     * The returned listener paints the button in the configured colour and starts MainActivity
	     * for result, request code 0, with the button code in extra "prossimavista".
	     */
	    View.OnClickListener getOnClickDoSomething(final ImageButton button) {        
	        return new View.OnClickListener() {           
	            @Override
	            public void onClick(View v) {  

	            	GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			    	int itemColor1= globalVariable.getR();
					int itemColor2= globalVariable.getG();
					int itemColor3= globalVariable.getB();
					
	            	String codicebottone = (String) button.getTag();
	            	button.setBackgroundColor(Color.LTGRAY);
	            	button.setBackgroundColor(Color.rgb(itemColor1,itemColor2,itemColor3));
	            	
	            	System.out.println(codicebottone);
	           
	            	Context context = getBaseContext();
					Intent i = new Intent(context, MainActivity.class);
					i.putExtra("prossimavista", codicebottone);
					
					startActivityForResult(i,0);
					
	            }
	        };
	    }
	       
	    /**
	     * Builds the rows in a fixed order: category, code, title and description, each only when
	     * its text is not "", then always a header, the authors, another header, and then one row
	     * per file. Each cell holds only its type and click flag, plus a file for file rows;
	     * getView reads the texts from the abstract later. Only file rows get click type "si". It
	     * always returns "ok".
	     */
	    private String creaListaCelle(){
	    	
			 Abstract aba = oggettoAttendee;
			 
			 List<GoGoFile> files = new ArrayList<GoGoFile>();
			// The empty list made on the line above is replaced by the abstract's own list, which
			// may be null.
			files	= aba.getFiles();
		
			 configurazione = (GlobalClass) getApplicationContext();
		    	String tipo = "";
		    	int raccogli=-1;
		    	
		    	// The comparison is with "" exactly, so a category of only spaces still gets a
		    	// row.
		    	if ( (aba.getCategory().equals(""))==false) {
		    	CellaTabella aCella = null;
		    	aCella = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
		    	tipo="category";
				   raccogli++;
		   		  aCella.setTipoCella(tipo);
		   		  aCella.setClickType("no");
		   		  listaCelle.add(aCella);
		     	}
		    	
		    	
			   if ( (aba.getCode().equals(""))==false) {
				   
				   CellaTabella aCella = null;
			    	aCella = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
				   tipo="codice";
				   raccogli++;
		   		  aCella.setTipoCella(tipo);
		   		  aCella.setClickType("no");
		   		  listaCelle.add(aCella);
			   }
			   
			   
			   if ( (aba.getTitle().equals(""))==false) {
				   
				   CellaTabella aCella = null;
			    	aCella = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
				   tipo="titolo";
				   raccogli++;
		   		  aCella.setTipoCella(tipo);
		   		  aCella.setClickType("no");
		   		  listaCelle.add(aCella);
			   }
			   
			   if ( (aba.getDescription().equals(""))==false) {
				   
				   CellaTabella aCella = null;
			    	aCella = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
				   tipo="descrizione";
				   raccogli++;
		   		  aCella.setTipoCella(tipo);
		   		  aCella.setClickType("no");
		   		  listaCelle.add(aCella);
					   }
			  
			 
			  
			    	// From here on, the header, authors and header rows are added whatever the
			    	// abstract contains.
			    	CellaTabella aCella = null;
			    	aCella = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
			  tipo="headertabella";
			  raccogli++;
	   		  aCella.setTipoCella(tipo);
	   		  aCella.setClickType("no");
	   		  listaCelle.add(aCella);
			   
	   		  
	   		 CellaTabella aCella2 = null;
		    	aCella2 = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
			   tipo="autori";
			   raccogli++;
	   		  aCella2.setTipoCella(tipo);
	   		  aCella2.setClickType("no");
	   		  listaCelle.add(aCella2);
			   
			   
			   CellaTabella aCella4 = null;
		    	aCella4 = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
			   tipo="headertabella";
			   raccogli++;
	   		  aCella4.setTipoCella(tipo);
	   		  aCella4.setClickType("no");
	   		  listaCelle.add(aCella4);
			 
			   
			   
			   // A null or empty file list adds no file rows.
			   if (files != null) {
				   if (files.size() > 0) {
			   for (int y = 0; y < files.size(); y++) {
					 
				   CellaTabella	aCella9 = new CellaTabella(0, null, null, null, null,  null, null, null, null, null);
				   tipo="file";
				   raccogli++;
		   		  aCella9.setTipoCella(tipo);
		   		  aCella9.setClickType("si");
		   		 aCella9.setFile(files.get(y));
		   	     listaCelle.add(aCella9);
				   
			   }
				   }
			   }
			  
		   		// Each added row raised raccogli from -1, so the final increment makes it equal to
		   		// the row count. Example: category, title and description plus two files: 3 + 3
		   		// fixed + 2 = 8 increments bring it to 7, and this one makes 8.
		   		raccogli++;
		   		TYPE_MAX_COUNT = raccogli;
		   	
		   		return "ok";
	    }
	    
	
	    @Override
		public  boolean onOptionsItemSelected(MenuItem item) {
	    	// The home button shows as an up arrow because onCreate enabled it, and here it acts
	    	// like Back.
	    	if ((item.getItemId())==android.R.id.home) {
	    		onBackPressed();
		        return true;
	    	}
	    	
	    	else {
	        return super.onOptionsItemSelected(item);
	    	}
	    	
	    	
	    }
	
	    @Override 
	    public void onListItemClick(ListView parent, View v, int position, long id) { 
	    		
	    	// The position lines up with listaCelle because onPostExecute added the cells to the
	    	// adapter in the same order.
	    	CellaTabella cella = listaCelle.get(position);
	    	String tipo = cella.getTipoCella();
	    	
	    	// Only file rows respond. The chosen file is wrapped in a new CellaTabella and sent to
	    	// OpenFile as extra "file", with request code 0.
	    	if (tipo.equals("file")) {
	    	 GoGoFile filescelto = cella.getFile();
	    	
	    	GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		   	CellaTabella celladainviare = new CellaTabella();
		   	 
		   	 celladainviare.setFile(filescelto);

		   	Context context = getBaseContext();
			Intent i = new Intent(context, OpenFile.class);
			i.putExtra("file",celladainviare);
			startActivityForResult(i,0);
			
	    	}
	    } 
	    
	    
	    /**
	     * Builds the dialog and returns it without calling show. "Call" opens the dialer with tel:
	     * plus the mobile number of the cell's relatorebio, and "SMS" opens messaging with smsto:
	     * plus the same number.
	     */
	    private AlertDialog makeAndShowDialogBox(final CellaTabella aCella) { 
	    AlertDialog myQuittingDialogBox =   
	    new AlertDialog.Builder(this)
	         //set message, title, and icon 
	        .setTitle("Question") 
	        .setMessage("Please choose an option?") 
	        
	        .setIcon(R.drawable.icona_alert)
	 
	        .setPositiveButton("Call", new DialogInterface.OnClickListener() { 
	       
	        public void onClick(DialogInterface dialog, int whichButton) { 
	        	Intent callIntent = new Intent(Intent.ACTION_DIAL); 
	        	callIntent.setData(Uri.parse("tel:"+aCella.getRelatorebio().getCellulare()));
	        	startActivity(callIntent);
	          } 
	        
	        }) 
	 
	 
	        .setNegativeButton("SMS", new DialogInterface.OnClickListener() { 
	 
	        public void onClick(DialogInterface dialog, int which) { 

		        	Uri uri = Uri.parse("smsto:"+aCella.getRelatorebio().getCellulare());
		        	Intent callIntent =new Intent(Intent.ACTION_SENDTO, uri); 
		        	startActivity(callIntent);
	        } 
	        }) 
	         
	       .create(); 
	    return myQuittingDialogBox; 
	 
	    }
	    
	    
	    /**
	     * Adapter for the abstract's rows. addCella fills mData, and getCount uses its size, but
	     * getView reads the cell at the same position from listaCelle, which holds the same cells
	     * in the same order.
	     */
	    class TabellaAdapter extends BaseAdapter {
			
	  	  private ArrayList mData = new ArrayList();
	  	 private LayoutInflater mInflater;
	  	  private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	  	 DisplayImageOptions optionsrel ;
	  	  protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	  	  private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	  	  /**
	  	   * new CaricaImmagineRel() creates an instance of the inner listener class below, not a
	  	   * call to the same-named method that returns null.
	  	   */
	  	  ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	  	
	  	  public TabellaAdapter(Context context) {
	  	      
	  	      mInflater = (LayoutInflater) SchedaAbstract.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	  }
		 
	      	  	
	  	  public void addCella(final CellaTabella item) {
	  	      mData.add(item);
	  	      // Refreshes the list each time, once per cell added in onPostExecute.
	  	      notifyDataSetChanged();
	  	  }

	  	@Override
	      public int getViewTypeCount() {
	          // Returns the row count that creaListaCelle computed, which is set before this
	          // adapter is created.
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
	  	   * Each call inflates a new row view for the position's cell type and then fills it.
	  	   */
	  	  @Override
	  	  public View getView(int position, View convertView, ViewGroup parent) {
	  			
	  		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	    	
	    	// Images in these rows would be rounded with radius 200 and show the placeholder
	    	// drawable while loading, when the URI is empty and on failure.
	    	optionsrel = new DisplayImageOptions.Builder()
	    	.showImageOnLoading(R.drawable.placeholder) 
	    	.showImageForEmptyUri(R.drawable.placeholder) 
	    	.showImageOnFail(R.drawable.placeholder) 
	    	.cacheInMemory(true) 
	    	.cacheOnDisk(true) 
	    	.considerExifParams(true) 
	    	.displayer(new RoundedBitmapDisplayer(200))
	    	.build();
	    	
	  		
	  		CellaTabella aCella = listaCelle.get(position);
	  		// The text comes from the activity's incoming cell, not from aCella, so every text row
	  		// shows that one abstract. Only file rows read aCella itself.
	  		Abstract aba = cella.getSingleabstract();
	  		View view = null;
	  		String tipo = listaCelle.get(position).getTipoCella();

	  		
	  		 System.out.println("getView " + position + " " + null
	  		          + " type = " + tipo);
	  		 
	  		 ViewHolder holder = new ViewHolder();
	  		 
	  		 

	  		// These == checks match because the type strings were set from string literals in
	  		// creaListaCelle, and Java interns identical literals into one instance.
	  		if (tipo=="category") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        
	  		        view = mInflater.inflate(R.layout.scheda_abstract_cella_category, null);
	  	    		holder.textView =  (TextView) view.findViewById(R.id.titolosessione);
	  	    		view.setTag(holder);
	  		}

	  		if (tipo=="codice") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        
	  		        view = mInflater.inflate(R.layout.scheda_abstract_cella_codice, null);
	  	    		holder.textView =  (TextView) view.findViewById(R.id.codice);
	  	    		view.setTag(holder);
	  		}
	  		
	  		if (tipo=="titolo") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        view = mInflater.inflate(R.layout.scheda_abstract_cella_titolo, null);
	  		        holder.textView =  (TextView) view.findViewById(R.id.titolosessione);
	  		      
	  	    		holder.textView2 =  (TextView) view.findViewById(R.id.etichettasessione);
	  	    		view.setTag(holder);
	  		}
	  
	  		if (tipo=="descrizione") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        
	  		        view = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
	  	    		holder.textView =  (TextView) view.findViewById(R.id.info);
	  	    		view.setTag(holder);
	  		}

	  		
	  		if (tipo=="spaziod") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        view = mInflater.inflate(R.layout.cella_spazio, null);
	  		        view.setTag(holder);
	  		}
	  		 
 
	  		if (tipo=="headertabella") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        view = mInflater.inflate(R.layout.separator_list_item, null);
	  	    		holder.textView =  (TextView) view.findViewById(R.id.description);
	  	    		view.setTag(holder);
	  		}

	  		
	  		
	  		 if (tipo=="autori") {
	  			    // inflate the proper layout
	  			        holder = new ViewHolder();
	  			        view = mInflater.inflate(R.layout.scheda_abstract_autori, null);
	  		    		holder.textView =  (TextView) view.findViewById(R.id.indirizzo);
	  		    		view.setTag(holder);
	  			}

	  		
	  		if (tipo=="chiusuratabella") {
	  		    // inflate the proper layout
	  		        holder = new ViewHolder();
	  		        view = mInflater.inflate(R.layout.cella_chiusura, null);
	  		        view.setTag(holder);
	  		}

	  		 if (tipo=="file") {
	  			    // inflate the proper layout
	  			        holder = new ViewHolder();
	  			        view = mInflater.inflate(R.layout.cella_file, null);
	  			        
	  			      holder.textView =  (TextView) view.findViewById(R.id.orario);
	  			    holder.textView2 =  (TextView) view.findViewById(R.id.location);
	  			    view.setTag(holder);
	  			}
	  		

	  		
	  		    // set the values
	  		 if (tipo=="category") {
	  			  holder.textView.setText(aba.getCategory());
	  		 }
	  		 
 		 if (tipo=="codice") {
	  			  holder.textView.setText(aba.getCode());
	  		 }
	  		 
	  		 if (tipo=="autori") {
			  		  
			  		  holder.textView.setText(aba.getAuthors());
			  		 
			  }

	  		 if (tipo=="titolo") {  
		  		   	  holder.textView2.setText("");
		  		  holder.textView.setText(aba.getTitle());
		     }
	  		 
	  		if (tipo=="descrizione") {  
					 // Linkify.ALL turns web addresses, email addresses, phone numbers and map
					 // addresses in the description into tappable links.
					 holder.textView.setAutoLinkMask(Linkify.ALL);
					 holder.textView.setClickable(true);
				   holder.textView.setText(aba.getDescription());
				   }
	  		 
	  		 
	  		 // The file's label is shown when it is not "", and otherwise its name; the second
	  		 // line always shows its type.
	  		 if (tipo=="file") {
	  				  
	  				  GoGoFile file = aCella.getFile();
	  				  if (file.getLabel().equals("") == false) {
	  				      holder.textView.setText(file.getLabel());
	  				    holder.textView2.setText(file.getType());
	  				  }
	  				  else {
	  					  holder.textView.setText(file.getName());
	  					  holder.textView2.setText(file.getType());
	  				  }
	  				 
	  				 
	  		    }
	  		return view;
	  	  }

	  	  private ImageLoadingListener CaricaImmagineRel() {
			 return null;
		 }
	  	  
	  	}
	    
	  

	    /**
	     * Holds a row's text views; textView2 is only filled in for title and file rows.
	     */
	    public static class ViewHolder {
	        public TextView textView;
	        public TextView textView2;
	        ImageView image;
	        ImageView imageheader;
	    }
	    
	    
	    
	    
	    /**
	     * Fades an image in over 500 ms the first time its URI finishes loading. The list is
	     * static, so each URI fades only once across all instances, and the synchronized list
	     * guards concurrent contains and add calls.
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
	     * Works like AnimateFirstDisplayListener, but the list belongs to each instance, so each
	     * listener fades a given URI only once.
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

		/**
		 * Does nothing; row taps on this screen reach onListItemClick.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	
			
		}
		
		/**
		 * A raw AsyncTask. doInBackground builds the cells off the UI thread, and onPostExecute
		 * runs on the UI thread, so TYPE_MAX_COUNT and listaCelle are complete before the adapter
		 * uses them.
		 */
		class FillDataTask extends AsyncTask {

			@Override
			protected Object doInBackground(Object... params) {

				// Relies on onCreate having assigned the static context before the task started.
				GlobalClass globalVariable = (GlobalClass) context;
				
			
				creaListaCelle();
				
				return true;
			}

			@Override
			protected void onPostExecute(Object result) {
				
				  // Cells are added in listaCelle order, which onListItemClick and getView rely on
				  // to map positions.
				  TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
	
				  for (int i = 0; i < listaCelle.size(); i++) {
			        
					adapter.addCella(listaCelle.get(i));
					}
		    
				  setListAdapter(adapter);

				// Closes the dialog shown in onCreate only after the list adapter is in place.
				dialog.dismiss();

			}
		}
	    
	    
	    
	}
