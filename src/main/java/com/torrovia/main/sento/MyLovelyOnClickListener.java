/*
 * Lets a user rate a programme item or a session once, using a row of five stars. onClick works
 * out the kind of the rated object ("I" or "S") and its numeric id. It then looks in internal
 * storage for an earlier rating of that object in the current event. If there is none and the
 * device is online, it starts FillDataTask. The task posts the rating through tryEvaluate on a
 * background thread and reads status and reason from the reply; on the UI thread it then colours
 * the stars and stores the rating, so later clicks are refused. The fields type, objectId, chiave,
 * status and reason carry state from onClick to the task, and from its background step to its UI
 * step.
 */
package com.torrovia.main.sento;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLovelyOnClickListener extends FragmentActivity implements View.OnClickListener {
	/**
	 * Rating value: sent to the server as "value" and stored after success. The star painting
	 * reacts only to "1" through "5".
	 */
	String tag;
	SchedaRelazione.ViewHolder holder;
	/**
	 * Treated as a RelazioneProgramma when it is one; in every other case onClick casts it to
	 * SessioneSala.
	 */
	Object oggettoChiamata;
	Context context;
	Context vista;
	String type=null;
	View mainV=null;
	String chiave=null;
	String objectId=null;
	String status=null;
	String reason = null;
	private ProgressDialog dialog;
	boolean onLine;
 
	/**
	 * Only stores its arguments. The onLine passed here is replaced by a fresh connectivity check
	 * on every click.
	 */
	public MyLovelyOnClickListener(String tag, SchedaRelazione.ViewHolder holder, Object oggettoChiamata, Context context, boolean onLine) {
	    this.tag=tag;
	    this.holder=holder;
	    this.oggettoChiamata=oggettoChiamata;
	    this.context=context;
	    this.onLine=onLine;
	}
	
	public void onClick(View v) {

		//RICAVO TIPO
		GlobalClass myApp = (GlobalClass) context;
		String codNumEv=myApp.getCodiceEvento();
		type=null;
		objectId=null;
		mainV=v;
    	String language = myApp.getLanguage();
        if (oggettoChiamata instanceof RelazioneProgramma) {
        	type="I";
        	RelazioneProgramma rP=(RelazioneProgramma) oggettoChiamata;
        	// The id is the part after the first underscore. For example, "abc_42" gives index 3
        	// and objectId "42". With no underscore, indexOf returns -1 and substring(0) keeps the
        	// whole code.
        	int index=rP.getCodrelazgogo().indexOf("_");
        	objectId=rP.getCodrelazgogo().substring(index+1);
        } else {
        	type="S";
        	SessioneSala sS=(SessioneSala) oggettoChiamata;
        	int index=sS.getCodsessgogo().indexOf("_");
        	objectId=sS.getCodsessgogo().substring(index+1);
        }
        // Key such as "I42". The event number code is appended on both read and write, so the same
        // object can be rated once per event.
        chiave = type+objectId;
        
        // Stays empty when the read throws, which is what lets a first rating go ahead.
        String evaluate = "";

        try {
        	// leggo la valutazione memorizzata su base file
    		evaluate = (String) InternalStorage.readObject(context, chiave+myApp.getCodNumEvento());
    	} catch(IOException e) {
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    	}
    	
    	CercaConnessione conn = new CercaConnessione();
    	onLine=false;
    	onLine=conn.isOnline(context);
        // A non-empty stored value means this object was already rated for this event, so no
        // request is sent.
        if (evaluate.equals("")) {
        	if (onLine) {
                    // Hidden again in onPostExecute once the request has finished.
                    holder.spinner.setVisibility(ProgressBar.VISIBLE);
        	new FillDataTask().execute();
            } else {
            	Toast.makeText(context, "You need Internet Connection to evaluate this..", Toast.LENGTH_SHORT).show();
            }
        } else {
        	Toast.makeText(context, "Only one Evaluation", Toast.LENGTH_SHORT).show();
        }
    
        
    }
	
	/**
	 * Builds a form-encoded body and POSTs it to a host whose first label is codtitevento. Returns
	 * the whole reply with a newline after every line, or null if any IOException occurs.
	 */
	protected String tryEvaluate(String type, String objectId, String codicEvento, String language, String tag, String codtitevento) {
		String data  =  "event_id="+codicEvento+"&object_id="+objectId+"&object_type="+type+"&value="+tag+"&lang="+language;
		String result = null;
        try {
    		URL url = new URL("http://"+codtitevento+".eventrating.example/rate.php");
    		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    		conn.setDoOutput(true);
    		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		conn.setRequestMethod("POST"); 
    		OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
    		wr.write(data);
    		wr.flush();
    		wr.close();
    		InputStreamReader isr = new InputStreamReader(conn.getInputStream());
        	BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                    sb.append(line+"\n");
            }
            result = sb.toString();
            isr.close();
            br.close();
        } catch(IOException exception) {
        }
        return result;
    }
	
	// Async task, invia la valutazione al server e ne legge l'esito
    class FillDataTask extends AsyncTask<Object, Void, Object> {

    	@Override
    	protected Object doInBackground(Object... params) {
    		GlobalClass myApp = (GlobalClass) context;
            String codicEvento=myApp.getCodiceEvento();
            String codtitevento=myApp.getCodTitEvento();
            String language=myApp.getLanguage();
    		
    		String xml = tryEvaluate(type,objectId,codicEvento,language,tag,codtitevento);
    		if (xml != null) {
    			try {
    				// Keeps the text up to and including the first closing brace, which drops
    				// trailing newlines and anything after the first object. With no brace,
    				// indexOf gives -1 and the result is empty.
    				xml=xml.substring(0, xml.indexOf("}")+1);
    				// Wrapping the text as an array lets the loop read it. For example,
    				// {"status":"OK","reason":"Thanks"} becomes one element, while an empty text
    				// gives an empty array and leaves status and reason as they were.
    				xml="{\"risultato\":["+xml+"]}";
    				JSONObject O=new JSONObject(xml);
    				JSONArray O2=O.optJSONArray("risultato");
    				for(int i=0;i<O2.length();i++)
                    {
                            JSONObject object=O2.getJSONObject(i);
                            // Prendo gli attributi
                            status=object.optString("status").toString();
                            // optString yields an empty string for a missing key rather than
                            // throwing.
                            reason=object.optString("reason").toString();
                      }
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}

    		}
    		// The return value is ignored; onPostExecute reads the status and reason fields
    		// instead.
    		return true;
    	}

    	@Override
    	protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground, so the holder views may be touched here.
            holder.spinner.setVisibility(ProgressBar.INVISIBLE);
            View mV=mainV;
    		// Se lo status è OK coloro le stelline fino al voto dato
            if ("OK".equals(status)) {
            	// Stars up to the rating get stella_sel and the rest get stella_vuo. For example,
            	// tag "3" fills stars one to three and empties four and five.
            	if (tag.equals("1")) {
            		holder.stella1.setImageResource(R.drawable.stella_sel);
            		holder.stella2.setImageResource(R.drawable.stella_vuo);
            		holder.stella3.setImageResource(R.drawable.stella_vuo);
            		holder.stella4.setImageResource(R.drawable.stella_vuo);
            		holder.stella5.setImageResource(R.drawable.stella_vuo);
            	}
    			if (tag.equals("2")) {
    				holder.stella1.setImageResource(R.drawable.stella_sel);
            		holder.stella2.setImageResource(R.drawable.stella_sel);
            		holder.stella3.setImageResource(R.drawable.stella_vuo);
            		holder.stella4.setImageResource(R.drawable.stella_vuo);
            		holder.stella5.setImageResource(R.drawable.stella_vuo);
    			}
    			if (tag.equals("3")) {
    				holder.stella1.setImageResource(R.drawable.stella_sel);
            		holder.stella2.setImageResource(R.drawable.stella_sel);
            		holder.stella3.setImageResource(R.drawable.stella_sel);
            		holder.stella4.setImageResource(R.drawable.stella_vuo);
            		holder.stella5.setImageResource(R.drawable.stella_vuo);
    			}
    			if (tag.equals("4")) {
    				holder.stella1.setImageResource(R.drawable.stella_sel);
            		holder.stella2.setImageResource(R.drawable.stella_sel);
            		holder.stella3.setImageResource(R.drawable.stella_sel);
            		holder.stella4.setImageResource(R.drawable.stella_sel);
            		holder.stella5.setImageResource(R.drawable.stella_vuo);
    			}
    			if (tag.equals("5")) {
    				holder.stella1.setImageResource(R.drawable.stella_sel);
            		holder.stella2.setImageResource(R.drawable.stella_sel);
            		holder.stella3.setImageResource(R.drawable.stella_sel);
            		holder.stella4.setImageResource(R.drawable.stella_sel);
            		holder.stella5.setImageResource(R.drawable.stella_sel);
    			}
    			
    			try {
    				GlobalClass myApp = (GlobalClass) context;
    				String num=myApp.getCodNumEvento();
    				// Saving under the same key that onClick reads makes the next click on this
    				// object show "Only one Evaluation".
    				InternalStorage.writeObject(context, chiave+num, tag);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                 
    		} else {
    			// Shown when the status is not "OK". reason holds whatever the last parsed reply
    			// on this listener gave, or null if none was parsed.
    			Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
    		}
    	}
    }
}
