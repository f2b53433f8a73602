/*
 * Shows one news item as a list of typed rows inside a ListActivity, coloured with the event's
 * configured RGB values. onCreate reads the news cell from the launching intent, records the
 * connection state and starts FillDataTask. That task builds listaCelle in the background, then
 * hands the cells to TabellaAdapter. TabellaAdapter inflates a layout per row according to each
 * cell's type string and fills it from the news item. onResume may run an update check when the
 * app is online, and the image listener stores the first loaded header image in internal storage
 * under keys suffixed with the event code.
 */
package com.torrovia.main.sento;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovia.parser.News.News;
import com.torrovia.parser.mappe.Place;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.config.Configurazione;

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

public class SchedaNews extends ListActivity implements AdapterView.OnItemClickListener {
	private ProgressDialog dialog;
	private TabellaAdapter adapter;
	public Intent cnlIntent = null;
	InputStream is;
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine = false;
	GlobalClass configurazione = null;
	ImageView headerimage = null;
	Bitmap imageB = null;
	RelatoreBio aRelatoreBio = null;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	CellaTabella cella = null;

	ViewHolder holdermappa = null;
	String map_height = null;
	ViewHolder holderimage = null;
	News oggettoNews = null;

	/**
	 * Set to the application context in onCreate; the static image listener and FillDataTask read
	 * it, so both depend on onCreate having run first.
	 */
	static Context context;
	Spanned rs = null;

