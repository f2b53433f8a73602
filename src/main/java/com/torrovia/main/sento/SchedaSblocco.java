/*
 * Gates an event behind a code typed by the user. The action bar is tinted from the shared
 * configuration and a localized prompt is shown. If the device was online when the screen was
 * created, the typed text is compared with the configuration's code. A match stores an "unlock"
 * flag in the default shared preferences, reopens MainActivity and finishes this screen; a
 * mismatch shows a localized dialog. A form-POST helper feeds an AsyncTask that reads a status and
 * reason from the reply, and a builder lays out a bottom row of image buttons that reopen
 * MainActivity. The static context field is set in onCreate and read by the task and the POST
 * helper, so onCreate must run before either of them.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.parser.config.Configurazione;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The empty onItemClick means list clicks routed to this listener have no effect.
 */
public class SchedaSblocco extends Activity implements AdapterView.OnItemClickListener {
	private ProgressBar spinner;
	/**
	 * onLine is captured once in onCreate, and the send button reads that stored value, so
	 * connectivity changes after creation are not seen.
	 */
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine = false;
	private EditText testoMessaggio;
	private Button btn_send;
	/**
	 * testo keeps the last submitted text, which FillDataTask also posts as the tweet field.
	 */
	String testo = null;
	String objectId = null;
	CellaTabella cella = null;
	private TextView etichetta;
	View mainV = null;
	/**
	 * status and reason are written by FillDataTask on its background thread and read back in
	 * onPostExecute on the UI thread.
	 */
	String status  = null;
	String reason = null;
    String type = null;
	/**
	 * Holds the application context; because it is static, every instance shares it and it
	 * outlives any one activity.
	 */
	static Context context;
	
	/**
	 * The configuration returned here is not kept; onCreate and onUserSelectValue fetch it again
	 * when they need it.
	 */
	public void onResume() {
		super.onResume();

		((GlobalClass) getApplicationContext()).getConfigurazione();
	}
	
	public void onStart() {
	super.onStart();
	((GlobalClass)getApplicationContext()).getConfigurazione();
	}


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// creo la actionbar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.schedacodicesblocco);

		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		Configurazione config = globalVariable.getConfigurazione();

