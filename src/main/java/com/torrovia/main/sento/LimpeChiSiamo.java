/*
 * Shows a list of entries parsed from a remote XML feed. Rows with an empty image URL show name
 * and position text, and rows with a URL show a downloaded picture. onCreate checks connectivity,
 * shows a progress dialog and starts FillDataTask, which parses the feed into listaFiltrata in the
 * background and then fills an EspositoreAdapter and closes the dialog on the UI thread. getView
 * starts an ImageDownloaderTask for each image row, and that task scales the picture to 800 px
 * wide. Tapping the first row resets the shared GlobalClass configuration and opens MainActivity;
 * tapping another row opens its web address.
 */
package com.torrovia.main.sento;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.chisiamo.CellaChiSiamo;
import info.parser.chisiamo.ChiSiamoParser;
import info.parser.espositori.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LimpeChiSiamo extends ListActivity implements
		AdapterView.OnItemClickListener
{

	public Intent cnlIntent = null;
	Bundle bundle = null;
	/**
	 * Set from the active network in onCreate and onResume; getView reads it to decide whether
	 * image rows start a download.
	 */
	boolean onLine = false;
    /**
     * Created lazily in getView by the first image row to bind; CaricaImmagineSponsor walks it to
     * find holders whose URL matches a loaded image.
     */
    List<ListImageLoader2> ListImageSponsor  = null;
	GlobalClass configurazione = null;
	int widthscreen;
	int heightscreen;
	int navbarheight;
	int stabarheight;
	int titlebarheight;
	List listaEspositori = new ArrayList();
	List<Type> listaEspositorid = new ArrayList<Type>();
	List listaConfig = null;
	/**
	 * Written by FillDataTask on a background thread and read in its onPostExecute; stays as it
	 * was, null on the first run, when parsing throws.
	 */
	List listaFiltrata = null;
	/**
	 * Shown in onCreate and dismissed either when the data is loaded or in onDestroy.
	 */
	private ProgressDialog dialog;
	List<CellaChiSiamo> listaFiltrata2 = new ArrayList<CellaChiSiamo>();
	private ImageButton btn_back;
	Context context = null;
	private EspositoreAdapter adapter;
	private EditText filterText = null;
	static ImageLoader imageLoader2 = ImageLoader.getInstance();

	@Override
	public void onResume()
	{

		super.onResume();
		String llocale = null;

		Context context = null;
		context = getApplicationContext();

		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		if (globalVariable.getConfigurazione() != null)
		{

			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(LimpeChiSiamo.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting())
			{
				onLine = true;
			}
			else
			{
				onLine = false;
			}

			// The update check runs only when the configuration asks for it and a network is
			// active or connecting.
			if (globalVariable.getAskU() && onLine)
			{
				// A missing or unreadable saved value leaves llocale null, and CheckUpdate is
				// still built and run with it.
				try
				{
					String codNumEvento = globalVariable.getCodNumEvento();
					llocale = (String) InternalStorage.readObject(context,
							"localprog" + codNumEvento);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
				}
				CheckUpdate checkUpdate = new CheckUpdate(context, onLine,
						getFragmentManager(), llocale, LimpeChiSiamo.this);
				checkUpdate.CheckVal();

			}
		}
	}

	@Override
	public void onStart()
	{

		super.onStart();

		GlobalClass configurazione = (GlobalClass) getApplicationContext();
		configurazione.getConfigurazione();
		// Analytics activity start here is paired with the stop report in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onDestroy()
	{
		// Dismissing a dialog that is still showing avoids a leaked window when the activity is
		// destroyed while FillDataTask is still running.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Configures the shared static loader with the library's default settings for this
		// application.
		imageLoader2.init(ImageLoaderConfiguration
				.createDefault(getApplicationContext()));

		GlobalClass configurazione = (GlobalClass) getApplicationContext();
		configurazione.getConfigurazione();
		setContentView(R.layout.limpechisiamo);
		context = getApplicationContext();




		int colors[] =
				{Color.rgb(177,39,39),Color.rgb(177,39,39)};
		GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
		getActionBar().setBackgroundDrawable(sd);

		getActionBar().setTitle("Acme - Society");
		// The title is wrapped in a span covering index 0 to its full length, so the whole text is
		// drawn white over the red bar.
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);


		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(LimpeChiSiamo.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			onLine = true;
		}
		else
		{
			onLine = false;
		}

		// The indeterminate dialog is shown before the task starts; FillDataTask.onPostExecute
		// dismisses it.
		dialog = ProgressDialog.show(this, "Loading...", "Please wait...",
				true);

		new FillDataTask().execute();

		// Any failure while sending the screen view is reported as a toast and does not stop the
		// activity from loading.
		try
		{
			Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
			t.setScreenName(configurazione.getCodNumEvento() + "-HomeSocial");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "Error" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Splits on any of the delimiter characters and drops empty tokens, so "4-6--2" with "-" gives
	 * {"4","6","2"}, and an empty subject gives an empty array. The list capacity is the subject
	 * length, an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters)
	{
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		while (strTkn.hasMoreTokens())
			arrLis.add(strTkn.nextToken());
		return arrLis.toArray(new String[0]);
	}

	/**
	 * Adds totBtn image buttons side by side along the bottom of the RelativeLayout and raises the
	 * list's bottom margin by one button height. Each button's code comes from the configuration's
	 * dash-separated button codes, so that string needs at least totBtn tokens, and totBtn must be
	 * nonzero for the width division.
	 */
	private void creaBottoniBassi(final View layout)
	{

		GlobalClass configurazione = (GlobalClass) getApplicationContext();
		int r = configurazione.getR();
		int g = configurazione.getG();
		int b = configurazione.getB();

		final int navBarHeigth = configurazione.getNavBarHeigth();
		final int appWidth = configurazione.getAppWidth();
		final int appHeigth = configurazione.getAppHeigth();
		final int statusBarHeigth = configurazione.getStatusBarHeigth();
		final int totBtn = configurazione.getTotBtn();

		// Sizes scale from an 800 px reference: with appHeigth 1600 a button is 160 px tall, and
		// with appWidth 1080 and 5 buttons each is 216 px wide.
		int altezzaBottone = appHeigth * 80 / 800;
		int larghezzaBottone = appWidth / totBtn;
		int leftMargin = 0;
		for (int i = 0; i < totBtn; i++)
		{

			final ListView list = (ListView) layout
					.findViewById(android.R.id.list);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list
					.getLayoutParams();
			mlp.setMargins(0, 0, 0, altezzaBottone);
			final ImageButton aciv = new ImageButton(this);

			String codiceBtn = configurazione.getConfigurazione()
					.getCodiciBtn();
			String[] codice = SplitUsingTokenizer(codiceBtn, "-");
			final String cod = codice[i];
			// Code "6" is drawn as a white icon on the configured colour; every other code gets a
			// grey icon on a dark background.
			if (cod.equals("6"))
			{
				String immagine = "icona" + cod;
				// The icon is looked up by name at runtime as drawable icona plus the code; an
				// unknown name yields 0.
				int resID = getResources().getIdentifier(
						this.getPackageName() + ":drawable/" + immagine, null,
						null);
				aciv.setColorFilter(Color.argb(255, 255, 255, 255));
				aciv.setImageResource(resID);



				int colors[] =
						{Color.rgb(r,g,b),Color.rgb(r, g, b)};
				GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
				sd.setStroke(1, Color.rgb(r,g,b));
				aciv.setBackgroundDrawable(sd);

			}
			else
			{
				String immagine = "icona" + cod;
				int resID = getResources().getIdentifier(
						this.getPackageName() + ":drawable/" + immagine, null,
						null);
				aciv.setColorFilter(Color.argb(255, 190, 190, 190));
				aciv.setImageResource(resID);

				int colors[] =
						{Color.rgb(37,39,42),Color.rgb(37, 39, 42)};
				GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
				sd.setStroke(1, Color.rgb(37,39,42));
				aciv.setBackgroundDrawable(sd);

			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.ALIGN_BOTTOM);
			params.leftMargin = leftMargin;
			// Buttons are placed left to right, so in the example above the left margins are 0,
			// 216, 432 and so on.
			leftMargin = leftMargin + larghezzaBottone;
			// Puts the button's top one button height above the usable bottom: with height 1600,
			// nav bar 96 and status bar 48 the margin is 1600 - 144 - 160 = 1296.
			params.topMargin = (appHeigth - (navBarHeigth + statusBarHeigth))
					- altezzaBottone;
			params.width = larghezzaBottone;
			params.height = altezzaBottone;
			// The tag carries the code to the listener built by getOnClickDoSomething.
			aciv.setTag(cod);
			aciv.setOnClickListener(getOnClickDoSomething(aciv));
			aciv.setLayoutParams(params);
			View v = new View(this);
			RelativeLayout rl = (RelativeLayout) layout
					.findViewById(R.id.layout);

			rl.addView(aciv);

		}

	}

	/**
	 * Returns a listener that reads the button's code from its tag, paints the button in the
	 * configured colour and opens MainActivity with that code as the prossimavista extra.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton b)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				GlobalClass configurazione = (GlobalClass) getApplicationContext();
				int r = configurazione.getR();
				int g = configurazione.getG();
				int bb = configurazione.getB();
				final String cod = (String) b.getTag();
				b.setBackgroundColor(Color.LTGRAY);
				b.setBackgroundColor(Color.rgb(r, g, bb));
				System.out.println(cod);
				Context context = getBaseContext();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("prossimavista", cod);
				startActivityForResult(intent, 0);

			}
		};
	}


	/**
	 * Holds a mixed list of CellaChiSiamo rows and String separator rows; mSeparatorsSet records
	 * which positions are separators so that getItemViewType can tell the two apart.
	 */
	class EspositoreAdapter extends BaseAdapter
	{

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;
		DisplayImageOptions optionsspo ;
		private TreeSet mSeparatorsSet = new TreeSet();
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineSponsor();

		public EspositoreAdapter(Context context)
		{
			mInflater = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final CellaChiSiamo item)
		{
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final String item)
		{
			mData.add(item);
			// The separator's index is the last position right after adding, so the set uses the
			// same positions that getItemViewType receives.
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position)
		{
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			optionsspo = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.sfondo_cella)
					.showImageForEmptyUri(R.color.sfondo_cella)
					.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			// The layout depends only on the row type and on whether the URL is empty; onLine
			// matters only in the binding step below, so an offline image row gets its layout but
			// no download.
			int type = getItemViewType(position);
			// Recycled views are never reused; every row is inflated again
			convertView = null;
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			ViewHolder holder = new ViewHolder();
			switch (type)
			{
				case TYPE_ITEM:
					CellaChiSiamo ce = (CellaChiSiamo) mData.get(position);
					if (onLine)
					{
						// getUrl must not return null here, because equals is called on its
						// result.
						if (ce.getUrl().equals(""))
						{
							convertView = mInflater.inflate(
									R.layout.espositore_cella_personalizzata,
									null);
							holder.textView = (TextView) convertView.findViewById(R.id.espositore);
							holder.textView3 = (TextView) convertView.findViewById(R.id.posizione);
							holder.textView4 = (TextView) convertView.findViewById(R.id.textView2);
						}
						else
						{
							convertView = mInflater
									.inflate(R.layout.limpechisiamo_cella_personalizzata,
											null);
							holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
						}
					}
					else
					{
						if (ce.getUrl().equals(""))
						{
							convertView = mInflater.inflate(
									R.layout.espositore_cella_personalizzata,
									null);
							holder.textView = (TextView) convertView.findViewById(R.id.espositore);
							holder.textView3 = (TextView) convertView.findViewById(R.id.posizione);
							holder.textView4 = (TextView) convertView.findViewById(R.id.textView2);
						}
						else
						{
							convertView = mInflater
									.inflate(R.layout.limpechisiamo_cella_personalizzata,
											null);
							holder.image = (ImageView) convertView.findViewById(R.id.imageView1);

						}
					}

					break;
				case TYPE_SEPARATOR:
					convertView = mInflater
							.inflate(R.layout.separator_list_item, null);
					holder.textView = (TextView) convertView.findViewById(R.id.description);
					break;
			}

			convertView.setTag(holder);


			switch (type)
			{
				case TYPE_ITEM:
					CellaChiSiamo ce = (CellaChiSiamo) mData.get(position);

					if (onLine)
					{
						if (ce.getUrl().equals(""))
						{
							holder.textView3.setText(ce.getPosition());
							holder.textView.setText(ce.getName());
						}
						else
						{
							// Only the first image row to bind creates ListImageSponsor and
							// records its URL and holder; every image row still starts its own
							// ImageDownloaderTask on its ImageView.
							ListImageLoader2 listaimageloader = new ListImageLoader2(ce.getUrl(), holder);

							if (ListImageSponsor == null)
							{
								ListImageSponsor = new ArrayList<ListImageLoader2>();
								new ImageDownloaderTask( holder.image).execute(ce.getUrl());
								ListImageSponsor.add(listaimageloader);
							}
							else
							{
								new ImageDownloaderTask( holder.image).execute(ce.getUrl());
							}

						}

					}
					else
					{

						if (ce.getUrl().equals(""))
						{
							holder.textView3.setText(ce.getPosition());
							holder.textView.setText(ce.getName());
						}

					}
					break;
				case TYPE_SEPARATOR:
					// Separator rows keep their label as a plain String in mData.
					String cs = (String) mData.get(position);
					holder.textView.setText(cs);
					break;
			}

			return convertView;
		}
	}


	/**
	 * Loads the feed off the UI thread, then builds a fresh adapter on the UI thread once loading
	 * ends.
	 */
	class FillDataTask extends AsyncTask
	{

		@Override
		@SuppressWarnings("unchecked")
		protected Object doInBackground(Object... v)
		{

			ChiSiamoParser dp = new ChiSiamoParser();
			try
			{
				GlobalClass gloabVariable = (GlobalClass) getApplicationContext();
				String url = "https://www.eventfeed.example/acme/test.xml";
				// A parse, I/O or parser-configuration exception is only printed and leaves both
				// lists as they were; the task returns true in every case.
				listaEspositori = dp.caricaOrdinata(url, onLine, context);

				listaFiltrata = new ArrayList(listaEspositori);

			}
			catch (ParserConfigurationException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			EspositoreAdapter adapter = new EspositoreAdapter(getBaseContext());

			// A failed load ends with an empty list, so the adapter is still set and the dialog is
			// dismissed either way.
			if (listaFiltrata == null)
			{
				listaFiltrata = new ArrayList();
			}
			for (int i = 0; i < listaFiltrata.size(); i++)
			{
				Object o = listaFiltrata.get(i);

				// Only CellaChiSiamo entries become rows; other element types from the parser are
				// skipped.
				if (o instanceof CellaChiSiamo)
				{
					adapter.addItem((CellaChiSiamo) o);
				}
			}

			setListAdapter(adapter);
			dialog.dismiss();

		}
	}

	/**
	 * Downloads one bitmap in the background and shows it in an ImageView held only weakly, so a
	 * view that has already been collected is skipped.
	 */
	class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap>
	{
		private final WeakReference<ImageView> imageViewReference;

		public ImageDownloaderTask(ImageView imageView)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			return downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// A cancelled task shows nothing, even if a bitmap was downloaded.
			if (isCancelled())
			{
				bitmap = null;
			}

			if (imageViewReference != null)
			{
				ImageView imageView = imageViewReference.get();
				if (imageView != null)
				{
					if (bitmap != null)
					{

						// Scale to a width of 800 px keeping the aspect ratio
						int maxWidth = 800;
						// For example, 1600x900 gives scala 2.0 and becomes 800x450, while 400x300
						// gives scala 0.5 and is enlarged to 800x600.
						float s = bitmap.getWidth();
						float scala = s / maxWidth;
						Bitmap bitmap_scalato = Bitmap.createScaledBitmap(
								bitmap, maxWidth,
								Math.round(bitmap.getHeight() / scala), false);
						ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

						imageView.setImageBitmap(bitmap_scalato);
					}
				}
			}
		}

		/**
		 * Returns null for a non-200 status, for a stream that does not decode and for any
		 * exception, which is logged with the URL; finally disconnects the connection on every
		 * path.
		 */
		private Bitmap downloadBitmap(String url)
		{
			HttpURLConnection urlConnection = null;

			try
			{
				URL urlc;

				urlc = new URL(url);

				urlConnection = (HttpURLConnection) urlc.openConnection();
				int statusCode = urlConnection.getResponseCode();
				if (statusCode != HttpURLConnection.HTTP_OK)
				{
					return null;
				}

				InputStream inputStream = urlConnection.getInputStream();

				if (inputStream != null)
				{
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					return bitmap;
				}

			}
			catch (Exception e)
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
				Log.w("ImageDownloader", "Error downloading image from "
						+ url);
			}
			finally
			{
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}
			return null;
		}

	}
	/**
	 * Holds the views found in one row: text rows fill textView, textView3 and textView4, image
	 * rows fill image, and separators fill textView.
	 */
	public static class ViewHolder
	{
		public TextView textView,textView2,textView3,textView4;
		ImageView image;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id)
	{

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// The item is cast to CellaChiSiamo, so this expects item rows rather than separator
		// Strings.
		CellaChiSiamo listaFiltrata3 = (CellaChiSiamo) l
				.getItemAtPosition(position);

		// The first row switches the app to event 61
		if (position ==0) {

			// The shared configuration and the value stored under primodownload61 are cleared
			// before the new event code and previous menu name are set, and only then is
			// MainActivity opened.
			GlobalClass configurazione = (GlobalClass) getApplicationContext();
			configurazione.setConfigurazione(null);
			InternalStorage.writeObject(getApplicationContext(), "primodownload61",null);
			configurazione.setCodNumEvento("61");
			configurazione.setMenuPrecendente("VistaHomeAssoc");

			Context context = getBaseContext();
			cnlIntent = new Intent(context, MainActivity.class);
			startActivityForResult(cnlIntent, 0);
		}
		else {

			String web =listaFiltrata3.getWeb();
			// Rows with no web address do nothing when tapped; if no app can open the address, the
			// exception is caught and printed.
			if (web != null && web.length() > 0)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(web));
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}

		}

	}
	/**
	 * Loader callback that, for each loaded bitmap, fades the target view in, remembers the URI,
	 * and for every ListImageSponsor entry with the same URL scales the bitmap to 800 px wide and
	 * sets it on that entry's holder image.
	 */
	private class CaricaImmagineSponsor  extends SimpleImageLoadingListener
	{

		/**
		 * Records the URIs of completed loads; firstDisplay is computed from it before the new URI
		 * is added.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String >());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage!= null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
				int maxWidth = 800;
				// ListImageSponsor is created only in getView, so it must exist before this runs
				// or the loop throws.
				for (int i = 0; i < ListImageSponsor.size(); i++)
				{
					if (imageUri.equals(ListImageSponsor.get(i).getUrl())){
						LimpeChiSiamo.ViewHolder holderGiornata = ListImageSponsor.get(i).getHoldersponsor();
						float s = loadedImage.getWidth();
						float scala = s / maxWidth;
						Bitmap bitmap_scalato = Bitmap.createScaledBitmap(
								loadedImage, maxWidth,
								Math.round(loadedImage.getHeight() / scala), false);
						ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();

						holderGiornata.image.setImageBitmap(bitmap_scalato);
					}
				}


			}
		}

	}
}
