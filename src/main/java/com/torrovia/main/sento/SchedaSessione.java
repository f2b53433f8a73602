/*
 * Shows one session as a list of rows, each a CellaTabella tagged with a row type string. The rows
 * are built off the main thread by creaListaCelle, and an adapter then inflates a separate layout
 * for each tag. listaCelle is shared by the builder, the adapter and the click handler, so a row's
 * position is its index in that list. RED/GREEN/BLUE from the configuration tint the rows, and
 * onLine, sampled once, decides whether network images are used. The vote stars and the favourite
 * icon read saved state from InternalStorage under keys that include the event number. Taps on
 * rows open the room map, a talk, a file or an exhibitor screen.
 */
package com.torrovia.main.sento;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import info.parser.config.Configurazione;
import info.parser.espositori.Espositore;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Scheda di una sessione: titolo, orario, sala, voto, preferito, nota e i suoi interventi
public class SchedaSessione extends ListActivity {

	/**
	 * Holds the last intent this screen launched.
	 */
	public Intent cnlIntent = null;
	static Context context;
	boolean onLine = false;
	CellaTabella cella = null;
	SessioneSala sessione = null;
	/**
	 * Read as a String and compared with "true" to change what the Up button does.
	 */
	String primacarta = null;
	Configurazione conf = null;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Row order is the order of insertion in creaListaCelle, and both getView and onListItemClick
	 * index it by position.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();

	/**
	 * Stay 0 until onCreate parses the configuration colour.
	 */
	int RED = 0;
	int GREEN = 0;
	int BLUE = 0;

	/**
	 * A fresh holder is made for every row, and only the fields that row's layout uses are filled;
	 * the rest stay null.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
		public ImageView stella1;
		public ImageView stella2;
		public ImageView stella3;
		public ImageView stella4;
		public ImageView stella5;
		public ImageView preferito;
		public ImageView note;
		public ImageView cale;
		public ImageView sendmessage;
		public ImageView image;
		public ProgressBar spinner;
		public RelativeLayout back;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.schedasessione);

		GlobalClass applicationContext = ((GlobalClass) getApplicationContext());
		conf = applicationContext.getConfigurazione();
		// Without a configuration the launcher is restarted and the rest of onCreate is skipped.
		if (conf == null) {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return;
		}
		RED = Integer.parseInt(conf.getR());
		GREEN = Integer.parseInt(conf.getG());
		BLUE = Integer.parseInt(conf.getB());

		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(RED, GREEN, BLUE), Color.rgb(RED, GREEN, BLUE) });
		getActionBar().setBackgroundDrawable(gd);
		getActionBar().setTitle("Back");
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		new BottoniBassi().creaBottoniBassi(findViewById(android.R.id.content), getResources(), this);

		// Loading, empty and failed images all show the cell background colour; images are cached
		// in memory and on disk, drawn with corner radius 0.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		context = getApplicationContext();
		onLine = CercaConnessione.isOnline(context);

		cella = (CellaTabella) getIntent().getSerializableExtra("sessione");
		primacarta = (String) getIntent().getSerializableExtra("primacarta");
		sessione = cella.getSessioneSala();

		// The rows are built in doInBackground and the adapter is attached only in onPostExecute,
		// after listaCelle is complete.
		new FillDataTask().execute();
	}

	/**
	 * Uses the session's room text, or the linked room's name when that text is empty; the result
	 * is "" when both are missing. The row test, the row label and the map lookup all call this,
	 * so they agree.
	 */
	private String sala() {
		String sala = sessione.getSalas();
		if (sala.equals("") && sessione.getSala() != null)
			sala = sessione.getSala().getName();
		return sala;
	}

	/**
	 * Adds a row carrying only its type and click flag; the data for such rows is read from
	 * sessione when they are drawn.
	 */
	private void aggiungi(String tipo, String click) {
		CellaTabella c = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		c.setTipoCella(tipo);
		c.setClickType(click);
		listaCelle.add(c);
	}

