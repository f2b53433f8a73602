/*
 * Handles a tap on a home menu button by picking which screen to open, based on the event's access
 * type, the saved login and the button's tag. onClick shows a progress dialog, opens the unlock
 * screen when a private event is still locked, and otherwise starts FillDataTask. The task's
 * doInBackground reads the saved login record and stores a route in gotoM: "guestalert",
 * "meetingauth" or "normal". Its onPostExecute then reads gotoM on the UI thread and dismisses the
 * dialog on every route. The context must be the GlobalClass application object, because every
 * method casts it.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torrovia.parser.attendees.Attendee;

import info.parser.config.Configurazione;
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.SessioneSala;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class ClickBottoneMenu extends FragmentActivity implements  View.OnClickListener{
Context vista;
Activity attivita;
String type = null;
View mainV = null;

String chiave= null;
String objectId= null;
String status= null;
String reason= null;
boolean onLine;
String tag;
String gotoM = "";
 public String m_Text = "";
private ProgressDialog dialog;
Object oggettoChiamata;
Home.ViewHolder holder;
Context context;
public ClickBottoneMenu( String tag, Home.ViewHolder holder,Context context,boolean onLine,Activity attivita) {
        this.tag = tag;
        this.holder = holder;
        this.oggettoChiamata = oggettoChiamata;
       this.context = context;
       this.onLine = onLine;
       this.attivita = attivita;

}


@Override
public void onClick(View v) {
	// The dialog is shown before the lock check, so the locked branch has to dismiss it before
	// opening SchedaSblocco.
	dialog = ProgressDialog.show(attivita, "Loading...",  "Please wait...", true);
	GlobalClass tempAppState = (GlobalClass) context;
	
	Configurazione c = ((GlobalClass) context).configurazione;
	SharedPreferences mSharedPreferences;
	 mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
	// The key is the config link, then "lock", then the event code. A missing key returns "",
	// which counts as locked, and only the exact value "unlock" lets the click through.
	String idutente = mSharedPreferences.getString(c.getLink()+"lock"+tempAppState.getCodNumEvento(), "");
	// The unlock check applies only when the access type is exactly "Private". Any other type goes
	// straight to the background task.
	if(tempAppState.configurazione.getTipoAccesso().equals("Private")){
		
	if (!idutente.equals("unlock")){
		dialog.dismiss();
	    Intent login = new Intent(attivita,SchedaSblocco.class);
		((MainActivity)(Activity)attivita).startActivity(login);
		
	}else{
		new FillDataTask().execute();
	}
	}else{
		new FillDataTask().execute();
	}

	}
/**
 * Reads one serialized logData from the file "loguser" plus the event code in the app's files
 * directory. A missing file, a bad stream header or an OptionalDataException yields an empty
 * record whose loggato is "". An IOException during the read triggers a second read, and if that
 * one fails its exception goes to the caller.
 */
private logData readFromFile() throws OptionalDataException, IOException {
	GlobalClass tempAppState = (GlobalClass) context;
	logData propertyVuota = new logData();

	File file = new File(context.getFilesDir(), "loguser"+tempAppState.getCodNumEvento());
	FileInputStream fileIn = null;
	try {
		fileIn = new FileInputStream(file);
	} catch (FileNotFoundException e1) {
		 propertyVuota.setLoggato("");
		 return propertyVuota;
	}
	ObjectInputStream fileInputStream = null;
	try {
	fileInputStream = new ObjectInputStream(fileIn);
	} catch (StreamCorruptedException e) {
		e.printStackTrace();
		propertyVuota.setLoggato("");
		return propertyVuota;
	} catch (IOException e) {
		e.printStackTrace();
		propertyVuota.setLoggato("");
		return propertyVuota;
	}
	
	
	// Starts as the empty record, so a ClassNotFoundException still returns an object rather than
	// null.
	logData property = propertyVuota;
	try {
		 try {
		property = (logData) fileInputStream.readObject();
		 } catch (OptionalDataException e) {
			 property = propertyVuota; 
				e.printStackTrace();
			} catch (IOException e) {
				// a failed read is retried once
				property = (logData) fileInputStream.readObject();
			}
	} catch (ClassNotFoundException e) {
		e.printStackTrace();
	}
	
	return property;
}
 
/**
 * Raw AsyncTask: doInBackground runs off the UI thread and onPostExecute runs on it. The route is
 * passed between them through the outer field gotoM, not through the returned value.
 */
class FillDataTask extends AsyncTask {
	
