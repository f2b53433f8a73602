/*
 * Activity that shows the vista2 layout under an action bar with an up arrow and the title
 * "vista1". The up arrow acts like the back key, and the star1 button opens Vista3.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import info.parser.espositori.Espositore;

public class detailviewmappadesc extends Activity {
	Espositore espositoreEspositori = null;
	public Intent cnlIntent = null;
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setting up bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("vista1");

		setContentView(R.layout.vista2);

		final ImageButton Star = ((ImageButton) findViewById(R.id.star1));
		Star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Context context = getBaseContext();

				// Each tap stores a new intent in the public cnlIntent field and launches Vista3
				// with request code 0.
				cnlIntent = new Intent(context, Vista3.class);
				startActivityForResult(cnlIntent, 0);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
			return true;
		}
		}

		return super.onOptionsItemSelected(item);

	}

}