	/**
	 * Appends without clearing listaCelle, so each call adds a full set of rows. The returned "ok"
	 * is the task's result and is not otherwise read.
	 */
	private String creaListaCelle() {
		if (!sessione.getCodsess().equals(""))
			aggiungi("codice", "no");

		if (sessione.getEspositori() != null) {
			for (Espositore spon : sessione.getEspositori()) {
				CellaTabella c = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				c.setTipoCella("espositore");
				c.setClickType("si");
				c.setEspositore(spon);
				listaCelle.add(c);
			}
		}

		// The header image is loaded from the network, so its row is added only when the session
		// has a header and the device is online.
		if (sessione.getHeader() != null && !sessione.getHeader().equals("") && onLine)
			aggiungi("header", "no");

		aggiungi("titolosessione", "no");
		aggiungi("orario", "no");
		// The location row appears only when sala() yields a name.
		if (!sala().equals(""))
			aggiungi("openlocation", "si");
		aggiungi("votazionemessaggio", "no");
		aggiungi("tools", "no");

		if (!sessione.getDetailsess().equals(""))
			aggiungi("descrizione", "no");

		List<RelazioneProgramma> relazioni = sessione.getRelazioni();
		// The "Talks" separator is added only when at least one talk follows it.
		if (relazioni != null && relazioni.size() > 0) {
			aggiungi("titolorel", "no");
			for (RelazioneProgramma r : relazioni) {
				CellaTabella c = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				c.setTipoCella("cellarelazione");
				c.setClickType("si");
				c.setRelazioneProgramma(r);
				listaCelle.add(c);
			}
		}

		List<GoGoFile> files = sessione.getFiles();
		if (files != null) {
			for (GoGoFile f : files) {
				CellaTabella c = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
				c.setTipoCella("file");
				c.setClickType("si");
				c.setFile(f);
				listaCelle.add(c);
			}
		}
		return "ok";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// When opened as the first card, Up starts MainActivity with prossimavista "0" and
			// finishes this screen instead of going back.
			if ("true".equals(primacarta)) {
				// la prima carta del gioco sostituisce il programma: si torna alla home
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.putExtra("prossimavista", "0");
				startActivityForResult(intent, 0);
				finish();
			} else {
				onBackPressed();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		// getItemId returns the position, so the clicked row is the list entry at that index.
		CellaTabella cei = listaCelle.get(position);
		GlobalClass app = ((GlobalClass) context);
		Context cnt = getBaseContext();

		if (cei.getTipoCella().equals("openlocation")) {
			List<Type> listaType = new ArrayList<Type>();
			try {
				// Map types are stored under "mappe" plus the event number; after a read error the
				// empty list leaves nothing to open.
				listaType = (List<Type>) InternalStorage.readObject(context, "mappe" + app.getCodNumEvento());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			for (Type t : listaType) {
				for (Place p : t.getPlaces()) {
					// The first place in any type whose name equals sala() is flagged with
					// setFindplace and opened; the return stops the search and the later type
					// checks.
					if (p.getNome().equals(sala())) {
						CellaTabella cellaluogo = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
						p.setFindplace(true);
						cellaluogo.setLuogo(p);
						cnlIntent = new Intent(cnt, SchedaLocation.class);
						cnlIntent.putExtra("mappa", cellaluogo);
						startActivityForResult(cnlIntent, 0);
						return;
					}
				}
			}
		}

		// The talk is copied into a fresh cell so the next screen gets only that talk.
		if (cei.getTipoCella().equals("cellarelazione")) {
			CellaTabella celletta = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			celletta.setRelazioneProgramma(cei.getRelazioneProgramma());
			cnlIntent = new Intent(cnt, SchedaRelazione.class);
			cnlIntent.putExtra("relazione", celletta);
			startActivityForResult(cnlIntent, 0);
		}

		if (cei.getTipoCella().equals("file")) {
			CellaTabella cellafile = new CellaTabella();
			cellafile.setFile(cei.getFile());
			cnlIntent = new Intent(cnt, OpenFile.class);
			cnlIntent.putExtra("file", cellafile);
			startActivityForResult(cnlIntent, 0);
		}

		if (cei.getTipoCella().equals("espositore")) {
			CellaTabella celletta = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			celletta.setEspositore(cei.getEspositore());
			cnlIntent = new Intent(cnt, SchedaEspositore.class);
			cnlIntent.putExtra("espositore", celletta);
			startActivityForResult(cnlIntent, 0);
		}
	}

	class FillDataTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return creaListaCelle();
		}

		@Override
		protected void onPostExecute(Object result) {
			setListAdapter(new TabellaAdapter());
		}
	}

	/**
	 * Marks the first n of the five stars as selected. For example "3" fills stars 1 to 3 and
	 * empties 4 and 5; an empty or non-numeric value counts as 0, and values above 5 fill all
	 * five.
	 */
	private void coloraStelle(ViewHolder holder, String voto) {
		int n = 0;
		try {
			n = Integer.parseInt(voto);
		} catch (NumberFormatException e) {
			n = 0;
		}
		ImageView[] stelle = { holder.stella1, holder.stella2, holder.stella3, holder.stella4, holder.stella5 };
		for (int i = 0; i < stelle.length; i++)
			stelle[i].setImageResource(i < n ? R.drawable.stella_sel : R.drawable.stella_vuo);
	}

