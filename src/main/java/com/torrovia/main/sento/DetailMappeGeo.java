/*
 * Shows the places of a CellaTabella received under the "mappa" extra as markers on a Google map,
 * themed with the configured colour. onCreate reads the theme and the cell, then asks the map
 * fragment for its map. onMapReady is called back once the map exists; it adds a marker for each
 * qualifying place, and tapping a marker opens SchedaLocation for that place. The action bar's
 * home item and the bottom buttons both launch MainActivity with a "prossimavista" code. The cella
 * field links onCreate to onMapReady and to the marker listener.
 */
package com.torrovia.main.sento;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.torrovia.parser.mappe.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import info.parser.config.Configurazione;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DetailMappeGeo extends FragmentActivity implements OnMapReadyCallback {
	/**
	 * Holds the last navigation intent built by the home item or the marker listener.
	 */
	public Intent cnlIntent = null;
	private GoogleMap map;
	/**
	 * Set in onCreate before getMapAsync, so it is present when onMapReady and the marker listener
	 * read it.
	 */
	private CellaTabella cella;
	private ImageButton btn_back, btn_tel, btn_mail; 
	 //-----------------------------------
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.detailmappageo);
	  GlobalClass globalVariable = (GlobalClass) getApplicationContext();
	  Configurazione configurazione =globalVariable.getConfigurazione();
	   
	  getActionBar().setDisplayHomeAsUpEnabled(true);
    // The configuration holds the colour channels as strings, so a non-numeric value throws
    // NumberFormatException here.
    int r=Integer.parseInt(configurazione.getR());
    Log.e("ciao", "onCreate3 called");
    int g=Integer.parseInt(configurazione.getG());
    int b=Integer.parseInt(configurazione.getB());
    
     // Both gradient stops are the same colour, so the bar gets a solid fill.
     GradientDrawable gd1 = new GradientDrawable(
       GradientDrawable.Orientation.BOTTOM_TOP,
       new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b) });
     getActionBar().setBackgroundDrawable(gd1);
     
     getActionBar().setTitle("Back");
     // The title is reread and wrapped in a span that colours all of it white, from 0 to its full
     // length.
     Spannable text = new SpannableString(getActionBar().getTitle());
     text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
     getActionBar().setTitle(text);
	  
     getActionBar().setDisplayHomeAsUpEnabled(true);
	  // This is not checked for null, and onMapReady dereferences it, so the starting intent must
	  // carry a CellaTabella under "mappa".
	  cella=(CellaTabella)getIntent().getSerializableExtra("mappa");

	  MapFragment mapFragment = (MapFragment) getFragmentManager()
	    .findFragmentById(R.id.map);
	  // onMapReady runs later on the main thread once the map is ready, not inside this call.
	  mapFragment.getMapAsync(this);
	 }
	 /**
	  * Splits on any of the delimiter characters, and StringTokenizer drops empty tokens, so
	  * "3--99-5" with "-" gives ["3","99","5"]. A null subject throws NullPointerException.
	  */
	 public static String[] SplitUsingTokenizer(String subject,
	   String delimiters) {
	  StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
	  ArrayList<String> arrLis = new ArrayList(subject.length());
	  while (strTkn.hasMoreTokens())
	   arrLis.add(strTkn.nextToken());
	  return (String[]) arrLis.toArray(new String[0]);
	 }
	 /**
	  * Adds one ImageButton per configured button across the bottom of R.id.layout. The
	  * "-"-separated button codes must hold at least totBtn entries or the index throws
	  * ArrayIndexOutOfBoundsException, and a totBtn of zero throws on the width division.
	  */
	 private void creaBottoniBassi(){
		   GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		   int r =globalVariable.getR();
		   int g =globalVariable.getG();
		   int b =globalVariable.getB();
		   int navBarHeigth=globalVariable.getNavBarHeigth();
		   int appWidth=globalVariable.getAppWidth();
		   int appHeigth=globalVariable.getAppHeigth();
		   int statusBarHeigth=globalVariable.getStatusBarHeigth();
		   int totBtn=globalVariable.getTotBtn();
		   int bottoniBottoX=0;
		   int bottoniBottoW=0;
		   // This is integer division: a width of 1080 with 4 buttons gives 270 each, with left
		   // margins of 0, 270, 540 and 810, and any remainder stays empty on the right.
		   bottoniBottoW=appWidth/totBtn;
		   for (int i = 0; i < totBtn; i++) {
			  ImageButton but = new ImageButton(this);
			  Configurazione tempConf =globalVariable.getConfigurazione();
			  String [] codiciBtn =	SplitUsingTokenizer(tempConf.getCodiciBtn(), "-");
			  String proxView=codiciBtn[i];
			  // Code "99" gets a white icon on the theme colour, and any other code gets a grey
			  // icon on a dark background.
			  if (proxView.equals("99"))	{
				  String n = "icona" + proxView;
				  // The icon resource is looked up by the name "icona" plus the code, and
				  // getIdentifier returns 0 when no such drawable exists.
				  int resID = getResources().getIdentifier(getPackageName()+":drawable/"+n , null, null); 
				  but.setColorFilter(Color.argb(255, 255, 255, 255)); // White Tint		  
				  but.setImageResource(resID);
				  GradientDrawable gd = new GradientDrawable(
						  GradientDrawable.Orientation.BOTTOM_TOP,
						  new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b) });
				  gd.setStroke(1, Color.rgb(r, g, b));
					but.setBackgroundDrawable(gd);
			  }else{
				  String n = "icona" + proxView;
				  int resID = getResources().getIdentifier(getPackageName()+":drawable/"+n , null, null); 
				  but.setColorFilter(Color.argb(255, 190, 190, 190)); // Grey Tint		  
				  but.setImageResource(resID);
				  GradientDrawable gd = new GradientDrawable(
						  GradientDrawable.Orientation.BOTTOM_TOP,
						  new int[] {Color.rgb(37, 39, 42),Color.rgb(37, 39, 42) });
				  gd.setStroke(1, Color.rgb(37, 39, 42));
					but.setBackgroundDrawable(gd);
			  }

			  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			  lp.addRule(RelativeLayout.ALIGN_BOTTOM);
			  lp.leftMargin = bottoniBottoX;
			  bottoniBottoX += bottoniBottoW;
			  // Places the 80-pixel row at the app height minus the navigation and status bar
			  // heights, so it sits at the bottom of the usable area.
			  lp.topMargin = appHeigth-navBarHeigth-statusBarHeigth-80;
			  lp.width = bottoniBottoW;
			  lp.height = 80;
			  // The tag carries the code that the click listener forwards.
			  but.setTag(proxView);
			  but.setOnClickListener(getOnClickDoSomething(but));
			  but.setLayoutParams(lp);
			  View second= new View(this);
			  RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
			  layout.addView(but);
		   }
	 }
	 /**
	  * The listener paints the button with the theme colour and starts MainActivity with the
	  * button's tag as "prossimavista".
	  */
	 View.OnClickListener getOnClickDoSomething(final ImageButton b) {
		  return new View.OnClickListener() { 
		   public void onClick(View v) {
		    
				   GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				   int r =globalVariable.getR();
				   int g =globalVariable.getG();
				   int blue=globalVariable.getB();
					
				   String valore = (String) b.getTag();
				   b.setBackgroundColor(Color.LTGRAY);
				   b.setBackgroundColor(Color.rgb(r, g, blue));
				
					 System.out.println(valore);	
					 Context context      = getBaseContext();
					 
					 Intent cnlIntent = null; 
					 cnlIntent = new Intent(context,MainActivity.class);
					 cnlIntent.putExtra("prossimavista", valore);
					 startActivityForResult(cnlIntent, 0);		    		   
		   }
		  };
		 }
	 
	 
	 //----------------------------------
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle presses on the action bar items
	        switch (item.getItemId()) {
	            // The home arrow opens MainActivity with code "0" rather than finishing this
	            // activity.
	            case android.R.id.home:
	                Context context      = getBaseContext();
	                cnlIntent = new Intent(context,MainActivity.class);
	                cnlIntent.putExtra("prossimavista", "0");
	                startActivityForResult(cnlIntent, 0);
	                return true;
	           
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 @Override
	 public void onMapReady(GoogleMap map) {
	  
	  // Only places whose telephone value equals "000" get a marker. Their coordinates are parsed
	  // from strings, so a malformed one throws NumberFormatException.
	  List<Place> arrayLuoghi =cella.getLuoghi();
	      for (int i =0; i<arrayLuoghi.size(); i++){
		  	Place luogo =arrayLuoghi.get(i);
		  	if (luogo.getTel().equals("000")){
				double latt =Double.parseDouble(luogo.getLatitudine());
				double longi =Double.parseDouble(luogo.getLongitudine());
				LatLng sydney = new LatLng(latt, longi);
		        Marker tempMark = map.addMarker(new MarkerOptions()
		            .position(sydney)
		            .title(luogo.getNome())
		            .snippet(luogo.getIndirizzo())
		        );
		        // The tag stores the index into cella.getLuoghi(), which the click listener uses
		        // to fetch the same Place back.
		        tempMark.setTag(i);
		        // Each marker centres the camera on itself at zoom 15, and the animation after the
		        // loop then zooms out from the last target to 3.8.
		        map.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 15));
		        // The listener is set on the map, so each iteration replaces it. The one left
		        // handles every marker and relies only on the marker's tag.
		        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

		            @Override
		            public boolean onMarkerClick(Marker marker) {
		            	int indiceLuogo =(Integer) marker.getTag();
		            	Place singoloLuogo=cella.getLuoghi().get(indiceLuogo);
		    	    	// A blank cell carries just the tapped place to SchedaLocation, under the
		    	    	// same "mappa" key this activity reads.
		    	    	CellaTabella cellaNew=new CellaTabella(0,null,null, null,null,null,null,null,null,null,null);
		    	    	Context context      = getBaseContext();
		    	    	cnlIntent = new Intent(context,SchedaLocation.class);
		    	    	cellaNew.setLuogo(singoloLuogo);
		    	    	cnlIntent.putExtra("mappa", cellaNew);
		    	    	startActivityForResult(cnlIntent, 0);
		               
		                // Returning false keeps the map's default tap handling, which centres on
		                // the marker and shows its info window.
		                return false;
		            }
		        });
		  	}
		  }
	      // Runs even when no marker was added, zooming the current view to 3.8 over 800 ms.
	      map.animateCamera(CameraUpdateFactory.zoomTo(3.8f), 800, null);
	 }

}
