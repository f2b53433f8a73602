/*
 * Shows one place from the "mappa" intent extra on a Google map. onCreate colours the action bar,
 * keeps the place and asks the map fragment for its map asynchronously. onMapReady then parses the
 * place's latitude and longitude strings, adds a marker with getNome as title and getIndirizzo as
 * snippet, and centres the camera on it. If the coordinates do not parse, the map is left without
 * a marker and the camera is not moved.
 */
package com.torrovia.main.sento;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import com.torrovia.parser.mappe.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

// Mappa geografica di un solo luogo (DetailMappeGeo fa lo stesso per una lista)
public class DetailMappaGeo extends FragmentActivity implements OnMapReadyCallback {
	/**
	 * Assigned in onCreate before getMapAsync, so it is already set when onMapReady runs.
	 */
	private Place luogo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailmappageo);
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

		luogo = (Place) getIntent().getSerializableExtra("mappa");

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// onMapReady is invoked later, once the map is ready.
		mapFragment.getMapAsync(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		try {
			// A non-numeric coordinate throws NumberFormatException, which is caught below, and
			// the marker and camera steps are skipped.
			LatLng posizione = new LatLng(Double.parseDouble(luogo.getLatitudine()),
					Double.parseDouble(luogo.getLongitudine()));
			map.addMarker(new MarkerOptions().position(posizione).title(luogo.getNome()).snippet(luogo.getIndirizzo()));
			// Zoom level 15 shows street-level detail around the marker.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(posizione, 15));
		} catch (NumberFormatException e) {
			// luogo senza coordinate: mappa senza segnaposto
		}
	}
}
