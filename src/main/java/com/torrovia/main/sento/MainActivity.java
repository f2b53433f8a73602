/*
 * Hosts one event: a side drawer menu plus a frame whose content is chosen by a menu code.
 * onCreate shares the drawer and screen data through GlobalClass and works out the requested view
 * from the intent, a saved push or a deep link. It then starts CaricaConfigurazione, or calls
 * avvia directly when a configuration is already loaded. CaricaConfigurazione fetches the
 * configuration and related data off the main thread and copies its values into GlobalClass before
 * calling avvia. avvia rebuilds the drawer and calls apriVista, which maps the code either to a
 * fragment in frame_container or to a separate activity.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.torrovia.main.sento.model.NavDrawerItem;
import com.torrovia.parser.News.NewsParser;
import com.torrovia.parser.abstracts.AbstractParser;
import com.torrovia.parser.attendees.AttendeesParser;

import info.parser.config.ConfigParser;
import info.parser.config.Configurazione;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	/**
	 * Drawer rows mix header and login/logout cells with NavDrawerItem entries. The list is filled
	 * in step with codiciMenu so that a position maps to its code.
	 */
	private ArrayList<Object> navDrawerItems = new ArrayList<Object>();
	/**
	 * Same index as navDrawerItems. The header is "0" and the last entry is "login" or "16", the
	 * logout code.
	 */
	private List<String> codiciMenu = new ArrayList<String>();
	/**
	 * Set in onCreate and read by Home rows, the loading task and the chat branch.
	 */
	boolean onLine = false;
	/**
	 * Code of the first screen to open; null means the configuration's default.
	 */
	String prossimavista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		// Drawer, action bar and fragment manager are made available through GlobalClass to code
		// outside this activity.
		globalVariable.setmDLayout(mDrawerLayout);
		globalVariable.setmDList(mDrawerList);
		globalVariable.setActionbar(getActionBar());
		globalVariable.setFragmentManager(getFragmentManager());
		misuraSchermo(globalVariable);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting also counts a network that is still connecting as online, unlike
		// CercaConnessione.isOnline.
		onLine = netInfo != null && netInfo.isConnectedOrConnecting();

		// vista richiesta: extra (String o Integer), push salvata da PrimaClasse, deep link
		Serializable extra = getIntent().getSerializableExtra("prossimavista");
		// String.valueOf turns an Integer extra such as 7 into "7", so both forms match the switch
		// in apriVista.
		prossimavista = extra == null ? null : String.valueOf(extra);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A saved push view is used only while openpush is an empty string. Marking it "done"
		// means it applies to just one start.
		if (prossimavista == null && prefs.getString("prossimavista", null) != null && "".equals(prefs.getString("openpush", null))) {
			prossimavista = prefs.getString("prossimavista", null);
			prefs.edit().putString("openpush", "done").commit();
		}
		// A deep link supplies its type as the view, and clearing the scheme stops it from
		// applying again.
		if (prossimavista == null && globalVariable.getScheme() != null && globalVariable.getTypeS() != null) {
			prossimavista = globalVariable.getTypeS();
			globalVariable.setScheme(null);
		}

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(mDrawerList);
				// The position matches codiciMenu because both lists are filled together in avvia;
				// the header row maps to "0", the dashboard.
				String codice = codiciMenu.get(position);
				if (codice.equals("login")) {
					startActivity(new Intent(MainActivity.this, VistaLogin.class));
				} else {
					// Any other code restarts this activity with that code and finishes the
					// current one, so the new onCreate opens it.
					Intent intent = new Intent(MainActivity.this, MainActivity.class);
					intent.putExtra("prossimavista", codice);
					startActivityForResult(intent, 0);
					finish();
				}
			}
		});

		// A configuration without codiciBtn counts as not loaded.
		if (globalVariable.getConfigurazione() == null || globalVariable.getConfigurazione().getCodiciBtn() == null) {
			new CaricaConfigurazione().execute();
		} else {
			avvia();
		}
	}

	/**
	 * getIdentifier returns 0 when the platform lacks a dimension, and that height is then stored
	 * as 0. The action bar height is also 0 here because the bar has not been laid out yet during
	 * onCreate.
	 */
	private void misuraSchermo(GlobalClass globalVariable) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		globalVariable.setAppWidth(metrics.widthPixels);
		globalVariable.setAppHeigth(metrics.heightPixels);
		int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		globalVariable.setNavBarHeigth(id > 0 ? getResources().getDimensionPixelSize(id) : 0);
		id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		globalVariable.setStatusBarHeigth(id > 0 ? getResources().getDimensionPixelSize(id) : 0);
		globalVariable.setTitleBarHeigth(getActionBar() != null ? getActionBar().getHeight() : 0);
	}

	class CaricaConfigurazione extends AsyncTask<Object, String, Configurazione> {

		@Override
		protected Configurazione doInBackground(Object... arguments) {
			GlobalClass global = (GlobalClass) getApplicationContext();
			String cE = global.getCodNumEvento();
			String lingua = global.getLanguage();
			Configurazione conf = null;
			// One try covers every step. A failure after the configuration loaded still returns
			// it, while a failure before that returns null.
			try {
				// i parser aggiornano l'elenco dei file scaricati, il programma e l'area personale leggono i partecipanti e i
				// passaggi scaricati, ScanIdentity il db "accessi" che AttendeesParser riempie: al primo avvio partono vuoti
				for (String elenco : new String[] { "listaDownload", "Attendees", "passaggi" }) {
					// Existing files are kept, and only missing ones get an empty list; for
					// example the file name is "Attendees" followed by the event code.
					if (!new File(global.getFilesDir(), elenco + cE).exists()) {
						InternalStorage.writeObject(global, elenco + cE, new ArrayList<Object>());
					}
				}
				// The table is created only if absent, and the database is closed at once.
				SQLiteDatabase accessi = global.openOrCreateDatabase("accessi", MODE_PRIVATE, null);
				accessi.execSQL("CREATE TABLE IF NOT EXISTS attendee(codattendee VARCHAR, surname VARCHAR,name VARCHAR,nomeazienda VARCHAR,ruoloazienda VARCHAR,url VARCHAR);");
				accessi.close();
				conf = new ConfigParser().carica("https://manage.events.example/xml/config.xml?event_id=" + cE + "&lang=" + lingua, onLine, global, cE);
				// la scheda dell'utente collegato, che area personale, badge e meeting cercano tra i partecipanti
				String utente = global.getLogData(global).getUser();
				if (global.isLoggato() && utente != null && onLine) {
					// A limit of 1 with the user as query fetches just that user's record; it is
					// skipped offline or without a login.
					new AttendeesParser().caricaOrdinata("https://manage.events.example/xml/attendee_research.xml?event_id=" + cE + "&lang=" + lingua + "&page=1&limit=1&q=" + utente, onLine, global, utente);
				}
				// News and abstracts load only for a usable configuration and only when online.
				if (conf != null && conf.getCodiciBtn() != null && onLine) {
					global.setElencoNews(new NewsParser().carica("https://manage.events.example/xml/news.xml?event_id=" + cE + "&lang=" + lingua, onLine, global));
					new AbstractParser().caricaOrdinata("https://manage.events.example/xml/abstracts.xml?event_id=" + cE + "&lang=" + lingua, onLine, global);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return conf;
		}

		@Override
		protected void onPostExecute(Configurazione conf) {
			// Without a configuration avvia is never called, so the drawer stays empty and only
			// the toast shows.
			if (conf == null || conf.getCodiciBtn() == null) {
				Toast.makeText(MainActivity.this, "The event configuration could not be loaded", Toast.LENGTH_LONG).show();
				return;
			}
			GlobalClass global = (GlobalClass) getApplicationContext();
			global.setConfigurazione(conf);
			global.setTitoloEvento(conf.getName());
			global.setCodiceEvento(conf.getEvent_id());
			global.setCodTitEvento(conf.getLink());
			global.setTypeEvento(conf.getType());
			global.setDataStart(conf.getDatestart());
			global.setDataEnd(conf.getDateend());
			global.setUrlIcon(conf.getIcon());
			global.setUrlLogoEvento(conf.getLogo());
			global.setSfondohome(conf.getSfondoHome());
			global.setVoto(conf.getVoto());
			global.setMessaggi(conf.getMessaggi());
			global.setFoto(conf.getFoto());
			global.setMeetings(conf.getMeetings());
			global.setSignup(conf.getSignup());
			global.setGuests(conf.getGuests());
			global.setRecovery(conf.getRecovery());
			global.setHeaderHome(conf.getHeaderHome());
			global.setAccessType(conf.getAccessType());
			// Colour and header sizes are parsed from strings, so a non-numeric value throws
			// NumberFormatException here on the main thread.
			global.setR(Integer.parseInt(conf.getR()));
			global.setG(Integer.parseInt(conf.getG()));
			global.setB(Integer.parseInt(conf.getB()));
			global.setHeaderWidth(Integer.parseInt(conf.getHeader_width()));
			global.setHeaderHeigth(Integer.parseInt(conf.getHeader_height()));
			// Counts are segment counts; for example "1-5-7" gives 3, and an empty string still
			// gives 1.
			global.setTotBtn(conf.getCodiciBtn().split("-").length);
			global.setTotBtnD(conf.getCodiciBtnD().split("-").length);
			global.setAskU(true);
			// primo avvio: scarica i contenuti dell'evento (CheckUpdate li scarica se la data locale differisce)
			try {
				// The marker flips to "si" before CheckVal, so the first download does not repeat.
				// Offline it stays "no" for a later start.
				if ("no".equals(InternalStorage.readObject(global, "primodownload" + global.getCodNumEvento())) && onLine) {
					InternalStorage.writeObject(global, "primodownload" + global.getCodNumEvento(), "si");
					new CheckUpdate(global, onLine, getFragmentManager(), "", MainActivity.this).CheckVal();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			avvia();
		}
	}

	/** Costruisce il menu laterale e apre la vista richiesta. */
	void avvia() {
		GlobalClass global = (GlobalClass) getApplicationContext();
		Configurazione conf = global.getConfigurazione();
		if (getActionBar() != null) {
			getActionBar().setTitle(conf.getName());
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Both lists are cleared because esci calls avvia again on the same activity.
		navDrawerItems.clear();
		codiciMenu.clear();
		List<String> listaMenu = new ArrayList<String>();
		// A non-empty header adds a header row mapped to code "0".
		if (!conf.getHeader().equals("")) {
			navDrawerItems.add(new CellaTabella(0, "header", conf.getHeader(), "", null, null, null, null, null, null));
			codiciMenu.add("0");
		}
		for (String codice : conf.getCodiciBtnD().split("-")) {
			// Code 99 is listed only for a scan app or a logged-in user.
			if (codice.equals("99") && !global.getScanApp().equals("true") && !global.isLoggato()) continue;
			String titolo = etichetta(conf, codice);
			int icona = getResources().getIdentifier("icona" + codice, "drawable", getPackageName());
			navDrawerItems.add(new NavDrawerItem(titolo, icona));
			codiciMenu.add(codice);
			listaMenu.add(titolo);
		}
		// The last row toggles between the two states. Logout maps to 16, which apriVista routes
		// to esci, and login opens VistaLogin.
		navDrawerItems.add(new CellaTabella(0, global.isLoggato() ? "logout" : "login", "", "", null, null, null, null, null, null));
		codiciMenu.add(global.isLoggato() ? "16" : "login");
		global.setListaMenu(listaMenu);
		mDrawerList.setAdapter(new NavDrawerListAdapter(global, navDrawerItems));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A private event asks for a code until the preference keyed by link, "lock" and event
		// code holds "unlock", which onUserSelectValue writes.
		if (conf.getTipoAccesso().equals("Private") && !prefs.getString(conf.getLink() + "lock" + global.getCodNumEvento(), "").equals("unlock")) {
			new AlertDialogInput().show(getFragmentManager(), "codice");
		}
		String vista = prossimavista;
		if (vista == null) {
			// The default view is the dashboard "0" when getDashboard is "yes", otherwise the
			// first codiciBtnD entry; for example "3-7" opens 3.
			vista = global.getDashboard().equals("yes") ? "0" : conf.getCodiciBtnD().split("-")[0];
		}
		apriVista(vista);
	}

	/** Etichetta del menu per il codice (Configurazione.getMenu0..28). */
	static String etichetta(Configurazione conf, String codice) {
		try {
			// Reflection builds the getter name, so code "7" calls getMenu7. Any failure,
			// including a missing getter, returns the code itself as the label.
			return (String) Configurazione.class.getMethod("getMenu" + codice).invoke(conf);
		} catch (Exception e) {
			return codice;
		}
	}

	/** Apre la schermata associata al codice di menu (prossimavista). */
	void apriVista(String vista) {
		GlobalClass global = (GlobalClass) getApplicationContext();
		// The code is recorded before the switch, so even logout code 16 is stored as the current
		// view.
		global.setVistaAttuale(vista);
		Fragment fragment = null;
		Class<?> attivita = null;
		switch (vista) {
			case "0": fragment = new Home(); break;
			case "1": fragment = new ProgrammaOrario(); break;
			case "2": fragment = new ProgrammaLuoghi(); break;
			case "3": fragment = new Speaker(); break;
			case "4": fragment = new Locations(); break;
			case "5": fragment = new SaleMessaggio(); break;
			case "6": fragment = new Espositori(); break;
			case "7": fragment = new ElencoNews(); break;
			case "8": fragment = new Informations(); break;
			case "9": fragment = new Preferiti(); break;
			case "10": fragment = new Cerca(); break;
			case "11": fragment = new Abstracts(); break;
			case "12": fragment = new Notification(); break;
			// Codes 13 and 97 share the meeting list; 14 and 15 share the master personal area.
			case "13": case "97": fragment = new ElencoMeeting(); break;
			case "14": case "15": fragment = new PersonalAreaMaster(); break;
			case "16": esci(); return;
			case "18": fragment = new ElencoTag(); break;
			case "19": {
				// push della chat: accesso alla chat con l'utente dell'evento, poi la conversazione con il mittente (objId);
				// senza mittente (voce Chat del menu) l'elenco degli utenti della chat; il mittente vale per una sola apertura
				SharedPreferences push = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// When the push type is chatmessage, a non-numeric objId throws
				// NumberFormatException here.
				final long mittente = "chatmessage".equals(push.getString("type", null)) ? Long.parseLong(push.getString("objId", "0")) : 0;
				push.edit().remove("type").commit();
				final com.solberix.cometchat.sdk.CometChat chat = com.solberix.cometchat.sdk.CometChat.getInstance(this);
				chat.login("https://chat.events.example/", global.getUserId_2(), global.getPswUser(), new com.solberix.interfaces.Callbacks() {
					public void successCallback(org.json.JSONObject risposta) {
						if (mittente == 0) {
							startActivity(new Intent(MainActivity.this, com.solberix.activities.BuddyListActivity.class));
							return;
						}
						chat.subscribe(true, new com.solberix.interfaces.SubscribeCallbacks() {
							// Guards against opening the conversation again when the online list
							// arrives more than once.
							boolean aperta;
							public void gotOnetoOneMessage(org.json.JSONObject messaggio) { }
							public void gotOnlineList(org.json.JSONObject elenco) {
								if (aperta) return;
								aperta = true;
								// BUDDY_ID is sent as a long extra.
								startActivity(new Intent(MainActivity.this, com.solberix.activities.SingleChatActivity.class).putExtra("BUDDY_ID", mittente));
							}
							public void onError(org.json.JSONObject errore) { }
						});
					}
					public void failCallback(org.json.JSONObject errore) {
						Toast.makeText(MainActivity.this, errore.optString("message"), Toast.LENGTH_LONG).show();
					}
				});
				// Home fills the frame while the chat login runs asynchronously.
				fragment = new Home(); break;
			}
			case "20": fragment = new SitSale(); break;
			case "21": fragment = new ImageGallery(); break;
			case "22": fragment = new PersonalArea(); break;
			case "23": fragment = new PersonalAreaBadge(); break;
			case "24": fragment = new Sblocco(); break;
			case "25": attivita = Attendees.class; break;
			case "26": attivita = LimpeChiSiamo.class; break;
			case "27": attivita = Passaggi.class; break;
			case "28": attivita = AttendeesLista.class; break;
			case "98": attivita = WebViewCustom.class; break;
			case "99": fragment = new ScanLocation(); break;
			default: fragment = new Home();
		}
		// A code mapped to an activity starts it on top and leaves the frame unchanged. Each such
		// activity receives the global target URL and menuprec "home".
		if (fragment != null) {
			getFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
		} else {
			Intent intent = new Intent(this, attivita);
			intent.putExtra("webview_url", global.getTargetS());
			intent.putExtra("menuprec", "home");
			startActivity(intent);
		}
	}

	/** Logout: cancella i dati di accesso salvati e torna alla dashboard come ospite. */
	private void esci() {
		GlobalClass global = (GlobalClass) getApplicationContext();
		// A logged-out record with empty credentials, written under both the current event's key
		// and the notification event's key.
		logData ps = new logData();
		ps.setLoggato("0");
		ps.setUser("");
		ps.setPsw("");
		ps.setCodEvento(global.getCodNumEvento());
		try {
			InternalStorage.writeObject(this, "loguser" + global.getCodNumEvento(), ps);
			InternalStorage.writeObject(this, "loguser" + global.getEventoNotifica(), ps);
		} catch (IOException e) {
			e.printStackTrace();
		}
		global.setLoggato(false);
		global.setUserId("");
		global.setPswUser("");
		// Forcing view "0" makes avvia rebuild the drawer with a login row and show the dashboard.
		prossimavista = "0";
		avvia();
	}

	/**
	 * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe.
	 */
	public void lockDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/** Codice inserito in AlertDialogInput: sblocca l'evento privato (come SchedaSblocco). */
	public void onUserSelectValue(String testo) {
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione config = globalVariable.getConfigurazione();
		// A wrong code reopens the dialog, so the event stays locked until the right code is
		// entered.
		if (config.getCodiceP().equals(testo)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit().putString(config.getLink() + "lock" + globalVariable.getCodNumEvento(), "unlock").commit();
		} else {
			new AlertDialogInput().show(getFragmentManager(), "codice");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button toggles the drawer instead of navigating up.
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) mDrawerLayout.closeDrawer(Gravity.START);
			else mDrawerLayout.openDrawer(Gravity.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