    protected Object doInBackground(Object... chiave) {
    	 GlobalClass tempApp = (GlobalClass) context;
    		
	        List<Object> salvati = new ArrayList<>();
	        
	            try {
	            	String codiceEvento = tempApp.getCodNumEvento();
	            	 salvati = (List<Object>) InternalStorage.readObject(context,"preferiti"+codiceEvento);
	            } catch (IOException e) {
				e.printStackTrace();
				
            } catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

						String stato ="";
						 // If readFromFile throws, this fresh logData is kept, and its user
						 // decides the route below.
						 logData propertyLogin = new logData();
						 try {
							 propertyLogin = readFromFile();
						} catch (OptionalDataException e1) {
							e1.printStackTrace();
							
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						 if(propertyLogin!=null){
						String codiceEvento = tempApp.getCodNumEvento();
						// A null user or the user "guest1000" counts as a guest, and any other
						// user counts as logged in. Only tag "13" is routed differently: a guest
						// with tag "13" gets "guestalert", a logged-in user with tag "13" gets
						// "meetingauth", and every other tag gets "normal".
						if(propertyLogin.getUser()!=null){
							if (propertyLogin.getUser().equals("guest1000"))
								stato = "guest";
							else
								stato = "loggato";
						}else{
							stato = "guest";
						}
						
						if (stato.equals("guest")){
							if (tag.equals("13")){
								gotoM = "guestalert";
							}else{
							
							gotoM = "normal";
							}
						}else if (stato.equals("loggato")){
							if (tag.equals("13")){
								gotoM = "meetingauth";
							}else{
							
							gotoM = "normal";
							
							}
						}
					
						
						}else{
							 // Reached only when readFromFile returned null, which happens when
							 // the file holds a serialized null.
							 gotoM = "normal";
							 
						}
	        		
	        		 // onPostExecute ignores this value and reads gotoM instead.
	        		 return true;
    }
    
     

    protected void onPostExecute(Object risultato) {
    	
    	GlobalClass tempAppState = (GlobalClass) context;
    	
    	
    	
    	// Login opens VistaLogin and finishes the calling activity. Cancel only closes the alert
    	// and leaves the user on the current screen.
    	if(gotoM.equals("guestalert")){
    		dialog.dismiss();
    		AlertDialog.Builder builder = new AlertDialog.Builder(attivita);
			builder.setTitle("Attention");
			builder.setMessage("Remember that with Guest Login is not possible for you to use personalized features.");
			builder.setCancelable(true);
			
			builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent login = new Intent(attivita,VistaLogin.class);
					((MainActivity)(Activity)attivita).startActivity(login);
					
					attivita.finish();
				}
				
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			//Creating dialog box
			AlertDialog alert = builder.create();
			alert.show();
    		
    		
    	}
    	if(gotoM.equals("meetingauth")){
    		dialog.dismiss();
    		BottoniBassi booboo = new BottoniBassi();
        	Attendee me = new Attendee();
     		// Looks up the current attendee by the stored user id. A meeting availability of "0"
     		// shows a prompt whose Authorize button opens view "15". Any other value opens view
     		// "13" directly.
     		me =booboo.findAttedeebymail(context,(Activity)attivita,tempAppState.getUserId_2());
    		if(me.getMeetingAv().equals("0")){
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(attivita);
    			builder.setTitle("Attention");
    			builder.setMessage("To make your profile available on Meetings you need to set up meeting availability in your profile under Private area");
    			builder.setCancelable(true);
    			builder.setPositiveButton("Authorize", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					Intent intent = new Intent(context,MainActivity.class);
    				intent.putExtra("prossimavista", "15");
    					((Activity)attivita).startActivityForResult(intent, 0);
    				}
    			});
    			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
    			//Creating dialog box
    			AlertDialog alert = builder.create();
    			alert.show();
    			
    		}else{ 

    			// The tag is already "13" here, because "meetingauth" is chosen only for that tag.
    			tag = "13";
    			Intent intent = new Intent(context,MainActivity.class);
    			intent.putExtra("prossimavista", tag);
    			((Activity)attivita).startActivityForResult(intent, 0);
    		}

    		
    		
    		
    	}
    	if(gotoM.equals("normal")){
    		dialog.dismiss();
    	String codiceEvento = tempAppState.getCodNumEvento();
    	// For event code "166", and for tag "20" on any event, MainActivity opens with the tag and
    	// the game-specific handling below is skipped.
    	if (codiceEvento.equals("166")){
    		Intent intent = new Intent(context,MainActivity.class);
			intent.putExtra("prossimavista", tag);
			((Activity)attivita).startActivityForResult(intent, 0);
    	}else if(tag.equals("20")) {
    		dialog.dismiss();
            Intent intent = new Intent(context,MainActivity.class);
            intent.putExtra("prossimavista", tag);
            ((Activity)attivita).startActivityForResult(intent, 0);
        } else {
    		dialog.dismiss();
    		 SharedPreferences mSharedPreferences;
    		   mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(attivita.getApplicationContext());
    		     // Plan type saved per event under "gametype" plus the event code. It is "" when
    		     // unset.
    		     String tipoPlan = mSharedPreferences.getString("gametype"+codiceEvento, "");
    	if(tag.equals("1")){
			// For tag "1" in a "Game" event, the current session is fetched. If a session exists
			// and the plan is not "collection", it is wrapped in a CellaTabella and opened in
			// SchedaSessione with "primacarta" set, and the caller finishes. In every other case
			// MainActivity opens with the tag.
			if(tempAppState.getTypeEvento().equals("Game")){
				SessioneSala sessione = new ProgrammaParser().findsessionUpdate("", "", false, true,attivita.getApplicationContext());
				if(sessione!=null){
					if(!tipoPlan.equals("collection")){
					CellaTabella sessione1 = new CellaTabella(0, null, null, null, null, null, null, null, null,null);
					sessione1.setSessioneSala(sessione);
					Intent intent = new Intent(context,SchedaSessione.class);
					intent.putExtra("sessione", sessione1);
					intent.putExtra("primacarta", "true");
					((Activity)attivita).startActivityForResult(intent, 0);
					attivita.finish();
					}else{
						Intent intent = new Intent(context,MainActivity.class);
						intent.putExtra("prossimavista", tag);
						((Activity)attivita).startActivityForResult(intent, 0);
					}
				}else{
					Intent intent = new Intent(context,MainActivity.class);
					intent.putExtra("prossimavista", tag);
					((Activity)attivita).startActivityForResult(intent, 0);
				}
				
			}else{
				Intent intent = new Intent(context,MainActivity.class);
				intent.putExtra("prossimavista", tag);
				((Activity)attivita).startActivityForResult(intent, 0);
			}
		}else{
	    	// All remaining tags open MainActivity, with "prossimavista" set to the tag.
	    	Intent intent = new Intent(context,MainActivity.class);
	    	intent.putExtra("prossimavista", tag);
			((Activity)attivita).startActivityForResult(intent, 0);
		  }
    	
   
    	}
    	}
    }

}

}
