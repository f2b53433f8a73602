/*
 * Shows a three-row form (date, location, topic) for requesting a meeting or updating an existing
 * one, and posts it to a server as a hand-built multipart/form-data request. onCreate resets the
 * shared Meeting, copies location and datetime from a Meeting passed in the intent if there is
 * one, and starts FillDataTask, whose onPostExecute builds the three cells and binds
 * TabellaAdapter. Tapping a row opens DateTimer or EditField with request code 0, and
 * onActivityResult writes the returned extras into the row TextViews captured by getView and into
 * the shared Meeting. The save action runs SendigData, which calls uploadFileToServer against a
 * create or an update endpoint depending on whether a Meeting was passed in. Static fields carry
 * the state that the static upload method reads.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.Meeting.Meeting;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.speaker.Relatore;
import com.torrovia.parser.speaker.RelatoriParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.config.Configurazione;
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.RelazioneProgramma;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Hosts the form as a ListActivity; rows react through onListItemClick and through click listeners
 * set on each row's value TextView in getView.
 */
public class MeetingAsk extends ListActivity implements AdapterView.OnItemClickListener  {		


	/**
	 * Static reference set in onCreate, so it points at the most recently created instance.
	 */
	static Activity attivita;

	/**
	 * Meeting being edited. It is replaced with empty strings on every onCreate, filled by
	 * onActivityResult, and read by getView and uploadFileToServer.
	 */
	static Meeting theMeeting;
 	/**
 	 * Meeting from the "meeting" extra. Null means a new request: create endpoint, editable date
 	 * and location, recipient taken from codRecipient. Non-null means update mode: update
 	 * endpoint, read-only location, recipient set to the meeting's sender.
 	 */
 	static Meeting theMeetingS;
 	/**
 	 * Holds the last Intent launched for a result, shared by the menu handler, onListItemClick and
 	 * the row click listeners.
 	 */
 	public Intent cnlIntent = null;
    //------------------------------connessione----------------------------------
	CercaConnessione connessione = new CercaConnessione(); boolean onLine = false;
	//------------------------------FINE connessione-----------------------------
	static Context context;
	/**
	 * Set to "ok" by uploadFileToServer once any response code is read. Being static it outlives
	 * the instance and makes the home button open MainActivity instead of going back.
	 */
	static String updateStatus;
	
	/**
	 * statusM comes from the "status" extra and is sent only in update mode; codRecipient comes
	 * from the "relatore" extra and is used only in create mode.
	 */
	static String statusM, codRecipient="";
	/**
	 * Lists created empty here; only listaCelle is filled in this class.
	 */
	List<CellaTabella> listaCercap = new ArrayList<CellaTabella>();
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	
	GlobalClass configurazione = null;
	

	 @Override
	public void onResume() {
		 super.onResume();
		 GlobalClass global = (GlobalClass) getApplicationContext();
		 Configurazione appstart = global.getConfigurazione();
		}
	 
	 ImageView headerimage = null;
	 File mediaStorageDir = null;
	 Bitmap imageB = null;
	 Bitmap capturedImage = null;
	 RelatoreBio aRelatoreBio = null;
	 InputStream is;
	 private int lastFocussedPosition = -1;

	 /**
	  * Request code 0 is shared by the DateTimer and EditField launches, so each extra is checked
	  * on its own and only the fields the child returned are changed.
	  */
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {

		  super.onActivityResult(requestCode, resultCode, data);
		  
		  if (requestCode == 0) {
		    if (resultCode == RESULT_OK) {
			  // Each value goes both to the visible TextView and to theMeeting, because the save
			  // validation reads the TextViews while the upload reads theMeeting. The field
			  // references are null until getView has drawn their row.
			  if (data.getStringExtra("Datetime") != null) {
				 datetimeField.setText(data.getStringExtra("Datetime")); 
				 theMeeting.setDatetime(data.getStringExtra("Datetime"));
			  }
			  if (data.getStringExtra("location") != null) {
				  locationField.setText(data.getStringExtra("location"));
				  theMeeting.setLocation(data.getStringExtra("location"));   
			  }
			  
			  if (data.getStringExtra("topic") != null) {
				  topicField.setText(data.getStringExtra("topic"));
				  theMeeting.setSubject(data.getStringExtra("topic")); 
			  }
		    }
		  }
		  
		}
	

/**
 * Paired with reportActivityStop in onStop, so analytics records the activity as visible only
 * between these two calls.
 */
@Override
public void onStart() {
    super.onStart();
	 GlobalClass global = (GlobalClass) getApplicationContext();
	 Configurazione appstart = global.getConfigurazione();
     GoogleAnalytics.getInstance(this).reportActivityStart(this);

}

@Override
public void onStop() {
    super.onStop();
    // Stop the analytics tracking
    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    
}

