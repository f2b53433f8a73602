/*
 * Shows one speaker's profile as a list of typed rows. onCreate reads the saved download list,
 * colours the action bar from the event configuration, takes the tapped cell from the launching
 * intent and starts FillDataTask. In the background the task reads serialized talk, speaker and
 * session lists from files named after the event code, then merges the speaker's fields and
 * matching talks into aRelatoreBio. On the UI thread, creaListaCelle turns that into listaCelle;
 * TabellaAdapter picks a layout per cell type, and onListItemClick maps the same type strings to
 * intents. Fields shared between these steps are filled in that order, so the list cannot be built
 * before the task finishes.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.speaker.Relatore;
import com.torrovia.parser.speaker.RelatoriParser;
import com.torrovia.parser.speaker.RelazioneRelatori;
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
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * List screen whose rows all come from listaCelle; taps on rows arrive through onListItemClick,
 * which ListActivity calls with the row position.
 */
public class SchedaRelatore extends ListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Holds the last intent built by onListItemClick or the meeting button before it is passed to
	 * startActivityForResult.
	 */
	public Intent cnlIntent = null;

	CercaConnessione connessione = new CercaConnessione();

	/**
	 * Set once in onCreate from CercaConnessione.isOnline and not refreshed in onResume.
	 */
	boolean onLine = false;

	InputStream is;

	/**
	 * Per-row holder; getView fills only the fields that the chosen layout contains, so for any
	 * given cell type the other fields stay null.
	 */
	public static class ViewHolder {

		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		public TextView cognomeR;
		public TextView nomeR;
		ImageView image;
		ImageView imageheader;
		ImageView sfondo;
		Button meetingBt;
		ImageView filtro;

	}

	/**
	 * Replaced in FillDataTask by the list stored in "listacercap" plus the event code; cells of
	 * type "s" carry a SessioneSala, which creaListaCelle searches for sessions containing the
	 * speaker's talks.
	 */
	List<CellaTabella> listaCercap = new ArrayList<CellaTabella>();
	/**
	 * Replaced by the list stored in "listaDownload" plus the event code; if the file is missing
	 * or cannot be read, the failure is only logged and the list stays empty.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();

	/**
	 * Assigned the application object inside creaListaCelle.
	 */
	GlobalClass configurazione = null;
	ImageView headerimage = null;

	Bitmap imageB = null;
	/**
	 * Built in FillDataTask.doInBackground and read by creaListaCelle and, through each cell, by
	 * getView and onListItemClick.
	 */
	RelatoreBio aRelatoreBio = null;
	/**
	 * Cell received under the intent extra "relatore"; it carries either a Relatore or a
	 * RelatoreProgramma, and onCreate checks getRelatore first.
	 */
	CellaTabella cella = null;

	ProgrammaParser parserP = new ProgrammaParser();
	RelatoriParser parserR = new RelatoriParser();

	/**
	 * Whichever of the two speaker objects cella carries; its runtime type picks the branch in
	 * doInBackground.
	 */
	Object oggettoRelatore = null;

	// numero di tipi di vista dell'adapter, calcolato in creaListaCelle
	public int TYPE_MAX_COUNT = -1;

	/**
	 * Built in onCreate; shows the sfondo_cella colour while an image loads, when the URI is
	 * empty, and when loading fails, with memory and disk caching on.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Rows in display order; a row's list position is its index here, which both getView and
	 * onListItemClick rely on.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	/**
	 * Starts as the application's in-memory list and is replaced when the serialized file can be
	 * read.
	 */
	List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	/**
	 * Starts as the application's in-memory list and is replaced when the serialized file can be
	 * read; if both are null, the programme-speaker branch ends the task early.
	 */
	List<Relatore> listaRelatori = new ArrayList<Relatore>();

	/**
	 * Shown in onCreate before the task starts and dismissed in onPostExecute on both the success
	 * path and the early-return path.
	 */
	private ProgressDialog dialog;

	private TabellaAdapter adapter;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
		GlobalClass global = (GlobalClass) getApplicationContext();
		Configurazione configurazione = global.getConfigurazione();

	}
	
	/**
	 * Paired with onStop, so the analytics library sees one start and one stop for each visible
	 * period of this screen.
	 */
	@Override
	public void onStart(){
		super.onStart();
		GlobalClass global = (GlobalClass) getApplicationContext();
		Configurazione configurazione = global.getConfigurazione();
		// ogni volta che una activity inizia crea un evento
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}
	
	@Override
	public void onStop(){
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	/**
	 * The steps run in a fixed order: copy the colours, read the download list, build image
	 * options, set the layout, then either restart from the launcher when no configuration exists
	 * or set up the bars, title and analytics and start the task.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		GlobalClass global = (GlobalClass) getApplicationContext();
		// Copied here for getView, which tints the meeting button and the photo filter with these
		// values.
		RED = global.getR();
		GREEN = global.getG();
		BLUE = global.getB();
		String codNumEv = global.getCodNumEvento();
		// One file per event, so with event code "7" the list is read from "listaDownload7" in the
		// app's files directory.
		String locationFile = "listaDownload" + codNumEv;

		File fileD = new File(getApplicationContext().getFilesDir(), locationFile);
		
		// The read has three stages (open, wrap, readObject); each stage runs only when the
		// previous one produced a stream, so a missing file just logs a stack trace and leaves the
		// defaults.
		FileInputStream fileinD = null;
		try {
			fileinD = new FileInputStream(fileD);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		ObjectInputStream inObjD = null;
		try {
			if (fileinD != null)
				inObjD = new ObjectInputStream(fileinD);
		} catch (StreamCorruptedException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			try {
				// Unchecked cast: the stored object is assumed to be a List of StoredFiles; a
				// different type would fail later, when an element is used.
				if (inObjD != null)
					listaDownload = (List<StoredFiles>) inObjD.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		
		
		Configurazione conf = global.getConfigurazione();

		
		// Used for the list background images; RoundedBitmapDisplayer with radius 0 draws the
		// bitmap without rounded corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// Must come before BottoniBassi and findViewById below, which look up views in this
		// layout.
		setContentView(R.layout.schedarelatore);
		
		// The launch intent with FLAG_ACTIVITY_CLEAR_TOP sends the user back to the app's entry
		// activity; in this branch no task is started and the dialog is never shown.
		if (conf == null) {
			// Ricarica il contesto in caso di crash
			Intent mStartActivity = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());

			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
		} else {

			// Configuration colours are decimal strings such as "0", "128" and "255"; a
			// non-numeric value makes parseInt throw NumberFormatException here.
			int red = Integer.parseInt(conf.getR());
			int green = Integer.parseInt(conf.getG());
			int blue = Integer.parseInt(conf.getB());

			// Both gradient stops are the same colour, so the action bar background is a solid
			// fill in the event colour.
			int[] temp = { Color.rgb(red, green, blue),
					Color.rgb(red, green, blue) };
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, temp);

			getActionBar().setBackgroundDrawable(gradient);
			BottoniBassi classeBottoniBassi = new BottoniBassi();

			// The bottom button bar is attached to the activity's root content view with the
			// current resources.
			View v = findViewById(android.R.id.content);
			classeBottoniBassi.creaBottoniBassi(v, getResources(), this);

			// Sets the static context field to the application context; FillDataTask casts it to
			// GlobalClass, so it must be set before the task starts.
			context = this.getApplicationContext();
			onLine = CercaConnessione.isOnline(context);

			// Assumes the launching intent always carries a serialized CellaTabella under
			// "relatore"; without it the next line throws.
			cella = (CellaTabella) getIntent().getSerializableExtra("relatore");

			String nomeRelatore = null;

			// Both branches set the same "Back" title; they differ only in where the speaker name
			// for the analytics screen comes from.
			if (cella.getRelatore() != null) {
				oggettoRelatore = cella.getRelatore();
				nomeRelatore = ((Relatore) oggettoRelatore).getName();
				getActionBar().setTitle("Back");
				// Spans the whole title with a white foreground colour so it stays readable on the
				// coloured action bar.
				Spannable text = new SpannableString(getActionBar().getTitle());
				text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				getActionBar().setTitle(text);

			} else {
				oggettoRelatore = cella.getRelatoreProgramma();
				nomeRelatore = ((RelatoreProgramma) oggettoRelatore).getName();
				getActionBar().setTitle("Back");
				Spannable text = new SpannableString(getActionBar().getTitle());
				text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				getActionBar().setTitle(text);

			}

			// Indeterminate dialog that blocks the screen until onPostExecute dismisses it.
			dialog = ProgressDialog.show(SchedaRelatore.this, "Loading...",
					"Please Wait ...", true);

			// The screen name joins the event code and the speaker name; any exception from the
			// tracker is shown as a toast and does not stop loading.
			try {
				// Get tracker.
				Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
				// Set screen name.
				t.setScreenName(global.getCodNumEvento() + "-Speaker: "
						+ nomeRelatore);
				// Send a screen view.
				t.send(new HitBuilders.ScreenViewBuilder().build());

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Error" + e.getMessage(),
						Toast.LENGTH_LONG).show();
			}
			
			// Started last, because doInBackground reads context, cella and oggettoRelatore, which
			// are set above.
			FillDataTask fill = new FillDataTask();
			fill.execute();
		}

	}

	/**
	 * Raw AsyncTask: doInBackground returns Boolean false only when the speaker list is
	 * unavailable in the programme-speaker branch, and true in every other case.
	 */
	class FillDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			// Relies on the static context set in onCreate being the GlobalClass application
			// object.
			GlobalClass global = (GlobalClass) context;
			listaRelazioni = global.getRelazioni();
			listaRelatori = global.getRelatori();
			
			String codNumEv = global.getCodNumEvento();

			Date data = new Date();
			// Timestamps logged before and after each file read measure how long each
			// deserialization takes.
			Log.v("Recupero Dati", "Relazioni " + data.getTime());

			// Same three-stage read as in onCreate, using the file name "listarelazioni" plus the
			// event code.
			String locationFileR = "listarelazioni" + codNumEv;

			File fileR = new File(context.getFilesDir(), locationFileR);
			FileInputStream fileinR = null;
			try {
				fileinR = new FileInputStream(fileR);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ObjectInputStream inObjR = null;
			try {
				if (fileinR != null)
					inObjR = new ObjectInputStream(fileinR);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				try {
					if (inObjR != null)
						listaRelazioni = (List<RelazioneProgramma>) inObjR
							.readObject();

				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			Date fineDataR = new Date();
			Log.v(" Fine Recupero Dati", "Recupero Relazioni " + fineDataR.getTime());
			
			data = new Date();

			Log.v("Recupero Dati", "Relatori " + data);

			// Same pattern for the speaker list, from "listarelatori" plus the event code.
			String locationFileRe = "listarelatori" + codNumEv;

			File fileRe = new File(context.getFilesDir(), locationFileRe);
			FileInputStream fileinRe = null;
			try {
				fileinRe = new FileInputStream(fileRe);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ObjectInputStream inObjRe = null;
			try {
				if (fileinRe != null)
					inObjRe = new ObjectInputStream(fileinRe);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				try {
					if (inObjRe != null)
						listaRelatori = (List<Relatore>) inObjRe.readObject();

				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();

			}

			fineDataR = new Date();
			Log.v(" Fine Recupero Dati", "Recupero Relatori " + fineDataR);

			Date dataC = new Date();
			Log.v("Recupero Dati", "Recupero Lista Sessioni Relazioni "
					+ dataC.getTime());

			// Same pattern for the session cells, from "listacercap" plus the event code; this
			// list feeds the session lookup in creaListaCelle.
			String locationFileC = "listacercap" + codNumEv;

			File fileC = new File(context.getFilesDir(), locationFileC);
			FileInputStream fileinC = null;

			try {
				fileinC = new FileInputStream(fileC);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			ObjectInputStream inObjC = null;
			try {
				if (fileinC != null)
					inObjC = new ObjectInputStream(fileinC);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				try {
					if (inObjC != null)
						listaCercap = (List<CellaTabella>) inObjC.readObject();

				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();

			}

			fineDataR = new Date();
			Log.v(" Fine Recupero Dati", "Recupero Lista Sessioni Relazioni "
					+ fineDataR.getTime());

			// Every field starts null; whatever the branches below do not copy stays null in the
			// bio.
			aRelatoreBio = new RelatoreBio(null, null, null, null, null, null,
					null, null, null, null, null, null, null, null, null,
					null, null, null, null, null, null);

			// A full Relatore already carries its own fields, so it is copied directly; a
			// RelatoreProgramma is first looked up by code in listaRelatori.
			if (oggettoRelatore instanceof Relatore) {
				Relatore aRelatore = cella.getRelatore();
				aRelatoreBio.setCellulare(aRelatore.getCellulare());
				aRelatoreBio.setCitta(aRelatore.getCitta());
				aRelatoreBio.setCodrelgogo(aRelatore.getCodrelgogo());
				aRelatoreBio.setDesc(aRelatore.getDesc());
				aRelatoreBio.setFacebook(aRelatore.getFacebook());
				aRelatoreBio.setGoogle(aRelatore.getGoogle());
				aRelatoreBio.setInfo(aRelatore.getInfo());
				aRelatoreBio.setLinkedin(aRelatore.getLinkedin());
				aRelatoreBio.setMail(aRelatore.getMail());
				aRelatoreBio.setName(aRelatore.getName());
				aRelatoreBio.setNomeazienda(aRelatore.getNomeazienda());
				aRelatoreBio.setPaese(aRelatore.getPaese());
				aRelatoreBio.setRuoloazienda(aRelatore.getRuoloazienda());
				aRelatoreBio.setSurname(aRelatore.getSurname());
				aRelatoreBio.setTelefono(aRelatore.getTelefono());
				aRelatoreBio.setTwitter(aRelatore.getTwitter());
				aRelatoreBio.setUrl(aRelatore.getUrl());
				aRelatoreBio.setWeb(aRelatore.getWeb());
				aRelatoreBio.setMeetingAv(aRelatore.getMeetingAv());

				// For each talk code on the speaker, scans the whole programme for talks with the
				// same code. Example: speaker codes [A, B] and programme [A, C, B] give [A, B], in
				// the speaker's order; a code that appears twice in the programme is added twice.
				if ((listaRelazioni != null) && (aRelatore.getRelazioni() != null)) {
					List<RelazioneProgramma> listaRP = new ArrayList<RelazioneProgramma>();
					for (int cont = 0; cont < aRelatore.getRelazioni().size(); cont++) {
						String codR = ((RelazioneRelatori) aRelatore.getRelazioni().get(cont)).getCodrelazgogo();

						for (int contP = 0; contP < listaRelazioni.size(); contP++) {
							String codP = listaRelazioni.get(contP).getCodrelazgogo();
							if (codR.equals(codP)) {
								listaRP.add(listaRelazioni.get(contP));
							}
						}
					}
					// Set only when both lists exist; otherwise it stays null and creaListaCelle
					// adds no header or session rows.
					aRelatoreBio.setListarelazioniprogramma(listaRP);
				}

				aRelatoreBio.setListarelazionifiles(aRelatore.getFiles());
			} else {
				// Without a speaker list there is nothing to match the programme speaker against,
				// so the task signals failure and onPostExecute goes back.
				if (listaRelatori == null) {
					return false;
				} else {
					RelatoreProgramma aRelatoreProgramma = cella
							.getRelatoreProgramma();
					// Linear scan by codrelgogo; if several speakers share the code, each match
					// overwrites the bio, so the last match wins.
					for (int cont = 0; cont < listaRelatori.size(); cont++) {

						if (listaRelatori.get(cont) instanceof Relatore) {
							String codP = listaRelatori.get(cont)
									.getCodrelgogo();
							String codR = aRelatoreProgramma.getCodrelgogo();
							if (codR.equals(codP)) {
								Relatore aRelatore = listaRelatori.get(cont);
								aRelatoreBio.setCellulare(aRelatore
										.getCellulare());
								aRelatoreBio.setCitta(aRelatore.getCitta());
								aRelatoreBio.setCodrelgogo(aRelatore
										.getCodrelgogo());
								aRelatoreBio.setDesc(aRelatore.getDesc());
								aRelatoreBio
										.setFacebook(aRelatore.getFacebook());
								aRelatoreBio.setGoogle(aRelatore.getGoogle());
								aRelatoreBio.setInfo(aRelatore.getInfo());
								aRelatoreBio
										.setLinkedin(aRelatore.getLinkedin());
								aRelatoreBio.setMail(aRelatore.getMail());
								aRelatoreBio.setName(aRelatore.getName());
								aRelatoreBio.setNomeazienda(aRelatore
										.getNomeazienda());
								aRelatoreBio.setPaese(aRelatore.getPaese());
								aRelatoreBio.setRuoloazienda(aRelatore
										.getRuoloazienda());
								aRelatoreBio.setSurname(aRelatore.getSurname());
								aRelatoreBio
										.setTelefono(aRelatore.getTelefono());
								aRelatoreBio.setTwitter(aRelatore.getTwitter());
								aRelatoreBio.setUrl(aRelatore.getUrl());
								aRelatoreBio.setWeb(aRelatore.getWeb());
								aRelatoreBio.setMeetingAv(aRelatore
										.getMeetingAv());
								// Reverse lookup: keeps every programme talk whose speakers
								// include this code. A talk that lists the same speaker twice is
								// added twice.
								List<RelazioneProgramma> listaRP = new ArrayList<RelazioneProgramma>();
								for (int cont1 = 0; cont1 < listaRelazioni
										.size(); cont1++) {
									RelazioneProgramma aRel = listaRelazioni
											.get(cont1);
									for (int cont2 = 0; cont2 < aRel
											.getRelatori().size(); cont2++) {

										if (((RelatoreProgramma) aRel.getRelatori().get(cont2))
												.getCodrelgogo()
												.equals(aRelatore
														.getCodrelgogo())) {

											listaRP.add(aRel);
										}
									}
								}
								aRelatoreBio
										.setListarelazioniprogramma(listaRP);
								aRelatoreBio.setListarelazionifiles(aRelatore
										.getFiles());

							}

						}

					}
				}
			}

			
			
			return true;
		}

		/**
		 * Runs on the UI thread; Boolean.FALSE.equals is true only for a false result, so a true
		 * result builds the list.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (Boolean.FALSE.equals(result)) {
				dialog.dismiss();
				onBackPressed();
				return;
			}
			// Fills listaCelle and TYPE_MAX_COUNT; this must happen before setListAdapter, because
			// the list view asks the adapter for its view type count.
			String daRitornare = creaListaCelle();
			TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());

			// The adapter's own list gets the same cells in the same order, so its count matches
			// the positions that getView reads from listaCelle.
			for (int cont = 0; cont < listaCelle.size(); cont++) {
				adapter.addCella(listaCelle.get(cont));
			}

			setListAdapter(adapter);
			dialog.dismiss();

		}

	}

	/**
	 * Splits on any of the delimiter characters and drops empty tokens, so "1--3" split on "-"
	 * gives ["1", "3"].
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters)
    {
            StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
            ArrayList arrLis = new ArrayList(subject.length());
            while (strTkn.hasMoreTokens())
            	arrLis.add(strTkn.nextToken());

            return (String[]) arrLis.toArray(new String[0]);

    }

	/**
	 * Lays out totBtn image buttons side by side at the bottom of R.id.layout. Height scales an
	 * 80-pixel bar from an 800-pixel reference: with happ 1600, hBottoni is 160. With wapp 1080
	 * and five buttons, each button is 216 wide at left margins 0, 216, 432 and so on.
	 */
	private void creaBottoniBassi() {

		GlobalClass global = (GlobalClass) getApplicationContext();
		int red = global.getR();
		int green = global.getG();
		int blue = global.getB();
		int hnavbar = global.getNavBarHeigth();
		int wapp = global.getAppWidth();
		int happ = global.getAppHeigth();
		int hst = global.getStatusBarHeigth();
		int totBtn = global.getTotBtn();
		int hBottoni = (80 * happ) / 800;
		int wBtn = wapp / totBtn;
		int xBtn = 0;

		for (int cont = 0; cont < totBtn; cont++) {
			// The list's bottom margin equals the bar height so the last rows are not hidden
			// behind the buttons; the same values are set again on each pass.
			ListView list = (ListView) this.findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) list
					.getLayoutParams();
			mlp.setMargins(0, 0, 0, hBottoni);
			list.setDivider(null);
			ImageButton b1 = new ImageButton(this);
			Configurazione configurazione = global.getConfigurazione();
			// The configuration holds icon codes joined by "-", and split[cont] needs at least
			// totBtn codes.
			String codiciIcone = configurazione.getCodiciBtn();
			String[] split = SplitUsingTokenizer(codiciIcone, "-");
			String tempo = split[cont];
			// A button with code "99" gets a white icon on the event colour; every other code gets
			// a grey icon on a dark background.
			if (tempo.equals("99")) {
				String nomeFileIcona = "icona" + tempo;
				Resources resources = getResources();
				// The drawable is looked up by name, "icona" followed by the code; getIdentifier
				// returns 0 when no such drawable exists.
				int resourceId = resources.getIdentifier(
						this.getPackageName() + ":drawable/" + nomeFileIcona,
						null, null);
				b1.setColorFilter(Color.argb(255, 255, 255, 255));
				b1.setImageResource(resourceId);

				int[] temp0 = { Color.rgb(red, green, blue),
						Color.rgb(red, green, blue) };
				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP, temp0);
				gradient.setStroke(1, Color.rgb(red, green, blue));
				b1.setBackgroundDrawable(gradient);

			} else {
				String nomeFileIcona = "icona" + tempo;
				Resources resources = getResources();
				int resourceId = resources.getIdentifier(
						this.getPackageName() + ":drawable/" + nomeFileIcona,
						null, null);
				b1.setColorFilter(Color.argb(255, 190, 190, 190));
				b1.setImageResource(resourceId);

				int[] temp1 = {
						Color.rgb(37, 39, 42),
						Color.rgb(37, 39, 42) };

				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP, temp1);
				gradient.setStroke(1, Color.rgb(37, 39, 42));
				b1.setBackgroundDrawable(gradient);
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM);

			params.leftMargin = xBtn;
			xBtn = xBtn + wBtn;

			int navbar = hnavbar;
			// Top margin places the button just above the navigation bar: full height minus the
			// navigation bar, the status bar and the button height.
			params.topMargin = happ - navbar - hst - hBottoni;

			params.width = wBtn;
			params.height = hBottoni;

			// The tag carries the icon code, which the click listener reads back as the next view
			// to open.
			b1.setTag(tempo);
			b1.setOnClickListener(getOnClickDoSomething(b1));

			b1.setLayoutParams(params);
			View v = new View(this);
			RelativeLayout view = (RelativeLayout) findViewById(R.id.layout);

			view.addView(b1);

		}

	}

	/**
	 * Builds a listener that reads the button's tag, colours the button with the event colour and
	 * opens MainActivity with that code in the extra "prossimavista".
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton b2) {

		return new View.OnClickListener() {
			public void onClick(View v) {

				GlobalClass global = (GlobalClass) getApplicationContext();
				int red = global.getR();
				int green = global.getG();
				int blue = global.getB();

				String prossimavista = (String) b2.getTag();

				b2.setBackgroundColor(Color.LTGRAY);
				b2.setBackgroundColor(Color.rgb(red, green, blue));
				System.out.println(prossimavista);
				Context context = getBaseContext();
				Intent cnlIntent = new Intent(context, MainActivity.class);
				cnlIntent.putExtra("prossimavista", prossimavista);
				startActivityForResult(cnlIntent, 0);

			}
		};
	}

	/**
	 * Appends rows to listaCelle in a fixed order: photo, meeting, info, description, header and
	 * sessions, files, spacer, web, then social links. It only appends, so a second call would
	 * duplicate every row; the returned string is always "ok".
	 */
	private String creaListaCelle() {
		RelatoreBio aRelatore = aRelatoreBio;
		List<String> listaAllegati = new ArrayList<String>();
		List<String> listaRelazioni = new ArrayList<String>();
		List<String> listaRuoliSessioni = new ArrayList<String>();
		List<RelazioneProgramma> listaRelazioniProg = aRelatoreBio.getListarelazioniprogramma();
		List<GoGoFile> listaFiles = aRelatoreBio.getListarelazionifiles();

		configurazione = (GlobalClass) getApplicationContext();

		// indice goes up once for each CellaTabella created; it ends as the last index, and
		// TYPE_MAX_COUNT is that plus one.
		int indice = -1;
		if (aRelatore.getName().equals("")) {
		} else {
		}
		if (aRelatore.getNomeazienda().equals("")) {
			if (!aRelatore.getRuoloazienda().equals("")) {
			}
		}
		if (aRelatore.getCitta().equals("")) {
			if (!aRelatore.getPaese().equals("")) {
			}
		}

		GlobalClass global = (GlobalClass) getApplicationContext();

		// The photo row is present unless the event's photo setting is exactly "no".
		if (global.getFoto().equals("no")) {

		} else {
			CellaTabella aCella0 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			aCella0.setTipoCella("immagine");
			aCella0.setStringUrl(aRelatore.getUrl());
			aCella0.setClickType("no");
			aCella0.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella0);
			indice++;
		} 

		// The meeting row needs all four conditions: meetings on ("1"), a non-empty user id, a
		// user other than "guest1000", and the speaker's meetingAv set to "1".
		if (global.getMeetings().equals("1")) {

			if (!global.getUserId_2().equals("")) {
				if (!global.getUserId_2().equals(
						"guest1000")) {
					// per non visualizzare nulla se l'utente loggato è un
					// relatore o è
					// guest
					if (aRelatore.getMeetingAv().equals("1")) {
						CellaTabella aCella1 = new CellaTabella(0, null, null, null, null,
								null, null, null, null, null);
						indice++;
						aCella1.setTipoCella("meeting");
						aCella1.setClickType("no");
						aCella1.setRelatorebio(aRelatoreBio);
						listaCelle.add(aCella1);
					}
				}
			}

		}

		// Info and description rows appear only when their text is non-empty; each row keeps the
		// bio so getView can read the text.
		if (!aRelatore.getInfo().equals("")) {

			CellaTabella aCella6 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella6.setTipoCella("info");
			aCella6.setClickType("no");
			aCella6.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella6);
		}

		if (!aRelatore.getDesc().equals("")) {

			CellaTabella aCella6 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella6.setTipoCella("desc");
			aCella6.setClickType("no");
			aCella6.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella6);
		}

		// The header is added whenever the talk list exists, even when it is empty.
		if (aRelatore.getListarelazioniprogramma() != null) {

			CellaTabella aCella11 = new CellaTabella(0, null, null, null,
					null, null, null, null, null, null);
			indice++;
			aCella11.setTipoCella("headertabella");
			aCella11.setClickType("no");
			listaCelle.add(aCella11);

			// Codes of sessions already added, so several talks in the same session produce one
			// session row.
			List<String> listaSess = new ArrayList<String>();
			Date data = new Date();
			Log.v("Inizio Ciclo", "Recupero dati" + data.getTime());

			for (int cont = 0; cont < listaRelazioniProg.size(); cont++) {
				CellaTabella aCella12 = new CellaTabella(0, null, null, null,
						null, null, null, null, null, null);
				indice++;
				RelazioneProgramma aRel = listaRelazioniProg.get(cont);
				// For talks of type "r", finds the sessions in listaCercap that contain the talk's
				// code. Example: talks A and B both in session S give one row for S, because the
				// second match finds S in listaSess.
				if (aRel.getType().equals("r")) {
					String codRel = aRel.getCodrelazgogo();
					for (int cont1 = 0; cont1 < listaCercap.size(); cont1++) {
						if (listaCercap.get(cont1).getTipoCella()
								.equals("s")) {
							SessioneSala aSessione = listaCercap.get(cont1).getSessioneSala();

							for (int cont2 = 0; cont2 <  aSessione.getRelazioni().size(); cont2++) {
								String codP = ((RelazioneProgramma) aSessione.getRelazioni().get(cont2)).getCodrelazgogo();
								if (codRel.equals(codP)) {

									if (listaSess.size() > 0) {
										boolean trovato = false;
										for (int cont3 = 0; cont3 < listaSess.size(); cont3++) {
											String codTemp = aSessione.getCodsessgogo();
											String codTemp1 = listaSess.get(cont3);
											if (codTemp.equals(codTemp1)) {
												trovato = true;
											}
										}

										if (trovato == false) {
											aCella12.setTipoCella("cellasessione");
											aCella12.setSessioneSala(aSessione);
											aCella12.setClickType("si");
											listaCelle.add(aCella12);
											listaSess.add(aSessione.getCodsessgogo());

										}

									} else {

										aCella12.setTipoCella("cellasessione");
										aCella12.setSessioneSala(aSessione);
										aCella12.setClickType("si");
										listaCelle.add(aCella12);
										listaSess.add(aSessione
												.getCodsessgogo());
									}
								} else {

								}

							}
						}

					}
				} else {
					// For other types, the talk code is compared directly with each session's own
					// code, and each match is added without checking listaSess.
					for (int cont1 = 0; cont1 < listaCercap.size(); cont1++) {
						if (listaCercap.get(cont1).getTipoCella().equals("s")) {
							SessioneSala aSessione = listaCercap.get(cont1).getSessioneSala();
							String codSess = aSessione.getCodsessgogo();
							if (codSess.equals(aRel.getCodrelazgogo())) {
								aCella12.setTipoCella("cellasessione");
								aCella12.setSessioneSala(aSessione);
								aCella12.setClickType("si");
								listaCelle.add(aCella12);
								listaSess
										.add(aSessione.getCodsessgogo());
							}
						}
					}
				}
			}
			data = new Date();
			Log.v("Fine Ciclo", "Recupero dati" + data.getTime());
		}

		// One tappable "file" row per attached file, in list order.
		if (listaFiles != null) {
			if (listaFiles.size() > 0) {

				for (int cont5 = 0; cont5 < listaFiles.size(); cont5++) {
					CellaTabella aCella13 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
					indice++;
					aCella13.setTipoCella("file");
					aCella13.setClickType("si");
					aCella13.setFile(listaFiles.get(cont5));
					listaCelle.add(aCella13);
				}
			}
		}
		// A spacer row is always added between the session/file block and the link rows.
		if (true) {
			CellaTabella aCellad = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			indice++;
			aCellad.setTipoCella("spaziod");
			aCellad.setClickType("no");
			aCellad.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCellad);
		}

		if (!aRelatore.getCellulare().equals("")) {
		}

		if (!aRelatore.getTelefono().equals("")) {
		}

		// Each link row is added only when its URL is non-empty and stores that URL;
		// onListItemClick opens it in a browser.
		if (!aRelatore.getWeb().equals("")) {
			CellaTabella aCella9 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella9.setTipoCella("web");
			aCella9.setStringUrl(aRelatore.getWeb());
			aCella9.setClickType("si");
			aCella9.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella9);
		}

		if (!aRelatore.getMail().equals("")) {
		}

		if (!aRelatore.getTwitter().equals("")) {

			CellaTabella aCella9 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella9.setStringUrl(aRelatore.getTwitter());
			aCella9.setTipoCella("tw");
			aCella9.setClickType("si");
			aCella9.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella9);

		}

		if (!aRelatore.getFacebook().equals("")) {
			CellaTabella aCella9 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella9.setTipoCella("fb");
			aCella9.setStringUrl(aRelatore.getFacebook());
			aCella9.setClickType("si");
			aCella9.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella9);
		}

		if (!aRelatore.getLinkedin().equals("")) {
			CellaTabella aCella9 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella9.setTipoCella("linkedin");
			aCella9.setStringUrl(aRelatore.getLinkedin());
			aCella9.setClickType("si");
			aCella9.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella9);
		}

		if (!aRelatore.getGoogle().equals("")) {
			CellaTabella aCella9 = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			indice++;
			aCella9.setTipoCella("google");
			aCella9.setStringUrl(aRelatore.getGoogle());
			aCella9.setClickType("si");
			aCella9.setRelatorebio(aRelatoreBio);
			listaCelle.add(aCella9);
		}

		// Example: photo, info, header, two talks and spacer create six cells, so indice runs from
		// -1 to 5 and TYPE_MAX_COUNT is 6. The count follows cells created, and a talk's cell is
		// counted even when no session matches.
		TYPE_MAX_COUNT = indice + 1;
		
		return "ok";
	}

	/**
	 * Returns null, so the displayImage call in getView gets no loading listener; the inner class
	 * with the same name is a separate type.
	 */
	public ImageLoadingListener CaricaImmagineRel() {

		return null;

	}

	/**
	 * The action bar's up arrow, enabled in onCreate, behaves like the back button.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}

	}

	/**
	 * Dispatches on the tapped row's type string; the position indexes listaCelle directly,
	 * matching the adapter's order.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {

		CellaTabella cellaClick = listaCelle.get(position);

		if (cellaClick.getTipoCella().equals("cellarelazione")) {
			CellaTabella aCella = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			RelazioneProgramma aRProg = cellaClick.getRelazioneProgramma();
			Context context = getBaseContext();
			cnlIntent = new Intent(context, SchedaRelazione.class);
			aCella.setRelazioneProgramma(aRProg);
			cnlIntent.putExtra("relazione", cellaClick);
			startActivityForResult(cnlIntent, 0);
		}

		// Passes the whole tapped cell, with its session, to SchedaSessione under "sessione",
		// using the static application context.
		if (cellaClick.getTipoCella().equals("cellasessione")) {

			CellaTabella aCella = new CellaTabella(0, null, null, null, null,
					null, null, null, null, null);
			SessioneSala aSess = cellaClick.getSessioneSala();
			cnlIntent = new Intent(context, SchedaSessione.class);
			cellaClick.setSessioneSala(aSess);
			cnlIntent.putExtra("sessione", cellaClick);
			startActivityForResult(cnlIntent, 0);
		}


		// Web and social rows open their stored address with ACTION_VIEW, so the system picks a
		// browser or an app that can handle it.
		if (cellaClick.getTipoCella().equals("web")) {
			Uri uriUrl = Uri.parse(cellaClick.getRelatorebio().getWeb());
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
			startActivity(launchBrowser);
		}

		// Opens a mail composer with a preset subject and no recipient.
		if (cellaClick.getTipoCella().equals("mail")) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_VIEW);
			emailIntent
					.setData(Uri.parse("mailto:?subject=Information&body= "));
			startActivity(emailIntent);
		}

		if (cellaClick.getTipoCella().equals("tw")) {
			Uri twitUrl = Uri.parse(cellaClick.getRelatorebio().getTwitter());
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, twitUrl);
			startActivity(launchBrowser);
		}

		if (cellaClick.getTipoCella().equals("fb")) {

			Uri fbUrl = Uri.parse(cellaClick.getRelatorebio().getFacebook());
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, fbUrl);
			startActivity(launchBrowser);
		}
		if (cellaClick.getTipoCella().equals("linkedin")) {

			Uri LinUrl = Uri.parse(cellaClick.getRelatorebio().getLinkedin());
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, LinUrl);
			startActivity(launchBrowser);
		}
		if (cellaClick.getTipoCella().equals("google")) {

			Uri GoUrl = Uri.parse(cellaClick.getRelatorebio().getGoogle());
			Intent launchBrowser = new Intent(Intent.ACTION_VIEW, GoUrl);
			startActivity(launchBrowser);
		}

		// Mobile numbers get a dialog that offers to call or send an SMS; landline rows open the
		// dialer directly.
		if (cellaClick.getTipoCella().equals("cell")) {
			AlertDialog dialog = makeAndShowDialogBox(cellaClick);
			dialog.show();
		}

		if (cellaClick.getTipoCella().equals("tel")) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ cellaClick.getRelatorebio().getTelefono()));
			startActivity(intent);
		}

		// Wraps the file in a new cell and passes it to OpenFile under "file".
		if (cellaClick.getTipoCella().equals("file")) {
			GoGoFile file = cellaClick.getFile();
			StoredFiles storedFile = new StoredFiles();

			GlobalClass global = (GlobalClass) getApplicationContext();

			CellaTabella cella = new CellaTabella();
			cella.setFile(file);

			Context context = getBaseContext();
			Intent cnlIntent = new Intent(context, OpenFile.class);
			cnlIntent.putExtra("file", cella);
			startActivityForResult(cnlIntent, 0);

		}

	}

	/**
	 * Builds a yes/no question dialog whose buttons only close it.
	 */
	private AlertDialog AlertBox(String mess) {
		return new AlertDialog.Builder(this)
				.setTitle("Question")
				.setMessage("Please choose an option?")
				.setIcon(R.drawable.icona_alert)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	/**
	 * Despite its name, it only builds the dialog; the caller shows it. Call opens the dialer
	 * pre-filled with the mobile number, and SMS opens a messaging app addressed to it.
	 */
	private AlertDialog makeAndShowDialogBox(final CellaTabella aCella) {

		return new AlertDialog.Builder(this)

		.setTitle("Question").setMessage("Please choose an option?")

		.setIcon(R.drawable.icona_alert)

		.setPositiveButton("Call", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"
						+ aCella.getRelatorebio().getCellulare()));
				startActivity(intent);

			}

		}).setNegativeButton("SMS", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				Uri smsUri = Uri.parse("smsto:"
						+ aCella.getRelatorebio().getCellulare());
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
				startActivity(intent);

			}

		}).create();

	}

	/**
	 * Keeps its own list for getCount, while getView reads rows from the activity's listaCelle;
	 * both hold the same cells because onPostExecute copies them in order.
	 */
	class TabellaAdapter extends BaseAdapter {

		DisplayImageOptions optionsrel;

		private ArrayList mData = new ArrayList();
		private LayoutInflater mInflater;
		ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		private TreeSet mSeparatorsSet = new TreeSet();

		/**
		 * The inflater comes from the activity's system service.
		 */
		public TabellaAdapter(Context context) {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		/**
		 * Notifies the list after each addition, so adding n cells triggers n refreshes.
		 */
		public void addCella(CellaTabella item) {

			mData.add(item);

			notifyDataSetChanged();

		}

		/**
		 * Returns the value set by creaListaCelle; it stays -1 if the adapter is used before that
		 * method runs.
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

		/**
		 * Row ids are just positions, since the cells have no stable id of their own.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Works in two passes: first inflate the layout for the row's type, then bind that row's
		 * data. convertView is never reused, so every call inflates a fresh view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GlobalClass global = (GlobalClass) getApplicationContext();

			View viewToUse = null;

			// Rebuilt on every call; uses the poligono drawable as the placeholder while loading,
			// for an empty URI and on failure.
			optionsrel = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.poligono)
					.showImageForEmptyUri(R.drawable.poligono)
					.showImageOnFail(R.drawable.poligono).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
			CellaTabella aCella = listaCelle.get(position);
			final RelatoreBio aRelatore = aCella.getRelatorebio();

			String cellaTipo = listaCelle.get(position).getTipoCella();

			System.out.println("getView " + position + " " + viewToUse
					+ " type = " + cellaTipo);

			ViewHolder holder = new ViewHolder();

			if (cellaTipo == "nome") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_nome, null);
				holder.textView = (TextView) viewToUse
						.findViewById(R.id.nome);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "ruolo") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_citta, null);
				holder.textView = (TextView) viewToUse.findViewById(R.id.citta);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "citta") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_citta, null);
				holder.textView = (TextView) viewToUse.findViewById(R.id.citta);
				viewToUse.setTag(holder);
			}

			// The photo layout also holds the name, surname, city and role texts, so one row shows
			// the whole profile header.
			if (cellaTipo == "immagine") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_foto, null);

				holder.image = (ImageView) viewToUse.findViewById(R.id.logo);
				holder.filtro = (ImageView) viewToUse
						.findViewById(R.id.filtro);
				holder.nomeR = (TextView) viewToUse.findViewById(R.id.nome);
				holder.cognomeR = (TextView) viewToUse
						.findViewById(R.id.cognome);
				holder.textView = (TextView) viewToUse.findViewById(R.id.citta);
				holder.textView2 = (TextView) viewToUse
						.findViewById(R.id.ruolo);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "info") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView) viewToUse.findViewById(R.id.info);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "desc") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView) viewToUse.findViewById(R.id.info);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "spaziod") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(R.layout.cella_spazio, null);
				viewToUse.setTag(holder);
			}

			// Meeting row: a single button, tinted and wired in the binding pass.
			if (cellaTipo == "meeting") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_attendee_cella_meeting, null);
				holder.meetingBt = (Button) viewToUse
						.findViewById(R.id.bottonetest);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "cell") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "tel") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);

			}

			if (cellaTipo == "web") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "mail") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "tw") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "fb") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "linkedin") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "google") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_link, null);
				holder.imageheader = (ImageView) viewToUse
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) viewToUse.findViewById(R.id.link);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "involved") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_cella_involved, null);
				holder.textView = (TextView) viewToUse
						.findViewById(R.id.involved);
				viewToUse.setTag(holder);

			}

			if (cellaTipo == "headertabella") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(R.layout.separator_list_item,
						null);
				holder.textView = (TextView) viewToUse
						.findViewById(R.id.description);
				viewToUse.setTag(holder);

			}

			if (cellaTipo == "cellarelazione") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_internotabella, null);
				holder.textView = (TextView) viewToUse
						.findViewById(R.id.location);
				holder.textView2 = (TextView) viewToUse
						.findViewById(R.id.indirizzo);

				viewToUse.setTag(holder);
				holder.textView3 = (TextView) viewToUse
						.findViewById(R.id.textView6);
				viewToUse.setTag(holder);

			}

			// Session rows reuse the talk layout: time line, title and place.
			if (cellaTipo == "cellasessione") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(
						R.layout.scheda_relatore_internotabella, null);
				holder.textView = (TextView) viewToUse
						.findViewById(R.id.location);
				holder.textView2 = (TextView) viewToUse
						.findViewById(R.id.indirizzo);
				holder.textView3 = (TextView) viewToUse
						.findViewById(R.id.textView6);
				viewToUse.setTag(holder);

			}

			if (cellaTipo == "chiusuratabella") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(R.layout.cella_chiusura, null);
				viewToUse.setTag(holder);
			}

			if (cellaTipo == "file") {
				holder = new ViewHolder();
				viewToUse = mInflater.inflate(R.layout.cella_file, null);
				holder.textView = (TextView) viewToUse.findViewById(R.id.orario);
				holder.textView2 = (TextView) viewToUse
						.findViewById(R.id.location);
				viewToUse.setTag(holder);
			}

			// entro nella tipo cella e associo i dati

			if (cellaTipo == "nome") {
				String tempo = aCella.getRelatorebio().getName() + " "
						+ aCella.getRelatorebio().getSurname();
				holder.textView.setText(tempo);
			}

			// Role and company are joined as "Role - Firm"; with only one of them, that one is
			// shown.
			if (cellaTipo == "ruolo") {
				if (!aRelatore.getRuoloazienda().equals("")) {
					if (!aRelatore.getNomeazienda().equals("")) {
						String tempo = aRelatore.getRuoloazienda() + " - "
								+ aRelatore.getNomeazienda();
						holder.textView.setText(tempo);
					} else {
						holder.textView.setText(aRelatore.getRuoloazienda());
					}
				} else {
					holder.textView.setText(aRelatore.getNomeazienda());
				}
			}

			// City and country show as "Rome (Italy)", a city alone as "Rome", and an empty city
			// as the country in parentheses.
			if (cellaTipo == "citta") {
				if (!aRelatore.getCitta().equals("")) {
					if (!aRelatore.getPaese().equals("")) {
						String tempo = aRelatore.getCitta() + " ("
								+ aRelatore.getPaese() + ")";
						holder.textView.setText(tempo);
					} else {
						holder.textView.setText(aRelatore.getCitta());
					}
				} else {
					holder.textView.setText("(" + aRelatore.getPaese() + ")");
				}
			}

			// Tints the button with the event colour and opens MeetingAsk, sending the speaker's
			// code under "relatore".
			if (cellaTipo == "meeting") {

				holder.meetingBt.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
				
				holder.meetingBt.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						Context context = getBaseContext();
						cnlIntent = new Intent(context, MeetingAsk.class);
						String messaggioDaMandare = aRelatore.getCodrelgogo();

						cnlIntent.putExtra("relatore", messaggioDaMandare);
						startActivityForResult(cnlIntent, 0);

					}
				});

			}

			if (cellaTipo == "immagine") {

				// Cerco l'immagine sul device
				boolean immagineTrovata = false;
				StoredFiles immTemp = new StoredFiles();
				// cerco l'immagine solo se ho dei download rilevati
				if (listaDownload.size() > 0) {
					for (int cont3 = 1; cont3 < listaDownload.size(); cont3++) {
						immTemp = listaDownload.get(cont3);
						if (immTemp.getTarget().equals(aRelatore.getUrl())) {
							immagineTrovata = true;
							break;
						}
					}

				}

				// Loads the photo from the speaker's URL with this adapter's options; the image
				// loader caches it in memory and on disk.
				imageLoader.displayImage(aRelatore.getUrl(), holder.image,
						optionsrel, CaricaImmagineRel());

				holder.nomeR.setText(aRelatore.getName());
				// The filter image is tinted in the event colour and made fully transparent when a
				// photo URL exists, so the tint shows only for speakers without a photo.
				holder.filtro.setColorFilter(Color.rgb(RED, GREEN, BLUE));
				holder.cognomeR.setText(aRelatore.getSurname());
				if (!aRelatore.getUrl().equals(""))
					holder.filtro.setAlpha(0.0F);

				// Same city format as the "citta" row, but when both city and country are empty
				// the text is left unchanged.
				if (!aRelatore.getCitta().equals("")) {
					if (!aRelatore.getPaese().equals("")) {
						String tempo = aRelatore.getCitta() + " ("
								+ aRelatore.getPaese() + ")";
						holder.textView.setText(tempo);
					} else {
						holder.textView.setText(aRelatore.getCitta());
					}
				} else {
					if (!aRelatore.getPaese().equals("")) {
						holder.textView.setText("(" + aRelatore.getPaese()
								+ ")");
					}
				}

				// Same role and company format as the "ruolo" row, written to the second text.
				if (!aRelatore.getRuoloazienda().equals("")) {
					if (!aRelatore.getNomeazienda().equals("")) {
						String tempo = aRelatore.getRuoloazienda() + " - "
								+ aRelatore.getNomeazienda();
						holder.textView2.setText(tempo);
					} else {
						holder.textView2.setText(aRelatore.getRuoloazienda());
					}
				} else {
					holder.textView2.setText(aRelatore.getNomeazienda());
				}

			}

			// Linkify.ALL makes any web address, e-mail or phone number in the text tappable.
			if (cellaTipo == "info") {

				holder.textView.setAutoLinkMask(Linkify.ALL);
				holder.textView.setClickable(true);
				holder.textView.setText(aRelatore.getInfo());

			}

			if (cellaTipo == "desc") {

				holder.textView.setAutoLinkMask(Linkify.ALL);
				holder.textView.setClickable(true);
				holder.textView.setText(aRelatore.getDesc());

			}

			if (cellaTipo == "cell") {
				String tempo = aRelatore.getCellulare();
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.phone);
			}

			if (cellaTipo == "tel") {
				String tempo = aRelatore.getTelefono();
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.phone);
			}

			if (cellaTipo == "web") {
				String tempo = aRelatore.getWeb();
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.website);
			}

			if (cellaTipo == "mail") {
				String tempo = aRelatore.getMail();
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.mail);
			}

			// Social rows show a fixed label and icon instead of the stored address.
			if (cellaTipo == "tw") {
				String tempo = "twitter";
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.twitter);
			}

			if (cellaTipo == "fb") {
				String tempo = "fb";
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.facebook);
			}

			if (cellaTipo == "linkedin") {
				String tempo = "link";
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.linkedin);
			}

			if (cellaTipo == "google") {
				String tempo = "google";
				holder.textView.setText(tempo);
				holder.imageheader.setImageResource(R.drawable.google);
			}

			if (cellaTipo == "involved") {
				String tempo = "Sessions";
				holder.textView.setText(tempo);
				holder.textView.setTextColor(Color.rgb(global.getR(),
						global.getG(), global.getB()));
			}

			if (cellaTipo == "cellarelazione") {
				RelazioneProgramma relazione = aCella.getRelazioneProgramma();
				String tempo = relazione.getData() + "   "
						+ relazione.getOrario();
				holder.textView.setText(tempo);
				holder.textView2.setText(relazione.getTitle());
				holder.textView3.setText(relazione.getSessione().getDescluogo());
				holder.textView3.setTextColor(Color.rgb(global.getR(),
						global.getG(), global.getB()));
			}

			// The first line joins date, time and place, separated by three spaces; the place is
			// repeated in the third text in the event colour.
			if (cellaTipo == "cellasessione") {
				SessioneSala sessione = aCella.getSessioneSala();
				String tempo = sessione.getData() + "   "
						+ sessione.getOrario() + "   "
						+ sessione.getDescluogo();
				holder.textView.setText(tempo);
				holder.textView2.setText(sessione.getTitle());
				holder.textView3.setText(sessione.getDescluogo());
				holder.textView3.setTextColor(Color.rgb(global.getR(),
						global.getG(), global.getB()));
			}

			// A file's label is shown when it is non-empty, otherwise its name; the type always
			// goes in the second text.
			if (cellaTipo == "file") {
				GoGoFile file = aCella.getFile();
				if (!file.getLabel().equals("")) {
					holder.textView.setText(file.getLabel());
					holder.textView2.setText(file.getType());
				} else {
					holder.textView.setText(file.getName());
					holder.textView2.setText(file.getType());
				}
			}

			return viewToUse;

		}

	}

	/**
	 * Application context set in onCreate; read by FillDataTask and by the session branch of
	 * onListItemClick.
	 */
	static Context context;

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading and records the URI,
	 * so the same URL shown again appears without the animation.
	 */
	private class CaricaImmagineRel extends SimpleImageLoadingListener {

		/**
		 * Synchronized list of URIs already faded in; membership is checked with contains, so each
		 * lookup scans the whole list.
		 */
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

	/**
	 * Event colour components; they stay 0 until onCreate copies them from the application.
	 */
	int RED = 0;
	int GREEN = 0;
	int BLUE = 0;

}
