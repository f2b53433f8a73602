/*
 * Handles the C2DM registration broadcast. When the intent carries a registration id, a background
 * thread reads the event code and language from the application object, stores the id there and
 * POSTs it to a server, while the receiver thread saves the id in the default shared preferences
 * and in a private file. A broadcast that carries only an error is logged and goes no further.
 */
package com.torrovia.main.sento;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class C2DMRegistrationReceiver extends BroadcastReceiver
{
    

 
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action may be null, so equals is called on the literal, not on the action.
        final String action = intent.getAction();
 
        Log.w("C2DM", "Registration Receiver called");
 
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
        {
            Log.w("C2DM", "Received registration ID");
            final String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            
            // the registration id is a credential and is not written to the log
            Log.d("C2DM", "dmControl: registrationId = "+(registrationId != null ? "[received]" : null)+", error = "+error);
            
        	String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            
    		// Only a non-null id leads to sending and saving; an error-only reply stops after the
    		// log line.
    		if (registrationId!=null) {
    			
    			// la richiesta di rete non va fatta sul thread principale del receiver
    			new Thread(new Runnable() {
    				public void run() {
    					// The application context is passed because sendRegistrationIdToServer
    					// casts it to GlobalClass, and it stays valid after onReceive returns.
    					sendRegistrationIdToServer(deviceId, registrationId, context.getApplicationContext());
    				}
    			}).start();
    			
    			// This runs right after the thread starts, so the local save and the network send
    			// run concurrently with no order between them.
    			saveRegistrationId(context,registrationId);
    		}
    		
        }
    }
    
    
    
    private void saveRegistrationId(final  Context context, final String authentication) {

		
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("authentication", authentication);
		// commit writes before returning, so the file below is written only after the preference
		// is stored.
		editor.commit();
		
		writeToFileToken(authentication,context);
	}
    
    // scrittura su token.txt
	private void writeToFileToken(String token1,Context context) {
		try {
			// MODE_PRIVATE replaces any earlier contents, so token.txt holds only the latest id;
			// if writing fails, only a log line is left and the preference stays saved.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("token.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(token1);
			outputStreamWriter.close();
		}
		catch (IOException e) {
		    Log.e("Exception", "File write failed: " + e.toString());
		} 
	}
    
    
    public void sendRegistrationIdToServer(String deviceId, String registrationId, Context context) {
		// Precondition: the application object must be a GlobalClass, or this cast throws.
		GlobalClass gc = (GlobalClass) context;		
		String codiceEvento = gc.getCodiceEvento();
		String codTitEvento = gc.getCodTitEvento();
		gc.setToken(registrationId);
		tryReg(registrationId, codiceEvento, "a", "1", codTitEvento, gc.getLanguage());
	}
    
    /**
     * Values are joined as given, so token "abc", event "E1" and locale "it" give
     * "token=abc&event_id=E1&device=a&logged=1&locale_code=it".
     */
    protected String tryReg(String token, String event_id, String device, String logged, String codTitEvento, String locale) {
	   	 // Create data variable for sent values to server  
	        
	   	 String data = "token="+token
	   			 			+"&event_id="+event_id
	   			 			+"&device="+device
	   			 			+"&logged="+logged
	   			 			+"&locale_code="+locale;
	 
	   	String result = null;
	        try { 
	        	
	        	String urlString = "https://manage.eventhost.example/api/writetoken.php?";

	            // Defined URL  where to send data
	            URL url = new URL(urlString + data);
	 
	            // Send POST data request
	 
	            URLConnection conn = url.openConnection(); 
	            final HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
	            httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpURLConnection.setRequestMethod("POST");
	            // Nothing is written, so the request body is empty and the values reach the server
	            // only through the query string.
	            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
	            wr.flush();
	            wr.close();
	             
	            // Get the server response 
	             
	            InputStream is = conn.getInputStream();
	            InputStreamReader  isr = new InputStreamReader(is);  
	            BufferedReader  reader = new BufferedReader(isr);
	            StringBuilder sb = new StringBuilder();
	    	  
	            String line = null;
	            // Each line gets a trailing newline, so a reply of "OK" yields "OK\n".
	            while ((line = reader.readLine()) != null)
	            {
	                // Append server response in string
	                sb.append(line + "\n");
	            }
	             
	     
	            result = sb.toString();
	            isr.close();
	            reader.close();
	        }
	        catch(IOException e)
	        {
	        }
	        // The result is null when any IOException occurred, otherwise the full response text.
	        return result;
	    }
    
    
    
    
    
    public void createNotification(Context context, String token) {
    }

}