	/**
	 * Order matters: theMeeting is reset before the extras are copied, and the progress dialog
	 * must exist before FillDataTask runs, since its onPostExecute dismisses it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		GlobalClass global = (GlobalClass) getApplicationContext();
		 // Row colour fields taken from the application object; getView reads gc.getR/G/B directly
		 // rather than these fields.
		 RED = global.getR();
		 GREEN = global.getG();
		 BLUE = global.getB();
		 global.getCodNumEvento();
		 attivita = this;
		final Configurazione appstart = global.getConfigurazione();
		// Resets the static Meeting to empty strings, so a value left over from a previous
		// instance is not shown and getters return "" instead of null.
		theMeeting = new Meeting();
		theMeeting.setLocation("");
		theMeeting.setDatetime("");
		theMeeting.setSubject("");
	   	 // Image options with the cell background colour as placeholder for loading, empty URI and
	   	 // failure, cached in memory and on disk, and a rounding radius of 0.
	   	 options = new DisplayImageOptions.Builder()
	    		.showImageOnLoading(R.color.sfondo_cella)
	    		.showImageForEmptyUri(R.color.sfondo_cella)
	    		.showImageOnFail(R.color.sfondo_cella)
	    		.cacheInMemory(true)
	    		.cacheOnDisk(true)
	    		.considerExifParams(true)
	    		.displayer(new RoundedBitmapDisplayer(0))
	    		.build();
	   	 
	   	setContentView(R.layout.schedarelatore);
		
	   	
		// With no configuration the app's launch activity is restarted with CLEAR_TOP and the list
		// is never filled; the title code after the else still runs.
		if (appstart == null) {
		    Intent LaunchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(LaunchIntent);
		} else {
			
		// Colour components are stored as strings; a non-numeric value throws
		// NumberFormatException here. Both gradient stops are the same colour, so the action bar
		// ends up a flat fill.
		int Sfondo1R = Integer.parseInt(appstart.getR());
		int Sfondo1G = Integer.parseInt(appstart.getG());
		int Sfondo1B = Integer.parseInt(appstart.getB());
		int sfondo[] = {Color.rgb(Sfondo1R, Sfondo1G, Sfondo1B), Color.rgb(Sfondo1R, Sfondo1G, Sfondo1B)};
		      GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, sfondo);
		      getActionBar().setBackgroundDrawable(grad);
		// Static application context, later cast to GlobalClass by the static uploadFileToServer
		// and by both AsyncTasks.
		context = this.getApplicationContext();
        onLine = connessione.isOnline(context);
        
        codRecipient = (String) this.getIntent().getSerializableExtra("relatore");
        theMeetingS = (Meeting) this.getIntent().getSerializableExtra("meeting");
        statusM = (String) this.getIntent().getSerializableExtra("status");
        // In update mode only location and datetime are copied; the subject stays "" until the
        // user edits it.
        if (theMeetingS !=null) {
        	theMeeting.setLocation(theMeetingS.getLocation());
    		theMeeting.setDatetime(theMeetingS.getDatetime());
        }
        
		  // Dismissed by FillDataTask.onPostExecute once the adapter is set.
		  dialog = ProgressDialog.show(MeetingAsk.this, "Loading...",
			        "Please Wait ...", true);
		
		global = (GlobalClass) getApplication();
		 
		// setto tracker per GAnalytics
	    try {

	        // Screen name is the event number followed by "-Speaker: ". Any failure here only
	        // shows a toast, so onCreate goes on to start the task.
	        Tracker t = global.getDefaultTracker();

	        t.setScreenName(global.getCodNumEvento() + "-Speaker: ");
	        t.send(new HitBuilders.ScreenViewBuilder().build());

	    } catch (Exception e) {
	            Toast.makeText(getApplicationContext(), "Error"+e.getMessage(),
					    Toast.LENGTH_LONG).show();

	    } 
	    
	    
	    new FillDataTask().execute();	 
		
	
		} //else dello start
		
		// The whole title, "Back", is covered by a white ForegroundColorSpan (from 0 to its
		// length).
		getActionBar().setTitle("Back");
		Spannable spanTitle = new SpannableString(getActionBar().getTitle());
		spanTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		getActionBar().setTitle(spanTitle);
}  // onCreate
	
	
	/**
	 * Splits on any character in delimiters and skips empty tokens, e.g. "a,,b" with "," gives
	 * {"a","b"}. The list capacity is the subject length; a null subject throws.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) 
	{
	 StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	 ArrayList<String> arrLis = new ArrayList<String>(subject.length());  

	 while(strTkn.hasMoreTokens())
	  arrLis.add(strTkn.nextToken());

	 return arrLis.toArray(new String[0]);
	}

	TextView datetimeField = null;
	
	TextView locationField = null;
	
	TextView topicField = null;
	
	private Uri mImageCaptureUri;
	
	/**
	 * Appends the data, location and topic cells in that order, so positions 0, 1 and 2 match
	 * those types in onListItemClick and getView. It also sets TYPE_MAX_COUNT to 3. Each call
	 * appends three more cells, and it always returns "ok".
	 */
	private String creaListaCelle() {
		configurazione = (GlobalClass) this.getApplicationContext();
	
		CellaTabella sezione = new CellaTabella(0, null, null, null, null, null, null, null, null,
				null, null);
		sezione.setTipoCella("data");
		sezione.setClickType("no");
		listaCelle.add(sezione);
		CellaTabella dati = new CellaTabella(0, null, null, null, null, null, null, null, null,
				null, null);
		dati.setTipoCella("location");
		dati.setClickType("no");
		listaCelle.add(dati);
		CellaTabella dati2 = new CellaTabella(0, null, null, null, null, null, null, null, null,
				null);
		dati2.setTipoCella("topic");
		dati2.setClickType("no");
		listaCelle.add(dati2);

 		// Must run before setListAdapter, since the adapter's getViewTypeCount returns this field
 		// and its initial value is -1.
 		TYPE_MAX_COUNT = 3; 
		return "ok";
	}

