/*
 * Displays the image whose path comes from the "mappa" Place extra, under an action bar coloured
 * with the app's RGB values. Universal Image Loader fetches it into the layout's ImageView and
 * caches it in memory and on disk. The cell background colour stands in while loading, for an
 * empty path and on failure. The home arrow goes back.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.ImageView;

import com.torrovia.parser.mappe.Place;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

// Pianta (immagine) di un luogo con typemap "f"
public class DetailMappaImage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_mappa_image);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();

		int r = globalVariable.getR();
		int g = globalVariable.getG();
		int b = globalVariable.getB();
		getActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) }));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Back");
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		Place luogo = (Place) getIntent().getSerializableExtra("mappa");

		// considerExifParams lets the loader apply the image's EXIF orientation.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.sfondo_cella)
				.showImageForEmptyUri(R.color.sfondo_cella)
				.showImageOnFail(R.color.sfondo_cella)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Loading runs asynchronously; this call returns at once and the view updates when the
		// image arrives.
		ImageLoader.getInstance().displayImage(luogo.getPathmap(), (ImageView) findViewById(R.id.imageView1), options);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
