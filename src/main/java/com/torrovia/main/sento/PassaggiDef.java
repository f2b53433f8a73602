/*
 * Shows the passage records for the current event and user as a list, newest first. onCreate
 * checks that the app configuration is loaded, otherwise starting the app's launch activity
 * instead. When it is loaded, onCreate colours the action bar, records whether the device is
 * online, shows a progress dialog and starts FillDataTask. The task either parses the passage XML
 * from the network or reads a serialized list from internal storage into listaPassaggi.
 * onPostExecute sorts that list, feeds it to a TabellaAdapter and dismisses the dialog; each row
 * shows location, reformatted time and a colour-coded direction badge.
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
import com.torrovia.parser.Passages.PassaggioParser;
import com.torrovia.parser.Passages.PassaggioT;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Row taps arrive through ListActivity's onListItemClick; the onItemClick implementation is empty.
 */
public class PassaggiDef extends ListActivity implements AdapterView.OnItemClickListener {
	
	

	public Intent cnlIntent=null;
	CercaConnessione connessione=new CercaConnessione();
	/**
	 * Set in onCreate from CercaConnessione.isOnline before FillDataTask starts; the task and
	 * onResume both read it to choose between the network and the cached file.
	 */
	boolean onLine=false;
	GlobalClass configurazione=null;
	List<StoredFiles> listaDownload=new ArrayList<StoredFiles>();
	ImageView headerimage=null;
	Bitmap imageB=null;
	
	RelatoreBio aRelatoreBio=null;
	CellaTabella cella=null;
	private ProgressDialog dialog;
	public int TYPE_MAX_COUNT=-1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<CellaTabella> listaCelle=new ArrayList<CellaTabella>();
	List<RelazioneProgramma> listaRelazioni=new ArrayList<RelazioneProgramma>();
	List<Attendee>listaRelatori=new ArrayList<Attendee>();
	/**
	 * Replaced wholesale by FillDataTask on its background thread. onPostExecute then sorts it in
	 * place, and the adapter reads rows from it by position.
	 */
	List<PassaggioT> listaPassaggi=new ArrayList<PassaggioT>();
	
	/**
	 * Static field, assigned only in onCreate's configured branch. FillDataTask and onResume use
	 * it to locate internal storage, so it must be set before either runs.
	 */
	static Context context;
	DisplayImageOptions options;
	/**
	 * RED, GREEN and BLUE are copied from GlobalClass in onCreate; the action bar colour is taken
	 * from the Configurazione strings instead.
	 */
	int RED=0;
	int GREEN=0;
	int BLUE=0;
	InputStream is;
	
	private TabellaAdapter adapter;

	
	
		/**
		 * Fades an image in over 500 ms the first time its URI finishes loading through this
		 * listener. The remembered URIs belong to the instance, so a new instance fades every
		 * image again.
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
	 * Holds a row's views. getView creates a fresh one on every call and fills only textView,
	 * textView2 and textView3.
	 */
	public static class ViewHolder {
		public TextView nomeR;
		public TextView cognomeR;
		ImageView badge;
		ImageView imageheader;
		ImageView sfondo;
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		ImageView filtro;
	}

	/**
	 * Items arrive through addItem, which notifies observers each time. getView, however, reads
	 * from listaPassaggi by position, so mData and listaPassaggi must hold the same items in the
	 * same order; onPostExecute adds them after sorting to keep that true.
	 */
	class TabellaAdapter extends BaseAdapter {
		private ArrayList mData = new ArrayList();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		DisplayImageOptions optionsrel;

		private LayoutInflater mInflater;
		protected ImageLoader imageLoader2 = ImageLoader.getInstance();

		

		public TabellaAdapter(Context context) {
			// The inflater comes from the enclosing activity's system service.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		public void addItem(final PassaggioT item) {
			mData.add(item);
			notifyDataSetChanged();
		}


		@Override
		public int getViewTypeCount() {
			// One view type per loaded passage, counted from the activity's list rather than
			// mData.
			return listaPassaggi.size();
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
			GlobalClass configurazione=(GlobalClass)getApplicationContext();
			optionsrel= new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.poligono) 
					.showImageForEmptyUri(R.drawable.poligono)
					.showImageOnFail(R.drawable.poligono)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.build();

			
		
			ViewHolder holder = new ViewHolder();
			
			PassaggioT s = null;
			s=listaPassaggi.get(position);
			
		// A new row is inflated on every call and convertView is not reused, so each row's views
		// are freshly bound.
		View rowView = mInflater.inflate(R.layout.passaggi_cella_passaggio, null);
					