	static CellaTabella cella = null;

	
	/**
	 * Starts the camera app asking it to write the photo to a new file URI, with request code 100.
	 */
	public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mImageCaptureUri = Uri.fromFile(getOutputMediaFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
 
        startActivityForResult(intent, 100);
	}
	
	/**
	 * Builds a path under the public Pictures directory, in a "CameraDemo" folder, named "IMG_"
	 * plus a yyyyMMdd_HHmmss timestamp plus ".jpg". It returns null if the folder cannot be
	 * created; the file itself is not created here.
	 */
	private File getOutputMediaFile(){
	    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), "CameraDemo");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("CameraDemo", "failed to create directory");
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	    "IMG_"+ timeStamp + ".jpg");
	    return mediaFile;
	}
	EditText locationEdit = null;
	EditText subjectEdit = null;


	/**
	 * Adds the profile_menu items, including action_save and action_send, to the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The home case has no break or return, so execution falls through to the item-id checks
        // below, which do not match android.R.id.home, and ends in super.onOptionsItemSelected.
        case android.R.id.home:
        	if (updateStatus != null) {
        		// After a server response, home opens MainActivity with "prossimavista" set to
        		// "13"; otherwise it behaves like the back key.
        		if (updateStatus.equals("ok")) {
        	        cnlIntent = new Intent(context,
        	                MainActivity.class);
        	        cnlIntent.putExtra("prossimavista", "13");
        	        startActivityForResult(cnlIntent, 0);
        		
        		} else {
        			onBackPressed();
        		}
        	   
        	} else {
        		onBackPressed();
        	}
        }
	   // Requires all three rows to be filled before showing a progress dialog that
	   // SendigData.onPostExecute dismisses.
	   if (item.getItemId() == R.id.action_save) { 
		   if (datetimeField.getText().equals("") || locationField.getText().equals("") || topicField.getText().equals("")) {
			   Toast.makeText(this, "All Fields Required",
					   Toast.LENGTH_LONG).show();
		  } else {
		   	   dialog = ProgressDialog.show(MeetingAsk.this, "Loading...",
				       "Please wait...", true);
		    new SendigData().execute();
		  }
	       return true;
	   }
	   // Consumed here, so the item is not passed on to super.
	   if (item.getItemId() == R.id.action_send) { 
	       return true;
	   } 
       return super.onOptionsItemSelected(item);
    } // onOptionsItemSelected


	
	/**
	 * Writes the multipart body by hand with boundary "*****". Each part is a separator line,
	 * Content-Disposition, Content-Type and Content-Length headers, a blank line, and the value
	 * followed by CRLF. The parts go in this order: token, then status and meeting_id in update
	 * mode, then push_event_id, subject, location, event_id, sender_id, recipient_id and datetime.
	 * Returns "true" for HTTP 200, "false" for another code, and "error" if anything throws.
	 */
	public static String uploadFileToServer(String puppaImmagine, String urlbase) {
		
		Context context = MeetingAsk.context;
		 GlobalClass gc = (GlobalClass) context;
		 String srcPath = puppaImmagine;
			 int serverResponseCode = 0;
			
			FileInputStream fileInputStream = null;
			
			HttpURLConnection conn = null;
			
			
			String serverResponseMessage = "";
			String resultCaricaFile = null;
			
		        String lineEnd = "\r\n";
		        String twoHyphens = "--";
		        String boundary =  "*****";
		        try
		        {     
		            // srcPath only decides whether a FileInputStream is opened; that stream is
		            // closed after the response code is read.
		            if (srcPath!=null) {
		            	fileInputStream = new FileInputStream(new File(srcPath));
		            }
		            URL url = new URL(urlbase);
		            conn = (HttpURLConnection) url.openConnection();
		          
	    
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					// Chunked streaming lets the body be sent without knowing its total length in
					// advance.
					conn.setChunkedStreamingMode(1024);
	                conn.setRequestMethod("POST");
		            conn.setRequestProperty("Connection", "Keep-Alive");
		            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
	
		            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		            dos.writeBytes(twoHyphens + boundary + lineEnd);
		            
		            
		            	 
		             	String stringa = gc.getToken_evento();
		            	
		                 dos.writeBytes("Content-Disposition: form-data; name=\"" + "token" +"\"" + lineEnd);
		                 dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
		                 // writeBytes keeps only the low byte of each char, so Content-Length here
		                 // is the char count. That is correct only for single-byte text; subject
		                 // and location below are written as UTF-8 bytes instead.
		                 dos.writeBytes("Content-Length: " + stringa.length()  + lineEnd);
		                 dos.writeBytes(lineEnd);
		                 dos.writeBytes(stringa + lineEnd);
		                 dos.writeBytes(twoHyphens + boundary + lineEnd);
		                 
		                 // Update mode only: it sends the status extra and the existing meeting
		                 // id.
		                 if (theMeetingS != null) {
			                 String event_id = statusM;
				             dos.writeBytes("Content-Disposition: form-data; name=\"" + "status" +"\"" + lineEnd);
				             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				             dos.writeBytes("Content-Length: " + event_id.length() +lineEnd);

				             dos.writeBytes(lineEnd);
				             dos.writeBytes(event_id + lineEnd);
				             dos.writeBytes(twoHyphens + boundary + lineEnd);
			                 
			                 
			                 
				             event_id = theMeetingS.getMeeting_id();
				             dos.writeBytes("Content-Disposition: form-data; name=\"" + "meeting_id" +"\"" + lineEnd);
				             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				             dos.writeBytes("Content-Length: " + event_id.length() +lineEnd);

				             dos.writeBytes(lineEnd);
				             dos.writeBytes(event_id + lineEnd);
				             dos.writeBytes(twoHyphens + boundary + lineEnd);

			                 
			                 
			             }
		                 
		                 
		             String push_event_id = gc.getEventoNotifica();
	                 dos.writeBytes("Content-Disposition: form-data; name=\"" + "push_event_id" +"\"" + lineEnd);
	                 dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
	                 dos.writeBytes("Content-Length: " + push_event_id.length() +lineEnd);

	                 dos.writeBytes(lineEnd);
	                 dos.writeBytes(push_event_id + lineEnd);
	                 dos.writeBytes(twoHyphens + boundary + lineEnd);
		                 
		             String subject = theMeeting.getSubject();
		             dos.writeBytes("Content-Disposition: form-data; name=\"" + "subject" +"\"" + lineEnd);
		             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
		             // The length is counted in UTF-8 bytes to match what is written, e.g. a
		             // four-letter word with one accented letter is 4 chars but 5 bytes.
		             dos.writeBytes("Content-Length: " + subject.getBytes("UTF-8").length +lineEnd);

		             dos.writeBytes(lineEnd);
		             dos.write((subject + lineEnd).getBytes("UTF-8"));
		             dos.writeBytes(twoHyphens + boundary + lineEnd);

		             
		             String location = theMeeting.getLocation();
		             dos.writeBytes("Content-Disposition: form-data; name=\"" + "location" +"\"" + lineEnd);
		             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
		             dos.writeBytes("Content-Length: " + location.getBytes("UTF-8").length +lineEnd);

		             dos.writeBytes(lineEnd);
		             dos.write((location + lineEnd).getBytes("UTF-8"));
		             dos.writeBytes(twoHyphens + boundary + lineEnd);
		             
		             
		             String event_id = gc.getCodNumEvento();
		             dos.writeBytes("Content-Disposition: form-data; name=\"" + "event_id" +"\"" + lineEnd);
		             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
		             dos.writeBytes("Content-Length: " + event_id.length() +lineEnd);

		             dos.writeBytes(lineEnd);
		             dos.writeBytes(event_id + lineEnd);
		             dos.writeBytes(twoHyphens + boundary + lineEnd);
		             
		      		BottoniBassi blocco = new BottoniBassi();
			        Attendee listaAtt = new Attendee();
		             // Sender id comes from the stored login data obtained through GlobalClass.
		             String sender = gc.getLogData(context).getGogoId();
		             dos.writeBytes("Content-Disposition: form-data; name=\"" + "sender_id" +"\"" + lineEnd);
		             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
		             dos.writeBytes("Content-Length: " + sender.length() +lineEnd);

		             dos.writeBytes(lineEnd);
		             dos.writeBytes(sender + lineEnd);
		             dos.writeBytes(twoHyphens + boundary + lineEnd);
		             
		             // recepient id
		             if (theMeetingS == null) {
				             // Keeps the text after the first "a" and before any next one, e.g.
				             // "a42" splits into {"", "42"} and gives "42". With no "a", index 1
				             // throws and the method returns "error".
				             String recep = codRecipient.split("a")[1];
				             dos.writeBytes("Content-Disposition: form-data; name=\"" + "recipient_id" +"\"" + lineEnd);
				             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
				             dos.writeBytes("Content-Length: " + recep.length() +lineEnd);
		
				             dos.writeBytes(lineEnd);
				             dos.writeBytes(recep + lineEnd);
				             dos.writeBytes(twoHyphens + boundary + lineEnd);
		             } else {
		            	 // When updating, the reply goes back to the meeting's original sender.
		            	 event_id = theMeetingS.getSender_id();
			             dos.writeBytes("Content-Disposition: form-data; name=\"" + "recipient_id" +"\"" + lineEnd);
			             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			             dos.writeBytes("Content-Length: " + event_id.length() +lineEnd);

			             dos.writeBytes(lineEnd);
			             dos.writeBytes(event_id + lineEnd);
			             dos.writeBytes(twoHyphens + boundary + lineEnd);
		             }

			           //datetime
		            String datetime = "";
		                // Create mode parses the displayed date, pattern "d MMM  y - HH:mm" with
		                // two spaces, which must match what DateTimer returns. If parsing fails,
		                // dateUnk stays null, format throws, and the result is "error".
		                if (theMeetingS == null) {
					         String inputString = theMeeting.getDatetime();

					         SimpleDateFormat format = new SimpleDateFormat("d MMM  y - HH:mm");
					         Date dateUnk = null;
					         try {
					            dateUnk = format.parse(inputString);
					         } catch (ParseException e) {
					            e.printStackTrace();
					         }
					         // The server form is yyyy-MM-dd_HH:mm:ss, with an underscore between
					         // the date and the time.
					         SimpleDateFormat sdfdate2 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

   			                datetime =  sdfdate2.format(dateUnk);
                } else {
                	 // Update mode sends the datetime stored in the received meeting, reparsed
                	 // from "yyyy-MM-dd HH:mm:ss", not the value held in theMeeting.
                	 String inputString = theMeetingS.getDatetime();

			         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			         Date dateUnk = null;
			         try {
			            dateUnk = format.parse(inputString);
			         } catch (ParseException e) {
			            e.printStackTrace();
			         }
			         SimpleDateFormat sdfdate2 = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");

				         datetime =  sdfdate2.format(dateUnk);

                }
		                
		                dos.writeBytes("Content-Disposition: form-data; name=\"" + "datetime" +"\"" + lineEnd);
			             dos.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
			             dos.writeBytes("Content-Length: " + datetime.length() +lineEnd);

			             dos.writeBytes(lineEnd);
			             dos.writeBytes(datetime + lineEnd);
			             dos.writeBytes(twoHyphens + boundary + lineEnd);
		                
		             
		             // A blank line, then the closing delimiter "--*****--", ends the body.
		             dos.writeBytes(lineEnd);
		             dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		          
		            dos.flush();
		            dos.close();
		            // Blocks until the server answers; this runs on SendigData's background
		            // thread.
		            serverResponseCode = conn.getResponseCode();
		            serverResponseMessage = conn.getResponseMessage();
		            System.out.println("Server Response Code  " +  serverResponseCode);
		            System.out.println("Server Response Message " +  serverResponseMessage);
		            // Set before the status is checked, so a non-200 answer also switches the home
		            // button to MainActivity.
		            updateStatus = "ok";
		
		
		           if(serverResponseCode == 200){
		               resultCaricaFile = "true";
		           } else {
		        	   resultCaricaFile = "false"; 
		           }
		             
		         
		            
		            if (fileInputStream != null) {
		            	fileInputStream.close();
		            }
		            // For HTTP error statuses (400 and above) getInputStream throws, so an error
		            // answer ends up as "error" rather than "false".
		            conn.getInputStream();
	
		            // Each byte is cast straight to a char, so only ASCII responses print
		            // correctly; the text is only logged.
		            InputStream is = conn.getInputStream(); 
		            int ch;
		            StringBuffer b =new StringBuffer();
		            while( ( ch = is.read() ) != -1 ){
		                    b.append( (char)ch );
		            }
		            String s=b.toString(); 
		            System.out.println("response string is" +s); 
	
		
		        }
		        catch (Exception e)
		        {
			
			        System.out.println("Send file Exception" + e.getMessage() + "");
			        resultCaricaFile = "error";
			        e.printStackTrace();
		        }
		
		    return resultCaricaFile;

		}
	
	/**
	 * Shared by creaListaCelle, the adapter's getView, and onListItemClick, which index it by list
	 * position.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	List<Relatore> listaRelatori = new ArrayList<Relatore>();
	int RED = 0, GREEN = 0, BLUE = 0;

	ProgrammaParser parserP = new ProgrammaParser();
	RelatoriParser parserR = new RelatoriParser();
	
	 private PersonalAreaMasterEdit.TabellaAdapter adapter;
	
	/**
	 * Row views for one cell. getView builds a new holder on every call and stores it as the row's
	 * tag.
	 */
	public static class ViewHolder {

		EditText  editText, editText2;
		public TextView nomeR; public TextView cognomeR; 
		ImageView image;
		public TextView textView, textView2,  textView3; 
		ImageView sfondo; 
		ImageView imageheader;
		ImageView filtro;
		
	}
	

	
	/**
	 * Reported by getViewTypeCount; creaListaCelle sets it to 3 before the adapter is attached.
	 */
	public int TYPE_MAX_COUNT = -1;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	



	/**
	 * doInBackground does no work and returns true. onPostExecute runs on the UI thread, where it
	 * builds the cells, attaches the adapter and dismisses the loading dialog.
	 */
	class FillDataTask extends AsyncTask {

		
	    @Override
	    protected Object doInBackground(Object... args) {

			 GlobalClass gc = (GlobalClass) context;
			    return true;
			    
	    }

        protected void onPostExecute(Object result) {

        	creaListaCelle();
		
				 // Local adapter, separate from the adapter field; it gets one addCella call per
				 // cell.
				 TabellaAdapter adapter = new TabellaAdapter(getApplicationContext());
				 for (int i=0; i<listaCelle.size(); i++) {
						 adapter.addCella(listaCelle.get(i));
				}
			
			setListAdapter(adapter);
			           
            dialog.dismiss();
      
        }
	}


