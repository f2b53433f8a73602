/*
 * Full-screen web page viewer. onCreate paints the action bar in the RGB color from the shared
 * configuration, makes the title white, turns on cookies and a progress bar, then loads the URL
 * from the "webview_url" extra. The "menuprec" extra, kept in a field, decides what the up arrow
 * does in onOptionsItemSelected.
 */
package com.torrovia.main.sento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import info.parser.config.Configurazione;

public class WebViewCustom  extends FragmentActivity {


	private ProgressDialog dialog;



	WebView webview;

	private ProgressBar pBar;
	String menuprec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione conf=globalVariable.getConfigurazione();
		
		
		// Each channel string must parse as an integer, or parseInt throws NumberFormatException;
		// Color.rgb expects each value in 0 to 255.
		int r=Integer.parseInt(conf.getR());
		int g=Integer.parseInt(conf.getG());
		int b=Integer.parseInt(conf.getB());
		
		// Both gradient stops use the same color, so the bar is painted one solid color.
		GradientDrawable gd=	new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(r,g,b), Color.rgb(r,g,b)});
		

	
		getActionBar().setBackgroundDrawable(gd);

	getActionBar().setDisplayHomeAsUpEnabled(true);
	
	getActionBar().setTitle("Back");
	
	
	// A span covering every character of the title draws it white; the spanned text then has to be
	// set as the title again.
	Spannable text = new SpannableString(getActionBar().getTitle());
    text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

    getActionBar().setTitle(text);
	
	
		setContentView(R.layout.activity_webview);

		webview = (WebView) findViewById(R.id.webviewone);
		
		pBar = (ProgressBar) findViewById(R.id.progressBarWebView);

		CookieSyncManager.createInstance(webview.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Accepting cookies lets pages loaded here set them.
		cookieManager.setAcceptCookie(true);
		
		WebViewClient webViewClient = new WebViewClient()
		{

		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon)
		   {
		       super.onPageStarted(view, url, favicon);
		   }


		   @Override
		   public void onPageFinished(WebView view, String url)
		   {
		       super.onPageFinished(view, url);

		   }
		};
		webview.setWebViewClient(webViewClient);

		WebChromeClient webChromeClient = new WebChromeClient()	
		{	
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{

				super.onProgressChanged(view, newProgress);

				// Show the bar while loading and hide it once the page is complete
				if (newProgress<100 && pBar.getVisibility() == ProgressBar.GONE)
					pBar.setVisibility(ProgressBar.VISIBLE);

				// Example: progress 40 makes a hidden bar visible and sets it to 40; progress 100
				// sets it full and then hides it.
				pBar.setProgress(newProgress);

				if (newProgress == 100)
					pBar.setVisibility(ProgressBar.GONE);


			}


		};
		webview.setWebChromeClient(webChromeClient);



		Intent intent = getIntent();
		// Without the extra the URL stays empty, so the block below is skipped and no page or
		// dialog is shown.
		String url = "";
		if (intent.hasExtra("webview_url")) {
			url = intent.getStringExtra("webview_url");
		}

		if (intent.hasExtra("menuprec")) {
			menuprec = intent.getStringExtra("menuprec");
		
		
		}

		if (!TextUtils.isEmpty(url)) {
			webview.getSettings().setJavaScriptEnabled(true);// Activer le javascript
			webview.getSettings().setSaveFormData(true);

			// Replaces the chrome client set above, so on this path the progress bar gets no more
			// updates and the dialog below is the only loading indicator.
			webview.setWebChromeClient(new WebChromeClient());
			webview.getSettings().setBuiltInZoomControls(true);
			webview.loadUrl(url);//Charger une URL

			this.dialog = ProgressDialog.show(this, "Loading...",
					"Please wait...", true);

			// Replaces the earlier client; this one only dismisses the dialog once the page
			// finishes.
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
				}
			});
		
		}
	}

	/**
	 * Adds no items; returning true still lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()){
		 case android.R.id.home:{
			 
			 // With no menuprec the up arrow behaves like the back key.
			 if(menuprec==null){
				 webview=null;
			 onBackPressed();
			 return true;
			 }else if(menuprec.equals("home")){
				 webview=null;
			 Context context = getBaseContext();
			 Intent iLogin = new Intent(context,MainActivity.class);
			 iLogin.putExtra("prossimavista", "0");
			 startActivityForResult(iLogin,0);
			 finish();
			 }
		}

	
		}
		


return super.onOptionsItemSelected(item);

	}

}