			holder.textView = (TextView) rowView.findViewById(R.id.Sala);
			holder.textView2 = (TextView) rowView.findViewById(R.id.data);
			holder.textView3 = (TextView) rowView.findViewById(R.id.badge);
				holder.textView.setText(s.getLocationName()); 
				
				holder.textView3.setText(s.getDirection()); 
			
				
				// The stored text follows yyyy-MM-dd HH:mm:ss and is written back as dd/MM/yy
				// HH:mm:ss. The date fields are reversed, slashes replace dashes and the year
				// keeps only its last two digits, while the time part is unchanged.
				String timestamp=s.getDatetime();
			
				SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = null;
				try {
					date = input.parse(timestamp);
				} catch (ParseException e) {
					e.printStackTrace();
				}                 // parse input
				SimpleDateFormat output = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
				
				String nuovadata=output.format(date);
				
				holder.textView2.setText(nuovadata); 
				
			

				// Only the exact lowercase values in, out and in-out pick a badge colour; any
				// other direction keeps the layout's background. The checks are separate ifs, but
				// at most one can match.
				if (s.getDirection().equals("in")){
					holder.textView3.setBackgroundResource(R.color.in);
				}
				if (s.getDirection().equals("out")){
					holder.textView3.setBackgroundResource(R.color.out);
				}
				if (s.getDirection().equals("in-out")){
					holder.textView3.setBackgroundResource(R.color.in_out);
				}
			

			

		
			return rowView;

		
		}

		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}
	}
	
	/**
	 * Raw AsyncTask: doInBackground fills listaPassaggi and always returns true, then
	 * onPostExecute builds the list on the UI thread.
	 */
	class FillDataTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object... arg0) {
			GlobalClass bar=(GlobalClass)getApplicationContext();
			PassaggioParser passaggioParser=new PassaggioParser();
			
			if(onLine){
				try {
					// The query carries the event code, the language and the user id prefixed with
					// the letter a. A successful parse replaces listaPassaggi with the parser's
					// result.
					listaPassaggi=passaggioParser.carica("https://manage.eventhost.example/xml/passage.xml"+"?event_id="+bar.getCodNumEvento()+"&lang="+bar.getLanguage()+"&attendee_id="+"a"+bar.getUserGoGoId(), onLine, getApplicationContext());
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					String codEv = bar.getCodNumEvento();
					File fileb = new File(context.getFilesDir(), "passaggi" + codEv);
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(fileb);
					} catch (FileNotFoundException e3) {
						e3.printStackTrace();
					}
					ObjectInputStream ois = null;
					// Each stage runs only if the previous one produced a stream, so a missing or
					// unreadable file leaves listaPassaggi as it was.
					if (fis != null) {
						try {
							ois = new ObjectInputStream(fis);
						} catch (StreamCorruptedException e2) {
							e2.printStackTrace();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (ois != null) {
						try {
							try {
								// The file must hold a serialized List of PassaggioT.
								listaPassaggi = (List<PassaggioT>) ois.readObject();
							} catch (OptionalDataException e1) {
								e.printStackTrace();
							} catch (IOException e1) {
								e.printStackTrace();
							}
						} catch (ClassNotFoundException e1) {
							e.printStackTrace();
						}
					}
				} catch (SAXException e) {
					e.printStackTrace();
				}

			} else {
				// Offline, the cached file is the only source.
				String codEv = bar.getCodNumEvento();
				File fileb = new File(context.getFilesDir(), "passaggi" + codEv);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(fileb);
				} catch (FileNotFoundException e3) {
					e3.printStackTrace();
				}
				ObjectInputStream ois = null;
				if (fis != null) {
					try {
						ois = new ObjectInputStream(fis);
					} catch (StreamCorruptedException e2) {
						e2.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				if (ois != null) {
					try {
						try {
							listaPassaggi = (List<PassaggioT>) ois.readObject();
						} catch (OptionalDataException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}
			}



		
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
			// Sorts descending on the raw datetime text. With the yyyy-MM-dd HH:mm:ss layout, text
			// order matches time order, so the newest passage comes first. For example, 10:05:00
			// sorts above 09:59:59 on the same day because its first character 1 beats 0.
			Comparator reverser = Collections.reverseOrder(new Comparator<PassaggioT>() {
				@Override
				public int compare(PassaggioT first, PassaggioT second) {
					return first.getDatetime().compareTo(second.getDatetime());
				}
			});
			Collections.sort(listaPassaggi, reverser);
			for (int i = 0; i < listaPassaggi.size(); i++) {
				adapter.addItem(listaPassaggi.get(i));
			}
			// With no passages no adapter is set and the list stays empty. The progress dialog is
			// dismissed either way.
			if (listaPassaggi.size() > 0) {
				setListAdapter(adapter);

			}
			dialog.dismiss();

		}
}
	
	@Override
	public void onResume(){
		super.onResume();
		GlobalClass bamS=(GlobalClass)getApplicationContext();
		// Runs only when a configuration is loaded, getAskU returns true and the device was online
		// at creation. The stored localprog value for the event then goes to CheckUpdate; a failed
		// read passes null.
		if(bamS.getConfigurazione()!=null && bamS.getAskU() && onLine){
		String locpro = null;
		try {
			String codEv=bamS.getCodNumEvento();
			locpro=(String)InternalStorage.readObject(context, "localprog"+codEv);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		new CheckUpdate(PassaggiDef.context,onLine,getFragmentManager(),locpro,this).CheckVal();

		}
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        GlobalClass tracker=(GlobalClass)getApplicationContext();
	    Configurazione configurazione=tracker.getConfigurazione();

		// Paired with reportActivityStop in onStop so Google Analytics sees the screen's visible
		// span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

@Override
public void onStop()
{
    super.onStop();
    GoogleAnalytics.getInstance(this).reportActivityStop(this);

}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		//Back e titolo in altro con ActionBar
		
				getActionBar().setDisplayHomeAsUpEnabled(true);
				// The title is set, then read back and wrapped in a span so it renders white on
				// the coloured bar.
				getActionBar().setTitle("Back");
				Spannable text = new SpannableString(getActionBar().getTitle());
				text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				getActionBar().setTitle(text);

		GlobalClass barconfig=(GlobalClass)getApplicationContext();
		RED=barconfig.getR();
		GREEN=barconfig.getG();
		BLUE=barconfig.getB();
		
		
		Configurazione configurazione=barconfig.getConfigurazione();
		String codNumEvento=barconfig.getCodNumEvento();

		
		File listaDownloadfile=new File(getApplicationContext().getFilesDir(),"listaDownload"+codNumEvento);
		
		
		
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
		// Without a loaded configuration no passages are loaded; the app's launch activity is
		// started with FLAG_ACTIVITY_CLEAR_TOP instead.
		if(configurazione==null){
			Intent in = getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		 in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(in);
		}
		else{
			// The configuration stores the bar colour as decimal strings; a non-numeric value
			// throws NumberFormatException here.
			int r=Integer.parseInt(configurazione.getR());
			int g=Integer.parseInt(configurazione.getG());
			int b=Integer.parseInt(configurazione.getB());
			//sfondo per actionbar

			
			GradientDrawable backgroundgrad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
					new int[] {Color.rgb(r, g, b), Color.rgb(r, g, b)});
			// Both gradient stops use the same colour, so the bar is a solid fill.
			getActionBar().setBackgroundDrawable(backgroundgrad);

			 // Set before the task starts, because FillDataTask reads the static context for its
			 // files directory.
			 context=getApplicationContext();
			
			onLine=CercaConnessione.isOnline(context);		
			 FillDataTask  aDownloadData=new FillDataTask(); 

		//GoogleAnalyitics
		     try {
		            // Analytics errors are caught and shown only as a toast, so they do not stop
		            // the data load.
		            Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
		            t.setScreenName(barconfig.getCodNumEvento()+"-Passages");
		            t.send(new HitBuilders.ScreenViewBuilder().build());
		        } catch (Exception e) {
		            Toast.makeText(getApplicationContext(),"Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		        // Shown before execute and dismissed in onPostExecute, so it covers the screen
		        // until the list is ready.
		        dialog=ProgressDialog.show(PassaggiDef.this,"Loading...","Please Wait ...",true);

			aDownloadData.execute();

		}
	}
	/**
	 * Splits on any single character of delimiters and drops empty tokens. For example, subject
	 * a,,b;c with delimiters ,; gives a, b, c. The list's initial capacity is the subject length,
	 * which is an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer stringTokenizer = new StringTokenizer(subject, delimiters);
		ArrayList<String> temp = new ArrayList<String>(subject.length());
		while (stringTokenizer.hasMoreTokens()) {
			temp.add(stringTokenizer.nextToken());
		}
		return temp.toArray(new String[0]);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // The action bar's home arrow behaves like the back button.
	        onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
    
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions outside listaCelle are ignored.
		if (position < 0 || position >= listaCelle.size()) {
			return;
		}
		// The cell's type string selects one action below. The checks are separate ifs on distinct
		// values, so at most one runs.
		CellaTabella cellasingola=listaCelle.get(position);

		if(cellasingola.getTipoCella().equals("cellarelazione") ){

			CellaTabella cellarel=new CellaTabella(0,null, null, null, null,null,null,null,null,null);
			RelazioneProgramma relazioneProgramma=cellasingola.getRelazioneProgramma();
			
			Context context=getBaseContext();
			cnlIntent=new Intent(context, SchedaRelazione.class);
			cellarel.setRelazioneProgramma(relazioneProgramma);
				// The whole cell, not only its RelazioneProgramma, goes to SchedaRelazione under
				// the key relazione.
				cnlIntent.putExtra("relazione", cellasingola);
				startActivityForResult(cnlIntent,0);	

		}
		
			
			//apri browser per sito web
			if (cellasingola.getTipoCella().equals("web") ){
				Intent webint=new 	Intent(Intent.ACTION_VIEW, Uri.parse(cellasingola.getRelatorebio().getWeb()));
				startActivity(webint);
			}
			//apri client mail
			if (cellasingola.getTipoCella().equals("mail") ){
				//Parte per invio mail
				Intent mailint=new Intent(Intent.ACTION_VIEW);
				// The mail draft has a fixed subject, a blank body and no recipient.
				mailint.setData(Uri.parse("mailto:?subject=Information&body= "));
				startActivity(mailint);
			}
			if(cellasingola.getTipoCella().equals("twitter")){
				Intent twitterview=new 	Intent(Intent.ACTION_VIEW, Uri.parse(cellasingola.getRelatorebio().getTwitter()));

				startActivity(twitterview);
			}
			if(cellasingola.getTipoCella().equals("fb")){
				Intent fbview=new 	Intent(Intent.ACTION_VIEW, Uri.parse(cellasingola.getRelatorebio().getFacebook()));
				startActivity(fbview);
			}
			if(cellasingola.getTipoCella().equals("link")){
				Intent linkview=new 	Intent(Intent.ACTION_VIEW, Uri.parse(cellasingola.getRelatorebio().getLinkedin()));
				startActivity(linkview);
			}
			if(cellasingola.getTipoCella().equals("google")){
				Intent googleview=new 	Intent(Intent.ACTION_VIEW, Uri.parse(cellasingola.getRelatorebio().getGoogle()));
				startActivity(googleview);
			}
			
		
			//operazioni per effettuare chiamata al ceullare del relatore
			//applicare alert dialog per chiedere se effettuare chiama o inviare
			//sms
			if (cellasingola.getTipoCella().equals("cell")){
				
				// The cell type offers a choice of dial or SMS, while the tel type below dials at
				// once.
				makeAndShowDialogBox(cellasingola).show();

				
			}
			if(cellasingola.getTipoCella().equals("tel")){
				Uri number = Uri.parse("tel:"+cellasingola.getRelatorebio().getTelefono());
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				startActivity(callIntent);
			}
			if(cellasingola.getTipoCella().equals("file")){
				GoGoFile files=cellasingola.getFile();
				
				StoredFiles fileDownloaded=new StoredFiles();
				
				
				
				GlobalClass codice=(GlobalClass)getApplicationContext();
				// The file is passed wrapped in a fresh CellaTabella under the key file.
				CellaTabella celda=new CellaTabella();
				celda.setFile(files);
			
					Context context=getBaseContext();		
					Intent openint=new Intent(context, OpenFile.class);
					openint.putExtra("file", celda);
					startActivityForResult(openint,0);	
			}
			}

		
	
	 
	/**
	 * Builds a fixed question dialog whose two buttons only close it; the message argument is not
	 * shown.
	 */
	private AlertDialog AlertBox( String mymessage )
	{


	    return new AlertDialog.Builder(this)
	    .setTitle("Question")      
	    .setMessage("Please choose an option?")
	    .setIcon(R.drawable.icona_alert)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int whichButton)
	        {


	        }
	    })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int whichButton)
	        {

				
	        }
	    })
	    .create();
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    }
    
    
	/**
	 * Returns a created but unshown dialog, and the caller shows it. Call opens the dialer and SMS
	 * opens a message composer, both for the number from getRelatorebio().getCellulare().
	 */
	private AlertDialog makeAndShowDialogBox(final CellaTabella aCella){

	    return new AlertDialog.Builder(this).setTitle("Question").setMessage("Please choose an option?")
	    .setIcon(R.drawable.icona_alert)
	    .setPositiveButton("Call", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	Uri number = Uri.parse("tel:"+aCella.getRelatorebio().getCellulare());
				Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
				startActivity(callIntent);
	        }
	    })
	    .setNegativeButton("SMS", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        	
				Uri sms=Uri.parse("smsto:"+aCella.getRelatorebio().getCellulare());
				Intent sms_intent= new Intent(Intent.ACTION_SENDTO, sms);
				startActivity(sms_intent);

	        }
	    }).create();
	}
	
	
	/**
	 * Like CaricaImmagineRel, but the remembered URIs are static, so each image fades in only on
	 * its first display in the process, across all instances.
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

}
