/*
 * Builds a searchable list of speakers, attendees, places, exhibitors, sessions and interventions,
 * and opens a detail screen for the row the user taps. onCreateView stops the GlobalClass monitor
 * and ranging, records connectivity, shows a progress dialog and starts FillDataTask. The task
 * fills listaFiltrata from serialized files in app storage, named by the event code, and drops
 * hidden items. onPostExecute lays out an optional sponsor banner, dismisses the dialog and
 * restarts monitoring. Each keystroke copies the matching cells into listaFiltrata2 and shows them
 * through a new RelatoreAdapter, so row positions and listaFiltrata2 indexes always match.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.speaker.Relatore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.config.Configurazione;
import info.parser.espositori.Espositore;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class Cerca extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Built only inside the search box's text watcher, once per keystroke, so it always holds the
	 * rows of the most recent filter.
	 */
	private RelatoreAdapter adapter;

	private ProgressDialog dialog; // Progress Dialog
	private ImageButton btn_back; // Button
	private static final int ITEM_VIEW_TYPE_VIDEO =  0;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1; 

	private static final int ITEM_VIEW_TYPE_COUNT= 2; 

	/**
	 * Reused for every detail screen launched from a row tap or the sponsor banner; each launch
	 * replaces the previous intent.
	 */
	public Intent cnlIntent=null;
	/**
	 * Set from the active network state in onCreateView and read by onPostExecute, which loads the
	 * sponsor image from its URL only when this is true.
	 */
	boolean onLine=false;
	Bundle bundle = null;

	Context context = null;
	View rootView =null;
	/**
	 * Accumulates the per-type lists when the general cache has to be rebuilt; the result is
	 * written to the "listacercagen" file and stored in GlobalClass.
	 */
	private List<CellaTabella> listaCerca = new ArrayList<CellaTabella>();
	/**
	 * Sponsor exhibitor for the banner above the list. onPostExecute chooses the layout by whether
	 * it is null, and goSponsor reads it at click time.
	 */
	Espositore espositore=null;
	/**
	 * Application object cast to GlobalClass; the Configurazione locals in onResume and onStart
	 * shadow this name but are a different type.
	 */
	GlobalClass configurazione=null;
	List<CellaTabella> listaRelatori=null;
	/**
	 * Full searchable list produced by FillDataTask; the task reads files only while this is
	 * empty, so a list already loaded is reused.
	 */
	List<CellaTabella> listaFiltrata= new ArrayList<CellaTabella>();
	/**
	 * Subset of listaFiltrata currently shown; onListItemClick indexes into it by the tapped row
	 * position.
	 */
	List<CellaTabella> listaFiltrata2= new ArrayList<CellaTabella>();
	/**
	 * Options for the sponsor banner image: a plain cell-background colour while loading or on
	 * failure, and no rounding.
	 */
	DisplayImageOptions options;
	/**
	 * Options for row photos, rebuilt on every getView call, with a placeholder drawable and
	 * corners rounded to 90.
	 */
	DisplayImageOptions optionsrel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private EditText filterText = null;
	/**
	 * List view whose margins onPostExecute adjusts to make room for the sponsor banner.
	 */
	private ListView pLista;
	
	@Override
	public void onResume() {
		// With no Configurazione in GlobalClass, the fragment starts MainActivity with
		// "prossimavista" set to "0" in place of using this screen.
		super.onResume();
		GlobalClass valorivar = (GlobalClass)getActivity().getApplicationContext();
		Configurazione configurazione = valorivar.getConfigurazione();
		if (configurazione == null) {
			Context applicationContext = getActivity().getBaseContext();
			Intent intent = new Intent(applicationContext, MainActivity.class);
			intent.putExtra("prossimavista", "0");
			startActivityForResult(intent, 0);
		}

	}

	@Override
	public void onStart() { //la vista si appresta a dover essere mostrata
		// Only calls the superclass; the configuration lookup is kept in a local and changes no
		// field.
		super.onStart();
		GlobalClass valorivar = (GlobalClass)getActivity().getApplicationContext();

		Configurazione configurazione = valorivar.getConfigurazione();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { //la vista si appresta a dover essere mostrata

		configurazione = (GlobalClass)getActivity().getApplicationContext();
		// Monitoring and ranging stay stopped while the list loads; onPostExecute calls
		// lanciamonitor to start them again.
		configurazione.stoppamonitor();
		configurazione.stopparanging();
		rootView = inflater
				.inflate(R.layout.speaker, container, false);

		if(configurazione==null){

			Context applicationContext = getActivity().getBaseContext();
			Intent intent = new Intent(applicationContext, MainActivity.class);
			intent.putExtra("prossimavista", "0");
			startActivityForResult(intent, 0);

		}else
		{
			   // Prepared before the task starts because onPostExecute passes these options to the
			   // image loader for the sponsor banner.
			   options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.color.sfondo_cella)             
	            .showImageForEmptyUri(R.color.sfondo_cella)
	            .showImageOnFail(R.color.sfondo_cella)
	            .cacheInMemory(true)
	            .cacheOnDisk(true)
	            .considerExifParams(true)
	            .displayer(new RoundedBitmapDisplayer(0))
	            .build();
	        GlobalClass globaltotbtn = (GlobalClass)getActivity().getApplicationContext();
	        // The bottom button bar is built only when GlobalClass reports at least one button.
	        if(globaltotbtn.getTotBtn()>0){
	        	new BottoniBassi().creaBottoniBassi(rootView , getResources(), getActivity());
	        }
	        context = getActivity().getApplicationContext(); 
	        ConnectivityManager cm =
	                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	        // Connected means an active network exists and is connected or connecting; no active
	        // network counts as offline.
	        boolean isConnected = activeNetwork != null &&
	                              activeNetwork.isConnectedOrConnecting();

	        if(isConnected){
	        	onLine=true;
	        }else{
	        	onLine=false;
	        }
	        // Indeterminate and non-cancelable through this call; it stays up until onPostExecute
	        // dismisses it.
	        this.dialog = ProgressDialog.show(getActivity(), "Loading...",
					"Please wait...", true); //Progress Dialog 
	        // doInBackground runs off the UI thread and onPostExecute back on it, so the list is
	        // attached only after loading ends.
	        FillDataTask fillTask= new FillDataTask();
			fillTask.execute();
			
	        filterText = (EditText)rootView.findViewById(R.id.searchbox);
	        // Only onTextChanged acts; the other two callbacks are empty because the filter is
	        // rebuilt from the whole text on every change.
	        filterText.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void afterTextChanged(Editable s) {
	            }

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// An empty query attaches an empty adapter, so the list shows nothing until
					// the user types.
					if(s.toString().equals("")){
						// se non c'è scritto nulla non mostro la lista dei filtrati
						listaFiltrata2 = new ArrayList<CellaTabella>();
						listaFiltrata2.clear();
						adapter= new RelatoreAdapter();
						setListAdapter(adapter);
						adapter.notifyDataSetChanged();	
						
					}
					else{
					
						// filtro la lista principale negli oggetti che mi interessano

						listaFiltrata2 = new ArrayList<CellaTabella>();
						listaFiltrata2.clear();
					// Keeps a cell when its getCerca text contains the query, either after
					// lowercasing the cell text or as written. For cell text "Rossi", the query
					// "ros" matches through the lowercase check and "Ros" through the plain one,
					// while "ROS" matches neither because the query itself is never lowercased.
					for(int k=0;k<listaFiltrata.size();k++){
						
							CellaTabella cellacomparazione=listaFiltrata.get(k);
							
							String valorefiltro= cellacomparazione.getCerca();
							
							if((valorefiltro.toLowerCase().contains(s))||(valorefiltro.contains(s))){
								listaFiltrata2.add(cellacomparazione);

							}
					}
						// A fresh adapter per keystroke, filled in listaFiltrata2 order, keeps row
						// position i bound to listaFiltrata2.get(i).
						adapter= new RelatoreAdapter();
				
					for(int l=0;l<listaFiltrata2.size();l++){
						CellaTabella cellalivedropdown=listaFiltrata2.get(l);
						adapter.addItem(cellalivedropdown);
					}
					
					// Setting the adapter replaces the previous result list on screen.
					setListAdapter(adapter);
						adapter.notifyDataSetChanged();	

					}
					
				}
	        	
	            });
		
		}
		return rootView;
	}
	/**
	 * StringTokenizer treats every character of delimiters as a separator and drops empty tokens,
	 * so "a,,b" split on "," gives {"a","b"}, and an empty subject gives an empty array. The list
	 * capacity is sized to the subject length, an upper bound on the token count.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimiters) {
		StringTokenizer stringTokenizer = new StringTokenizer(subject, delimiters); 
		ArrayList<String> arrList = new ArrayList<String>(subject.length());          
		while (stringTokenizer.hasMoreTokens()) { 
			arrList.add(stringTokenizer.nextToken()); 
		}   
		String[] splittedString = arrList.toArray(new String[0]);           
		return splittedString;     
	} 
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		CellaTabella cellatab= new CellaTabella(null, null, null, null, null, null, espositore, null, null);
		
		cellatab=listaFiltrata2.get(position);
		String tipo=cellatab.getTipoCella();
		if(tipo.equals("r")){
			// siamo su un relatore
			CellaTabella celladettaglio = new CellaTabella(0, null, null, null, null, null, null, null, null,null,null);
			Relatore relatore=cellatab.getRelatore();

			Context applicationContext = getActivity().getBaseContext();
			cnlIntent = new Intent(applicationContext, SchedaRelatore.class);
			celladettaglio.setRelatore(relatore);
			cnlIntent.putExtra("relatore", celladettaglio);
			startActivityForResult(cnlIntent, 0);

		}
		if(tipo.equals("p")){
			CellaTabella celladettaglio = new CellaTabella(0, null, null, null, null, null, null, null, null,null,null);
			// siamo su un luogo
			Place place=cellatab.getLuogo();
			Context applicationContext = getActivity().getBaseContext();
			// A typemap of "f" opens the image map screen; any other value opens the geographic
			// map screen.
			if(place.getTypemap().equals("f")){
				cnlIntent = new Intent(applicationContext, DetailMappaImage.class);

				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);

			}
			else{

				cnlIntent = new Intent(applicationContext, DetailMappaGeo.class);
				cnlIntent.putExtra("mappa", place);
				startActivityForResult(cnlIntent, 0);
			}

		}
		if(tipo.equals("e")){
			// siamo in un espositore
			Espositore espositore =cellatab.getEspositore();
			// Built with the ten-argument constructor, as goSponsor does, unlike the
			// eleven-argument cells used by the other branches.
			CellaTabella celladettaglio=new CellaTabella(0, null, null, null, null, null, null, null, null,null);
			Context applicationContext = getActivity().getBaseContext();
			cnlIntent = new Intent(applicationContext, SchedaEspositore.class);
			celladettaglio.setEspositore(espositore);
			cnlIntent.putExtra("espositore", celladettaglio);
			startActivityForResult(cnlIntent, 0);

		}
		if(tipo.equals("s")){
			CellaTabella celladettaglio = new CellaTabella(0, null, null, null, null, null, null, null, null,null,null);
			// siamo su una sessione
			SessioneSala sessione=cellatab.getSessioneSala();
			Context applicationContext = getActivity().getBaseContext();
			cnlIntent = new Intent(applicationContext, SchedaSessione.class);
			celladettaglio.setSessioneSala(sessione);
			cnlIntent.putExtra("sessione", celladettaglio);
			startActivityForResult(cnlIntent, 0);

		}
		if(tipo.equals("i")){
			// siamo su un intervento
			CellaTabella celladettaglio = new CellaTabella(0, null, null, null, null, null, null, null, null,null,null);
			RelazioneProgramma relazione=cellatab.getRelazioneProgramma();
			Context applicationContext = getActivity().getBaseContext();
			cnlIntent = new Intent(applicationContext, SchedaRelazione.class);
			celladettaglio.setRelazioneProgramma(relazione);
			cnlIntent.putExtra("relazione", celladettaglio);
			startActivityForResult(cnlIntent, 0);

		}


	}

	/**
	 * Returns a click handler bound to one button. It paints the button light grey and then
	 * straight away in the theme colour from GlobalClass, so only the theme colour remains. It
	 * then forwards the button's tag, which must be a String, as "prossimavista" to MainActivity.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {  

		return new View.OnClickListener() {  
			public void onClick(View v) {              // do something when the button is clicked  

				GlobalClass valorivar = (GlobalClass)getActivity().getApplicationContext();
				int r = valorivar.getR();
				int g = valorivar.getG();
				int b = valorivar.getB();
				String id = (String)button.getTag();
				button.setBackgroundColor(Color.LTGRAY);
				button.setBackgroundColor(Color.rgb(r,g,b));

				System.out.println(id);
				Context applicationContext = getActivity().getBaseContext();
				Intent intent = new Intent(applicationContext, MainActivity.class);
				intent.putExtra("prossimavista",id);
				startActivityForResult(intent, 0);

			}  
		};  
	}

	/**
	 * The sponsor is read from the espositore field when the click happens, not when the listener
	 * is made, and is sent to SchedaEspositore wrapped in a new cell.
	 */
	View.OnClickListener goSponsor(final ImageButton button) {  

		return new View.OnClickListener() {  
			public void onClick(View v) {              // do something when the button is clicked  

				CellaTabella celladettaglio=new CellaTabella(0, null, null, null, null, null, null, null, null,null);
				Espositore sponsor=Cerca.this.espositore;
				Context applicationContext = getActivity().getBaseContext();
				cnlIntent = new Intent(applicationContext, SchedaEspositore.class);
				celladettaglio.setEspositore(sponsor);
				cnlIntent.putExtra("espositore", celladettaglio);
				startActivityForResult(cnlIntent, 0);

			}  
		};  
	}

	/**
	 * Returns null; getView passes this result to the image loader as the listener for row photos.
	 */
	public ImageLoadingListener CaricaImmagineRel(){
		return null;}

	/**
	 * Holds the row icon and its three text lines; getView makes a new holder for each row,
	 * because it inflates every row afresh.
	 */
	public static class ViewHolder{
		public ImageView image;
		public TextView textView;
		public TextView textView2;
		public TextView textView3;
	}

	/*
	 * Creo la classe interna che recupera i dati dai file salvati
	 * */
	class FillDataTask extends AsyncTask<Object, Void, Object> {

		/**
		 * Loads in two passes. While listaFiltrata is empty it reads the cached "listacercagen"
		 * list; an IOException on that cache rebuilds the list from the per-type files
		 * "listacercar", "listacercap", "listacercal" and "listacercae". If the list is still
		 * empty afterwards, the same rebuild runs again. Each rebuild writes the new cache and
		 * stores the list in GlobalClass. Finally hidden sessions and interventions of type "m"
		 * are removed and the result is stored in GlobalClass.
		 */
		@Override
		protected Object doInBackground(Object... params) {

			// context is the application context captured in onCreateView before execute, so the
			// cast to GlobalClass holds.
			GlobalClass valorivar = (GlobalClass)context;
			// Appended to every file name, so each event keeps its own cache and per-type files.
			String codnumevento = valorivar.getCodNumEvento();
			/******************************DESERIALIZZO LA LISTA GENERALE************************/

			int controllolistaCerca=0;

			// Skips all file work when the list is already loaded, for example after an earlier
			// run on this fragment.
			if(listaFiltrata.size()<1){
				File fileGenale = new File(context.getFilesDir(), "listacercagen"+codnumevento);
				FileInputStream fileInputStreamg=null;
				try {
					fileInputStreamg = new FileInputStream(fileGenale);
					// The flag is raised only when the file opened; a missing cache is logged and
					// the second pass below rebuilds it.
					controllolistaCerca =1;
				} catch (FileNotFoundException e) {
					Log.i("lista non trovata*************", listaCerca.toString());

				}
				ObjectInputStream objectInputStreamg = null;
				if(controllolistaCerca ==1){


					try {
						// The constructor reads the stream header, so a file not written by
						// ObjectOutputStream fails here and leaves the stream null.
						objectInputStreamg = new ObjectInputStream(fileInputStreamg);
					} catch (StreamCorruptedException e) {

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// Turning a null stream into an IOException sends a bad header into the
						// rebuild branch below, the same as a failed read.
						if (objectInputStreamg == null) {
							throw new IOException();
						}
						// The cast is unchecked, so a file holding some other element type fails
						// only later, when cells are read from the list.
						listaFiltrata = (List<CellaTabella>) objectInputStreamg.readObject();
					} catch (OptionalDataException e) {

						e.printStackTrace();
					} catch (IOException e) {
						// Reached on any IOException from the cache except OptionalDataException,
						// which the clause above catches first. A truncated file, which raises
						// EOFException, therefore ends up here and triggers a rebuild.
						List<CellaTabella> listaRelatores = new ArrayList<CellaTabella>();
						List<CellaTabella> listaAttendees = new ArrayList<CellaTabella>();
						List<CellaTabella> listaPlaces = new ArrayList<CellaTabella>();
						List<CellaTabella> listaLayopher = new ArrayList<CellaTabella>();
						List<CellaTabella> listaEspositori = new ArrayList<CellaTabella>();

						/******************************DESERIALIZZO I RELATORI************************/
						int controlloRelatori=0;
						// A missing per-type file leaves its list empty, so the general list is
						// built from whichever files exist.
						File fileRel = new File(context.getFilesDir(), "listacercar"+codnumevento);
						FileInputStream fileInputStream=null;
						try {
							fileInputStream = new FileInputStream(fileRel);
							controlloRelatori=1;
						} catch (FileNotFoundException e1) {

						}
						ObjectInputStream objectInputStream = null;
						if(controlloRelatori==1){


							try {
								objectInputStream = new ObjectInputStream(fileInputStream);
							} catch (StreamCorruptedException e3) {

								e3.printStackTrace();
							} catch (IOException e3) {
								e3.printStackTrace();
							}

							try {
								// Reads only when the header check succeeded; any read failure
								// keeps the empty list created above.
								if (objectInputStream != null) listaRelatores = (List<CellaTabella>) objectInputStream.readObject();

							} catch (OptionalDataException e1) {

								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (ClassNotFoundException e1) {
								e1.printStackTrace();
							}	
						}
						/*******************************************************************************************/

						/********************************DESERIALIZZO I PLACES****************************************/
						int controlloPlaces=0;
						File fileplaces = new File(context.getFilesDir(), "listacercap"+codnumevento);
						FileInputStream fileInputStreampla=null;
						try {


							fileInputStreampla = new FileInputStream(fileplaces);
							controlloPlaces=1;
						} catch (FileNotFoundException e1) {

						}
						ObjectInputStream objectInputStreampla = null;
						if(controlloPlaces==1){


							try {
								objectInputStreampla = new ObjectInputStream(fileInputStreampla);
							} catch (StreamCorruptedException e3) {

								e3.printStackTrace();
							} catch (IOException e3) {
								e3.printStackTrace();
							}

							try {
								if (objectInputStreampla != null) listaPlaces = (List<CellaTabella>) objectInputStreampla.readObject();

							} catch (OptionalDataException e1) {

								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (ClassNotFoundException e1) {
								e1.printStackTrace();
							}	
						}

						/******************************** DESERIALIZZO LA LISTA L ****************************************/
						int controllolayopher=0;
						File filelayopher = new File(context.getFilesDir(), "listacercal"+codnumevento);
						FileInputStream fileInputStreamlayopher=null;
						try {
							fileInputStreamlayopher = new FileInputStream(filelayopher);
							controllolayopher=1;
						}
						catch (FileNotFoundException e1) {

						}
						ObjectInputStream objectInputStreamlayopher = null;
						if(controllolayopher==1){


							try {
								objectInputStreamlayopher = new ObjectInputStream(fileInputStreamlayopher);
							} catch (StreamCorruptedException e3) {
								e3.printStackTrace();
							} catch (IOException e3) {
								e3.printStackTrace();
							}

							try {
								if (objectInputStreamlayopher != null) listaLayopher = (List<CellaTabella>) objectInputStreamlayopher.readObject();

							} catch (OptionalDataException e1) {

								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (ClassNotFoundException e1) {
								e1.printStackTrace();
							}
						}	

						/*******************************************************************************************/		    	

						/******************************** DESERIALIZZO GLI ESPOSITORI ****************************************/
						int controlloespositori=0;

						File fileesposltri = new File(context.getFilesDir(), "listacercae"+codnumevento);
						FileInputStream fileInputStreamespositori=null;
						try {
							fileInputStreamespositori = new FileInputStream(fileesposltri);
							controlloespositori=1;
						}
						catch (FileNotFoundException e1) {

						}
						ObjectInputStream objectInputStreamespositori = null;
						if(controlloespositori==1){


							try {
								objectInputStreamespositori = new ObjectInputStream(fileInputStreamespositori);
							} catch (StreamCorruptedException e3) {
								e3.printStackTrace();
							} catch (IOException e3) {
								e3.printStackTrace();
							}

							try {
								if (objectInputStreamespositori != null) listaEspositori = (List<CellaTabella>) objectInputStreamespositori.readObject();

							} catch (OptionalDataException e1) {

								e1.printStackTrace();
							} catch (IOException e1) {
								e1.printStackTrace();
							} catch (ClassNotFoundException e1) {
								e1.printStackTrace();
							}
						}	

						/*******************************************************************************************/ 

						/**************************SERIALIZZO LA LISTA GENERALE NELLA MEMORIA DEL TELEFONO******************************/

						if (listaRelatores.size() > 0) {
							listaCerca.addAll(listaRelatores);
						}
						// listaAttendees is created empty in this branch, so this adds nothing
						// unless a list is assigned to it first.
						if (listaAttendees.size() > 0) {
							listaCerca.addAll(listaAttendees);
						}
						if (listaPlaces.size() > 0) {
							listaCerca.addAll(listaPlaces);
						}
						if (listaLayopher.size() > 0) {
							listaCerca.addAll(listaLayopher);

						}
						if (listaEspositori.size() > 0) {
							listaCerca.addAll(listaEspositori);

						}


						// Overwrites the general cache, so the next load takes the fast path that
						// reads one file.
						File listagenerale = new File(context.getFilesDir(), "listacercagen"+codnumevento);
						FileOutputStream fileOutputer = null;
						try {
							fileOutputer = new FileOutputStream(listagenerale);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						ObjectOutputStream objectOutputer = null;
						try {
							objectOutputer = new ObjectOutputStream(fileOutputer);
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						try {
							// A write failure is only logged; the list is still stored in
							// GlobalClass below.
							objectOutputer.writeObject(listaCerca);
						} catch (IOException e1) {
							Log.i("MyActivity", listaCerca.toString());
						}
						try {
							objectOutputer.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						GlobalClass g = (GlobalClass) context;
						g.setListaCerca(listaCerca);
						// listaFiltrata becomes whatever GlobalClass returns after the store, not
						// necessarily the listaCerca object.
						listaFiltrata=valorivar.getListaCerca();

					} catch (ClassNotFoundException e) {
						// A ClassNotFoundException from the cache leaves listaFiltrata empty,
						// which lets the second pass rebuild it.
						e.printStackTrace();
					} 
				}}

			// Runs when the cache was missing, failed in a way the first rebuild did not handle,
			// or yielded an empty list. It repeats that rebuild outside any catch.
			if(listaFiltrata.size()<1){

				// Each flag goes to 1 only when its file opened, and it guards the
				// ObjectInputStream creation for that type.
				int controlloRelatori=0;
				int controlloPlaces=0;
				int controllolayopher =0;

				List<CellaTabella> listaRelatores=new ArrayList<CellaTabella>();
				List<CellaTabella> listaAttendees=new ArrayList<CellaTabella>();
				List<CellaTabella> listaEspositori=new ArrayList<CellaTabella>();
				List<CellaTabella> listaLayopher=new ArrayList<CellaTabella>();
				List<CellaTabella> listaPlaces=new ArrayList<CellaTabella>();

				/******************************DESERIALIZZO I RELATORI************************/
				File fileRel = new File(context.getFilesDir(), "listacercar"+codnumevento);
				FileInputStream fileInputStream=null;
				try {
					fileInputStream = new FileInputStream(fileRel);
					controlloRelatori=1;
				} catch (FileNotFoundException e1) {

				}
				ObjectInputStream objectInputStream = null;
				if(controlloRelatori==1){


					try {
						objectInputStream = new ObjectInputStream(fileInputStream);
					} catch (StreamCorruptedException e3) {

						e3.printStackTrace();
					} catch (IOException e3) {
						e3.printStackTrace();
					}

					try {
						// Leaves the speakers list empty on any header or read failure, without
						// stopping the other types from loading.
						if (objectInputStream != null) listaRelatores = (List<CellaTabella>) objectInputStream.readObject();

					} catch (OptionalDataException e1) {

						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}	
				}
				/*******************************************************************************************/

				/********************************DESERIALIZZO I PLACES****************************************/

				File fileplaces = new File(context.getFilesDir(), "listacercap"+codnumevento);
				FileInputStream fileInputStreampla=null;
				try {


					fileInputStreampla = new FileInputStream(fileplaces);
					controlloPlaces=1;
				} catch (FileNotFoundException e1) {

				}
				ObjectInputStream objectInputStreampla = null;
				if(controlloPlaces==1){


					try {
						objectInputStreampla = new ObjectInputStream(fileInputStreampla);
					} catch (StreamCorruptedException e3) {

						e3.printStackTrace();
					} catch (IOException e3) {
						e3.printStackTrace();
					}

					try {
						if (objectInputStreampla != null) listaPlaces = (List<CellaTabella>) objectInputStreampla.readObject();

					} catch (OptionalDataException e1) {

						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}	
				}

				/******************************** DESERIALIZZO LA LISTA L ****************************************/
				File filelayopher = new File(context.getFilesDir(), "listacercal"+codnumevento);
				FileInputStream fileInputStreamlayopher=null;
				try {
					fileInputStreamlayopher = new FileInputStream(filelayopher);
					controllolayopher=1;
				}
				catch (FileNotFoundException e1) {

				}
				ObjectInputStream objectInputStreamlayopher = null;
				if(controllolayopher==1){


					try {
						objectInputStreamlayopher = new ObjectInputStream(fileInputStreamlayopher);
					} catch (StreamCorruptedException e3) {
						e3.printStackTrace();
					} catch (IOException e3) {
						e3.printStackTrace();
					}

					try {
						if (objectInputStreamlayopher != null) listaLayopher = (List<CellaTabella>) objectInputStreamlayopher.readObject();

					} catch (OptionalDataException e1) {

						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}	

				/*******************************************************************************************/		    	

				/******************************** DESERIALIZZO GLI ESPOSITORI ****************************************/
				int controlloespositori=0;
				File fileesposltri = new File(context.getFilesDir(), "listacercae"+codnumevento);
				FileInputStream fileInputStreamespositori=null;
				try {
					fileInputStreamespositori = new FileInputStream(fileesposltri);
					controlloespositori=1;
				}
				catch (FileNotFoundException e1) {

				}
				ObjectInputStream objectInputStreamespositori = null;
				if(controlloespositori==1){


					try {
						objectInputStreamespositori = new ObjectInputStream(fileInputStreamespositori);
					} catch (StreamCorruptedException e3) {
						e3.printStackTrace();
					} catch (IOException e3) {
						e3.printStackTrace();
					}

					try {
						if (objectInputStreamespositori != null) listaEspositori = (List<CellaTabella>) objectInputStreamespositori.readObject();

					} catch (OptionalDataException e1) {

						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (ClassNotFoundException e1) {
						e1.printStackTrace();
					}
				}	

				/*******************************************************************************************/ 

				/**************************SERIALIZZO LA LISTA GENERALE NELLA MEMORIA DEL TELEFONO******************************/

				if (listaRelatores.size() > 0) {
					// Appends to the shared listaCerca field, so the cache written below holds
					// every cell collected so far.
					listaCerca.addAll(listaRelatores);
				}
				if (listaAttendees.size() > 0) {
					listaCerca.addAll(listaAttendees);
				}
				if (listaPlaces.size() > 0) {
					listaCerca.addAll(listaPlaces);
				}
				if (listaLayopher.size() > 0) {
					listaCerca.addAll(listaLayopher);

				}
				if (listaEspositori.size() > 0) {
					listaCerca.addAll(listaEspositori);

				}


				// Same cache file the first pass reads, so a successful rebuild here is found
				// directly next time.
				File listagenerale = new File(context.getFilesDir(), "listacercagen"+codnumevento);
				FileOutputStream fileOutputer = null;
				try {
					fileOutputer = new FileOutputStream(listagenerale);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				ObjectOutputStream objectOutputer = null;
				try {
					objectOutputer = new ObjectOutputStream(fileOutputer);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					objectOutputer.writeObject(listaCerca);
				} catch (IOException e) {
					Log.i("MyActivity", listaCerca.toString());
				}
				try {
					objectOutputer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				GlobalClass g = (GlobalClass) context;
				g.setListaCerca(listaCerca);
				listaFiltrata=valorivar.getListaCerca();

			}

			// Removes interventions whose RelazioneProgramma type is "m". After a removal the
			// index steps back so that the item shifted into that slot is also tested. For [i/m,
			// i/m, r] the first item is removed at index 0, the index returns to 0, the second is
			// removed, and [r] remains.
			for(int i=0;i< listaFiltrata.size() ;i++){

				CellaTabella cellatab = listaFiltrata.get(i);

				String tipocella=cellatab.getTipoCella();
				if(tipocella.equals("i")){
					RelazioneProgramma relazione=cellatab.getRelazioneProgramma();
					String type = relazione.getType();
					if(type.equals("m")){
						listaFiltrata.remove(i);
						i--;

					}
				}

			}
			// Applies the same intervention test again to the list the loop above has already
			// filtered.
			for(int j=0;j< listaFiltrata.size() ;j++){

				CellaTabella cellatab = listaFiltrata.get(j);

				String tipocella=cellatab.getTipoCella();
				if(tipocella.equals("i")){
					RelazioneProgramma relazione=cellatab.getRelazioneProgramma();
					String type = relazione.getType();
					if(type.equals("m")){
						listaFiltrata.remove(j);
						j--;

					}
				}

			}
			// Removes sessions whose getHide value is "1", stepping the index back after each
			// removal as above.
			for(int k=0;k< listaFiltrata.size() ;k++){

				CellaTabella cellatab = listaFiltrata.get(k);

				String tipocella=cellatab.getTipoCella();
				if(tipocella.equals("s")){
					SessioneSala sessionestaccata=cellatab.getSessioneSala();
					String hide= sessionestaccata.getHide();
					if(hide.equals("1")){
						listaFiltrata.remove(k);
						k--;

					}
				}

			}

			GlobalClass g = (GlobalClass) context;
			// The stored list is the one after removals, which is the list the search box filters.
			g.setListaCerca(listaFiltrata);


			return true;
		}

		/*
		 * Creo l'interfaccia
		 * */
		@Override
		protected void onPostExecute(Object result) {

			// The listener builds the clickable sponsor button once the banner image has loaded.
			AnimateFirstDisplayListener animateFirstListener= new AnimateFirstDisplayListener();
			if(espositore!=null){
				// Three layouts: an online sponsor with a URL gets a loaded image banner, a
				// sponsor offline or without a URL gets a text button, and no sponsor gets only a
				// bottom margin of 80 on the list.
				if(onLine&&!espositore.getUrl().equals("")){

					int totalHeight =configurazione.getAppHeigth();
					// Scales 60 units of a 1136-unit reference height to the app height using
					// integer division. An app height of 1920 gives 115200 / 1136 = 101, so the
					// list's top margin becomes 166.
					int newImageHeight = (60*totalHeight) /1136;
					ImageView myImageView = new ImageView(context);
					// myImageView is never added to the layout; it only receives the image so the
					// listener can make the visible button.
					imageLoader.displayImage(espositore.getUrl(), myImageView ,options, animateFirstListener);
					pLista =(ListView) rootView.findViewById(android.R.id.list);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					mlp.setMargins(0, newImageHeight+65, 0, 0);
					
				}else
				{
					
					int totalHeight =configurazione.getAppHeigth();
					// Half the online height: an app height of 1920 gives 57600 / 1136 = 50, so
					// the button is 140 high at top 90 and the list starts at 145.
					int newImageHeight = (30*totalHeight) /1136;
					final ImageButton my_button = new ImageButton(context);
					// Both gradient stops are the same colour, so the button background is flat.
					my_button.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)} ));
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params1.addRule(RelativeLayout.ALIGN_BOTTOM);
					my_button.setOnClickListener(goSponsor(my_button));
					my_button.setLayoutParams(params1);
					
					params1.leftMargin= 0;
					params1.topMargin = 90; 
					params1.addRule(RelativeLayout.ALIGN_BOTTOM);
					params1.width =configurazione.getAppWidth();
					params1.height =newImageHeight+90;
					my_button.setLayoutParams(params1);
					
					View viewId = new View(getActivity());
					RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout);
					rl.addView(my_button);
					ImageView icona = new ImageView(context);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.ALIGN_BOTTOM);
					params2.leftMargin= 20;
					params2.topMargin = 90; 
					params2.width =50;
					params2.height =50;
					icona.setLayoutParams(params2);
					// The drawable is looked up by name at runtime; getIdentifier returns 0 when
					// no drawable has that name.
					int resId=getResources().getIdentifier(getActivity().getPackageName()+":drawable/" + "iconag6", null, null);
					icona.setImageResource(resId);
					rl.addView(icona);
					
					TextView 라벨  = new TextView(context); 
					RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params3.addRule(RelativeLayout.ALIGN_BOTTOM);
					// Left margin 80 puts the name to the right of the 50-wide icon that starts at
					// 20 and ends at 70.
					params3.leftMargin= 80;
					params3.topMargin = 95; 
					params3.width =200;
					params3.height =50;
					라벨.setLayoutParams(params3);
					String nome=espositore.getName();
					라벨.setText(nome);
					라벨.setTextColor(Color.rgb(85, 85, 85));
					
					rl.addView(라벨);
					
					
					pLista =(ListView) rootView.findViewById(android.R.id.list);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					mlp.setMargins(0, newImageHeight+95, 0, 0);
					

				}

				}else
				{
					// With no sponsor, the list gets no top offset and keeps 80 free at the
					// bottom.
					pLista =(ListView) rootView.findViewById(android.R.id.list);
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
					mlp.setMargins(0, 0, 0, 80);
				}


				// Attaches whatever adapter the text watcher last built, so before the first
				// keystroke the list is empty.
				setListAdapter(adapter); 
				dialog.dismiss();
				GlobalClass g= (GlobalClass) context;
				// Restarts the monitoring that onCreateView stopped before loading.
				g.lanciamonitor();
			}

		}


		/**
		 * Fades an image in only the first time this listener sees its URL, and on that first load
		 * adds a full-width sponsor button showing the bitmap. A new listener is made in each
		 * onPostExecute, so "first" counts per listener. The button is placed at top 84 with
		 * height scaled height plus 84, and opens the sponsor's detail screen on click.
		 */
		private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri); 
						
						int totalheight=configurazione.getAppHeigth();
						int newimageheight = (60*totalheight) /1136;
					
						final ImageButton myButton = new ImageButton(context);
						myButton.setImageBitmap(loadedImage);
						myButton.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)} ));
						myButton.setAdjustViewBounds(true);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin= 0;
						params.topMargin = 84; 
						params.addRule(RelativeLayout.ALIGN_BOTTOM);
						params.width =configurazione.getAppWidth();
						params.height =newimageheight+84;
						myButton.setOnClickListener(goSponsor(myButton));
						myButton.setLayoutParams(params);
						View viewId = new View(getActivity());
						RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.layout);
						rl.addView(myButton);
						int ihigh=loadedImage.getHeight();
						int iwidth=loadedImage.getWidth();
		    			// Height of the bitmap scaled to the app width: a 200×100 image on an app
		    			// width of 1080 gives round(100 × 5.4) = 540.
		    			int realHeight=Math.round(ihigh*((float)configurazione.getAppWidth()/iwidth));
						
					}
				}
			}
		}


	/**
	 * Holds rows as a raw list in which getView casts every entry to CellaTabella; separator
	 * positions are tracked in a sorted set. Its field initialisers read the configuration when
	 * the adapter is constructed, so getConfigurazione must return non-null by then, and its R, G
	 * and B strings must parse as integers.
	 */
	class RelatoreAdapter extends BaseAdapter {

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_SEPARATOR2 = 2;
		
		/**
		 * Equals the two values getItemViewType can return: item and separator.
		 */
		private static final int TYPE_MAX_COUNT = 2;
		final GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext(); 
		Configurazione configurazione=globalVariable.getConfigurazione();
		/**
		 * Theme colour drawn behind the round icons of exhibitor, session, intervention and place
		 * rows.
		 */
		int r=Integer.parseInt(configurazione.getR());
		int g=Integer.parseInt(configurazione.getG());
		int b=Integer.parseInt(configurazione.getB());
		/**
		 * Inside the adapter this name resolves to the nested listener class; getView instead
		 * calls the outer method of the same name through Cerca.this.
		 */
		ImageLoadingListener caricaImageRelListener= new CaricaImmagineRel();
		private ArrayList mData = new ArrayList();
		
		protected ImageLoader adapterImageLoader = ImageLoader.getInstance();
		
		
		private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
		private LayoutInflater mInflater;

		public RelatoreAdapter() {
			mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Notifies on every call, so filling n items triggers n change notifications.
		 */
		public void addItem(final CellaTabella item) {
			mData .add(item);
			notifyDataSetChanged();
		}
		/**
		 * Does not notify observers; the caller must call notifyDataSetChanged itself.
		 */
		public void cleardata(){
			mData.clear();
		}

		/**
		 * Records the new entry's index as a separator. Adding one after three items stores
		 * position 3.
		 */
		public void addSeparatorItem(final String item) {
			mData.add(item);
			// save separator position
			mSeparatorsSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Positions not in the separator set are ordinary items.
			return mSeparatorsSet .contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		}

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
			// The position doubles as the id, so ids are stable only while the list does not
			// change.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) { //crea la riga della lista
			// Rebuilt on every row and stored in the fragment field, so all rows share the latest
			// options.
			optionsrel= new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder)             
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new RoundedBitmapDisplayer(90))
            .build();
			
			 
			// Computed only for the log line below; the layout is chosen by the cell type letter
			// instead.
			int type = getItemViewType(position);
			
			CellaTabella cella = (CellaTabella) mData.get(position);
			
			
			System.out.println("getView " + position + " " + null + " type = " + type);


			Relatore relatore = null;
			Attendee attendee = null;
			SessioneSala sessione = null;
			Espositore espositore=null;
			RelazioneProgramma relazione = null;
			Place luogo = null;

			// la riga viene sempre ricreata, il layout dipende dal tipo di cella
			convertView = null;
			ViewHolder holder = new ViewHolder();

			// Speaker and attendee rows use the speaker layout, and the other four types use the
			// attendee layout. Every cell type must be one of r, s, i, p, a or e for a view to be
			// inflated.
			if(cella.getTipoCella().equals("r") ) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_speaker, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);

			}
			if(cella.getTipoCella().equals("s")) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_attendee, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);

			}
			if(cella.getTipoCella().equals("i")) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_attendee, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);

			}
			if(cella.getTipoCella().equals("p")) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_attendee, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);

			}
			if(cella.getTipoCella().equals("a")) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_speaker, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);
			}
			if(cella.getTipoCella().equals("e")) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.cerca_cella_attendee, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.textView = (TextView) convertView
						.findViewById(R.id.orario);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.location);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.indirizzo);

			}
			// Storing the holder and reading it back gives every type branch below the same access
			// to the row's views.
			convertView.setTag(holder);

			ViewHolder primitivaholder = (ViewHolder) convertView.getTag();
			// Exhibitor rows show a fixed icon; the third line is set only when the position is
			// non-empty, otherwise it keeps the layout's own text.
			if(cella.getTipoCella().equals("e")) {

				espositore = cella.getEspositore();
				primitivaholder.image.setImageResource(R.drawable.icona6);
				GradientDrawable gdr = new GradientDrawable();
				gdr.setCornerRadius(90);
				gdr.setColor(Color.rgb(r,g,b));
				primitivaholder.image.setBackgroundDrawable(gdr);

				
				primitivaholder.textView
				.setText(espositore.getName());
				primitivaholder.textView2
				.setText(espositore.getLabel());
				if(espositore.getPosition().length()>0){
				primitivaholder.textView3
				.setText("Position:"+espositore.getPosition());
				}

			}

			if(cella.getTipoCella().equals("s")) {
				sessione = cella.getSessioneSala();
				primitivaholder.image.setImageResource(R.drawable.sessioni);
				GradientDrawable gdr = new GradientDrawable();
				gdr.setCornerRadius(90);
				gdr.setColor(Color.rgb(r,g,b));
				primitivaholder.image.setBackgroundDrawable(gdr);
				// The second line reads date, time and place, each separated by two spaces.
				primitivaholder.textView2
				.setText(sessione.getData() + "  "
						+ sessione.getOrario()
						+ "  " + sessione.getDescluogo());

				primitivaholder.textView
				.setText(sessione.getTitle());
			}
			if(cella.getTipoCella().equals("i")) {

				relazione = cella.getRelazioneProgramma();
				primitivaholder.image.setImageResource(R.drawable.intervention);
				GradientDrawable gdr = new GradientDrawable();
				gdr.setCornerRadius(90);
				gdr.setColor(Color.rgb(r,g,b));
				primitivaholder.image.setBackgroundDrawable(gdr);
				primitivaholder.textView2
				.setText(relazione.getData()
						+ "  "
						+ relazione.getOrario()
						+ "  "
						+ relazione.getDescluogo());

				primitivaholder.textView
				.setText(relazione.getTitle());

			}
			if(cella.getTipoCella().equals("r")) {

				relatore = cella.getRelatore();

				// The photo loads asynchronously with the rounded-90 options; the listener passed
				// is the outer method's result.
				adapterImageLoader.displayImage(relatore.getUrl(),primitivaholder.image, optionsrel, Cerca.this.CaricaImmagineRel());
				primitivaholder.textView
				.setText(relatore.getSurname()+" "+relatore.getName());
			
				String ruoloazienda=relatore.getRuoloazienda();
				String azienda=relatore.getNomeazienda();
				// With no role and no company, the second line shows "City Country" when both are
				// set, otherwise whichever one is set, and stays unchanged when neither is set;
				// the third line is not touched.
				if(ruoloazienda.equals("")&&azienda.equals("")){
					if((!relatore.getCitta().equals(""))||(!relatore.getPaese().equals(""))){
				if((!(relatore.getCitta().equals("")))&&(!(relatore.getPaese().equals("")))){
				primitivaholder.textView2.setText(relatore.getCitta()+" "+relatore.getPaese());
				}else
				{
					if(!relatore.getCitta().equals("")){
						primitivaholder.textView2.setText(relatore.getCitta());
					}else
					{
						primitivaholder.textView2.setText(relatore.getPaese());
					}
				}
				}
						
				}else
					
					
				{
					// An empty role with a company shows the company alone. Any other case shows
					// "role-company": role "Chair" with company "Lab" gives "Chair-Lab", and role
					// "Chair" with no company gives "Chair-".
					if((relatore.getRuoloazienda().equals(""))&&(!relatore.getNomeazienda().equals(""))){
						if(!relatore.getRuoloazienda().equals("")){
						primitivaholder.textView2.setText(relatore.getRuoloazienda());
					}else{
						primitivaholder.textView2.setText(relatore.getNomeazienda());
					}
						
					}else
					{
						primitivaholder.textView2.setText(relatore.getRuoloazienda()+"-"+relatore.getNomeazienda());
					}
					// When city and country are both empty, the third line is set to the empty
					// country; otherwise it is "city country", so city "Roma" with no country
					// gives "Roma ".
					if((relatore.getCitta().equals(""))&&(relatore.getPaese().equals(""))){
						if(!relatore.getCitta().equals("")){
						primitivaholder.textView3.setText(relatore.getCitta());
					}else{
						primitivaholder.textView3.setText(relatore.getPaese());
					}
						
					}else
					{
						primitivaholder.textView3.setText(relatore.getCitta()+" "+relatore.getPaese());
					}
				}

			}
			if(cella.getTipoCella().equals("a")) {

				attendee = cella.getAttendee();
				
			// Attendee rows follow the same photo, name, role and location rules as speaker rows.
			adapterImageLoader.displayImage(attendee.getUrl(),primitivaholder.image, optionsrel, Cerca.this.CaricaImmagineRel());
				primitivaholder.textView
				.setText(attendee.getSurname()+" "+attendee.getName());
			
				String ruoloazienda=attendee.getRuoloazienda();
				String azienda=attendee.getNomeazienda();
				if(ruoloazienda.equals("")&&azienda.equals("")){
					if((!attendee.getCitta().equals(""))||(!attendee.getPaese().equals(""))){
				if((!(attendee.getCitta().equals("")))&&(!(attendee.getPaese().equals("")))){
				primitivaholder.textView2.setText(attendee.getCitta()+" "+attendee.getPaese());
				}else
				{
					if(!attendee.getCitta().equals("")){
						primitivaholder.textView2.setText(attendee.getCitta());
					}else
					{
						primitivaholder.textView2.setText(attendee.getPaese());
					}
				}
				}
					
					
				}else
				{	
					if((attendee.getRuoloazienda().equals(""))&&(!attendee.getNomeazienda().equals(""))){
						if(!attendee.getRuoloazienda().equals("")){
						primitivaholder.textView2.setText(attendee.getRuoloazienda());
					}else
					{
						primitivaholder.textView2.setText(attendee.getNomeazienda());
					}
						
					}else
					{
						primitivaholder.textView2.setText(attendee.getRuoloazienda()+"-"+attendee.getNomeazienda());
					}
					if((attendee.getCitta().equals(""))&&(attendee.getPaese().equals(""))){
						if(!attendee.getCitta().equals("")){
						primitivaholder.textView3.setText(attendee.getCitta());
					}else
					{
						primitivaholder.textView3.setText(attendee.getPaese());
					}
						
					}else
					{
						primitivaholder.textView3.setText(attendee.getCitta()+" "+attendee.getPaese());
					}
				}

			}


			// Place rows show the name, then the address, then the category.
			if(cella.getTipoCella().equals("p")) {
				luogo = cella.getLuogo();

				primitivaholder.image.setImageResource(R.drawable.place);
				GradientDrawable gdr = new GradientDrawable();
				gdr.setCornerRadius(90);
				gdr.setColor(Color.rgb(r,g,b));
				primitivaholder.image.setBackgroundDrawable(gdr);
				primitivaholder.textView.setText(luogo.getNome());
				primitivaholder.textView2.setText(luogo.getIndirizzo());
				primitivaholder.textView3.setText(luogo.getCategoria());
			}

			return convertView;
		}
		
		/**
		 * Fades each loaded row photo in once per URL, tracked in this instance's synchronized
		 * list, which is safe to update from loader callbacks.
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

	}
}
