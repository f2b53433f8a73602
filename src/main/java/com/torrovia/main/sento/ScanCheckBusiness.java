/*
 * Reads a badge with the shared scanner, looks up the scanned text as an attendee over the
 * network, and passes the result to VistaRegBusiness as a RelatoreBio. onCreate styles the action
 * bar and starts the scan at once. onActivityResult stores the text in scansione and launches
 * findAttendee, whose background step fills attendeeFound and whose onPostExecute reads it. The
 * dialog field is shown in onPreExecute and dismissed in onPostExecute, so each task owns it for
 * its whole run. A failed lookup shows an alert that backs out, and a successful one launches the
 * next screen and finishes this one.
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

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesSingleParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.net.URLEncoder;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// Biglietto da visita: scansiona il badge, cerca il partecipante e lo passa a VistaRegBusiness come nuovo contatto
public class ScanCheckBusiness extends Activity {

	/**
	 * Raw scanned text, set before findAttendee starts. It serves both as the search query and as
	 * the parser's last argument.
	 */
	String scansione;
	/**
	 * Written on the background thread and read in onPostExecute. Null covers both "no attendee"
	 * and any parser, I/O or SAX failure.
	 */
	Attendee attendeeFound;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanreaderlog);

		GlobalClass v = (GlobalClass) getApplicationContext();
		ActionBar mActionBar = getActionBar();
		// Both gradient stops use the same GlobalClass colour, so the bar is a solid fill.
		mActionBar.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(v.getR(), v.getG(), v.getB()), Color.rgb(v.getR(), v.getG(), v.getB()) }));
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setTitle("Back");
		// The title is read back and wrapped in a white ForegroundColorSpan, which is what makes
		// it white on the coloured bar.
		Spannable text = new SpannableString(mActionBar.getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mActionBar.setTitle(text);

		// Scanning starts immediately; onClickBtnOK restarts it if the user comes back with no
		// result.
		ScanLogin.avviaScansione(this, "");
	}

	public void onClickBtnOK(View view) {
		ScanLogin.avviaScansione(this, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// A null IntentResult means the result did not come from the scanner, so it goes to the
		// superclass. Null contents means an empty or cancelled scan; only a toast is shown and
		// the user stays on this screen.
		if (scanningResult != null) {
			if (scanningResult.getContents() == null) {
				Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
			} else {
				scansione = scanningResult.getContents();
				new findAttendee().execute();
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

	class findAttendee extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ScanCheckBusiness.this, "Finding...", "Please wait...", true);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			GlobalClass globalVariable = (GlobalClass) getApplicationContext();
			try {
				// The request asks for page 1 with limit 1, so at most one match is used. The scan
				// is URL-encoded as UTF-8 so characters such as & or spaces stay inside the q
				// parameter.
				attendeeFound = new AttendeesSingleParser().caricaOrdinata("https://portal.events.example/xml/attendee_research.xml?event_id="
						+ globalVariable.getCodNumEvento() + "&lang=" + globalVariable.getLanguage() + "&page=1&limit=1&q="
						+ URLEncoder.encode(scansione, "UTF-8"), CercaConnessione.isOnline(globalVariable), globalVariable, scansione);
			} catch (ParserConfigurationException e) {
				attendeeFound = null;
			} catch (IOException e) {
				attendeeFound = null;
			} catch (SAXException e) {
				attendeeFound = null;
			}
			// The return value is ignored; onPostExecute decides from attendeeFound alone.
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			dialog.dismiss();
			// Any failure path ends here, and OK backs out of the screen instead of rescanning.
			if (attendeeFound == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScanCheckBusiness.this);
				builder.setMessage("Attention!");
				builder.setTitle("This is not a valid Badge");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int id) {
						onBackPressed();
					}
				});
				builder.create().show();
				return;
			}
			// Fields are copied one by one from Attendee into RelatoreBio, so a new Attendee field
			// reaches VistaRegBusiness only if a line is added here.
			RelatoreBio relato = new RelatoreBio();
			relato.setCodrelgogo(attendeeFound.getCodrelgogo());
			relato.setName(attendeeFound.getName());
			relato.setSurname(attendeeFound.getSurname());
			relato.setCitta(attendeeFound.getCitta());
			relato.setPaese(attendeeFound.getPaese());
			relato.setMail(attendeeFound.getMail());
			relato.setMail_address(attendeeFound.getMail_address());
			relato.setNomeazienda(attendeeFound.getNomeazienda());
			relato.setRuoloazienda(attendeeFound.getRuoloazienda());
			relato.setTelefono(attendeeFound.getTelefono());
			relato.setCellulare(attendeeFound.getCellulare());
			relato.setWeb(attendeeFound.getWeb());
			relato.setTwitter(attendeeFound.getTwitter());
			relato.setFacebook(attendeeFound.getFacebook());
			relato.setLinkedin(attendeeFound.getLinkedin());
			relato.setGoogle(attendeeFound.getGoogle());
			relato.setUrl(attendeeFound.getUrl());
			relato.setAdditionalFields(attendeeFound.getAdditionalFields());

			// codrelgogo valorizzato: VistaRegBusiness lo inserisce come nuovo biglietto
			CellaTabella cella = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
			cella.setRelatorebio(relato);
			Intent intent = new Intent(getBaseContext(), VistaRegBusiness.class);
			intent.putExtra("relatore", cella);
			startActivityForResult(intent, 0);
			// Finishing here means Back from VistaRegBusiness does not return to this scanner
			// screen.
			finish();
		}
	}
}