	/**
	 * Stays -1 until creaListaCelle sets it to the number of distinct row types; the adapter
	 * returns it from getViewTypeCount, so the adapter must be created only after the list is
	 * built.
	 */
	public int TYPE_MAX_COUNT = -1;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onResume() {
		super.onResume();
		GlobalClass configurazione = ((GlobalClass) getApplicationContext());

		if (configurazione.getConfigurazione() != null) {
			if (configurazione.getAskU() == true) {
				if (onLine == true) {

					String str_date_prog = null;

					try {
						String codice = configurazione.getCodNumEvento();
						str_date_prog = (String) InternalStorage.readObject(
								context, "localprog" + codice);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

					new CheckUpdate(context, onLine, getFragmentManager(),
							str_date_prog, this).CheckVal();
				}
			}
		}
	}

	/**
	 * Image listener shared by all rows; on the first successful load of a URI it fades the image
	 * in and stores the ImageView and bitmap under "header"/"headerbitmap" plus the event code,
	 * while later loads of the same URI only set the bitmap.
	 */
	private static class CaricamentoNews extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the "first display" record outlives this activity and can be
		 * touched from the loader's threads; a URI is added once and never removed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(uri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(uri);

					// Casts the static context to GlobalClass, which holds because onCreate
					// assigns the application context before any image load starts.
					String codice = ((GlobalClass) context).getCodNumEvento();
					try {

						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setAdjustViewBounds(false);
						imageView.setImageBitmap(loadedImage);
						InternalStorage.writeObject(context, "header" + codice,
								(Object) imageView);
						InternalStorage.writeObject(context, "headerbitmap"
								+ codice, (Object) loadedImage);
					} catch (IOException e1) {

						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setAdjustViewBounds(false);

						imageView.setImageBitmap(loadedImage);
						e1.printStackTrace();
					}

				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setAdjustViewBounds(false);

				imageView.setImageBitmap(loadedImage);
			}
		}
	}

	/**
	 * Holds the inflated child views for one row; each row type fills only the fields its layout
	 * has, so the rest stay null.
	 */
	public static class ViewHolder {
		public TextView titolo;
		public TextView data;
		public TextView autore;
		public TextView categoria;
		public TextView textView;
		public TextView textView2;
		LinearLayout background;

		ImageView image;
		ImageView imageheader;
		WebView web;

		ImageView sfondo0, sfondo1, sfondo2, sfondo3;
		ImageView filtro;

		ImageView icon0, icon1, icon2, icon3;

		Button button0, button1, button2, button3;
	}

	@Override
	public void onStart() {

		super.onStart();

		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		configurazione.getConfigurazione();

	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				// resource or drawable
				.showImageForEmptyUri(R.color.sfondo_cella) // resource or
															// drawable
				.showImageOnFail(R.color.sfondo_cella) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Back");

		Spannable text = new SpannableString(actionBar.getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		actionBar.setTitle(text);

		GlobalClass applicationObject = ((GlobalClass) getApplicationContext());
		Configurazione configurazioneXML = applicationObject
				.getConfigurazione();
		String codice = applicationObject.getCodNumEvento();

		File file = new File(getApplicationContext().getFilesDir(),
				"listaDownload" + codice);
		FileInputStream file_in = null;
		try {
			file_in = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		ObjectInputStream in = null;
		if (file_in != null) {
			try {
				in = new ObjectInputStream(file_in);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (in != null) {
			try {
				listaDownload = (List<StoredFiles>) in.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				// resource or drawable
				.showImageForEmptyUri(R.color.sfondo_cella) // resource or
															// drawable
				.showImageOnFail(R.color.sfondo_cella) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		setContentView(R.layout.schedalocation);

		// Without a loaded configuration the activity relaunches the app's launch activity with
		// CLEAR_TOP instead of building the view.
		if (configurazioneXML == null) {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			// The configured colour arrives as strings; Integer.parseInt throws
			// NumberFormatException on a non-numeric value, and the same colour at both gradient
			// ends gives a flat bar.
			int r1 = Integer.parseInt(configurazioneXML.getR());
			int r2 = Integer.parseInt(configurazioneXML.getG());
			int r3 = Integer.parseInt(configurazioneXML.getB());
			GradientDrawable grad;

			grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
					Color.rgb(r1, r2, r3), Color.rgb(r1, r2, r3) });

			getActionBar().setBackgroundDrawable(grad);

			context = getApplicationContext();
			onLine = connessione.isOnline(context);

			final Intent iVediNews = getIntent();
			// The intent must carry a CellaTabella under "news"; its News becomes oggettoNews,
			// which creaListaCelle reads without a null check.
			cella = (CellaTabella) iVediNews
					.getSerializableExtra("news");

			if (cella.getNews() != null) {
				oggettoNews = cella.getNews();
			}

			// The progress dialog stays up until FillDataTask.onPostExecute dismisses it.
			dialog = ProgressDialog.show(SchedaNews.this, "Loading...",
					"Please Wait ...", true);
			new FillDataTask().execute();

		}
	}

	/**
	 * Splits on any of the delimiter characters and drops empty tokens, e.g. "a,,b" with "," gives
	 * ["a", "b"]; the list is presized to the subject length.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		while (strTkn.hasMoreTokens())
			arrLis.add(strTkn.nextToken());
		return arrLis.toArray(new String[0]);
	}

	/**
	 * Builds a click handler that reads the target view name from the button's tag and opens
	 * MainActivity with it as "prossimavista"; the button ends up painted in the configured
	 * colour.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GlobalClass applicationObject = ((GlobalClass) getApplicationContext());

				int r1 = applicationObject.getR();
				int r2 = applicationObject.getG();
				int r3 = applicationObject.getB();
				String stringa = (String) button.getTag();

				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(r1, r2, r3));
				System.out.println(stringa);

				Context context = getBaseContext();
				Intent vai = new Intent(context, MainActivity.class);
				vai.putExtra("prossimavista", stringa);
				startActivityForResult(vai, 0);
			}
		};
	}

	/**
	 * Cells built by creaListaCelle; the adapter indexes this list by position in getView, while
	 * getCount counts its own copy, so both must hold the same cells in the same order.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();

	/**
	 * Builds the row list off the UI thread, then creates and sets the adapter on the UI thread,
	 * since onPostExecute runs there.
	 */
	class FillDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... args) {

			GlobalClass configurazione = ((GlobalClass) context);

			creaListaCelle();

			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

			TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
			for (int i = 0; i < listaCelle.size(); i++) {
				adapter.addCella(listaCelle.get(i));
			}

			setListAdapter(adapter);
			dialog.dismiss();
		}
	}

	/**
	 * Appends rows in a fixed order: category, title, two colour spacers, two plain spacers,
	 * image, web text. A row is skipped when its News string is empty, and a null string would
	 * throw on equals. i counts distinct row types, not rows: with every field present it goes -1,
	 * 0, 1 (title and colour spacer), 2 (plain spacer), 3, 4, then the final increment gives 6.
	 * With no optional fields it ends at 1, the spacer type.
	 */
	private String creaListaCelle() {
		configurazione = ((GlobalClass) getApplicationContext());

		int i = -1;

		News item = oggettoNews;

		if (item.getCategory_name().equals("") == false) {
			CellaTabella cella = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			cella.setTipoCella("category");
			cella.setClickType("no");
			listaCelle.add(cella);
			i++;

		}

		if (item.getTitle().equals("") == false) {
			CellaTabella cella = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			cella.setTipoCella("titolo");
			cella.setClickType("no");
			listaCelle.add(cella);
			i++;

			CellaTabella spaziocolore = new CellaTabella(0, null, null, null,
					null, null, null, null, null, null);
			spaziocolore.setTipoCella("spaziocolore");
			spaziocolore.setClickType("no");
			listaCelle.add(spaziocolore);
			// The same spacer object is added twice, giving two identical rows.
			listaCelle.add(spaziocolore);
			i++;

		}

		CellaTabella spazio = new CellaTabella(0, null, null, null, null, null,
				null, null, null, null);
		spazio.setTipoCella("spazio");
		spazio.setClickType("no");
		listaCelle.add(spazio);
		listaCelle.add(spazio);
		i++;

		if (oggettoNews.getImage().equals("") == false) {
			CellaTabella cellaimage = new CellaTabella(0, null, null, null,
					null, null, null, null, null, null);
			cellaimage.setTipoCella("immagine");
			cellaimage.setClickType("no");
			listaCelle.add(cellaimage);
			i++;
		}

		if (item.getWebtext().equals("") == false) {

			CellaTabella webtext = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			webtext.setTipoCella("web");
			webtext.setClickType("no");
			listaCelle.add(webtext);
			i++;

		}

		i++;
		TYPE_MAX_COUNT = i;

		return "ok";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as Back because onCreate enabled the up affordance.
		switch (item.getItemId()) {

		case android.R.id.home:
			// app icon in action bar clicked
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Adapter whose row count comes from mData but whose row contents come from listaCelle by
	 * position; each call to getView inflates a fresh view and does not reuse convertView.
	 */
	class TabellaAdapter extends BaseAdapter {

		@SuppressWarnings("unchecked")
		public void addCella(CellaTabella newItem) {

			// Each add notifies the list, so filling n cells triggers n refreshes before
			// setListAdapter.
			mData.add(newItem);
			notifyDataSetChanged();

		}

		@Override
		public int getViewTypeCount() {

			return TYPE_MAX_COUNT;
		}

		private ArrayList mData = new ArrayList();
		/**
		 * Declared but not read by any shown method.
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

		private LayoutInflater mInflater;

		public TabellaAdapter(Context context) {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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

		ImageLoadingListener caricaImageRelListener = new CaricamentoNews();;
		DisplayImageOptions optionsrel;
		protected ImageLoader imageLoader2 = ImageLoader.getInstance();

		/**
		 * First picks and inflates the layout for the cell's type string, then fills that holder;
		 * types with no matching branch return a null view. Text and images come from the
		 * activity's cella, not from the cell at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CellaTabella classeTabella = null;
			ViewHolder holder = null;
			View view = null;

			GlobalClass configurazione = ((GlobalClass) getApplicationContext());

			int r = configurazione.getR();
			int g = configurazione.getG();
			int b = configurazione.getB();

			// Rebuilt on every call, with a placeholder image and a 200px corner radius; the image
			// rows shown here load with options2 instead.
			optionsrel = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.gogoplace)
					// resource or drawable
					.showImageForEmptyUri(R.drawable.gogoplace) // resource or
																// drawable
					.showImageOnFail(R.drawable.gogoplace) // resource or
															// drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(200)).build();

			classeTabella = listaCelle.get(position);

			News news = cella.getNews();

			String type = listaCelle.get(position).getTipoCella();
			System.out.println("getView " + position + " " + null
					+ " type = " + type);

			if (type == "titolo") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.scheda_news_cella_titolo,
						null);

				holder.textView = (TextView) view.findViewById(R.id.title);
				holder.background = (LinearLayout) view
						.findViewById(R.id.backtitolo);

				view.setTag(holder);
			}

			if (type == "spaziocolore") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.cella_news_spazio, null);

				holder.background = (LinearLayout) view
						.findViewById(R.id.background);

				view.setTag(holder);
			}

			if (type == "spazio") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.cella_news_spazio, null);
				holder.background = (LinearLayout) view
						.findViewById(R.id.background);

				view.setTag(holder);
			}

			if (type == "category") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.scheda_news_cella_autore,
						null);

				holder.textView = (TextView) view.findViewById(R.id.autore);
				holder.textView2 = (TextView) view.findViewById(R.id.data);
				holder.background = (LinearLayout) view
						.findViewById(R.id.background);

				view.setTag(holder);

			}

			if (type == "autore") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.scheda_news_cella_autore,
						null);

				holder.textView = (TextView) view.findViewById(R.id.autore);
				holder.textView2 = (TextView) view.findViewById(R.id.data);

				view.setTag(holder);

			}

			if (type == "web") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.scheda_news_cella_web, null);

				holder.web = (WebView) view.findViewById(R.id.web);
				view.setTag(holder);
			}

			if (type == "immagine") {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.scheda_news_cella_image, null);

				holder.image = (ImageView) view.findViewById(R.id.logo);
				holder.filtro = (ImageView) view.findViewById(R.id.filtro);
				view.setTag(holder);
			}

			if (type == "spaziocolore") {

				holder.background.setBackgroundColor(Color.rgb(
						configurazione.getR(), configurazione.getG(),
						configurazione.getB()));

			}

			if (type == "titolo") {

				holder.textView.setText(news.getTitle());
				holder.textView.setTextColor(Color.rgb(255, 255, 255));

				holder.background.setBackgroundColor(Color.rgb(
						configurazione.getR(), configurazione.getG(),
						configurazione.getB()));

			}
			if (type == "category") {

				holder.textView.setText(news.getCategory_name());

				holder.textView.setTextColor(Color.rgb(255, 255, 255));

				holder.textView2.setText("");

				holder.background.setBackgroundColor(Color.rgb(r, g, b));

			}
			if (type == "autore") {

				holder.textView.setText(news.getAuthor());

				holder.textView2.setText(news.getDate_text());
			}

			if (type == "immagine") {

				// An empty image URL keeps the placeholder tinted with the configured colour;
				// otherwise the image loads asynchronously through the shared listener and the
				// overlay is tinted black.
				if (news.getImage().equals("") == true) {

					holder.filtro.setColorFilter(Color.rgb(
							configurazione.getR(), configurazione.getG(),
							configurazione.getB()));
				} else {

					imageLoader.displayImage(news.getImage(), holder.image,
							options2, caricaImageRelListener);
					holder.filtro.setColorFilter(Color.rgb(0, 0, 0));
					holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.image.setAdjustViewBounds(false);
					
				}

			}

			if (type == "web") {

				String utils = news.getWebtext();

				// Html.fromHtml needs a mode flag from API 24 (N); the parsed result goes only
				// into the rs field, while the WebView is given the raw HTML string with an empty
				// base URL.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

					rs = Html.fromHtml(utils, Html.FROM_HTML_MODE_LEGACY);
				} else {

					rs = Html.fromHtml(utils);

				}
				String summary = utils;

				holder.web.loadDataWithBaseURL("", summary, "text/html",
						"UTF-8", "");
			}

			return view;

		}

		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, final int position, long id) {
		
		

		CellaTabella cella = listaCelle.get(position);
		Place place = this.cella.getLuogo();

		if (cella.getTipoCella().equals("indirizzo")) {

			if (place.getTypemap().equals("f")) {
				Context context = getBaseContext();
				cnlIntent = new Intent(context, DetailMappaImage.class);
				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);
			} else {
				Context context = getBaseContext();
				cnlIntent = new Intent(context, DetailMappaGeo.class);
				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);
			}

		}

		if (cella.getTipoCella().equals("mappa")) {
			if (place.getTypemap().equals("f")) {
				Context context = getBaseContext();
				cnlIntent = new Intent(context, DetailMappaImage.class);
				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);
			} else {
				Context context = getBaseContext();
				cnlIntent = new Intent(context, DetailMappaGeo.class);
				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);
			}
		}

		if (cella.getTipoCella().equals("open")) {

			Context context = getBaseContext();
			Intent vai = new Intent(context, MainActivity.class);
			vai.putExtra("prossimavista", "1");
			vai.putExtra("mappa", place);
			startActivityForResult(vai, 0);
		}

		if (cella.getTipoCella().equals("web")) {

			String url = place.getWeb();
			Intent bi = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(bi);
		}

		if (cella.getTipoCella().equals("mail")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse("mailto:?subject=Information&body= "));
			startActivity(i);
		}

		if (cella.getTipoCella().equals("tel")) {

			Intent i = new Intent(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + place.getTel()));
			startActivity(i);
		}
	}

	/**
	 * Satisfies the OnItemClickListener interface; ListActivity delivers row taps to
	 * onListItemClick.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

}
