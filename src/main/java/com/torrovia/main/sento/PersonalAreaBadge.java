/*
 * Fragment that builds the user's event badge: a blurred background, the app logo framed in white,
 * the matching attendee's name and photo, and a QR code. onCreateView takes the login email from
 * the per-event login file, then searches the attendee list deserialized from a per-event
 * Attendees file for an entry with that mail. The QR encodes either the login record's getPsw
 * value when the scan type is "p", or the found attendee's getCodrelgogo value otherwise. onStart
 * and onResume redirect to MainActivity while no configuration is loaded, and onStart and onStop
 * report activity start and stop to Google Analytics.
 */
package com.torrovia.main.sento;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import info.parser.config.Configurazione;

/**  
 * vista da mostrare quando si clicca su 
 * personal area button
 */
public class PersonalAreaBadge extends Fragment {


	View rootView=null;

	boolean loadingFinished = true;
	boolean redirect = false;
	public Intent cnlIntent = null;
	boolean onLine=false;

	private TextView nome_rel;
	/**
	 * Shared by every photo load of this fragment, so its record of already animated URIs persists
	 * across loads.
	 */
	ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreateView before the displayImage call that uses it.
	 */
	DisplayImageOptions optionsrel;
	CercaConnessione connessione = new CercaConnessione();
	

	private WebView webView;
	private ImageButton btn_back;
	private ProgressDialog dialog;
	private ImageView sfondo;
	private ImageView logo;
	private ImageView qrCode;

	/**
	 * Applied to ScriptIntrinsicBlur, whose radius must lie in (0, 25], so this is the strongest
	 * blur it accepts.
	 */
	private static final float BLUR_RADIUS = 25f;
	
	@Override
	public void onResume() {
		super.onResume();
		
	    // Same redirect as onStart, repeated on each resume.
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
		
	    GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
	    Configurazione configurazione;
	    configurazione = globalVariable.getConfigurazione();
	    if (configurazione==null){
	    	Context mContext = getActivity().getBaseContext();
		    Intent myIntent = new Intent(mContext, MainActivity.class);
		    myIntent.putExtra("prossimavista","0");
		    startActivityForResult(myIntent, 0);
	    } 
	    
	    // Paired with reportActivityStop in onStop, so Analytics sees the hosting activity as
	    // started while this fragment is started.
	    GoogleAnalytics.getInstance(this.getActivity()).reportActivityStart(this.getActivity());
	 }
	
	@Override
	public void onStop() {
		super.onStop();
		
	 
	    GoogleAnalytics.getInstance(this.getActivity()).reportActivityStop(this.getActivity());
	 }
	
	
	private class CaricaImmagineRel extends SimpleImageLoadingListener {

