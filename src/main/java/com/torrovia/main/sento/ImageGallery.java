/*
 * Shows a single video screen and sends the user back to MainActivity whenever the shared
 * GlobalClass holds no configuration. The check runs in onStart and again in onResume, and the
 * mainAvviata flag makes sure only one launch happens per start. The file also holds several
 * helpers: a blocking form POST that returns the response text, and a save and load of a
 * serialized logData in a file kept for each event. It also builds a bottom row of icon buttons
 * from a dash-separated code list, and each button relaunches MainActivity with its own code.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat", "NewApi" })
public class ImageGallery extends Fragment {

	View rootView = null;
	boolean loadingFinished = true;
	boolean redirect = false;
	public Intent cnlIntent=null;

	boolean onLine=false;
	private WebView webView;
	private ImageButton btn_back;
	private ProgressDialog dialog;

	CercaConnessione connessione = new CercaConnessione();
	// Set true by onStart when it launches MainActivity, so the onResume that follows does not
	// launch a second one. onResume clears it, so a later resume without a fresh onStart checks
	// again.
	boolean mainAvviata = false;
	private ValueCallback<Uri> mUploadMessage;
	private Uri mCapturedImageURI = null;

	private final static int FILECHOOSER_RESULTCODE = 2888;

	public ImageGallery() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Launches only if the configuration is still missing and onStart has not already launched
		// MainActivity in this start cycle.
		if (((GlobalClass) getActivity().getApplicationContext()).getConfigurazione()==null && !mainAvviata){
			Context context = getActivity().getBaseContext();
			Intent mainIntent1111 = new Intent(context, MainActivity.class);
			// The extra tells MainActivity which view to show. It is "0" here, while the
			// bottom-bar buttons pass their own code.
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
			// Records the launch for the onResume that runs next.
			mainAvviata = true;
		}  

	}

	// Inflates the video layout, keeps it in rootView and starts playback of the VideoView at
	// once.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.videoplayonce, container, false);
		final GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());
		VideoView myVideoView = (VideoView)rootView.findViewById(R.id.videoView);
		myVideoView.setVideoURI(Uri.parse(""));
		myVideoView.requestFocus();
		myVideoView.start();

		return rootView;
	}

	// Sends urlParameters as a form-encoded POST body and returns the whole response as one
	// string. On any exception, including the IOException that getInputStream throws for an HTTP
	// error status, it returns null, so callers must handle null. The call blocks, so it must not
	// run on the main thread.
	public static String excutePost(String targetURL, String urlParameters) {
		URL url;
		HttpURLConnection connection = null;  
		try {
			//Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", 
					"application/x-www-form-urlencoded");

			connection.setRequestProperty("Content-Length", "" + 
					Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "en-US");  

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request

			DataOutputStream wr = new DataOutputStream (
					connection.getOutputStream());
			// writeBytes emits one byte per char, dropping each char's high eight bits.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			//Get Response	

			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));  
			String line;
			StringBuffer response = new StringBuffer(); 
			while((line = rd.readLine()) != null) {
				response.append(line);
				// Each line is followed by a carriage return, so a body of "ok" then "1" comes
				// back as "ok\r1\r".
				response.append('\r');
			}
			rd.close();
			return response.toString();

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		} finally {

			// Runs on both the success and the failure path, so the connection is released either
			// way.
			if(connection != null) {
				connection.disconnect(); 
			}
		}
	}

	// Serializes data into the app's files directory under "loguser" plus the current event
	// number, replacing any earlier file for that event. readFromFile reads the same name back.
	// logData must be Serializable, or writeObject throws NotSerializableException.
	private void writeToFile(logData data) throws IOException {
		GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());
		File myFile = new File(
				getActivity().getApplicationContext().getFilesDir(),
				"loguser"+global.getCodNumEvento());

		FileOutputStream outputStream = new FileOutputStream(myFile);
		ObjectOutputStream out = new ObjectOutputStream(outputStream);
		out.writeObject(data);
		out.close();
	}

	// Loads the logData that writeToFile saved for the current event. If no file exists yet, it
	// returns a new logData with loggato set to empty. On OptionalDataException or
	// ClassNotFoundException it returns the new logData, whose loggato has not been set.
	private logData readFromFile() throws OptionalDataException, IOException {

		FileInputStream fis=null;
		ObjectInputStream ois = null;
		GlobalClass global= ((GlobalClass) getActivity().getApplicationContext());
		logData config=new logData(); 
		File myFile = new File(
				getActivity().getApplicationContext().getFilesDir(),
				"loguser"+global.getCodNumEvento());
		try {
			fis = new FileInputStream( myFile );

		} catch (FileNotFoundException e) {
			config.setLoggato("");
			return config;
		}
		try {
			ois = new ObjectInputStream(fis);
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		try {
			try {
				config= (logData) ois.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();
				return config;
			} catch (IOException e) {
				config= (logData) ois.readObject();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return config;
	}

	// Splits subject on any of the characters in delimiters and skips empty tokens. For example,
	// "12--7-" with "-" gives {"12","7"}. The initial capacity of subject.length() is never
	// exceeded, because each token holds at least one char.
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {

	    StringTokenizer strToken = new StringTokenizer(subject,delimiters);

	    ArrayList arrayList = new ArrayList(subject.length());
	    while(strToken.hasMoreTokens())  {   
	            arrayList.add(strToken.nextToken());
	    }
	    return (String[])arrayList.toArray (new String[0]);
	}

	// Lays out getTotBtn buttons side by side above the navigation bar. For example, appWidth 480
	// and T 4 give a width of 120 and left margins 0, 120, 240, 360. appHeigth 800 gives a height
	// of 80, and with a 48 nav bar and a 24 status bar the top margin is 800-48-24-80 = 648. T
	// must be positive, or the width division throws ArithmeticException.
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
		int d=appHeigth*80/800;
		int t=appWidth/T;
		int ht=0;
		int sttbtn=0;

		ww=0;
		sttbtn=0;
		for(int i = 0; i < T; i++) {
			ImageButton Btn = new ImageButton(getActivity());
			// The code list is split again on every pass and indexed by position. It must
			// therefore hold at least T codes, or an ArrayIndexOutOfBoundsException is thrown.
			String code = SplitUsingTokenizer(global.getConfigurazione().getCodiciBtn(), "-")[sttbtn];
			String namebutt="icona"+code;
			// Finds the drawable named "icona" plus the code. getIdentifier returns 0 when no such
			// drawable exists.
			final int resid = getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+namebutt, null, null);
			Btn.setImageResource(resid);

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,new int[] {Color.rgb(r,g,b),Color.rgb(r,g,b)});
			gd.setStroke(1, Color.LTGRAY);
			Btn.setBackgroundDrawable(gd);
			RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			buttonLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);     
			buttonLayoutParams.leftMargin = ww;
			ww=ww+t;
			ht=appHeigth-navBarHeigth-appStatusBarHigth-d;
			buttonLayoutParams.topMargin =(int) ht;
			buttonLayoutParams.width = t;
			buttonLayoutParams.height = d;
			// The tag carries the code to the click listener.
			Btn.setTag(code);
			Btn.setOnClickListener(getOnClickDoSomething(Btn));
			Btn.setLayoutParams(buttonLayoutParams);
			View v = new View(getActivity());
			RelativeLayout layout1 = (RelativeLayout)rooView.findViewById(R.id.layout);
			layout1.addView(Btn);
			sttbtn=sttbtn+1;
		}

	}
	// Builds a listener that resets the button to the theme colour, prints its code and opens
	// MainActivity with that code as the view to show.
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
				// Both colours are set within one call with no redraw between them, so only the
				// theme colour appears.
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