	class TabellaAdapter extends BaseAdapter {

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return listaCelle.size();
		}

		@Override
		public Object getItem(int i) {
			return listaCelle.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * convertView is not reused: every call inflates a new view for the row's type. Every tag
		 * added by creaListaCelle has a branch here, and each branch sets convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			CellaTabella tabella = listaCelle.get(position);
			String tipoCella = tabella.getTipoCella();
			ViewHolder holder = new ViewHolder();

			if (tipoCella.equals("codice")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_codice, null);
				holder.textView = (TextView) convertView.findViewById(R.id.codice);
				holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.textView.setText(sessione.getCodsess());
				holder.textView.setTextColor(Color.WHITE);
				holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			}

			if (tipoCella.equals("espositore")) {
				Espositore sponsor = tabella.getEspositore();
				// An online device with a non-empty logo URL gets the image layout; otherwise the
				// exhibitor's name is shown as text.
				if (onLine && !sponsor.getUrl().equals("")) {
					convertView = mInflater.inflate(R.layout.scheda_sessione_cella_sponsor_on, null);
					holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
					imageLoader.displayImage(sponsor.getUrl(), holder.image, options);
				} else {
					convertView = mInflater.inflate(R.layout.scheda_sessione_cella_sponsor_off, null);
					holder.textView = (TextView) convertView.findViewById(R.id.sponsor);
					holder.textView.setText(sponsor.getName());
				}
			}