		/**
		 * Synchronized list of URIs that have already faded in; a URI is added once, right after
		 * its first animation.
		 */
		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a given URI fades in over 500 ms; later loads
				// of the same URI appear at once, and a null bitmap is ignored.
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		
		}

	}



	/**
	 * mostra il badge dell'utente con il QR code
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.personalareabadge, container, false);

		
		 
		/// variabili globali
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();
		
		
		CercaConnessione connessione= this.connessione;
		onLine=connessione.isOnline(getActivity().getApplicationContext());
		
		webView = (WebView) rootView.findViewById(R.id.webView1);	
		
		nome_rel = (TextView) rootView.findViewById(R.id.textView);		
		
		sfondo =  (ImageView) rootView.findViewById(R.id.sfondo);
		logo =  (ImageView) rootView.findViewById(R.id.logo);
		qrCode =  (ImageView) rootView.findViewById(R.id.badge);


		// The placeholder covers loading, an empty URI and failure; loaded photos are cached in
		// memory and on disk, follow EXIF orientation and are drawn with rounded corners of radius
		// 90.
		optionsrel = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder)
	.showImageForEmptyUri(R.drawable.placeholder)
		.showImageOnFail(R.drawable.placeholder)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(90))
		.build();



		logData datafile = null;

		Bitmap bitmapLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.logoapp);
		
		Bitmap sfondoImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.logosfondo);

		Bitmap img=bitmapLogo;
		logo.setImageBitmap(bitmapLogo);




		// Draws the logo through a clamped shader into a rounded rectangle with a 100 px corner
		// radius, producing roundBitmap with the same size and config as the logo.
		Bitmap roundBitmap =  Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
	    Canvas canvas = new Canvas(roundBitmap);
	    Paint paint = new Paint();
	    RectF rectF = new RectF(0, 0, img.getWidth(), img.getHeight());
	    float roundPx = 100;
	    
	    paint.setAntiAlias(true);
	    paint.setShader(new BitmapShader(img, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    
	  
	    // Framed copy that is put into the logo view after the attendee lookup; e.g. a 200×200
	    // logo becomes 210×210.
	    Bitmap bordo = addWhiteBorder(img, 5);
	    
	    
	    Bitmap bitmapSfondo=this.blur(sfondoImg);

		Attendee persona = null;

		/// legge variabile loggato da capire se l'utente ha fatto il login
		try {
			// readFromFile turns a missing or unreadable file into a record with an empty loggato;
			// any other IOException falls back to a fresh logData here.
			datafile = readFromFile();
		} catch (IOException e) {
			e.printStackTrace();
			datafile = new logData();
		}

		String email=datafile.getUser();
		
		
		List<Attendee> attendees = new ArrayList<Attendee>();
		String idEvento=globalVariable.getCodNumEvento();
		
		
		
		AttendeesParser parser = new AttendeesParser();
		// Attendee list file for the current event, named "Attendees" plus the event code.
		File file = new File(getActivity().getApplicationContext().getFilesDir(),"Attendees"+idEvento);
		FileInputStream fileInputStream=null;

		try {
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		}
		ObjectInputStream  objectInputStream  = null;
		try {
			// A missing file or a bad header leaves the stream null, and the null checks then skip
			// reading, so attendees stays the empty list.
			if (fileInputStream != null)
			objectInputStream = new ObjectInputStream(fileInputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {

			// Expects a serialized List<Attendee>; any read failure is logged and leaves attendees
			// empty.
			if (objectInputStream != null)
			attendees = (List<Attendee>) objectInputStream.readObject();


		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		 
		// Stops at the first attendee whose mail equals the login email, loading that person's
		// photo into the logo view and showing name and surname; persona is reset to null after
		// each mismatch, so it stays null when nobody matches.
		for (int i=0; i<attendees.size(); i++) {
			persona=attendees.get(i);
			if (persona.getMail().equals(email)){
				imageLoader.displayImage(persona.getUrl(), logo, optionsrel, caricaImageRelListener);	
				
				nome_rel.setText(persona.getName()+" "+persona.getSurname());

				break;
			}
			persona = null;
		}
		
		logo.setImageBitmap(bordo);
		sfondo.setImageBitmap(bitmapSfondo);
		
		Bitmap bitmap = null;
		// Scan type "p" encodes the login record's getPsw value; any other type encodes the
		// matched attendee's getCodrelgogo value.
		if (globalVariable.getScanType().equals("p")) {
			try {
				bitmap = encodeAsBitmap(datafile.getPsw());
				qrCode.setImageBitmap(bitmap);

			} catch (WriterException e) {
				e.printStackTrace();
			}
		} else {

			try {
				// With no matching attendee, bitmap stays null and the QR view is cleared.
				if (persona != null)
				bitmap = encodeAsBitmap(persona.getCodrelgogo());
				qrCode.setImageBitmap(bitmap);

			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		

		return rootView;
	}

	
	private Bitmap addWhiteBorder(Bitmap bitmap, int borderSize) {
	    // Allocates a bitmap larger by 2×borderSize in each dimension, paints it white and draws
	    // the source at (borderSize, borderSize), which leaves a frame borderSize wide.
	    Bitmap bmpWithBorder = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2, bitmap.getHeight() + borderSize * 2, bitmap.getConfig());
	    Canvas canvas = new Canvas(bmpWithBorder);
	    canvas.drawColor(Color.WHITE);
	    canvas.drawBitmap(bitmap, borderSize, borderSize, null);
	    return bmpWithBorder;
	}
	
	 /**
	  * Opaque ARGB values for set and unset QR modules.
	  */
	 private static final int WHITE = 0xFFFFFFFF;
	    private static final int BLACK = 0xFF000000;

	    /**
	     * QR size in pixels requested from the encoder.
	     */
	    private static final int WIDTH = 320;
	    private static final int HEIGHT = 320;
	    
	    
	    Bitmap encodeAsBitmap(String contents) throws WriterException {
			BitMatrix result;
			try {
				// Returns null instead of a bitmap when the encoder rejects its arguments with
				// IllegalArgumentException; a WriterException goes to the caller.
				result = new MultiFormatWriter().encode(contents,
						BarcodeFormat.QR_CODE, WIDTH, HEIGHT, null);
			} catch (IllegalArgumentException iae) {
				// Unsupported format
				return null;
			}

			int w = result.getWidth();
			int h = result.getHeight();
			int[] pixels = new int[w * h];

			for (int y = 0; y < h; y++) {
				// Row-major layout: pixel (x, y) sits at y*w + x, e.g. (3, 2) with w 320 lands at
				// index 643.
				int offset = y * w;
				for (int x = 0; x < w; x++) {
					pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
					
				}
			}

			// ARGB_8888 keeps the full alpha of the opaque black and white values.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, WIDTH, 0, 0, w, h);
			return bitmap;
		}
	
	

	@SuppressLint("NewApi") public Bitmap blur(Bitmap image){
		
		// A null input returns null before any RenderScript context is created.
		if (null == image) return null;

	    Bitmap outputBitmap = Bitmap.createBitmap(image);
	    final RenderScript renderScript = RenderScript.create(this.getActivity());
	    // The input and output allocations wrap the two bitmaps; U8_4 elements match four-byte
	    // pixels such as ARGB_8888.
	    Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
	    Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

	    //Intrinsic Gausian blur filter
	    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
	    theIntrinsic.setRadius(BLUR_RADIUS);
	    theIntrinsic.setInput(tmpIn);
	    theIntrinsic.forEach(tmpOut);
	    // Copies the blurred result from the output allocation back into outputBitmap, which is
	    // returned.
	    tmpOut.copyTo(outputBitmap);
		
	    return outputBitmap;
	}
	
	/**
	 * Same tokenizing as in PersonalArea: empty tokens between adjacent delimiters are dropped,
	 * and the pieces keep their input order.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		String[] stringArray = null;

		StringTokenizer st = new StringTokenizer(subject, delimiters);
		ArrayList<String> temp = new ArrayList(subject.length());

		while (st.hasMoreTokens()) {
			temp.add(st.nextToken());
		}
		stringArray = temp.toArray(new String[] {});
		return stringArray;
	}
	
	 


	
	private logData readFromFile() throws OptionalDataException, IOException {
		// creati oggetto globalclass per avere le variabili gloabli
		
		

		logData data = new logData();
		File file;
		FileInputStream fileInputStream;
		ObjectInputStream  objectInputStream  = null;
		GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

		// Reads the per-event "loguser" file; a missing file returns a record with an empty
		// loggato at once.
		file = new File(getActivity().getApplicationContext().getFilesDir(), "loguser"
				+ globalVariable.getCodNumEvento());
		try {  
			fileInputStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			data.setLoggato("");
			return data;

		}
		try {      

			objectInputStream = new ObjectInputStream(fileInputStream);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A bad header leaves objectInputStream null, and this check turns that into the same
		// empty loggato record.
		if (objectInputStream == null) {
			data.setLoggato("");
			return data;
		}
		try {
			try {
				// An OptionalDataException leaves the fresh default, another IOException retries
				// readObject once and a second failure propagates, and an unresolvable class is
				// logged with the default returned.
				data = (logData) objectInputStream.readObject();
			} catch (OptionalDataException e) {
				e.printStackTrace();

			} catch (IOException e) {
				data = (logData) objectInputStream.readObject();

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		}
		return data;
	}

	


}
