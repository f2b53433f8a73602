/*
 * Shows one message in a WebView under an action bar tinted with the colour stored in GlobalClass.
 * The title and HTML body come from the Intent extras "titolo" and "comunicazione". A missing
 * extra becomes an empty string, so the screen still opens with a blank title or body. The home
 * button only calls onBackPressed.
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
import android.webkit.WebView;

// Mostra una comunicazione dell'area personale (titolo e testo HTML)
public class SchedaComunucazioni extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();

		String titolo = (String) getIntent().getSerializableExtra("titolo");
		String comunicazione = (String) getIntent().getSerializableExtra("comunicazione");

		int r = globalVariable.getR();
		int g = globalVariable.getG();
		int b = globalVariable.getB();
		getActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) }));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is read back on the next line to build the white span, so null is replaced
		// with an empty string here.
		getActionBar().setTitle(titolo == null ? "" : titolo);
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		WebView web = (WebView) findViewById(R.id.webView1);
		// The body is passed in as an HTML string in UTF-8 rather than fetched from a URL.
		web.loadDataWithBaseURL("", comunicazione == null ? "" : comunicazione, "text/html", "UTF-8", "");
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
