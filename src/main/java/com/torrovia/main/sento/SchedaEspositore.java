/*
 * Shows a detail screen for the exhibitor passed in the launching intent under "espositore".
 * onCreate restores a stored download list, themes the action bar from the configured colour and
 * starts FillDataTask. FillDataTask builds listaCelle in the background, with one CellaTabella per
 * non-empty exhibitor field in a fixed order, then loads it into a TabellaAdapter on the UI
 * thread. TabellaAdapter.getView inflates a layout per cell type and fills it from the same
 * exhibitor. The logo and floor-map rows hand their loaded bitmaps to listeners that scale them
 * into holders remembered in shared fields. onListItemClick turns a tapped row's type into a dial,
 * browser, mail or map intent.
 */
package com.torrovia.main.sento;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Display;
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

import com.torrovia.parser.mappe.Place;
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
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SchedaEspositore extends ListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate to the application context. The static AnimateFirstDisplayListener and
	 * onListItemClick cast it to GlobalClass, so it must be assigned before either runs.
	 */
	static Context context;
	private TabellaAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Holds the intent most recently built by onListItemClick for an activity launch.
	 */
	public Intent cnlIntent = null;
	InputStream is;
	CercaConnessione connessione = new CercaConnessione();
	/**
	 * Snapshot of connectivity taken once in onCreate; getView reads it to decide whether to start
	 * the logo download.
	 */
	boolean onLine = false;
	/**
	 * Holder of the most recently bound logo row; CaricaImmagineSponsor writes its scaled bitmap
	 * here rather than into the view it is given.
	 */
	ViewHolder holdersponsor = null;
	/**
	 * Integer string copied from the exhibitor by getView before the map loads;
	 * CaricaImmagineSponsor2 parses it as the map row's pixel height.
	 */
	String map_height = null;
	/**
	 * Holder of the most recently bound map row, filled in by CaricaImmagineSponsor2.
	 */
	ViewHolder holdermappa = null;
	GlobalClass configurazione =null;
	/**
	 * Stays an empty list unless onCreate finds and deserializes the stored list for the current
	 * event.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	ImageView headerimage = null;
	Bitmap imageB = null;
	/**
	 * Exhibitor cell read from the intent; creaListaCelle, getView and onListItemClick all read
	 * their values from its Espositore.
	 */
	CellaTabella cella = null;
	/**
	 * Stays -1 until creaListaCelle sets it to the number of cells built; TabellaAdapter returns
	 * it as its view type count.
	 */
	public int TYPE_MAX_COUNT = -1;

	
	@Override
	public void onResume() 
	{
		// The configuration returned here is not used.
		super.onResume();
		((GlobalClass) getApplicationContext()).getConfigurazione();
		

    }
	@Override
	public void onStart() {
		super.onStart();

		((GlobalClass) getApplicationContext()).getConfigurazione();
	
		
		// Paired with reportActivityStop in onStop so analytics sees this activity's visible
		// lifetime.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		GlobalClass configurazioneg = ((GlobalClass) getApplicationContext());
		String codNumEvento = configurazioneg.getCodNumEvento();
		// The file name carries the event code, so each event keeps its own stored download list.
		File file = new File(getApplicationContext().getFilesDir(),
				"listaDownload" + codNumEvento);
		FileInputStream fis = null;
		// A missing file only prints a stack trace and leaves fis null, which skips both reads
		// below.
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		ObjectInputStream ois = null;
		
		if (fis != null) {
			try {
				ois = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		if (ois != null) {
			try {
				// On any read failure the error is printed and listaDownload keeps its initial
				// empty list.
				listaDownload = (List<StoredFiles>) ois.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Configurazione configurazione = configurazioneg.getConfigurazione();
		// Temporary title; it is replaced by "Back" once a configuration is found.
		getActionBar().setTitle("vista1");
		
		// INIZIALIZZO LE IMMAGINI
		options = new DisplayImageOptions.Builder().showImageOnLoading( R.color.sfondo_cella )
				.showImageForEmptyUri( R.color.sfondo_cella ).showImageOnFail( R.color.sfondo_cella ).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// Shows the cell background colour while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, and a rounding radius of 0 leaves corners square.
		optionsspo = new DisplayImageOptions.Builder().showImageOnLoading( R.color.sfondo_cella )
				.showImageForEmptyUri( R.color.sfondo_cella )
				.showImageOnFail( R.color.sfondo_cella )
				.cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).
				displayer(new RoundedBitmapDisplayer(0)).build();

		
		// With no loaded configuration the app's launch activity is started with CLEAR_TOP. No
		// layout is set and no data task runs in that case.
		if (configurazione == null) {
			Context context = getBaseContext();
			Intent i = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		} else {
			setContentView(R.layout.schedasessione);
			
			// Builds the bottom navigation bar on the content root through the separate
			// BottoniBassi helper.
			new BottoniBassi().creaBottoniBassi(this.findViewById(android.R.id.content), this.getResources(), this);
			context = getApplicationContext();
			// Checked only once here; getView reads this value and never rechecks it.
			onLine = connessione.isOnline(context);
			String stringr = configurazione.getR();
			String stringg = configurazione.getG();
			String stringb = configurazione.getB();
			// Each component string must parse as an int, or NumberFormatException is thrown.
			// Color.rgb expects values from 0 to 255.
			int ir = Integer.parseInt(stringr);
			int ig = Integer.parseInt(stringg);
			int ib = Integer.parseInt(stringb);

			// Both gradient stops are the same colour, so the bar is a solid fill.
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							Color.rgb(ir, ig, ib), Color.rgb(ir, ig, ib) });
			getActionBar().setBackgroundDrawable(gradient);

			getActionBar().setTitle("Back");

			// Wraps the whole title in a white span so it stays readable over the configured
			// background.
			Spannable text = new SpannableString(getActionBar().getTitle());
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getActionBar().setTitle(text);

			Intent intent = getIntent();
			// Must be read before FillDataTask starts, because creaListaCelle dereferences it.
			cella = (CellaTabella) intent.getSerializableExtra("espositore");

			// Sends a screen view named after the event and exhibitor, for example "12-Exhibitor:
			// Acme". Any exception here, including a missing exhibitor, is shown as a toast
			// instead of stopping onCreate.
			try {
				Tracker t = ((GlobalClass) getApplication())
						.getDefaultTracker();
				t.setScreenName(configurazioneg.getCodNumEvento()+"-Exhibitor: "+cella.getEspositore().getName());
				t.send(new HitBuilders.ScreenViewBuilder().build());

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Error" + e.getMessage(), Toast.LENGTH_LONG).show();
			}

			// The task runs only after cella has been set above.
			FillDataTask task = new FillDataTask();
			task.execute();

		}

	}

	/**
	 * Splits on any single delimiter character and drops empty tokens, so "1--2-" with "-" gives
	 * {"1","2"}. The list capacity uses the subject length as an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		while (strTkn.hasMoreTokens()) {
			arrLis.add(strTkn.nextToken());
		}
		return arrLis.toArray(new String[0]);
	}

	/**
	 * Lays out numBtn image buttons in one row along the bottom of R.id.layout, each 1/numBtn of
	 * the app width wide. Button height is 80 per 800 of app height, so an app height of 1600
	 * gives 160. numBtn must be non-zero for the width division.
	 */
	private void creaBottoniBassi() {
		GlobalClass gc = ((GlobalClass) getApplicationContext());

		int colorefrontale_r = gc.getR();
		int colorefrontale_g = gc.getG();
		int colorefrontale_b = gc.getB();
		int buttonHeigth = gc.getNavBarHeigth();
		int buttonWidth = gc.getAppWidth();
		int DEVICE_APP_HEIGHT = gc.getAppHeigth();
		int actionbar_heigth = gc.getStatusBarHeigth();
		int numBtn = gc.getTotBtn();
		int immagine_altezza = 80;
		int calcreaultimoundici = (DEVICE_APP_HEIGHT * immagine_altezza) / 800;

		// Example: a width of 1080 and 4 buttons gives 270 each, placed at left margins 0, 270,
		// 540 and 810.
		int divisore = buttonWidth / numBtn;
	
		int indicex = 0;
		for (int jc = 0; jc < numBtn; jc++) {

			// Reserves the button height as the list's bottom margin so the buttons do not cover
			// the last rows. The same values are applied on every iteration.
			ListView resultList = (ListView) findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) resultList
					.getLayoutParams();
			mlp.setMargins(0, 0, 0, calcreaultimoundici);
			resultList.setDivider(null);
			
			ImageButton ib = new ImageButton(this);

			// The button codes come from the configured "-" separated string. It needs at least
			// numBtn tokens, or indexing parts_btn throws.
			String[] parts_btn = SplitUsingTokenizer(gc.getConfigurazione().getCodiciBtn(), "-");
			String iconacodice = parts_btn[jc];

			// Code "99" is drawn highlighted, with a white icon on the configured colour. Every
			// other code gets a grey icon on a fixed dark background. The icon drawable is looked
			// up by the name "icona" plus the code.
			if(iconacodice.equals("99"))
			{
				String btnica = "icona" + iconacodice;
				int icona = getResources().getIdentifier(
						(this.getPackageName() + ":drawable/" + btnica), null, null);
				ib.setColorFilter(Color.argb(255, 255, 255, 255));
				ib.setImageResource(icona);
				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
								Color.rgb(colorefrontale_r,
										colorefrontale_g, colorefrontale_b),
										Color.rgb(colorefrontale_r, colorefrontale_g,
												colorefrontale_b) });
				
				gradient.setStroke(1, Color.rgb(colorefrontale_r,
						colorefrontale_g, colorefrontale_b));
			
				ib.setBackgroundDrawable(gradient);

			}
			else
			{
				String btnica = "icona" + iconacodice;
				int icona = getResources().getIdentifier(
						(this.getPackageName() + ":drawable/" + btnica), null, null);
				ib.setColorFilter(Color.argb(255, 190, 190, 190));
				ib.setImageResource(icona);
				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
								Color.rgb(37, 39,
										42), Color.rgb(37, 39,
												42) });
				
				gradient.setStroke(1, Color.rgb(37, 39,
						42));
			
				ib.setBackgroundDrawable(gradient);

			}


	
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM);
			lp.leftMargin = indicex;
			indicex += divisore;

			// Places the button just above the navigation bar: app height minus nav bar height,
			// status bar height and the button's own height.
			lp.topMargin = (DEVICE_APP_HEIGHT - buttonHeigth - actionbar_heigth - calcreaultimoundici );
			lp.width = divisore;
			lp.height = calcreaultimoundici;
			// The code stored in the tag becomes the "prossimavista" extra when the button is
			// clicked.
			ib.setTag(iconacodice);
			ib.setOnClickListener(getOnClickDoSomething(ib));
			ib.setLayoutParams(lp);
		
			View view = new View(this);

			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout);

			relativeLayout.addView(ib);
		}

	}

	/**
	 * The click handler opens MainActivity with the tapped button's code as "prossimavista". The
	 * second background call immediately replaces the light grey, so the button ends up in the
	 * configured colour.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				GlobalClass gc = ((GlobalClass) getApplicationContext());
				int colorefrontale_r = gc.getR();
				int colorefrontale_g = gc.getG();
				int colorefrontale_b = gc.getB();
				String prossimavista = (String) button.getTag();
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(colorefrontale_r,
						colorefrontale_g, colorefrontale_b));
				System.out.println(prossimavista);
				Context context = getBaseContext();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("prossimavista", prossimavista);

				startActivityForResult(intent, 0);
			}
		};
	}

	/**
	 * Builds the cells off the main thread, then creates and fills the adapter on the UI thread in
	 * onPostExecute.
	 */
	class FillDataTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... arg0) {
			// load the data
			creaListaCelle();
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

			// This local adapter is the one passed to setListAdapter; the adapter field is not
			// assigned here.
			TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
			// mData receives the same cells in the same order as listaCelle. getView indexes
			// listaCelle directly, and mData sets the row count.
			for (int i = 0; i < listaCelle.size(); i++) {
				adapter.addCella(listaCelle.get(i));
			}
			setListAdapter(adapter);
		}
	}

	/**
	 * Caches row views: textView for text rows, image for the logo and map rows, imageheader for
	 * the icon on link rows.
	 */
	public static class ViewHolder {
		public TextView textView;
		ImageView image;
		ImageView imageheader;

	}

	/**
	 * Both fields hold the same ImageLoader singleton.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
	DisplayImageOptions options;
	DisplayImageOptions optionsspo;
	/**
	 * Row position equals index in this list, which both getView and onListItemClick rely on.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();

	/**
	 * Appends one cell per non-empty exhibitor field in a fixed order: logo URL, name, label,
	 * position, floor image, description, mobile, phone, web, mail, twitter, facebook, linkedin,
	 * google. The map and contact rows get click type "si" and the rest get "no". Contact rows
	 * also store their value as the cell URL. Every getter must return a non-null string, because
	 * each one is compared with equals. The list is never cleared, so a second call would
	 * duplicate the rows.
	 */
	private String creaListaCelle() {
		int i = -1;
		Espositore espositore = cella.getEspositore();
		configurazione = (GlobalClass) getApplicationContext();
		
	

		if (!espositore.getUrl().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("immagine");
			b1.setClickType("no");
			listaCelle.add(b1);
		}
		if (!espositore.getName().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("nome");
			b1.setClickType("no");
			listaCelle.add(b1);
		}
		if (!espositore.getLabel().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("ruolo");
			b1.setClickType("no");
			listaCelle.add(b1);
		}
		if (!espositore.getPosition().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("posizione");
			b1.setClickType("no");
			listaCelle.add(b1);
		}
		if (!espositore.getFloorImage().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("mappa");
			b1.setClickType("si");
			listaCelle.add(b1);
		}
		if (!espositore.getDescription().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("descrizione");
			b1.setClickType("no");
			listaCelle.add(b1);
		}
		if (!espositore.getCell().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("cellulare");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getCell());
			listaCelle.add(b1);
		}
		if (!espositore.getPhone().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("telefono");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getPhone());

			listaCelle.add(b1);
		}
		if (!espositore.getWeb().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("web");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getWeb());
			listaCelle.add(b1);
		}
		if (!espositore.getMail().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("mail");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getMail());
			listaCelle.add(b1);
		}
		if (!espositore.getTw().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("tw");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getTw());
			listaCelle.add(b1);
		}
		if (!espositore.getFb().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("fb");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getFb());
			listaCelle.add(b1);
		}
		if (!espositore.getLk().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("linkedin");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getLk());
			listaCelle.add(b1);
		}
		if (!espositore.getGoogle().equals("")) {
			CellaTabella b1 = new CellaTabella(0, null, null, null, null, null,
					null, null, null, null);
			i++;
			b1.setTipoCella("google");
			b1.setClickType("si");
			b1.setStringUrl(espositore.getGoogle());
			listaCelle.add(b1);
		}

		// i counts the cells added starting from -1, so this equals the cell count. An exhibitor
		// with only a name, phone and web gives 3; one with every field empty gives 0.
		TYPE_MAX_COUNT = i + 1;
		return "ok";
	}

	/**
	 * Fades in each URI the first time it loads, tracked in a list shared by all instances. It
	 * then saves the view and the bitmap to internal storage under names keyed by the event code.
	 * Write failures are only printed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					
					// Uses the static context, so onCreate must already have set it.
					String codNumEvento = ((GlobalClass) context).getCodNumEvento();
					try {
						InternalStorage.writeObject(context, "header"+codNumEvento, view);
						InternalStorage.writeObject(context, "headerbitmap"+codNumEvento, loadedImage);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Scales a loaded logo to a fixed width of 800 while keeping its aspect ratio. For example,
	 * 400x100 gives a factor of 0.5 and a height of 200, so the result is 800x200. The
	 * displayedImages list belongs to this instance, so a repeated load of the same URI is not
	 * scaled again.
	 */
	private class CaricaImmagineSponsor extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(final String imageUri, View view,
				final Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					int intrinsicWidth = loadedImage.getWidth();
					int intrinsicHeight = loadedImage.getHeight();
					int DEVICE_APP_WIDTH = 800;
					float multFactor = (float) intrinsicWidth / DEVICE_APP_WIDTH;
					int newimageheight = Math.round((float) intrinsicHeight
							/ (multFactor));
					Bitmap b2 = Bitmap.createScaledBitmap(loadedImage,
							DEVICE_APP_WIDTH, newimageheight, false);

					ByteArrayOutputStream outStr = new ByteArrayOutputStream();
					// Writes into the holder of the last bound logo row, not necessarily the view
					// passed to this callback.
					holdersponsor.image.setImageBitmap(b2);
			}
			}
		}
	}

	/**
	 * Scales a loaded floor map to the screen width, then fixes the row's image height to
	 * map_height. For example, a 2160x1000 map on a 1080-wide screen gives a factor of 2, a
	 * 1080x500 bitmap, and then a view height such as 300 from map_height.
	 */
	private class CaricaImmagineSponsor2 extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(final String imageUri, View view,
				final Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					int intrinsicWidth = loadedImage.getWidth();
					int intrinsicHeight = loadedImage.getHeight();
					Display mDisplay = getWindowManager().getDefaultDisplay();
					Point p = new Point();
					mDisplay.getSize(p);
					int DEVICE_APP_WIDTH = p.x;
					int DEVICE_APP_HEIGHT = p.y;
					// map_height must hold an integer string, set by getView before the load
					// starts.
					int calc_map_height = Integer.parseInt(map_height.toString());

					float multFactor = (float) intrinsicWidth / DEVICE_APP_WIDTH;
					int newimageheight = Math.round((float) intrinsicHeight
							/ (multFactor));

					Bitmap b2 = Bitmap.createScaledBitmap(loadedImage,
							DEVICE_APP_WIDTH, newimageheight, false);

					ByteArrayOutputStream outStr = new ByteArrayOutputStream();
					int height = calc_map_height;
					// Targets the holder of the last bound map row.
					holdermappa.image.getLayoutParams().height = height;
					holdermappa.image.setImageBitmap(b2);

				
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Row adapter for the exhibitor cells. Both image listeners are created once per adapter.
	 */
	class TabellaAdapter extends BaseAdapter {

		private ImageLoadingListener caricaImageRelListener = new CaricaImmagineSponsor();
		private ImageLoadingListener caricaImageRelListener2 = new CaricaImmagineSponsor2();
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;
		private TreeSet mSeparatorsSet = new TreeSet();
		DisplayImageOptions optionsspo;

		/**
		 * The inflater comes from the activity's own system service; the context argument is not
		 * used.
		 */
		public TabellaAdapter(Context context) {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Notifies the list after every single addition.
		 */
		public void addCella(final CellaTabella item) {
			mData.add(item);
			notifyDataSetChanged();
		}


		/**
		 * Uses the count set by creaListaCelle, which has finished before onPostExecute installs
		 * the adapter.
		 */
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
		 * Builds a fresh row for every call without reusing convertView. The first pass inflates
		 * the layout for the cell type and fills the holder; the second pass binds the text and
		 * images. Type strings are compared by reference against the same literals creaListaCelle
		 * passes to setTipoCella.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			CellaTabella tabella = listaCelle.get(position);
			String tipocella = listaCelle.get(position).getTipoCella();
			View rowview = null;
			
			System.out.println("getView " + position + " " + rowview
					+ " type = " + tipocella);

			// The name and position rows share the title layout, and every contact type shares the
			// link layout.
			if (tipocella == "nome") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espostitore_cella_titolo, null);
				holder.textView = (TextView) rowview.findViewById(R.id.titolo);
				rowview.setTag(holder);
			}
			if (tipocella == "ruolo") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espostitore_cella_categoria, null);
				holder.textView = (TextView) rowview.findViewById(R.id.titolo);
				rowview.setTag(holder);
			}
			if (tipocella == "mappa") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_evento_cella_mappa, null);
				holder.image = (ImageView) rowview.findViewById(R.id.imageView1);	
				rowview.setTag(holder);
			}
			if (tipocella == "posizione") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espostitore_cella_titolo, null);
				holder.textView = (TextView) rowview.findViewById(R.id.titolo);			
				rowview.setTag(holder);
			}
			// Both connectivity branches pick the same layouts. creaListaCelle adds this row only
			// when the URL is non-empty, so the image layout is the one used.
			if (tipocella == "immagine") {
				holder = new ViewHolder();
				if(onLine){
				if(cella.getEspositore().getUrl().equals(""))
				{
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_sponsor_off, null);
				holder.textView = (TextView) rowview
						.findViewById(R.id.sponsor);	
				}
				else
				{
					rowview = mInflater.inflate(R.layout.scheda_espositore_cella_sponsor_on, null);
					holder.image = (ImageView) rowview.findViewById(R.id.imageView1);
				}
				}
				else
				{
					if(cella.getEspositore().getUrl().equals(""))
					{
					rowview = mInflater.inflate(R.layout.scheda_espositore_cella_sponsor_off, null);
					holder.textView = (TextView) rowview
							.findViewById(R.id.sponsor);	
					}
					else
					{
						rowview = mInflater.inflate(R.layout.scheda_espositore_cella_sponsor_on, null);
						holder.image = (ImageView) rowview.findViewById(R.id.imageView1);
					
					}
				}
				
				rowview.setTag(holder);		 

			}
			if (tipocella == "descrizione") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_info, null);
				holder.textView = (TextView) rowview.findViewById(R.id.info);			
				rowview.setTag(holder);
			}
			if (tipocella == "cellulare") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);
				rowview.setTag(holder);
			}
			if (tipocella == "telefono") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);
				rowview.setTag(holder);
			}
			if (tipocella == "web") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);
				rowview.setTag(holder);
			}
			if (tipocella == "mail") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);
				rowview.setTag(holder);
			}
			if (tipocella == "tw") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);				
				rowview.setTag(holder);
			}
			if (tipocella == "fb") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);			
				rowview.setTag(holder);
			}
			if (tipocella == "linkedin") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);	
				rowview.setTag(holder);
			}
			if (tipocella == "google") {
				holder = new ViewHolder();
				rowview = mInflater.inflate(R.layout.scheda_espositore_cella_link, null);
				holder.imageheader = (ImageView) rowview
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) rowview.findViewById(R.id.link);			
				rowview.setTag(holder);
			}
	

			if (tipocella == "nome") {
				holder.textView.setText(cella.getEspositore().getName());
		
				}
				if (tipocella == "ruolo") {
					holder.textView.setText(cella.getEspositore().getLabel());
				
					}
				if (tipocella == "posizione") {
					holder.textView.setText("Position: "+cella.getEspositore().getPosition());
				
					}
				// The map height and holder must be stored before displayImage, because the
				// listener reads them when the load completes.
				if (tipocella == "mappa") {
					StoredFiles listaFile = new StoredFiles();	
					map_height = cella.getEspositore().getPathmap_height();
					holdermappa = holder;
					imageLoader2.displayImage(
							cella.getEspositore().getFloorImage(),holder.image,
							optionsspo, caricaImageRelListener2);
						}
				// Online, the logo loads through CaricaImmagineSponsor into holdersponsor.
				// Offline, only the holder is remembered and no load is started.
				if (tipocella == "immagine") {
					StoredFiles listaFile = new StoredFiles();
					if(onLine){
						if(cella.getEspositore().getUrl().equals(""))
						{
							holder.textView.setText(cella.getEspositore().getName());
						}
						else
						{
							holdersponsor = holder;
							imageLoader2.displayImage(
								cella.getEspositore().getUrl(),holder.image,
								optionsspo, caricaImageRelListener);
						}
					}
				else
				{
					
	
						if(cella.getEspositore().getUrl().equals(""))
						{
							holder.textView.setText(cella.getEspositore().getName());
						}
						else
						{
	
							holdersponsor = holder;
						}	
					
					
				}

					}		
				if (tipocella == "descrizione") {
					// Autolinks web addresses, emails, phone numbers and map addresses in the
					// description and lets them be tapped.
					holder.textView.setAutoLinkMask(Linkify.ALL);
					holder.textView.setClickable(true);
			
					holder.textView.setText(cella.getEspositore().getDescription());
					}
				// Each contact row shows its value next to a type icon; the mobile and phone rows
				// share the phone icon.
				if (tipocella == "cellulare") {
					holder.textView.setText(cella.getEspositore().getCell());
					holder.imageheader.setImageResource(R.drawable.phone);
					}
				if (tipocella == "telefono") {
					holder.textView.setText(cella.getEspositore().getPhone());
					holder.imageheader.setImageResource(R.drawable.phone);
					}
				if (tipocella == "web") {
					holder.textView.setText(cella.getEspositore().getWeb());
					holder.imageheader.setImageResource(R.drawable.website);
					}
				if (tipocella == "mail") {
					holder.textView.setText(cella.getEspositore().getMail());
					holder.imageheader.setImageResource(R.drawable.mail);
					}
				if (tipocella == "tw") {
					holder.textView.setText(cella.getEspositore().getTw());
					holder.imageheader.setImageResource(R.drawable.twitter);
					}
				if (tipocella == "fb") {
					holder.textView.setText(cella.getEspositore().getFb());
					holder.imageheader.setImageResource(R.drawable.facebook);
					}
				if (tipocella == "linkedin") {
					holder.textView.setText(cella.getEspositore().getLk());
					holder.imageheader.setImageResource(R.drawable.linkedin);
					}
				if (tipocella == "google") {
					holder.textView.setText(cella.getEspositore().getGoogle());
					holder.imageheader.setImageResource(R.drawable.google);
					}
						
			return rowview;
		}

	
	}

	/**
	 * Dispatches on the tapped row's type. The values opened are read from the exhibitor in
	 * this.cella, not from the tapped cell itself.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		GlobalClass gc = (GlobalClass) context;

		CellaTabella cella = listaCelle.get(position);
		if (cella.getTipoCella().equals("cellarelatore")) {
			CellaTabella cellaf = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			RelatoreProgramma relatore = cella.getRelatoreProgramma();

			Context context = getBaseContext();
			cnlIntent = new Intent(context, SchedaRelatore.class);
			cellaf.setRelatoreProgramma(relatore);
			cnlIntent.putExtra("relatore", cella);
			startActivityForResult(cnlIntent, 0);

		}

		if (cella.getTipoCella().equals("cellarelazione")) {
			CellaTabella cellaf = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			RelazioneProgramma relazione = cella.getRelazioneProgramma();
			Context context = getBaseContext();
			cnlIntent = new Intent(context, SchedaRelazione.class);
			cellaf.setRelazioneProgramma(relazione);
			cnlIntent.putExtra("relazione", cellaf);
			startActivityForResult(cnlIntent, 0);
		}
		// The map row opens DetailMappaImage with a Place that carries the floor image path.
		if (cella.getTipoCella().equals("mappa")) {
			Place p = new Place();	
			p.setPathmap(this.cella.getEspositore().getFloorImage());
		
			Context context = getBaseContext();
			cnlIntent = new Intent(context, DetailMappaImage.class);
			cnlIntent.putExtra("mappa", p);

			startActivityForResult(cnlIntent, 0);
		}
		if (cella.getTipoCella().equals("espositore")) {
			CellaTabella cellaf = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			Espositore espositore = cella.getEspositore();

			Context context = getBaseContext();
			cnlIntent = new Intent(context, SchedaEspositore.class);
			cellaf.setEspositore(espositore);
			cnlIntent.putExtra("espositore", cellaf);
			startActivityForResult(cnlIntent, 0);
		}
		// The web and social rows open their stored value with ACTION_VIEW. The value needs a
		// scheme that some app handles, or startActivity throws ActivityNotFoundException.
		if (cella.getTipoCella().equals("web")) {

			Intent brws = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cella
					.getEspositore().getWeb()));
			startActivity(brws);
		}
		if (cella.getTipoCella().equals("mail")) {
			Intent send = new Intent(Intent.ACTION_VIEW);
		
			
			// Builds a mailto URI with subject "Information" and a single-space body. The address
			// is inserted without encoding.
			String uriText = "mailto:" + this.cella.getEspositore().getMail() +
	                "?subject=" + "Information" +
	                "&body=" + " ";	
			send.setData(Uri.parse(uriText));
			startActivity(send);
		}
		if (cella.getTipoCella().equals("tw")) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cella
					.getEspositore().getTw()));
			startActivity(web);
		}
		if (cella.getTipoCella().equals("fb")) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cella
					.getEspositore().getFb()));
			startActivity(web);
		}
		if (cella.getTipoCella().equals("linkedin")) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cella
					.getEspositore().getLk()));
			startActivity(web);

		}
		if (cella.getTipoCella().equals("google")) {
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(this.cella
					.getEspositore().getGoogle()));
			startActivity(web);
		}
		if (cella.getTipoCella().equals("cellulare")) {
		
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL); 
			intent.setData(Uri.parse("tel:" + this.cella.getEspositore().getCell()));
			startActivity(intent);
		}
		if (cella.getTipoCella().equals("telefono")) {
		
			Intent intent = new Intent(Intent.ACTION_DIAL); 
			intent.setData(Uri.parse("tel:" + this.cella.getEspositore().getPhone()));
			startActivity(intent);
		}
		
		if (cella.getTipoCella().equals("immagine")) {
	
				// A logo tap reports an activity start and sends a "Click Logo" screen view; any
				// exception is shown as a toast.
				GoogleAnalytics.getInstance(this).reportActivityStart(this);

				try {
					Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
					 t.setScreenName(gc.getCodNumEvento()+"-Click Logo: "+this.cella.getEspositore().getName());
				 
					t.send(new HitBuilders.ScreenViewBuilder().build());
		

				} catch (Exception e) {
					Toast.makeText(context, "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			

			// Only for one fixed exhibitor name and event code does a logo tap also open a fixed
			// web page; otherwise the tap is only tracked.
			if(this.cella.getEspositore().getName().equals("MEDTRONIC")&& gc.getCodNumEvento().equals("177"))	
			{
				Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://exhibitor-site.example/scoliosis-solutions.html"));
				startActivity(web);
			}
		}

	}

	/**
	 * Does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
