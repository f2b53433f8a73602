/*
 * Loads a list of events, shows it, and enters the event that is tapped. onCreate records
 * connectivity, shows a progress dialog and starts FillDataTask. That task calls caricaEventi in
 * the background and then dismisses the dialog. It alerts on a null result or a failed
 * verificaLogin, and otherwise fills the list from the result. A tap goes to apriEvento, which may
 * save login data and then calls entraEvento to switch GlobalClass to that event and start
 * MainActivity. caricaEventi, verificaLogin and apriEvento are package-private hooks, overridden
 * in Comunity.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import info.parser.login.Evento;
import info.parser.login.Login;
import info.parser.login.LoginParser;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// Login con le credenziali salvate da VistaLogin (extra loginGo="Ok") ed elenco degli eventi dell'utente
public class ElencoEventi extends ListActivity {

	/**
	 * Holds the MainActivity intent started by entraEvento.
	 */
	public Intent cnlIntent = null;
	private ProgressDialog dialog;
	/**
	 * Captured once in onCreate and passed to the parser; it is not refreshed while the task runs.
	 */
	boolean onLine = false;
	/**
	 * Only the value "Ok" puts verificaLogin and the no-connection alert into login mode.
	 */
	String loginGo = null;
	/**
	 * Stays null until FillDataTask finishes; verificaLogin reads it only after that null check.
	 */
	Login ulogin = null;
	/**
	 * Replaced by the loaded list on success; the adapter and clicks index into it.
	 */
	List<Evento> eventi = new ArrayList<Evento>();
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle("Events");
		loginGo = (String) getIntent().getSerializableExtra("loginGo");
		onLine = CercaConnessione.isOnline(getApplicationContext());

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ico512)
				.showImageForEmptyUri(R.drawable.ico512)
				.showImageOnFail(R.drawable.ico512)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(2)).build();

		// The indeterminate dialog is dismissed in onPostExecute on both success and failure.
		dialog = ProgressDialog.show(this, "Loading...", "Please wait...", true);
		new FillDataTask().execute();
	}

	/**
	 * Null is encoded as an empty value; for example "a b&c" becomes "a+b%26c".
	 */
	static String codifica(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Scarica (o rilegge dalla cache "elenco<ev>") il login e i suoi eventi. */
	Login caricaEventi() throws ParserConfigurationException, IOException, SAXException {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		// Email and code are URL-encoded, while the language is appended unencoded.
		String url = "https://manage.events.example/xml/login.xml?email=" + codifica(gc.getUserId_2())
				+ "&code=" + codifica(gc.getPswUser()) + "&lang=" + gc.getLanguage();
		return new LoginParser().carica(url, onLine, gc);
	}

	/** Il login è andato a buon fine (solo quando richiesto da VistaLogin). */
	boolean verificaLogin() {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		// Outside login mode every loaded result passes, whatever its code.
		if (!"Ok".equals(loginGo))
			return true;
		// Only code "0" counts as success; in that case the logged-in flag and the returned mail
		// are stored globally.
		if (!ulogin.getCode().equals("0"))
			return false;
		gc.setLoggato(true);
		gc.setMail(ulogin.getMail());
		return true;
	}

	/** Apre l'evento scelto: lo imposta in GlobalClass, salva il login e va alla dashboard. */
	void apriEvento(Evento evento) {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		// Only a logged-in user other than "guest1000" gets a saved record and a participant id.
		// Everyone else enters the event without them.
		if (gc.isLoggato() && !gc.getUserId_2().equals("guest1000")) {
			logData ld = new logData();
			ld.setCodEvento(evento.getCode());
			ld.setLoggato("1");
			ld.setUser(gc.getUserId_2());
			ld.setPsw(gc.getPswUser());
			ld.setGogoId(evento.getIdPartecipante());
			try {
				// letto da PrimaClasse all'avvio (evento base) e dalle schermate dell'evento scelto
				InternalStorage.writeObject(getApplicationContext(), "loguser" + gc.getEventoNotifica(), ld);
				// The same record goes under both keys. Both writes share one try, so if the first
				// fails the second is skipped.
				InternalStorage.writeObject(getApplicationContext(), "loguser" + evento.getCode(), ld);
			} catch (IOException e) {
				e.printStackTrace();
			}
			gc.setUserGoGoId(evento.getIdPartecipante());
		}
		entraEvento(evento.getCode());
	}

	/**
	 * The order matters here. The code is set and the cached configuration cleared before
	 * MainActivity starts, so MainActivity finds no configuration and loads the new event's.
	 */
	void entraEvento(String codice) {
		GlobalClass gc = (GlobalClass) getApplicationContext();
		gc.setCodNumEvento(codice);
		gc.setConfigurazione(null);
		try {
			// The "no" marker makes MainActivity's loading task run the first full download once
			// it is online.
			InternalStorage.writeObject(getApplicationContext(), "primodownload" + codice, "no");
		} catch (IOException e) {
			e.printStackTrace();
		}
		writeNumEvento(codice);
		gc.setMenuPrecendente("");
		cnlIntent = new Intent(getBaseContext(), MainActivity.class);
		// This activity finishes straight away, so going back from the event does not return to
		// this list.
		startActivityForResult(cnlIntent, 0);
		finish();
	}

	/**
	 * Overwrites numevento.txt in private storage with just the code; a failure is only logged.
	 */
	private void writeNumEvento(String numevento) {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplicationContext().openFileOutput("numevento.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(numevento);
			outputStreamWriter.close();
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * The OK button always finishes this activity, and opens VistaLogin first when tornaLogin is
	 * true.
	 */
	private void avviso(String messaggio, final boolean tornaLogin) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(messaggio);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				if (tornaLogin)
					startActivity(new Intent(getBaseContext(), VistaLogin.class));
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes eventi directly, as the adapter's getItem does.
		apriEvento(eventi.get(position));
	}

	/**
	 * Any parser or I/O exception yields null, which onPostExecute reports as a missing
	 * connection.
	 */
	class FillDataTask extends AsyncTask<Object, Void, Login> {
		@Override
		protected Login doInBackground(Object... params) {
			try {
				return caricaEventi();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Login result) {
			dialog.dismiss();
			ulogin = result;
			if (ulogin == null) {
				// Login mode goes back to the login screen; otherwise the alert only closes this
				// activity.
				avviso("You need an Internet Connection to Login", "Ok".equals(loginGo));
				return;
			}
			if (!verificaLogin()) {
				avviso("Username or Password are not correct!", true);
				return;
			}
			// The adapter is set only on success, so after an error the list stays empty.
			eventi = ulogin.getEventi();
			setListAdapter(new EventiAdapter());
		}
	}

	class EventiAdapter extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return eventi.size();
		}

		@Override
		public Object getItem(int position) {
			return eventi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Evento evento = eventi.get(position);
			View view = mInflater.inflate(R.layout.speaker_cella_attendee, null);
			((TextView) view.findViewById(R.id.orario)).setText(evento.getTitle());
			((TextView) view.findViewById(R.id.location)).setText(evento.getDate());
			((TextView) view.findViewById(R.id.indirizzo)).setText(evento.getLocation());
			// The icon loads asynchronously, with the app icon shown while loading, for an empty
			// URL or on failure, and is drawn with 2-pixel rounded corners.
			imageLoader.displayImage(evento.getIcon(), (ImageView) view.findViewById(R.id.imageView1), options);
			return view;
		}
	}
}
