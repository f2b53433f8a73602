/*
 * Lets the user edit one text value and hands it back to the calling activity as an activity
 * result. onCreate seeds an EditText from the launching intent's extras, and the send button or
 * the action-bar home button packs the edited text into a result intent. The keys of that result
 * depend on the "addit" extra. The class also has a background task, FillDataTask, that posts the
 * text and object details through tryEvaluate and reads a status and reason from the reply. That
 * task reads the static context and the type, objectId and testo fields, so those must be set
 * before it runs.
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
import android.view.WindowManager;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditFieldProfile extends Activity implements AdapterView.OnItemClickListener  {
	

	CercaConnessione connessione = new CercaConnessione();
	boolean onLine =false;        
	private ProgressBar spinner;
	/**
	 * Snapshot of the EditText contents, taken when the user confirms or goes home; FillDataTask
	 * also sends it as the tweet parameter.
	 */
	String testo = null;
	String objectId = null;
	String field = "";
	CellaTabella cella = null;
	View mainV = null;
	/**
	 * Filled by FillDataTask from the server reply and read in its onPostExecute; they keep their
	 * previous values when the reply is null or holds no object.
	 */
	String status = null;
	String reason = null;
	String type = null;
	/**
	 * typef is the extra key under which the edited text is returned when typea is null or empty;
	 * typea selects the alternative "data" key when non-empty.
	 */
	String typef = "";
	String typea = "";
	/**
	 * Static and set in onCreate; FillDataTask casts it to GlobalClass, so the task depends on
	 * onCreate having run.
	 */
	static Context context;
	private EditText testoMessaggio;
    private Button btn_send;
	
	@Override
	public void onResume()
	{  // After a pause OR at startup
	    super.onResume();
	   
	    GlobalClass configurazione = (GlobalClass)getApplicationContext();
	    configurazione.getConfigurazione();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	 	
	    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	    globalVariable.getConfigurazione();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.editfield);
				
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione configurazione = globalVariable.getConfigurazione();
		
		// Without a loaded configuration the app's launch activity is restarted with CLEAR_TOP
		// instead of building this screen.
		if (configurazione == null)
		{
			Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(i);
		} 
		else
		{
	  	    // The configuration stores colour channels as strings, so a non-numeric value throws
	  	    // NumberFormatException here.
	  	    int r = Integer.parseInt(configurazione.getR());
	  	    int g = Integer.parseInt(configurazione.getG());
	  	    int b = Integer.parseInt(configurazione.getB());
	  	    
	  	    // Both gradient stops are the same colour, which gives the action bar a solid fill.
	  	    GradientDrawable gd = new GradientDrawable(
				    GradientDrawable.Orientation.BOTTOM_TOP,
				    new int[] {Color.rgb(r, g, b), Color.rgb(r, g, b)});
	   	    getActionBar().setBackgroundDrawable(gd);
			getActionBar().setTitle("Edit");
			// The span covers the whole title so it is drawn in white over the coloured bar.
			Spannable text = new SpannableString(getActionBar().getTitle());          
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getActionBar().setTitle(text);
		  		    
			context = getApplicationContext();
			onLine = connessione.isOnline(context); 
			  
			// "messaggio" is the initial text, "field" the result key and "addit" the flag that
			// switches to the "data" key.
			field = (String) getIntent().getSerializableExtra("messaggio");
			typef = (String) getIntent().getSerializableExtra("field");
			typea = (String) getIntent().getSerializableExtra("addit");
			btn_send = (Button) findViewById(R.id.button);
	   	    spinner = (ProgressBar) findViewById(R.id.spinner);
	   	 
	   	    testoMessaggio = (EditText) findViewById(R.id.editText1);
	   	    testoMessaggio.setText(field);
	   	 
	   	 
	     btn_send.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			testo = testoMessaggio.getText().toString();
			Intent returnIntent = new Intent();
			// Example: with addit "x" the result carries additional="1" and data=text; with addit
			// null or "" and field "city" it carries additional="0" and city=text.
			if(typea!= null){
			if(!typea.equals("")){
				returnIntent.putExtra("additional","1");
				returnIntent.putExtra("data",testo);
			}
			else{
				returnIntent.putExtra("additional","0");
				returnIntent.putExtra(typef,testo);
			}
			}
			else{
				returnIntent.putExtra("additional","0");
				returnIntent.putExtra(typef,testo);
			}
			setResult(RESULT_OK, returnIntent); 
			// Hides the soft keyboard before finish() so it does not stay open over the previous
			// screen.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			finish();
		}
	});
}
	
	}
	
	/**
	 * String.valueOf turns null into the text "null" before encoding; if UTF-8 were unsupported
	 * the raw value would be sent unencoded.
	 */
	private static String enc(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}
	
	protected String tryEvaluate(String tipo, String object, String b, String d,
			String w, String f) {

		// Form-encoded body with every variable value escaped by enc; reply is fixed at 1000.
		// Parameter mapping: b is event_id, object is object_id, tipo is object_type, w is tweet,
		// d is lang.
		String postParameters="event_id="+enc(b)+"&reply=1000&object_id="+enc(object)+"&object_type="+enc(tipo)+"&tweet="+enc(w)+"&lang="+enc(d);
          
        URL url;  
        String response = null;
        try{
        	// f supplies the host prefix, so each event posts to its own subdomain.
        	url = new URL("http://"+f+".agenda.example/vote.php");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            OutputStreamWriter wr= new OutputStreamWriter(conn.getOutputStream());
            wr.write(postParameters);
            wr.flush();
            wr.close();
            	  
            InputStreamReader in = new InputStreamReader(conn.getInputStream());            
            BufferedReader bufferedreader = new BufferedReader(in);            
            StringBuilder stringBuilder = new StringBuilder();            
            String stringReadLine = null;
           
            //Read Server Response
            while ((stringReadLine = bufferedreader.readLine()) != null) {
                stringBuilder.append(stringReadLine + "\n");
            }   
            response = (stringBuilder.toString());
            in.close();
            bufferedreader.close(); 
        }catch(IOException e) {
              }
		 // Stays null when opening, writing or reading throws IOException, which FillDataTask
		 // checks before parsing.
		 return response;

	}
	
	/**
	 * Every character in delimiters is a separator and empty tokens are dropped: "a,,b;c" with
	 * ",;" gives ["a","b","c"]. subject must not be null because its length sizes the list.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		ArrayList<String> arrTkn = new ArrayList<String>(subject.length());
		
		while (strTkn.hasMoreTokens())
			arrTkn.add(strTkn.nextToken());

		return arrTkn.toArray(new String[0]);
	
	}
	
	/**
	 * Runs the vote request off the main thread, then reports the server's reason in a toast and
	 * goes back on success.
	 */
	class FillDataTask extends AsyncTask<Object, Integer, Object> {

	     protected Object doInBackground(Object... params) {
	            GlobalClass globalVaribale = (GlobalClass) context;
				String b = globalVaribale.getCodiceEvento();
				String f = globalVaribale.getCodTitEvento() ;
				String d = globalVaribale.getLanguage();
			
			
				//POST REQUEST
              String jsonString12 = tryEvaluate(type,objectId,b,d,testo,f);
      
		             
              if(jsonString12!=null){
            	    // Wrap the first JSON object of the reply in an array
            	    jsonString12 = "{\"risultato\":[" + jsonString12.substring(0, jsonString12.indexOf("}") + 1) + "]}";
                try {
                  JSONObject json12 = new JSONObject(jsonString12);
                  JSONArray arrayItems2 = json12.optJSONArray("risultato");
                  for (int i = 0; i < arrayItems2.length(); i++) {

                    JSONObject jo = arrayItems2.getJSONObject(i);

                    status=jo.optString("status").toString();
                    reason=jo.optString("reason").toString();
                  }
                  
                } catch (JSONException e) {
                  e.printStackTrace();
                }
            }
          return true;        
	     }
	      
	     protected void onPostExecute(Object result) {
	    	 // 4 is View.INVISIBLE.
	    	 spinner.setVisibility(4);
	    	   
	    	 // Comparing from the literal keeps a null status on the failure branch without
	    	 // throwing.
	    	 if("OK".equals(status)){
        		    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
        		    
        		    onBackPressed();
        		}
        		else
        		{Toast.makeText(context, reason,Toast.LENGTH_SHORT).show();}
	    	    
	     }

	   }
	
	@Override
	public void onItemClick(AdapterView<?> unusedParent, View unusedView,
             int position, long unusedId) {
       // Do nothing for now.
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Builds the same result extras as the send button, then leaves through onBackPressed
		// instead of finish().
		if (itemId == android.R.id.home) {
			testo = testoMessaggio.getText().toString();
			
			Intent returnIntent = new Intent();
			setResult(RESULT_OK,returnIntent);
			if(typea!= null){
			if(!typea.equals("")){
				returnIntent.putExtra("additional","1");
				returnIntent.putExtra("data",testo);
			}
			else{
				returnIntent.putExtra("additional","0");
				returnIntent.putExtra(typef,testo);
			}
			}
			else{
				returnIntent.putExtra("additional","0");
				returnIntent.putExtra(typef,testo);
			}
			
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Each ImageButton carries the name of the next view in its tag; clicking opens MainActivity
	 * with that name under "prossimavista", with request code 0.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
	    return new View.OnClickListener() {  
	        public void onClick(View v) {  
	           
	        	GlobalClass globalVaribale = (GlobalClass) getApplicationContext();
	        	int r = globalVaribale.getR();	
	        	int g = globalVaribale.getG();	
	        	int b = globalVaribale.getB();	
	        	String prossima = (String) button.getTag();
	        	// The gray is replaced at once by the theme colour from GlobalClass, so the button
	        	// ends up in the theme colour.
	        	button.setBackgroundColor(Color.LTGRAY);
	        	button.setBackgroundColor(Color.rgb(r,g,b));
	        	System.out.println(prossima);
	        	
	        	Context context2 = getBaseContext();
	    		Intent intento2 = new Intent(context2, MainActivity.class);
	    		intento2.putExtra("prossimavista",prossima);
	    		EditFieldProfile.this.startActivityForResult(intento2, 0);
	    			        
	        }  

	    };  
	}
}
