/*
 * Fragment for the personal area that, when the device is online, reads the stored login record
 * for the current event and then opens a fixed profile address through an ACTION_VIEW intent. Its
 * onStart and onResume both send the user to MainActivity with prossimavista set to "0" whenever
 * the application context holds no configuration. Login data lives in a per-event file in the
 * app's private files directory: writeToFile writes it as one serialized object and readFromFile
 * reads it back. Helper methods build a bottom row of coloured icon buttons from the configured
 * button codes, and each click is routed to MainActivity with that button's code.
 */
package com.torrovia.main.sento;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import info.parser.config.Configurazione;

/**  
 * vista da mostrare quando si clicca su 
 * personal area button
 */
public class PersonalArea extends Fragment {

	private static final int FILECHOOSER_RESULTCODE = 2888;

	View rootView=null;

	boolean loadingFinished = true;
	boolean redirect = false;
	public Intent cnlIntent = null;
	/**
	 * Set in onCreateView from CercaConnessione.isOnline; the profile is opened only when it is
	 * true.
	 */
	boolean onLine=false;

	private WebView webView;
	private ImageButton btn_back;
	private ProgressDialog dialog;
	private ValueCallback<Uri> mUploadMessage;

	CercaConnessione connessione = new CercaConnessione();

	
	@Override
	public void onResume() {
		super.onResume();
		
	    // Repeats the onStart check on each resume, so coming back to this fragment also redirects
	    // to MainActivity while no configuration is loaded.
	    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    Configurazione configurazione;
	    configurazione = globalVariable.getConfigurazione();
	    if (configurazione==null){
	    	Context mContext = getActivity().getBaseContext();
		    Intent myIntent = new Intent(mContext, MainActivity.class);
		    myIntent.putExtra("prossimavista","0");
		    startActivityForResult(myIntent, 0);
	    } 
	    
	 }
	
	@Override
	public void onStart() {
		super.onStart();
		
	    // With no Configurazione in the application context, control goes to MainActivity with
	    // prossimavista "0" and request code 0, the same code every MainActivity launch in this
	    // class uses.
	    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    Configurazione configurazione;
	    configurazione = globalVariable.getConfigurazione();
	    if (configurazione==null){
	    	Context mContext = getActivity().getBaseContext();
		    Intent myIntent = new Intent(mContext, MainActivity.class);
		    myIntent.putExtra("prossimavista","0");
		    startActivityForResult(myIntent, 0);
	    } 
	    
	    
	 }
	
	
	

	private Uri mCapturedImageURI = null;
	

	





	/**
	 * se si è on line apre il profilo nel browser
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// Inflated without attaching to the container; the same view is returned whether or not
		// the device is online.
		rootView = inflater.inflate(R.layout.info, container, false);

		
		 
		/// variabili globali
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		
		int btnselezionato = globalVariable.getTotBtn();
		
		
		CercaConnessione connessione= this.connessione;
		onLine=connessione.isOnline(getActivity().getApplicationContext());


		webView = (WebView) rootView.findViewById(R.id.webView1);	


		String lingua="";

		// An empty language gives an empty suffix; otherwise the code is appended as a query, e.g.
		// "it" becomes "?lang=it".
		if (globalVariable.getLanguage().equals("")) lingua =""; else lingua = "?lang="+globalVariable.getLanguage();
		
		
	
		
		// si controlla la connettività e se si è on line si apre il profilo nel browser
		if (onLine)    {
			

			/// legge variabile loggato da capire se l'utente ha fatto il login
			logData datafile = new logData();
			try {
				// Any IOException is only logged and leaves datafile as the fresh logData above;
				// readFromFile itself already turns a missing or unreadable file into a record
				// with an empty loggato value.
				datafile = readFromFile();
			} catch (OptionalDataException e2) {
				e2.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			
			// Hands the profile address to whichever app handles ACTION_VIEW for it, while this
			// fragment stays on its inflated layout.
			Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://manage.example/profile/sample-event"));startActivity(webIntent);

		}

		
		
		

		return rootView;
	}



	 /**
	 * permette di salvare un oggetto sul file
	 */
	private void writeToFile(logData data) throws IOException { 


		
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
        String username = globalVariable.getCodNumEvento();
        
        // The file name is "loguser" plus the event code, so each event keeps its own login
        // record, and readFromFile must build the same name to find it.
        File file = new File(getActivity().getApplicationContext().getFilesDir(),"loguser"+username);

        // FileOutputStream truncates an existing file, so each write replaces the previous record
        // instead of appending to it.
        FileOutputStream fileOutputStream = new FileOutputStream(file);
         ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
        objectOutputStream.writeObject(data);
        objectOutputStream.close();
    }

