/*
 * Shows and edits a text note tied to one programme cell, either a room session or a programme
 * report, which arrives through the intent with a type flag. onCreate reads the current event's
 * note list from internal storage under "note" plus the event code. It finds the entry whose cell
 * has the same session or report code and puts that text in the editor. Saving replaces or appends
 * the matching entry in that same list and writes the whole list back. Sending hands the titles
 * and the text to an email chooser, and the action bar takes its colour from the global
 * configuration's RGB strings.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.parser.config.Configurazione;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SchedaNota extends Activity implements AdapterView.OnItemClickListener{
	
	private EditText testoNota;
	private TextView titolonota;
	
	CercaConnessione connessione= new CercaConnessione();
	boolean onLine= false;
	/**
	 * Set in onCreate only when a configuration exists; the save action casts it to GlobalClass
	 * and FillDataTask shows its toasts with it.
	 */
	static Context context;
	
	String testo= null;
	String objectId= null;
	/**
	 * The cell being annotated, read from the "nota" extra; later code assumes it is non-null.
	 */
	CellaTabella cella= null;

	View mainV= null;
	/**
	 * status and reason are read by FillDataTask.onPostExecute and must be set before that task
	 * runs.
	 */
	String status= null;
	String reason= null;
	String type= null;
	private ProgressBar spinner;
	
	/**
	 * All notes of the current event. onCreate replaces it with the stored list, which may be
	 * null; if reading throws, this empty list stays.
	 */
	List<Nota> risultato= new ArrayList<Nota>();
	
	@Override
    public void onResume(){
    	super.onResume();
        GlobalClass global= (GlobalClass) getApplicationContext();
        Configurazione configurazione= global.getConfigurazione();
    }

	@Override
    public void onStart(){
    	super.onStart();
        GlobalClass global= (GlobalClass) getApplicationContext();
        Configurazione configurazione= global.getConfigurazione();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_nota);
		
		titolonota= (TextView) findViewById(R.id.textView9);
		testoNota= (EditText) findViewById(R.id.testo_nota);
		
		cella= (CellaTabella) getIntent().getSerializableExtra("nota");
		
		// A type of "s" makes notes match by session code; any other non-null value makes them
		// match by report code.
		type= (String) getIntent().getSerializableExtra("type");
		
		// The title comes from the session when the cell has one, otherwise from the programme
		// report.
		if (cella.getSessioneSala() != null){
			titolonota.setText(cella.getSessioneSala().getTitle());
		} else {
			titolonota.setText(cella.getRelazioneProgramma().getTitle());
		}
        GlobalClass global= (GlobalClass) getApplicationContext();
        Configurazione configurazione= global.getConfigurazione();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle("Back");
	    Spannable text = new SpannableString(getActionBar().getTitle());
	    // Colours the whole "Back" title white by spanning from 0 to its full length.
	    text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);        
	    getActionBar().setTitle(text);
	    
		try {
			String codNumEvento= global.getCodNumEvento();
			// The storage key is "note" followed by the event code, so an event code of 123 reads
			// the file "note123".
			risultato= (List<Nota>) InternalStorage.readObject(getApplicationContext(),"note"+codNumEvento);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (risultato != null){
			Nota nota= new Nota();
			// The loop does not stop at a match, so if several stored notes match, the last one's
			// text is shown.
			for (int k=0; k<risultato.size(); k++){
				nota = risultato.get(k);
				if (type.equals("s")){
					if (nota.getCella().getSessioneSala() != null){
						if(nota.getCella().getSessioneSala().getCodsessgogo().equals(cella.getSessioneSala().getCodsessgogo())){
							testoNota.setText(nota.getNota());
						}
					}
				}else{
					if (nota.getCella().getRelazioneProgramma() != null){
						if(nota.getCella().getRelazioneProgramma().getCodrelazgogo().equals(cella.getRelazioneProgramma().getCodrelazgogo())){
							testoNota.setText(nota.getNota());
						}
					}
				}
			}
		} 
		

		// Without a configuration the app is restarted through its launch intent with CLEAR_TOP
		// instead of being styled.
		if (configurazione==null){
		    Intent i = getBaseContext().getPackageManager()
				      .getLaunchIntentForPackage( getBaseContext().getPackageName() );
				    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(i);
		} else {
			// The colour parts are stored as strings; a non-numeric value throws
			// NumberFormatException. Two equal stops give the bar a solid fill.
			int r= Integer.parseInt(configurazione.getR());
			int g= Integer.parseInt(configurazione.getG());
			int b= Integer.parseInt(configurazione.getB());
			GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
				new int[] { Color.rgb(r, g, b), Color.rgb(r, g, b) });
		    getActionBar().setBackgroundDrawable(gd);
		    context= getApplicationContext();
		}

	}
	
	/**
	 * Splits on any character in delim and drops empty tokens: "3-7-99" gives {"3","7","99"}, and
	 * "3--7" gives {"3","7"}. The list size is only a capacity hint.
	 */
	public static String[] SplitUsingTokenizer(String subjectString, String delim) {
	      StringTokenizer st = new StringTokenizer(subjectString, delim);
	      ArrayList<String> arr = new ArrayList<>(subjectString.length());
	      while (st.hasMoreTokens()) {
	        arr.add(st.nextToken());
	      }
	      return arr.toArray(new String[] {});
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // No return follows, so a home press also runs the other id checks before reaching super.
	    if (id == android.R.id.home) {
	        onBackPressed();
	    }
	    
	    if (id == R.id.action_save) {
	    	// With a null list nothing is saved and the screen just closes.
	    	if (risultato != null){
				// reuse the stored note for this cell if present, otherwise start a new one
				Nota nota= new Nota();
				for (int k=0; k<risultato.size(); k++){
					Nota corrente = risultato.get(k);
					if (type.equals("s")){
						if (corrente.getCella().getSessioneSala() != null){
							if(corrente.getCella().getSessioneSala().getCodsessgogo().equals(cella.getSessioneSala().getCodsessgogo())){
								risultato.remove(k);
								nota = corrente;
							}
						}
					}else{
						if (corrente.getCella().getRelazioneProgramma() != null){
							if(corrente.getCella().getRelazioneProgramma().getCodrelazgogo().equals(cella.getRelazioneProgramma().getCodrelazgogo())){
								risultato.remove(k);
								nota = corrente;
							}

						}
					}
				}
				nota.setNota(testoNota.getText().toString());
				// The note is re-pointed at the current cell, so a new note carries the codes that
				// later lookups compare.
				nota.setCella(cella);
				risultato.add(nota);
				try {
					String codNumEvento= ((GlobalClass) context).getCodNumEvento();
					// Overwrites the event's whole note file with the updated list.
					InternalStorage.writeObject(getApplicationContext(), "note"+codNumEvento, risultato);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Unable to save the note", Toast.LENGTH_SHORT).show();
					// Returning here keeps the screen open so the unsaved text is not lost.
					return true;
				}
	    	} 
	        onBackPressed();
		    return true;
	    }
	    
	    if (id == R.id.action_send) {
	    	
	        // The mailto URI has an empty recipient, so the user picks the address in the mail
	        // app.
	        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
	                "mailto","", null));
	        
	        GlobalClass global= (GlobalClass) getApplicationContext();
	        String ss= null;
	        if (cella.getSessioneSala() != null){
	        	ss= cella.getSessioneSala().getTitle();
	        } else {
	        	ss= cella.getRelazioneProgramma().getTitle();
	        }
	        
	        // The subject joins event and cell titles, e.g. "Congress - Opening session".
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, global.getTitoloEvento()+" - "+ss);
	        emailIntent.putExtra(Intent.EXTRA_TEXT, testoNota.getText().toString());
	        startActivity(Intent.createChooser(emailIntent, "Send email..."));
	    	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	

	
    private void creaBottoniBassi(){
        GlobalClass global= (GlobalClass) getApplicationContext();
        int r= global.getR();
        int g= global.getG();
        int b= global.getB();
        int bottombar= global.getNavBarHeigth();
        
        int wunita= global.getAppWidth();
        int hunita= global.getAppHeigth();
        int hoffset= global.getStatusBarHeigth();
        
        int totBtn= global.getTotBtn();
        
        // Button height is 80/800 of the app height; multiplying first keeps integer precision, so
        // 1600 gives 160.
        int hbottone= hunita*80/800;
        // Every button gets an equal share of the width, so totBtn must be non-zero.
        int wbottone= wunita/totBtn;

        String id=null;
        ImageButton b0;
        RelativeLayout.LayoutParams layoutParams;
        View v;
        int PW= 0;
        
        for (int QQ=0; QQ<totBtn; QQ++){
	        b0 = new ImageButton(SchedaNota.this);
	        
	        
	        
            // The configured codes are split on "-" and picked by index; QQ must stay below the
            // token count.
            String codBtn= SplitUsingTokenizer(global.getConfigurazione().getCodiciBtn(), "-")[QQ];
            
            // Code "99" gets a white icon on the theme colour; any other code gets a grey icon on
            // a dark fill.
            if (!codBtn.equals("99")){
		          id= "icona"+codBtn;
		          // Resolves the drawable named "icona" plus the code by name; getIdentifier
		          // returns 0 when no such drawable exists.
		          int redId= getResources().getIdentifier(getPackageName()+":drawable/"+id, null, null);
		          b0.setColorFilter(Color.argb(255, 190, 190, 190));
		          b0.setImageResource(redId);
	              GradientDrawable gd = new GradientDrawable(
	              GradientDrawable.Orientation.BOTTOM_TOP,
	              new int[] { Color.rgb(37,39,42), Color.rgb(37,39,42) });
	              gd.setStroke(1, Color.rgb(37,39,42));
	              b0.setBackgroundDrawable(gd);
	        } else {
	              id= "icona"+codBtn;
	              int redId= getResources().getIdentifier(getPackageName()+":drawable/"+id, null, null);
		          b0.setColorFilter(Color.argb(255, 255, 255, 255));
		          b0.setImageResource(redId);
            	  GradientDrawable gd = new GradientDrawable(
            	  GradientDrawable.Orientation.BOTTOM_TOP,
            	  new int[] { Color.rgb(r,g,b), Color.rgb(r,g,b) });
	              gd.setStroke(1, Color.rgb(r,g,b));
            	  b0.setBackgroundDrawable(gd);
	        }

            
	        layoutParams = new RelativeLayout.LayoutParams(
	        RelativeLayout.LayoutParams.WRAP_CONTENT,
	        RelativeLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
	        // PW adds up the widths, so buttons run left to right: with width 270 the margins are
	        // 0, 270, 540.
	        layoutParams.leftMargin= PW;
	        PW= PW+wbottone;
	        
	        // Places the bar at the bottom: app height minus navigation bar, status bar and button
	        // height.
	        layoutParams.topMargin= (hunita-bottombar- hoffset-hbottone);
	        
	        layoutParams.width= wbottone;
	        layoutParams.height= hbottone;
            // The tag carries the button code, which the click listener forwards.
            b0.setTag(codBtn);
	        b0.setOnClickListener(getOnClickDoSomething(b0));
	        b0.setLayoutParams(layoutParams);
	        v = new View(this);
			RelativeLayout lo = (RelativeLayout) findViewById(R.id.layout);
	        lo.addView(b0);
        }
    }
    
    View.OnClickListener getOnClickDoSomething(final ImageButton b)  {    
		  return new View.OnClickListener() {
			  public void onClick(View v) {
			      GlobalClass global= (GlobalClass) getApplicationContext();
			      int r= global.getR();
			      int g= global.getG();
			      int b0= global.getB();

				  String tag= (String) b.getTag();
					b.setBackgroundColor(Color.LTGRAY);
					b.setBackgroundColor(Color.rgb(r, g, b0));
			        System.out.println(tag);

			        Context context = getBaseContext();
			        Intent i;
					i= new Intent(context, MainActivity.class);
					// The clicked button's code goes to MainActivity under "prossimavista".
					i.putExtra("prossimavista", tag);
					startActivityForResult(i, 0);				    	
			  }
		  };
    }  
    
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	
	/**
	 * Background work only returns true; afterwards the spinner is hidden and reason is toasted,
	 * and the screen closes when status is "OK". spinner must be set before it runs.
	 */
	class FillDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
        	boolean retValue= true;
			return retValue;
        }
        protected void onPostExecute(Object boolValue) {
        	View v= mainV;
        	spinner.setVisibility(android.view.View.INVISIBLE);
        	if (status.equals("OK")){
      	      Toast toast = Toast.makeText(context, reason, Toast.LENGTH_SHORT);
      	      toast.show();
      	      onBackPressed();
        	} else {
            	Toast toast = Toast.makeText(context, reason, Toast.LENGTH_SHORT);
      	    	toast.show();
        	}
        }
    }
}