public void onItemClick(AdapterView<?> list, View v, int position, long id) {
}
	
/**
 * Only the date row reacts to a list click, in both modes; location and topic open their editor
 * through the listeners set in getView.
 */
public void onListItemClick(ListView parent, View view, int position,long id) {

	if (listaCelle.get(position).getTipoCella().equals("data")) {
		Context context = this.getBaseContext();
        cnlIntent = new Intent(context,
                DateTimer.class);
        startActivityForResult(cnlIntent, 0);
    }

}

public ImageLoadingListener CaricaImmagineRel() {
	return null;
}

/**
 * Fades an image in over 500 ms only the first time its URI is shown; the synchronized list
 * records URIs already displayed.
 */
private class CaricaImmagineRel extends SimpleImageLoadingListener {

    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !displayedImages.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}

// ***********************************************************************************
// ADAPTER CHE SERVE A CARICARE I DATI DELLE CELLE NELLA LISTVIEW
class TabellaAdapter extends BaseAdapter {
	
    /**
     * Raw list of CellaTabella in insertion order, filled only through addCella.
     */
    private  ArrayList mData = new ArrayList();
    

    ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	DisplayImageOptions optionsrel;
	
	protected ImageLoader imageLoader2 = ImageLoader.getInstance();


    private LayoutInflater mInflater;
    
    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

