/*
 * Lists the PassaggioT records of the current event, newest first. onCreate checks connectivity,
 * shows a loading dialog and starts FillDataTask. That task parses the XML list with
 * PassaggioParser when online. Offline, or when the download throws an IOException, it reads a
 * serialized list from the "passaggi"+event file in internal storage instead. onPostExecute sorts
 * the list by its datetime string in descending order, fills a ListAdapter and dismisses the
 * dialog. When online and getAskU is true, onCreate also runs CheckUpdate with the value stored
 * under "localprog"+event, and the lifecycle methods report to Google Analytics and return to
 * MainActivity when no configuration is loaded.
 */
package com.torrovia.main.sento;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.Passages.PassaggioParser;
import com.torrovia.parser.Passages.PassaggioT;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.torrovia.parser.notifiche.Notifica;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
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

public class Passaggi extends ListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Row type for a PassaggioT entry; getItemViewType returns this for every position that is not
	 * a recorded separator.
	 */
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	/**
	 * Must equal the number of distinct values getItemViewType can return (0 and 1), so the
	 * ListView keeps one recycling pool per row type.
	 */
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	public Intent cnlIntent = null;
	/**
	 * Set to the application context in onCreate; AnimateFirstDisplayListener casts it to
	 * GlobalClass, so it has to be assigned before any image finishes loading.
	 */
	static Context context;
	Bundle bundle = null;
	/**
	 * Decided once in onCreate and then read by FillDataTask on its background thread; it is not
	 * refreshed if the network changes later.
	 */
	boolean onLine = false;
	Espositore espositore = null;
	private ImageButton btn_back;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	int widthscreen;
	int heightscreen;
	public Passaggi() {
	}

	/**
	 * The arguments are ignored; the instance is built the same way as with the no-argument
	 * constructor.
	 */
	public Passaggi(int count, String title, long a) {
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI loads; the URI list is static and
	 * synchronized, so it is shared by every instance and keeps growing for the life of the
	 * process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					GlobalClass configurazione = ((GlobalClass) Passaggi.context);
					configurazione.getCodNumEvento();

				}
			}
		}
	}

	/**
	 * Repeats the configuration check from onStart, so returning to this activity also sends the
	 * user to MainActivity if the configuration has been lost.
	 */
	@Override
	public void onResume() {
		super.onResume();

		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		if (configurazione.getConfigurazione() == null) {
			// no configuration loaded: go back to the main screen
			Context context = getBaseContext();
			Intent iScelta = new Intent(context, MainActivity.class);
			int prossimavista = 0;
			iScelta.putExtra("prossimavista", "" + prossimavista);
			startActivityForResult(iScelta, 0);

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		if (configurazione.getConfigurazione() == null) {
			Context context = getBaseContext();
			Intent iScelta = new Intent(context, MainActivity.class);
			int prossimavista = 0;
			iScelta.putExtra("prossimavista", "" + prossimavista);
			startActivityForResult(iScelta, 0);

		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	GlobalClass configurazione = null;
	/**
	 * Replaced in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute on the
	 * main thread after doInBackground, so the new list is visible there.
	 */
	List<PassaggioT> listaPassaggi = new ArrayList<PassaggioT>();
	List listaConfig = null;
	List listaFiltrata = null;
	View rootView = null;
	List<Place> listaFiltrata2 = new ArrayList<Place>();
	private ListView pLista;
	private EditText filterText = null;
	private ProgressDialog dialog;
	int stabarheight;
	int titlebarheight;
	int navbarheight;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.configurazione = ((GlobalClass) getApplicationContext());
		// Both calls on the application object run before any UI is built, the same as in the file
		// viewer.
		this.configurazione.stoppamonitor();
		this.configurazione.stopparanging();
		this.setContentView(R.layout.schedaattendee);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Back");
		// Wraps the "Back" title in a span that is white over its full length.
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		if (configurazione == null) {

			Context context = getBaseContext();
			Intent iScelta = new Intent(context, MainActivity.class);
			int prossimavista = 0;
			iScelta.putExtra("prossimavista", "" + prossimavista);
			startActivityForResult(iScelta, 0);
		} else {
			GlobalClass configurazione = ((GlobalClass) getApplicationContext());
			configurazione.getTotBtn();

			context = getApplicationContext();
			ConnectivityManager mgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// getActiveNetworkInfo returns null when no network is active, which counts as
			// offline; a network that is only connecting counts as online, so the download may
			// then fail and fall back to the saved file.
			NetworkInfo netInfo = mgr.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				onLine = true;
			} else {
				onLine = false;
			}

			ListView lv = (ListView) findViewById(android.R.id.list);
			// The cast needs the list's layout params to be MarginLayoutParams; this leaves an
			// 80-pixel bottom margin, as in the file viewer.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lv
					.getLayoutParams();
			mlp.setMargins(0, 0, 0, 80);
			// The dialog must exist before the task starts, because onPostExecute dismisses it.
			dialog = ProgressDialog.show(this,
					"Loading...", "Please wait...", true);
			new FillDataTask().execute();

			context = getApplicationContext();
			// The update check runs only when online and getAskU is true; otherwise no stored
			// value is read.
			if (configurazione.getAskU() && onLine) {
				String ultimo =null;
				try {
									String nome = configurazione.getCodNumEvento();
					                // The stored object is cast to String; on an IO or class error
					                // the exception is printed and CheckUpdate receives null.
					                ultimo = (String) InternalStorage.readObject(context, "localprog"+nome);
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				new CheckUpdate(context, onLine, getFragmentManager(), ultimo, this).CheckVal();
				
			}

		}
		GlobalClass configurazione2 = ((GlobalClass) Passaggi.this
				.getApplicationContext());
		
		try{
		// Get tracker.
		Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
		// The screen name is the event number followed by "-Notification", for example
		// "42-Notification".
		t.setScreenName(configurazione2.getCodNumEvento()+"-Notification");

		// Send a screen view.  
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		}catch (Exception e) {  
			Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same splitter as in the file viewer: empty tokens are dropped, so "a;;b" with ";" gives
	 * ["a","b"].
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());

		while (strTkn.hasMoreTokens())
			arrLis.add(strTkn.nextToken());

		return arrLis.toArray(new String[0]);
	}

	/**
	 * The tag of the tapped button becomes the "prossimavista" extra for MainActivity; only the
	 * configured RGB background stays, because it overwrites LTGRAY at once.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				GlobalClass configurazione = ((GlobalClass) getApplicationContext());
				int Rval = configurazione.getR();
				int Gval = configurazione.getG();
				int Bval = configurazione.getB();
				String numero1 = (String) button.getTag();
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(Rval, Gval, Bval));
				System.out.println(numero1);
				Context context = getBaseContext();

				Intent iScelta = new Intent(context, MainActivity.class);
				String prossimavista = numero1;
				iScelta.putExtra("prossimavista", prossimavista);
				startActivityForResult(iScelta, 0);
			}
		};
	}

	/**
	 * The espositore field is read inside onClick, so the value passed is whatever the field holds
	 * at tap time; it travels inside a CellaTabella whose other constructor arguments are 0 or
	 * null.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				CellaTabella cella = new CellaTabella(0, null, null, null,
						null, null, null, null, null, null);
				Espositore espositoreScelto = espositore;
				Context context = getBaseContext();
				cnlIntent = new Intent(context, SchedaEspositore.class);
				cella.setEspositore(espositoreScelto);
				cnlIntent.putExtra("espositore", cella);
				startActivityForResult(cnlIntent, 0);
			}
		};
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById; separator
	 * rows fill only textView.
	 */
	public static class ViewHolder {
		public TextView textView3;
		public TextView textView;
		public TextView textView2;
		public TextView textView4;
		public ImageView badge;
	}

	/**
	 * mData holds both PassaggioT and Type entries, and mSeparatorsSet records the positions of
	 * the Type entries so getItemViewType can tell the two apart.
	 */
	class ListAdapter extends BaseAdapter {
		@SuppressLint("UseSparseArrays")
		public ListAdapter(Context context) {
			// The context argument is unused; the inflater comes from the enclosing activity.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(PassaggioT item) {
			// Every add triggers notifyDataSetChanged; onPostExecute adds all items before
			// setListAdapter, so no list is attached yet while they are added.
			mData.add(item);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(Type item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? ITEM_VIEW_TYPE_SEPARATOR
					: ITEM_VIEW_TYPE_VIDEO;
		}

		public int getViewTypeCount() {
			return ITEM_VIEW_TYPE_COUNT;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * The id is simply the position, so ids change whenever entries are inserted before a row.
		 */
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			// The type is chosen before the recycled view is checked; because getViewTypeCount
			// returns 2, the ListView only passes back a convertView of the same type, so the
			// cached holder matches.
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			ViewHolder holder=null;

			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {

				case ITEM_VIEW_TYPE_VIDEO:
					convertView = mInflater.inflate(
							R.layout.passaggi_cella_passaggio, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.Sala);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.data);
					// The badge view is a TextView here, and it shows the passage direction.
					holder.textView3 = (TextView) convertView
							.findViewById(R.id.badge);

					break;

				case ITEM_VIEW_TYPE_SEPARATOR:
					convertView = mInflater.inflate(
							R.layout.separator_list_item, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.description);
					break;

				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag(); // here we get the
															// holder back from
															// the view
			}

			switch (type) {

			case ITEM_VIEW_TYPE_VIDEO:
				PassaggioT video = (PassaggioT) mData.get(position);
				holder.textView.setText(video.getLocationName());
				holder.textView3.setText(video.getDirection());

				// Turns the stored "yyyy-MM-dd HH:mm:ss" text into day/month/two-digit-year order
				// and keeps the time unchanged.
				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date data = null;
				try {
					data = dateFormat.parse(video.getDatetime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"dd/MM/yy HH:mm:ss");
				String strData = simpleDateFormat.format(data);

				holder.textView2.setText(strData);
				break;

			case ITEM_VIEW_TYPE_SEPARATOR:
				// A separator row shows the text returned by Type.getType.
				Type type1 = (Type) mData.get(position);
				holder.textView.setText(type1.getType());
				break;

			}

			return convertView;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList mData = new ArrayList();
		/**
		 * Holds Integer positions in sorted order; contains is checked for every row in
		 * getItemViewType.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();
		private LayoutInflater mInflater;
	}

	class FillDataTask extends AsyncTask<Object, Integer, Object> {

		/**
		 * Runs off the main thread and always returns true; onPostExecute ignores the result and
		 * reads listaPassaggi instead.
		 */
		protected Object doInBackground(Object... values) {
			GlobalClass configurazione = ((GlobalClass) getApplicationContext());
			PassaggioParser eventoCorrente = new PassaggioParser();

			if (onLine) {
				try {
					// The query carries the event number, the language and the user id with an "a"
					// prefix, for example "event_id=42&lang=en&attendee_id=a7"; a parser or SAX
					// error leaves the previous list, empty at first, in place.
					listaPassaggi = eventoCorrente
							.carica("https://admin.events-backend.example/xml/passage.xml?event_id="
									+ configurazione.getCodNumEvento()+"&lang="+configurazione.getLanguage()+"&attendee_id=a"+configurazione.getUserGoGoId(), onLine,
									getApplicationContext());

				} catch (ParserConfigurationException e2) {
					e2.printStackTrace();
				} catch (IOException e) {
					// download failed: fall back to the locally saved copy
					String event = configurazione.getCodNumEvento();
					// The file lives in internal storage as "passaggi" plus the event number and
					// is resolved through the static context set in onCreate.
					File fileEvents = new File(context.getFilesDir(),
							"passaggi" + event);
					FileInputStream fis;
					try {
						fis = new FileInputStream(fileEvents);
					} catch (FileNotFoundException e1) {
						fis = null;
						e1.printStackTrace();
					}
					ObjectInputStream ois;
					try {
						// A missing file or a bad stream header leaves ois null, so the read below
						// is skipped and the list is left as it was.
						ois = fis == null ? null : new ObjectInputStream(fis);
					} catch (StreamCorruptedException e1) {
						ois = null;
						e1.printStackTrace();
					} catch (IOException e1) {
						ois = null;
						e1.printStackTrace();
					}
					try {
						try {
							// The object is cast without a check, so the file must hold a
							// serialized list of PassaggioT.
							if (ois != null) listaPassaggi = (List<PassaggioT>) ois.readObject();
						} catch (OptionalDataException e1) {
							e.printStackTrace();
						} catch (IOException e1) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e1) {
						e.printStackTrace();
					}

				} catch (SAXException e) {
					e.printStackTrace();
				}
			} else {
				// Offline, the saved copy is the only source, read the same way as the fallback
				// path above.
				String event = configurazione.getCodNumEvento();
				File fileEvents = new File(context.getFilesDir(), "passaggi"
						+ event);
				FileInputStream fis;
				try {
					fis = new FileInputStream(fileEvents);
				} catch (FileNotFoundException e1) {
					fis = null;
					e1.printStackTrace();
				}
				ObjectInputStream ois;
				try {
					ois = fis == null ? null : new ObjectInputStream(fis);
				} catch (StreamCorruptedException e1) {
					ois = null;
					e1.printStackTrace();
				} catch (IOException e1) {
					ois = null;
					e1.printStackTrace();
				}
				try {
					try {
						if (ois != null) listaPassaggi = (List<PassaggioT>) ois.readObject();
					} catch (OptionalDataException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			return true;
		}

		protected void onPostExecute(Object result) {
			ListAdapter adapter = new ListAdapter(getBaseContext());
			// The inner comparator sorts ascending by datetime string, and reverseOrder flips it.
			// Because "yyyy-MM-dd HH:mm:ss" is fixed-width with the largest unit first, comparing
			// the text gives the same order as comparing times, so the newest passage ends up
			// first.
			Comparator reverseOrder = Collections
					.reverseOrder(new Comparator<PassaggioT>() {
						public int compare(PassaggioT n1, PassaggioT n2) {
							return n1.getDatetime()
									.compareTo(n2.getDatetime());
						}
					});

			// Sorts the shared list in place before it is copied into the adapter.
			Collections.sort(listaPassaggi, reverseOrder);
			// Only passages are added and never separators, so every row uses the passage layout.
			for (int i = 0; i < listaPassaggi.size(); i++) {

				PassaggioT eventiPunt = (PassaggioT) listaPassaggi.get(i);
				adapter.addItem(eventiPunt);
			}
			// setListAdapter replaces any adapter already on the list.
			setListAdapter(adapter);
			dialog.dismiss();
			GlobalClass configurazione = ((GlobalClass) Passaggi.this
					.getApplicationContext());
		}
	}

	/**
	 * Row taps have no effect: this handler and onListItemClick below are both empty.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
	}

	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
	}

}
