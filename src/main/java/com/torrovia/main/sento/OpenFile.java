/*
 * Shows one event file in a WebView and hands its download to the system DownloadManager. onCreate
 * takes the CellaTabella from the "file" extra and loads its URL from the event's file server. A
 * progress dialog stays up until the WebViewClient reports the page finished. When the page starts
 * a download, the listener queues it under the cell's file name and type, then closes the
 * activity. onStart sends the user to MainActivity when no configuration is loaded, and the
 * start/stop hooks report the screen to Google Analytics.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class OpenFile extends Activity {
	private WebView webView;
	View rootView = null;
	private ImageButton btn_back;
    /**
     * Replaced in onCreate by the "file" extra; without that extra it becomes null and every later
     * getFile() call throws.
     */
    CellaTabella cella = new CellaTabella();
	private ProgressDialog dialog;
	boolean loadingFinished = true;
	boolean redirect = false;
	
	@Override
	public void onStart() {
		super.onStart();

		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		if (configurazione.getConfigurazione() == null) {
			// no configuration loaded: go back to the main screen
			Context context = getBaseContext();
			Intent iScelta = new Intent(context, MainActivity.class);
			// The view index travels as the string "0", matching the string tag sent by the click
			// listener below.
			int prossimavista = 0;
			iScelta.putExtra("prossimavista", "" + prossimavista);
			startActivityForResult(iScelta, 0);

		}
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	public Intent cnlIntent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.openfile);
		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		configurazione.stoppamonitor();
		configurazione.stopparanging();
		
		configurazione.getTotBtn();
		Object intentP = this.getIntent().getSerializableExtra("file");
	    cella = (CellaTabella) intentP;

		if (!configurazione.getLanguage().equals("")) {
			configurazione.getLanguage();
		}
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// Kept in a final local because inside the anonymous listener "this" would be the
		// listener, not the activity the download destination needs.
		final Activity MyActivity = this;
	    
	    webView.setWebChromeClient(new WebChromeClient());
	    webView.setDownloadListener(new DownloadListener() { 
	        public void onDownloadStart(String url, String userAgent, 
	                String contentDisposition, String mimetype, 
	                long contentLength) { 
	            DownloadManager.Request request = new DownloadManager.Request( 
	                    Uri.parse(url)); 
	            request.allowScanningByMediaScanner();
	            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	            // The saved name and the MIME type both come from the cell's file record, not from
	            // the URL, contentDisposition or mimetype the page supplied.
	            request.setDestinationInExternalFilesDir(MyActivity, Environment.DIRECTORY_DOWNLOADS, cella.getFile().getName());
	            // Wi-Fi or mobile data are both allowed, but the next line forbids roaming.
	            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
	            request.setAllowedOverRoaming(false);
	            request.setTitle(cella.getFile().getName()); 
	            request.setDescription(cella.getFile().getName()); 
	            request.setMimeType(cella.getFile().getType());
	            request.setVisibleInDownloadsUi(true); 
	            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request); 
                Toast.makeText(getApplicationContext(), "Downloading " +  cella.getFile().getLabel(),Toast.LENGTH_LONG).show();
                // The viewer closes once the download is queued, so the user is returned to the
                // previous screen.
                finish();
                
	        } }); 
	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        // Margins are in pixels, so 80 px stay free below the WebView.
        mlp.setMargins(0, 0, 0, 80);	    
		// l'url del file è un percorso sul server dei file dell'evento (come in ScanIdentity)
		webView.loadUrl("https://" + configurazione.getCodTitEvento() + ".eventfiles.example" + cella.getFile().getUrl());
		// loadUrl returns at once, so the client set next is already in place when onPageFinished
		// arrives to dismiss this indeterminate dialog.
		dialog = ProgressDialog.show(this, "Download in Progress...", "Please wait...", true);
	     
	    webView.setWebViewClient(new WebViewClient(){
	 
	        public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
	        }  
	    });
    	// Any failure while getting the tracker or sending the screen view ends in a short toast
    	// instead of a crash.
    	try {
    	// Get tracker.
		Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
		t.setScreenName(configurazione.getCodNumEvento()+"-DownloadFile-"+cella.getFile().getLabel());

		// Send a screen view. 
		t.send(new HitBuilders.ScreenViewBuilder().build());

    	}catch (Exception e) {  
            
			Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		
    }


	/**
	 * Every character in delimiters is a separator and empty tokens are dropped: "a,,b;c" with
	 * ",;" gives {"a","b","c"}, and an empty subject gives an empty array. The list capacity of
	 * subject.length() is an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimiters); ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		  
		      while(strTkn.hasMoreTokens()) 
		    arrLis.add(strTkn.nextToken()); 
		  
		return arrLis.toArray(new String[0]);
		  }
	   /**
	    * The button's tag must be a String, since it is cast and passed on as the next view index
	    * for MainActivity. The light grey background is overwritten in the same call by the
	    * configured RGB colour.
	    */
	   View.OnClickListener getOnClickDoSomething(final ImageButton button) {  
		   return new View.OnClickListener() {
		      public void onClick(View v) {
              GlobalClass configurazione = ((GlobalClass) getApplicationContext());
              int Rval=configurazione.getR(); 
              int Gval=configurazione.getG();
              int Bval=configurazione.getB();
		      String numero1 = (String) button.getTag();
              button.setBackgroundColor(Color.LTGRAY);
		      button.setBackgroundColor(Color.rgb(Rval, Gval, Bval));
		      System.out.println(numero1);
		      Context context = getBaseContext();
			  
				Intent iScelta = new Intent(context, MainActivity.class);
				String prossimavista = numero1;
				iScelta.putExtra("prossimavista", prossimavista);
				startActivityForResult(iScelta, 0);
		       
		      }
		   };
		  } 

	
	
	
	BroadcastReceiver onComplete=new BroadcastReceiver() {
		 public void onReceive(Context ctxt, Intent intent) {
			 // The download id is -1 when the broadcast carries none; it is only logged.
			 long ids= intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			  Log.e("IN", ""+ids);
		     Log.e("INSIDE", ""+ids);
		     NotificationCompat.Builder mBuilder =
		             new NotificationCompat.Builder(OpenFile.this)
		             .setSmallIcon(R.drawable.icona72)
		             .setContentTitle("DownloadFile")
		             .setContentText("All Download completed");
		     NotificationManager mNotifyMgr = (NotificationManager)
		             getSystemService(Context.NOTIFICATION_SERVICE);
		     // A fixed id means each completed download replaces the previous notification instead
		     // of adding another.
		     int notificationID = 455;
		     mNotifyMgr.notify(notificationID, mBuilder.build());
		 }
	};
	
}
