/*
 * Shows the current event's situation-rooms web page in a WebView when the device is online, and
 * otherwise shows a connection alert. Both onStart and onResume check the configuration held by
 * GlobalClass; if it is missing they launch MainActivity with "prossimavista" set to "0". The
 * mainAvviata flag makes sure the launch in onStart is not repeated by the onResume that follows
 * it. Screen views and activity start and stop are sent to Google Analytics. Bottom buttons are
 * built from configuration codes split on "-", and each button opens MainActivity with its own
 * code.
 */
package com.torrovia.main.sento;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import info.parser.config.Configurazione;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class SitSale extends Fragment{
	
	
	/**
	 * Created only in the online branch of onCreateView and dismissed by that branch's
	 * onPageFinished.
	 */
	private ProgressDialog dialog;
	View rootView = null;
	private WebView webView;
	boolean loadingFinished = true;
    boolean redirect = false;
    public Intent cnlIntent = null;
    boolean onLine = false;
    CercaConnessione connessione = new CercaConnessione();
    private ImageButton btn_back;
    /**
     * Set by onStart when it launches MainActivity, so the onResume right after it skips a second
     * launch.
     */
    boolean mainAvviata = false;

	
	
	public void onResume() {
		super.onResume();



		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		Configurazione config = globalVariable.getConfigurazione();



		if (config == null && !mainAvviata) {


			Context context = getActivity().getBaseContext();

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("prossimavista", "0");
			startActivityForResult(intent,0);

		}
		// Cleared on every resume, so later resumes check the configuration again.
		mainAvviata = false;
	}



	public void onStart() {
	super.onStart();

	GlobalClass globalVariable = (GlobalClass)getActivity().getApplicationContext();
	Configurazione config = globalVariable.getConfigurazione();


	if (config == null) {


	Context context = getActivity().getBaseContext();

	Intent intent = new Intent(context, MainActivity.class);
	intent.putExtra("prossimavista", "0");
	startActivityForResult(intent,0);
	mainAvviata = true;

	}

	// Paired with reportActivityStop in onStop.
	GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop()
	{
	    super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	  
	    super.onCreate(savedInstanceState);
	    
		 rootView = inflater.inflate(R.layout.info, container, false);
	
	    
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		int totBtn = globalVariable.getTotBtn();
		
		//carico i bottoni se devo
		if (totBtn>0)
		{
			BottoniBassi bb = new BottoniBassi();
			bb.creaBottoniBassi(rootView,getResources(),getActivity());
		}
	    
	    
	    // Connectivity is checked once here, when the view is created.
	    onLine = connessione.isOnline(getActivity().getApplicationContext());    
	    
	    webView = (WebView) rootView.findViewById(R.id.webView1);

	    webView.getSettings().setJavaScriptEnabled(true);
	    String miaLingua =globalVariable.getLanguage();
	    // An empty language falls back to "en-US".
	    if (miaLingua.equals(""))
	    {
	    	miaLingua ="en-US";
	    }
	    
	    if (onLine == true)
	    {
	    // The event code from getCodTitEvento becomes the subdomain, the language becomes the
	    // first path segment, and client=app is added as the query.
	    webView.loadUrl("https://" + globalVariable.getCodTitEvento() +  ".torrovia.com/" + miaLingua + "/situation-rooms?client=app");        

	    dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);    

	    ViewGroup.LayoutParams params = webView.getLayoutParams();
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)params;
		// The cast needs margin-capable layout params; the 80 px bottom margin matches the default
		// button-row height. Both branches apply it.
		mlp.setMargins(0, 0, 0, 80);

	    
	    // onPageFinished closes the indeterminate progress dialog shown above.
	    webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public void onPageFinished(WebView view, String url) {

	            dialog.dismiss();
	        }

	    });
	    }
	    else
	    {
	    	FragmentManager fm = getFragmentManager();
			MyAlertDialog alert = new MyAlertDialog(
					"Attention, connection not available. "
							+ "Check your internet connection and try again",
					"ops",false);
			alert.show(fm, "Alert_Dialog");
			
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)params;
			mlp.setMargins(0, 0, 0, 80);
			
	    }

	    // analytics
		try 
	 	{
	 		// Analytics failures are caught and shown as a toast, so they do not stop the view
	 		// from being returned.
	 		GlobalClass globalVn = (GlobalClass) getActivity().getApplication();

	 		// Get tracker.
	 		Tracker t = globalVn.getDefaultTracker();

	 		// Set screen name.
	 		t.setScreenName(globalVariable.getCodNumEvento() + "-RoomSituation");

	 		// Send a screen view.
	 		t.send(new HitBuilders.ScreenViewBuilder().build());
	 	} catch (Exception e) {
	 		Toast.makeText((Context) getActivity().getApplicationContext(),
	 				"Error" + e.getMessage(), Toast.LENGTH_LONG).show();
	 	}

	    
	    return rootView;
	}


	/**
	 * StringTokenizer drops empty tokens, so "10-3--5" split on "-" gives ["10","3","5"] rather
	 * than an empty entry.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	    ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	    while(strTkn.hasMoreTokens())
	        arrLis.add(strTkn.nextToken());

	    return arrLis.toArray(new String[0]);
	}

	/**
	 * Places totBtn image buttons side by side along the bottom of the layout, sized from the app
	 * dimensions in GlobalClass.
	 */
	private void creaBottoniBassi( View rootView)
	{
	GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

	int r = globalVariable.getR();
	int g = globalVariable.getG();
	int b = globalVariable.getB();
	int navigationBarHeigth = globalVariable.getNavBarHeigth();
	int width = globalVariable.getAppWidth();
	int heigth = globalVariable.getAppHeigth();
	int statusBarHeigth = globalVariable.getStatusBarHeigth();
	int totBtn = globalVariable.getTotBtn();

	// The button height is a tenth of the app height, for example 1280 * 80 / 800 = 128.
	int hImage = heigth * 80 / 800;
	int w = width;
	// The width is divided evenly with integer division, so totBtn must be positive; 1080 / 4
	// gives 270 per button.
	int wImage = w / totBtn;

	int addImm = 0;


	for (int i=0; i<totBtn; i++)
	{    	
	ImageButton imageButton = new ImageButton(getActivity());

	String codice = globalVariable.getConfigurazione().getCodiciBtn();   

	// Index i needs at least totBtn codes in the string, or the next line throws
	// ArrayIndexOutOfBoundsException.
	String localTestId[] = SplitUsingTokenizer( codice, "-");
	String numbtn = localTestId [i];

	//se arrivo da home metto in grigio il bottone
	if (numbtn.equals("10"))
	{
	String drawableName = "icona" + numbtn;  
	// The drawable is looked up by the name "icona" plus the code; getIdentifier returns 0 when no
	// drawable matches.
	int resID = this.getResources().getIdentifier(
				  getActivity().getPackageName() + ":drawable/" + drawableName, null, null);


	imageButton.setColorFilter(Color.argb(255, 255, 255, 255));
	imageButton.setImageResource(resID);

	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
	                                        new int[] { Color.rgb(r,g,b),Color.rgb(r,g,b) });

	gd.setStroke(1, Color.rgb(r,g,b));


	imageButton.setBackgroundDrawable(gd); 
	}
	else
	{

	String drawableName = "icona" + numbtn;  
	int resID = this.getResources().getIdentifier(
	                                     getActivity().getPackageName() + ":drawable/" + drawableName, null, null);

		
	imageButton.setColorFilter(Color.argb(255, 190, 190, 190));
	imageButton.setImageResource(resID);
		   		    				   	   
	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
	                                    new int[] { Color.rgb(37,39,42),Color.rgb(37,39,42) });
	  
	gd.setStroke(1, Color.rgb(37,39,42));
	  
	  
	imageButton.setBackgroundDrawable(gd); 
	  
	}

	RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT ); 
	layoutparams.addRule(RelativeLayout.ALIGN_BOTTOM );


	// The left margin accumulates, so button i starts at i * wImage.
	layoutparams.leftMargin = addImm;
	addImm = addImm + wImage;

			   
	// This puts the button's top edge hImage above the bottom of the area left after the
	// navigation and status bars.
	layoutparams.topMargin = heigth - navigationBarHeigth - statusBarHeigth - hImage;
	   
	layoutparams.width = wImage;
	layoutparams.height = hImage;
	   		   		    	
	// The tag carries the code that the click listener reads back as the next view.
	imageButton.setTag(numbtn);
	  
	imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
	
	imageButton.setLayoutParams(layoutparams);
	new View(getActivity());
	RelativeLayout rl = (RelativeLayout)rootView.findViewById(R.id.layout); 
	rl.addView(imageButton);
	    
	}
	
	}

	View.OnClickListener getOnClickDoSomething(final ImageButton b) {

	return new View.OnClickListener() {
	public void onClick(View v) {
	
	GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	int r = globalVariable.getR();
	int g = globalVariable.getG();
	int bl = globalVariable.getB();
			
	// The tag set when the button was built gives the view code to pass on.
	String prossimaVista = (String) b.getTag();
	b.setBackgroundColor(Color.LTGRAY);
	// The background ends up as the theme colour from GlobalClass.
	b.setBackgroundColor(Color.rgb(r,g,bl));
	System.out.println(prossimaVista);
 
	Context context = getActivity().getBaseContext();
 
				Intent intent = new Intent(context, MainActivity.class);
				// MainActivity receives the button's code under "prossimavista", the same key
				// onStart and onResume use with "0".
				intent.putExtra("prossimavista", prossimaVista);
				startActivityForResult(intent,0);
			}

	};
	}

	/**
	 * Loads every requested URL in the same WebView and returns true, so navigation stays inside
	 * the view.
	 */
	private class MyWebViewClient extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {             
	       view.loadUrl(url);

	        return true;
	    }
	}
}