    /**
     * The context argument is not used; the inflater comes from the enclosing activity's
     * getSystemService.
     */
    public TabellaAdapter(Context context) {
          // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

  
    /**
     * Notifies the list after every single add, so three cells cause three refreshes.
     */
    public void addCella(final CellaTabella cella) {
    	mData.add(cella);
        notifyDataSetChanged();

    }
    
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

       /**
        * Picks a layout by the cell's type and inflates it fresh on every call. It stores the
        * value TextView in datetimeField, locationField or topicField, so onActivityResult and the
        * save check refer to the view drawn most recently.
        */
       public View getView(final int position, View convertView, ViewGroup parent) {
    	   
    	   GlobalClass gc = (GlobalClass) getApplicationContext();

		     // Options are rebuilt on each call, using the poligono drawable as placeholder.
		     optionsrel = new DisplayImageOptions.Builder()
		     		.showImageOnLoading(R.drawable.poligono)
		     	 .showImageForEmptyUri(R.drawable.poligono)
		     	 	.showImageOnFail(R.drawable.poligono)
		     		.cacheInMemory(true)
		     		.cacheOnDisk(true)
		     		.considerExifParams(true)
		     		.displayer(new RoundedBitmapDisplayer(0))
		    		.build();

				listaCelle.get(position).getRelatorebio();

				String pippo = listaCelle.get(position).getTipoCella();
				// every cell is inflated anew, recycled views are not reused
				convertView = null;
				System.out.println("getView " + position + " " + convertView + " type = " + pippo);
				ViewHolder holder = new ViewHolder();
								
					if (pippo == "data"){
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.personalareamaster_cella_data, null);
			            
					holder.textView = (TextView) convertView.findViewById(R.id.label);
			           holder.textView2 = (TextView) convertView.findViewById(R.id.date);
			          
			           convertView.setTag(holder);
			           
			           datetimeField = holder.textView2;
			           
					}
			          if (pippo == "location"){
						holder = new ViewHolder();
				   		convertView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
				     
						holder.textView = (TextView) convertView.findViewById(R.id.label);
				        holder.textView2 = (TextView) convertView.findViewById(R.id.editext);
						convertView.setTag(holder);
				           locationEdit = holder.editText;
				           locationField = holder.textView2;
					}
					if (pippo == "topic"){
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
				     
						  holder.textView = (TextView) convertView.findViewById(R.id.label);
				          holder.textView2 = (TextView) convertView.findViewById(R.id.editext);
					  		convertView.setTag(holder);
					  		subjectEdit = holder.editText;
					  	    topicField = holder.textView2;
					} 
				

				if (pippo == "data") {
					
					// In create mode the date comes from theMeeting and tapping it opens
					// DateTimer. In update mode the stored "yyyy-MM-dd HH:mm:ss" value is shown as
					// "dd/MM/yy - HH:mm" and no click listener is set.
					if (theMeetingS == null) {
						holder.textView2.setText(theMeeting.getDatetime());
						holder.textView2.setOnClickListener(new TextView.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Context context = getBaseContext();
								cnlIntent = new Intent(context,
								            DateTimer.class);
								startActivityForResult(cnlIntent, 0);

							}
						});
					} else {
						
						String inputString = theMeetingS.getDatetime();
					      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					      Date dateUnk = null;
					      try {
					         dateUnk = format.parse(inputString);
					      } catch (ParseException e) {
					         e.printStackTrace();
					      }
					      SimpleDateFormat sdfdata = new SimpleDateFormat("dd/MM/yy - HH:mm");
					
		                 String dataMeeting =  sdfdata.format(dateUnk);
						holder.textView2.setText(dataMeeting);
						holder.textView.setEnabled(false);
					}
					holder.textView.setText("Date");
					holder.textView.setTextColor(Color.rgb(gc.getR(), gc.getG(), gc.getB()));
				
				}
				
				// In create mode tapping the location opens EditField with field "location". In
				// update mode the received location is shown and its TextView is disabled.
				if (pippo == "location") {
					if (theMeetingS ==null) {
						holder.textView2.setText(theMeeting.getLocation());
						holder.textView2.setId(position);
						holder.textView2.setOnClickListener(new TextView.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Context context = getBaseContext();
								cnlIntent = new Intent(context,
								            EditField.class);
							    cnlIntent.putExtra("field", "location");
								startActivityForResult(cnlIntent, 0);

							}

						});
						
					} else {
						holder.textView2.setText(theMeetingS.getLocation());
						holder.textView2.setEnabled(false);
						
					}
					holder.textView.setText("Location");
					holder.textView.setTextColor(Color.rgb(gc.getR(), gc.getG(), gc.getB()));
					
				}
				// Both branches show theMeeting's subject and open EditField with field "topic",
				// so the topic stays editable in update mode too. setId(position) gives the value
				// view id 2.
				if (pippo == "topic") {
					if (theMeetingS == null) {
						holder.textView2.setText(theMeeting.getSubject());
						holder.textView2.setId(position);
						holder.textView2.setOnClickListener(new TextView.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Context context = getBaseContext();
								cnlIntent = new Intent(context,
								            EditField.class);
							    cnlIntent.putExtra("field", "topic");
								startActivityForResult(cnlIntent, 0);

							}

						});
					} else {
					holder.textView2.setText(theMeeting.getSubject());
					holder.textView2.setId(position);
					holder.textView2.setOnClickListener(new TextView.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Context context = getBaseContext();
							cnlIntent = new Intent(context,
							            EditField.class);
						    cnlIntent.putExtra("field", "topic");
							startActivityForResult(cnlIntent, 0);

						}
					});
				}
					holder.textView.setText("Topic");
					holder.textView.setTextColor(Color.rgb(gc.getR(), gc.getG(), gc.getB()));
					
				}
				// The fresh view is returned; with convertView forced to null, a recycled view is
				// never reused.
				return convertView;
				
	
       }
       
   }



