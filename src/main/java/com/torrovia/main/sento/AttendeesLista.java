/*
 * Shows a paged, searchable list of event attendees in which each row can be swiped to check that
 * attendee in or out. onCreate styles the action bar, reads connectivity once and starts
 * FillDataTask, which fetches a page through AttendeesParser, keeps the non-hidden attendees in
 * listaFiltrata and binds a fresh AttendeeAdapter. Reaching the end of the list runs addData to
 * append the next page, typing in the search box or changing the group filter runs SearchFunction
 * to rebuild from page 1, and tapping a row runs findAttendee to look that person up by ticket.
 * The background tasks share activity fields: currentPage, isLoading, stringText and updatePos as
 * inputs, and errorRes and statusRes as results that doInBackground writes and onPostExecute
 * reads. Each task dismisses the one shared ProgressDialog before showing its own, so only one
 * spinner is visible at a time.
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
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

@SuppressWarnings("deprecation")
public class AttendeesLista extends ListActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Activity-level view type constants; ITEM_VIEW_TYPE_COUNT works out to 1 + 1 = 2, one slot
	 * per type, while the adapter below keeps its own TYPE_ constants.
	 */
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;
	/**
	 * Set to the ImageLoader singleton by the AttendeeAdapter constructor, so it is only populated
	 * once an adapter has been built.
	 */
	protected ImageLoader imageLoader2;

	/**
	 * Holds the last intent started from the options menu, the sponsor click or the group dialog.
	 */
	public Intent cnlIntent = null;
	/**
	 * Computed once in onCreate from the active network. It gates the swipe status update and is
	 * passed to the parser on every list fetch, so a connection change while the screen is open is
	 * not picked up.
	 */
	boolean onLine = false;
	Bundle bundle = null;
	/**
	 * Ticket of the tapped attendee, which findAttendee uses as its search query.
	 */
	String scansione = "";
	private Context context = null;
	/**
	 * Page number of the last list request. FillDataTask and addData increment it before fetching,
	 * SearchFunction resets it to 1, and addData steps it back by one when parsing throws, so the
	 * same page is requested again next time.
	 */
	private int currentPage = 0;

	private int previousTotal = 0;

	/**
	 * Scroll snapshot written by onScroll and read by isScrollCompleted to decide whether the last
	 * row is on screen.
	 */
	int currentFirstVisibleItem = 0;
	int currentVisibleItemCount = 0;
	int currentTotItem = 0;
	/**
	 * Either "out" or "in", chosen by the swipe button and sent as the v parameter of the status
	 * update request.
	 */
	String ustatus="";
	/**
	 * statusRes and errorRes carry a task's outcome from doInBackground to onPostExecute: errorRes
	 * "0" means success, "1" a server or lookup failure, "2" no response; statusRes is "1" or "0"
	 * for arrival, or "trovato" after a successful lookup. Neither is reset when a task starts.
	 */
	String statusRes = "";
	String errorRes ="";
	/**
	 * Current search box text, inserted as the q parameter of every list fetch, including paging,
	 * so later pages stay within the same search.
	 */
	String stringText = "";
	/**
	 * Read from the launching intent in onStart; a non-empty value makes the Up button go to
	 * MainActivity instead of going back.
	 */
	String menuprec ="";
	/**
	 * Result of findAttendee; set to null when parsing throws, and then errorRes becomes "1".
	 */
	Attendee attendeeFound = new Attendee();
	private AttendeeAdapter adapter;
	/**
	 * Adapter position of the swiped row, used by updateStatus both to build the request and to
	 * update that attendee afterwards.
	 */
	int updatePos = 0;
	int currentScrollState = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private boolean loading = true;
	/**
	 * options is used for the sponsor image (radius 0, cell-background colour as placeholder);
	 * optionsrel is rebuilt in every getView call with a 90 radius and the placeholder drawable.
	 */
	DisplayImageOptions options;
	DisplayImageOptions optionsrel;
	/**
	 * First exhibitor of the last attendee in a loaded page that has one. Its presence and URL
	 * decide the banner layout, and goSponsor opens it. A page with no exhibitors leaves the
	 * previous value in place.
	 */
	Espositore espositore = null;
	/**
	 * Session data from the application; addData compares its GogoId with each attendee's code to
	 * leave the signed-in user out of appended pages.
	 */
	logData log;
	/**
	 * The application object, used here for the app width and height in pixels when sizing banner
	 * views.
	 */
	GlobalClass configurazione = null;
	/**
	 * Deserialized from the file "listaDownload" plus the event code in onCreate; it stays an
	 * empty list if any read step fails.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	/**
	 * Accumulates the non-hidden attendees of loaded pages; FillDataTask appends to it,
	 * SearchFunction replaces it.
	 */
	List listaRelatori = new ArrayList();
	/**
	 * The list that row positions index into: onListItemClick, updateStatus and onStart all look
	 * attendees up by adapter position here, so its order must match the adapter's mData.
	 */
	List listaFiltrata = new ArrayList();
	/**
	 * Raw page returned by the parser; a null result makes the fill and search tasks fall back to
	 * the cached file "Attendees" plus the event code.
	 */
	List<Attendee> listaRelatoris = new ArrayList<Attendee>();
	/**
	 * Page fetched by addData; it is replaced by an empty list when offline, so nothing is
	 * appended.
	 */
	List<Attendee> listaAdd = new ArrayList<Attendee>();
	List<Attendee> listaFiltrata2 = new ArrayList<Attendee>();
	/**
	 * The single progress dialog shared by onCreate and all tasks; each onPreExecute dismisses the
	 * current one before showing a new one.
	 */
	private ProgressDialog dialog;
	/**
	 * Swipe list bound to android.R.id.list, so ListActivity's list adapter and click handling
	 * apply to it.
	 */
	private SwipeMenuListView pLista;
	private EditText filterText = null;
	private Menu mOptionsMenu;
	private ImageButton btn_back;

	@Override
	public void onResume() {
		super.onResume();

		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
		Configurazione configurazione = applicationContext.getConfigurazione();
	}

	/**
	 * Applies one pending arrival change stored in shared preferences: "UpadateAttendeesList" plus
	 * the event code holds an attendee code, and "VersoAttendeesList" plus the event code holds
	 * "1" for arrived or anything else for not arrived.
	 */
	@Override
	public void onStart() {
		super.onStart();

		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
		Configurazione configurazione = applicationContext.getConfigurazione();

		SharedPreferences sharedPref2 = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String nonassostringa = "";
		String changeListAtt = sharedPref.getString(
				"UpadateAttendeesList" + applicationContext.getCodNumEvento(),
				nonassostringa);
		String changeListAttArr = sharedPref.getString(
				"VersoAttendeesList" + applicationContext.getCodNumEvento(),
				nonassostringa);
		// Read on every start, so an intent with no "menuprec" extra leaves it null, which the Up
		// handler treats like empty.
		menuprec = getIntent().getStringExtra("menuprec");

		// An empty stored code means no pending change. Both keys are cleared before the list is
		// touched, so each change is applied at most once even if no row matches.
		if (!changeListAtt.equals("")) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(
					"UpadateAttendeesList" + applicationContext.getCodNumEvento(),
					nonassostringa);
			editor.putString(
					"VersoAttendeesList" + applicationContext.getCodNumEvento(),
					nonassostringa);
			editor.apply();
			// Scans listaFiltrata for the first Attendee whose code equals the stored one and
			// stops there; for example, a stored code "a42" with direction "1" sets that row's
			// arrived flag to "1" and redraws the list. String separators are skipped.
			if (listaFiltrata.size() > 0) {
				for(int i = 0;i<listaFiltrata.size();i++) {
					Object obj = listaFiltrata.get(i);
					if (obj instanceof Attendee) {
						String cod = ((Attendee) obj).getCodrelgogo();
						if (cod.equals(changeListAtt)) {
							if (changeListAttArr.equals("1")) {
								((Attendee) listaFiltrata.get(i)).setArrived("1");
								adapter.notifyDataSetChanged();
							} else {
								((Attendee) listaFiltrata.get(i)).setArrived("0");
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		}
		// Paired with reportActivityStop in onStop so the analytics session follows the activity's
		// visible lifetime.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// attivo google analytics
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	/** FUNZIONE ON CREATE **/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before pLista is found, and pLista must exist
		// before initControls attaches the swipe menu and listeners to it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.attendeeslista);
		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());

		pLista = (SwipeMenuListView) findViewById(android.R.id.list);
		pLista.setOnScrollListener(this);
		initControls();

		log = applicationContext.getLogData(getApplicationContext());
		configurazione = ((GlobalClass) getApplicationContext());

		// Image options for the sponsor banner: a plain colour while loading or on failure,
		// caching in memory and on disk, EXIF orientation respected, and square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		// definisco alcune cose per il caricamento delle
		// immagini

		applicationContext.stoppamonitor();
		applicationContext.stopparanging();

		String codNumEvento = applicationContext.getCodNumEvento();
		// The configured colour components are strings parsed as integers; a non-numeric value
		// throws NumberFormatException here. Both gradient stops use the same colour, so the bar
		// is a solid fill.
		int red = Integer.parseInt(applicationContext.configurazione.getR());
		int green = Integer.parseInt(applicationContext.configurazione.getG());
		int blue = Integer.parseInt(applicationContext.configurazione.getB());

		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.rgb(red, green, blue), Color.rgb(red, green, blue) });
		getActionBar().setBackgroundDrawable(gd);
		// The title is set to "Back" first so that it can be read back and wrapped in a white span
		// covering characters 0 to its length, then set again as styled text.
		getActionBar().setTitle("Back");

		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(text);
			// Reads the serialized download list from internal storage. Each stage (open file,
			// open object stream, read object) only runs if the previous one produced a stream,
			// and any failure is printed and leaves listaDownload as the empty list.
			FileInputStream fiDown = null;
			File fileDown = new File(getApplicationContext().getFilesDir(),
					"listaDownload" + codNumEvento);

			try {
				fiDown = new FileInputStream(fileDown);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			ObjectInputStream oisDown = null;
			if (fiDown != null) {
				try {
					oisDown = new ObjectInputStream(fiDown);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oisDown != null) {
				try {
					try {
						listaDownload = (List) oisDown.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

		// configurazione is the application cast from getApplicationContext; when it is null, the
		// screen hands over to MainActivity with "prossimavista" set to "0" and nothing below is
		// loaded.
		if (configurazione == null) {
			Context ctx = getBaseContext();
			Intent i = new Intent(ctx, MainActivity.class);

			i.putExtra("prossimavista", "0");

			startActivityForResult(i, 0);

		} else {
			// Builds the bottom button bar over the activity's content root before the list loads.
			BottoniBassi menu = new BottoniBassi();
			menu.creaBottoniBassi(findViewById(android.R.id.content),
					this.getResources(), this);
			context = getApplicationContext();
			// Connectivity is sampled here once; onLine is not refreshed later in this activity.
			ConnectivityManager connMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if ((networkInfo != null)
					&& (networkInfo.isConnectedOrConnecting())) {
				onLine = true;

			} else {
				onLine = false;

			}
			// This spinner covers the gap until FillDataTask's onPreExecute, which dismisses it
			// and shows its own.
			dialog = ProgressDialog.show(AttendeesLista.this, "Loading...",
					"Please wait...", true);
			new FillDataTask().execute();

			((EditText) findViewById(R.id.searchbox))
					.addTextChangedListener(new TextWatcher() {

						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Each text change stores the whole current text and starts a new
							// page-1 SearchFunction, so typing a word launches one search per
							// keystroke and the last search to finish sets the list.
							if (!s.equals("")) {
								stringText = s.toString();
								new SearchFunction().execute();
							}
						}

						public void afterTextChanged(Editable textSearch) {
						}
					});
		}
		// Names the analytics screen with the event code plus "-Attendees"; any exception here is
		// shown as a long toast instead of ending onCreate.
		try {
			// Aggiungo GOOGLE ANALYTICS
			Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
			// Set screen name.
			t.setScreenName(applicationContext.getCodNumEvento() + "-Attendees");

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Error" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Splits subject on any of the delimiter characters and drops empty tokens; for example
	 * ("a,,b", ",") gives ["a", "b"]. The ArrayList size argument is only an initial capacity.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList arrLis = new ArrayList(subject.length());

		while (strTkn.hasMoreTokens())
			arrLis.add(strTkn.nextToken());

		return (String[]) arrLis.toArray(new String[0]);
	}
	/** METODO CHE MI INDIRIZZA ALLA PAGINA DEL BOTTONE CLICCATO **/
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
		// Builds a click handler that sends the button's tag to MainActivity as "prossimavista".
		// The grey background is replaced by the app colour straight away, so the app colour is
		// what remains visible.
		return new View.OnClickListener() {

			public void onClick(View view) {

				int red, blue, green;

				GlobalClass app = ((GlobalClass) getApplicationContext());
				red = app.getR();
				green = app.getG();
				blue = app.getB();

				String iTRiserva = (String) button.getTag();

				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(red, green, blue));

				System.out.println(iTRiserva);
				Context ctx = getBaseContext();
				Intent i = new Intent(ctx, MainActivity.class);

				i.putExtra("prossimavista", iTRiserva);

				startActivityForResult(i, 0);

			}
		};
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records the position; the decision to load more is taken in onScrollStateChanged so
		// it runs on scroll state changes rather than on every scroll frame.
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		this.currentTotItem = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.currentScrollState = scrollState;
		this.isScrollCompleted();
	}

	/**
	 * Starts addData when the last row is visible and no load is running. For example, first
	 * visible 40, 10 visible and 50 in total gives 50 >= 50, which starts the next page. An absent
	 * or empty adapter stops the check first.
	 */
	private void isScrollCompleted() {
		if (this.adapter == null) {
			return;
		} else if (this.adapter.getCount() == 0){
			return;
		}
		if (this.currentVisibleItemCount + this.currentFirstVisibleItem >= this.currentTotItem
				&& !isLoading) {
			new addData().execute();
		}
	}

	/**
	 * Starts true so that no paging request can start before the first FillDataTask has finished
	 * and set it false.
	 */
	boolean isLoading = true;

	/**
	 * Configures left swipes only, each revealing two 90 dp buttons: index 0 (red) for check-out
	 * and index 1 (green) for check-in, matching the switch in the click listener.
	 */
	private void initControls() {

		// step 1. create a MenuCreator
		// gestione dello swipe
		pLista.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create check-out item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
						0x00)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item icon
				openItem.setIcon(R.drawable.escb);
				// add to menu
				menu.addMenuItem(openItem);

				// create check-in item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x00,
						0xa6, 0x10)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.accettob);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		pLista.setMenuCreator(creator);

		// step 2. listener item click event
		pLista.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Offline, no request is made and only a toast is shown. Online, the chosen
				// direction and row position are stored in fields before updateStatus starts,
				// because the task reads them from there instead of taking parameters.
				if(onLine) {
					switch (index) {
						case 0:
							// check-out
							ustatus = "out";
							updatePos = position;
							new updateStatus().execute();


							break;
						case 1:
							// check-in
							ustatus = "in";
							updatePos = position;
							new updateStatus().execute();
							break;
					}
				}else{
					Toast.makeText(context, "Oops, you need internet connection to update Status.", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			}
		});

		// set MenuStateChangeListener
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
	 * Positions index listaFiltrata. A String entry is a separator and is ignored; for an
	 * Attendee, its ticket is stored in scansione and findAttendee looks it up on the server.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		Object obj = listaFiltrata.get(position);
		if (obj instanceof String) {
			return;

		} else {
			Attendee relatore = (Attendee) obj;
			scansione = relatore.getTicket();
			new findAttendee().execute();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Wraps the current espositore, read at click time and not when the listener is created, into
	 * a CellaTabella under the "espositore" extra and opens SchedaEspositore.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {

		return new View.OnClickListener() {

			public void onClick(View view) {

				CellaTabella serie;
				final Espositore espositori = espositore;
				serie = new CellaTabella(0, null, null, null, null, null, null,
						null, null, null);
				Context ctx = getBaseContext();

				cnlIntent = new Intent(ctx, SchedaEspositore.class);
				serie.setEspositore(espositori);
				cnlIntent.putExtra("espositore", serie);
				startActivityForResult(cnlIntent, 0);

			}
		};
	}
	/**
	 * Converts density-independent pixels to pixels with the current display metrics and
	 * truncates; 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The add and QR items each open their own screen for a result with request code 0. The
		// filter item opens a dialog for a group name.
		case R.id.addatt:
			Context ctx = getBaseContext();

			cnlIntent = new Intent(ctx, VistaRegistrazione.class);
			startActivityForResult(cnlIntent, 0);
			return true;
		case R.id.action_qr:
			ctx = getBaseContext();

			cnlIntent = new Intent(ctx, ScanCheckIn.class);
			startActivityForResult(cnlIntent, 0);
			return true;
		case R.id.filter:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final EditText edittext = new EditText(this);
			GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			String nonassostringa = "";
			String filterGruppo = sharedPref.getString(
					"filterG" + applicationContext.getCodNumEvento(),
					nonassostringa);
			// The dialog is pre-filled with the group stored under "filterG" plus the event code,
			// so an active filter can be edited in place.
			edittext.setText(filterGruppo);
			alert.setMessage("Insert a Group Name");
			alert.setTitle("Add a Filter");

			alert.setView(edittext);

			alert.setPositiveButton("Save",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							String nomeGruppo = edittext.getText().toString();
							// An empty name is ignored by Save: no preference is written, the icon
							// is unchanged and no search runs. Use "Erase Filter" to clear the
							// filter.
							if (!nomeGruppo.equals("")) {

								// The icon switches to the filled variant, the group is stored,
								// and SearchFunction rebuilds the list from page 1, reading the
								// new filter from preferences.
								item.setIcon(ContextCompat.getDrawable(
										AttendeesLista.this, R.drawable.filteradd));
								SharedPreferences sharedPref2 = PreferenceManager
										.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editors = sharedPref2
										.edit();
								GlobalClass applicationContexts = ((GlobalClass) getApplicationContext());
								editors.putString(
										"filterG"
												+ applicationContexts
														.getCodNumEvento(),
										nomeGruppo);
								editors.apply();
								edittext.getText();
								new SearchFunction().execute();
							}
						}
					});

			alert.setNegativeButton("Erase Filter",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							SharedPreferences sharedPref2 = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editors = sharedPref2
									.edit();
							GlobalClass applicationContexts = ((GlobalClass) getApplicationContext());
							// Erasing stores an empty group, restores the plain filter icon and
							// reruns the search, which then sends an empty g parameter.
							editors.putString("filterG"
									+ applicationContexts.getCodNumEvento(),
									"");
							editors.apply();
							item.setIcon(ContextCompat.getDrawable(
									AttendeesLista.this, R.drawable.filter));
							new SearchFunction().execute();

						}
					});

			alert.show();

			return true;

		// With a non-empty menuprec, Up starts MainActivity with "prossimavista" "0" and finishes
		// this screen; a null or empty value falls back to normal back navigation.
		case android.R.id.home:
			if(menuprec != null) {
				if(!menuprec.equals("")) {
					ctx = getBaseContext();
					Intent intent5 = new Intent(ctx, MainActivity.class);
					intent5.putExtra("prossimavista", "0");
					startActivityForResult(intent5, 0);
					finish();
					return true;
				}else{
					onBackPressed();
					return true;
				}
			}else{
				onBackPressed();
				return true;

			}
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The first inflated menu item gets the filter icon, filled when a group is stored for the
		// current event and plain when it is not, so the icon matches the stored filter each time
		// the menu is created.
		getMenuInflater().inflate(R.menu.menuscan, menu);
		mOptionsMenu = menu;
		final MenuItem item = menu.getItem(0);
		GlobalClass aps = ((GlobalClass) getApplicationContext());
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String nonassostringa = "";
		String filterGruppo = sharedPref.getString(
				"filterG" + aps.getCodNumEvento(), nonassostringa);
		if (filterGruppo.equals("")) {
			item.setIcon(ContextCompat.getDrawable(this,
					R.drawable.filter));
		} else {
			item.setIcon(ContextCompat.getDrawable(this,
					R.drawable.filteradd));
		}

		return true;
	}
	/** Classi attendee adapter **/
	public static class ViewHolder {

		/**
		 * Child views of one row, cached in the row's tag so recycled rows skip findViewById.
		 * Separator rows fill only textView.
		 */
		public TextView textView;
		public ImageView image;
		public TextView iniziali;
		public int position;
		public TextView textView2;
		public TextView textView3;
		public ImageView login;
		public ImageView logged;
	}

	/**
	 * Adapter over mData, which mixes Attendee rows and String separators; mSeparatorsSet holds
	 * the indices of the separators so getItemViewType can tell the two apart.
	 */
	class AttendeeAdapter extends BaseAdapter {

		private ArrayList mData = new ArrayList();

		private LayoutInflater mInflater;
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_SEPARATOR2 = 2;
		/**
		 * Two view types, 0 for attendees and 1 for separators, which lets the ListView recycle
		 * rows of each type separately.
		 */
		private static final int TYPE_MAX_COUNT = 2;
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();

		public AttendeeAdapter() {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader2 = ImageLoader.getInstance();

		}

		/**
		 * Notifies on every call, so filling 50 attendees triggers 50 change notifications.
		 */
		public void addItem(final Attendee item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Empties mData only; mSeparatorsSet and the change notification are left untouched.
		 */
		public void cleardata() {
			mData.clear();
		}

		/**
		 * Records the index the separator lands on; for example, with three items already present
		 * the separator sits at index 3.
		 */
		public void addSeparatorItem(final String item) {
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
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates the layout for the row type when no recycled view is given and otherwise reuses
		 * the holder from the tag. It then binds either an attendee (photo or initials, status
		 * icons, name, company, place) or a separator's text.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			int red;
			int green;
			int blue;
			System.out.println("getView " + position + " " + convertView
					+ " type = " + type);

			optionsrel = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(90)).build();
			// definisco alcune cose per il caricamento delle
			// immagini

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
				}
				// The holder is stored on the new view so the else branch can retrieve it when the
				// ListView hands this view back for reuse.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case TYPE_ITEM:

				Attendee item = (Attendee) mData.get(position);

				// With a photo URL, the image loads through the 90-radius options and the fade-in
				// listener. The initials are cleared and alpha is reset to 1 so a recycled row
				// that showed initials does not keep its faded look.
				if (!item.getUrl().equals("")) {
					imageLoader.displayImage(((Attendee) item).getUrl(),
							holder.image, optionsrel, caricaImageRelListener);
					holder.image.setTag(((Attendee) item).getUrl());
					holder.iniziali
							.setText("");
					holder.position = position;
					holder.image.setAlpha(1.0f);
				} else {

					// iniziali su sfondo con trasparenza casuale

					holder.image.setImageResource(R.drawable.trasparente);
					// Without a photo, the row shows a transparent image over a circle filled with
					// the configured colour, with initials on top.
					GradientDrawable shape = new GradientDrawable();
					shape.setCornerRadius(90);

					Configurazione configg = ((GlobalClass) getApplicationContext())
							.getConfigurazione();

					red = Integer.parseInt(configg.getR());
					green = Integer.parseInt(configg.getG());
					blue = Integer.parseInt(configg.getB());

					shape.setColor(Color.rgb(red, green, blue));

					// The alpha is drawn from 0.3 to just under 0.7, pulled below 0.7 if float
					// arithmetic reaches it, then rounded half-up to one decimal, e.g. 0.46
					// becomes 0.5 and 0.34 becomes 0.3. Results are 0.3 to 0.7 and are redrawn on
					// every bind, so the shade changes as rows scroll.
					float randomAlpha = ThreadLocalRandom.current().nextFloat() * (0.7f - 0.3f) + 0.3f;
					if(randomAlpha>=0.7f)
					{
						randomAlpha = Math.nextDown(0.7f);
					}

					randomAlpha=new BigDecimal(Float.toString(randomAlpha)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					holder.image.setAlpha(randomAlpha);

					holder.image.setBackgroundDrawable(shape);

					// DEFINISCO LE INIZIALI
					String iniziali = "";
					// Initials are the first letter of the name followed by the first letter of
					// the surname, with empty parts skipped; for example, name "Anna" and an empty
					// surname give "A". The emptiness checks keep substring(0, 1) from throwing.
					if (!item.getName().equals("")) {
						iniziali = item.getName().substring(0, 1);
					}
					if (!item.getSurname().equals("")) {

						iniziali = iniziali
								+ item.getSurname().substring(0, 1);
					}
					holder.iniziali.setText(iniziali);
					holder.iniziali.setTextColor(Color.WHITE);
					holder.position = position;

				}

				// getLogged controls the holder.login icon and getArrived controls the
				// holder.logged icon; any value other than "1" hides the icon without collapsing
				// its space.
				String logged = item.getLogged();
				if (logged.equals("1")) {
					holder.login.setVisibility(View.VISIBLE);
				} else {
					holder.login.setVisibility(View.INVISIBLE);
				}

				String arrived = item.getArrived();
				if (!arrived.equals("1")) {
					holder.logged.setVisibility(View.INVISIBLE);
				} else {
					holder.logged.setVisibility(View.VISIBLE);
				}

				// The title line is surname first, then name, separated by a space.
				String mioStringa = item.getSurname() + " " + item.getName();
				holder.textView.setText(mioStringa);
				String stringa2 = item.getRuoloazienda();
				String stringa3 = item.getNomeazienda();
				String nomeSperimentale = item.getName();
				nomeSperimentale.equals("Ondina");
				// Both detail lines are cleared before binding so a recycled row never keeps the
				// previous attendee's text.
				holder.textView2.setText("");
				holder.textView3.setText("");
				// When the role is empty and the company is set, only the company is shown; every
				// other case joins them as "Role-Company", so a role with no company shows as
				// "Role-".
				if (!stringa2.equals("") || !stringa3.equals("")) {
					if (item.getRuoloazienda().equals("")
							&& !item.getNomeazienda().equals("")) {
						if (!item.getRuoloazienda().equals("")) {
							holder.textView2.setText(item.getRuoloazienda());

						} else {
							holder.textView2.setText(item.getNomeazienda());

						}
					} else {

						holder.textView2.setText(item.getRuoloazienda() + "-"
								+ item.getNomeazienda());
					}
					// The place line is "City (Country)" when both are set, "(Country)" for a
					// country alone, "City" for a city alone, and stays blank when both are empty.
					if (!item.getCitta().equals("")
							&& !item.getPaese().equals("")) {
						holder.textView3.setText(item.getCitta() + " ("
								+ item.getPaese() + ")");
					} else if (!item.getCitta().equals("")
							|| !item.getPaese().equals("")) {
						if (item.getCitta().equals("")
								&& !item.getPaese().equals("")) {
							holder.textView3.setText("(" + item.getPaese()
									+ ")");
						} else {
							holder.textView3.setText(item.getCitta());
						}

					}
				} else {

					// With no role or company, the second line stays blank and only the place line
					// is filled, using the same city and country rule.
					if (!item.getCitta().equals("")
							&& !item.getPaese().equals("")) {
						holder.textView3.setText(item.getCitta() + " ("
								+ item.getPaese() + ")");
					} else if (!item.getCitta().equals("")
							|| !item.getPaese().equals("")) {
						if (item.getCitta().equals("")
								&& !item.getPaese().equals("")) {
							holder.textView3.setText("(" + item.getPaese()
									+ ")");
						} else {
							holder.textView3.setText(item.getCitta());
						}
					}

				}

				break;
			case TYPE_SEPARATOR:

				// Separator rows simply show their string.
				String itemTXT = (String) mData.get(position);
				holder.textView.setText(itemTXT);

				break;

			}

			return convertView;
		}
		/**
		 * Fades an image in over 500 ms only the first time this listener sees its URI. The list
		 * is synchronized because loader callbacks may come from other threads. Each adapter owns
		 * its own listener, so a rebuilt adapter fades images again.
		 */
		private class CaricaImmagineRel extends SimpleImageLoadingListener {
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

					}
				}
			}
		}

		private ImageLoadingListener CaricaImmagineRel() {
			return null;
		}

	}
	/**
	 * Listener for the sponsor image. On the first successful load of a URI, it fades the image in
	 * and adds a full-width ImageButton showing the bitmap to the layout with id layout, wired to
	 * goSponsor.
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

					ImageButton btn = new ImageButton(context);
					// Button height is scaled from a 1136-pixel reference height: an app height of
					// 1136 gives 60, and the button is then 60 + 84 = 144 px tall, placed 84 px
					// from the top.
					int srcHeight = configurazione.getAppHeigth() * 60 / 1136;
					int srcWeight = configurazione.getAppWidth();

					btn.setImageBitmap(loadedImage);
					GradientDrawable gd_background = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.rgb(246, 242, 242),
									Color.rgb(246, 242, 242) });
					btn.setBackgroundDrawable(gd_background);
					btn.setAdjustViewBounds(true);

					RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsb.leftMargin = 0;
					paramsb.topMargin = 84;
					paramsb.addRule(RelativeLayout.ALIGN_BOTTOM);
					paramsb.width = configurazione.getAppWidth();
					paramsb.height = (srcHeight + 84);
					btn.setOnClickListener(goSponsor(btn));
					btn.setLayoutParams(paramsb);
					View v = new View(context);
					RelativeLayout bottoni = (RelativeLayout) findViewById(R.id.layout);
					bottoni.addView(btn);

					int height = loadedImage.getHeight();
					int width = loadedImage.getWidth();

					float percentage = (float) configurazione.getAppWidth()
							/ (float) width;
					float dhSrc = (percentage * (float) height);

				}
			}
		}
	}
	/**************** CLASSE DI DOWNLOAD DI AGGIORNAMENTO RELATORE**************/
	class updateStatus extends AsyncTask

	{
		/**
		 * Replaces any showing spinner with an "Updating..." one; onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(AttendeesLista.this, "Updating...",
					"Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... params) {

			String line;
			String responseURL = null;

			// The request uses the digits after the first "a" of the attendee code, e.g. "a42"
			// sends "42", plus the chosen "in" or "out". The code must contain an "a" followed by
			// text, or split()[1] throws ArrayIndexOutOfBoundsException.
			String uE = "https://api.eventhub.example/profile/api/update_arrived?a="+((Attendee) listaFiltrata.get(updatePos)).getCodrelgogo().split("a")[1]+"&s=0&v="+ustatus+"";


			try {
				URL urlObj = new URL(uE);
				HttpURLConnection connection = (HttpURLConnection) urlObj
						.openConnection();
				connection.setRequestMethod("GET");
				// Five-second connect and read timeouts. Any IOException, including a timeout,
				// leaves responseURL null, which is reported as errorRes "2".
				connection.setReadTimeout(5000);
				connection.setConnectTimeout(5000);

				connection.connect();

				InputStreamReader streamReader = new InputStreamReader(
						connection.getInputStream());
				BufferedReader reader = new BufferedReader(streamReader);
				StringBuilder stringBuilder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				reader.close();
				streamReader.close();
				responseURL = stringBuilder.toString();

			} catch (final IOException e) {
				e.printStackTrace();
			}
			if (responseURL == null) {
				errorRes = "2";
			} else {
				// An empty body sets neither errorRes nor statusRes, so onPostExecute reacts to
				// whatever values they already hold.
				if (!responseURL.equals("")) {
					JSONObject json = null;
					String myError = "0";
					String mystatus ="0";
					try {
						json = new JSONObject(responseURL);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// myError and mystatus default to "0" and keep that value for a missing key or
					// an unparseable body, which then counts as success with status "0". For
					// example, a body of {"error":"0","status":"1"} gives statusRes "1" and
					// errorRes "0".
					if (json != null) {
						try {
							myError = json.getString("error");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							mystatus = json.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					if (myError.equals("0")) {

						// With no error, only status "0" or "1" changes anything; any other status
						// leaves both result fields as they were.
						if (mystatus.equals("0") || mystatus.equals("1")) {
							if (mystatus.equals("1")) {
								statusRes = "1";
								errorRes = "0";
							} else {
								statusRes = "0";
								errorRes = "0";
							}

						}

					} else {
						// Any error value other than "0" is reported as errorRes "1".
						errorRes = "1";
					}

				}

			}

			return true;

		}

		/**
		 * Dismisses the spinner, then copies the server's status into the swiped attendee's
		 * arrived flag at updatePos and redraws, so the row's arrival icon shows what the server
		 * returned rather than the requested direction.
		 */
		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();

			if (errorRes.equals("0")) {

				if (statusRes.equals("1")) {
					((Attendee) listaFiltrata.get(updatePos)).setArrived("1");
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "Check-In Updated.", Toast.LENGTH_SHORT)
							.show();

				}
				if (statusRes.equals("0")) {
					((Attendee) listaFiltrata.get(updatePos)).setArrived("0");
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "Check-In Updated.", Toast.LENGTH_SHORT)
							.show();

				}

			} else {

				if (errorRes.equals("1")) {
					Toast.makeText(context, "Oops, Something goes wrong.", Toast.LENGTH_SHORT)
							.show();

				}
				if (errorRes.equals("2")) {
					Toast.makeText(context, "Bad Internet Connection..try again later.", Toast.LENGTH_SHORT)
							.show();


				}
			}

		}

	}
	/**************** CLASSE DI DOWNLOAD DEL SINGOLO RELATORE**************/
	class findAttendee extends AsyncTask

	{
		/**
		 * Replaces any showing spinner with a "Finding..." one until the lookup finishes.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(AttendeesLista.this, "Finding...",
					"Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... params) {

			AttendeesSingleParser parser = new AttendeesSingleParser();
			try {
				GlobalClass app = ((GlobalClass) getApplicationContext());

				String codNumEvento = app.getCodNumEvento();
				String lang = app.getLanguage();
				String URLstring;

				// Asks for page 1 with a limit of 1, using the ticket as the query, and passes the
				// ticket to the single-attendee parser as well.
				URLstring = "https://api.eventhub.example/xml/attendee_research.xml?event_id="
						+ codNumEvento + "&lang=" + lang+"&page="+1+"&limit="+1+"&q="+scansione + "";


				attendeeFound = parser.caricaOrdinata(URLstring, true,
						getApplicationContext(), scansione);
				Log.v("fine parse parse", "attendees");
			} catch (ParserConfigurationException e) {
				// Each parse failure clears attendeeFound, which turns into errorRes "1" below.
				attendeeFound = null;

				e.printStackTrace();
			} catch (IOException e) {
				attendeeFound = null;

				e.printStackTrace();
			} catch (SAXException e) {
				attendeeFound = null;

				e.printStackTrace();
			}
			// A non-null result marks success with statusRes "trovato", the value onPostExecute
			// checks before showing the dialog.
			if(attendeeFound!= null){
				errorRes = "0";
				statusRes = "trovato";
			}else{
				errorRes = "1";
			}
			return true;

		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();

			// This task sets errorRes only to "0" or "1", so the "2" branch below is reached only
			// if the request left the field unchanged while it held an earlier value.
			if (errorRes.equals("0")) {

				if (statusRes.equals("trovato")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AttendeesLista.this);
					alert.setMessage("");
					// The dialog title is name then surname. "Open Profile" sits in the negative
					// slot, "Open Group" in the neutral slot and "Cancel" in the positive slot.
					alert.setTitle(attendeeFound.getName() + " "
							+ attendeeFound.getSurname());
					alert.setNegativeButton("Open Profile",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {

									Context ctx;

									// Copies the found attendee field by field into a RelatoreBio,
									// wraps it in a CellaTabella and opens VistaRegistrazione with
									// it under the "relatore" extra.
									Attendee gruppoAttendee = attendeeFound;

									RelatoreBio gruppoAttendeeC = new RelatoreBio();
									gruppoAttendeeC.setCellulare(gruppoAttendee.getCellulare());
									gruppoAttendeeC.setCitta(gruppoAttendee.getCitta());
									gruppoAttendeeC.setCodrelgogo(gruppoAttendee.getCodrelgogo());
									gruppoAttendeeC.setDesc(gruppoAttendee.getDesc());
									gruppoAttendeeC.setFacebook(gruppoAttendee.getFacebook());
									gruppoAttendeeC.setGoogle(gruppoAttendee.getGoogle());
									gruppoAttendeeC.setInfo(gruppoAttendee.getInfo());
									gruppoAttendeeC.setLinkedin(gruppoAttendee.getLinkedin());
									gruppoAttendeeC.setMail(gruppoAttendee.getMail());
									gruppoAttendeeC.setMail_address(gruppoAttendee.getEmail_address());
									gruppoAttendeeC.setName(gruppoAttendee.getName());
									gruppoAttendeeC.setNomeazienda(gruppoAttendee.getNomeazienda());
									gruppoAttendeeC.setPaese(gruppoAttendee.getPaese());
									gruppoAttendeeC.setRuoloazienda(gruppoAttendee.getRuoloazienda());
									gruppoAttendeeC.setSurname(gruppoAttendee.getSurname());
									gruppoAttendeeC.setTelefono(gruppoAttendee.getTelefono());
									gruppoAttendeeC.setTwitter(gruppoAttendee.getTwitter());
									gruppoAttendeeC.setUrl(gruppoAttendee.getUrl());
									gruppoAttendeeC.setWeb(gruppoAttendee.getWeb());
									gruppoAttendeeC.setAdditionalFields(new ArrayList<>());

									gruppoAttendeeC.setAdditionalFields(gruppoAttendee.getAdditionalFields());

									CellaTabella serie;

									serie = new CellaTabella(0, null, null,
											null, null, null, null, null, null,
											null, null);
									ctx = getBaseContext();

									Intent i = new Intent(ctx,
											VistaRegistrazione.class);
									serie.setRelatorebio(gruppoAttendeeC);
									i.putExtra("relatore", serie);

									startActivityForResult(i, 0);
								}
							});

					// The group button is added only when the guest list is non-null and
					// non-empty. The list is passed as Serializable under "groupList", so its
					// runtime type must implement Serializable or the cast throws
					// ClassCastException.
					if (attendeeFound.getGuests() != null) {
						if (attendeeFound.getGuests().size() > 0) {
							alert.setNeutralButton("Open Group",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Context ctx;

											ctx = getBaseContext();
											cnlIntent = new Intent(ctx,
													GroupList.class);
											cnlIntent
													.putExtra(
															"groupList",
															(Serializable) attendeeFound
																	.getGuests());
											startActivityForResult(cnlIntent, 0);

										}
									});
						}
					}

					// "Cancel" and both error "OK" buttons call onBackPressed, so they leave this
					// screen instead of only closing the dialog.
					alert.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onBackPressed();

								}
							});

					alert.create().show();
				}

			} else {

				if (errorRes.equals("1")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AttendeesLista.this);
					alert.setMessage("Attention!");
					alert.setTitle("Oops, Something goes wrong.");

					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onBackPressed();

								}
							});

					alert.create().show();

				}
				if (errorRes.equals("2")) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AttendeesLista.this);
					alert.setMessage("Attention!");
					alert.setTitle("Bad Internet Connection..try again later.");

					alert.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onBackPressed();

								}
							});

					alert.create().show();


				}
			}

		}

	}
	/***********************************
	 * **** SCARICO LA LISTA DEGLI Attendees
	 *******************************/
	class addData extends AsyncTask

	{
		/**
		 * Replaces any showing spinner while the next page loads.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(AttendeesLista.this, "Loading...",
					"Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... params) {

			GlobalClass app = ((GlobalClass) getApplicationContext());

			String codNumEvento = app.getCodNumEvento();
			AttendeesParser parser = new AttendeesParser();
			// Advances the page before fetching (after the first load, 1 becomes 2) and marks a
			// load as running so scroll events cannot start a second one.
			currentPage = currentPage + 1;
			isLoading = true;
			try {
				Log.v("inizio parse", "attendees");
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String nonassostringa = "";
				String username = sharedPref.getString(
						"username"+ app.getCodNumEvento(), nonassostringa);
				String filterGruppo = sharedPref.getString(
						"filterG" + app.getCodNumEvento(), nonassostringa);

				String Pagenumber = String.valueOf(currentPage);

				listaAdd = new ArrayList<Attendee>();
				// Requests 50 attendees for the current search text and group filter, passing the
				// stored username for the event to the parser.
				listaAdd = parser.caricaOrdinata(
						"https://api.eventhub.example/xml/attendee_research.xml?event_id="
								+ app.getCodNumEvento() + "&lang="
								+ app.getLanguage() + "&page=" + Pagenumber
								+ "&limit=50&q=" + stringText + "&g="
								+ filterGruppo,
						onLine, getApplicationContext(), username);
				// Offline, the fetched page is discarded so nothing is appended, but currentPage
				// has still been advanced.
				if (!onLine)
					listaAdd = new ArrayList<Attendee>();
				Log.v("fine parse parse", "attendees");
			} catch (ParserConfigurationException e) {
				// Each parse failure steps the page back so the same page is requested on the next
				// scroll to the bottom.
				currentPage = currentPage - 1;
				e.printStackTrace();
			} catch (IOException e) {
				currentPage = currentPage - 1;
				e.printStackTrace();
			} catch (SAXException e) {
				currentPage = currentPage - 1;
				e.printStackTrace();
			}
			Attendee tabella = new Attendee();

			if (listaAdd.size() > 0 && !listaAdd.get(0).getSurname().equals("")) {

				tabella = listaAdd.get(0);

				String titolo = tabella.getSurname().substring(0, 1);

			}

			for (int i = 0; i < listaAdd.size(); i++) {
				Attendee oggettoTabella = new Attendee();
				oggettoTabella = listaAdd.get(i);

				// meetingAv is set to "1" just before the test, so the test comes down to hide
				// being "0".
				oggettoTabella.setMeetingAv("1");
				if (oggettoTabella.getMeetingAv().equals("1") && oggettoTabella.getHide().equals("0")) {
					// When a user is signed in, the entry whose code equals "a" plus their GogoId
					// is left out; for example, GogoId 42 skips the attendee coded "a42". This
					// runs off the UI thread and appends to listaFiltrata.
					if (log.getUser() != null) {
						String prefix = "a";
						String cod = prefix + log.getGogoId();
						if (!cod.equals(oggettoTabella.getCodrelgogo())) {
							listaFiltrata.add(oggettoTabella);
						}
					} else {
						listaFiltrata.add(oggettoTabella);
					}

				}

			}

			return true;

		}

		/**
		 * Applies the same hide and signed-in-user filter to listaAdd as doInBackground, so the
		 * rows appended to the adapter stay aligned by position with the entries appended to
		 * listaFiltrata.
		 */
		@Override
		protected void onPostExecute(Object result) {

			Object obj;
			for (int i = 0; i < listaAdd.size(); i++) {
				obj = listaAdd.get(i);

				if (obj instanceof Attendee) {
					Attendee relatore = (Attendee) obj;
					if (!relatore.getHide().equals("0")) {
						continue;
					}

					if (relatore.getEspositori().size() > 0) {
						espositore = (Espositore) relatore.getEspositori().get(0);
					}
					if (log.getUser() != null) {
						String prefix = "a";
						String cod = prefix + log.getGogoId();
						if (!cod.equals(relatore.getCodrelgogo())) {
							adapter.addItem(relatore);
						}
					} else {
						adapter.addItem(relatore);
					}
				}

			}
			
			dialog.dismiss();
			// Clearing isLoading re-enables paging even for an empty page, so scrolling to the end
			// again requests the following page.
			isLoading = false;

		}

	}
	/***********************************
	 * **** SCARICO LA LISTA DEGLI Attendees
	 *******************************/
	class SearchFunction extends AsyncTask

	{
		/**
		 * Replaces any showing spinner while the search runs.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(AttendeesLista.this, "Loading...",
					"Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... params) {

			GlobalClass app = ((GlobalClass) getApplicationContext());

			String codNumEvento = app.getCodNumEvento();
			AttendeesParser parser = new AttendeesParser();
			// A search always restarts from page 1 and starts listaRelatori and listaFiltrata as
			// new lists, so earlier pages are dropped instead of merged.
			currentPage = 1;
			isLoading = true;
			listaRelatori.clear();
			listaRelatori = new ArrayList();
			listaFiltrata = new ArrayList();
			listaFiltrata.clear();
			try {
				Log.v("inizio parse", "attendees");
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String nonassostringa = "";
				String filterGruppo = sharedPref.getString(
						"filterG" + app.getCodNumEvento(), nonassostringa);

				String nonassostringau = "";
				String username = sharedPref.getString(
						"username"+ app.getCodNumEvento(), nonassostringau);

				String Pagenumber = String.valueOf(currentPage);

				listaRelatoris = parser.caricaOrdinata(
						"https://api.eventhub.example/xml/attendee_research.xml?event_id="
								+ app.getCodNumEvento() + "&lang="
								+ app.getLanguage() + "&page=" + Pagenumber
								+ "&limit=50&q=" + stringText + "&g="
								+ filterGruppo, onLine, getApplicationContext(), username);
				Log.v("fine parse parse", "attendees");
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (SAXException e) {

				e.printStackTrace();
			}
			// A null parser result falls back to the attendee list cached in internal storage
			// under "Attendees" plus the event code.
			if (listaRelatoris == null) {
				FileInputStream fi = null;
				File file = new File(context.getFilesDir(), "Attendees"
						+ codNumEvento);

				try {
					fi = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(fi);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					try {
						listaRelatoris = (List) ois.readObject();

					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			Attendee tabella = new Attendee();

			if (listaRelatoris.size() > 0 && !listaRelatoris.get(0).getSurname().equals("")) {

				tabella = listaRelatoris.get(0);

				String titolo = tabella.getSurname().substring(0, 1);

			}

			// Keeps attendees whose hide flag is "0"; unlike addData, this pass does not leave out
			// the signed-in user.
			for (int i = 0; i < listaRelatoris.size(); i++) {
				Attendee oggettoTabella = new Attendee();
				oggettoTabella = listaRelatoris.get(i);

				oggettoTabella.setMeetingAv("1");
				if (oggettoTabella.getHide().equals("0")) {
					listaRelatori.add(oggettoTabella);
				}

			}

			// listaFiltrata becomes a separate copy, so later appends by addData do not change
			// listaRelatori.
			listaFiltrata = new ArrayList(listaRelatori);

			return true;

		}

		/**
		 * Builds a fresh adapter from listaFiltrata, then lays out the sponsor area. margin is an
		 * eighth of a 800-based height, e.g. an app height of 1600 gives 160 px at the bottom of
		 * the list.
		 */
		@Override
		protected void onPostExecute(Object result) {

			ImageLoadingListener caricaImageRelListener = new AnimateFirstDisplayListener();
			adapter = new AttendeeAdapter();
			Object obj;
			final int screenHeight = ((GlobalClass) getApplicationContext())
					.getAppHeigth();
			int margin = screenHeight * 80 / 800;
			int margin2 = screenHeight * 50 / 800;

			for (int i = 0; i < listaFiltrata.size(); i++) {
				obj = listaFiltrata.get(i);

				if (obj instanceof Attendee) {

					Attendee relatore = (Attendee) obj;
					if (relatore.getEspositori().size() > 0) {
						espositore = (Espositore) relatore.getEspositori().get(0);
					}
					adapter.addItem(relatore);
				}

			}
			if (espositore != null) {

				// Online with a sponsor image URL, the image is loaded through
				// AnimateFirstDisplayListener, which adds the banner button once the bitmap
				// arrives, and the list's top margin becomes height * 60 / 1136 + 65, e.g. 1136
				// gives 125.
				if (onLine == true && !espositore.getUrl().equals("")) {
					int dwMarg2 = configurazione.getAppHeigth() * 60 / 1136;

					ImageView statusbar = new ImageView(context);
					imageLoader.displayImage(espositore.getUrl(), statusbar,
							options, caricaImageRelListener);
					final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();
					mlp.setMargins(0, dwMarg2 + 65, 0, 0);


				} else {
					// inserisco qualcosa di fisso

					int srcHeight = configurazione.getAppHeigth() * 30 / 1136;

					ImageButton btn = new ImageButton(context);


					GradientDrawable gd_background = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.rgb(246, 242, 242),
									Color.rgb(246, 242, 242) });
					btn.setBackgroundDrawable(gd_background);
					RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsb.addRule(RelativeLayout.ALIGN_BOTTOM);
					btn.setOnClickListener(goSponsor(btn));
					// The same params object is assigned before it is filled in, and the fields
					// set afterwards still reach the view because it holds that same object; it is
					// assigned again after the changes.
					btn.setLayoutParams(paramsb);
					paramsb.leftMargin = 0;
					paramsb.topMargin = 90;
					paramsb.addRule(RelativeLayout.ALIGN_BOTTOM);
					paramsb.width = configurazione.getAppWidth();
					paramsb.height = (srcHeight + 90);
					btn.setLayoutParams(paramsb);

					View v = new View(context);
					RelativeLayout bottoni = (RelativeLayout) findViewById(R.id.layout);
					bottoni.addView(btn);
					ImageView statusbar = new ImageView(context);

					RelativeLayout.LayoutParams paramse = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramse.addRule(RelativeLayout.ALIGN_BOTTOM);


					paramse.leftMargin = 20;
					paramse.topMargin = 90;
					paramse.width = 50;
					paramse.height = 50;

					statusbar.setLayoutParams(paramse);
					// The icon is found by resource name through getIdentifier at run time.
					statusbar.setImageResource(getResources().getIdentifier(
							getPackageName() + ":drawable/iconag6", null, null));
					bottoni.addView(statusbar);

					TextView statusb = new TextView(context);

					RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramss.addRule(RelativeLayout.ALIGN_BOTTOM);
					paramss.leftMargin = 80;
					paramss.topMargin = 95;
					paramss.width = 200;
					paramss.height = 50;
					statusb.setLayoutParams(paramss);

					statusb.setText(espositore.getName());
					statusb.setTextColor(Color.rgb(85, 85, 85));
					bottoni.addView(statusb);

					final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();

					mlp.setMargins(0, srcHeight + 95, 0, margin);
				}
			} else {

				// nessuno sponsor lo lascio in btom
				final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
						.getLayoutParams();
				mlp.setMargins(0, 0, 0, margin);
			}

			// Installing the new adapter replaces the previous one, and clearing isLoading allows
			// scroll-triggered paging from here on.
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
			isLoading = false;
			dialog.dismiss();

		}

	}
	/***********************************
	 * **** SCARICO LA LISTA DEGLI Attendees
	 *******************************/
	class FillDataTask extends AsyncTask

	{
		/**
		 * Replaces the loading spinner shown by onCreate with this task's own.
		 */
		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ProgressDialog.show(AttendeesLista.this, "Loading...",
					"Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... params) {

			GlobalClass app = ((GlobalClass) getApplicationContext());

			String codNumEvento = app.getCodNumEvento();
			AttendeesParser parser = new AttendeesParser();
			// The first run moves the page from 0 to 1. Unlike SearchFunction, this task appends
			// to the existing listaRelatori instead of starting it over.
			currentPage = currentPage + 1;
			isLoading = true;
			try {
				Log.v("inizio parse", "attendees");
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String nonassostringa = "";
				String filterGruppo = sharedPref.getString(
						"filterG" + app.getCodNumEvento(), nonassostringa);

				String nonassostringau = "";
				String username = sharedPref.getString(
						"username"+ app.getCodNumEvento(), nonassostringau);

				String Pagenumber = String.valueOf(currentPage);

				listaRelatoris = parser.caricaOrdinata(
						"https://api.eventhub.example/xml/attendee_research.xml?event_id="
								+ app.getCodNumEvento() + "&lang="
								+ app.getLanguage() + "&page=" + Pagenumber
								+ "&limit=50&q=" + stringText + "&g="
								+ filterGruppo, onLine, getApplicationContext(), username);

				Log.v("fine parse parse", "attendees");
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (SAXException e) {

				e.printStackTrace();
			}
			// A null parser result falls back to the attendee list cached in internal storage
			// under "Attendees" plus the event code, as in SearchFunction.
			if (listaRelatoris == null) {
				FileInputStream fi = null;
				File file = new File(context.getFilesDir(), "Attendees"
						+ codNumEvento);

				try {
					fi = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				ObjectInputStream ois = null;
				try {
					ois = new ObjectInputStream(fi);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					try {
						listaRelatoris = (List) ois.readObject();

					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
			Attendee tabella = new Attendee();

			if (listaRelatoris.size() > 0 && !listaRelatoris.get(0).getSurname().equals("")) {

				tabella = listaRelatoris.get(0);

				String titolo = tabella.getSurname().substring(0, 1);

			}

			for (int i = 0; i < listaRelatoris.size(); i++) {
				Attendee oggettoTabella = new Attendee();
				oggettoTabella = listaRelatoris.get(i);

				oggettoTabella.setMeetingAv("1");
				if (oggettoTabella.getHide().equals("0")) {
					listaRelatori.add(oggettoTabella);
				}

			}

			// listaFiltrata is copied from listaRelatori, so it holds every page gathered so far
			// in the order the adapter receives them.
			listaFiltrata = new ArrayList(listaRelatori);

			return true;

		}

		/**
		 * Builds the first adapter and the sponsor layout with the same rules as SearchFunction's
		 * onPostExecute. setListAdapter alone triggers the first draw, and clearing isLoading then
		 * allows paging.
		 */
		@Override
		protected void onPostExecute(Object result) {

			ImageLoadingListener caricaImageRelListener = new AnimateFirstDisplayListener();
			adapter = new AttendeeAdapter();
			Object obj;
			final int screenHeight = ((GlobalClass) getApplicationContext())
					.getAppHeigth();
			int margin = screenHeight * 80 / 800;
			int margin2 = screenHeight * 50 / 800;

			for (int i = 0; i < listaFiltrata.size(); i++) {
				obj = listaFiltrata.get(i);

				if (obj instanceof Attendee) {

					Attendee relatore = (Attendee) obj;
					if (relatore.getEspositori().size() > 0) {
						espositore = (Espositore) relatore.getEspositori().get(0);
					}
					adapter.addItem(relatore);
				}

			}
			if (espositore != null) {


				if (onLine == true && !espositore.getUrl().equals("")) {
					int dwMarg2 = configurazione.getAppHeigth() * 60 / 1136;

					ImageView statusbar = new ImageView(context);
					imageLoader.displayImage(espositore.getUrl(), statusbar,
							options, caricaImageRelListener);
					final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();
					mlp.setMargins(0, dwMarg2 + 65, 0, 0);


				} else {
					// inserisco qualcosa di fisso

					int srcHeight = configurazione.getAppHeigth() * 30 / 1136;

					ImageButton btn = new ImageButton(context);


					GradientDrawable gd_background = new GradientDrawable(
							GradientDrawable.Orientation.BOTTOM_TOP,
							new int[] { Color.rgb(246, 242, 242),
									Color.rgb(246, 242, 242) });
					btn.setBackgroundDrawable(gd_background);
					RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramsb.addRule(RelativeLayout.ALIGN_BOTTOM);
					btn.setOnClickListener(goSponsor(btn));
					btn.setLayoutParams(paramsb);
					paramsb.leftMargin = 0;
					paramsb.topMargin = 90;
					paramsb.addRule(RelativeLayout.ALIGN_BOTTOM);
					paramsb.width = configurazione.getAppWidth();
					paramsb.height = (srcHeight + 90);
					btn.setLayoutParams(paramsb);

					View v = new View(context);
					RelativeLayout bottoni = (RelativeLayout) findViewById(R.id.layout);
					bottoni.addView(btn);
					ImageView statusbar = new ImageView(context);

					RelativeLayout.LayoutParams paramse = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramse.addRule(RelativeLayout.ALIGN_BOTTOM);


					paramse.leftMargin = 20;
					paramse.topMargin = 90;
					paramse.width = 50;
					paramse.height = 50;

					statusbar.setLayoutParams(paramse);
					statusbar.setImageResource(getResources().getIdentifier(
							getPackageName() + ":drawable/iconag6", null, null));
					bottoni.addView(statusbar);

					TextView statusb = new TextView(context);

					RelativeLayout.LayoutParams paramss = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					paramss.addRule(RelativeLayout.ALIGN_BOTTOM);
					paramss.leftMargin = 80;
					paramss.topMargin = 95;
					paramss.width = 200;
					paramss.height = 50;
					statusb.setLayoutParams(paramss);

					statusb.setText(espositore.getName());
					statusb.setTextColor(Color.rgb(85, 85, 85));
					bottoni.addView(statusb);

					final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
							.getLayoutParams();

					mlp.setMargins(0, srcHeight + 95, 0, margin);
				}
			} else {

				// nessuno sponsor lo lascio in btom
				final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista
						.getLayoutParams();
				mlp.setMargins(0, 0, 0, margin);
			}

			setListAdapter(adapter);

			isLoading = false;
			dialog.dismiss();

		}

	}

}