	/**
	 *  permette di leggere da file e restituire un oggetto in lettura
	 */
	private logData readFromFile() throws OptionalDataException, IOException {
		// creati oggetto globalclass per avere le variabili gloabli
		
		
		logData data = new logData();
		File file;
		FileInputStream fileInputStream;
		ObjectInputStream  objectInputStream  = null;
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

		// Same per-event name as writeToFile; a different event code looks in a different file.
		file = new File(getActivity().getApplicationContext().getFilesDir(), "loguser"
				+ globalVariable.getCodNumEvento());
		try {  
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// A missing file means nothing was written for this event, so the caller gets a record
			// with an empty loggato value instead of an exception.
			data.setLoggato("");
			return data;

		}
		try {      

			// The constructor reads the serialization header, so an empty or foreign file fails
			// here and also yields the empty loggato record.
			objectInputStream = new ObjectInputStream(fileInputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			data.setLoggato("");
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			data.setLoggato("");
			return data;
		}

		try {
			try {
				// Expects the single logData object stored by writeToFile; an
				// OptionalDataException leaves data as the fresh default, while another
				// IOException triggers one more readObject whose failure propagates to the caller.
				data = (logData) objectInputStream.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();

			} catch (IOException e) {
				data = (logData) objectInputStream.readObject();

			}
		} catch (ClassNotFoundException e) {
			// A stored class that cannot be resolved is only logged, and the fresh default, whose
			// loggato was never set, is returned.
			e.printStackTrace();

		}
		return data;
	}

	/**
	 * serve a fare uno split delle stringhe
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		String[] stringArray = null;

		// StringTokenizer drops empty tokens, so "3--7-" split on "-" yields ["3", "7"], and an
		// empty subject yields an empty array; the ArrayList size argument is only an initial
		// capacity.
		StringTokenizer st = new StringTokenizer(subject, delimiters);
		ArrayList<String> temp = new ArrayList(subject.length());

		while (st.hasMoreTokens()) {
			temp.add(st.nextToken());
		}
		stringArray = temp.toArray(new String[]{});
		return stringArray;
	}



	private void creaBottoniBassi(View rootView){

		/////render la schermata///////////
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

		int re=globalVariable.getR();
		int ge=globalVariable.getG();
		int bl=globalVariable.getB();
		int navBar=globalVariable.getNavBarHeigth();
		int dimX=globalVariable.getAppWidth();
		int dimY=globalVariable.getAppHeigth();
		int sBar=globalVariable.getStatusBarHeigth();

		int i=0;



		int totBtn=globalVariable.getTotBtn();

		// Button height is one tenth of the app height in integer pixels, e.g. dimY 1280 gives
		// 128; width splits the app width evenly, e.g. 720 over 5 buttons gives 144, so totBtn
		// must be above zero.
		int dim=(dimY*80)/800;
		int dim1=dimX/totBtn;

		int xPos=0;

		for (i=0; i<totBtn; i++) {
			ImageButton btn = new ImageButton(getActivity());

			// The codes string is split again on "-" on every pass and indexed by i, so it must
			// hold at least totBtn codes.
			String[] tempBtn = SplitUsingTokenizer(globalVariable.getConfigurazione().getCodiciBtn(),"-");	

			String nomeIcona="icona"+tempBtn[i];
			// Looks the icon up by name, e.g. code "4" resolves drawable icona4 in the app
			// package.
			btn.setImageResource(getResources().getIdentifier(getActivity().getPackageName()+":drawable/"+nomeIcona, null, null));

			// Both gradient stops use the same configured colour, giving a flat fill with a
			// one-pixel light gray outline.
			GradientDrawable bgDraw = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(re, ge, bl), Color.rgb(re, ge, bl) });
			bgDraw.setStroke(1, Color.LTGRAY );

			btn.setBackgroundDrawable(bgDraw);

			RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			rel_btn.addRule(RelativeLayout.ALIGN_BOTTOM);

			// Buttons are laid left to right: leftMargin 0, 144, 288 and so on for the widths
			// above.
			rel_btn.leftMargin=xPos;
			xPos+=dim1;

			// Puts the row at the bottom of the usable area, e.g. 1280 - 96 nav bar - 48 status
			// bar - 128 = 1008.
			rel_btn.topMargin=dimY-navBar-sBar-dim;
			rel_btn.width=dim1;
			rel_btn.height=dim;

			// The tag carries the button code that the click listener reads back.
			btn.setTag(tempBtn[i]);
			btn.setOnClickListener(getOnClickDoSomething(btn));

			btn.setLayoutParams(rel_btn);


			View spacer = new View(getActivity());

			RelativeLayout buttonLayout=(RelativeLayout)rootView.findViewById(R.id.layout);																					


			buttonLayout.addView(btn);	
		}    
	}

	// crea l'ascoltatore dei bottoni
	View.OnClickListener getOnClickDoSomething(final ImageButton button)  {
		return new View.OnClickListener() {
			public void onClick(View v) {

				GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

				int re=globalVariable.getR();
				int ge=globalVariable.getG();
				int bl=globalVariable.getB();

				// The code set as tag in creaBottoniBassi becomes the prossimavista extra sent to
				// MainActivity.
				String codice=(String)button.getTag();

				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(re, ge, bl));

				System.out.println(codice);

				Context mContext = getActivity().getBaseContext();
				Intent myIntent = new Intent(mContext, MainActivity.class);
				myIntent.putExtra("prossimavista",codice);
				startActivityForResult(myIntent, 0);


			}
		};
	}

	


}