private Handler handler = new Handler();
/**
 * Shared by both tasks; each ProgressDialog.show replaces the reference that the next
 * onPostExecute dismisses.
 */
private ProgressDialog dialog;

DisplayImageOptions options;


/**
 * Runs the upload off the UI thread, choosing the create endpoint when no meeting was passed in
 * and the update endpoint otherwise.
 */
class SendigData extends AsyncTask {

    @Override
    protected Object doInBackground(Object... args) {
		 GlobalClass gc = (GlobalClass) context;
		 gc.getCodiceEvento();
		 gc.getCodTitEvento();
	     gc.getLanguage();
	     if (theMeetingS == null)    {
		 return uploadFileToServer(uploadPath, "https://manage.meetings-host.example/meetings/api/create");
	    } else {
	    	return MeetingAsk.uploadFileToServer(uploadPath, "https://manage.meetings-host.example/meetings/api/update"); 
	    	}
    }

    /**
     * Any result other than "true", meaning "false", "error" or null, shows a failure toast;
     * success shows nothing beyond the dialog closing.
     */
    protected void onPostExecute(Object result) {
    	
    	dialog.dismiss();	
    	// invio non riuscito: lo dico all'utente
    	if (!"true".equals(result)) {
    		Toast.makeText(MeetingAsk.this, "Oops, Something goes wrong.", Toast.LENGTH_LONG).show();
    	}
	}

} // FINE CLASSE ASINCRONA

/**
 * Passed to uploadFileToServer as srcPath; it is null unless assigned, in which case no file
 * stream is opened.
 */
String uploadPath = null;

PersonalAreaMasterEdit.ViewHolder vName = null, vSurname = null;
PersonalAreaMasterEdit.ViewHolder immaginePhoto = null;
Object oggettoRelatore = null;

}
