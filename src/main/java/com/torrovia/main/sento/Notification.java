/*
 * Shows the current event's notifications as a list and opens a target when one is tapped.
 * onCreateView records whether a network is available, shows a progress dialog and starts
 * FillDataTask. Off the main thread, that task either parses notifications from the web service or
 * reads a serialized List of Evento from the app's files directory; it also uses the file when the
 * download raises IOException. On the main thread it then flattens each Evento's notifications
 * into listaNotificheU, sorts them newest first, fills a ListAdapter and closes the dialog.
 * onListItemClick indexes listaNotificheU by list position, and onStart and onResume send the user
 * to MainActivity while GlobalClass has no configuration.
 */
package com.torrovia.main.sento;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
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

import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.torrovia.parser.notifiche.Notifica;
import com.torrovia.parser.notifiche.NotificheParser;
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
import info.parser.login.Evento;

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

@SuppressLint("ValidFragment")
public class Notification extends ListFragment implements
		AdapterView.OnItemClickListener {
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	/**
	 * Static so that the static AnimateFirstDisplayListener can reach it; onCreateView sets it to
	 * the application context before any row is shown, and FillDataTask and onListItemClick also
	 * read it.
	 */
	static Context context;
	private ListAdapter adapter;
	private ImageButton btn_back;
	/**
	 * Closed either by onPostExecute once the list is filled or by onDestroyView if the view goes
	 * first.
	 */
	private ProgressDialog dialog; //Serve per creare il dialog che mi faccia vedere il loading del contenuto
	int heightscreen;
	int navbarheight;
	DisplayImageOptions options ;
	private ListView pLista;
	int stabarheight;
	int titlebarheight;
	int widthscreen;
	/**
	 * Reused by onListItemClick and goSponsor; each click replaces it with a new Intent before
	 * starting it.
	 */
	public Intent cnlIntent = null;
	Bundle bundle = null;
	/**
	 * Set once in onCreateView before FillDataTask starts; the task reads it to choose between
	 * downloading and reading the local file.
	 */
	boolean onLine = false;
	/**
	 * Set by onStart when it has just launched MainActivity, so the onResume that follows in the
	 * same cycle does not launch it a second time.
	 */
	boolean mainAvviata = false;
	Espositore espositore =null;

	GlobalClass configurazione = null;
	/**
	 * Replaced by FillDataTask with the parser's result or the deserialized file; if both fail it
	 * keeps its previous value, at first an empty list.
	 */
	List<Evento> listaNotifiche = new ArrayList<Evento>();
	/**
	 * Filled and sorted in onPostExecute; its indexes match the adapter's positions because the
	 * adapter receives its items in this list's order.
	 */
	List<Notifica> listaNotificheU = new ArrayList<Notifica>();
	List listaConfig = null;
	List listaFiltrata = null;
	View rootView = null;
	List<Place> listaFiltrata2 = new ArrayList<Place>();
	private EditText filterText = null;
	
	/**
	 * The library singleton must have been initialized with a configuration before getView calls
	 * displayImage on it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public Notification() { }

	/**
	 * Ignores all three arguments and builds the same empty fragment as the constructor above.
	 */
	public Notification(int i, String string, long l) { }

	@Override
	public void onResume() { 
		super.onResume(); 

		// Skips the launch when onStart already started MainActivity in this cycle; clearing the
		// flag afterwards makes the next resume check the configuration again.
		if (((GlobalClass) getActivity().getApplicationContext())
				.getConfigurazione() == null && !mainAvviata) {
			Context ctx = getActivity().getBaseContext();
			Intent i = new Intent(ctx, MainActivity.class);
			i.putExtra("prossimavista", "0");
			startActivityForResult(i, 0);
		}
		mainAvviata = false;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the start to Google Analytics whether or not MainActivity was launched, paired
		// with reportActivityStop in onStop.
		if (((GlobalClass) getActivity().getApplicationContext())
				.getConfigurazione() == null) {
			Context ctx = getActivity().getBaseContext();
			Intent i = new Intent(ctx, MainActivity.class);
			i.putExtra("prossimavista", "0");
			startActivityForResult(i, 0);
			mainAvviata = true;
		} GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

	}

	@Override
	public void onDestroyView() {
		// A ProgressDialog still showing while the task runs would otherwise outlive the view it
		// was shown for.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		configurazione = (GlobalClass) getActivity().getApplicationContext();
		configurazione.stoppamonitor(); 
		configurazione.stopparanging(); 
		
        // Every state (loading, empty URI, failed load) shows the sfondo_cella colour; images are
        // cached in memory and on disk, and a corner radius of 0 keeps them square. getView passes
        // these options for each row.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.color.sfondo_cella) //resource or drawable
        .showImageForEmptyUri(R.color.sfondo_cella) //resource or drawable
        .showImageOnFail(R.color.sfondo_cella)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(0))
        .build();


		//carico la UI
		rootView = inflater.inflate(R.layout.locations, container, false);

		if (configurazione == null) {
			Context ctx = getActivity().getBaseContext();
			Intent i = new Intent(ctx, MainActivity.class);
			i.putExtra("prossimavista", "0");
			startActivityForResult(i, 0);
		} else {

			/*
			 * Getto l'oggetto gestito dal Global Class per la diffusione delle
			 * informazioni internamente all'app
			 */
			final GlobalClass configurazione = (GlobalClass) getActivity()
					.getApplicationContext();
			configurazione.getTotBtn();
			context = getActivity().getApplicationContext();
			((MainActivity) getActivity()).lockDrawer();

			// Verifica connessione ad Internet
			ConnectivityManager connMgr = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A network that is still connecting counts as online, so the task may try the
			// download and fall back to the local file on IOException.
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {

				// Ho connessione

				onLine = true;

			} else {

				// Non ho connessione

				onLine = false;
			}
			
			ListView lv = (ListView) rootView.findViewById(android.R.id.list);

			// The cast requires the list's parent layout to supply MarginLayoutParams; the 80 is
			// in pixels, so the visible gap below the list changes with screen density.
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lv
					.getLayoutParams();

			mlp.setMargins(0,0,0, 80);
			
			// Indeterminate and shown before the task starts, so it covers the whole background
			// load.
			dialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true);
			FillDataTask fill = new FillDataTask();
			fill.execute();
			context = getActivity().getApplicationContext();


			// Only when GlobalClass asks for it and a network is up: the stored "localprog" value
			// for this event code is passed to CheckUpdate, and on a read error pBackup stays null
			// and is still passed.
			if ((configurazione.getAskU() && onLine)) {
				String pBackup = null;
				try {
					String CodNumEvento = configurazione.getCodNumEvento();
					pBackup = (String) InternalStorage.readObject(context,
							"localprog" + CodNumEvento);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} //Lancio il metodo CheckUpdate
				CheckUpdate cu = new CheckUpdate(context, onLine,
						getFragmentManager(), pBackup, getActivity());
				cu.CheckVal();

			}

		}
		
	      GlobalClass applicationContext = (GlobalClass) getActivity().getApplicationContext();
	        

		// The screen name is the event code followed by "-Notification"; any exception from
		// tracking becomes a long toast, so view creation still returns rootView.
		try {
			Tracker t = ((GlobalClass)getActivity().getApplication()).getDefaultTracker();
			t.setScreenName(applicationContext.getCodNumEvento() +"-Notification");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {

			Toast.makeText(getActivity()
					.getApplicationContext(),
					"Error" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
		
		return rootView;
	}

	/**
	 * Splits on each character in delimiters and drops empty tokens, so "a,,b" with "," gives
	 * ["a", "b"]; a null subject throws NullPointerException at subject.length().
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strToker = new StringTokenizer(subject, delimiters);

		ArrayList<String> array = new ArrayList<String>(subject.length());

		while (strToker.hasMoreTokens()) {
			array.add(strToker.nextToken());
		}

		return array.toArray(new String[0]);

	}
	
	/**
	 * The button's tag must be a String; it becomes the "prossimavista" extra for MainActivity,
	 * and the gray background is replaced at once by the configured RGB colour.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * Ottengo parametri per i bottoni definiti nella config di
				 * sistema
				 */
				final GlobalClass configurazione = (GlobalClass) getActivity()
						.getApplicationContext();
				int R = configurazione.getR();
				int G = configurazione.getG();
				int B = configurazione.getB();
				/*
				 * Fine parametrizzazione bottoni
				 */
				String idM = (String) button.getTag();
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(R, G, B));

				System.out.println(idM);
				Context ctx = getActivity().getBaseContext();
				Intent i = new Intent(ctx, MainActivity.class);
				i.putExtra("prossimavista", idM);
				startActivityForResult(i, 0);

			}

		};

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * pos indexes listaNotificheU directly, which holds because onPostExecute adds the adapter's
	 * items in that list's order; a type other than the three below does nothing.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {
		Notifica notifica = listaNotificheU.get(pos);
		
		// "url" hands the target to whatever activity handles ACTION_VIEW for that URI.
		if (notifica.getType().equals("url")){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notifica.getTarget())));
			
		}
		
		// "meeting" passes 97 as an int extra, while the other calls in this file pass
		// "prossimavista" as a String.
		if (notifica.getType().equals("meeting")){
			cnlIntent = new Intent(context, MainActivity.class);
			cnlIntent.putExtra("prossimavista", 97);
			startActivityForResult(cnlIntent, 0); 
		}
		
		// "survey" stores the target in GlobalClass first, so the screen MainActivity opens for
		// "98" can read it from there.
		if (notifica.getType().equals("survey")){
			GlobalClass configurazione = (GlobalClass) getActivity()
					.getApplicationContext();
			configurazione.setTargetS(notifica.getTarget());
			
			
			cnlIntent = new Intent(context, MainActivity.class);
			cnlIntent.putExtra("prossimavista", "98");
			startActivityForResult(cnlIntent, 0); 
		}
	
	}

	/**
	 * Wraps the current espositore field in a CellaTabella whose other arguments are zero and
	 * nulls, and sends it as the "espositore" extra to SchedaEspositore.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passa l'espositore corrente alla scheda di dettaglio
				CellaTabella cella = new CellaTabella(0, null, null, null,
						null, null, null, null, null, null);

			 Espositore e = espositore;

				Context ctx = getActivity().getBaseContext();
				cnlIntent = new Intent(ctx, SchedaEspositore.class);

				cella.setEspositore(e);
				cnlIntent.putExtra("espositore", cella);
				startActivityForResult(cnlIntent, 0);
			}
		};
	} 

	/**
	 * Fades an image in over 500 ms only the first time its URI loads in this process. The static
	 * synchronized list keeps the URIs seen across adapters and image-loader callback threads. A
	 * failed load, where loadedImage is null, is neither animated nor recorded.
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
                    GlobalClass configurazione = (GlobalClass)context;
                    
                    configurazione.getCodNumEvento();
                }
            }
        }
    }
	
	/**
	 * Caches a row's child views in the row's tag; separator rows fill only textView, while
	 * notification rows fill all five fields.
	 */
	public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public ImageView imageView;
         
        
    }
	
	/**
	 * mData mixes Notifica rows and Type separators, and mSeparatorsSet records which positions
	 * hold separators so getItemViewType can choose the layout; this file adds only Notifica
	 * items.
	 */
	class ListAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private ArrayList mData = new ArrayList();
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_MAX_COUNT = 2;
		private LayoutInflater mInflater;
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

		/**
		 * The context argument is not used; the inflater comes from the hosting activity.
		 */
		public ListAdapter(Context context) {
			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		// Adds a new item.
		public void addItem(Notifica item) {
			mData.add(item);
			// In onPostExecute the adapter is not yet attached to the list, so these notifications
			// reach no observer until setListAdapter.
			notifyDataSetChanged();
		}

		// CATEGORIA
		public void addSeparatorItem(Type item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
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

		@Override
		public int getViewTypeCount() {
			// Two view types give ListView two recycling pools, so a recycled convertView always
			// has the layout that its position's type needs.
			return TYPE_MAX_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final int type = getItemViewType(position);

			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			
			if (convertView == null) {
				holder = new ViewHolder();

				switch (type) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(
							 R.layout.notification_cella_notifica,
							null);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.textView = (TextView) convertView
							.findViewById(R.id.data);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.notifica);
					holder.textView3 = (TextView) convertView
							.findViewById(R.id.titolo_evento);
					holder.textView4 = (TextView) convertView
							.findViewById(R.id.date);
					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.separator_list_item,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.description);
					break;
				}

				convertView.setTag(holder);

			} else {
				// Safe to read back because the recycling pools guarantee that the holder was
				// built for this same type.
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case TYPE_ITEM:
				Notifica place = (Notifica) mData.get(position);
				// Loads the icon asynchronously into the row's ImageView with the shared options;
				// the listener decides whether to fade it in.
				imageLoader.displayImage(
						place.getIcon(), holder.imageView, options,  animateFirstListener); 
				
			 	holder.textView.setText(place.getTitle());
				holder.textView2.setText(place.getInfo());
	        	holder.textView2.setAutoLinkMask(Linkify.WEB_URLS);
	        	holder.textView3.setText(place.getTitevento());
				
				// Turns a value of the form yyyy-MM-dd hh:mm:ss into day/month/two-digit year;
				// parse errors are only printed.
				String dateInString = place.getData();
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			    Date dNew = null;
			    
			    try {
			        dNew = sdf.parse(dateInString);
			    } catch (ParseException e) {
			        e.printStackTrace();
			    }

			    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yy");
			    
				holder.textView4.setText(sdf2.format(dNew));
				Float n = Float.valueOf(0.5f);
				
				// Half opacity dims the date next to the title and text.
				holder.textView4.setAlpha(n);
				break;
			case TYPE_SEPARATOR:
				Type item = (Type) mData.get(position);
				holder.textView.setText(item.getType());

				break;
			}

			return convertView;

		}
		
	}

	/**
	 * A raw AsyncTask: doInBackground runs off the main thread and writes listaNotifiche, and
	 * onPostExecute reads it on the main thread. Online, the request carries the notification
	 * event id, the language and the encoded user id. ParserConfigurationException and
	 * SAXException are only printed, while IOException switches to the cached file named
	 * "notifiche" plus the event code.
	 */
	class FillDataTask extends AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {

			GlobalClass configurazione = (GlobalClass) getActivity()
					.getApplicationContext();
			NotificheParser notificheParser = new NotificheParser();
			
	
	
			// Ho connessione
			if (onLine) {
				try {
					listaNotifiche = notificheParser
							.carica("https://manage.agenda-host.example/xml/notifiche_by_attendee.xml?event_id="
									+ configurazione
											.getEventoNotifica()
									+ "&lang="
									+ configurazione.getLanguage()
									+ "&email="
									+ ElencoEventi.codifica(configurazione
											.getUserId_2()), onLine, Notification.context);

				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {

					// In caso di errore di rete leggo la copia locale
					String CodNumEvento = configurazione.getCodNumEvento();
					File file = new File(context.getFilesDir(), "notifiche"
							+ CodNumEvento);

					FileInputStream fis = null;
					try {
						// A missing file leaves fis null; the ObjectInputStream constructor then
						// throws NullPointerException, which is caught, so is stays null and
						// listaNotifiche keeps its value.
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}

					ObjectInputStream is = null;
					try {
						is = new ObjectInputStream(fis);
					} catch (StreamCorruptedException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					}

					if (is != null) {
						try {
							try {
								listaNotifiche = (List<Evento>) is.readObject();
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

				// Non ho connessione

				String CodNumEvento = configurazione.getCodNumEvento();
				// Offline path: reads the same file as the IOException fallback above, with the
				// same handling when it is missing or unreadable.
				File file = new File(context.getFilesDir(), "notifiche"
						+ CodNumEvento);

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				if (is != null) {
					try {
						try {
							listaNotifiche = (List<Evento>) is.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}

			}

			// The result is ignored by onPostExecute.
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {

			new AnimateFirstDisplayListener();
			
			// If the fragment was detached during the load, getActivity returns null;
			// onDestroyView has already closed the dialog, so nothing is built.
			if (getActivity() == null) {
				return;
			}

			ListAdapter adapter = new ListAdapter(getActivity().getBaseContext());
			
			// Events are taken in list order and their notifications in stored order; an event
			// with no notifications adds nothing.
			for (int i = 0; i < listaNotifiche.size(); i++) {
				Evento evento = listaNotifiche.get(i);
				
				if (evento.getNotifiche().size() > 0) {
				
					for (int a = 0; a < evento.getNotifiche().size(); a++) {
						Notifica vp = (Notifica) evento.getNotifiche().get(a);
						listaNotificheU.add(vp);
					}
			
				}
				 
			}
			
			// Ordino le notifiche dalla piu recente
			Comparator<Notifica> comparator = Collections.reverseOrder(new Comparator<Notifica>() {
			    @Override
			    public int compare(Notifica left, Notifica right) {
			        // Compares the raw date strings, so reverse order puts the greatest string
			        // first; that is the newest only as far as string order follows time order.
			        return left.getData().compareTo(right.getData());
			    }
			});

			// Collections.sort is stable, so notifications with equal date strings keep their
			// flattened order.
			Collections.sort(listaNotificheU, comparator);
			
			for (int a = 0; a < listaNotificheU.size(); a++) {
				adapter.addItem(listaNotificheU.get(a));
			}
		
			
		// Attached only after every item is added, so the list draws once with the full sorted
		// data.
		setListAdapter(adapter); 

			dialog.dismiss();

			GlobalClass configurazione = (GlobalClass) getActivity()
					.getApplicationContext();
		}

	}
}
