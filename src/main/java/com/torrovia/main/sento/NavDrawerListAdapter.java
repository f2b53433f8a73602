/*
 * Backs a navigation drawer list whose entries are either NavDrawerItem objects or CellaTabella
 * cells, and builds one row view per entry. The constructor reads a tint colour and configuration
 * from the context, which must be a GlobalClass instance. It then loads the saved logData for the
 * current event from app storage. getView runs in two passes: the first inflates a layout chosen
 * by entry type, and the second fills it with icons, titles or remote images. Remote images load
 * through Universal Image Loader, with listeners that fade in only the first display of each URI.
 */
package com.torrovia.main.sento;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.main.sento.model.NavDrawerItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.config.Configurazione;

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

public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds mixed types: any entry that is not a NavDrawerItem is cast to CellaTabella in getView,
	 * so other types throw ClassCastException.
	 */
	private ArrayList<Object> navDrawerItems;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	/**
	 * Both loader fields hold the object returned by ImageLoader.getInstance(), so they share one
	 * cache and configuration.
	 */
	protected ImageLoader imageLoaderRel = ImageLoader.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	DisplayImageOptions optionsrel;
	logData log = null;
	private Configurazione varglobal;
	/**
	 * Colour components from GlobalClass, used in getView to tint the filtro overlay of the
	 * logged-in cell.
	 */
	int RED = 0;
	int GREEN = 0;
	int BLUE = 0;
	private GlobalClass configurazione;

	public NavDrawerListAdapter(Context context,
			ArrayList<Object> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		// Throws ClassCastException unless the given context is a GlobalClass instance.
		this.configurazione = (GlobalClass) context;
		this.varglobal = configurazione.getConfigurazione();
		this.RED = configurazione.getR();
		this.GREEN = configurazione.getG();
		this.BLUE = configurazione.getB();
		configurazione.getCodNumEvento();

		try {
			// readFromFile returns a default logData when the event's file is missing or
			// unreadable; getView later reads the profile image URL from it.
			this.log = readFromFile();
		} catch (IOException e) {

			e.printStackTrace();
		}
		log.getUser();
		log.getPsw();

		new AnimateFirstDisplayListener().setContesto(context);

	}

	/**
	 * Fades in each URI once per listener instance, because its list is not static; later loads of
	 * the same URI appear without animation.
	 */
	private class CaricaImmagineRel extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: a URI loaded twice animates for 500 ms the first time; on the second
				// load it is already in the list and no animation runs.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		Context contesto;

		public Context getContesto() {
			return contesto;
		}

		public void setContesto(Context contesto) {
			this.contesto = contesto;
		}

		/**
		 * Static, so the record of shown URIs is shared by every instance in the process, and
		 * entries are never removed.
		 */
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

				}
			}
		}
	}

	/**
	 * Reads the serialized logData from the file named "loguser" plus the event code under
	 * getFilesDir, so each event keeps its own saved login; a missing file yields a default object
	 * whose loggato is "".
	 */
	private logData readFromFile() throws OptionalDataException, IOException {
		FileInputStream fileinput = null;
		ObjectInputStream in = null;
		logData log = new logData();
		GlobalClass configurazione = (GlobalClass) context;
		File folder = new File(context.getFilesDir(), "loguser"
				+ configurazione.getCodNumEvento());

		try {

			fileinput = new FileInputStream(folder);

		} catch (FileNotFoundException e) {
			// non esiste log file
			log.setLoggato("");
			return log;
		}

		try {
			in = new ObjectInputStream(fileinput);
		} catch (StreamCorruptedException e1) {

			e1.printStackTrace();
		} catch (IOException e1) {

			e1.printStackTrace();
		}
		// file non leggibile: si restituisce il log di default
		if (in == null) {
			return log;
		}
		try {
			try {

				// A ClassNotFoundException from readObject is caught below and leaves the default
				// log in place.
				log = ((logData) in.readObject());

			} catch (OptionalDataException e) {

				e.printStackTrace();
			} catch (IOException e) {

				log = ((logData) in.readObject());

			}
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		}

		return log;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		// Both option sets are rebuilt on every call: optionsrel shows a placeholder and rounds
		// with radius 200 for the profile picture, while options uses the cell background colour
		// and radius 0 for headers.
		this.optionsrel = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// definizione del tipo di view specifica per ogni tipo di cella e
		// inserimento del valori stringa presi dalla tabella o dal codice
		if (navDrawerItems.get(position) instanceof NavDrawerItem) {

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = mInflater.inflate(R.layout.drawer_list_item, null);
			ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
			TextView txtTitle = (TextView) v.findViewById(R.id.title);
			TextView txtCount = (TextView) v.findViewById(R.id.counter);

		} else {
			// Cell type "login" or "logout" reuses the drawer row layout; otherwise a non-empty
			// URL selects the image-header layout and an empty URL selects the logged-in profile
			// layout.
			CellaTabella cp = (CellaTabella) navDrawerItems.get(position);

			if (cp.getTipoCella().equals("login")
					|| cp.getTipoCella().equals("logout")) {

				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = mInflater.inflate(R.layout.drawer_list_item, null);
				ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
				TextView txtTitle = (TextView) v.findViewById(R.id.title);
				TextView txtCount = (TextView) v.findViewById(R.id.counter);
			} else {
				// se cella immagine
				if (!cp.getStringUrl().equals("")) {

					LayoutInflater mInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = mInflater.inflate(R.layout.home_cella_immagine, null);
					ImageView header = (ImageView) v.findViewById(R.id.header);
				} else {
					LayoutInflater mInflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = mInflater.inflate(R.layout.home_cella_loggato, null);
					ImageView logo = (ImageView) v.findViewById(R.id.logo);
					ImageView filtro = (ImageView) v.findViewById(R.id.filtro);

				}

			}
		}

		// The binding pass must test the same conditions in the same order as the inflation pass
		// above, or findViewById returns null for ids the inflated layout lacks.
		if (navDrawerItems.get(position) instanceof NavDrawerItem) {
			NavDrawerItem navoggetto = (NavDrawerItem) navDrawerItems
					.get(position);
			ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
			TextView txtTitle = (TextView) v.findViewById(R.id.title);
			TextView txtCount = (TextView) v.findViewById(R.id.counter);
			imgIcon.setImageResource(navoggetto.getIcon());
			imgIcon.setColorFilter(Color.argb(255, 85, 85, 85));
			txtTitle.setText(navoggetto.getTitle());

			// The counter text is set only when its visibility flag is true; otherwise the view is
			// removed from the layout with GONE.
			if (navoggetto.getCounterVisibility()) {
				txtCount.setText(navoggetto.getCount());
			} else {
				// Hide the counter view
				txtCount.setVisibility(View.GONE);
			}

		} else {
			CellaTabella cp = (CellaTabella) navDrawerItems.get(position);

			if (cp.getTipoCella().equals("login")
					|| cp.getTipoCella().equals("logout")) {

				ImageView imgIcon = (ImageView) v.findViewById(R.id.icon);
				TextView txtTitle = (TextView) v.findViewById(R.id.title);
				TextView txtCount = (TextView) v.findViewById(R.id.counter);
				if (cp.getTipoCella().equals("login")) {

					// Resolves the drawable by its resource name in the app's package;
					// getIdentifier returns 0 when no such name exists.
					imgIcon.setImageResource(context.getResources()
							.getIdentifier("signin", "drawable",
									context.getPackageName()));
					imgIcon.setColorFilter(Color.argb(255, 85, 85, 85));

					txtTitle.setText("Login");

				} else {
					imgIcon.setImageResource(context.getResources()
							.getIdentifier("signout", "drawable",
									context.getPackageName()));
					imgIcon.setColorFilter(Color.argb(255, 85, 85, 85));

					txtTitle.setText("Logout");

				}

			} else {
				// se cella immagine

				if (!cp.getStringUrl().equals("")) {

					ImageView header = (ImageView) v.findViewById(R.id.header);
					imageLoader.displayImage(cp.getStringUrl(), header,
							options, animateFirstListener);

					// The height is three quarters of the app width, scaled by the header's
					// height-to-width ratio in integer arithmetic, multiplying before dividing.
					// Example: width 800 gives 600, and with a header of 300 by 900 the result is
					// 600*300/900 = 200. A header width of 0 throws ArithmeticException.
					int grandezzaheader = ((this.configurazione.getAppWidth() - (this.configurazione
							.getAppWidth() / 4))
							* this.configurazione.getHeaderHeigth() / this.configurazione
								.getHeaderWidth());

					// Edits the existing layout params in place before the row is laid out, so the
					// new height takes effect on the first layout pass.
					header.getLayoutParams().height = grandezzaheader;

				} else {
					ImageView logo = (ImageView) v.findViewById(R.id.logo);
					ImageView filtro = (ImageView) v.findViewById(R.id.filtro);

					filtro.setColorFilter(Color.rgb(RED, GREEN, BLUE));
					// The profile image URL comes from the logData loaded in the constructor and
					// is drawn rounded, with the placeholder shown while loading or on failure.
					imageLoaderRel.displayImage(log.getUrlImage(), logo,
							optionsrel, caricaImageRelListener);

				}

			}
		}

		return v;
	}

}