			if (tipoCella.equals("header")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_immagine, null);
				holder.image = (ImageView) convertView.findViewById(R.id.imageView1);
				try {
					int larghezza = Integer.parseInt(sessione.getHeader_width());
					int altezza = Integer.parseInt(sessione.getHeader_height());
					// Scales the height to keep the aspect ratio at app width: a 600x300 header on
					// a 1080-wide app gets 300*1080/600 = 540. Multiplying first keeps integer
					// division from losing precision.
					holder.image.getLayoutParams().height = altezza * globalVariable.getAppWidth() / larghezza;
				} catch (RuntimeException e) {
					// dimensioni assenti: resta l'altezza del layout
				}
				imageLoader.displayImage(sessione.getHeader(), holder.image, options);
			}

			if (tipoCella.equals("titolosessione")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_titolosessione, null);
				holder.textView = (TextView) convertView.findViewById(R.id.titolosessione);
				holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.textView.setText(sessione.getTitle());
				holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			}

			if (tipoCella.equals("orario")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_orario, null);
				holder.textView = (TextView) convertView.findViewById(R.id.orario);
				holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.textView.setText(sessione.getData() + "   " + sessione.getOrario());
				holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			}

			if (tipoCella.equals("openlocation")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_open, null);
				holder.textView = (TextView) convertView.findViewById(R.id.titolosessione);
				holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.textView.setText(sala());
				holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			}

			if (tipoCella.equals("votazionemessaggio")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_votazione, null);
				holder.stella1 = (ImageView) convertView.findViewById(R.id.star1);
				holder.stella2 = (ImageView) convertView.findViewById(R.id.star2);
				holder.stella3 = (ImageView) convertView.findViewById(R.id.star3);
				holder.stella4 = (ImageView) convertView.findViewById(R.id.star4);
				holder.stella5 = (ImageView) convertView.findViewById(R.id.star5);
				holder.spinner = (ProgressBar) convertView.findViewById(R.id.spinner);
				holder.back = (RelativeLayout) convertView.findViewById(R.id.back);
				holder.back.setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
				holder.spinner.setVisibility(ProgressBar.INVISIBLE);

				// The saved vote key is "S", then the code after its underscore, then the event
				// number; e.g. code "x_15" with event 7 gives "S157".
				String codice = sessione.getCodsessgogo();
				String voto = "";
				try {
					voto = (String) InternalStorage.readObject(context,
							"S" + codice.substring(codice.indexOf("_") + 1) + globalVariable.getCodNumEvento());
				} catch (IOException e) {
					// With no saved vote the value is "", so no star is filled.
					voto = "";
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				coloraStelle(holder, voto);

				ImageView[] stelle = { holder.stella1, holder.stella2, holder.stella3, holder.stella4, holder.stella5 };
				for (int i = 0; i < stelle.length; i++) {
					// Each star is tagged "stella1" to "stella5", and its listener gets its own
					// value, from 1 to 5, as a string.
					stelle[i].setTag("stella" + (i + 1));
					// A configured vote of "no" hides all five stars and attaches no listeners.
					if (conf.getVoto().equals("no"))
						stelle[i].setVisibility(View.INVISIBLE);
					else
						stelle[i].setOnClickListener(new MyLovelyOnClickListener2(String.valueOf(i + 1), holder, sessione, context, onLine));
				}
			}

			if (tipoCella.equals("tools")) {
				convertView = mInflater.inflate(R.layout.cella_tools, null);
				holder.note = (ImageButton) convertView.findViewById(R.id.note);
				holder.cale = (ImageButton) convertView.findViewById(R.id.cale);
				holder.preferito = (ImageButton) convertView.findViewById(R.id.star1);
				holder.sendmessage = (ImageButton) convertView.findViewById(R.id.message);
				holder.textView = (TextView) convertView.findViewById(R.id.label4);
				// On this screen only the note and favourite buttons stay visible.
				holder.cale.setVisibility(View.INVISIBLE);
				holder.sendmessage.setVisibility(View.INVISIBLE);
				holder.textView.setVisibility(View.INVISIBLE);

				holder.note.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CellaTabella cella1 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
						cella1.setSessioneSala(sessione);
						cnlIntent = new Intent(getBaseContext(), SchedaNota.class);
						cnlIntent.putExtra("nota", cella1);
						cnlIntent.putExtra("type", "s");
						startActivityForResult(cnlIntent, 0);
					}
				});

				// Starts as not favourite (tag "0"). It turns to "1" only if the stored favourites
				// list holds a SessioneSala with the same code; entries of other types are
				// skipped.
				holder.preferito.setTag("0");
				holder.preferito.setImageResource(R.drawable.starg);
				try {
					List<Object> listapreferiti = (List<Object>) InternalStorage.readObject(context,
							"preferiti" + globalVariable.getCodNumEvento());
					if (listapreferiti != null) {
						for (Object o : listapreferiti) {
							if (o instanceof SessioneSala
									&& ((SessioneSala) o).getCodsessgogo().equals(sessione.getCodsessgogo())) {
								holder.preferito.setImageResource(R.drawable.star);
								holder.preferito.setTag("1");
								break;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				// The listener receives the favourite state as it was when the row was drawn.
				holder.preferito.setOnClickListener(new ClickPreferito2(holder.preferito.getTag().toString(), holder, sessione, context, onLine));
			}

			if (tipoCella.equals("descrizione")) {
				convertView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
				holder.textView = (TextView) convertView.findViewById(R.id.info);
				// Linkify.ALL makes web addresses, emails, phone numbers and map addresses in the
				// description clickable.
				holder.textView.setAutoLinkMask(Linkify.ALL);
				holder.textView.setText(sessione.getDetailsess());
			}

			if (tipoCella.equals("titolorel")) {
				convertView = mInflater.inflate(R.layout.separator_list_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.description);
				holder.textView.setText("Talks");
				holder.textView.setTextColor(Color.rgb(RED, GREEN, BLUE));
			}

			if (tipoCella.equals("cellarelazione")) {
				convertView = mInflater.inflate(R.layout.scheda_sessione_cella_relazione, null);
				holder.textView = (TextView) convertView.findViewById(R.id.description);
				holder.textView2 = (TextView) convertView.findViewById(R.id.nome_rel);
				holder.textView3 = (TextView) convertView.findViewById(R.id.room);
				holder.textView4 = (TextView) convertView.findViewById(R.id.orario);
				RelazioneProgramma r = tabella.getRelazioneProgramma();
				// Builds "Name Surname, Name Surname" from the speakers, or "" when there are
				// none.
				String nomi = "";
				if (r.getRelatori() != null) {
					for (RelatoreProgramma rp : r.getRelatori()) {
						if (!nomi.equals(""))
							nomi = nomi + ", ";
						nomi = nomi + rp.getName() + " " + rp.getSurname();
					}
				}
				holder.textView.setText(r.getTitle());
				holder.textView2.setText(nomi);
				holder.textView3.setText(r.getSala());
				holder.textView4.setText(r.getOrario());
			}

			if (tipoCella.equals("file")) {
				convertView = mInflater.inflate(R.layout.cella_file, null);
				holder.textView = (TextView) convertView.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView.findViewById(R.id.location);
				GoGoFile file = tabella.getFile();
				// Falls back to the file name when the label is empty.
				holder.textView.setText(file.getLabel().equals("") ? file.getName() : file.getLabel());
				holder.textView2.setText(file.getType());
			}

			convertView.setTag(holder);
			return convertView;
		}
	}
}
