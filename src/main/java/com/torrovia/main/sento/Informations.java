/*
 * Shows an event's information page in a WebView and sends the user back to MainActivity when the
 * shared GlobalClass has no configuration. Online, it loads a remote page built from the event
 * code and language and keeps a progress dialog up until the page finishes. Offline, it shows a
 * locally saved info.html instead. The start and stop hooks report to Google Analytics. A helper
 * can lay out a bottom row of image buttons from the configuration's dash-separated button codes,
 * and each button starts MainActivity with its code as "prossimavista".
 */
package com.torrovia.main.sento;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class Informations extends Fragment {

	View rootView = null;
	boolean loadingFinished = true;
	boolean redirect = false;
	public Intent cnlIntent=null;

	/**
	 * Set from CercaConnessione when the view is created; it picks the remote page or the local
	 * file.
	 */
	boolean onLine=false;
	private WebView webView;
	private ImageButton btn_back;
	/**
	 * Created only on the online path and dismissed in onPageFinished.
	 */
	private ProgressDialog dialog;

	CercaConnessione connessione = new CercaConnessione();
	/**
	 * Set by onStart when it has already launched MainActivity, so the onResume that follows does
	 * not launch a second copy.
	 */
	boolean mainAvviata = false;

	public Informations() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onStart; the flag blocks a duplicate launch in that same cycle, and clearing
		// it below lets later resumes check the configuration again.
		if (((GlobalClass) getActivity().getApplicationContext()).getConfigurazione()==null && !mainAvviata){
			Context context = getActivity().getBaseContext();
			Intent mainIntent1111 = new Intent(context, MainActivity.class);
			mainIntent1111.putExtra("prossimavista", "0");
			startActivityForResult(mainIntent1111, 0);
		}
		mainAvviata = false;


	}

	@Override
	public void onStart() {
		super.onStart();

		if (((GlobalClass) getActivity().getApplicationContext()).getConfigurazione()==null){ 
			// configuration missing: go back to the main screen
			Context context = getActivity().getBaseContext();  	
			Intent mainIntent1111 = new Intent(context, MainActivity.class);
			mainIntent1111.putExtra("prossimavista", "0");
			startActivityForResult(mainIntent1111, 0);
			mainAvviata = true;
		}  

		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

	}

	private class MyWebViewClient extends WebViewClient {
   }

	@Override
	public void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.info, container, false);
		final GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());	

		int T= global.getTotBtn();

		onLine = connessione.isOnline(getActivity().getApplicationContext());   	

		webView = (WebView) rootView.findViewById(R.id.webView1);

		// An empty stored language falls back to "en-US".
		String language=global.getLanguage().equals("") ? "en-US" : global.getLanguage();
		
		if(onLine){

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);	

			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);			
			webView.getSettings().setLoadWithOverviewMode(true);		

			webView.loadUrl("https://"+global.getCodTitEvento()+".events.example/"+language+"/more-info?client=app");
			dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

			// The online layout has no margin, while the offline branch keeps 80 at the bottom.
			mlp.setMargins(0, 0, 0, 0);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Only "inapp.example" or its subdomains, such as "m.inapp.example", stay in
					// the WebView. A host like "notinapp.example" fails the suffix test because
					// the suffix includes the dot. A URL with no host goes to the external viewer.
					String host = Uri.parse(url).getHost();
					if(host != null && (host.equalsIgnoreCase("inapp.example") || host.toLowerCase().endsWith(".inapp.example"))){
						view.loadUrl(url);
					}
					else{
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
					// Returning true stops the WebView's own navigation, so the in-app case loads
					// the URL itself through view.loadUrl.
					return true;

				}
				@Override
				public void onPageFinished(WebView view, String url)
				{
					dialog.dismiss();
				}         
			});

		}

		else{

			try {

				// Reads from the app's private files directory. If the file is missing, the
				// exception is logged and the WebView stays empty.
				InputStream inputStream = getActivity().getApplicationContext().openFileInput("info.html"); //Name of File

				if ( inputStream != null ) {

					InputStreamReader input = new InputStreamReader(inputStream);

					BufferedReader reader11 = new BufferedReader(input);

					StringBuilder sb = new StringBuilder();
					String line = "";

					// readLine drops line terminators, so the lines are joined with no line breaks
					// between them.
					while (( line = reader11.readLine()) != null) {

						sb.append(line);

					}

					inputStream.close();

					webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
				}

			} catch (FileNotFoundException e) {
				Log.e("login activity", "File not found: " + e.toString());
			} catch (IOException e) {
				Log.e("login activity", "Can not read file: " + e.toString());
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSaveFormData(true);		
			webView.getSettings().setBuiltInZoomControls(true);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();

			mlp.setMargins(0, 0, 0, 80);
		}

		// Sends one screen view named "<codNumEvento>-Informations". Any failure here shows a
		// short toast instead of ending the view setup.
		try {
			GlobalClass application = (GlobalClass) getActivity().getApplication();

			Tracker t = application.getDefaultTracker();

			t.setScreenName(global.getCodNumEvento()+"-"+"Informations");
			t.send(new HitBuilders.ScreenViewBuilder().build());	
		}
		catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_SHORT).show();   
		}
		
		onLine = connessione.isOnline(getActivity().getApplicationContext());   	

		webView = (WebView) rootView.findViewById(R.id.webView1);

		if (!global.getLanguage().equals("")){
			language=global.getLanguage();
		}

		

		return rootView;
	}

	/**
	 * Consecutive delimiters yield no empty tokens, so "3-11--5" split on "-" gives
	 * ["3","11","5"]. An empty subject gives an empty array.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {

	    StringTokenizer strToken = new StringTokenizer(subject,delimiters);

	    ArrayList arrayList = new ArrayList(subject.length());
	    while(strToken.hasMoreTokens())  {   
	            arrayList.add(strToken.nextToken());
	    }
	    return (String[])arrayList.toArray (new String[0]);
	}

	/**
	 * Builds T buttons of equal width along the bottom of the layout, using the screen sizes and
	 * theme color kept in GlobalClass.
	 */
	private void creaBottoniBassi(View rooView){
		GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());

		int r=global.getR();
		int g=global.getG();
		int b=global.getB();

		int navBarHeigth=global.getNavBarHeigth();
		int appWidth=global.getAppWidth();
		int appHeigth=global.getAppHeigth();
		int appStatusBarHigth=global.getStatusBarHeigth();
		int T= global.getTotBtn();

		int ww=0;
		// Button height is a tenth of the app height, so 1600 gives 160.
		int d=appHeigth*80/800;
		// With a width of 1080 and T of 4, each button is 270 wide, and left margins step 0, 270,
		// 540, 810. A T of 0 throws ArithmeticException.
		int t=appWidth/T;
		int ht=0;
		int sttbtn=0;

		ww=0;
		sttbtn=0;
		for(int i = 0; i < T; i++) {
			ImageButton Btn = new ImageButton(getActivity());
			// The index always equals i, so fewer codes than T throws
			// ArrayIndexOutOfBoundsException.
			String code = SplitUsingTokenizer(global.getConfigurazione().getCodiciBtn(), "-")[sttbtn];

			// Code "11" gets the theme color with a white icon. Every other code gets a dark grey
			// background with a grey icon.
			if (code.equals("11")){
			String namebutt="icona"+code;
			// The icon drawable is looked up by the name "icona" plus the code, and an unknown
			// name yields 0.
			final int resid = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+namebutt, null, null);
			Btn.setColorFilter(Color.argb(255, 255, 255, 255));
			Btn.setImageResource(resid);

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.rgb(r,g,b),Color.rgb(r,g,b)});
			gd.setStroke(1, Color.rgb(r,g,b));
			Btn.setBackgroundDrawable(gd);
			}
			else{
				String namebutt="icona"+code;
				final int resid = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+namebutt, null, null);
				Btn.setColorFilter(Color.argb(255, 190, 190, 190));
				Btn.setImageResource(resid);

				GradientDrawable gd = new GradientDrawable(
						GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.rgb(37,39,42),Color.rgb(37,39,42)});
				gd.setStroke(1, Color.rgb(37,39,42));
				Btn.setBackgroundDrawable(gd);	
			}

			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);     
			buttonLayoutParams.leftMargin = ww;
			ww=ww+t;
			// Places each button directly above the navigation bar after subtracting the status
			// bar and the button height.
			ht=appHeigth-navBarHeigth-appStatusBarHigth-d;
			buttonLayoutParams.topMargin =(int) ht;
			buttonLayoutParams.width = t;
			buttonLayoutParams.height = d;
			// The click listener reads this tag to know which view to open.
			Btn.setTag(code);
			Btn.setOnClickListener(getOnClickDoSomething(Btn));
			Btn.setLayoutParams(buttonLayoutParams);
			View v = new View(getActivity());
			RelativeLayout layout1 = (RelativeLayout)rooView.findViewById(R.id.layout);
			layout1.addView(Btn);


			sttbtn=sttbtn+1;
		}

	}
	/**
	 * Each click paints the button with the theme color and starts MainActivity with the button's
	 * code as "prossimavista".
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) 
	{
		return new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());
				int R=global.getR();
				int G=global.getG();
				int B=global.getB();

				String codiceRipetuto=(String) button.getTag();
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(R,G,B));
				System.out.println(codiceRipetuto);

				Context context = getActivity().getBaseContext(); 
				Intent mainIntent1111 = new Intent(context, MainActivity.class);
				mainIntent1111.putExtra("prossimavista", codiceRipetuto);
				startActivityForResult(mainIntent1111, 0);

			}
		}; 
	}    	 
}
