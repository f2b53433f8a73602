/*
 * Shows the attendees passed in through the launching Intent under "groupList" as a swipeable
 * list, and lets the user check each one in or out or look one up to open a profile or guest
 * group. onCreate styles the action bar, reads a serialized download list from app storage, checks
 * connectivity and starts FillDataTask, which keeps the non-hidden attendees in listaRelatori and
 * listaFiltrata and then fills AttendeeAdapter and sets the list margins. A swipe action starts
 * updateStatus and a tap starts findAttendee; both read shared fields (updatePos, ustatus,
 * scansione) set just before execute() and report back through errorRes and statusRes. Row
 * positions are used as indexes into listaFiltrata, so both must hold the same attendees in the
 * same order. onStart applies a check-in change stored in the default SharedPreferences under keys
 * suffixed with the event code.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.attendees.AttendeesSingleParser;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Lista dei partecipanti di un gruppo
 * 
 */
public class GroupList extends ListActivity implements AbsListView.OnScrollListener {

	/**
	 * Cursore alla pagina successiva in caso di ScrollView
	 */
	private int currentPage = 0;

	private int previousTotal = 0;

	/**
	 * Contesto dell'Activity
	 */
	private Context context = null;

	/**
	 * Dialogo di attesa in caricamento
	 */
	private ProgressDialog dialog;

	/**
	 * stato dello scroll usato per caricare la pagina successiva
	 */
	int currentFirstVisibleItem = 0;
	/**
	 * Latest window reported by onScroll; isScrollCompleted adds the first visible index and the
	 * visible count and compares the sum with the total to decide whether the list end is showing.
	 */
	int currentVisibleItemCount = 0;
	int currentTotItem = 0;
	/**
	 * Check-in direction sent to the status service as its v parameter: "out" from swipe action 0,
	 * "in" from swipe action 1.
	 */
	String ustatus = "";
	/**
	 * Outcome written by the background tasks and read in their onPostExecute: "0" or "1" from
	 * updateStatus as the new arrived flag, "trovato" from findAttendee when an attendee came
	 * back.
	 */
	String statusRes = "";
	/**
	 * ritiene la scansione del QRCode e/o l'input alfanumerico
	 */
	String scansione = "";

	/**
	 * ritiene un eventuale errore restituito dall'aggiornamento dello stato
	 * o dalla ricerca
	 */
	String errorRes = "";

	String stringText = "";

	/**
	 * Index in listaFiltrata of the row whose swipe menu was used; updateStatus reads it twice, to
	 * build the request URL and to update that row afterwards.
	 */
	int updatePos = 0;

	/**
	 * stato attuale dello Scroll della Pagina
	 */
	int currentScrollState = 0;

	/**
	 * indica che sta caricando dati
	 */
	boolean isLoading = true;

	private boolean loading = true;

	/**
	 * sponsor mostrato nella pagina
	 */
	Espositore espositore = null;

	/**
	 * Intent per navigare verso altre pagine dell'app
	 */
	public Intent cnlIntent = null;

	/**
	 * configurazioni generali dell'App
	 */
	GlobalClass configurazione = null;

	/**
	 * liste dei partecipanti
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	/**
	 * Attendees kept by FillDataTask's hide filter; listaFiltrata starts as a copy of it and is
	 * what adapter rows and click positions refer to.
	 */
	List listaRelatori = new ArrayList();
	List listaFiltrata = new ArrayList();
	/**
	 * List read from the "groupList" Intent extra by FillDataTask, before hidden entries are
	 * dropped.
	 */
	List<Attendee> listaRelatoris = new ArrayList<Attendee>();
	/**
	 * Page returned by the latest addData request; replaced on each request and emptied when
	 * offline.
	 */
	List<Attendee> listaAdd = new ArrayList<Attendee>();
	List<Attendee> listaFiltrata2 = new ArrayList<Attendee>();
	/**
	 * Result of findAttendee; set to null when parsing fails, and read later by the button
	 * handlers of the dialog that task builds.
	 */
	Attendee attendeeFound = new Attendee();

	/**
	 * Adapter della lista fo riferimento
	 */
	private AttendeeAdapter adapter;

	/**
	 * pulsante indietro
	 */
	private ImageButton btn_back;

	/**
	 * indica la lista dei relatori
	 */
	private SwipeMenuListView pLista;

	/**
	 * indica lo stato della connessione sul dispositivo
	 */
	boolean onLine = false;
	/**
	 * Square-cornered options for the sponsor image; optionsrel holds the rounded ones that
	 * getView rebuilds for each row.
	 */
	DisplayImageOptions options;
	DisplayImageOptions optionsrel;

	/**
	 * Costante per indicare la vista
	 */
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	/**
	 * Costante per indicare la Nuova vista
	 */
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	/**
	 * Costante per indicare le categorie
	 */
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	/**
	 * menu dell'Activity
	 */
	private Menu mOptionsMenu;

	/**
	 * Intent ricevuto
	 */
	Bundle bundle = null;

	private EditText filterText = null;

	protected ImageLoader imageLoader2;

	/**
	 * Taken from the application object in onCreate; addData uses its user and GogoId to leave the
	 * logged-in user's own entry out of the list.
	 */
	logData log;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Adapter della lista dati degli attendees
	 */
	class AttendeeAdapter extends BaseAdapter {
		/**
		 * Rows in display order, mixing Attendee objects and String separator labels; getView
		 * casts each one by the type getItemViewType reports for its position.
		 */
		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;
		/**
		 * Set contenente le posizioni dei separatori all'interno della lista
		 */
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		/**
		 * TYPE_MAX_COUNT is 2, so only TYPE_ITEM and TYPE_SEPARATOR are real view types;
		 * getItemViewType returns only those two, never TYPE_SEPARATOR2.
		 */
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_SEPARATOR2 = 2;
		private static final int TYPE_MAX_COUNT = 2;
		/**
		 * One listener per adapter, so its record of already-shown URIs lasts as long as the
		 * adapter and each avatar fades in only once.
		 */
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();

		/**
		 * Costruttore
		 * 
		 */
		public AttendeeAdapter() {
			// imageLoader2 is set to the shared ImageLoader singleton, the same instance
			// imageLoader already holds and getView draws through.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader2 = ImageLoader.getInstance();
		}

