/*
 * Activity with no layout set that only titles its action bar and goes back when the Up arrow is
 * tapped.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

// Terza vista di prova, aperta da detailviewmappadesc
public class Vista3 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("vista3");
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
