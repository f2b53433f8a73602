/*
 * Shows a form for sending a message, posts it to an event-specific web endpoint and, once a reply
 * arrives, stores an unlock flag and opens MainActivity. onCreateView checks the configuration,
 * colours the action bar from it, records whether the device is online and wires the send button.
 * A click reads the first text field and runs FillDataTask. The task sends the message through
 * tryEvaluate, reads status and reason from the reply, then writes "unlock" to shared preferences
 * and starts MainActivity. The static context set during view creation is used later by the task
 * and by the toasts.
 */
package com.torrovia.main.sento;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.parser.config.Configurazione;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sblocco extends Fragment implements OnClickListener{

	private EditText testoMessaggio, testoMessaggio2;
	/**
	 * Set in onCreateView to the application context; FillDataTask casts it to GlobalClass, so it
	 * must be set before any click.
	 */
	static Context context;
	private ProgressBar spinner;
	private Button btn_send;
	CercaConnessione connessione=new CercaConnessione();
	View rootView=null;
	/**
	 * Computed once in onCreateView; a click uses this stored value and does not check the
	 * connection again.
	 */
	boolean onLine=false;
	String testo=null,objectId=null;
	CellaTabella cella=null;
	View mainV=null;
	/**
	 * status and reason are overwritten by the background task from the first JSON object in the
	 * reply.
	 */
	String status=null, reason=null, type=null;

	@Override
	public void onResume() {
		super.onResume();
		((GlobalClass) getActivity().getApplicationContext()).getConfigurazione();	
	}
	@Override
	public void onStart() {		
		super.onStart();
		((GlobalClass) getActivity().getApplicationContext()).getConfigurazione();	
	}
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup baseLayout, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.sblocco, baseLayout, false);	
		Configurazione cfg=((GlobalClass) getActivity().getApplicationContext()).getConfigurazione();	
		// With no configuration the app's launch intent is restarted with CLEAR_TOP; the views are
		// not bound and no click listener is set.
		if(cfg==null){
			PackageManager pm =getActivity().getBaseContext().getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
		}else{
			
			//COLORE BARRA CON STILE ACCROCCHIO
			int colR=Integer.parseInt(cfg.getR());
			int colG=Integer.parseInt(cfg.getG());
			int colB=Integer.parseInt(cfg.getB());
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.rgb(colR, colG, colB),Color.rgb(colR, colG, colB)});
			
			getActivity().getActionBar().setBackgroundDrawable(gd);;
			//COLORE BARRA
		
			getActivity().getActionBar().setTitle("Send a Message");
			// The title is wrapped in a span so that its full length is drawn in white.
			Spannable text  = new SpannableString(getActivity().getActionBar().getTitle());
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			getActivity().getActionBar().setTitle(text);
			
			context=getActivity().getApplicationContext();
			onLine=connessione.isOnline(context);
			
			btn_send = (Button)rootView.findViewById(R.id.bottone);
			testoMessaggio = (EditText)rootView.findViewById(R.id.editText1);
			testoMessaggio2 = (EditText)rootView.findViewById(R.id.editText2);
			
			btn_send.setOnClickListener(this);
		}
		
		return rootView;
	}


		/**
		 * Posts a form body to a host named by codiceEvento. It returns the whole reply with "\n"
		 * after each line, or null if any IOException occurs. Only tweet is URL-encoded, so "a b"
		 * becomes "a+b"; the other values go in unchanged.
		 */
		protected String tryEvaluate(String object_type,
								String object_id, String  event_id, String  lang, String tweet,String codiceEvento) {
			String url = "http://"+codiceEvento+".eventvote.example/vote.php";
						String content=null;
			// il testo libero va codificato per il form
			String encodedTweet;
			try {
				encodedTweet = URLEncoder.encode(String.valueOf(tweet), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 is unsupported, the raw text is sent unencoded.
				encodedTweet = String.valueOf(tweet);
			}
			String data="event_id="+event_id+"&reply=1000&object_id="+object_id+"&object_type="+object_type+"&tweet="+encodedTweet+"&lang="+lang;
				
			try {
				// creo la connessione
			      URL myurl = new URL(url);
				  HttpURLConnection con = (HttpURLConnection)myurl.openConnection();
				  con.setDoOutput(true);
				  con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
	              con.setRequestMethod("POST");
	              // mando i parametri
	                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
	                wr.write(data);
	                wr.flush();
	
	                wr.close();
	                // leggo la riposta
	                InputStream stream = con.getInputStream();
	                InputStreamReader isReader = new InputStreamReader(stream);
	                BufferedReader bufReader = new BufferedReader(isReader);
	                String line = "";
	                StringBuilder responseData = new StringBuilder();
	
	                while((line = bufReader.readLine()) != null) {
	                    responseData.append(line + "\n");
	                }
	                content = responseData.toString();
	                isReader.close();
	                bufReader.close();
	
			} catch (IOException e) {
			}
			
			return content;
		}
	
	/**
	 * Splits on any single delimiter character and drops empty tokens, so "a,,b" with "," gives
	 * ["a","b"].
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	    ArrayList<String> arrLis = new ArrayList<String>(subject.length());
	    while (strTkn.hasMoreTokens())  arrLis.add(strTkn.nextToken());    
	    return (String[]) arrLis.toArray(new String[0]);
	}
	
	@Override
	public void onClick(View v) {
		if(onLine){
			this.mainV=v;
			
			// Only the first field's text is sent.
			testo=testoMessaggio.getText().toString();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(testoMessaggio.getWindowToken(), 0);
			// A fresh task is created on each click because an AsyncTask instance can run only
			// once.
			new FillDataTask().execute();
			
		}else{
			Toast.makeText(context, "Oops, you need internet connection to send login.", Toast.LENGTH_SHORT).show();
		}
	}

	class FillDataTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			String risposta="";

			GlobalClass app=((GlobalClass) context);
			String codiceEvento=app.getCodiceEvento();
			String codTitEvento = app.getCodTitEvento();
			String language=app.getLanguage();
			
			// The event code fills the event_id field, while the title code becomes the host name
			// passed as the last argument.
			risposta=tryEvaluate("S", "718", codiceEvento, language ,testo,codTitEvento);
			if(risposta!=null){
				try
	            {
					// il primo oggetto JSON della risposta viene racchiuso in un array
					risposta="{\"risultato\":["+risposta.substring(0, risposta.indexOf("}")+1)+"]}";
					final JSONObject json = new JSONObject(risposta);
	
		            final JSONArray resum = json.optJSONArray("risultato");
		            for (int j = 0; j < resum.length(); j++)
		            {
		            	final JSONObject b = resum.getJSONObject(j);          	
		            	
		            	status     = b.optString("status").toString();		            	
		            	reason    = b.optString("reason").toString();
		            }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
			// Returns true whenever a reply body arrived, even if the JSON failed to parse or
			// status reports an error.
			return risposta != null;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Object result) {

			// If the fragment is no longer attached, the task stops here, because it needs the
			// activity.
			if(getActivity()==null){
				return;
			}
			// messaggio non arrivato (rete o server): niente sblocco
			if(!(Boolean) result){
				Toast.makeText(context, "Oops, Something goes wrong.", Toast.LENGTH_SHORT).show();
				return;
			}
			GlobalClass app=((GlobalClass)getActivity().getApplicationContext());
			
			Configurazione cnf=app.getConfigurazione();
			// The preference file is named after the link and the key adds "lock", so link "abc"
			// gives key "abclock" in file "abc".
			String ch=cnf.getLink()+"lock";
			SharedPreferences sp = getActivity().getSharedPreferences(app.getConfigurazione().getLink(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(ch,"unlock");
			// commit writes synchronously, so the flag is stored before MainActivity starts.
			editor.commit();
			
			Context con = getActivity().getBaseContext();
		
			Intent intent = new Intent(con, MainActivity.class);
			// Starts MainActivity with "prossimavista" set to "0".
			intent.putExtra("prossimavista", "0");
			Sblocco.this.startActivityForResult(intent,0);
		}
	}

}