		// Without a configuration the app's launch intent is started with CLEAR_TOP, and the rest
		// of the setup, including the send listener, is skipped.
		if (config == null) {
			Intent intelli = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			intelli.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intelli);
		} else {

			// The theme colour is stored as three decimal strings; parseInt throws
			// NumberFormatException for anything else, for example "" or "12.5".
			int r = Integer.parseInt(config.getR());
			int g = Integer.parseInt(config.getG());
			int b = Integer.parseInt(config.getB());

			// imposto il colore
			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							Color.rgb(r, g, b), Color.rgb(r, g, b) });
			// Both gradient stops use the same colour, so the bar gets a flat fill.
			getActionBar().setBackgroundDrawable(gd);

			// The title is emptied first, so the white span covers an empty string and the bar
			// shows no title text.
			getActionBar().setTitle("");
			Spannable text = new SpannableString(getActionBar()
					.getTitle());
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
					text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			getActionBar().setTitle(text);
		
		
		context = this.getApplicationContext();
		onLine = connessione.isOnline(context);
		btn_send = (Button) findViewById(R.id.button);
		spinner=(ProgressBar)findViewById(R.id.spinner);
		
		testoMessaggio=(EditText)findViewById(R.id.editText1);
		etichetta=(TextView)findViewById(R.id.textView23);
		
		//capisco la lingua
		String s;
		// aggiungo per la lingua
		String miaLingua = (getResources().getConfiguration()).locale.toString();

		// The language is the first two characters of the locale string, so "it_IT" gives "it"; an
		// empty locale string keeps "en".
		String lang = "en";

		if (miaLingua != null) {
			if (!miaLingua.equals(""))
				lang = miaLingua.substring(0, 2);
		}

		String m = null;

		// Each supported code chooses its own prompt; any other language leaves m null and falls
		// through to the English text below.
		if (lang.equals("it" ))
		{
		s="Inserisci il codice evento";
		m = s;
		}
		if (lang.equals("es" ))
		{
		s="Ingrese el Código de Evento";
		m = s;	
		}
		if (lang.equals("en" ))
		{
		s="Enter the Event Code";
		m = s;
		}
		if (lang.equals("de" ))
		{
		s="Geben Sie den Ereigniscode ein";
		m = s;
		}
		if (lang.equals("fr" ))
		{
		s="Entrez le code de l'événement";
		m = s;
		}
		if (m==null)
		{
		 m = "Enter the Event Code";
		}
		
		etichetta.setText(m);
	
		
		
		btn_send.setOnClickListener (new Button.OnClickListener()
		 {
		   public void onClick(View v) 
		   { 

			   // When offline the click does nothing at all: no spinner, no message.
			   if (onLine==true){
				   // Within this class, only FillDataTask.onPostExecute hides the spinner again.
				   spinner.setVisibility(View.VISIBLE);  
				   mainV = v;   
			      testo = testoMessaggio.getText().toString();
			     
			      // The keyboard is hidden before the result screen or the error dialog appears.
			      InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(testoMessaggio.getWindowToken(), 0);
			      
	
			      onUserSelectValue (testo);}
		    }
		 } );
		
	}
	}
	public void onUserSelectValue (String testo) {
				
				
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				String numeroEvento = globalVariable.getCodNumEvento();
				Configurazione config = globalVariable.getConfigurazione();
				// The comparison is exact and case-sensitive. config is not null-checked here, so
				// this relies on the configuration still being present after onCreate.
				if (config.getCodiceP().equals(testo)==true)
				{
					// The preference key joins the link, "lock" and the event number; for example,
					// link "abc/" and event "12" give "abc/lock12", and a null event number gives
					// "abc/locknull".
					String b = config.getLink() + "lock"
							+ numeroEvento;
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(b, "unlock");
					// commit writes synchronously, so the flag is already stored when MainActivity
					// starts.
					editor.commit();
					
					Context context = getBaseContext();
					globalVariable.setMenuPrecendente("home");
					
					Intent intent = new Intent(context, MainActivity.class);
					startActivityForResult(intent, 0);
					// Calling finish right after the start removes this screen from the back
					// stack, so no result comes back here.
					finish();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

					String mioMsg = null;

					// aggiungo per la lingua
					String miaLingua = (getResources().getConfiguration()).locale.toString();

					String lang = "en";

					if (miaLingua != null) {
						if (!miaLingua.equals(""))
							lang = miaLingua.substring(0, 2);
					}

					if (lang.equals("it" )) {
						mioMsg = "Si prega di chiedere un codice alla Segreteria Organizzativa";
					}
					if (lang.equals("es" )) {
						mioMsg = "Por favor, pida un código al Comité de Organización";
					}
					if (lang.equals("en" )) {
						mioMsg = "Please ask a code to the Organization Commitee";
					}
					if (lang.equals("de" )) {
						mioMsg = "Bitte fragen Sie das Organisationskomitee nach einem Code.";
					}
					if (lang.equals("fr" )) {
						mioMsg = "Veuillez demander un code au comité d'organisation";
					}
					if (mioMsg == null) {
						mioMsg = "Please ask a code to the Organization Commitee";
					}

								
					alertDialog.setMessage(mioMsg);
					alertDialog.setTitle("Oops");

					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Pressing OK runs onBackPressed and then finish, closing this
									// screen instead of letting the user try another code.
									onBackPressed();
									finish();

								}
							});
					alertDialog.create().show();
				}
				
	       
	}
	
	/**
	 * Posts testo, type and objectId through tryEvaluate off the UI thread, then shows the
	 * server's reason in a toast. It reads the static context, so onCreate must already have run.
	 */
	class FillDataTask extends AsyncTask<Object, Void, Object> {
		   

		
		      
	        protected Object doInBackground(Object... params) {
	        	
	        	// The cast works only because context holds the application context, which is the
	        	// GlobalClass instance.
	        	GlobalClass globalVariable = (GlobalClass)context;

				String numeroEvento = globalVariable.getCodiceEvento();				
				String nomeEvento = globalVariable.getCodTitEvento();	
				String l = globalVariable.getLanguage();
				// nomeEvento goes into the subdomain parameter and becomes the host prefix of the
				// request URL.
				String risposta = tryEvaluate ( type, objectId, numeroEvento, l, testo, nomeEvento);
	        	
	        	
	  	       // parse
	         	if (risposta != null)
	         	{
	         		try {
	    	        			// Keeps the text up to and including the first "}" and wraps it as
	    	        			// a one-element array; a reply of {"status":"OK","reason":"Done"}
	    	        			// becomes {"risultato":[{"status":"OK","reason":"Done"}]}. With no
	    	        			// "}", indexOf gives -1, the substring is empty, the array is
	    	        			// empty and status and reason stay unchanged. A nested object is
	    	        			// cut at its first closing brace, fails to parse and is only
	    	        			// logged.
	    	        			risposta =risposta.substring(0,risposta.indexOf("}")+1);
	    	        	        risposta = "{\"risultato\":[" + risposta + "]}";	        			        	        		        	  
	    	        	        JSONObject parentObject = new JSONObject(risposta);
	    	        	        JSONArray parentArray = parentObject.optJSONArray("risultato");
	    	        	        
	    	        	        for (int i = 0; i < parentArray.length(); i++){
	    	        	        	    JSONObject finalObject = parentArray.getJSONObject(i); 	        	        	
	    	        	        	    // optString returns "" for a missing key; in a
	    	        	        	    // multi-element array the last element would win.
	    	        	        	    status = finalObject.optString("status").toString();
	    	        	        	    reason = finalObject.optString("reason").toString();
	    	        	        	    
	    	        	        }	        	        
	    	        	    } catch (JSONException e) {
	    	        	        e.printStackTrace();    	        
	    	        	    }	
	         	}
	        	
				
	        	// The returned value is ignored, because onPostExecute decides only from the
	        	// status and reason fields.
	        	return true;
	        
	        
	        }
	      
	        
	       
	        protected void onPostExecute(Object result) {	
	        	
	        	spinner.setVisibility(View.INVISIBLE);
	    		
	    		// Only the exact status "OK" also leaves the screen; any other status, or none,
	    		// just shows the reason.
	    		if ("OK".equals(status)) {			
	    			Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
	    			onBackPressed();
	    		}
	    		else
	    		{
	    			Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
	    		}
	        	
		      	
	    		}	
	}
	
	/**
	 * Sends the fields as a form-encoded POST to vote.php on the host named by subdomain. It
	 * returns the whole reply with "\n" after each line, or null when an IOException occurs.
	 */
	protected String tryEvaluate(String objectType, String objectId, String eventId, String lang,String tweet, String subdomain) {
		
		String id = "";
		
		
		GlobalClass globalVariable = (GlobalClass)context;
		logData loggato = globalVariable.getLogData(context);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The token comes from the "authentication" preference and is "" when that preference is
		// absent.
		String tk = sp.getString("authentication","");
		
		// With no logged-in user the user field is sent empty.
		if (loggato!=null)
		{
				id = loggato.getGogoId();
				loggato.getUser();
		}
		
	    // The reply field is fixed at 1000, and the values are joined exactly as given.
	    String data = "event_id=" + eventId + "&reply=" + 1000 + "&object_id=" + objectId + "&object_type=" + objectType +  "&tweet=" + tweet + "&lang=" + lang+ "&user=" + id+ "&token=" + tk;
	    String result = null;
	    try
	    {
	        //Connect
	        HttpURLConnection urlConnection = (HttpURLConnection) ((new URL("http://" + subdomain + ".torrovia.com/vote.php").openConnection()));
	        // setDoOutput(true) lets the request carry the form body written below.
	        urlConnection.setDoOutput(true);
	        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	        urlConnection.setRequestMethod("POST");
	        
	        //Write
	        OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
	        writer.write(data);
	        writer.flush();
	        // The writer is closed before getInputStream is called, so the whole body has been
	        // sent before the response is read.
	        writer.close();

	        //Read        
	        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

	        String line = null;
	        StringBuilder sb = new StringBuilder();

	        // readLine strips line terminators, so "\n" is appended again to keep the line breaks.
	        while((line = bufferedReader.readLine()) != null)
	        {
	          sb.append(line + "\n");
	        }

	        bufferedReader.close();
	        
	        result = sb.toString();
	        
	    }
	    catch(IOException e)
	    {
	    	
	    }
		// Stays null if anything in the try block threw an IOException, which is the case
		// FillDataTask's null check covers.
		return result;
	    
	    

	}
	
	
	
	/**
	 * Splits on any of the delimiter characters and drops empty tokens, so "3-99--5" with "-"
	 * gives ["3","99","5"]. The ArrayList capacity is only a presizing hint, and a null subject
	 * throws.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
	    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	    ArrayList<String> arrLis = new ArrayList<String>(subject.length());

	    while(strTkn.hasMoreTokens())
	        arrLis.add(strTkn.nextToken());

	    return arrLis.toArray(new String[0]);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// gestisco il click della home della action bar
		if (item.getItemId() == android.R.id.home) {
			// The action-bar home arrow behaves like the back key.
			onBackPressed();

			return true;

		} else
			return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Places totBtn image buttons side by side along the bottom of R.id.layout. For a height of
	 * 1600 and a width of 1080 with 4 buttons, hImage is 160 and wImage is 270, and the left
	 * margins are 0, 270, 540 and 810. A totBtn of 0 makes the width division throw
	 * ArithmeticException.
	 */
	private void creaBottoniBassi()
	{
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	
		int r = globalVariable.getR();
		int g = globalVariable.getG();
		int b = globalVariable.getB();	
		int navigationBarHeigth = globalVariable.getNavBarHeigth();
		int width = globalVariable.getAppWidth();
		int heigth = globalVariable.getAppHeigth();
		int statusBarHeigth = globalVariable.getStatusBarHeigth();
		int totBtn = globalVariable.getTotBtn();
		
		int hImage = heigth * 80 / 800;
		int w = width;
		int wImage = w / totBtn;

		   
		int addImm = 0;
    
		   
		for (int i=0; i<totBtn; i++)
		    {    	
			ImageButton imageButton = new ImageButton(this);
			   
			// The code string is fetched and split again on every pass; it must yield at least
			// totBtn dash-separated codes, or indexing by i throws.
			String codice = globalVariable.getConfigurazione().getCodiciBtn();   
			   
			String localTestId[] = SplitUsingTokenizer( codice, "-");
			String numbtn = localTestId [i];
			    	
			//se arrivo da home metto in grigio il bottone
			     
			if (numbtn.equals("99"))
			{
				// getIdentifier returns 0 when there is no drawable named "icona" plus the code.
				String drawableName = "icona" + numbtn;  
				int resID = this.getResources().getIdentifier(
									  getPackageName() + ":drawable/" + drawableName, null, null);
							   
								
				// The button with code "99" gets a white icon on the theme colour; every other
				// code gets a light-grey icon on a dark fill.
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
				   	                                     getPackageName() + ":drawable/" + drawableName, null, null);
				    	
						
				imageButton.setColorFilter(Color.argb(255, 190, 190, 190));
				imageButton.setImageResource(resID);
				    		   		    				   	   
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, 
								    	                   new int[] { Color.rgb(37,39,42),Color.rgb(37,39,42) });
							    		  
				gd.setStroke(1, Color.rgb(37,39,42));
				    	    		  			    	    		  
				    	    		  
				imageButton.setBackgroundDrawable(gd); 
				    	    		    	    
			}
		    	
			RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT ); 
			layoutparams.addRule(RelativeLayout.ALIGN_BOTTOM );
			    	
			    	
			layoutparams.leftMargin = addImm;
			// addImm is the running left offset; each button starts where the previous one ends.
			addImm = addImm + wImage;
			   		   
			// The top margin places the button hImage above the usable bottom edge, for example
			// 1600 - 96 - 48 - 160 = 1296.
			layoutparams.topMargin = heigth - navigationBarHeigth - statusBarHeigth - hImage;
			   
			layoutparams.width = wImage;
			layoutparams.height = hImage;
			   		   		    	
			// The tag carries the code that the click handler sends as the "prossimavista" extra.
			imageButton.setTag(numbtn);
			  
			imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
			
			imageButton.setLayoutParams(layoutparams);
			new View(this);
		    RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout); 
			rl.addView(imageButton);
			    
		    }
			
	}
	

	/**
	 * The second setBackgroundColor overrides the LTGRAY immediately, so the button ends in the
	 * theme colour. MainActivity is then opened with the tag as the target view, and this activity
	 * stays on the stack.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton b) {

		return new View.OnClickListener() {
			public void onClick(View v) {
							
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				int r = globalVariable.getR();
				int g = globalVariable.getG();
				int bl = globalVariable.getB();
						
				String prossimaVista = (String) b.getTag();
				b.setBackgroundColor(Color.LTGRAY);
				b.setBackgroundColor(Color.rgb(r,g,bl));
				System.out.println(prossimaVista);
		    
				Context context = getBaseContext();
		    
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("prossimavista", prossimaVista);
					startActivityForResult(intent,0);
				}

		};
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
	}
}