		/**
		 * Appends an attendee row and refreshes the list at once; the tasks call this once per
		 * attendee, so a page of 50 triggers 50 refreshes.
		 */
		public void addItem(final Attendee item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Empties the rows only: mSeparatorsSet keeps its positions and no change is notified to
		 * the list.
		 */
		public void cleardata() {
			mData.clear();
		}

		/**
		 * Appends a label row and records its index, size minus one after the add, so
		 * getItemViewType reports it as a separator; with 3 rows already present the label lands
		 * at index 3.
		 */
		public void addSeparatorItem(final String item) {
			mData.add(item);
			// Al Set dei separatori aggiunge la posizione dell'elemento
			// separatore
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// A row is a separator only if addSeparatorItem recorded its index; every other index
			// is drawn as an attendee.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Tells ListView to keep two recycling pools, so a recycled view handed to getView
			// always came from a row of the same type and carries a matching ViewHolder.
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
			// The row index doubles as the id, so ids shift when rows are inserted before an item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);
			ViewHolder holder = null;

			// Rebuilt on every call: placeholder for loading, empty URI and failure, memory and
			// disk caching, EXIF orientation, and a rounded displayer with radius 90.
			optionsrel = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			
			// New views are inflated per type and their children cached in a ViewHolder kept as
			// the view's tag; recycled views reuse that holder instead of calling findViewById
			// again.
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case TYPE_ITEM:
					holder = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.speaker_cella_attendee_meeting, null);
					holder.image = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.login = (ImageView) convertView
							.findViewById(R.id.online);
					holder.logged = (ImageView) convertView
							.findViewById(R.id.logged);
					holder.textView = (TextView) convertView
							.findViewById(R.id.orario);
					holder.iniziali = (TextView) convertView
							.findViewById(R.id.iniziali);
					holder.textView2 = (TextView) convertView
							.findViewById(R.id.location);
					holder.textView3 = (TextView) convertView
							.findViewById(R.id.indirizzo);
					break;
				case TYPE_SEPARATOR:
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.separator_list_item,
							null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.description);
					break;
				case TYPE_SEPARATOR2:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case TYPE_ITEM:
				Attendee a;
				a = (Attendee) mData.get(position);
			
				// Attendees with a photo URL get the loaded image at full opacity and no initials;
				// the URL is also stored as the image view's tag.
				if (!a.getUrl().equals("")) {
					imageLoader.displayImage(a.getUrl(), holder.image,
							optionsrel, caricaImageRelListener);
					holder.image.setTag(a.getUrl());
					holder.iniziali.setText("");
					holder.position = position;
					holder.image.setAlpha((float) 1);
				} else {
					// Without a photo the row shows a rounded block in the event colour from the
					// configuration's R, G and B strings, which must parse as integers, with the
					// attendee's initials drawn in white on top.
					holder.image.setImageResource(R.drawable.trasparente);
					GradientDrawable shape = new GradientDrawable();
					shape.setCornerRadius(90);
					GlobalClass globalVariable = (GlobalClass) getApplicationContext();
					Configurazione configurazione = globalVariable
							.getConfigurazione();

					shape.setColor(Color.rgb(
							Integer.parseInt(configurazione.getR()),
							Integer.parseInt(configurazione.getG()),
							Integer.parseInt(configurazione.getB())));

					String tempo1 = "";
					String tempo2 = "";

					float min = (float) 0.3;
					float max = (float) 0.7;

					// trasparenza casuale in [min, max)
					float alfarandom = ThreadLocalRandom.current().nextFloat()
							* (max - min) + min;

					// nextFloat lies in [0, 1), but float rounding of the product and sum can land
					// on max; nextAfter then steps just below 0.7.
					if (alfarandom >= max) {
						alfarandom = Math.nextAfter(max, min);
					}

					// Rounds to one decimal, half up, through the float's string form, so the
					// alpha is one of 0.3, 0.4, 0.5, 0.6 or 0.7; a draw of 0.65 becomes 0.7, which
					// the clamp above does not prevent.
					alfarandom = new BigDecimal("" + alfarandom).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();

					holder.image.setAlpha(alfarandom);
					holder.image.setBackgroundDrawable(shape);
					tempo1 = "";
					// Initials are the first character of the name followed by the first of the
					// surname, each skipped when empty; a name starting with E and a surname
					// starting with L give "EL", an empty name gives only "L".
					if (!a.getName().equals("")) {
						tempo1 = a.getName().substring(0, 1);
					}
					tempo2 = "";
					if (!a.getSurname().equals("")) {
						tempo2 = a.getSurname().substring(0, 1);
					}
					tempo1 = tempo1 + tempo2;
					holder.iniziali.setText(tempo1);
					holder.iniziali.setTextColor(Color.WHITE);
					holder.position = position;
				}
				// Both icons follow string flags: "1" shows the icon, any other value hides it
				// while keeping its space, since INVISIBLE still takes part in layout.
				if (a.getLogged().equals("1")) {
					holder.login.setVisibility(View.VISIBLE);
				} else {
					holder.login.setVisibility(View.INVISIBLE);
				}
				if (a.getArrived().equals("1")) {
					holder.logged.setVisibility(View.VISIBLE);
				} else {
					holder.logged.setVisibility(View.INVISIBLE);
					
				}

				// First line is surname then name, separated by one space.
				holder.textView.setText(a.getSurname() + " " + a.getName());

				String uno = a.getRuoloazienda();
				String due = a.getNomeazienda();

				if (a.getName().equals("Greta"))
					;

				// Second line is empty when role and company are both empty, the company alone
				// when only the role is empty, and otherwise "role-company" even if the company is
				// empty, so role "Manager" alone shows "Manager-".
				if (uno.equals("") && due.equals(""))
					holder.textView2.setText("");
				else {
					if (a.getRuoloazienda().equals("")
							&& !a.getNomeazienda().equals("")) {
						if (!a.getRuoloazienda().equals("")) {

							holder.textView2.setText(a.getRuoloazienda());
						} else {
							holder.textView2.setText(a.getNomeazienda());
						}
					} else {
						holder.textView2.setText(a.getRuoloazienda() + "-"
								+ a.getNomeazienda());
					}
				}

