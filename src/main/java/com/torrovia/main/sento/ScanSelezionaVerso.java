/*
 * Lets an operator pick a direction at a gate, then scans badges one after another and reports
 * each passage to the server. The chosen direction is held in GlobalClass (idScanDir, reset to
 * empty in onCreate), along with the attendee code and location id that the request sends.
 * scegliVerso stores the direction and starts the scanner. onActivityResult strips the code and
 * runs updatePassaggio, whose background step fills statusRes and errorRes. onPostExecute turns
 * those into a result dialog with Next, Close or Identity. Next goes straight back to the scanner
 * without asking for the direction again.
 */
package com.torrovia.main.sento;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// Varco scelto in ScanLocation: si sceglie il verso (in/out), poi si scansionano i badge e si registra il passaggio
public class ScanSelezionaVerso extends Activity {

	String nomeLuogo;
	String scansione;
	/**
	 * Results of the last request, cleared at the start of each run.
	 */
	String statusRes = "";
	/**
	 * Holds "0" for success, "1" for an unreadable JSON reply, "2" for no reply, or whatever error
	 * value the server sends.
	 */
	String errorRes = "";
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanreaderlog);
		nomeLuogo = (String) getIntent().getSerializableExtra("nomeLuogo");

		GlobalClass v = (GlobalClass) getApplicationContext();
		// Empty means no direction has been chosen yet; onClickBtnOK uses this to decide whether
		// to ask again.
		v.setIdScanDir("");
		ActionBar mActionBar = getActionBar();
		mActionBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(v.getR(), v.getG(), v.getB()), Color.rgb(v.getR(), v.getG(), v.getB()) }));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle(v.getScanLocationName() == null ? "Back" : v.getScanLocationName());
		Spannable text = new SpannableString(mActionBar.getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mActionBar.setTitle(text);

		scegliVerso();
	}

	private void scegliVerso() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScanSelezionaVerso.this);
		builder.setTitle(nomeLuogo);
		String[] versi = { "Check-In", "Check-Out", "Cancel" };
		builder.setItems(versi, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				GlobalClass global = (GlobalClass) getApplicationContext();
				// Position matters: index 0 stores "in", index 1 stores "out" and index 2 cancels,
				// so reordering versi changes which direction is saved.
				if (which == 2) {
					onBackPressed();
					return;
				}
				global.setIdScanDir(which == 0 ? "in" : "out");
				avviaScansione();
			}
		});
		builder.create().show();
	}

	private void avviaScansione() {
		ScanLogin.avviaScansione(this, nomeLuogo == null ? "" : nomeLuogo);
	}

	public void onClickBtnOK(View view) {
		// While no direction is stored, the button reopens the direction choice instead of
		// scanning.
		if (((GlobalClass) getApplicationContext()).getIdScanDir().equals(""))
			scegliVerso();
		else
			avviaScansione();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanningResult != null) {
			if (scanningResult.getContents() == null) {
				Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
			} else {
				// For example, a scan of " a1234 " is trimmed to "a1234" and the stored code
				// becomes "1234"; text without a leading a is stored whole.
				scansione = scanningResult.getContents().trim();
				// il badge contiene il codice partecipante "a<id>"
				String codice = scansione.startsWith("a") ? scansione.substring(1) : scansione;
				((GlobalClass) getApplicationContext()).setIdScanAttendee(codice);
				new updatePassaggio().execute();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class updatePassaggio extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ScanSelezionaVerso.this, "Updating...", "Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			GlobalClass global = (GlobalClass) getApplicationContext();
			String verso = global.getIdScanDir();
			statusRes = "";
			errorRes = "";
			String content;
			try {
				// The attendee code and location id are URL-encoded. s is "1" for in and "0" for
				// any other direction, and v repeats the direction as text.
				String url = "https://portal.events.example/profile/api/update_arrived?a=" + URLEncoder.encode(global.getIdScanAttendee(), "UTF-8")
						+ "&s=" + (verso.equals("in") ? "1" : "0") + "&v=" + verso + "&l=" + URLEncoder.encode(global.getIdScanLoc(), "UTF-8");
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
				urlConnection.setRequestMethod("GET");
				// Five-second connect and read timeouts limit the wait; a timeout raises
				// IOException and is reported as errorRes "2".
				urlConnection.setReadTimeout(5000);
				urlConnection.setConnectTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();
				String inputLine;
				while ((inputLine = reader.readLine()) != null)
					stringBuilder.append(inputLine);
				reader.close();
				content = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
				content = null;
			}
			if (content == null) {
				errorRes = "2";
				return true;
			}
			try {
				JSONObject json = new JSONObject(content);
				// Missing keys default to "0", so a JSON object without an error key counts as
				// success.
				errorRes = json.optString("error", "0");
				statusRes = json.optString("status", "0");
			} catch (JSONException e) {
				errorRes = "1";
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			String titolo;
			// Only error "0" is success. Within it, status "3" means the ticket was already
			// checked, and any other status reports done for the stored direction.
			if (errorRes.equals("0")) {
				if (statusRes.equals("3"))
					titolo = "This ticket has already been checked";
				else
					titolo = ((GlobalClass) getApplicationContext()).getIdScanDir().equals("in") ? "Check-In done" : "Check-Out done";
			} else if (errorRes.equals("2")) {
				titolo = "Bad Internet Connection..try again later.";
			} else {
				// Every other error value, including "1" for bad JSON, shows the invalid-ticket
				// title.
				titolo = "This is not a valid Ticket";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(ScanSelezionaVerso.this);
			builder.setTitle(titolo);
			// The message shows the trimmed scan with any leading a, not the stripped code that
			// was sent.
			builder.setMessage(scansione);
			builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) {
					avviaScansione();
				}
			});
			builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) {
					onBackPressed();
				}
			});
			// la scheda del partecipante letta dall'elenco locale (db "accessi", riempito da AttendeesParser)
			builder.setNeutralButton("Identity", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int id) {
					Intent intent = new Intent(getBaseContext(), ScanIdentity.class);
					// ScanIdentity receives the full scanned text, including any leading a.
					intent.putExtra("codice", scansione);
					startActivity(intent);
				}
			});
			builder.create().show();
		}
	}
}
