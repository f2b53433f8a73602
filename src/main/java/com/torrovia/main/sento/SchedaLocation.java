/*
 * Shows a place's details as a list of rows. The Place arrives inside a CellaTabella under the
 * extra "mappa". onCreate decides which rows exist by adding string tags to listaCelle in a fixed
 * order. TabellaAdapter renders each tag and onListItemClick acts on it, both looking it up by
 * position, so this list is the one key tying rows, views and taps together. Map and address rows
 * open an image or geographic map, and the programme row opens MainActivity with the place. Phone
 * and website rows hand off to the dialer or browser.
 */
package com.torrovia.main.sento;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovia.parser.mappe.Place;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import info.parser.config.Configurazione;

import java.util.ArrayList;
import java.util.List;

// Scheda di un luogo: nome, mappa, indirizzo, programma del luogo, telefono, sito, descrizione
public class SchedaLocation extends ListActivity {

	public Intent cnlIntent = null;
	CellaTabella cella = null;
	Place place = null;
	DisplayImageOptions options;
	/**
	 * A shared singleton loader; the options built in onCreate control its placeholders and
	 * caching.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<String> listaCelle = new ArrayList<String>();

	/**
	 * Colour parsed from the configuration, used for both the action bar and the title row
	 * background.
	 */
	int RED = 0;
	int GREEN = 0;
	int BLUE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.schedalocation);

		GlobalClass applicationContext = (GlobalClass) getApplicationContext();
		Configurazione c = applicationContext.getConfigurazione();
		// Without a configuration the app is relaunched from its launch intent with CLEAR_TOP, and
		// onCreate returns early, so this screen never gets a list adapter.
		if (c == null) {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return;
		}
		// Integer.parseInt throws NumberFormatException if a colour string is not a decimal
		// integer.
		RED = Integer.parseInt(c.getR());
		GREEN = Integer.parseInt(c.getG());
		BLUE = Integer.parseInt(c.getB());
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(RED, GREEN, BLUE), Color.rgb(RED, GREEN, BLUE) });
		getActionBar().setBackgroundDrawable(gd);
		getActionBar().setTitle("Back");
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		// Loading, empty-URI and failure states all show the cell background colour. Images are
		// cached in memory and on disk, and a corner radius of 0 keeps corners square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();

		cella = (CellaTabella) getIntent().getSerializableExtra("mappa");
		// Each Place field read below is compared with equals, so each one must be non-null.
		place = cella.getLuogo();

		// The title row is always first; every other row depends on the place data.
		listaCelle.add("titolo");
		// For example, typemap "f" with a non-empty pathmap adds an image row. Any other typemap
		// adds none, though the address row can still open the geographic map.
		if (place.getTypemap().equals("f") && !place.getPathmap().equals(""))
			listaCelle.add("mappa");
		// Either address text or a latitude adds the row, so a place with only coordinates gets a
		// row with empty text.
		if (!place.getIndirizzo().equals("") || !place.getLatitudine().equals(""))
			listaCelle.add("indirizzo");
		// il luogo compare nel programma: si possono vedere le sue sessioni
		if (place.isFindplace())
			listaCelle.add("open");
		// "000" is treated like an empty number and hides the phone row.
		if (!place.getTel().equals("") && !place.getTel().equals("000"))
			listaCelle.add("tel");
		if (!place.getWeb().equals(""))
			listaCelle.add("web");
		if (!place.getDescrizione().equals(""))
			listaCelle.add("descrizione");

		setListAdapter(new TabellaAdapter());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tags read here must match those built in onCreate; the titolo and descrizione rows do
		// nothing when tapped.
		String tipo = listaCelle.get(position);
		Context context = getBaseContext();

		if (tipo.equals("mappa") || tipo.equals("indirizzo")) {
			// Uses the same typemap test as onCreate: "f" picks the image viewer and any other
			// value picks the geographic map.
			if (place.getTypemap().equals("f"))
				cnlIntent = new Intent(context, DetailMappaImage.class);
			else
				cnlIntent = new Intent(context, DetailMappaGeo.class);
			cnlIntent.putExtra("mappa", place);
			startActivityForResult(cnlIntent, 0);
		}
		if (tipo.equals("open")) {
			Intent vai = new Intent(context, MainActivity.class);
			vai.putExtra("prossimavista", "1");
			vai.putExtra("mappa", place);
			startActivityForResult(vai, 0);
		}
		if (tipo.equals("tel")) {
			Intent i = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			i.setData(Uri.parse("tel:" + place.getTel()));
			startActivity(i);
		}
		if (tipo.equals("web")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(place.getWeb())));
		}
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
		 * Builds an icon-plus-text row from the shared link layout, used for the address,
		 * programme, phone and web rows.
		 */
		private View link(int icona, String testo) {
			View view = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
			((ImageView) view.findViewById(R.id.imageView1)).setImageResource(icona);
			((TextView) view.findViewById(R.id.link)).setText(testo);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call; convertView is never reused.
			String tipo = listaCelle.get(position);
			View view = null;

			if (tipo.equals("titolo")) {
				view = mInflater.inflate(R.layout.scheda_news_cella_titolo, null);
				TextView titolo = (TextView) view.findViewById(R.id.title);
				titolo.setText(place.getNome());
				titolo.setTextColor(Color.WHITE);
				((LinearLayout) view.findViewById(R.id.backtitolo)).setBackgroundColor(Color.rgb(RED, GREEN, BLUE));
			}
			if (tipo.equals("mappa")) {
				view = mInflater.inflate(R.layout.scheda_evento_cella_mappa, null);
				imageLoader.displayImage(place.getPathmap(), (ImageView) view.findViewById(R.id.imageView1), options);
			}
			if (tipo.equals("indirizzo"))
				view = link(R.drawable.place, place.getIndirizzo());
			if (tipo.equals("open"))
				view = link(R.drawable.sessioni, "Programme");
			if (tipo.equals("tel"))
				view = link(R.drawable.phone, place.getTel());
			if (tipo.equals("web"))
				view = link(R.drawable.website, place.getWeb());
			if (tipo.equals("descrizione")) {
				view = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
				TextView info = (TextView) view.findViewById(R.id.info);
				// Linkify.ALL makes web addresses, emails, phone numbers and map addresses in the
				// description tappable.
				info.setAutoLinkMask(Linkify.ALL);
				info.setText(place.getDescrizione());
			}
			return view;
		}
	}
}