				// Third line is "City (Country)" when both are set, "(Country)" when only the
				// country is, the city alone when only the city is, and empty when neither is.
				if (!a.getCitta().equals("") && !a.getPaese().equals("")) {
					holder.textView3.setText(a.getCitta() + " ("
							+ a.getPaese() + ")");
				} else if (a.getCitta().equals("") && a.getPaese().equals("")) {
					// nessuna localita' da mostrare
					holder.textView3.setText("");
				} else if (a.getCitta().equals("")
						&& !a.getPaese().equals("")) {

					holder.textView3.setText("(" + a.getPaese() + ")");
				} else {
					holder.textView3.setText(a.getCitta());
				}
				break;
			case TYPE_SEPARATOR:
				// Separator rows store their label as a String in mData, so the cast matches what
				// addSeparatorItem added.
				String text = (String) mData.get(position);
				holder.textView.setText(text);
				break;
			case TYPE_SEPARATOR2:

				break;
			}
			return convertView;
		}

		/**
		 * Returns null; the field initializer above creates the nested CaricaImmagineRel class,
		 * because new always resolves to a type, never to this method.
		 */
		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}

	}

	/**
	 * Applica l'eventuale aggiornamento di check-in salvato nelle preferenze
	 */
	@Override
	public void onStart() {
		super.onStart();

		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		globalVariable.getConfigurazione();
		// Both keys are suffixed with the event code; UpadateAttendeesList holds the value
		// compared with getCodrelgogo() below, and VersoAttendeesList is "1" for arrived, anything
		// else for not arrived.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String myParam = preferences.getString("UpadateAttendeesList"
				+ globalVariable.getCodNumEvento(), "");
		String verso = preferences.getString("VersoAttendeesList"
				+ globalVariable.getCodNumEvento(), "");
		// The keys are blanked before the list is searched, so a stored change is applied at most
		// once and is consumed even if no row matches.
		if (!myParam.equals("")) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("UpadateAttendeesList"
					+ globalVariable.getCodNumEvento(), "");
			editor.putString("VersoAttendeesList"
					+ globalVariable.getCodNumEvento(), "");
			editor.apply();
		
			// Depends on listaFiltrata being filled by FillDataTask; only the first row whose
			// Codrelgogo matches is changed, then the loop stops.
			if(listaFiltrata.size()>0){
				for (int i = 0; i < listaFiltrata.size(); i++) {
					Object el = listaFiltrata.get(i);
					if (el instanceof Attendee) {
						Attendee attendee = (Attendee) el;
						if (attendee.getCodrelgogo().equals(myParam)) {
							if (verso.equals("1")) {
								
								((Attendee) listaFiltrata.get(i)).setArrived("1");
								adapter.notifyDataSetChanged();
								break;
							} else {
								((Attendee) listaFiltrata.get(i)).setArrived("0");
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
		// Analytics activity tracking is started after the check-in update and stopped again in
		// onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * notifica ad Analytics lo stop dell'Activity
	 */
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Sets up the screen in order: list and swipe menu, user data, image options, stopping the
	 * application's monitor and ranging, action-bar colour and title, the serialized download
	 * list, then either MainActivity or bottom buttons, connectivity check and FillDataTask, and
	 * finally an Analytics screen view.
	 */
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.grouplist);

	    GlobalClass globalVariable = (GlobalClass) getApplicationContext();

	    // pLista must be assigned before initControls, which installs the swipe menu and its
	    // listeners on it.
	    pLista = (SwipeMenuListView) findViewById(android.R.id.list);
		pLista.setOnScrollListener(this);
		initControls();
		log = globalVariable.getLogData(getApplicationContext());

		configurazione = (GlobalClass) getApplicationContext();
		// Uses the cell background colour for every placeholder and radius 0, giving square
		// corners; FillDataTask loads the sponsor image with these.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		globalVariable.stoppamonitor();
		globalVariable.stopparanging();

		String codEvento = globalVariable.getCodNumEvento();
		// The event colour components are stored as strings; Integer.parseInt throws
		// NumberFormatException if one is not a plain integer.
		int r = Integer.parseInt(globalVariable.configurazione.getR());
		int g = Integer.parseInt(globalVariable.configurazione.getG());
		int b = Integer.parseInt(globalVariable.configurazione.getB());
		// Both gradient stops are the same colour, so the action bar gets a flat fill.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) });

		getActionBar().setBackgroundDrawable(gd);

		getActionBar().setTitle("Back");

		// The "Back" title is wrapped in a span that paints its full length white, then set again
		// as the title.
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setTitle(text);
		// --- decodifica documenti locali

		ObjectInputStream in = null;
		// Reads a List from the file "listaDownload" plus the event code in app storage; each step
		// runs only if the previous one produced a stream, and each failure is printed and leaves
		// listaDownload as the empty list it started as.
		FileInputStream oin = null;
	
		try {
			File f = new File(this.getApplicationContext().getFilesDir(),
					"listaDownload" + codEvento);
			oin = new FileInputStream(f);
		} catch (FileNotFoundException e) {
		
			e.printStackTrace();
		}
	
		if (oin != null) {
			try {
				in = new ObjectInputStream(oin);

			} catch (StreamCorruptedException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		if (in != null) {
			try {
				// Unchecked cast: element types are checked only when elements are later used as
				// StoredFiles.
				listaDownload = (List) in.readObject();
			} catch (OptionalDataException e) {

				e.printStackTrace();
			} catch (ClassNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// configurazione was just assigned from getApplicationContext(), so the MainActivity
		// branch runs only if that call returns null.
		if (configurazione == null) {

			Intent cnlIntent = null;
			Context context = getBaseContext();
			cnlIntent = new Intent(context, MainActivity.class);
			cnlIntent.putExtra("prossimavista", "0");
			startActivityForResult(cnlIntent, 0);
		} else {
			BottoniBassi bt = new BottoniBassi();
			bt.creaBottoniBassi(findViewById(android.R.id.content),
					this.getResources(), this);
			context = getApplicationContext();
			// stato della connessione
			ConnectivityManager connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
			// onLine is decided once here; the swipe actions and addData read this value rather
			// than checking the network again.
			if (activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting()) {
				this.onLine = true;
			} else {
				this.onLine = false;
			}

			// FillDataTask.onPreExecute dismisses this dialog and shows its own, which its
			// onPostExecute dismisses.
			dialog = ProgressDialog.show(GroupList.this, "Loading...",
					"Please wait...", true);
			new FillDataTask().execute();
		}
		// Analytics failures are caught and shown in a toast so they do not stop the screen from
		// opening.
		try {
			GlobalClass application = (GlobalClass) getApplication();
			Tracker mTracker_g = application.getDefaultTracker();
			mTracker_g.setScreenName(globalVariable.getCodNumEvento()
					+ "-Attendees");

			// invia la visualizzazione della schermata ad Analytics
			mTracker_g.send(new HitBuilders.ScreenViewBuilder()
					.build());
		} catch (Exception e) {
			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(), "Error" + e.getMessage(),
					1).show();
		}
 
	}

	/**
	 * divide la stringa nei token separati dai delimitatori indicati
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		// Each delimiter character splits on its own and runs of delimiters yield no empty tokens,
		// so "a,,b" with "," gives {"a", "b"}; an empty subject gives an empty array and a null
		// subject throws NullPointerException.
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		// The initial capacity is the subject length, which is an upper bound on the number of
		// tokens.
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());

		while (strTkn.hasMoreTokens()) {
			arrLis.add(strTkn.nextToken());
		}

		return arrLis.toArray(new String[0]);
	}

	/**
	 * getOnClickDoSomething apre la vista indicata dal tag del pulsante
	 * 
	 * @param button
	 *            pulsante il cui tag indica la vista da aprire
	 * @return listener del click
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				
				Intent cnlIntent = null;

				// The event colour comes from the application object as numbers, cast to int for
				// Color.rgb.
				int r = (int) globalVariable.getR();
				int g = (int) globalVariable.getG();
				int b = (int) globalVariable.getB();

				String tag = (String) button.getTag();

				// The grey is replaced at once by the event colour, so only the event colour
				// remains once the handler returns.
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(r, g, b));
				
				System.out.println(tag);

				Context context = getBaseContext();
				// The button's tag is passed to MainActivity as the "prossimavista" extra.
				cnlIntent = new Intent(context, MainActivity.class);
				cnlIntent.putExtra("prossimavista", tag);
				startActivityForResult(cnlIntent, 0);

			}
		};
	}
	
	/**
	 * Classe rappresentativa del caricamento dati dell'Activity , permette in Risposta di caricare i dati nell Adapter 
	 * 
	 * 
	 */
	class FillDataTask extends AsyncTask<Object, Void, Object> {

		/**
		 * Inizializza il dialogo
		 */
		@Override
		protected void onPreExecute() {

			// Dismisses the dialog shown by onCreate before showing a new one, so only one
			// progress dialog is on screen.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(GroupList.this, "Loading...",
					"Please wait...", true);
		}

		/**
		 * lavora in background
		 */
		@Override
		protected Object doInBackground(final Object... arg0) {
			
			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			String codEvento = globalVariable.getCodNumEvento();

			// The attendee list comes only from the Serializable "groupList" extra, so this task
			// needs the launching Intent to carry it; the cast to List<Attendee> is unchecked.
			listaRelatoris = (List<Attendee>) getIntent().getSerializableExtra(
					"groupList");

			Attendee spe = new Attendee();
			if (listaRelatoris.size() > 0
					&& !listaRelatoris.get(0).getSurname().equals("")) {
				spe = listaRelatoris.get(0);
				String lettera1 = spe.getSurname().substring(0, 1);
			}

			// partecipanti non nascosti
			List<Attendee> ListaRelatoriOrdinata = new ArrayList<Attendee>();

			// Each attendee is marked with MeetingAv "1" and kept only if its hide flag is exactly
			// "0"; any other value drops it.
			for (int i = 0; i < listaRelatoris.size(); i++) {
				Attendee ogg = new Attendee();
				ogg = (Attendee) listaRelatoris.get(i);
				
				ogg.setMeetingAv("1");
				if(ogg.getHide().equals("0")){
					ListaRelatoriOrdinata.add(ogg);
				}
				
			}

			// listaRelatori accumulates across runs, while listaFiltrata is replaced by a fresh
			// copy typed as a list of Object so it could also hold String entries.
			listaRelatori.addAll(ListaRelatoriOrdinata);
			listaFiltrata = new ArrayList<Object>(listaRelatori);

			
			return true;
		}

		/**
		 * Dopo avere processato il lavoro in background
		 */
		@Override
		protected void onPostExecute(final Object result) {
			// Creare l ArrayAdapter e collegarlo alla lista
			AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();
			// A new adapter is built on each run and bound at the end with setListAdapter.
			adapter = new AttendeeAdapter();

			GlobalClass globalVariable = (GlobalClass) getApplicationContext();

			// altezza is one tenth of the app height, from 80 over 800; a 1280 height gives 128,
			// used as the list's bottom margin.
			int app2 = (int) globalVariable.getAppHeigth();

			int altezza = app2 * 80 / 800;

			int misura3 = app2 * 5 / 80;

			// Only Attendee elements become rows and no separators are added, so adapter position
			// i is listaFiltrata index i.
			for (int i = 0; i < listaFiltrata.size(); i++) {
				Object el = listaFiltrata.get(i);

				if (el instanceof Attendee) {
					Attendee in = (Attendee) el;
					adapter.addItem(in);

				}

			}
			// espositore is set only by addData.onPostExecute, and addData starts only after an
			// adapter exists, which this method creates above; so it is still null on this first
			// run and the last branch applies.
			if (espositore != null) {
				// Online with an image URL: the image loads with options and
				// AnimateFirstDisplayListener, which adds the sponsor button on first display;
				// mGroup is 60/1136 of the app height, so 1136 gives 60 and a top margin of 125.
				if (onLine && !espositore.getUrl().equals("")) {

					ImageView view = new ImageView(context);

					int appHeigth = configurazione.getAppHeigth();
					int mGroup = appHeigth * 60 / 1136;

					imageLoader.displayImage(espositore.getUrl(), view,
							options, animateFirstListener);

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();
					params.setMargins(0, mGroup + 65, 0, 0);

				} else {
					// Otherwise a text banner is built from a light grey full-width button that
					// opens the sponsor page, an icon and the sponsor name, all added to
					// R.id.layout at fixed pixel offsets; mGroup is 30/1136 of the height, so 1136
					// gives a 120-pixel banner and a 125 top margin.
					int appHeigth = configurazione.getAppHeigth();
					int mGroup = appHeigth * 30 / 1136;

					ImageButton button = new ImageButton(context);
					int red = 246;
					int green = 242;
					int blue = 242;
					GradientDrawable gradient = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
									Color.rgb(red, green, blue),
									Color.rgb(red, green, blue) });
					button.setBackgroundDrawable(gradient);
					RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					buttonLP.addRule(RelativeLayout.ALIGN_BOTTOM);
					button.setOnClickListener(goSponsor(button));
					button.setLayoutParams(buttonLP);

					RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					layoutParams2.leftMargin = 0;
					layoutParams2.topMargin = 90;

					layoutParams2
							.addRule(RelativeLayout.ALIGN_BOTTOM);
					layoutParams2.width = configurazione.getAppWidth();
					layoutParams2.height = mGroup + 90;
					button.setLayoutParams(layoutParams2);
					View progressBarHolder = new View(context);
					RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout);
					mainLayout.addView(button);

					// creazione icona
					ImageView imgendBackground;
					imgendBackground = new ImageView(context);
					RelativeLayout.LayoutParams imgChatSD = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					imgChatSD.addRule(RelativeLayout.ALIGN_BOTTOM);
					imgChatSD.leftMargin = 20;
					imgChatSD.topMargin = 90;
					imgChatSD.width = 50;
					imgChatSD.height = 50;
					imgendBackground.setLayoutParams(imgChatSD);
					// Looks up the icon by name at run time; getIdentifier returns 0 when no such
					// drawable exists.
					int idicon = getResources().getIdentifier(
							getPackageName() + ":drawable/iconag6", null, null);
					imgendBackground.setImageResource(idicon);
					mainLayout.addView(imgendBackground);
					TextView textSponsor = new TextView(context);
					RelativeLayout.LayoutParams txtsponsor = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					txtsponsor.addRule(RelativeLayout.ALIGN_BOTTOM);
					txtsponsor.leftMargin = 80;
					txtsponsor.topMargin = 95;
					txtsponsor.width = 200;
					txtsponsor.height = 50;
					textSponsor.setLayoutParams(txtsponsor);
					textSponsor.setText(espositore.getName());
					textSponsor.setTextColor(Color.rgb(85, 85, 85));
					mainLayout.addView(textSponsor);
					

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();
					params.setMargins(0, (mGroup + 95), 0, altezza);
				}

			} else {

				// No sponsor: the list only gets a bottom margin of altezza.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pLista
						.getLayoutParams();
				params.setMargins(0, 0, 0, altezza);
			}

			// On a ListActivity the adapter is bound to the view with id android.R.id.list, the
			// same pLista set up in onCreate.
			setListAdapter(adapter);

			// Clearing isLoading lets isScrollCompleted start paging from now on.
			isLoading = false;

			dialog.dismiss();

		}
	}

	/**
	 * Classe rappresentativa del caricamento dati dell'Activity , permette in Risposta di caricare i dati nell Adapter 
	 * 
	 * 
	 */
	class addData extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {

			// Same dialog hand-off as FillDataTask: any open dialog is replaced, and onPostExecute
			// dismisses the new one.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(GroupList.this, "Loading...",
					"Please wait...", true);
		}

		/**
		 * lavora in background
		 */
		@Override
		protected Object doInBackground(final Object... arg0) {

			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			String codEvento = globalVariable.getCodNumEvento();
			AttendeesParser parser = null;
			parser = new AttendeesParser();

			// currentPage is advanced before the request, so the first call asks for page 1; each
			// parser failure rolls it back so the same page is asked for next time.
			currentPage = currentPage + 1;
			String secondpage = String.valueOf(currentPage);
			// Set on the worker thread; isScrollCompleted reads it on the next scroll state change
			// and starts nothing while it is true.
			isLoading = true;
			try {
				Log.v("inizio parse", "attendees");

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The username saved under "username" plus the event code is handed to the parser
				// together with the page URL.
				String p = preferences.getString("username"+ globalVariable.getCodNumEvento(), "");
			
				listaAdd = new ArrayList<Attendee>();
				// Requests 50 attendees per page with an empty search query in the app language;
				// the parser also receives onLine and the application context.
				listaAdd = parser.caricaOrdinata(
						"https://manage.eventsuite.example/xml/attendee_research.xml?event_id="
								+ globalVariable.getCodNumEvento()
								+ "&lang=" + globalVariable.getLanguage()
								+ "&page=" + secondpage + "&limit=50&q=", onLine,
								getApplicationContext(),p);
				// Results fetched while offline are discarded, so no rows are added without a
				// connection.
				if (!onLine)
					listaAdd = new ArrayList<Attendee>();
				Log.v("fine parse parse", "attendees");

			} catch (ParserConfigurationException e) {
				currentPage = currentPage - 1;
				e.printStackTrace();
			} catch (IOException e) {
				currentPage = currentPage - 1;
				e.printStackTrace();
			} catch (SAXException e) {
				currentPage = currentPage - 1;
				e.printStackTrace();
			}

			Attendee spe = new Attendee();
			if (listaAdd.size() > 0
					&& !listaAdd.get(0).getSurname().equals("")) {
				spe = listaAdd.get(0);
				String lettera1 = spe.getSurname().substring(0, 1);
			}

			// Entries are appended to listaFiltrata when hide is "0" and, if a user is logged in,
			// when Codrelgogo differs from "a" followed by the user's GogoId.
			for (int i = 0; i < listaAdd.size(); i++) {
				Attendee ogg = new Attendee();
				ogg = (Attendee) listaAdd.get(i);
				ogg.setMeetingAv("1");
				
				if(ogg.getMeetingAv().equals("1")){
					if(ogg.getHide().equals("0")){
						if (log.getUser() != null) {
							
								// GogoId 42, for example, skips the attendee whose Codrelgogo is
								// "a42".
								if(!("a"+log.getGogoId()).equals(ogg.getCodrelgogo()))
									listaFiltrata.add(ogg);
							
						} else {
							listaFiltrata.add(ogg);
						}
					}
				}

			}
			return true;
		}

		/**
		 * Dopo avere processato il lavoro in background
		 */
		@Override
		protected void onPostExecute(final Object result) {
			// Applies the same filter to listaAdd so the adapter gets the same entries, in the
			// same order, that the background step appended to listaFiltrata, keeping positions
			// aligned.
			for (int i = 0; i < listaAdd.size(); i++) {
				Object el = listaAdd.get(i);

				if (el instanceof Attendee) {
					Attendee in = (Attendee) el;
					// Each attendee with exhibitors overwrites espositore with its first one, so
					// the last such attendee on the page decides the sponsor used by goSponsor.
					if (in.getEspositori().size() > 0) {
						espositore = (Espositore) in.getEspositori().get(0);

					}
					if (!in.getHide().equals("0")) {
						// partecipante nascosto
					} else if(log.getUser() != null) {
						if(!("a"+log.getGogoId()).equals(in.getCodrelgogo())){
							adapter.addItem(in);
						}
					}else {
						adapter.addItem(in);
					}
					
				}

			}

			dialog.dismiss();

			isLoading = false;
		}

	}

	/**
	 * A tap reads the attendee at the same index in listaFiltrata, stores its ticket in scansione
	 * and runs findAttendee, which searches the service for that ticket; String entries are
	 * ignored since they carry no attendee.
	 */
	@Override
	public void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// cerca il partecipante selezionato
		Object key = listaFiltrata.get(position);

		if (key instanceof String) {
			return;
		}

		Attendee relatore2 = (Attendee) key;

		scansione = relatore2.getTicket();
 
		new findAttendee().execute();
	}

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {

	}

	/**
	 * Only records the latest window; whether to load more is decided when the scroll state
	 * changes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.currentVisibleItemCount = visibleItemCount;
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentTotItem = totalItemCount;
	}

	/**
	 * Every state change, including the list coming to rest, checks whether another page should
	 * load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * gestione dello scroll completato per caricare una nuova pagina del WebService 
	 */
	private void isScrollCompleted() {
		// Paging stops when no adapter exists yet, when a group came in through the Intent, or
		// when the list is empty.
		if (adapter == null) {
			return;
		}
		// gli ospiti del gruppo arrivano tutti con l'intent (groupList): le pagine dell'intero evento non vanno aggiunte
		if (getIntent().getSerializableExtra("groupList") != null) {
			return;
		}
		if (adapter.getCount() == 0) {
			return;
		}
		// The end is reached when first visible plus visible count covers the total; first 40, 10
		// visible and 50 total give 50 >= 50, so a new page is requested unless one is loading.
		int l = currentVisibleItemCount + currentFirstVisibleItem;
		if (l >= currentTotItem) {
			// It is time to add new data. We call the listener
			if (!isLoading) {
			
				new addData().execute();
			}
		}
	}

	/**
	 * init dello Swipe layout
	 */
	private void initControls() {
		pLista.setSwipeDirection(1);
		// Each row gets the same two 90dp actions: index 0 in red with the escb icon, index 1 in
		// green with the accettob icon; onMenuItemClick below maps these indexes to "out" and
		// "in".
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			  public void create(SwipeMenu menu) {
			   // create an action that will be showed on swiping an item in the list
			   SwipeMenuItem item1 = new SwipeMenuItem(getApplicationContext());
			   item1.setBackground(new ColorDrawable(Color.RED));
			   
			   item1.setWidth(dp2px(90));
			   
			   item1.setIcon(R.drawable.escb);

			   menu.addMenuItem(item1);
			   
			   
			   SwipeMenuItem item2 = new SwipeMenuItem(getApplicationContext());
			   item2.setBackground(new ColorDrawable(Color.rgb(0, 0xA6, 0x10)));
			  
			   item2.setWidth(dp2px(90));
			   item2.setIcon(R.drawable.accettob);
			   menu.addMenuItem(item2);
			  
			  
			}
		};
		// set creator
		pLista.setMenuCreator(creator);
		// listener item click event
		pLista.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
		    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {


				// updateStatus reads ustatus and updatePos when it runs, so both are set before
				// execute(); position is the list row, used as an index into listaFiltrata.
				switch (index) {
				case 0:
					if (onLine) {
						ustatus = "out";
						updatePos = position;
						new updateStatus().execute();

					} else {
						// context is the application context assigned in onCreate when
						// configurazione is present.
						Toast.makeText(context,
								"Oops, you need internet connection to update Status.",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:

					if (onLine) {
						ustatus = "in";
						updatePos = position;
						new updateStatus().execute();

					} else {
						Toast.makeText(context,
								"Oops, you need internet connection to update Status.",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}

				return true;
			}
		});

		pLista.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void onMenuOpen(int position) {
			}

			@Override
			public void onMenuClose(int position) {
			}
		});

		// set SwipeListener
		pLista.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});

	}

	/**
	 * The sponsor is read from espositore when the button is clicked, not when the listener is
	 * made, wrapped in a CellaTabella and sent to SchedaEspositore as the "espositore" extra.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CellaTabella programma = new CellaTabella(0, null, null, null,
						null, null, null, null, null, null);

				Espositore esp = espositore;

				Context context = getBaseContext();
				cnlIntent = new Intent(context, SchedaEspositore.class);
				programma.setEspositore(esp);

				cnlIntent.putExtra("espositore", programma);

				startActivityForResult(cnlIntent, 0);
			}
		};
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI, such as in a recycled row, show it without animation.
	 */
	private class CaricaImmagineRel extends SimpleImageLoadingListener {

		/**
		 * A synchronized linked list whose contains check is linear, so each check costs the
		 * number of URIs already shown.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A URI is recorded only after a real bitmap arrives, so a failed load does not use up
			// its fade.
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
	 * Besides the first-display fade, builds the sponsor banner from the loaded bitmap: a
	 * full-width light grey button showing the image, placed 84 pixels down, that opens the
	 * sponsor page, added to R.id.layout.
	 */
	private class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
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
					
					ImageButton button = new ImageButton(context);
					// caricare imagine e impostarla sulla imagebutton

					int appHeigth = configurazione.getAppHeigth();
					// mGroup is 60/1136 of the app height; a 1920 height gives 101, so the button
					// is 185 pixels tall.
					int mGroup = appHeigth * 60 / 1136;
	                           
					                                       
					button.setImageBitmap(loadedImage);
					int red = 246;
					int green = 242;
					int blue = 242;
					GradientDrawable gradient = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
									Color.rgb(red, green, blue),
									Color.rgb(red, green, blue) });
					button.setBackgroundDrawable(gradient);
					// Lets the button resize its bounds to keep the bitmap's aspect ratio.
					button.setAdjustViewBounds(true);
					RelativeLayout.LayoutParams buttonLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					buttonLP.leftMargin = 0;
					buttonLP.topMargin = 84;

					buttonLP.addRule(RelativeLayout.ALIGN_BOTTOM);
					buttonLP.width = configurazione.getAppWidth();
					buttonLP.height = mGroup + 84;
					
					button.setOnClickListener(goSponsor(button));
					button.setLayoutParams(buttonLP);

					View progressBarHolder = new View(context);
					RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout);

					mainLayout.addView(button);

					int imageHeight = loadedImage.getHeight();
					int imageWidth = loadedImage.getWidth();

					// Scales the bitmap height to the app width keeping aspect ratio; a 600 by 200
					// image on a 1080 width gives 360.
					int scaledImageHeight = Math
							.round(imageHeight * ((float) configurazione
									.getAppWidth() / imageWidth));

				}
			}
		}
	}

	/**
	 * Converts dp to pixels with the display density and truncates toward zero; at density 3, 90
	 * dp becomes 270 pixels.
	 */
	private int dp2px(int dp) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,

		getResources().getDisplayMetrics());

	}
	/**
	 * Per-row cache of child views kept in the row view's tag; separator rows fill only textView,
	 * attendee rows fill all the views, and position is written only for attendee rows.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		public TextView iniziali;
		public ImageView image;
		public ImageView login;
		public ImageView logged;
		
		public int position;
		
	}
	
	/**
	 * aggiorna lo stato di check-in del partecipante tramite WebService
	 */
	class updateStatus extends AsyncTask<Object, Void, Object> {

		/**
		 * Inizializza il dialogo dell'attesa
		 */
		protected void onPreExecute() {

			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(GroupList.this, "Updating...",
					"Please wait...", true);
		}

		/**
		 * work in background
		 */
		@Override
		protected Object doInBackground(Object... params) {

			String from = "0";

			// The id is the text after the first "a" in Codrelgogo, up to any next "a", so "a42"
			// yields "42"; a value with no "a" makes index 1 throw ArrayIndexOutOfBoundsException.
			// s is "0" and v is ustatus.
			String quoteUri = "https://manage.eventsuite.example/profile/api/update_arrived?a="
					+ ((Attendee) listaFiltrata.get(updatePos))
							.getCodrelgogo().split("a")[1]
					+ "&s="
					+ from
					+ "&v=" + ustatus;
			String stringUrl = quoteUri;

			InputStreamReader inputStreamReader = null;
			String result = null;

			try {
				URL url = new URL(stringUrl);

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				// Connect and read timeouts are 5 seconds; timeouts and HTTP error codes end as
				// IOException, leaving result null.
				urlConnection.setRequestMethod("GET");
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(5000);
				urlConnection.connect();

				inputStreamReader = new InputStreamReader(
						urlConnection.getInputStream());

				// Utilizzo StringBuilder per costruire la stringa
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String line;

				// Lines are joined without separators, which is enough to parse a single JSON
				// object.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}

				bufferedReader.close();
				inputStreamReader.close();

				result = stringBuilder.toString();

			} catch (IOException e) {
			
				e.printStackTrace();
			}

			// A null result sets errorRes "2" and an error other than "0" sets "1"; an empty body
			// sets nothing, leaving both fields as an earlier task left them.
			if (result != null) {
					if (result.equals(""))
						;

					else if (!result.equals("")) {

					// Both default to "0", so a body that is not JSON, or lacks either key, counts
					// as error "0" with status "0" and marks the attendee as not arrived.
					String error = "0";
					String status = "0";

					JSONObject Response = null;
					try {
						Response = new JSONObject(result);
					} catch (JSONException e) {

						e.printStackTrace();
					}
					if(Response!=null) {
					try {
						error = Response.getString("error");
					} catch (JSONException e) {

						e.printStackTrace();
					}
					try {
						status = Response.getString("status");
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
					}
					if (error.equals("0")) {

						// A status other than "0" or "1" with error "0" also leaves errorRes and
						// statusRes unchanged.
						if (status.equals("0") || status.equals("1")) {
							if (status.equals("1")) {

								statusRes = "1";

								errorRes = "0";

							} else {
								statusRes = "0";
								errorRes = "0";
							}
						}

					} else {
						errorRes = "1";

					}
				}
			} else {

				errorRes = "2";
			}
			return true;
		}

		/**
		 * dopo aver fatto il lavoro in background
		 */
		@Override
		protected void onPostExecute(final Object result) {
			// On success the row at updatePos gets the returned arrived flag and the list is
			// redrawn; failure codes only show a toast.
			dialog.dismiss();
			
			if (errorRes.equals("0")) {
			
				if (statusRes.equals("1")) {
					((Attendee) listaFiltrata.get(updatePos)).setArrived("1");
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "Check-In Updated.",
							Toast.LENGTH_SHORT).show();
				}
				if (statusRes.equals("0")) {
					((Attendee) listaFiltrata.get(updatePos)).setArrived("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "Check-In Updated.",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (errorRes.equals("1")) {
					Toast.makeText(context, "Oops, Something goes wrong.",
							Toast.LENGTH_SHORT).show();
				}
				if (errorRes.equals("2")) {
					Toast.makeText(context,
							"Bad Internet Connection..try again later.",
							Toast.LENGTH_SHORT).show();
				}

			}

		}
	}
	
	class findAttendee extends AsyncTask<Object, Void, Object> {

		/**
		 * Inizializza il dialogo dell'attesa
		 */
		protected void onPreExecute() {

			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(GroupList.this, "Finding...",
					"Please wait...", true);
		}

		/**
		 * work in background
		 */
		@Override
		protected Object doInBackground(Object... params) {

			// Asks for one result, page 1 with limit 1, using scansione as the query and forcing
			// the online flag to true; scansione is also passed as the last argument.
			AttendeesSingleParser parser = null;
			parser = new AttendeesSingleParser();
			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			try {
				attendeeFound = parser.caricaOrdinata("https://manage.eventsuite.example/xml/attendee_research.xml?event_id="
								+ globalVariable.getCodNumEvento()
								+ "&lang=" + globalVariable.getLanguage()
								+ "&page=1&limit=1&q=" + scansione, true,
								getApplicationContext(), scansione);
				
				Log.v("fine parse parse", "attendees");

			} catch (ParserConfigurationException e) {
				// Any parser failure nulls attendeeFound so the branch below sets errorRes "1".
				attendeeFound = null;
				e.printStackTrace();
			} catch (IOException e) {
				attendeeFound = null;
				e.printStackTrace();
			} catch (SAXException e) {
				attendeeFound = null;
				e.printStackTrace();
			}

			// A returned attendee sets errorRes "0" and statusRes "trovato", which onPostExecute
			// needs to build the dialog.
			if (attendeeFound != null) {
					errorRes = "0";
					statusRes = "trovato";
				
			} else {
				errorRes = "1";

			}

			return true;
		}

		/**
		 * dopo aver fatto il lavoro in background
		 */
		@Override
		protected void onPostExecute(final Object result) {
			dialog.dismiss();
			if (errorRes.equals("0")) {

				if (statusRes.equals("trovato")) {
					// Dialog titled with the attendee's name: the negative button opens the
					// profile, the neutral button appears only when the attendee has guests, and
					// the positive one leaves this screen.
					AlertDialog.Builder messBox = new AlertDialog.Builder(
							GroupList.this);
					messBox.setMessage("");
					messBox.setTitle(attendeeFound.getName()+" "+attendeeFound.getSurname());

					messBox.setNegativeButton("Open Profile",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									final Attendee relatore2 = attendeeFound;

									// Copies each profile field into a RelatoreBio, wraps it in a
									// CellaTabella and opens VistaRegistrazione with it as the
									// "relatore" extra.
									RelatoreBio programma = new RelatoreBio();

									programma.setCellulare(relatore2
											.getCellulare());
									programma.setCitta(relatore2.getCitta());
									programma.setCodrelgogo(relatore2
											.getCodrelgogo());
									programma.setDesc(relatore2.getDesc());
									programma.setFacebook(relatore2
											.getFacebook());
									programma.setGoogle(relatore2.getGoogle());
									programma.setInfo(relatore2.getInfo());
									programma.setLinkedin(relatore2
											.getLinkedin());
									programma.setMail(relatore2.getMail());
									programma.setName(relatore2.getName());
									programma.setNomeazienda(relatore2
											.getNomeazienda());
									programma.setPaese(relatore2.getPaese());
									programma.setRuoloazienda(relatore2
											.getRuoloazienda());
									programma.setSurname(relatore2.getSurname());
									programma
											.setTelefono(relatore2.getTelefono());
									programma.setTwitter(relatore2.getTwitter());
									programma.setUrl(relatore2.getUrl());
									programma.setWeb(relatore2.getWeb());
									programma.setAdditionalFields(new ArrayList<>());
			                        programma.setAdditionalFields(relatore2.getAdditionalFields());
									
									
									CellaTabella dato = new CellaTabella(0, null,
											null, null, null, null, null, null,
											null, null, null);

									Context context = getBaseContext();
									Intent cnlIntent = new Intent(context,
											VistaRegistrazione.class);
									dato.setRelatorebio(programma);
									cnlIntent.putExtra("relatore", dato);
									startActivityForResult(cnlIntent, 0);

								}
							});
			
					if (attendeeFound.getGuests()!=null && attendeeFound.getGuests().size()>0) {
						// Opens another GroupList on the guests; in that instance paging stays off
						// because the "groupList" extra is present. The guest list must be
						// Serializable for the cast to succeed.
						messBox.setNeutralButton("Open Group",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										Context context = getBaseContext();
										cnlIntent = new Intent(context,
												GroupList.class);
										cnlIntent.putExtra("groupList",
												(Serializable) attendeeFound.getGuests());
										startActivityForResult(cnlIntent, 0);

									}
								});
					}

					messBox.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									// Leaves this screen rather than just closing the dialog.
									onBackPressed();
								}
							});

					messBox.create().show();
				}
			} else {

				if (errorRes.equals("1")) {
					// The error dialogs also leave the screen when OK is pressed.
					AlertDialog.Builder messBox = new AlertDialog.Builder(
							GroupList.this);
					messBox.setMessage("Attention!");
					messBox.setTitle("Oops, Something goes wrong.");

					messBox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									onBackPressed();

								}
							});

					messBox.create().show();
				}
				if (errorRes.equals("2")) {
					AlertDialog.Builder messBox = new AlertDialog.Builder(
							GroupList.this);
					messBox.setMessage("Attention!");
					messBox.setTitle("Bad Internet Connection..try again later.");

					messBox.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									onBackPressed();
								}
							});

					messBox.create().show();
				}

			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true still lets the menu be displayed.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

	
		// The action-bar Up button behaves like Back.
		case android.R.id.home:
			 onBackPressed();
			return true;
		case R.id.action_qr:

			Context context = getBaseContext();
			// Opens ScanCheckIn; a check-in made there can come back through the preferences read
			// in onStart.
			cnlIntent = new Intent(context, ScanCheckIn.class);

			startActivityForResult(cnlIntent, 0);
			
			return true;
		case R.id.filter:

		// Filter dialog prefilled with the value saved under "filterG" plus the event code. Save
		// stores non-empty text and switches the icon to filteradd, while empty text changes
		// nothing; Erase Filter stores "" and restores the filter icon.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

	 final EditText edittext = new EditText(this);
	GlobalClass globalVariable = (GlobalClass) getApplicationContext();	
   SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String p = preferences.getString("filterG"+ globalVariable.getCodNumEvento(), "");
			
			edittext.setText(p);
			alert.setMessage("Insert a Group Name");
			alert.setTitle("Add a Filter");

			alert.setView(edittext);

			alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				String l = edittext.getText().toString();
	if(!l.equals("")){
		item.setIcon(ContextCompat.getDrawable(GroupList.this, R.drawable.filteradd));
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				editor.putString("filterG"+ globalVariable.getCodNumEvento(), l);

				editor.apply();
			
				edittext.getText();
						}
	
			 	
			}
			});
			

			alert.setNegativeButton("Erase Filter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			 	SharedPreferences preferences = PreferenceManager
			 					.getDefaultSharedPreferences(getApplicationContext());
			 			SharedPreferences.Editor editor = preferences.edit();
			 			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			 			editor.putString("filterG"+ globalVariable.getCodNumEvento(), "");
			
			 			editor.apply();
			 			
			 	
				item.setIcon(ContextCompat.getDrawable(GroupList.this, R.drawable.filter));
			}
			});

			 alert.show();
			
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
