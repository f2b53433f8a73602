/*
 * Shows an editable form for one business contact as a list of label and value rows, and saves the
 * result into a per-event list kept in the default SharedPreferences. onCreate colours the action
 * bar from the loaded configuration, reads the contact cell and its list position from the
 * launching Intent, and starts FillDataTask, whose onPostExecute builds the rows with
 * creaListaCelle and installs TabellaAdapter. Tapping a value starts EditFieldProfile for a result
 * (or opens a date or option picker), and onActivityResult writes the returned value into the
 * shared RelatoreBio and into TextViews captured during binding, setting modified. Saving runs
 * SendigData, which deserializes the stored list, appends or replaces an Attendee copied from
 * aRelatoreBio, writes the list back and leaves the screen. A camera capture (request code 100) is
 * cropped to a centred square, scaled to 200x200 and written as a JPEG whose path goes into
 * uploadPath.
 */
package com.torrovia.main.sento;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.MyOptionsPickerView;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class VistaRegBusiness  extends ListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Set to the application context in onCreate before any task starts; FillDataTask and
	 * SendigData cast it to GlobalClass, so it must be assigned before they run.
	 */
	static Context context;
	InputStream is;
	public Intent cnlIntent = null;
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine = false;
	int count=0;
	List<CellaTabella> listaCercap = new ArrayList<CellaTabella>();
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	GlobalClass configurazione = null;
	ImageView headerimage = null;
	File mediaStorageDir =null;
	Bitmap imageB = null;
	private Handler handler = new Handler();
	private int lastFocussedPosition = -1;
	/**
	 * Set to true whenever onActivityResult receives a non-null data Intent; the home button reads
	 * it to decide whether to ask about saving first.
	 */
	boolean modified = false;
	Bitmap capturedImage = null;
	/**
	 * The contact being edited. creaListaCelle gives this same object to every row, so a change
	 * made through any row's RelatoreBio is a change to this object, and SendigData copies its
	 * fields into the saved Attendee.
	 */
	RelatoreBio aRelatoreBio = null;

	String meetingStatus;

	/**
	 * Index into listaCelle of the row whose editor was opened last. Each click handler sets it
	 * before startActivityForResult so onActivityResult knows which cell to update.
	 */
	int cellaposition;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ViewHolder vName = null;
	TabellaAdapter adapter = null;
	/**
	 * Each of these TextViews is assigned in getView when a row of the matching type is bound, so
	 * it always refers to the most recently bound view of that type; onActivityResult writes
	 * returned values straight into them.
	 */
	TextView nameField = null;
	TextView surnameField = null;
	TextView countryField = null;
	TextView cityField = null;
	TextView mailadField = null;
	TextView mailField = null;
	TextView companyField = null;
	TextView roleField = null;
	TextView fbField = null;
	TextView lnField = null;
	TextView ggField = null;
	TextView bioField = null;
	TextView cellField = null;
	TextView telField = null;
	TextView noteField = null;
	TextView webField = null;
	TextView twField = null;
	/**
	 * Chooses how SendigData stores the contact: true appends a new Attendee, false replaces the
	 * element at positionU.
	 */
	boolean inserimento = false;
	/**
	 * Contact cell passed in the "relatore" extra; a null value makes creaListaCelle start a blank
	 * contact in insert mode.
	 */
	static CellaTabella cella;
	/**
	 * Index of the contact in the stored list, kept as a string and parsed by SendigData only when
	 * replacing.
	 */
	String positionU;
	ViewHolder vSurname = null;
	/**
	 * Path of the last resized capture. It is assigned before the JPEG is written, and getView
	 * shows the captured image only when it is non-null.
	 */
	String uploadPath = null;
	ProgrammaParser parserP = new ProgrammaParser();
	RelatoriParser parserR = new RelatoriParser();
	/**
	 * Holder of the "immagine" row, recorded in getView; onActivityResult draws the camera result
	 * into its image view.
	 */
	ViewHolder immaginePhoto = null;
	Object oggettoRelatore = null;
	/**
	 * Returned by getViewTypeCount. It stays -1 until creaListaCelle sets it to 8, so the adapter
	 * must be attached only after the rows are built, as FillDataTask.onPostExecute does.
	 */
	public int TYPE_MAX_COUNT = -1;
	DisplayImageOptions options;

	/**
	 * Rows in display order. getView reads cells from here by position rather than from the
	 * adapter's own list, and cellaposition indexes into it.
	 */
	List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
	List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
	List<Relatore> listaRelatori = new ArrayList<Relatore>();
	private ProgressDialog dialog;
	/**
	 * Event colour components read from GlobalClass in onCreate.
	 */
	int RED = 0, GREEN = 0, BLUE = 0;
	private ListView pLista;
	/**
	 * Replaced by a new listener each time a date-mode additional row is tapped.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	private TextView mDisplayDate;
	
	@Override
	public void onResume() {
		super.onResume();
		((GlobalClass) getApplicationContext()).getConfigurazione();
	}

	/**
	 * Reports the activity start to Google Analytics; onStop sends the matching stop report.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((GlobalClass) getApplicationContext()).getConfigurazione();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Asks for camera and external storage together, with request code 0, only when the camera
		// is not yet granted. onCreate continues without waiting for the answer.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					0);
		}
		// This local shadows the configurazione field, which is assigned later in creaListaCelle.
		GlobalClass configurazione = ((GlobalClass) getApplicationContext());
		RED = configurazione.getR();
		GREEN = configurazione.getG();
		BLUE = configurazione.getB();
		configurazione.getCodNumEvento();

		Configurazione config = configurazione.getConfigurazione();
		// Uses the sfondo_cella colour while loading, for an empty URI and on failure, caches in
		// memory and on disk, and honours EXIF orientation; a corner radius of 0 gives square
		// corners.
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

		pLista = (ListView) findViewById(android.R.id.list);
		if (config == null){
			// no configuration loaded: restart the app from its launcher activity
			Context context = getBaseContext();
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else{
			// The configured colours are decimal strings; Integer.parseInt throws
			// NumberFormatException if any is not numeric. Both gradient stops are the same
			// colour, so the action bar gets a solid fill.
			int settr = Integer.parseInt(config.getR());
			int settg = Integer.parseInt(config.getG());
			int settb = Integer.parseInt(config.getB());

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP,
					new int[] {Color.rgb(settr, settg, settb), Color.rgb(settr, settg, settb)});
			actionBar.setBackgroundDrawable(gd);
			// Assigned before FillDataTask is started, since that task and SendigData cast this
			// static field to GlobalClass.
			VistaRegBusiness.context = getApplicationContext();
			onLine = CercaConnessione.isOnline(context);
			// getSerializableExtra returns null when the extra is absent, which creaListaCelle
			// treats as a new contact.
			cella  = (CellaTabella) getIntent().getSerializableExtra("relatore");
			positionU = (String) getIntent().getSerializableExtra("position");
			// Stays visible until FillDataTask.onPostExecute dismisses it; the save path reuses
			// this same field for its own dialog.
			dialog = ProgressDialog.show(VistaRegBusiness.this, "Loading...", "Please Wait ...", true);

			// A failure to send the screen view only shows a toast; loading continues.
			try{
				Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
				t.setScreenName(configurazione.getCodNumEvento() + "-"+"Speaker: ");
				t.send(new HitBuilders.ScreenViewBuilder().build());
			}
			catch(Exception e){
				Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
			// doInBackground only returns true, so the rows are really built on the UI thread in
			// onPostExecute.
			new FillDataTask().execute();
		}

		actionBar.setTitle("Back");

		// Wraps the whole title in a white foreground span, from index 0 to its full length.
		Spannable span = new SpannableString(actionBar.getTitle());
		span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		actionBar.setTitle(span);
	}
	
	
	/**
	 * Splits subject on any single character contained in delimiters. Runs of delimiters give no
	 * empty tokens, so ("a,,b", ",") yields ["a", "b"]. A null subject throws
	 * NullPointerException.
	 */
	public static String[] SplitUsingTokenizer(String subject,
		    String delimiters){
		    StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
		         // subject.length() is only an initial capacity and an upper bound on the token
		         // count.
		         ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		 
		         while(strTkn.hasMoreTokens())
		            arrLis.add(strTkn.nextToken());
		 
		         return arrLis.toArray(new String[0]);
		}
	
	/**
	 * Chooses the contact to edit and the save mode, then appends the form rows to listaCelle and
	 * sets TYPE_MAX_COUNT. The returned "ok" is ignored by its caller.
	 */
	private String creaListaCelle(){
		RelatoreBio localRelatore = new  RelatoreBio();

		// Editing an existing cell: aRelatoreBio becomes the cell's own RelatoreBio object, so
		// every edit changes it in place.
		if  (cella != null){
			
			RelatoreBio selRelatore = cella.getRelatorebio();
			aRelatoreBio = cella.getRelatorebio();
			inserimento = false;
			// A non-empty codrelgogo switches to insert mode and clears the code, so saving
			// appends a new entry instead of replacing one. A null code throws
			// NullPointerException here.
			if (!selRelatore.getCodrelgogo().equals("")){
				inserimento = true;
				aRelatoreBio.setCodrelgogo("");
			} 
		} else{
			localRelatore.setCellulare("");
			localRelatore.setCitta("");
			localRelatore.setCodrelgogo("");
			localRelatore.setDesc("");
			localRelatore.setFacebook("");
			localRelatore.setGoogle("");
			localRelatore.setInfo("");
			localRelatore.setLinkedin("");
			localRelatore.setMail("");
			localRelatore.setMail_address("");
			localRelatore.setName("");
			localRelatore.setNomeazienda("");
			localRelatore.setPaese("");
			localRelatore.setRuoloazienda("");
			localRelatore.setSurname("");
			localRelatore.setTelefono("");
			localRelatore.setNote("");
			localRelatore.setTwitter("");
			localRelatore.setUrl("");
			localRelatore.setWeb("");
			
			aRelatoreBio = localRelatore;
			
			inserimento = true;
		}
		
		configurazione = (GlobalClass) getApplicationContext();

		// Every row shares aRelatoreBio, and tipoCella alone decides which field and layout
		// getView uses. The order here (nome, cognome, citta, paese, mail_address, ruolo, azienda,
		// note) is the row order, so name is at index 0 and note at index 7.
		CellaTabella selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null,null);
		selCella.setTipoCella("nome");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);

		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null,null);
		selCella.setTipoCella("cognome");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);

		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);
		selCella.setTipoCella("citta");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);

		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);
		selCella.setTipoCella("paese");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);
					
		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);

		selCella.setTipoCella("mail_address");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);

		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);

		selCella.setTipoCella("ruolo");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);
		
		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);

		selCella.setTipoCella("azienda");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);
		
		selCella = new CellaTabella(0,null,null,null,null,null,null,null,null,null);

		selCella.setTipoCella("note");
		selCella.setClickType("no");
		selCella.setRelatorebio(aRelatoreBio);
		listaCelle.add(selCella);

		// Eight matches the number of rows added above. It must be set before setListAdapter,
		// because getViewTypeCount returns this value.
		TYPE_MAX_COUNT = 8;

		return "ok";
	}

	
	  /**
	   * Request code 100 is the camera capture from takePicture, and its result is drawn into
	   * immaginePhoto. Separately, any non-null data Intent, such as one from EditFieldProfile
	   * (request code 0), is applied to the row at cellaposition.
	   */
	  @Override
	    protected void onActivityResult(final int requestCode, int resultCode, final Intent imageReturnedIntent) {

	        if (requestCode == 100) {  
	            if (resultCode == RESULT_OK) {  
	            	// Below API 24 the capture URI is a file URI, so the image view loads it
	            	// directly and the bitmap is copied from the view's drawing cache.
	            	if (Build.VERSION.SDK_INT<24){
						immaginePhoto.image.setImageURI(mImageCaptureUri);
						
						immaginePhoto.image.setDrawingCacheEnabled(true);
						// Measuring with UNSPECIFIED specs and laying out at the measured size
						// makes the view take the image's own dimensions, so the drawing cache
						// holds the whole picture.
						immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					              .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image
					              .getMeasuredHeight());
						immaginePhoto.image.buildDrawingCache(true);

						Bitmap capturedImage = Bitmap.createBitmap(immaginePhoto.image
					              .getDrawingCache());
					      immaginePhoto.image.setDrawingCacheEnabled(false);

					  // Stupid finagling to make a square crop
					  Bitmap squareCrop = null;
					  // Cuts a centred square whose side is the shorter dimension. For 400x300 the
					  // x offset is 400/2 - 300/2 = 50, so columns 50 to 349 are kept; a portrait
					  // image is cut vertically in the same way.
					  if(capturedImage.getWidth() >= capturedImage.getHeight()){

					    squareCrop = Bitmap.createBitmap(
					    		capturedImage, 
					    		 capturedImage.getWidth()/2 - capturedImage.getHeight()/2,
					         	  0,
					         	 capturedImage.getHeight(), 
					         	 capturedImage.getHeight()
					         	 );
					  }else{
					    squareCrop = Bitmap.createBitmap(
					    		capturedImage, 
					    		 0,
					         	  capturedImage.getHeight()/2 - capturedImage.getWidth()/2,
					         	  capturedImage.getWidth(), 
					         	  capturedImage.getWidth()
					         	  );
					  }


					      // The final image is always 200x200 and is scaled without filtering.
					      Bitmap yourSelectedImage = Bitmap.createScaledBitmap(squareCrop, 200, 200, false);


					      // Output goes to a CameraDemo folder under the public Pictures
					      // directory. If it cannot be created, the failure is only logged and the
					      // write below throws instead.
					      mediaStorageDir = new File(
					            Environment
					                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					            "CameraDemo");
					      if (!mediaStorageDir.exists()
					            && !mediaStorageDir.mkdirs()) {
					         Log.d("CameraDemo", "failed to create directory");
					      }

					      // The file name is fixed, so each capture overwrites the previous
					      // resizeOk.jpg.
					      File newfile = new File(mediaStorageDir.getPath() + File.separator
					               + "resizeOk.jpg");
					      uploadPath = newfile.getPath();

					      // JPEG at quality 100. Any exception while writing is swallowed, and
					      // uploadPath keeps the path already assigned.
					      try {
					         FileOutputStream out = new FileOutputStream(newfile);
					         yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					         out.flush();
					         out.close();
					         capturedImage.recycle();
					         yourSelectedImage.recycle();

					      } catch (Exception e) {
					      }

					      
					}else {

						// From API 24 the capture URI comes from FileProvider, so the full-size
						// bitmap is read through the content resolver instead of the view's
						// drawing cache.
						immaginePhoto.image.setImageURI(mImageCaptureUri);
						
						immaginePhoto.image.setDrawingCacheEnabled(true);
						immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					              .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image
					              .getMeasuredHeight());
						immaginePhoto.image.buildDrawingCache(true);
						Bitmap bitmap = null;

						try {
							bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), mImageCaptureUri);
						} catch (IOException e) {
							e.printStackTrace();
						}

						immaginePhoto.image.setDrawingCacheEnabled(false);
						// Stupid finagling to make a square crop
						Bitmap squareCrop = null;
						// Centred square crop as in the older branch. For 4000x3000 the x offset
						// is 2000 - 1500 = 500 and the side is 3000.
						if (bitmap.getWidth() >= bitmap.getHeight()) {
							squareCrop = Bitmap.createBitmap(
									bitmap,
									bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
									0,
									bitmap.getHeight(),
									bitmap.getHeight()
							);
						}else{
							squareCrop = Bitmap.createBitmap(
									bitmap,
									0,
									bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
									bitmap.getWidth(),
									bitmap.getWidth()
							);
						}

						Bitmap rotatedBitmap = squareCrop;
						// if rotated taken image rotates new created bitmap
						if (bitmap.getWidth() > bitmap.getHeight()) {
							Matrix matrix = new Matrix();
							matrix.postRotate(90);
							rotatedBitmap = Bitmap.createBitmap(squareCrop, 0, 0, squareCrop.getWidth(), squareCrop.getHeight(), matrix, true);
						}

						// The view shows the cropped and rotated bitmap rather than the raw URI.
						immaginePhoto.image.setImageBitmap(rotatedBitmap);

						  mediaStorageDir = new File(
					            Environment
					                  .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					            "CameraDemo");

					      // Same 200x200 unfiltered scale and fixed file name as the older branch.
					      Bitmap yourSelectedImage = Bitmap.createScaledBitmap(rotatedBitmap, 200, 200, false);
					      File newfile = new File(mediaStorageDir.getPath() + File.separator
					               + "resizeOk.jpg");
					      uploadPath = newfile.getPath();

					      try {
					         FileOutputStream out = new FileOutputStream(newfile);
					         yourSelectedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
					         out.flush();
					         out.close();
					         bitmap.recycle();
					         yourSelectedImage.recycle();

					      } catch (Exception e) {
					      }

					}
	            }
	            
	        }

		  // Runs for any request code whenever a data Intent comes back, and marks the form as
		  // modified.
		  if (imageReturnedIntent != null) {
	        	
	             modified = true;          
	             // For an additional-field result, the returned "data" goes into the cell's field
	             // and into the AdditionalField with the same key, both in the cell's RelatoreBio
	             // and in aRelatoreBio. The loop stops at the first key that matches.
	             if (imageReturnedIntent.getStringExtra("additional").equals("1")){
	            	 
	            	 CellaTabella aCella = listaCelle.get(cellaposition);
	            	 aCella.getField().setValues(imageReturnedIntent.getStringExtra("data"));
	            	 
	            	  ArrayList<AdditionalField> additionalJson = (ArrayList) aCella.getRelatorebio().getAdditionalFields();
	            	  
	            	  for (int k = 0; k<additionalJson.size(); k++){
							AdditionalField selectedField = additionalJson.get(k);
							if (selectedField.getKey().equals(aCella.getField().getKey())){
								
								((AdditionalField) aCella.getRelatorebio().getAdditionalFields().get(k)).setValues(imageReturnedIntent.getStringExtra("data"));
								((AdditionalField) aRelatoreBio.getAdditionalFields().get(k)).setValues(imageReturnedIntent.getStringExtra("data"));

								break;
							}

						}
	            	  listaCelle.set(cellaposition, aCella);
					} else{
						// Otherwise each extra that is present is copied into the RelatoreBio of
						// the row at cellaposition and into a captured TextView. For rows built by
						// creaListaCelle that RelatoreBio is aRelatoreBio itself.
						if (imageReturnedIntent.getStringExtra("gg") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setGoogle(imageReturnedIntent.getStringExtra("gg"));
							ggField.setText(imageReturnedIntent.getStringExtra("gg"));
						}
						
						if (imageReturnedIntent.getStringExtra("tel") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setTelefono(imageReturnedIntent.getStringExtra("tel"));
							telField.setText(imageReturnedIntent.getStringExtra("tel"));
						}
						
						if (imageReturnedIntent.getStringExtra("note") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setNote(imageReturnedIntent.getStringExtra("note"));
							noteField.setText(imageReturnedIntent.getStringExtra("note"));
							aRelatoreBio.setNote(imageReturnedIntent.getStringExtra("note"));
						}
						
						if (imageReturnedIntent.getStringExtra("cell") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setCellulare(imageReturnedIntent.getStringExtra("cell"));
							cityField.setText(imageReturnedIntent.getStringExtra("cell"));
						}

						if (imageReturnedIntent.getStringExtra("ln") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setLinkedin(imageReturnedIntent.getStringExtra("ln"));
							cityField.setText(imageReturnedIntent.getStringExtra("ln"));
						}
						
						if (imageReturnedIntent.getStringExtra("fb") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setFacebook(imageReturnedIntent.getStringExtra("fb"));
							cityField.setText(imageReturnedIntent.getStringExtra("fb"));
						}
						
						if (imageReturnedIntent.getStringExtra("tw") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setTwitter(imageReturnedIntent.getStringExtra("tw"));
							cityField.setText(imageReturnedIntent.getStringExtra("tw"));
						}

						if (imageReturnedIntent.getStringExtra("mail") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setMail(imageReturnedIntent.getStringExtra("mail"));
							mailField.setText(imageReturnedIntent.getStringExtra("mail"));
						}

						if (imageReturnedIntent.getStringExtra("web") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setWeb(imageReturnedIntent.getStringExtra("web"));
							cityField.setText(imageReturnedIntent.getStringExtra("web"));
						}

						if (imageReturnedIntent.getStringExtra("bio") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setInfo(imageReturnedIntent.getStringExtra("bio"));
							cityField.setText(imageReturnedIntent.getStringExtra("bio"));
						}

						if (imageReturnedIntent.getStringExtra("paese") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setPaese(imageReturnedIntent.getStringExtra("paese"));
							cityField.setText(imageReturnedIntent.getStringExtra("paese"));
							aRelatoreBio.setPaese(imageReturnedIntent.getStringExtra("paese"));
						}
						
						if (imageReturnedIntent.getStringExtra("mail_address") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setMail_address(imageReturnedIntent.getStringExtra("mail_address"));
							mailadField.setText(imageReturnedIntent.getStringExtra("mail_address"));
							aRelatoreBio.setMail_address(imageReturnedIntent.getStringExtra("mail_address"));
						}
						
						if (imageReturnedIntent.getStringExtra("citta") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setCitta(imageReturnedIntent.getStringExtra("citta"));
							cityField.setText(imageReturnedIntent.getStringExtra("citta"));
							aRelatoreBio.setCitta(imageReturnedIntent.getStringExtra("citta"));
						}
						
						if (imageReturnedIntent.getStringExtra("azienda") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setNomeazienda(imageReturnedIntent.getStringExtra("azienda"));
							companyField.setText(imageReturnedIntent.getStringExtra("azienda"));
							aRelatoreBio.setNomeazienda(imageReturnedIntent.getStringExtra("azienda"));
						}
						
						// The "name" key matches the field value that the Name row puts into its
						// EditFieldProfile Intent; the other keys follow the same pairing with
						// their rows.
						if (imageReturnedIntent.getStringExtra("name") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setName(imageReturnedIntent.getStringExtra("name"));
							nameField.setText(imageReturnedIntent.getStringExtra("name"));
							aRelatoreBio.setName(imageReturnedIntent.getStringExtra("name"));
						}
						
						if (imageReturnedIntent.getStringExtra("cognome") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setSurname(imageReturnedIntent.getStringExtra("cognome"));
							surnameField.setText(imageReturnedIntent.getStringExtra("cognome"));
							aRelatoreBio.setSurname(imageReturnedIntent.getStringExtra("cognome"));
						}
						
						if (imageReturnedIntent.getStringExtra("ruolo") != null){
							CellaTabella selCella = listaCelle.get(cellaposition);
							RelatoreBio pCella = selCella.getRelatorebio();
							pCella.setRuoloazienda(imageReturnedIntent.getStringExtra("ruolo"));
							roleField.setText(imageReturnedIntent.getStringExtra("ruolo"));
							aRelatoreBio.setRuoloazienda(imageReturnedIntent.getStringExtra("ruolo"));
						}
					}
					// Rebinding the rows creates fresh views, which replace the TextViews captured
					// in the fields with new ones.
					adapter.notifyDataSetChanged();
	        }
	  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}

	/**
	 * The home case has no break. After it runs it falls through to the id checks below, which do
	 * not match home, and ends at super.onOptionsItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch(item.getItemId()){

	    case android.R.id.home:
	    	if (modified){
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage("");
			alertDialogBuilder.setTitle("Do you want to save first?");
			// The negative button carries the YES label and saves; the positive button carries NO
			// and simply goes back.
			alertDialogBuilder.setNegativeButton("YES",new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog,int id) {
		        	new SendigData().execute(); 
		        }
								});

			alertDialogBuilder.setPositiveButton("NO",new DialogInterface.OnClickListener() {
		        public void onClick(
		                DialogInterface dialog,
		                int id) {

		        	  onBackPressed();
		        }

								});

			alertDialogBuilder.create().show();
		} else{
			onBackPressed();       
		}
	    }
	    // Shows a progress dialog, which SendigData.onPostExecute dismisses before leaving the
	    // screen.
	    if (item.getItemId() == R.id.action_save){ 
	    	dialog = ProgressDialog.show(VistaRegBusiness.this, "Loading...", "Please wait...", true);
	    	 new SendigData().execute(); 
	    	 return true;
	    }
	    
	    // The send item is consumed without doing anything.
	    if (item.getItemId() == R.id.action_send){
	    	return true;        
	    }
	     
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Raw AsyncTask used only to defer work to onPostExecute: doInBackground returns true at once,
	 * and the rows are built on the UI thread.
	 */
	class FillDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... args) {

            GlobalClass configurazione = (GlobalClass) context;

				return true;
        }

		@Override
        protected void onPostExecute(Object result) {
			// Must run before the adapter is attached, so that listaCelle is filled and
			// TYPE_MAX_COUNT is 8 when the ListView asks for the view type count.
			creaListaCelle();
	       adapter = new TabellaAdapter(getApplicationContext());    
	       
	       // The adapter's own list ends up holding the same cells in the same order as
	       // listaCelle; each addCella call also notifies the adapter.
	       for (int i=0; i<listaCelle.size();i++){
	       		CellaTabella cellaT  = listaCelle.get(i);    		

	      		adapter.addCella(cellaT);       			  
	       }
	       setListAdapter(adapter);

	       // Dismisses the loading dialog opened in onCreate.
	       dialog.dismiss();
        }
	}
	
	/**
	 * Reads the stored contact list, puts an Attendee copied from aRelatoreBio into it, and writes
	 * the list back. onPostExecute ignores the returned flag and always leaves the screen.
	 */
	class SendigData extends AsyncTask {
        @Override
        protected Object doInBackground(Object... args) {

			GlobalClass configurazione = (GlobalClass) context;

			configurazione.getCodiceEvento();
			configurazione.getCodTitEvento();
			configurazione.getLanguage();

			// business contacts are stored locally, serialized per event
			ArrayList listaBusiness = new ArrayList();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			try {
				// The key is "listaRelatoriBusiness" followed by the event number. The default
				// value is a serialized empty list, so a first save starts from an empty list. A
				// failure to read returns false before anything is written.
				listaBusiness = (ArrayList) ObjectSerializer.deserialize(settings.getString("listaRelatoriBusiness"
						+ configurazione.getCodNumEvento(), ObjectSerializer.serialize(new ArrayList())));
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return false;
			}

			// Only nine fields are copied into the Attendee: name, surname, country, city, mail,
			// mail address, role, company and note.
			Attendee attendee = new Attendee();
			attendee.setName(aRelatoreBio.getName());
			attendee.setSurname(aRelatoreBio.getSurname());
			attendee.setPaese(aRelatoreBio.getPaese());
			attendee.setCitta(aRelatoreBio.getCitta());
			attendee.setMail(aRelatoreBio.getMail());
			attendee.setMail_address(aRelatoreBio.getMail_address());
			attendee.setRuoloazienda(aRelatoreBio.getRuoloazienda());
			attendee.setNomeazienda(aRelatoreBio.getNomeazienda());
			attendee.setNote(aRelatoreBio.getNote());

  	     // In insert mode the Attendee is appended. Otherwise it replaces the element at
  	     // positionU, so "2" overwrites the third stored contact; a null or non-numeric positionU
  	     // throws NumberFormatException, and an index outside the list throws
  	     // IndexOutOfBoundsException.
  	     if (inserimento){
				listaBusiness.add(attendee);
  	    } else{
				listaBusiness.set(Integer.parseInt(positionU), attendee);
  	     }

			SharedPreferences.Editor editor = settings.edit();
			// If serialization fails the error is only printed; commit then runs without a new
			// value for the key.
			try {
				editor.putString("listaRelatoriBusiness" + configurazione.getCodNumEvento(),
						ObjectSerializer.serialize(listaBusiness));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// commit writes synchronously on this background thread, and its boolean result is
			// ignored.
			editor.commit();

         return true;
        }

		@Override
        protected void onPostExecute(Object result) {

			// Dismisses the progress dialog and returns to the previous screen whatever
			// doInBackground returned.
			dialog.dismiss();
            VistaRegBusiness.this.onBackPressed();

        }
	}
	
	/**
	 * Holds the views of one row. Edit rows use textView for the label and textView2 for the
	 * value, the image row uses image and filtro, and the meeting row uses textView and switchC.
	 */
	public static class ViewHolder{
		public TextView nomeR;
        public TextView cognomeR;
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        ImageView image;
        ImageView filtro;
        ImageView imageheader;
        EditText editText;
        Switch switchC;
        ImageView sfondo;
 }

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. displayedImages is
	 * shared by every view that uses the same listener instance.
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

	/**
	 * Null until takePicture builds the capture URI; getView's image row uses whether it is null
	 * to choose between the stored URL and the captured photo.
	 */
	private Uri mImageCaptureUri;
    /**
     * Returns null. getView passes this result as the loading listener, so the CaricaImmagineRel
     * instance held by the adapter is a different object from the one given to displayImage.
     */
    public ImageLoadingListener CaricaImmagineRel() {
    	return (null);
    }
    

	/**
	 * Builds every row anew on each getView call. convertView is never reused and no holder is
	 * recovered from a recycled view.
	 */
	class TabellaAdapter extends BaseAdapter {

		DisplayImageOptions optionsrel;	
		 ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();	 
		 protected ImageLoader imageLoader2 = ImageLoader.getInstance();
		private ArrayList mData = new ArrayList();
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
		private LayoutInflater mInflater;

    /**
     * The context parameter is not used; the inflater comes from the enclosing activity.
     */
    public TabellaAdapter(Context context) {
    	mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	public void addCella(final CellaTabella item) {
        mData.add(item);
        notifyDataSetChanged();
    }

  /**
   * Returns TYPE_MAX_COUNT. getItemViewType is not overridden, so every row reports the default
   * type 0.
   */
  @Override
    public int getViewTypeCount() {
    	return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the layout for the row's tipoCella, records the value TextView in the matching
     * activity field, then fills the row and attaches its click handler. The cell is read from
     * listaCelle, which holds the same cells as mData.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        String type = null;
        final GlobalClass configurazione = ((GlobalClass) getApplicationContext());
        // Rebuilt on every call: it uses the poligono drawable while loading, for an empty URI and
        // on failure, and caches in memory and on disk.
        optionsrel = new DisplayImageOptions.Builder()
		 		.showImageOnLoading(R.drawable.poligono)
		 		.showImageForEmptyUri(R.drawable.poligono)
		 		.showImageOnFail(R.drawable.poligono)
			 	.cacheInMemory(true)
			 	.cacheOnDisk(true)
			 	.considerExifParams(true)
			 	.displayer(new RoundedBitmapDisplayer(0))
			 	.build();

    		final CellaTabella aCella = listaCelle.get(position);
    		final RelatoreBio selRelatore = aCella.getRelatorebio();
    		String TipoCella  = listaCelle.get(position).getTipoCella(); 
    		type = TipoCella;
    		System.out.println("getView " + position + " " + v + " type = " + type);

        	ViewHolder holder = new ViewHolder();
          
            // Each type test below compares the string with ==, so a branch runs only when type is
            // the same String object as the literal.
            if (type == "enablemeeting"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.privateareamaster_cella_enableedit, null);
            	holder.textView = (TextView)v.findViewById(R.id.description);

            	holder.switchC = (Switch) v.findViewById(R.id.switch1);

                v.setTag(holder);
                vName = holder;
              }

            if (type  == "nome"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);

                v.setTag(holder);
                nameField = holder.textView2;
                vName = holder;
            }

            if (type  == "cognome"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);

                v.setTag(holder);
                surnameField = holder.textView2;
                vName = holder;
            }
            
            if (type  == "ruolo"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);

                v.setTag(holder);
                roleField = holder.textView2;
                vName = holder;
            }
            
            if (type  == "azienda"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                companyField = holder.textView2;
                vName = holder;
            }

            if (type  == "citta"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                cityField = holder.textView2;
                vName = holder;
       }

            if (type  == "paese"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                countryField = holder.textView2;
                vName = holder;
            }

            if (type  == "mail_address"){
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                mailadField = holder.textView2;
                vName = holder;
            }
            
            // The image row records its holder in immaginePhoto so that onActivityResult can draw
            // the captured photo into it.
            if (type  == "immagine"){               
            	holder = new ViewHolder();   
            	  		
            	v = mInflater.inflate(R.layout.personalareamaster_cella_foto, null);
            	holder.image = (ImageView)v.findViewById(R.id.logo);
            	immaginePhoto = holder;
            	holder.filtro = (ImageView)v.findViewById(R.id.filtro);
                v.setTag(holder);
               }
            
              if (type  == "bio"){               
                	holder = new ViewHolder();   
                	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                	holder.textView = (TextView)v.findViewById(R.id.label);

                	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                    v.setTag(holder);
                    bioField = holder.textView2;
                    vName = holder;
                }

              if (type  == "spaziod"){               
                  	holder = new ViewHolder();   
                  	v = mInflater.inflate(R.layout.cella_spazio, null);
                   v.setTag(holder);
               }

             if (type  == "cell"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                cellField = holder.textView2;
                vName = holder;
             }

            if (type  == "tel"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                telField = holder.textView2;
                vName = holder;
            }

            if (type  == "note"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                noteField = holder.textView2;
                vName = holder;
            }

            if (type  == "web"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);

            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                webField = holder.textView2;
                vName = holder;
            }
            
            if (type  == "mail"){            	
            	holder = new ViewHolder();   
            	v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
            	holder.textView = (TextView)v.findViewById(R.id.label);
            	holder.textView2 = (TextView)v.findViewById(R.id.editext);
                v.setTag(holder);
                vName = holder;
            }
            
             if (type  == "additional"){            	
                   holder = new ViewHolder();   
                   v = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                   holder.textView = (TextView)v.findViewById(R.id.label);

                   holder.textView2 = (TextView)v.findViewById(R.id.editext);
                   v.setTag(holder);
                   vName = holder;
             }

        // The switch starts from the contact's meetingAv value ("1" means on), and that state is
        // mirrored into the configuration. Each click flips the stored status between "1" and "0"
        // without reading the switch itself.
        if ("enablemeeting".equals(type)){
        	if (aCella.getRelatorebio().getMeetingAv().equals("1")){
          	  holder.switchC.setChecked(true);
          	  configurazione.setMeetingStatus("1");
          }else{
      	  holder.switchC.setChecked(false);
      	  configurazione.setMeetingStatus("0");
        }

          holder.switchC.setOnClickListener(new View.OnClickListener() {
               
              @Override
              public void onClick(View v) {
            	  if (configurazione.getMeetingStatus().equals("1")){
            			configurazione.setMeetingStatus("0");
            		  }else{
            			  configurazione.setMeetingStatus("1");
      	                		  }
                }
            });
        }

        if  ("nome".equals(type)){

        	holder.textView2.setText(selRelatore.getName());
        	// The value view's id becomes the row index.
        	holder.textView2.setId(position);
        	// Opens EditFieldProfile with the field key and the current value, records the row in
        	// cellaposition so the result maps back to it, and uses request code 0.
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	cnlIntent.putExtra("field", "name");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getName());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
        }

          });

        	holder.textView.setText("Name");
        	// Labels take the event colour from GlobalClass on every bind.
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
        } 
        
        if ("cognome".equals(type)){

        	holder.textView2.setText(selRelatore.getSurname());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// "cognome" comes back under the "cognome" extra, which onActivityResult
   				 	// applies with setSurname.
   				 	cnlIntent.putExtra("field", "cognome");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getSurname());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

           	holder.textView.setText("Surname");           
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("ruolo".equals(type)){

        	holder.textView2.setText(selRelatore.getRuoloazienda());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "ruolo" and applied with setRuoloazienda.
   				 	cnlIntent.putExtra("field", "ruolo");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getRuoloazienda());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

              holder.textView.setText("Role");

          	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("azienda".equals(type)){

        	holder.textView2.setText(selRelatore.getNomeazienda());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "azienda" and applied with setNomeazienda.
   				 	cnlIntent.putExtra("field", "azienda");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getNomeazienda());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

            	holder.textView.setText("Company"); 		        	
            	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("citta".equals(type)){
        	
        	holder.textView2.setText(selRelatore.getCitta());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "citta" and applied with setCitta.
   				 	cnlIntent.putExtra("field", "citta");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getCitta());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

        	holder.textView.setText("City"); 			        	
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("paese".equals(type)){

        	holder.textView2.setText(selRelatore.getPaese());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "paese" and applied with setPaese.
   				 	cnlIntent.putExtra("field", "paese");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getPaese());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

               	holder.textView.setText("Country"); 		        		

            	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("mail_address".equals(type)){

        	holder.textView2.setText(selRelatore.getMail_address());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "mail_address" and applied with setMail_address.
   				 	cnlIntent.putExtra("field", "mail_address");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getMail_address());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });

              	holder.textView.setText("Email");
            	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }                  
        
        // There are three cases. With no capture and an empty URL the overlay is dimmed to half
        // opacity. With a URL the image is loaded and the overlay cleared. With a capture whose
        // path is set, the captured URI is shown and the overlay cleared.
        if  ("immagine".equals(type)) {
            if (mImageCaptureUri == null){
            	if  (selRelatore.getUrl().equals("")) {
            		holder.filtro.setAlpha(0.5f);
            	}else{
                	imageLoader2.displayImage(selRelatore.getUrl(), holder.image, optionsrel, CaricaImmagineRel());
                	holder.filtro.setAlpha(0f);
            	}
            }else{
            	if (uploadPath !=null){
                	immaginePhoto.image.setImageURI(mImageCaptureUri); 
                	holder.filtro.setAlpha(0f);
            	}
            }
            }

        if ("bio".equals(type)){

           	holder.textView2.setText(selRelatore.getInfo());
        	holder.textView2.setId(position);
           	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
  				 
  				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
  				 	// The bio value is returned under "bio" and stored with setInfo.
  				 	cnlIntent.putExtra("field", "bio");
  				 	cnlIntent.putExtra("messaggio", selRelatore.getInfo());

  				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });
              holder.textView.setText("Bio");
          	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("tel".equals(type)){
        	
        	holder.textView2.setText(selRelatore.getTelefono());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2, EditFieldProfile.class);
   				 	// Returned under "tel" and applied with setTelefono.
   				 	cnlIntent.putExtra("field", "tel");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getTelefono());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });
        	
        	holder.textView.setText("Tel"); 		        		
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }

        if ("note".equals(type)){
        	
        	holder.textView2.setText(selRelatore.getNote());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "note" and applied with setNote.
   				 	cnlIntent.putExtra("field", "note");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getNote());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });
        	
        	holder.textView.setText("Note"); 		        		
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }
        
        if ("cell".equals(type)){
        	
        	holder.textView2.setText(selRelatore.getCellulare());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "cell" and applied with setCellulare.
   				 	cnlIntent.putExtra("field", "cell");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getCellulare());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });
        	
        	holder.textView.setText("Cell"); 		        		
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }
        
        if  ("mail".equals(type)){
        	
        	holder.textView2.setText(selRelatore.getMail());
        	holder.textView2.setId(position);
        	holder.textView2.setOnClickListener(new View.OnClickListener() {

            	@Override
        	    public void onClick(final View v) {

            		Context context2 = getBaseContext();
   				 
   				 	cnlIntent = new Intent(context2,
						  EditFieldProfile.class);
   				 	// Returned under "mail" and applied with setMail.
   				 	cnlIntent.putExtra("field", "mail");
   				 	cnlIntent.putExtra("messaggio", selRelatore.getMail());

   				 cellaposition = position;

						startActivityForResult(cnlIntent, 0);
            }

          });
        	
        	holder.textView.setText("Mail"); 		        		
        	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
            }        
        
        // Shows the value of the AdditionalField whose key matches the cell's field. If none
        // matches, the value view keeps the layout's default text; if the contact has no
        // additional fields, it is cleared.
        if  ("additional".equals(type)){
    
        	 if (selRelatore.getAdditionalFields() != null){     
                 ArrayList<AdditionalField> additionalJson = (ArrayList) selRelatore.getAdditionalFields();
                	  
                	  for (int k = 0; k<additionalJson.size(); k++){
      					AdditionalField selectedField = additionalJson.get(k);
      					if (selectedField.getKey().equals(aCella.getField().getKey())){
      						// Date values are stored as yyyy-MM-dd and shown as
      						// day/month/two-digit year; a value that cannot be parsed makes the
      						// text null, which shows as empty.
      						if  (selectedField.getMode().equals("data")) {
      						
      						SimpleDateFormat spf=new SimpleDateFormat("yyyy-MM-dd");
                             SimpleDateFormat spf2=new SimpleDateFormat("dd/MM/yy");
                            String date;
                            try {
                                  date = spf2.format(spf.parse(selectedField.getValues()));
                            } catch (ParseException e) {
                                   e.printStackTrace();
                                   date = null;
                            }

                              holder.textView2.setText(date);

      						  }else{
       	                              holder.textView2.setText(selectedField.getValues());
                    		  }
      						
      						break;
      					}
                	  }
              }
              else{
                      holder.textView2.setText("");           
              }
        	
       	holder.textView2.setId(position);
    	holder.textView2.setOnClickListener(new View.OnClickListener() {
    		@Override
    	    public void onClick(final View v) {
    					 // The mode decides the editor: "text" opens EditFieldProfile with the
    					 // field label, "data" opens a date picker, and "select" opens an option
    					 // picker.
    					 if (aCella.getField().getMode().equals("text")){
    					 Context context2 = getBaseContext();
    	    				 
    					 	cnlIntent = new Intent(context2,
    							  EditFieldProfile.class);
    					 	cnlIntent.putExtra("field", aCella.getField().getLabel());
    					 	cnlIntent.putExtra("addit", "additional");
    					 	cnlIntent.putExtra("messaggio", aCella.getField().getValues());

    					 cellaposition = position;

    							startActivityForResult(cnlIntent, 0);
    					 }else{
    						 if (aCella.getField().getMode().equals("data")){
    						     mDateSetListener = new DatePickerDialog.OnDateSetListener() {

    	                      	    @Override
    	                      	    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
    	                      	            // The Date constructor takes the year minus 1900 and a
    	                      	            // zero-based month, which is how DatePicker reports
    	                      	            // them, so the formatted string is the chosen day as
    	                      	            // yyyy-MM-dd.
    	                      	            Date selDate = new Date(view.getYear() - 1900,view.getMonth(),view.getDayOfMonth());
    		                      	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    		                      	        String formattedDate = format.format(selDate);
    	                      	            
    	                      	        	CellaTabella aCella = listaCelle.get(position);
    	                      	        	aCella.getField().setValues(formattedDate);
    	                                    
    	                                    ArrayList<AdditionalField> additionalJson = (ArrayList) aCella.getRelatorebio().getAdditionalFields();              
    	                                    
    	                                    // Stores the date into the AdditionalField with the
    	                                    // same key, both in the cell's RelatoreBio and in
    	                                    // aRelatoreBio, then stops at the first match.
    	                                    for (int k = 0; k<additionalJson.size(); k++){
    	        	        					AdditionalField selectedField = additionalJson.get(k);
    	        	        					if (selectedField.getKey().equals(aCella.getField().getKey())){
    	        	        						
    	        	        						((AdditionalField) aCella.getRelatorebio().getAdditionalFields().get(k)).setValues(formattedDate);
    	        	        						((AdditionalField) aRelatoreBio.getAdditionalFields().get(k)).setValues(formattedDate);
    	        	        						
    	        	        						break;
    	        	        					}
    	                                    }
    	                                    listaCelle.set(position, aCella);

    	                                    adapter.notifyDataSetChanged();
    	                      	    }
    	                      	};

    	                      	// The picker opens on today's date.
    	                      	Calendar cal = Calendar.getInstance();
    	                      	int year = cal.get(Calendar.YEAR);
    	                      	int month = cal.get(Calendar.MONTH);
    	                      	int day = cal.get(Calendar.DAY_OF_MONTH);

    	                      	DatePickerDialog dialog = new DatePickerDialog(
    	                      			VistaRegBusiness.this,
    	                      	        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
    	                      	        mDateSetListener,
    	                      	        year,month,day);
    	                      	// A transparent window background lets the Holo dialog theme draw
    	                      	// without its own frame colour.
    	                      	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	                      	dialog.show();							 
    						 }
    						 
    						 if (aCella.getField().getMode().equals("select")){
    							    final MyOptionsPickerView pvOptions = new MyOptionsPickerView(VistaRegBusiness.this);

    							    // the selectable values come from the event configuration
    							    ArrayList<AdditionalField> additionalJson = (ArrayList) configurazione.getConfigurazione().getAdditionalFields();
                                    // The selectable values come from the configuration's
                                    // AdditionalField with the same key; if no key matches, this
                                    // blank field is used instead.
                                    AdditionalField selectedField  = new AdditionalField();
                                    
                                    for (int k = 0; k<additionalJson.size(); k++){
      					if (additionalJson.get(k).getKey().equals(aCella.getField().getKey())){
      						selectedField = additionalJson.get(k);
      						break;
      					}
                      }
                                       // Splits on commas without trimming, so "a, b" gives the
                                       // items "a" and " b".
                                       final ArrayList<String> finalItems = new ArrayList<String>(Arrays.asList(selectedField.getValuesconf().split(",")));

    		pvOptions.setPicker(finalItems);
    		pvOptions.setCancelButtonText("Cancel");
    		pvOptions.setSubmitButtonText("Ok");
    		pvOptions.setTitle(aCella.getField().getLabel());
    		pvOptions.setCyclic(false);
    		// Preselects the first item.
    		pvOptions.setSelectOptions(0);
    		 pvOptions.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
    		             @Override
    		             public void onOptionsSelect(int options1, int option2, int options3) {
    		            	 // options1 indexes finalItems, and the chosen string is stored into
    		            	 // the cell's field and into the keyed AdditionalField in both
    		            	 // RelatoreBio references.
    		            	 CellaTabella aCella = listaCelle.get(position);
      					aCella.getField().setValues(finalItems.get(options1));
    					
                                    ArrayList<AdditionalField> additionalJson = (ArrayList) aCella.getRelatorebio().getAdditionalFields();              
                                    
                         for (int k = 0; k<additionalJson.size(); k++){
          					AdditionalField selectedField = additionalJson.get(k);
          					if (selectedField.getKey().equals(aCella.getField().getKey())){
          						((AdditionalField) aCella.getRelatorebio().getAdditionalFields().get(k)).setValues(finalItems.get(options1));
          						((AdditionalField) aRelatoreBio.getAdditionalFields().get(k)).setValues(finalItems.get(options1)); 
          						break;
          					}
      }
              listaCelle.set(position, aCella);

      adapter.notifyDataSetChanged();
    		             }
    		         });
    		pvOptions.show();
    		// Ends the click handler once the picker is shown.
    		return;
    	              }
    					 }
    	}

    		});

    	// Additional rows are labelled with the field's own label instead of a fixed English word.
    	holder.textView.setText(aCella.getField().getLabel());
    	holder.textView.setTextColor(Color.rgb(configurazione.getR(), configurazione.getG(), configurazione.getB()));
        }

        return v;
    }
}

	/**
	 * Only rows of type "immagine" react to a row click, by starting the camera; the other rows
	 * take clicks through their value TextView's listener.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if ( listaCelle.get(position).getTipoCella().equals("immagine")){
			takePicture();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Starts the camera app writing into a new file and asks for the result with request code 100,
	 * which onActivityResult handles.
	 */
	public void takePicture() {
	    // Installs an empty VM policy, which drops any file-URI exposure check that was enabled,
	    // so the file URI used below API 24 can be handed to the camera.
	    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
	    StrictMode.setVmPolicy(builder.build());
		   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The counter gives each capture in this activity a new name, photo1.jpg, photo2.jpg
			// and so on, in the external storage root.
			count++;
	 		String c = java.lang.Integer.toString(count);

		    File f = new File(Environment.getExternalStorageDirectory(),
		          "photo"+c+".jpg");
		    System.out.println("file>>>>>" + f);
		  
		    mImageCaptureUri = Uri.fromFile(f);
		    if (Build.VERSION.SDK_INT>=24){
		   		// From API 24 the URI comes from FileProvider with the package name as the
		   		// authority, which must match a provider declared in the manifest.
		   		mImageCaptureUri=FileProvider.getUriForFile(this, getPackageName(), f);
		   		System.out.println("File URI>>>>>" + mImageCaptureUri);
		    }

	    intent.putExtra(MediaStore.EXTRA_OUTPUT,
	          mImageCaptureUri);

		    startActivityForResult(intent, 100);
	}

}
