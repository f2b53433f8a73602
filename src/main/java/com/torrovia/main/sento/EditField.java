/*
 * Lets the user edit a text value and returns it to the caller. onCreate fills the field from the
 * "messaggio" extra, and the send button puts the edited text in the result under the key given by
 * the "field" extra, then finishes. With no loaded configuration, the app's launch activity is
 * started instead. tryEvaluate posts a form-encoded vote request and returns the reply text, and
 * FillDataTask runs it in the background, keeps status and reason from the reply's first JSON
 * object, and toasts the reason.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.parser.config.Configurazione;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditField extends Activity implements AdapterView.OnItemClickListener {
	private ProgressBar spinner;
	private Button btn_send;
	/**
	 * A static application context set in onCreate. FillDataTask casts it to GlobalClass and uses
	 * it for toasts, so the task needs onCreate to have reached its configured branch.
	 */
	static Context context;
	private EditText testoMessaggio;
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine=false;
	String testo=null, objectId=null,field="";
	CellaTabella cella = null;
	View mainV =null;
	String status=null;
	String reason=null;
	String type=null;

	
    /**
     * onResume
     */
    @Override
    public void onResume()
    {
    	super.onResume();
    	GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	   	Configurazione configurazione =globalVariable.getConfigurazione();
    }
    /**
     * onStart
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    	GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	   	Configurazione configurazione =globalVariable.getConfigurazione();
    }
    /**
     * onCreate di dettaglio
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		 setContentView(R.layout.editfield);
		 GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		 Configurazione configurazione =globalVariable.getConfigurazione();
		 // Without a configuration the theme cannot be built, so the app's launch intent is
		 // started with FLAG_ACTIVITY_CLEAR_TOP.
		 if (configurazione==null){
			 Context context = getBaseContext();
			 Intent i = context.getPackageManager().
	    	            getLaunchIntentForPackage(context.getPackageName() );
			 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(i);
		 }else{
		    // Colour channels are stored as strings, so a non-numeric value throws
		    // NumberFormatException.
		    int r=Integer.parseInt(configurazione.getR());
		    int g=Integer.parseInt(configurazione.getG());
		    int b=Integer.parseInt(configurazione.getB());
		    
		     GradientDrawable gd1 = new GradientDrawable(
		       GradientDrawable.Orientation.BOTTOM_TOP,
		       new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b) });
		     getActionBar().setBackgroundDrawable(gd1);
		     getActionBar().setTitle("Edit");
		     Spannable text = new SpannableString(getActionBar().getTitle());
		     text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		     getActionBar().setTitle(text);
		    context=getApplicationContext();
		    onLine=connessione.isOnline(context);
		    field=(String) getIntent().getSerializableExtra("messaggio");
		    // Declared final so the send listener below can capture the result key.
		    final String typef=(String) getIntent().getSerializableExtra("field");
		    btn_send=(Button) findViewById(R.id.button);
			spinner=(ProgressBar)findViewById(R.id.spinner);
			testoMessaggio=(EditText)findViewById(R.id.editText1);
			testoMessaggio.setText(field);
		    btn_send.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// Also saved in the field, where FillDataTask reads it as the tweet.
		    	testo=testoMessaggio.getText().toString();
		    	Intent returnIntent = new Intent();
		    	// The caller reads the edited text back under the key it passed as "field".
		    	// RESULT_OK is set before finish so that the result reaches the caller.
		    	returnIntent.putExtra(typef,testo);
		    	setResult(RESULT_OK,returnIntent);
		    	finish();
		    }
		    });
		 }
    }
    /**
     * tryEvaluate
     * @param type
     * @param objectId
     * @param eventId
     * @param language
     * @param tweet
     * @param subdomain
     * @return
     */
    protected String tryEvaluate(String type,String objectId, String eventId, String language, String tweet, String subdomain)  {
	    // Stays null when any IOException occurs, including an HTTP error status, which makes
	    // getInputStream throw.
	    String responseText = null;
	    try {
	        // The reply parameter is fixed at 1000, and every other parameter goes through enc, so
	        // a tweet of "a b" is sent as "a+b".
	        String data = "event_id="+enc(eventId)+"&reply=1000"+"&object_id="+enc(objectId)+"&object_type="+enc(type)+"&tweet="+enc(tweet)+"&lang="+enc(language);
	        // The subdomain argument is prefixed to the fixed vote host.
	        URL url = new URL("http://"+subdomain+".eventvote.example/vote.php");
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();           
	        conn.setDoOutput(true);
	        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");   
	        conn.setRequestMethod("POST");
	        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	        wr.write( data );
	        wr.flush();
	        wr.close();
	        InputStreamReader in = new InputStreamReader(conn.getInputStream());
	        BufferedReader rd = new BufferedReader(in);
	        StringBuilder sb = new StringBuilder();
	        String line;
	        while ((line = rd.readLine()) != null) {
	           // Each line gets a "\n" appended, so a reply of "a" then "b" yields "a\nb\n".
	           sb.append(line+"\n");
	        }
	        responseText = sb.toString();
	        in.close();
            rd.close();
	    } catch( IOException ioe) {
	    }
		return responseText;
	}
    /**
     * String.valueOf turns null into the text "null", so enc(null) sends "null" rather than
     * throwing.
     */
    private static String enc(String value) throws UnsupportedEncodingException {
	    return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
    /**
     * SplitUsingTokenizer
     * @param subject
     * @param delimiters
     * @return
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	     StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	     ArrayList<String> arrLis = new ArrayList(subject.length());
	     while(strTkn.hasMoreTokens())
   	      arrLis.add(strTkn.nextToken());
	     return (String[]) arrLis.toArray(new String[0]);
	}
    /**
     * onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            
            case android.R.id.home:
            	// The home arrow acts like Back, so unless a result was set the caller gets
            	// RESULT_CANCELED.
            	onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }    
    /**
     * onItemClick
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	/**
     * getOnClickDoSomething
     * @param b
     * @return
     */
    View.OnClickListener getOnClickDoSomething(final ImageButton b) {
		  return new View.OnClickListener() { 
		   public void onClick(View v) {
		    
				   GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				   int r =globalVariable.getR();
				   int g =globalVariable.getG();
				   int blue=globalVariable.getB();
					
				   String valore = (String) b.getTag();
				   b.setBackgroundColor(Color.LTGRAY);
				   b.setBackgroundColor(Color.rgb(r, g, blue));
				
					 System.out.println(valore);	
					 Context context      = getBaseContext();
					 
					 Intent cnlIntent = null; 
					 cnlIntent = new Intent(context,MainActivity.class);
					 cnlIntent.putExtra("prossimavista", valore);
					 startActivityForResult(cnlIntent, 0);		    		   
		   }
		  };
		 }
    /**
     * doInBackground posts the vote using the shared fields and fills status and reason, and
     * onPostExecute then reads them on the main thread.
     */
    class FillDataTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... arg0) {

		   	GlobalClass globalVariable = (GlobalClass) context;
		    String codiceEvento =	globalVariable.getCodiceEvento();
		    String codTitEvento =	globalVariable.getCodTitEvento();
		    
		   	String language =	globalVariable.getLanguage();
		   	
		    // codTitEvento becomes the host subdomain and testo the tweet text; type and objectId
		    // are sent as they stand in the fields.
		    String risultato = tryEvaluate(type,objectId,codiceEvento,language,testo,codTitEvento);
		    if (risultato!=null){
				   try {
				   		 // Wrap the first JSON object of the reply in an array
				   		 int cutAt=risultato.indexOf('}');
				    	 // For example, the reply {"status":"OK","reason":"done"} becomes
				    	 // {"risultato":[{"status":"OK","reason":"done"}]}. With no '}' in the
				    	 // reply, cutAt is -1, the substring is empty and the array is empty, so
				    	 // status and reason are left unchanged.
				    	 risultato="{\"risultato\":["+risultato.substring(0,cutAt+1)+"]}";
				    	 JSONObject jObj = new JSONObject(risultato);
				    	 JSONArray elenco = jObj.optJSONArray("risultato");
					     for(int i = 0 ; i < elenco.length(); i++) {
					            JSONObject jsonChildNode1 = elenco.getJSONObject(i);
					            // optString yields "" when a key is missing, and the array holds
					            // at most one object, so these take that object's values.
					            status=jsonChildNode1.optString("status").toString();
								reason=jsonChildNode1.optString("reason").toString();
					     }
					  	           
					    } catch (JSONException e) {
					            // A parse failure is only printed, so status and reason keep their
					            // earlier values.
					            e.printStackTrace();
					    }
		      }
				// The result is always true and onPostExecute does not read it.
				return true;

		}
		
		@Override
		protected void onPostExecute(Object elenco) {
	    	spinner.setVisibility(View.INVISIBLE);
	    	// "OK".equals tolerates a null status. On success the reason is shown and the screen
	    	// closes; otherwise the reason is only shown.
	    	if ("OK".equals(status)){
	    		Toast.makeText(context, reason,Toast.LENGTH_SHORT).show();
	    		onBackPressed();
	    	}else{
	    		Toast.makeText(context, reason,Toast.LENGTH_SHORT).show();
	    	}
	    }
	}
}
