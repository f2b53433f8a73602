/*
 * Shows an event's exhibitors as a ListFragment, grouped under category separator rows, and opens
 * an exhibitor detail screen when an exhibitor row is tapped. onCreateView checks connectivity,
 * shows a progress dialog, restores the cached download list and starts FillDataTask. That task
 * deserializes the event's categories from internal storage on a background thread and flattens
 * them into one list of Type headers and Espositore entries. Its onPostExecute turns that list
 * into an EspositoreAdapter and dismisses the dialog. The adapter loads exhibitor logos through
 * the shared Universal Image Loader instance, and the lifecycle methods report to Google Analytics
 * and may run an update check on resume.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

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
import info.parser.espositori.EspositoriParser;
import info.parser.espositori.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class Espositori extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Row kinds returned by getItemViewType; ListView expects values from 0 to getViewTypeCount()
	 * - 1, so the count is the last type plus one, which gives 2.
	 */
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;

	/**
	 * Created on the first logo request in getView and kept across rows; a repeated URL replaces
	 * its older entry, so the list holds at most one ListImageLoader per logo URL.
	 */
	List<ListImageLoader> ListImageSponsor = null;

	public Intent cnlIntent = null;
	Bundle bundle = null;
	/**
	 * True when the active network was connected or connecting at the last check in onCreateView
	 * or onResume; the adapter reads it while binding rows and onResume passes it to CheckUpdate.
	 */
	boolean onLine = false;
	int stabarheight;
	int navbarheight;
	int titlebarheight;
	int widthscreen;
	int heightscreen;
	GlobalClass configurazione = null;
	/**
	 * Replaced in onCreateView by the list deserialized from the per-event "listaDownload" file;
	 * keeps its empty default if that file is missing or unreadable.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	private ProgressDialog dialog;
	/**
	 * Raw list that mixes Type headers and Espositore entries in display order, filled by
	 * FillDataTask.doInBackground.
	 */
	List listaEspositori = new ArrayList();
	List<Type> listaEspositorid = new ArrayList<Type>();
	List listaConfig = null;
	private ImageButton btn_back;
	/**
	 * Copy of listaEspositori made at the end of FillDataTask.doInBackground; it stays null until
	 * that task has run, and both onPostExecute and onListItemClick index into it.
	 */
	List listaFiltrata = null;
	List<Espositore> listaFiltrata2 = new ArrayList<Espositore>();
	private EspositoreAdapter adapter;
	/**
	 * Application context, which is the GlobalClass instance; FillDataTask and
	 * CaricaImmagineSponsor cast it back to GlobalClass.
	 */
	Context context = null;

	private EditText filterText = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.espositori, container, false);

		this.configurazione = ((GlobalClass) getActivity()
				.getApplicationContext());
		this.configurazione.stopparanging();

		if (this.configurazione == null) {
			Context context = getActivity().getBaseContext();
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("prossimavista", "0");
			startActivityForResult(intent, 0);
		} else {

			GlobalClass gloabalVariable = (GlobalClass) getActivity()
					.getApplicationContext();

			// Bottom buttons are built only when the global configuration reports at least one.
			if (gloabalVariable.getTotBtn() > 0) {
				BottoniBassi bottbassi = new BottoniBassi();
				bottbassi.creaBottoniBassi(rootView, getResources(),
						getActivity());
			}

			this.context = getActivity().getApplicationContext();

			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			// A null NetworkInfo means there is no active network, so the fragment is treated as
			// offline.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

				this.onLine = true;

			} else {
				this.onLine = false;
			}

			// Indeterminate dialog shown before the task starts; FillDataTask.onPostExecute
			// dismisses it once the adapter has been set.
			dialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true);

			String codNumEvento = gloabalVariable.getCodNumEvento();
			FileInputStream streamIn = null;
			ObjectInputStream objectinputstream = null;
			// The cache file is keyed by event code, e.g. code "12" reads "listaDownload12" from
			// the app's internal files directory.
			File file = new File(this.context.getFilesDir(), "listaDownload"
					+ codNumEvento);

			// Each step tolerates the failure of the one before: a missing file leaves streamIn
			// null, a corrupt stream header leaves the object stream null, and the read is then
			// skipped, so listaDownload keeps its empty default.
			try {
				streamIn = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			try {
				if (streamIn != null)
					objectinputstream = new ObjectInputStream(streamIn);

			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (objectinputstream != null)
					this.listaDownload = (List<StoredFiles>) objectinputstream
							.readObject();

			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Parsing runs off the UI thread; the adapter is built later, on the UI thread, in
			// onPostExecute.
			FillDataTask fillDataTask = new FillDataTask();
			fillDataTask.execute();

		}

		GlobalClass gloabalVariable = (GlobalClass) getActivity()
				.getApplicationContext();

		try {

			Tracker mTracker;

			GlobalClass application = (GlobalClass) getActivity()
					.getApplication();
			mTracker = application.getDefaultTracker();
			// The screen name is the event code plus "-Exhibitors", e.g. "12-Exhibitors"; any
			// exception while tracking is shown as a toast, and the view is still returned.
			mTracker.setScreenName(gloabalVariable.getCodNumEvento()
					+ "-Exhibitors");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(),
					"Error" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		return rootView;

	}

	/**
	 * Splits subject on any of the delimiter characters and drops empty tokens, e.g. "a,b;;c" with
	 * ",;" gives ["a", "b", "c"]; an empty subject gives an empty array.
	 */
	public static String[] SplitUsingTokenizer(String subject,
			String delimiters) {

		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrTkn = new ArrayList<String>(subject.length());

		while (strTkn.hasMoreTokens()) {
			arrTkn.add(strTkn.nextToken());
		}

		return arrTkn.toArray(new String[0]);
	}

	/**
	 * Builds a click handler for a bottom-bar button whose tag is a view code; the tag is sent to
	 * MainActivity as the "prossimavista" extra.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			public void onClick(View v) {

				GlobalClass gloabalVariable = (GlobalClass) getActivity()
						.getApplicationContext();
				int r = gloabalVariable.getR();
				int g = gloabalVariable.getG();
				int b = gloabalVariable.getB();

				String nametag = (String) button.getTag();
				button.setBackgroundColor(Color.LTGRAY);

				button.setBackgroundColor(Color.rgb(r, g, b));

				System.out.println(nametag);
				Context context = getActivity().getBaseContext();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("prossimavista", nametag);
				startActivityForResult(intent, 0);

			}
		};
	}

	/**
	 * Holds the views of one row: exhibitor rows fill textView, textView3, textView4 and, for logo
	 * rows, image, while separator rows use only textView.
	 */
	public static class ViewHolder {
		public TextView textView2;
		public TextView textView4;
		ImageView image;
		public TextView textView;
		public TextView textView3;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Adapter over a mixed list of Espositore items and String category titles, which tracks
	 * separator positions so each row gets the right layout.
	 */
	class EspositoreAdapter extends BaseAdapter {
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;

		DisplayImageOptions optionsspo;
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineSponsor();
		protected ImageLoader imageLoader2 = ImageLoader.getInstance();

		/**
		 * Positions of separator rows in mData, looked up by getItemViewType; they stay valid
		 * because mData is only ever appended to.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();

		public EspositoreAdapter(Context context) {

			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final Espositore item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Appends a category title and records its index; e.g. after one addItem call, the title
		 * lands at position 1 and that row becomes a separator.
		 */
		public void addSeparatorItem(final String item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return (mSeparatorsSet.contains(position) ? ITEM_VIEW_TYPE_SEPARATOR
					: ITEM_VIEW_TYPE_VIDEO);
		}

		@Override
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
		 * The row id is simply the position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Options rebuilt on each call: a placeholder colour while loading, for an empty URI
			// and on failure, caching in memory and on disk, EXIF orientation honoured, and a
			// rounded displayer with radius 0.
			optionsspo = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.color.sfondo_cella)
					// resource or drawable
					.showImageForEmptyUri(R.color.sfondo_cella)
					// resource or drawable
					.showImageOnFail(R.color.sfondo_cella)
					// resource or drawable
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();

			int type = getItemViewType(position);
			View v = null;
			System.out.println("getView " + position + " " + v
					+ " type = " + type);
			ViewHolder holder = new ViewHolder();

			// This first pass inflates a layout by row kind: exhibitors without a logo URL get the
			// plain cell, exhibitors with one get the logo cell holding imageView1, and separators
			// get the separator item; the online flag does not change the choice.
			switch (type) {

			case ITEM_VIEW_TYPE_VIDEO:

				Espositore item = (Espositore) mData.get(position);

				if (onLine == true) {

					if (item.getUrl().equals("")) {

						v = mInflater.inflate(
								R.layout.espositore_cella_personalizzata, null);

						holder.textView = (TextView) v
								.findViewById(R.id.espositore);

						holder.textView3 = (TextView) v
								.findViewById(R.id.posizione);

						holder.textView4 = (TextView) v
								.findViewById(R.id.textView2);

					} else {

						v = mInflater
								.inflate(
										R.layout.espositore_cella_personalizzata_logo,
										null);

						holder.image = (ImageView) v
								.findViewById(R.id.imageView1);

						holder.textView = (TextView) v
								.findViewById(R.id.espositore);

						holder.textView3 = (TextView) v
								.findViewById(R.id.posizione);

						holder.textView4 = (TextView) v
								.findViewById(R.id.textView2);

					}
				} else {
					if (item.getUrl().equals("")) {

						v = mInflater.inflate(
								R.layout.espositore_cella_personalizzata, null);

						holder.textView = (TextView) v
								.findViewById(R.id.espositore);

						holder.textView3 = (TextView) v
								.findViewById(R.id.posizione);

						holder.textView4 = (TextView) v
								.findViewById(R.id.textView2);

					} else {

						v = mInflater
								.inflate(
										R.layout.espositore_cella_personalizzata_logo,
										null);

						holder.image = (ImageView) v
								.findViewById(R.id.imageView1);

						holder.textView = (TextView) v
								.findViewById(R.id.espositore);

						holder.textView3 = (TextView) v
								.findViewById(R.id.posizione);

						holder.textView4 = (TextView) v
								.findViewById(R.id.textView2);
					}
				}

				break;

			case ITEM_VIEW_TYPE_SEPARATOR:

				v = mInflater.inflate(R.layout.separator_list_item, null);
				holder.textView = (TextView) v.findViewById(R.id.description);

				break;

			}
			// The holder is stored on the view and read back in the binding pass below, so binding
			// uses the views found in the first pass.
			v.setTag(holder);

			switch (type) {

			case ITEM_VIEW_TYPE_VIDEO:

				holder = (ViewHolder) v.getTag();

				Espositore item2 = (Espositore) mData.get(position);

				// An empty position hides the label view with INVISIBLE, which keeps its space in
				// the layout.
				if (item2.getPosition().equals("")) {
					holder.textView4.setVisibility(View.INVISIBLE);
				}

				StoredFiles removeFile = new StoredFiles();
				if (onLine == true) {

					if (item2.getUrl().equals("")) {

						holder.textView3.setText(item2.getPosition());
						holder.textView.setText(item2.getName());

					} else {

						holder.textView3.setText(item2.getPosition());
						holder.textView.setText(item2.getName());

						// lazy loading of the logo

						ListImageLoader immagineDaCaricare = new ListImageLoader(
								item2.getUrl(), holder);

						// If the URL is already queued, the new loader is appended and the old
						// entry removed, so the list keeps one entry per URL with the latest
						// holder at the end; the logo is requested from the image loader in every
						// case.
						if (ListImageSponsor == null) {
							ListImageSponsor = new ArrayList<ListImageLoader>();
							imageLoader2.displayImage(item2.getUrl(),
									holder.image, optionsspo,
									caricaImageRelListener);
							holder.image
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							ListImageSponsor.add(immagineDaCaricare);

						} else {

							// controllo se presente nella lista

							boolean almenouno = false;

							for (int i = 0; i < ListImageSponsor.size(); i++) {

								if (item2.getUrl().equals(
										ListImageSponsor.get(i).getUrl())) {

									almenouno = true;
									ListImageSponsor.add(immagineDaCaricare);
									ListImageSponsor.remove(i);
									imageLoader2.displayImage(item2.getUrl(),
											holder.image, optionsspo,
											caricaImageRelListener);
									holder.image
											.setScaleType(ImageView.ScaleType.FIT_CENTER);
									break;
								}

							}
							if (almenouno == false) {

								imageLoader2.displayImage(item2.getUrl(),
										holder.image, optionsspo,
										caricaImageRelListener);
								holder.image
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								ListImageSponsor.add(immagineDaCaricare);
							}

						}

					}

				} else {

					if (item2.getUrl().equals("")) {

						holder.textView3.setText(item2.getPosition());
						holder.textView.setText(item2.getName());

					} else {

						holder.textView3.setText(item2.getPosition());
						holder.textView.setText(item2.getName());

						// lazy loading of the logo

						ListImageLoader immagineDaCaricare = new ListImageLoader(
								item2.getUrl(), holder);

						// Same bookkeeping as the online branch; the logo is still requested, and
						// the loader can serve it from its memory or disk cache.
						if (ListImageSponsor == null) {
							ListImageSponsor = new ArrayList<ListImageLoader>();

							ListImageSponsor.add(immagineDaCaricare);
							imageLoader2.displayImage(item2.getUrl(),
									holder.image, optionsspo,
									caricaImageRelListener);
							holder.image
									.setScaleType(ImageView.ScaleType.FIT_CENTER);

						} else {

							// controllo se presente nella lista

							boolean almenouno = false;

							for (int i = 0; i < ListImageSponsor.size(); i++) {

								if (item2.getUrl().equals(
										ListImageSponsor.get(i).getUrl())) {

									almenouno = true;
									ListImageSponsor.add(immagineDaCaricare);
									ListImageSponsor.remove(i);
									imageLoader2.displayImage(item2.getUrl(),
											holder.image, optionsspo,
											caricaImageRelListener);
									holder.image
											.setScaleType(ImageView.ScaleType.FIT_CENTER);
									break;
								}

							}
							if (almenouno == false) {

								ListImageSponsor.add(immagineDaCaricare);
								imageLoader2.displayImage(item2.getUrl(),
										holder.image, optionsspo,
										caricaImageRelListener);
								holder.image
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

						}

					}
				}

				break;

			case ITEM_VIEW_TYPE_SEPARATOR:

				// Separator rows store the category title as a String in mData.
				String item3 = (String) mData.get(position);
				holder = (ViewHolder) v.getTag();
				holder.textView.setText(item3);
				break;

			}

			return v;
		}
	}

	/**
	 * Loads and flattens the exhibitor data on a background thread, then builds the adapter on the
	 * UI thread.
	 */
	class FillDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			EspositoriParser espo = new EspositoriParser();

			// context is the application object, so this cast does not depend on the fragment
			// still being attached.
			GlobalClass gloabalVariable = (GlobalClass) context;
			String codNumEvento = gloabalVariable.getCodNumEvento();
			// Reads the serialized List<Type> for the event, e.g. "espositori12"; any failure
			// along the way leaves listaEspositorid as it was, which is initially empty, so the
			// list then shows no rows.
			File file = new File(context.getFilesDir(), "espositori"
					+ codNumEvento);

			FileInputStream streamIn = null;
			try {
				streamIn = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			ObjectInputStream objectinputstream = null;
			try {
				if (streamIn != null)
					objectinputstream = new ObjectInputStream(streamIn);
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (objectinputstream != null)
					listaEspositorid = (List<Type>) objectinputstream.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Flattens the categories into display order: a category with a non-empty name adds
			// its Type as a header, then all of its exhibitors follow, while exhibitors of an
			// unnamed category go in with no header. E.g. "Food" with two exhibitors and "" with
			// one give [Food, e1, e2, e3].
			for (int i = 0; i < listaEspositorid.size(); i++) {

				Type muppet = listaEspositorid.get(i);
				if (!muppet.getType().equals("")) {
					listaEspositori.add(muppet);
				}

				for (int j = 0; j < listaEspositorid.get(i).getEspositori()
						.size(); j++) {
					Espositore face = (Espositore) listaEspositorid.get(i)
							.getEspositori().get(j);
					listaEspositori.add(face);
				}

			}

			listaFiltrata = new ArrayList(listaEspositori);

			return true;
		}

		@Override
		protected void onPostExecute(final Object result) {

			// The task can finish after the fragment is detached; with no activity there is
			// nothing to build views with, so it returns early.
			if (getActivity() == null)
				return;

			EspositoreAdapter adapter = new EspositoreAdapter(getActivity()
					.getBaseContext());

			// Exhibitors become rows, and Type entries with a non-empty name become separator rows
			// carrying the category name.
			for (int i = 0; i < listaFiltrata.size(); i++) {

				Object item = listaFiltrata.get(i);

				if (item instanceof Espositore) {

					adapter.addItem((Espositore) item);
				} else {
					Type muppet = (Type) item;
					if (!muppet.getType().equals("")) {

						adapter.addSeparatorItem(muppet.getType());
					}
				}

			}
			Espositori.this.setListAdapter(adapter);
			dialog.dismiss();
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Looks the tapped row up in listaFiltrata by position; header entries open nothing, and
		// exhibitor entries open SchedaEspositore.
		Object item = listaFiltrata.get(position);

		if (item instanceof Type) {
			// separator rows open nothing
		} else {

			Espositore muppet = (Espositore) item;
			// The exhibitor is wrapped in an otherwise empty CellaTabella and passed as the
			// "espositore" extra.
			CellaTabella elemento = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			Context context = getActivity().getBaseContext();
			cnlIntent = new Intent(context, SchedaEspositore.class);

			elemento.setEspositore(muppet);
			cnlIntent.putExtra("espositore", elemento);

			startActivityForResult(cnlIntent, 0);

		}

	}

	/**
	 * Listener shared by the adapter's logo requests; it fades an image in the first time its URI
	 * completes and sets the bitmap directly on later completions.
	 */
	private class CaricaImmagineSponsor extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// displayedImages, a list wrapped by Collections.synchronizedList, remembers URIs
				// already animated. E.g. the first completion for a URI fades in over 500 ms, and
				// later completions for the same URI skip the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);

					displayedImages.add(imageUri);
					((GlobalClass) context).getCodNumEvento();

					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setAdjustViewBounds(false);

					imageView.setImageBitmap(loadedImage);

				}
				// Applied on every completion, including the first, so the bitmap and scale
				// settings end up set whether or not the animation ran.
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setAdjustViewBounds(false);
				imageView.setImageBitmap(loadedImage);

			}
		}

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
	}

	@Override
	public void onResume() {
		super.onResume();

		GlobalClass gloabalVariable = (GlobalClass) getActivity()
				.getApplicationContext();

		// An update check runs only when a configuration is loaded, the device is online and
		// getAskU is true.
		if (gloabalVariable.getConfigurazione() != null) {

			ConnectivityManager connManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

				this.onLine = true;

			} else {
				this.onLine = false;
			}

			if (gloabalVariable.getAskU() == true && this.onLine == true) {
				String prog = null;
				try {
					String codNumEvento = gloabalVariable.getCodNumEvento();
					// Last stored program value for the event, keyed "localprog" plus the event
					// code; it stays null if reading fails and is passed to CheckUpdate as it is.
					prog = (String) InternalStorage.readObject(context,
							"localprog" + codNumEvento);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				CheckUpdate update = new CheckUpdate(this.context, this.onLine,
						getFragmentManager(), prog, getActivity());
				update.CheckVal();

			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();

		GlobalClass gloabalVariable = (GlobalClass) getActivity()
				.getApplicationContext();
		gloabalVariable.getConfigurazione();

		// Paired with reportActivityStop in onStop, so Analytics sees both the start and the stop
		// of the hosting activity.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

}
