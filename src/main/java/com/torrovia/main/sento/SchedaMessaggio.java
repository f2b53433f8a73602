/*
 * Lets the user type a message and posts it, as form data, to a remote vote endpoint tied to
 * either a talk or a room taken from the serialized cell in the intent. onCreate checks the app
 * configuration, tints the action bar, and works out the recipient type and id. The Send button
 * starts FillDataTask only if the device was online when the screen opened. The task calls
 * tryEvaluate and parses the first JSON object of the reply into the status and reason fields.
 * onPostExecute then shows the reason and closes the screen on "OK".
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.parser.config.Configurazione;
import info.parser.programmi.RelazioneProgramma;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// Invia un messaggio a una sala (SaleMessaggio) o a un intervento (SchedaRelazione)
public class SchedaMessaggio extends Activity {
	static Context context;
	private ProgressBar spinner;
	private Button btn_send;
	private EditText testoMessaggio;
	/**
	 * Sampled once in onCreate; the click handler does not check connectivity again.
	 */
	boolean onLine = false;
	/**
	 * type and objectId are set in onCreate and testo on each click, all before the background
	 * task reads them.
	 */
	String testo = null, objectId = null, type = null;
	/**
	 * Written on the background thread and read in onPostExecute; they stay null when no reply
	 * with a '}' arrives.
	 */
	String status = null, reason = null;
	CellaTabella cella = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.editfield);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione configurazione = globalVariable.getConfigurazione();
		// Without a configuration the launcher intent is restarted with CLEAR_TOP, and the return
		// skips all setup that reads conf.
		if (configurazione == null) {
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return;
		}
		// Each colour component is parsed as a decimal int; a non-numeric value throws
		// NumberFormatException here.
		int r = Integer.parseInt(configurazione.getR());
		int g = Integer.parseInt(configurazione.getG());
		int b = Integer.parseInt(configurazione.getB());
		getActionBar().setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) }));
		getActionBar().setTitle("Send a Message");
		// The title is wrapped in a Spannable so one white span covers its full length.
		Spannable text = new SpannableString(getActionBar().getTitle());
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(text);

		context = getApplicationContext();
		onLine = CercaConnessione.isOnline(context);
		cella = (CellaTabella) getIntent().getSerializableExtra("messaggio");

		// destinatario: intervento (I + id dopo "_") oppure sala (L + id del gogomap)
		if (cella.getRelazioneProgramma() != null) {
			RelazioneProgramma rel = cella.getRelazioneProgramma();
			type = "I";
			// Keeps the text after the first underscore, e.g. "ab_123" gives "123"; with no
			// underscore indexOf is -1, so the whole code is kept.
			objectId = rel.getCodrelazgogo().substring(rel.getCodrelazgogo().indexOf("_") + 1);
		} else {
			type = "L";
			// Drops the first character, e.g. "X42" gives "42"; an empty value throws
			// StringIndexOutOfBoundsException.
			objectId = cella.getLuogo().getGogomap().substring(1);
		}

		btn_send = (Button) findViewById(R.id.button);
		spinner = (ProgressBar) findViewById(R.id.spinner);
		testoMessaggio = (EditText) findViewById(R.id.editText1);
		btn_send.setText("Send");
		spinner.setVisibility(View.INVISIBLE);
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onLine) {
					testo = testoMessaggio.getText().toString();
					spinner.setVisibility(View.VISIBLE);
					// A new task is started on every click while online.
					new FillDataTask().execute();
				} else {
					Toast.makeText(context, "You need Internet Connection to send a message", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * POSTs the form body to the event's subdomain and returns the whole reply with each line
	 * ending in "\n", or null if any IOException occurs before the reply is read.
	 */
	protected String tryEvaluate(String type, String objectId, String eventId, String language, String tweet, String subdomain) {
		String responseText = null;
		String encodedTweet;
		try {
			// Only the message text is URL-encoded; if UTF-8 is reported unsupported the raw text
			// is sent instead.
			encodedTweet = URLEncoder.encode(tweet, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedTweet = tweet;
		}
		String data = "event_id=" + eventId + "&reply=1000" + "&object_id=" + objectId + "&object_type=" + type + "&tweet=" + encodedTweet + "&lang=" + language;
		try {
			URL url = new URL("http://" + subdomain + ".eventvote.example/vote.php");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("POST");
			// The body is written and closed before getInputStream, which sends the request and
			// waits for the reply.
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
			responseText = sb.toString();
			rd.close();
		} catch (IOException ioe) {
		}
		return responseText;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class FillDataTask extends AsyncTask<Object, Void, Object> {
		@Override
		protected Object doInBackground(Object... arg0) {
			// The cast holds because context is the application context set in onCreate.
			GlobalClass globalVariable = (GlobalClass) context;
			String risultato = tryEvaluate(type, objectId, globalVariable.getCodiceEvento(), globalVariable.getLanguage(),
					testo, globalVariable.getCodTitEvento());
			// Only text up to the first '}' is parsed, so a reply like
			// {"status":"OK","reason":"Sent"} followed by more lines yields just that object.
			if (risultato != null && risultato.indexOf('}') >= 0) {
				try {
					JSONObject jObj = new JSONObject(risultato.substring(0, risultato.indexOf('}') + 1));
					// optString gives "" for a missing key, so reason becomes empty rather than
					// null when the reply lacks it.
					status = jObj.optString("status");
					reason = jObj.optString("reason");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Object result) {
			spinner.setVisibility(View.INVISIBLE);
			// A null reason means no usable reply arrived, so a generic error text is shown
			// instead.
			Toast.makeText(context, reason == null ? "Oops, Something goes wrong." : reason, Toast.LENGTH_SHORT).show();
			// Only an exact "OK" status closes the screen; any other status leaves the text for
			// editing.
			if ("OK".equals(status)) {
				onBackPressed();
			}
		}
	}
}
