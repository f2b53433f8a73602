/*
 * Runs the login screen. On creation it checks connectivity, blurs a bundled background with
 * RenderScript, picks label and alert wording from the language and flags held in the
 * application-wide GlobalClass, and shows or hides the user field, signup, guest and recovery
 * entries. The login tap (onClickBtn) rechecks the network, copies the typed id and code into
 * GlobalClass and opens ElencoEventi; the guest, QR-scan and back taps route to other screens.
 * Access-code recovery asks for an email, keeps it in mailRecovery and starts SendigData.
 * SendigData posts a multipart form through uploadFileToServer on a worker thread, and its
 * onPostExecute turns the shared response field into a localized alert.
 */
package com.torrovia.main.sento;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class VistaLogin extends Activity {
	
	private EditText userId;
    private EditText pswId;
    /**
     * Reassigned before each navigation from the click handlers, so it only ever holds the most
     * recently launched intent.
     */
    public Intent cnlIntent = null;
	private ImageView scanLogin;
	private ImageView sfondo;
	private ImageView logo;
	private TextView registration;
	private TextView textinfo;
	private TextView textinfo2;
	private TextView textguest;
	private TextView signin;
	private TextView signup;
	private TextView back;
	/**
	 * Filled in onCreate according to the language, then read later by the recovery dialog and by
	 * SendigData.onPostExecute.
	 */
	private String alertok;
	private String alertno;
	private String alertmessage;
	private String alertmessage2;
	private String alertuserexists;
	/**
	 * Set to the application context in onCreate. uploadFileToServer casts it to GlobalClass, so
	 * onCreate must have run before a recovery request is sent.
	 */
	public Context context;
	public ProgressDialog dialog;
	private Button bottoneLog;
	/**
	 * Used only by blur(); onCreate passes a literal 20 instead. ScriptIntrinsicBlur accepts radii
	 * above 0 and up to 25, so this is the largest allowed value.
	 */
	private static final float BLUR_RADIUS = 25f;
	/**
	 * Holds the non-empty text from the recovery dialog. The multipart "mail" field and the
	 * success alert both read it.
	 */
	public String mailRecovery;
	  
    public ProgressDialog getDialog() {
			return dialog;
		}

	public void setDialog(ProgressDialog dialog) {
			this.dialog = dialog;
		}

	/**
	 * Image loader callback for the logo. The first time a given URI completes it fades the image
	 * in over 500 ms; later completions only set the bitmap.
	 */
	private class CaricaImmagineLogo extends SimpleImageLoadingListener {
		/**
		 * Collections.synchronizedList makes each contains and add call lock the list. It
		 * remembers which URIs have already been faded in by this listener instance.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
 
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A new listener is created on every onCreate, so this record starts empty each
				// time the activity is created.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					GlobalClass gc = (GlobalClass) getApplicationContext();
					String cod = gc.getCodNumEvento();	
					imageView.setScaleType(ScaleType.FIT_CENTER);
					imageView.setAdjustViewBounds(false);
					imageView.setImageBitmap(loadedImage);
				}
				// Runs on every completed load, including the first, so repeated loads of the same
				// URI show the bitmap with no animation.
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setAdjustViewBounds(false);
				imageView.setImageBitmap(loadedImage);		
			}
		}
	}
	
	/**
	 * Built in onCreate only when the stored language is empty; otherwise it stays null when
	 * handed to displayImage.
	 */
	DisplayImageOptions options;
	 
	ImageLoader imageLoader;
	
    /**
     * Written in onCreate and rewritten in onClickBtn just before it is read there.
     */
    boolean onLine=false;
       
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();      
        setContentView(R.layout.vistalogin);
        // onLine is true only when an active network exists and is connected or connecting.
        ConnectivityManager cm = (ConnectivityManager) VistaLogin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            onLine = true;
		} else {
		   onLine = false;
		}
		
		context = getApplicationContext();
		Bitmap bkg;
        // The bundled background is decoded, copied into an input allocation, blurred at radius 20
        // into an output allocation of the same type, and copied back into bkg. The same Bitmap
        // object, now blurred, is then shown in sfondo.
        RenderScript rs = RenderScript.create(getApplicationContext());
        bkg = BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.s6401136);
        final Allocation overlayAlloc = Allocation.createFromBitmap(rs, bkg);
        final Allocation blurredAlloc = Allocation.createTyped(rs, overlayAlloc.getType());
        final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blur.setRadius(20.0f);
        blur.setInput(overlayAlloc);
        blur.forEach(blurredAlloc);
        blurredAlloc.copyTo(bkg);
		
        registration=(TextView)findViewById(R.id.recover);
        textinfo=(TextView)findViewById(R.id.textView17);
        textinfo2=(TextView)findViewById(R.id.textView15);
        textguest=(TextView)findViewById(R.id.textView7);
		signup=(TextView)findViewById(R.id.signup);
        signin=(TextView)findViewById(R.id.textView16);
        userId=(EditText)findViewById(R.id.editText1);
        pswId=(EditText)findViewById(R.id.editText2);
        sfondo=(ImageView)findViewById(R.id.imageView3);
        bottoneLog=(Button)findViewById(R.id.bottonetest);
        logo=(ImageView)findViewById(R.id.logo);      
        sfondo.setImageBitmap(bkg);
        scanLogin=(ImageView)findViewById(R.id.scanbt);
        // For a non-empty language, the first two characters give lang (for example "it_IT" gives
        // "it"). An empty language gives "en". A null language leaves lang as "", so the English
        // defaults below stay. A non-empty value must have at least two characters, or substring
        // throws.
        String language=globalVariable.getLanguage();
        String lang="";
        if (language!=null) {
        	if (language.equals("")==false) {
        		lang=language.substring(0, 2);
        	} else {
        		lang="en";
        	}
        } 
        alertok="";
        alertno="";
        alertmessage="";
        alertmessage2="";
        alertuserexists="";
        // English defaults come first. The OIC block and the per-language blocks that follow
        // overwrite them in order, so the last matching block decides the wording.
        String welcome="Welcome";
        String text1="Have you not received your Access Code yet?";
        String text2="Click here to enter as Guest";
        String text3="Recover your Access Code";
        String text4="by scanning the QR Code or entering the Access Code";   
        String text5="Access Code"; 
        String text6="Login";
        alertok="Your Access Code has been sent to ";
        alertno="Something went wrong, try again Later";
        alertmessage="Type the email used for the registration";
        alertmessage2="";
        alertuserexists="This user doesn't exists";
        // getCodPCO is dereferenced directly, so it must not be null. For the OIC code only the
        // text1 wording changes among the defaults.
        if (globalVariable.getCodPCO().equals("OIC")) {
        	alertok="Your Access Code has been sent to ";
        	text1="Didn't get your Access Code yet?";
        	text3="Recover your Access Code";
        	text4="by scanning the QR Code or entering the Access Code";   
            text5="Access Code"; 
        }
        // For "en", text4 becomes "Enter your code to login", replacing the QR-code sentence set
        // by the defaults.
        if (lang.equals("en")) {
            welcome="Welcome";
            text1="Have you not received your Access Code yet?";
            text2="Click here to enter as Guest";
            text3="Recover your Access Code";
            text4="Enter your code to login";
            text5="Access Code"; 
            alertok="Your Access Code has been sent to ";
            alertno="Something went wrong, try again Later";
            alertmessage="Type the email used for the registration";
            alertmessage2="";
            alertuserexists="This user doesn't exists";
            if (globalVariable.getCodPCO().equals("OIC")) {
            	alertok="Your Access Code has been sent to ";
            	text1="Didn't get your Access Code yet?";
                text5="Access Code";
            	text3="Recover your Access Code";
            	text4="Enter your code to login";          
            }    
        }
        // Only the Italian block changes text6, so the button reads "Accedi" here and "Login" in
        // every other case. Under OIC, text5 goes back to "Access Code".
        if (lang.equals("it")) {
            welcome="Benvenuto/a";
            text6="Accedi";
            text1="Non hai ancora ricevuto il tuo Codice di Accesso?";
            text2="Clicca qui per entrare come Guest";
            text3="Recupera il tuo Codice di Accesso";
            text5="Codice di Accesso";
            text4="Inserisci il tuo codice per accedere";   
            alertok="Il tuo Access Code è stato spedito a ";    
            alertno="Qualcosa è andato storto, prova a reinserire la mail";  
            alertmessage="Inserisci la mail che hai usato nella registrazione";  
            alertmessage2="";
            alertuserexists="Questo utente non esiste";
            if (globalVariable.getCodPCO().equals("OIC")) {
            	alertok="Il tuo Access Code è stato spedito a ";  
                text5="Access Code";
            	text1="Non hai ancora ricevuto il Access Code?";
            	text3="Recupera il tuo Access Code";
            	text4="Inserisci il tuo codice per accedere";          
            }          
        }         
        signin.setText(welcome);
        textinfo2.setText(text1);
        textguest.setText(text2);
        registration.setText(text3);
        textinfo.setText(text4);
        pswId.setHint(text5);
        bottoneLog.setText(text6);
        back = (TextView) findViewById(R.id.textView21);
        // When a multi-group association is stored, back restores the event from the notification,
        // clears the configuration, marks the event's first download as "no" and opens
        // MainActivity. Otherwise it simply finishes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (globalVariable.getMultiGroupAssoc().equals("")!=true) {
                	globalVariable.setCodNumEvento(globalVariable.getEventoNotifica());
                	String evento = globalVariable.getCodNumEvento();
                	globalVariable.setConfigurazione(null);
                	try {
						// The storage key joins "primodownload" and the event number, so event
						// "42" uses the key "primodownload42".
						InternalStorage.writeObject(getApplicationContext(),"primodownload"+globalVariable.getCodNumEvento(),"no");
					} catch (IOException e) {
						e.printStackTrace();
					}
    				Context context3 = getBaseContext();
    				globalVariable.setMenuPrecendente("elencoeventi");
       	       	    Intent cnlIntent = new Intent(context3, MainActivity.class); 
       	            startActivityForResult(cnlIntent, 0);
                } else {
                    VistaLogin.this.finish();
                }
            }
        });

		// Reacts only when the clicked view is scanLogin, the single view it is attached to.
		OnClickListener listener = new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (v.equals(scanLogin)) {
					goScanLogin();
				}
				
			}
		};
		scanLogin.setOnClickListener(listener);
		Locale current = getResources().getConfiguration().locale;
		String language2 = current.toString();
		
		// The loading, empty-URI and failure placeholders and the disk and memory caching apply
		// only when the language string is empty.
		if ("".equals(globalVariable.getLanguage())) {
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ico512)
			.showImageForEmptyUri(R.drawable.ico512)
			.showImageOnFail(R.drawable.ico512)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(2)).build();
		} 
		CaricaImmagineLogo listener2 = new CaricaImmagineLogo();
		imageLoader = ImageLoader.getInstance();

	    // The bundled logo is shown at once. If a remote icon URL is set, the image loader later
	    // replaces it through listener2.
	    Bitmap bmlogo = BitmapFactory.decodeResource(
	    getResources(), R.drawable.logoapp);
		logo.setImageBitmap(bmlogo);
	    if (globalVariable.getUrlIcon()!=null) {
			imageLoader.displayImage(globalVariable.getUrlIcon(), logo, options, listener2);
			logo.setScaleType(ScaleType.FIT_CENTER);
	    }	

		// The signup view stays visible only when the flag is exactly "1".
		if (globalVariable.getSignup().equals("1")) {
			
		} else {
			signup.setVisibility(View.GONE);
		}
		// Records this screen as the previous menu for later screens that read it.
		globalVariable.setMenuPrecendente("login");
		// Code-only login hides the user field but keeps its space (INVISIBLE). Event "110"
		// removes it from the layout entirely (GONE).
		if (globalVariable.getLoginOnlyCode().equals("true")) {
			userId.setVisibility(View.INVISIBLE);
		}
		if (globalVariable.getCodNumEvento().equals("110")) {
			userId.setVisibility(View.GONE);
		}
	
		TextView textGuest=(TextView)findViewById(R.id.textView7);
		TextView textrecovery=(TextView)findViewById(R.id.recover);
        // The guest entry is wired only when guests are enabled. The flag is checked again at tap
        // time, and if it has changed away from "1" the tap opens Registration instead.
        if (globalVariable.getGuests().equals("1")) {
	        registration.setVisibility(View.VISIBLE);
			textGuest.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                if (globalVariable.getGuests().equals("1")) {
	                	
	                    // Both multi-group branches below run the same steps: set guest
	                    // credentials, mark the first download as "no", write the event number to
	                    // numevento.txt, clear the previous menu, open MainActivity and finish.
	                    globalVariable.setUserId("guest1000");
	                    globalVariable.setPswUser("guest1000");
	        			if (globalVariable.getMultiGroupAssoc().equals("")!=true) {
	        				
	        				try {
								InternalStorage.writeObject(getApplicationContext(),"primodownload"+globalVariable.getCodNumEvento(),"no");
							} catch (IOException e) {
								e.printStackTrace();
							}
	    	    			globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
	    					writeNumEvento(globalVariable.getCodNumEvento());
	                		globalVariable.setMenuPrecendente("");
	               	        cnlIntent = new Intent(getApplicationContext(), MainActivity.class); 
	               	        VistaLogin.this.startActivityForResult(cnlIntent, 0);
	               		    VistaLogin.this.finish();
	        			} else {
		        				
    	    			try {
							InternalStorage.writeObject(getApplicationContext(),"primodownload"+globalVariable.getCodNumEvento(),"no");
		    			} catch (IOException e) {
						e.printStackTrace();
	    	    			}
	    	    			globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
	    	    			writeNumEvento(globalVariable.getCodNumEvento());
	                		globalVariable.setMenuPrecendente("");
	               	        cnlIntent = new Intent(getApplicationContext(), MainActivity.class);
	               	        VistaLogin.this.startActivityForResult(cnlIntent, 0);
	               		    VistaLogin.this.finish();
	        			}
	                } else {
	                	GlobalClass globalVariable = (GlobalClass) getApplicationContext();      
	                    globalVariable.setUserId("");
	        			Context context3 = getBaseContext();
	               	    cnlIntent = new Intent(context3, Registration.class);
	               	    startActivityForResult(cnlIntent, 0);
	               	    finish();
	                }
	            }
	        });
        } else {
			// The guest view is both hidden and emptied when guests are disabled.
			textGuest.setVisibility(View.GONE);
           	textGuest.setText("");

        }
    	
    	// The recovery dialog sends a request only on OK with non-empty text. Empty input closes
    	// the dialog without starting SendigData.
    	if (globalVariable.getRecovery().equals("1")) {
	        registration.setVisibility(View.VISIBLE);
			textrecovery.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	String message = alertmessage2;
	                AlertDialog.Builder builder = new AlertDialog.Builder(VistaLogin.this);
	                // Built with the application context and given black text so it stays readable
	                // on the dialog background.
	                final EditText edittext = new EditText(context);
	                edittext.setTextColor(Color.BLACK);
	                builder.setMessage(message);
	                builder.setTitle(alertmessage);
	                builder.setView(edittext);
	                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                     if (edittext.getText().toString().equals("")!=true) {
	                	 mailRecovery=edittext.getText().toString();
		                	 new SendigData().execute();
	                     }
	                    }
	                });
	                AlertDialog alertDialog = builder.create();
	                alertDialog.show();
	            }
	            
			} );
        } else {
           	textrecovery.setVisibility(View.GONE);
           	textrecovery.setText("");
        }		
		getActionBar().hide();
		// On API 12 to 18 the decor view receives View.GONE as its flag value. From API 19 on, it
		// uses sticky immersive mode with the navigation bar hidden.
		if ((Build.VERSION.SDK_INT > 11) && (Build.VERSION.SDK_INT < 19)) { // lower api
		    View v = this.getWindow().getDecorView();
		    v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
		    View decorView = getWindow().getDecorView();
		    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		    decorView.setSystemUiVisibility(uiOptions);
		}
	}

	
   	/**
   	 * Shared between uploadFileToServer and SendigData.onPostExecute. It ends as "ok", "ue", "no"
   	 * or "error"; the interim "true" or "false" is overwritten once the body is read.
   	 */
   	public String response;
  
	/**
	 * Posts three multipart fields to url: token (the event token), e (the event number) and mail
	 * (mailRecovery). The result comes from the JSON body: status "success" gives "ok", msg
	 * "nouser" gives "ue", anything else gives "no", and any exception gives "error".
	 */
	public String uploadFileToServer(String filePath, String url) {
        response = "error";
        int serverResponseCode;
        GlobalClass globalVariable = (GlobalClass) this.context;        
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Each part opens with "--*****" and CRLF, and the body ends with "--*****--".
        String boundary = "*****";
        try 
        { 
            URL mUrl = new URL(url);
			HttpURLConnection mHttpConnection = (HttpURLConnection) mUrl.openConnection();
			mHttpConnection.setDoInput(true);
			mHttpConnection.setDoOutput(true);
			mHttpConnection.setUseCaches(false);
			// Chunked streaming in 1024-byte chunks lets the body be sent without knowing its
			// total length first.
			mHttpConnection.setChunkedStreamingMode(1024);
			mHttpConnection.setRequestMethod("POST");
			mHttpConnection.setRequestProperty("Connection", "Keep-Alive");
			mHttpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
            DataOutputStream outputStream = new DataOutputStream(mHttpConnection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String token = globalVariable.getToken_evento();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "token" + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
        	// writeBytes sends one byte per char (its low eight bits), so the string length equals
        	// the number of bytes written for the value.
        	outputStream.writeBytes("Content-Length: " + token.length() + lineEnd);
            outputStream.writeBytes(lineEnd); 
            outputStream.writeBytes((token)+lineEnd); 
        	outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String event = globalVariable.getCodNumEvento();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "e" + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
        	outputStream.writeBytes("Content-Length: " + event.length() + lineEnd);
            outputStream.writeBytes(lineEnd); 
            outputStream.writeBytes((event)+lineEnd); 
        	outputStream.writeBytes(twoHyphens + boundary + lineEnd);

        	outputStream.writeBytes("Content-Disposition: form-data; name=\"" + "mail" + "\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
        	outputStream.writeBytes("Content-Length: " + mailRecovery.length() + lineEnd);
        	outputStream.writeBytes(lineEnd); 
        	outputStream.writeBytes((mailRecovery)+lineEnd); 
        	// After the mail part, one more boundary line and a blank line are written before the
        	// closing marker.
        	outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            outputStream.close();
            // Code 200 sets an interim "true" and any other code sets "false". HttpURLConnection
            // throws an IOException from getInputStream for error statuses, which sends those
            // cases to the catch and "error".
            serverResponseCode  = mHttpConnection.getResponseCode();
            String serverResponseMessage = mHttpConnection.getResponseMessage();
            System.out.println("Server Response Code  " + serverResponseCode);
            System.out.println("Server Response Message "+ serverResponseMessage);

            if(serverResponseCode == 200){
                            response = "true";
                        } else {
                            response = "false";
            }
            mHttpConnection.getInputStream();
			InputStream responseStream = mHttpConnection.getInputStream();
			StringBuffer bs = new StringBuffer();  
			int l;  
			// Reads one byte at a time and casts each to char, so a multi-byte UTF-8 character
			// becomes several chars in responseString.
			while((l=responseStream.read())!=-1){  
			bs.append((char)l);  
			}  
			String responseString = bs.toString(); 
			System.out.println("response string is" + responseString);  
            JSONObject json = null;
            // If parsing fails, the error is only logged and json stays null. The getString call
            // below then throws, and the outer catch sets "error".
            try {
                json = new JSONObject(responseString);

                Log.d("My App", json.toString());

            } catch (Throwable t) {

                Log.e("My App", "Could not parse malformed JSON: \"" + responseString + "\"");

            }
            
            // getString throws JSONException when either key is missing, which also ends in
            // "error".
            String status = json.getString("status");
            String message = json.getString("msg");
            // For example, {"status":"fail","msg":"nouser"} gives "ue", and
            // {"status":"fail","msg":"x"} gives "no".
            if (status.equals("success")) {
            	response="ok";
            } else {
            	if (message.equals("nouser")) {
            		response="ue";
            	} else {
            		response="no";
            	}
            }
            
   
        } catch (Exception e) 
        {           
            response = "error";           
            System.out.println("Send file Exception"+e.getMessage());
            e.printStackTrace();           
        } 
   
        return response; 
       
	  
    }

    /**
     * Without the camera permission it requests camera and external-storage write with request
     * code 0 and navigates nowhere. Only when the permission is already granted does it clear the
     * user id, open ScanLogin and finish.
     */
    private void goScanLogin() {
    	if (ContextCompat.checkSelfPermission(VistaLogin.this,
    	      Manifest.permission.CAMERA)
    	      != PackageManager.PERMISSION_GRANTED) {
    	    ActivityCompat.requestPermissions(VistaLogin.this,
    	      new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	      0);
    	} else {
    	GlobalClass globalVariable = (GlobalClass) getApplicationContext(); 
        globalVariable.setUserId("");
        Context context = getBaseContext();
        cnlIntent = new Intent(context, ScanLogin.class);
        startActivityForResult(cnlIntent, 0);
        VistaLogin.this.finish();
    	}
    	
    }
   
   /**
    * Writes the event number into the app-private file numevento.txt, replacing any earlier
    * content. A write failure is only logged.
    */
   private void writeNumEvento(String numevento) {
   	String NUMEVENTO_FILENAME = "numevento.txt";
       try {
          OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplicationContext().openFileOutput(NUMEVENTO_FILENAME, Context.MODE_PRIVATE));
          outputStreamWriter.write(numevento);
          outputStreamWriter.close();
      }
      catch (IOException e) {
          Log.e("Exception", "File write failed: " + e.toString());
      } 
  }
 
 /**
  * Returns a new bitmap enlarged by borderSize on every side, filled white, with the source drawn
  * at the offset. For example, 100x100 with border 10 gives 120x120 with the image at (10,10).
  */
 private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
     Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
     Canvas canvas = new Canvas(bmpWithBorder);
     canvas.drawColor(Color.WHITE);
     canvas.drawBitmap(bmp, borderSize, borderSize, null);
     return bmpWithBorder;
 }
 
 /**
  * Opaque ARGB colours used as the QR module and background pixels.
  */
 final static int WHITE = 0xFFFFFFFF;
 final static int BLACK = 0xFF000000;
 /**
  * Used as the row stride in setPixels, matching the 320-pixel size requested from the encoder.
  */
 final static private int WIDTH = 320;
 
	
	/**
	 * Encodes data as a 320x320 QR matrix with no hints and returns null when the writer rejects
	 * the arguments. Modules are written row-major, so index = y*w + x; for example, (5,2) in a
	 * 320-wide matrix is pixel 645. The stride WIDTH matches each row only when the matrix width
	 * is 320.
	 */
	Bitmap encodeAsBitmap(String data) throws WriterException {
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(data,BarcodeFormat.QR_CODE, 320, 320, null);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
		return bitmap;
	}
	
	/**
	 * doInBackground runs the network post off the UI thread, and onPostExecute shows the result
	 * on the UI thread. The result travels through the response field, not through the task's
	 * return value.
	 */
	class SendigData extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
        	GlobalClass gc = (GlobalClass)getApplicationContext();
        	String cod_evento=gc.getCodiceEvento();
        	String cod_titolo=gc.getCodTitEvento();
        	String language = gc.getLanguage();
        	response = uploadFileToServer("", "https://portal.example/profile/api/pswrecovery"); 
			return true;
		}
		protected void onPostExecute(Object result) {
			// alertno is the default, so "error" and any unexpected value also show it. For "ok",
			// alertok already ends with a space and one more is added, giving two spaces before
			// the address.
			String errmessage=alertno;
            if (response.equals("ue")) {
            	errmessage=alertuserexists;
            }
            if (response.equals("no")) {
            	errmessage=alertno;
            }
            if (response.equals("ok")) {
            	errmessage=alertok + " " + mailRecovery;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(
            		VistaLogin.this);
            builder.setTitle("");
 
            builder.setMessage(errmessage);
            AlertDialog alert = builder.create();
            alert.show();   
		}
	}
	/**
	 * Returns null for null input. Otherwise it makes a bitmap from the source and blurs the
	 * source into it at BLUR_RADIUS.
	 */
	public Bitmap blur (Bitmap source) {

	    if(source == null){
	        return null;
	    }
	    Bitmap scaledBitmap = Bitmap.createBitmap(source);

	    RenderScript renderScript = RenderScript.create(this);

	    Allocation input = Allocation.createFromBitmap(renderScript, source);
	    Allocation output = Allocation.createFromBitmap(renderScript, scaledBitmap);

	    ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
	    script.setRadius(this.BLUR_RADIUS);
	    script.setInput(input);
	    script.forEach(output);

	    output.copyTo(scaledBitmap);
	    return scaledBitmap;
	}
	
	/**
	 * Rechecks the network first; when offline it only shows an alert. In two-field mode
	 * (loginOnlyCode "false") both fields must be filled; any other value checks only the code. On
	 * success it copies the field text into GlobalClass, opens ElencoEventi with the extra
	 * loginGo=Ok and finishes; it does not check the credentials here.
	 */
	public void onClickBtn(View view) { 
		final GlobalClass globalVariable = (GlobalClass) getApplicationContext();   
		ConnectivityManager cm = (ConnectivityManager) VistaLogin.this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
             onLine = true;
		} else {
		    onLine = false;
		}
		if (onLine==true) {
	    	if (globalVariable.getLoginOnlyCode().equals("false")) {
        		if (userId.getText().toString().equals("") || pswId.getText().toString().equals("")) { 
        			// Event "110" proceeds even with empty fields, matching onCreate removing the
        			// user field for that event.
        			if (globalVariable.getCodNumEvento().equals("110")) {
                        globalVariable.setUserId(userId.getText().toString());
                        globalVariable.setPswUser(pswId.getText().toString());
                		Context context = getBaseContext();
                        cnlIntent = new Intent(context, ElencoEventi.class);
                        cnlIntent.putExtra("loginGo", "Ok");
                        startActivityForResult(cnlIntent, 0);
                    	VistaLogin.this.finish();
        			} else {
        				AlertDialog.Builder builder3 = new AlertDialog.Builder(VistaLogin.this);
                        builder3.setTitle("");
                        builder3.setMessage("Username or Password are not correct!");
                        AlertDialog alert = builder3.create();
                        alert.show();  
                	}
	    		} else { 	
                    globalVariable.setUserId(userId.getText().toString());
                    globalVariable.setPswUser(pswId.getText().toString());
            		Context context = getBaseContext();
                    cnlIntent = new Intent(context, ElencoEventi.class);
                    cnlIntent.putExtra("loginGo", "Ok");
                    startActivityForResult(cnlIntent, 0);
                	VistaLogin.this.finish();
                }
        	} else {
        		if (pswId.getText().toString().equals("")) {
        			if (globalVariable.getCodNumEvento().equals("110")) { 
                        globalVariable.setUserId(userId.getText().toString());
                        globalVariable.setPswUser(pswId.getText().toString());
                		Context context = getBaseContext();
                        cnlIntent = new Intent(context, ElencoEventi.class);
                        cnlIntent.putExtra("loginGo", "Ok");
                        startActivityForResult(cnlIntent, 0);
                    	VistaLogin.this.finish();
        			} else {
        				AlertDialog.Builder builder3 = new AlertDialog.Builder(VistaLogin.this);
                        builder3.setTitle("");
                        builder3.setMessage("Please enter a Access Code");
                        AlertDialog alert = builder3.create();
                        alert.show(); 
        			}
	    		} else {      
		                globalVariable.setUserId(userId.getText().toString());
		                globalVariable.setPswUser(pswId.getText().toString());
		        		Context context = getBaseContext();
		                cnlIntent = new Intent(context, ElencoEventi.class);
		                cnlIntent.putExtra("loginGo", "Ok");
		                startActivityForResult(cnlIntent, 0);
		            	VistaLogin.this.finish();
        		}
        	} 
		} else {
	       	 AlertDialog.Builder builder5 = new AlertDialog.Builder(VistaLogin.this);
		    builder5.setTitle("Alert");
		    builder5.setMessage("You need an Internet Connection to Login");
		    AlertDialog alert5 = builder5.create();
		    alert5.show();
		}      	 
	}
    
	  /**
	   * Serializes data into "loguser" plus the event number in the app files directory, replacing
	   * any earlier file.
	   */
	  private void writeToFile(logData data) throws IOException { 
		  GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	    File file = new File(getApplicationContext().getFilesDir(), "loguser"+globalVariable.getCodNumEvento());
	    FileOutputStream fileOutputStream = new FileOutputStream(file);
	    ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
	    objectOutputStream.writeObject(data);
	    objectOutputStream.close();
	  }

	  /**
	   * A missing file gives a new logData with loggato set to "". An OptionalDataException is
	   * printed and a fresh logData is returned. Any other IOException from readObject triggers
	   * one retry, whose IOException passes to the caller. A ClassNotFoundException is printed
	   * only.
	   */
	  private logData readFromFile() throws OptionalDataException, IOException {
		  logData data;
		  GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		  data = new logData ();
		  FileInputStream fileInputStream;
		  File file = new File(getApplicationContext().getFilesDir(), "loguser"+globalVariable.getCodNumEvento());
		  try {
			  fileInputStream = new FileInputStream(file);
		  } catch (FileNotFoundException e) {
			  data.setLoggato("");
			  return data;
		  }
		  ObjectInputStream objectInputStream = null;
		  try {
			  objectInputStream = new ObjectInputStream(fileInputStream);
		  } catch (StreamCorruptedException e1) {
			  e1.printStackTrace();
		  } catch (IOException e1) {
			  e1.printStackTrace();
		  }

		  try {
			  try {
				  data = (logData) objectInputStream.readObject();
			  } catch (OptionalDataException e) {
				  e.printStackTrace();
			  } catch (IOException e) {
				  data = (logData) objectInputStream.readObject();
				  return data;
			  }
		  } catch (ClassNotFoundException e) {
			  e.printStackTrace();
		  }
		  return data;
	  }
   
}
