/*
 * Shows the logged-in user's personal area as a list of typed rows: a profile photo with a QR code
 * or game score, shortcut buttons, the user's sessions sorted by date, and contact links. onResume
 * clears the row lists and calls reloadView, which shows a progress dialog and starts
 * FillDataTaskPersonal to read serialized event files and match the profile by the stored user's
 * mail. Its onPostExecute either runs RicercaOnline, which reloads when done, or builds listaCelle
 * through creaListaCelle and attaches a TabellaAdapter. Each row's tipoCella string picks its
 * layout in getView and its target screen in onListItemClick.
 */
package com.torrovia.main.sento;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torrovia.main.gogofiles.GoGoFile;
import com.torrovia.parser.Passages.PassaggioT;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.attendees.RelazioneAttendees;
import com.torrovia.parser.speaker.Relatore;
import com.torrovia.parser.speaker.RelatoriParser;
import com.torrovia.parser.speaker.RelazioneRelatori;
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

import info.parser.config.Configurazione;
import info.parser.login.Evento;
import info.parser.programmi.ProgrammaParser;
import info.parser.programmi.RelatoreProgramma;
import info.parser.programmi.RelazioneProgramma;
import info.parser.programmi.SessioneSala;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PersonalAreaMaster extends ListFragment implements AdapterView.OnItemClickListener{

	/**
	 * Holds the intent most recently started from a list row click; every click branch that opens
	 * an app screen overwrites it.
	 */
	public Intent cnlIntent=null;
	/**
	 * Used once per reloadView to set onLine, which RicercaOnline later passes to the remote
	 * attendee search.
	 */
	CercaConnessione connessione = new CercaConnessione();
	boolean onLine=false;
	
	/**
	 * Program cells read from the "listacercap" file; creaListaCelle only looks at cells whose
	 * tipoCella is "s" and uses their SessioneSala to turn the user's relation codes into session
	 * rows.
	 */
	List<CellaTabella> listaCercap = new ArrayList<CellaTabella>();
	/**
	 * Download records read from the "listaDownload" file in reloadView; if the file is absent or
	 * unreadable, the list keeps its previous contents, which are empty on first use.
	 */
	List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
	/**
	 * Check-in passages read from the "passaggi" file; their count appears on the "checkbt" row
	 * badge when it is above zero.
	 */
	List<PassaggioT> listaPassaggi= new ArrayList<PassaggioT>();
	/**
	 * Its size is the badge text of the "meetbt" row, and that badge is shown only when the size
	 * is above zero.
	 */
	List<Evento> listaMeeting=new ArrayList<Evento>();
	GlobalClass configurazione=null;
	ImageView headerimage=null;
	Bitmap imageB=null;
	/**
	 * Filled from the stored login data by FillDataTaskPersonal; user is compared with each
	 * speaker's and attendee's mail to find the profile, and psw is encoded in the QR code when
	 * the scan type is "p".
	 */
	String user=null;
	String psw=null;
	/**
	 * Set to "1" by creaListaCelle when the profile's groups contain "Staff" or "Sponsor"; staff
	 * get the check-in row, and staff or sponsors get the business card row.
	 */
	String staffG=null;
	String exhibiG=null;
	boolean first=false;
	/**
	 * Set by FillDataTaskPersonal when the profile has no name; onPostExecute then starts
	 * RicercaOnline.
	 */
	boolean ricerca=false;
	
	/**
	 * Localized title, set when getView binds the "infobt" row and passed as the "titolo" extra
	 * when that row is clicked, so the click sees the title of the last drawn row.
	 */
	String titoloComm=null;
	/**
	 * Profile assembled by FillDataTaskPersonal on each run; creaListaCelle, getView and the
	 * "infobt" and "filebt" clicks all read it.
	 */
	RelatoreBio aRelatoreBio=null;
	/**
	 * The attendee whose mail equals user, or null when none matches; without it the speaker match
	 * is discarded.
	 */
	Attendee attendeeBio=null;
	/**
	 * Shared holder of the matched speaker and attendee; getView takes most row texts from cella's
	 * attendee rather than from the row's own cell, and creaListaCelle walks that attendee's
	 * relations.
	 */
	CellaTabella cella =new CellaTabella();
	ProgrammaParser parserP=new ProgrammaParser();
	RelatoriParser parserR=new RelatoriParser();
	/**
	 * The speaker whose mail equals user; FillDataTaskPersonal sets it back to null when no
	 * attendee matched.
	 */
	Object oggettoRelatore=null;
	 /**
	  * Starts at -1. creaListaCelle sets it before any adapter is attached: to 1 for the "Meeting"
	  * profile, otherwise to the value its row counter reaches. getViewTypeCount returns it.
	  */
	 public  int TYPE_MAX_COUNT = -1;
	 /**
	  * Progress dialog of RicercaOnline, shown in its onPreExecute and dismissed in its
	  * onPostExecute.
	  */
	 private ProgressDialog pdLoading;
	 /**
	  * String flag that FillDataTaskPersonal resets to "false" and sets to "true" when a named
	  * profile was built; only "true" makes onPostExecute build the list.
	  */
	 String nofound;
	 /**
	  * Set to null and then "false" by reloadView, and to "true" by RicercaOnline after a remote
	  * search.
	  */
	 String dismissdialog;
	 /**
	  * False until the first RicercaOnline finishes; from then on the remote query is skipped, so
	  * it runs at most once per fragment instance.
	  */
	 boolean firstsearch;
	 private TabellaAdapter adapter;
	 /**
	  * Loading dialog shown by reloadView before the background task starts;
	  * FillDataTaskPersonal's onPostExecute dismisses it.
	  */
	 private ProgressDialog dialog;
	 InputStream is;
	 DisplayImageOptions options;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * Rows in display order. onResume clears it, creaListaCelle fills it, and getView and
	  * onListItemClick index it by list position, so it must match the adapter's own row list.
	  */
	 List<CellaTabella> listaCelle=new ArrayList<CellaTabella>(); 
	List<RelazioneProgramma> listaRelazioni=new ArrayList<RelazioneProgramma>();
	List<Relatore> listaRelatori= new ArrayList<Relatore>();
	List<Attendee> listaRelatoris= new ArrayList<Attendee>();
	/**
	 * Session rows gathered by creaListaCelle; they are sorted by date string and placed after the
	 * "header" row.
	 */
	List<CellaTabella> listaCelleImpegni=new ArrayList<CellaTabella>();
	View rootView=null;
	ArrayList<Long> list = new ArrayList<Long>();
	 
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   // Only the layout is inflated here; rows arrive later, when FillDataTaskPersonal
		   // finishes and sets the list adapter.
		   rootView = inflater.inflate(R.layout.schedarelatore, container, false);
		   return rootView;
	   }
	   
	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	     // The home button reopens MainActivity with "prossimavista" as the int 0, while the other
	     // launches of MainActivity in this class pass strings.
	     switch (item.getItemId()) {
	        case android.R.id.home:
	           // app icon in action bar clicked; goto parent activity.
	        	 Intent in = new Intent(getActivity().getApplicationContext(), MainActivity.class);
					in.putExtra("prossimavista",0);
					startActivityForResult(in, 0);
	           return true;
	        default:
	           return super.onOptionsItemSelected(item);
	     }
	   }

	   /**
	    * Renders contents as a 320 by 320 QR code with ZXing. An unsupported format yields null,
	    * and a WriterException reaches the caller, which getView catches.
	    */
	   Bitmap encodeAsBitmap(String contents) throws WriterException {
		    BitMatrix result;
		    try {
		        result = new MultiFormatWriter().encode(contents,
		                BarcodeFormat.QR_CODE, 320, 320, null);
		    } catch (IllegalArgumentException iae) { // Unsupported format
		        return null;
		    }
		    int w = result.getWidth();
		    int h = result.getHeight();
		    // Pixels are stored row by row, so module (x, y) lands at y*w + x; for example, (3, 2)
		    // in a 320-wide matrix is index 643.
		    int[] pixels = new int[w * h];
		    for (int y = 0; y < h; y++) {
		        int offset = y * w;
		        for (int x = 0; x < w; x++) {
		            pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
		        }
		    }
		    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		    bitmap.setPixels(pixels, 0, 320, 0, 0, w, h);
		    return bitmap;
		}
	   
		/**
		 * Splits subject at any of the delimiter characters. StringTokenizer drops empty tokens,
		 * so "1-3--9" with "-" gives {"1", "3", "9"}. The ArrayList capacity is only a size hint.
		 */
		public static String[] SplitUsingTokenizer(String subject,
				String delimiters) {
			StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
			ArrayList<String> arrLis = new ArrayList<String>(subject.length());

			while (strTkn.hasMoreTokens()) {

				arrLis.add(strTkn.nextToken());
			}

			return arrLis.toArray(new String[0]);
		}
	   
		/**
		 * Reloads everything for the current event: reads saved downloads and prepares image
		 * options, then shows the loading dialog and starts FillDataTaskPersonal, which does the
		 * rest on a background thread.
		 */
		private void reloadView(){
			dismissdialog=null;
			first=true;
			//Vado a controllare se c'è connessione internet.
			onLine=connessione.isOnline(getActivity().getApplicationContext());
			GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
			String evento=aGlobalClass.getCodNumEvento();
			ObjectInputStream input=null;
			
			// Each event has its own file, named by appending the event code.
			File filecont = new File(getActivity().getApplicationContext().getFilesDir(), "listaDownload"+evento); 
		    FileInputStream fis=null;
			try {

				fis = new FileInputStream(filecont);

			} catch (FileNotFoundException e) {
				// A missing file is only logged; fis stays null and the two guarded steps below
				// are skipped.
				e.printStackTrace();
			}
			try {
				if(fis!=null) input = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if(input!=null){
					// The cast is unchecked; any read failure is logged and listaDownload keeps
					// its previous value.
					listaDownload=(List<StoredFiles>) input.readObject();
				}
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
			Configurazione aConfigurazione=aGlobalClass.getConfigurazione();
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella)
			.showImageForEmptyUri(R.color.sfondo_cella)
			.showImageOnFail(R.color.sfondo_cella)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
			// Without a configuration MainActivity is started, but the dialog and background task
			// below still run.
			if(aConfigurazione==null){
				Context appcont=getActivity().getBaseContext();
				Intent aIntent= new Intent(appcont, MainActivity.class);
				aIntent.putExtra("prossimavista", "0");
				startActivityForResult(aIntent, 0);
			}else{
					int totBtnInt=aGlobalClass.getTotBtn();
			}
			
		    // The dialog stays up until FillDataTaskPersonal's onPostExecute dismisses it on one
		    // of its paths.
		    dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
		    dismissdialog="false";
			FillDataTaskPersonal aTask= new FillDataTaskPersonal();
			aTask.execute();

	   }
	   
	/**
	 * Adds one ImageButton per configured bottom button to the layout of v, side by side along the
	 * bottom edge; each sends its code to MainActivity when tapped.
	 */
	private void creaBottoniBassi(View v) {
		
		GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
		int r=aGlobalClass.getR();
		int g=aGlobalClass.getG();
		int b=aGlobalClass.getB();
		int navBar=aGlobalClass.getNavBarHeigth();
		int width=aGlobalClass.getAppWidth();
		int height=aGlobalClass.getAppHeigth();
		int status=aGlobalClass.getStatusBarHeigth();
		int totBtn=aGlobalClass.getTotBtn();
		int totPixel;
		int pXBtn;
		
		// The bar is 80/800 of the app height. For example, a height of 1600 gives 160 px, and a
		// width of 1080 with 5 buttons gives 216 px per button at left margins 0, 216, 432 and so
		// on. A totBtn of zero makes the width division throw ArithmeticException.
		totPixel=height*80/800;
		pXBtn=width/totBtn;
		int leftInt=0;
		for(int i=0;i<totBtn;i++){
			// The list's bottom margin is set to the bar height so the last rows are not hidden
			// behind the buttons; each pass sets the same value.
			ListView list1 = (ListView) v.findViewById(android.R.id.list);
		    ViewGroup.MarginLayoutParams listP1 = (ViewGroup.MarginLayoutParams) list1.getLayoutParams();
		    // Specifies the margin you want in pixels
		    int bottomInt=totPixel;
		    listP1.setMargins(0, 0, 0, bottomInt);
			
			ImageButton iB = new ImageButton(getActivity());
			// Codes come from the configuration string split on "-". Index i must exist, so the
			// string needs at least totBtn codes.
			String codBtns=aGlobalClass.getConfigurazione().getCodiciBtn();
			String [] codBtnArr=SplitUsingTokenizer(codBtns, "-");
			String codice=codBtnArr[i];
			String iD = "";
			// The button with code "3" is drawn in the event colour with a white icon; every other
			// code gets a dark grey background and a light grey icon. The icon is looked up by the
			// name "icona" plus the code, and getIdentifier returns 0 when no such drawable
			// exists.
			if(codice.equals("3")){
					iD = "icona"+codice;
					int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/" + iD, null, null);
					iB.setColorFilter(Color.argb(255, 255, 255, 255));
					iB.setImageResource(idicon);
					int[] colors = {Color.rgb(r, g, b), Color.rgb(r, g, b)};
					GradientDrawable gradrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
					gradrawable.setStroke(1, Color.rgb(r, g, b));
					iB.setBackgroundDrawable(gradrawable);
			}else{
				
				iD = "icona"+codice;
				int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/" + iD, null, null);
				iB.setColorFilter(Color.argb(255, 190, 190, 190));
				iB.setImageResource(idicon);
				int[] colors = {Color.rgb(37, 39, 42), Color.rgb(37, 39, 42)};
				GradientDrawable gradrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				gradrawable.setStroke(1, Color.rgb(37, 39, 42));
				iB.setBackgroundDrawable(gradrawable);
		}
			
			RelativeLayout.LayoutParams layoutParams =
				    new RelativeLayout.LayoutParams
				    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
				layoutParams.leftMargin=leftInt;
				leftInt=leftInt+pXBtn;

				// The top margin puts the button flush with the bottom of the visible area: app
				// height minus the navigation bar, the status bar and the bar height.
				layoutParams.topMargin=height-navBar-status-totPixel;
				layoutParams.width=pXBtn;
				layoutParams.height=totPixel;
				// The code is stored as the tag so the click listener can read it back.
				iB.setTag(codice);
				iB.setOnClickListener(getOnClickDoSomething(iB));
				iB.setLayoutParams(layoutParams);

			View vuoto = new View(getActivity());
			RelativeLayout myLayout = (RelativeLayout)v.findViewById(R.id.layout);
			myLayout.addView(iB);
		
		}
		
}

/**
 * Returns a listener that recolours the tapped button and opens MainActivity with the button's tag
 * as the "prossimavista" extra.
 */
View.OnClickListener getOnClickDoSomething(ImageButton b)
{
  return new View.OnClickListener() 
  {
    @Override
    public void onClick(View v) 
    {
    	GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
		int r=aGlobalClass.getR();
		int g=aGlobalClass.getG();
		int blue=aGlobalClass.getB();
		String prossimaVista=(String) b.getTag();
		// The grey background is replaced at once by the event colour on the next line, so only
		// the event colour stays.
		b.setBackgroundColor(android.graphics.Color.LTGRAY);
		b.setBackgroundColor(Color.rgb(r, g, blue));
		System.out.println(prossimaVista);
		Context appcont=getActivity().getBaseContext();
		Intent aIntent= new Intent(appcont, MainActivity.class);
		aIntent.putExtra("prossimavista", prossimaVista);
		startActivityForResult(aIntent, 0);
    }
  };
}	   

	   
	/**
	 * Fills listaCelle from aRelatoreBio in a fixed order and sets TYPE_MAX_COUNT; both paths
	 * return "ok". The order is photo, name, role, city, spacer, meeting switch, agenda,
	 * documents, check-in, business cards, communications, passages, spacer, dated sessions, bio,
	 * phone, web and social links, then two spacers.
	 */
	private String creaListaCelle() {
		
		if(!aRelatoreBio.getGroups().equals("")){
		
		    // Splitting with limit -1 keeps empty pieces. Matching is exact and case-sensitive, so
		    // "Staff,Sponsor" sets both flags while " Sponsor" with a leading space sets neither.
		    String[] groups = aRelatoreBio.getGroups().split(",", -1);
		    for (String group : groups) {

				if(group.equals("Staff")){
					staffG="1";
				}
				if(group.equals("Sponsor")){
					exhibiG="1";
				}
		    }
			
		}
		// A profile named "Meeting" gets only the scanner row.
		if (aRelatoreBio.getName().equals("Meeting")){
			
			CellaTabella cellaTabella=new CellaTabella(0, null, null, null, null, null, null,null, null, null);
			cellaTabella.setTipoCella("myscanbt");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
				listaCelle.add(cellaTabella);
				
				TYPE_MAX_COUNT=1;
				
				return "ok";
			
		}else{
		
		String aNome=aRelatoreBio.getName();
		String aImage=aRelatoreBio.getUrl();
		String aInfo=aRelatoreBio.getInfo();
		String aNomeazienda=aRelatoreBio.getNomeazienda();
		String aRuoloazienda=aRelatoreBio.getRuoloazienda();
		
		List<RelazioneProgramma> listaRelazioniProgramma=new ArrayList<RelazioneProgramma>();
		List<GoGoFile> listaRelazioniFiles=new  ArrayList<GoGoFile>();
		listaRelazioniProgramma=aRelatoreBio.getListarelazioniprogramma();
		listaRelazioniFiles=aRelatoreBio.getListarelazionifiles();
		configurazione=((GlobalClass)this.getActivity().getApplicationContext());
		GlobalClass aGlogoAgenda=((GlobalClass)this.getActivity().getApplicationContext());
		// The profile is stored globally so the "enablemeeting" click can pass it to the edit
		// screen.
		aGlogoAgenda.setMyProfile(aRelatoreBio);
		// Counts the rows added and the relations scanned; starting at -1 makes contatore + 1
		// equal that count.
		int contatore=-1;
		
		//Aggiungo l'immagine
		if(!aGlogoAgenda.getFoto().equals("no")){
			CellaTabella cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("immagine");
			cellaTabella.setStringUrl(aImage);
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
			
		}
		
		if(!aNome.equals("")){
			CellaTabella cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("nome");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
		}
		
		// Either a company name or a role is enough for this row; getView decides how to combine
		// them.
		if(!aNomeazienda.equals("")||!aRuoloazienda.equals("")){
			CellaTabella cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("ruolo");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
		}
		
	if(!aRelatoreBio.getCitta().equals("")||!aRelatoreBio.getPaese().equals("")){
			CellaTabella cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("citta");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
		}
	
		CellaTabella cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
		cellaTabella.setTipoCella("spaziod");
		cellaTabella.setClickType("no");
		cellaTabella.setRelatorebio(aRelatoreBio);
		listaCelle.add(cellaTabella);
		contatore++;
	
		// The meeting switch row needs meetings enabled and an event that is not a game.
		if(aGlogoAgenda.getMeetings().equals("1")){
		if(!aGlogoAgenda.getTypeEvento().equals("Game")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("enablemeeting");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
		}}
		
		cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
		cellaTabella.setTipoCella("myagendabt");
		cellaTabella.setClickType("no");
		cellaTabella.setRelatorebio(aRelatoreBio);
		listaCelle.add(cellaTabella);
		contatore++;
		
		if(listaRelazioniFiles!=null){
			if(listaRelazioniFiles.size()>0){
				
				// The loop runs once, so a single "filebt" row stands for all the files; getView
				// shows the file count on its badge.
				for(int k=0;k<1;k++){
					cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
					cellaTabella.setTipoCella("filebt");
					cellaTabella.setClickType("si");
					cellaTabella.setLfiles(listaRelazioniFiles);
					listaCelle.add(cellaTabella);
					contatore++;
				}
				
			}
		}
		
		
		if(staffG!=null){
			if(staffG.equals("1")){
			cellaTabella=new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("elencoAtt");
			cellaTabella.setClickType("si");
			listaCelle.add(cellaTabella);
			contatore++;
		}
		}
		if(exhibiG!=null || staffG!=null){
		cellaTabella=new CellaTabella(0, null, null, null, null, null, null, null, null, null);
		cellaTabella.setTipoCella("businessc");
		cellaTabella.setClickType("si");
		listaCelle.add(cellaTabella);
		contatore++;
		}
		
		if(!aRelatoreBio.getDesc().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("infobt");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
		}
		
		// Game events have no passages row.
		if(!aGlogoAgenda.getTypeEvento().equals("Game")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("checkbt");
			cellaTabella.setClickType("si");
			listaCelle.add(cellaTabella);
			contatore++;
		}
		
		  cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			cellaTabella.setTipoCella("spaziod");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
			contatore++;
				
		// Holds the session codes already added in the current pass, so a session reached through
		// several of the user's relations is listed once.
		List<String> listaLong=new ArrayList<String>();
		
		// First pass, over the profile's programme relations. Type "r" marks a talk, whose code is
		// searched inside the relations of each session cell; any other type is taken as a session
		// code and matched against session codes directly.
		if(aRelatoreBio.getListarelazioniprogramma()!=null&&aRelatoreBio.getListarelazioniprogramma().size()>0){
			Log.v("Inizio Ciclo","Recupero dati"+new Date().getTime());
		for(int i=0;i<listaRelazioniProgramma.size();i++){
			
			//Controllo se la relazione è una relazione o è una sessione
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
		    // contatore rises once per relation scanned, whether or not a session matches.
		    contatore++;
			RelazioneProgramma relazProgramma=listaRelazioniProgramma.get(i);
			if(relazProgramma.getType().equals("r")){
				//Cerco la relazione	
			    String codiceRelazione=relazProgramma.getCodrelazgogo();
				for(int k=0;k<listaCercap.size();k++){
					CellaTabella aCellaTabella=listaCercap.get(k);
					if(aCellaTabella.getTipoCella().equals("s")){
					SessioneSala sessione=aCellaTabella.getSessioneSala();
					for(int j=0;j<sessione.getRelazioni().size();j++){
					RelazioneProgramma relazioneTemp=(RelazioneProgramma) sessione.getRelazioni().get(j);
					if(codiceRelazione.equals(relazioneTemp.getCodrelazgogo())){
					// With no codes recorded yet, the first match is added without a duplicate
					// check.
					if(listaLong.size()>0){
						boolean relazioneTrovata=false;
						for(int r=0;r<listaLong.size();r++){
							if(sessione.getCodsessgogo().equals(listaLong.get(r))){
								relazioneTrovata=true;
								
							}}
								if(!relazioneTrovata){
									cellaTabella.setTipoCella("cellasessione");
									cellaTabella.setSessioneSala(sessione);
									cellaTabella.setClickType("si");
									// The date string is the session date, a space and the first
									// five characters of its time, so a time of "09:30:00"
									// contributes "09:30". A time shorter than five characters
									// throws StringIndexOutOfBoundsException.
									cellaTabella.setDatestring(sessione.getData()+" "+sessione.getOrario().substring(0, 5));
									listaCelleImpegni.add(cellaTabella);
									listaLong.add(sessione.getCodsessgogo());
									
								}
						
						}else{
								cellaTabella.setTipoCella("cellasessione");
								cellaTabella.setSessioneSala(sessione);
								cellaTabella.setClickType("si");
								cellaTabella.setDatestring(sessione.getData()+" "+sessione.getOrario().substring(0, 5));
								listaCelleImpegni.add(cellaTabella);
								listaLong.add(sessione.getCodsessgogo());
							}
					
						}
					}
					
					}
				}
				
			}else{
				
				for(int k=0;k<listaCercap.size();k++){
					CellaTabella aCellaTabella=listaCercap.get(k);
					if(aCellaTabella.getTipoCella().equals("s")){
						SessioneSala cercaSessione=aCellaTabella.getSessioneSala();
						if(cercaSessione.getCodsessgogo().equals(relazProgramma.getCodrelazgogo())){
							cellaTabella.setTipoCella("cellasessione");
							cellaTabella.setSessioneSala(cercaSessione);
							cellaTabella.setClickType("si");

							cellaTabella.setDatestring(cercaSessione.getData()+" "+cercaSessione.getOrario().substring(0, 5));
							listaCelleImpegni.add(cellaTabella);
							listaLong.add(cercaSessione.getCodsessgogo());
							
						}
					}
					
				} 
				
			}
			
		}
		Log.v("Fine Ciclo","Recupero dati"+new Date().getTime());
		}
		
		//Ciclo del mio programma
		
		listaLong=new ArrayList<String>();
		
		// Second pass, over the logged-in attendee's own relations held in cella.
		if(cella.getAttendee().getRelazioni()!=null){
			if(cella.getAttendee().getRelazioni().size()>0){
		
			Log.v("Inizio Ciclo","Recupero dati"+new Date().getTime());
		for(int i=0;i<cella.getAttendee().getRelazioni().size();i++){
			
			//Controllo se la relazione è una relazione o è una sessione
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
		     contatore++;
			RelazioneAttendees relazProgramma=(RelazioneAttendees) cella.getAttendee().getRelazioni().get(i);
			// Codes that do not start with "session" are treated as talk codes; a code shorter
			// than seven characters makes substring throw.
			if(!relazProgramma.getCodrelazgogo().substring(0, 7).equals("session")){
				//Cerco la relazione	
			    String codiceRelazione=relazProgramma.getCodrelazgogo();
				for(int k=0;k<listaCercap.size();k++){
					CellaTabella aCellaTabella=listaCercap.get(k);
					if(aCellaTabella.getTipoCella().equals("s")){
					SessioneSala sessione=aCellaTabella.getSessioneSala();
					for(int j=0;j<sessione.getRelazioni().size();j++){
					RelazioneProgramma relazioneTemp=(RelazioneProgramma) sessione.getRelazioni().get(j);
					if(codiceRelazione.equals(relazioneTemp.getCodrelazgogo())){
					if(listaLong.size()>0){
						boolean relazioneTrovata=false;
						for(int r=0;r<listaLong.size();r++){
							if(sessione.getCodsessgogo().equals(listaLong.get(r))){
								relazioneTrovata=true;
								
							}}
								if(!relazioneTrovata){
									cellaTabella.setTipoCella("cellasessione");
									cellaTabella.setSessioneSala(sessione);
									cellaTabella.setClickType("si");
									cellaTabella.setDatestring(sessione.getData()+" "+sessione.getOrario().substring(0, 5));
									listaCelleImpegni.add(cellaTabella);
									listaLong.add(sessione.getCodsessgogo());
									
								}
						
						}else{
								cellaTabella.setTipoCella("cellasessione");
								cellaTabella.setSessioneSala(sessione);
								cellaTabella.setClickType("si");
								cellaTabella.setDatestring(sessione.getData()+" "+sessione.getOrario().substring(0, 5));
								listaCelleImpegni.add(cellaTabella);
								listaLong.add(sessione.getCodsessgogo());
							}
					
						}
					}
					
					}
				}
				
			}else{
				
				for(int k=0;k<listaCercap.size();k++){
					CellaTabella aCellaTabella=listaCercap.get(k);
					if(aCellaTabella.getTipoCella().equals("s")){
						SessioneSala cercaSessione=aCellaTabella.getSessioneSala();
						if(cercaSessione.getCodsessgogo().equals(relazProgramma.getCodrelazgogo())){
							cellaTabella.setTipoCella("cellasessione");
							cellaTabella.setSessioneSala(cercaSessione);
							cellaTabella.setClickType("si");

							cellaTabella.setDatestring(cercaSessione.getData()+" "+cercaSessione.getOrario().substring(0, 5));
							listaCelleImpegni.add(cellaTabella);
							listaLong.add(cercaSessione.getCodsessgogo());
						}
					}
					
				} 
				
			}
			
		}
		Log.v("Fine Ciclo","Recupero dati"+new Date().getTime());}
	}
		
		// The header and the sorted sessions are added only when at least one session was found.
		if(listaCelleImpegni.size()>0){
			cellaTabella=new CellaTabella(0,null, null, null, null,null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("header");
			cellaTabella.setClickType("no");
			listaCelle.add(cellaTabella);
			
			 Comparator<CellaTabella> comparator=new Comparator<CellaTabella>() {  

				@Override
				public int compare(CellaTabella o1, CellaTabella o2) { 
					
						// Dates compare as strings. getView parses them as yyyy-MM-dd, and in that
						// zero-padded form text order matches time order. Collections.sort is
						// stable, so equal strings keep the order they were found in.
						return ((CellaTabella) o1).getDatestring().compareTo(((CellaTabella) o2).getDatestring());

				}};
			Collections.sort(listaCelleImpegni, comparator);	                
			for(int l=0;l<listaCelleImpegni.size();l++){
				listaCelle.add(listaCelleImpegni.get(l));
				
			}
		}
		
		// Each row below appears only when its profile field is a non-empty string.
		if(!aInfo.equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("bio");
			cellaTabella.setClickType("no");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
		}
		
		if(!aRelatoreBio.getCellulare().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("cell");
			cellaTabella.setStringUrl(aRelatoreBio.getCellulare());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);
			listaCelle.add(cellaTabella);
		}
		
		if(!aRelatoreBio.getTelefono().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("tel");
			cellaTabella.setStringUrl(aRelatoreBio.getCellulare());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
		}
		

		if(!aRelatoreBio.getWeb().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("web");
			cellaTabella.setStringUrl(aRelatoreBio.getWeb());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
		}

		if(!aRelatoreBio.getTwitter().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setStringUrl(aRelatoreBio.getTwitter());
			cellaTabella.setTipoCella("tw");
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
		}
		

		if(!aRelatoreBio.getFacebook().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("fb");
			cellaTabella.setStringUrl(aRelatoreBio.getFacebook());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
			
		}

		if(!aRelatoreBio.getLinkedin().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("linkedin");
			cellaTabella.setStringUrl(aRelatoreBio.getLinkedin());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
		}
		

		if(!aRelatoreBio.getGoogle().equals("")){
			cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
			contatore++;
			cellaTabella.setTipoCella("google");
			cellaTabella.setStringUrl(aRelatoreBio.getGoogle());
			cellaTabella.setClickType("si");
			cellaTabella.setRelatorebio(aRelatoreBio);

			listaCelle.add(cellaTabella);
		}
		
		//La stessa cella di spazio viene aggiunta due volte
		cellaTabella=new CellaTabella(0,null, null, null, null, null, null, null, null, null);
		cellaTabella.setTipoCella("spaziod");
		cellaTabella.setClickType("no");
		cellaTabella.setRelatorebio(aRelatoreBio);
		listaCelle.add(cellaTabella);
		contatore++;
		
		cellaTabella.setTipoCella("spaziod");
		cellaTabella.setClickType("no");
		cellaTabella.setRelatorebio(aRelatoreBio);
		listaCelle.add(cellaTabella);
		contatore++;
		
		// After all increments, contatore + 1 is the number of steps counted above, which
		// getViewTypeCount reports.
		TYPE_MAX_COUNT=contatore+1;
		return "ok";
		}
	}
	
	//Colori del QR code
		  private final static int WHITE = 0xFFFFFFFF;
		  /**
		   * Opaque ARGB values with alpha 0xFF, used by encodeAsBitmap for set and unset modules.
		   */
		  private final static int BLACK = 0xFF000000;
   
	   @Override
	   public void onResume() {
		super.onResume();
		
		GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
		Configurazione aConfigurazione=aGlobalClass.getConfigurazione();
		
		// Both lists are cleared before each reload so that returning to the fragment does not
		// append a second copy of the rows.
		listaCelleImpegni.clear();
		listaCelle.clear();
		reloadView();

	   }
	   
	   /**
	    * Returns null; getView passes this result as the image loading listener, while the
	    * adapter's field creates the inner class of the same name instead.
	    */
	   public ImageLoadingListener CaricaImmagineRel(){
	    	
			return null;
			
		 }
	   
	/**
	 * Builds but does not show an alert with the given message; neither button does anything
	 * beyond closing it.
	 */
	private AlertDialog AlertBox( String message ) {
        return new AlertDialog.Builder( this.getActivity() )
        .setTitle( "Attention" )
        .setMessage( message )
        .setIcon(R.drawable.icona_alert)
        .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
			}}
			)
        .setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
        	
			public void onClick(DialogInterface dialog, int which) {
				
			}
			} )
        .create();
          }
	
	/**
	 * Only creates the dialog; the caller must show it. "Call" opens the dialer pre-filled with
	 * the profile's mobile number, and "SMS" opens a message to that number; neither sends
	 * anything on its own.
	 */
	private AlertDialog makeAndShowDialogBox(final CellaTabella aCella) {
        return new AlertDialog.Builder(getActivity())
        .setTitle("Question")
        .setMessage("Please choose an option?")
        .setIcon(R.drawable.icona_alert)
       .setPositiveButton("Call",new DialogInterface.OnClickListener() {
        						public void onClick(
        								DialogInterface dialog,
        								int which) {
        							Intent callIntent = new Intent(Intent.ACTION_DIAL);
        							callIntent.setData(Uri.parse("tel:"+aCella.getRelatorebio().getCellulare()));
        							startActivity(callIntent);

        						}
        					})
        .setNegativeButton("SMS",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,
        					int which) {
        				Uri uri = Uri.parse("smsto:"+aCella.getRelatorebio().getCellulare());
                    	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    	startActivity(it);

        			}})
        .create();
          }
	
	   @Override
	  public void onStart() {
	    super.onStart();
	    GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
		Configurazione aConfigurazione=aGlobalClass.getConfigurazione();
	    // Paired with reportActivityStop in onStop so Google Analytics sees the span during which
	    // the screen is visible.
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	  }

	   @Override
	    public void onStop() {
	      super.onStop();
	      GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	    }
	   
	   /**
	    * Reads the saved login data for the current event from the "loguser" file.
	    */
	   private logData readFromFile() throws OptionalDataException, IOException {

		    logData aLogData=new logData();
		    ObjectInputStream input=null;
		    FileInputStream fis=null;
		    GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
			String evento=aGlobalClass.getCodNumEvento();
			
			File file = new File(getActivity().getApplicationContext().getFilesDir(), "loguser"+evento);

		    try {

				fis = new FileInputStream(file);
				
			} catch (FileNotFoundException e) {
				// A missing file is not an error: the caller gets a fresh logData with an empty
				// logged-in value.
				aLogData.setLoggato("");
				
				return aLogData;
			}
		    try {
				 input = new ObjectInputStream(fis);
			} catch (StreamCorruptedException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		    try {

				// An IOException on the first read triggers one more read on the same stream; if
				// that also fails, its IOException propagates to the caller.
				try {
					aLogData = (logData) input.readObject();
				} catch (OptionalDataException e) {
					e.printStackTrace();
				} catch (IOException e) {
					//secondo tentativo di lettura
					aLogData = (logData) input.readObject();
				}
		    } catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		    return aLogData;
		}

    /**
     * Views of one row. Which fields are set depends on the row type, and a new holder is made for
     * every getView call.
     */
    public static class ViewHolder{
         
  		public CircularTextView badge;
  		  		
  		public TextView textView;
  		public TextView textView2;
  		
  		public TextView textView3;

        Switch meetingS;
        ImageView image;
        ImageView qrCode;
  		ImageView imageheader;
  		ImageView filtro;
              
        }
    
    /**
     * Adapter for the personal area rows. Its own list only supplies the count and items, while
     * getView reads the row at the same position from listaCelle.
     */
    class TabellaAdapter extends BaseAdapter {
    	
    	DisplayImageOptions optionsrel;
    	/**
    	 * Each add notifies the list. onPostExecute adds every row of listaCelle in order, so the
    	 * two lists agree position by position.
    	 */
    	public  void addCella(CellaTabella item) {
    		 mData.add(item);
    		 notifyDataSetChanged();
    		 }
    	 private ArrayList mData = new ArrayList();
    	protected ImageLoader imageLoader2 = ImageLoader.getInstance();
		 ImageLoadingListener caricaImageRelListener=new CaricaImmagineRel();

    	 private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
        private LayoutInflater mInflater;

    	/**
    	 * The context argument is not used; the inflater comes from the fragment's activity.
    	 */
    	public TabellaAdapter(Context context){
        
        mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getViewTypeCount() {
            // ListView rejects a view type count below 1 when the adapter is set, so
            // creaListaCelle must have replaced the initial -1 before setListAdapter.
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
         * Inflates a new row on every call without reusing convertView: the first block picks the
         * layout and fills the holder by row type, and the second block binds the data. The ==
         * tests on type work because every tipoCella in listaCelle is set from a string literal,
         * and equal literals share one instance; a type string built at run time would match no
         * branch.
         */
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			View rowView=null;
			GlobalClass aGlobalClass=(GlobalClass)getActivity().getApplicationContext();
			// Image options are rebuilt on each call, with a placeholder drawable shown while
			// loading, for empty URLs and on failure.
			optionsrel = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.poligono)
			.showImageForEmptyUri(R.drawable.poligono)
			.showImageOnFail(R.drawable.poligono)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.build();
			
			// Dividers are removed every time a row is drawn.
			getListView().setDivider(null);
			getListView().setDividerHeight(0);
			CellaTabella cellaTabella=listaCelle.get(position);
			RelatoreBio aRelatoreBio=cellaTabella.getRelatorebio();

			String type=listaCelle.get(position).getTipoCella();

			System.out.println("getView " + position + " " + null + " type = " + type);

			// Photo row: the image, the QR or score badge, a colour filter and the score text.
			if(type=="immagine"){
			    holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.scheda_personalareamaster_cella_foto, null);
				holder.image = (ImageView)rowView.findViewById(R.id.logo);
				holder.qrCode = (ImageView)rowView.findViewById(R.id.badge);
				holder.filtro = (ImageView)rowView.findViewById(R.id.filtro);
				holder.textView = (TextView) rowView.findViewById(R.id.point);
				rowView.setTag(holder);
				
			}
			
			if(type=="nome"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_nome, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.nome);
	             rowView.setTag(holder);
	        
			}

			if(type=="ruolo"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_citta, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.citta);
	             rowView.setTag(holder);
	        
			}
			if(type=="citta"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_citta, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.citta);
	             rowView.setTag(holder);
	        
			}
			
			if(type=="enablemeeting"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_enablemeeting, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			
			if(type=="myagendabt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="myscanbt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="infobt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="meetbt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="filebt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="elencoAtt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="businessc"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	            
	             rowView.setTag(holder);
	        
			}
			if(type=="checkbt"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_bt, null);
	             holder.badge = (CircularTextView) rowView.findViewById(R.id.badge);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             holder.image=(ImageView) rowView.findViewById(R.id.icon);
	             
	             rowView.setTag(holder);
	        
			}
			if(type=="bio"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.info);
	             rowView.setTag(holder);
	        
			}
			if(type=="desc"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_info, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.info);
	             rowView.setTag(holder);
	        
			}
			
			// Spacer rows have no views to bind, only an empty holder.
			if(type=="spaziod"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.cella_spazio, null);
	             rowView.setTag(holder);

			}
			
			if(type=="header"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_separator, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             rowView.setTag(holder);
	        
			}
			
			if(type=="titoloinfo"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_separator, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             rowView.setTag(holder);
	        
			}
			if(type=="titoloimpegni"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_separator, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             rowView.setTag(holder);
	        
			}
			if(type=="titoloimpegni0"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.privateareamaster_cella_separator, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.description);
	             rowView.setTag(holder);
	        
			}
			if(type=="cell"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			if(type=="tel"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			
			if(type=="web"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
			}
			
			if(type=="mail"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			if(type=="tw"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			if(type=="fb"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			if(type=="linkedin"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			if(type=="google"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_link, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             holder.textView = (TextView) rowView.findViewById(R.id.link);
	             rowView.setTag(holder);
	        
			}
			
			if(type=="involved"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_cella_involved, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.involved);
	             rowView.setTag(holder);
	        
			}
	        if(type=="headertabella"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.cella_header, null);
	             // The second inflate replaces the first, so only the home header layout is used.
	             rowView = mInflater.inflate(R.layout.home_cella_header, null);
	             holder.imageheader=(ImageView) rowView.findViewById(R.id.imageView1);
	             rowView.setTag(holder);
	        
			}	
	        
	        if(type=="cellarelazione"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_internotabella, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.location);
	             holder.textView2 = (TextView) rowView.findViewById(R.id.indirizzo);
	             rowView.setTag(holder);
	             holder.textView3 = (TextView) rowView.findViewById(R.id.textView6);
	             rowView.setTag(holder);
	        
				}
	        
	        if(type=="cellasessione"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.scheda_relatore_internotabella, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.location);
	             holder.textView2 = (TextView) rowView.findViewById(R.id.indirizzo);
	           
	             holder.textView3 = (TextView) rowView.findViewById(R.id.textView6);
	             rowView.setTag(holder);
	        
				}
	        
	        if(type=="chiusuratabella"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.cella_chiusura, null);
	             rowView.setTag(holder);
	        
			}
	        
	        if(type=="file"){
	             holder = new ViewHolder();
	             rowView = mInflater.inflate(R.layout.cella_file, null);
	             holder.textView = (TextView) rowView.findViewById(R.id.orario);
	             holder.textView2 = (TextView) rowView.findViewById(R.id.location);
	             rowView.setTag(holder);
	        
				}

	        //Assegno il dato alla cella
	        if(type=="myagendabt"){

	        	// The label comes from the configuration's menu9 entry; the badge is emptied,
	        	// coloured and made fully transparent.
	        	String l=aGlobalClass.getLanguage();
	        	String res=aGlobalClass.getConfigurazione().getMenu9();
	        	  	  
	        		 holder.textView.setText(res);
	        	 holder.badge.setText("");
	        		// Formats the event colour as hex; for example, r=255, g=128, b=0 gives
	        		// "#ff8000".
	        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
	        		holder.badge.setSolidColor(color);
	        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	        	 holder.badge.setAlpha(0);
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag9", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
	        if(type=="enablemeeting"){
	    		
				// Reads the flag from cella's attendee: "1" shows On, and anything else shows Off.
				if(cella.getAttendee().getMeetingAv().equals("1")){
					holder.textView.setText("Meeting availability: On");
				}else{
					holder.textView.setText("Meeting availability: Off");
				}	       	  
	        }
	        
	        if(type=="myscanbt"){

	        	String l=aGlobalClass.getLanguage();
	        	String res=aGlobalClass.getConfigurazione().getMenu9();
	        	  	  
	        		 holder.textView.setText("Scanner");
	        	 holder.badge.setText("");
	        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
	        		holder.badge.setSolidColor(color);
		        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	        	 holder.badge.setAlpha(0);
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag99", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
    if(type=="filebt"){

	        	aGlobalClass.getLanguage();
	        	  	  
	        		 holder.textView.setText("Documents");
	        	
	        		// The badge shows how many files the row carries; for example, 3 files give
	        		// "3".
	        		String n=Integer.toString(cellaTabella.getLfiles().size());
	        		 holder.badge.setText(n);
	        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
	        		holder.badge.setSolidColor(color);
	        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag17", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
if(type=="elencoAtt"){

	        	aGlobalClass.getLanguage();
	        	  	  
	        		 holder.textView.setText("Check-In");
	        		
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag13", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
if(type=="businessc"){

	aGlobalClass.getLanguage();
 	  
	 holder.textView.setText("Business Card Collector");
 		
      int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag15", null, null);
      holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
      holder.image.setImageResource(idicon);
 }
	
	        if(type=="meetbt"){

	        	String l=aGlobalClass.getLanguage();
	        	  	  
	        		 holder.textView.setText("Meetings");
	        	String n=Integer.toString(listaMeeting.size());
	        		 holder.badge.setText(n);
	        		 // The badge is visible only when there is at least one meeting.
	        		 if(listaMeeting.size()>0){
	        			 holder.badge.setAlpha(1); 
	        		 }else{holder.badge.setAlpha(0);}
	        		
	        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
	        		holder.badge.setSolidColor(color);
	        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/iconag13", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
	        if(type=="checkbt"){
	        	String l=aGlobalClass.getLanguage();
	        	  	  
	        		 holder.textView.setText("Passages");
	        	 holder.badge.setText("");
		        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
		        		holder.badge.setSolidColor(color);
		        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	        	 // A zero count leaves the badge empty and transparent; a positive count shows the
	        	 // count as text.
	        	 if(listaPassaggi.size()>0){
	    			 holder.badge.setText(String.valueOf(listaPassaggi.size()));
	    		 }else{holder.badge.setAlpha(0);}
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/codicebarre", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
	        // Picks a title by the language codes en, it, de, fr or es, falling back to English;
	        // it is kept in titoloComm for the click on this row.
	        if(type=="infobt"){
	        	String l=aGlobalClass.getLanguage();
	        	  boolean valido=false;
	        	  String res="";
	        	  if(l.equals("en")){
	        		  res="Private Communications";
	        		  valido=true;
	        	  }
	        	  if(l.equals("it")){
		        		  res="Comunicazioni Private";
		        				  valido=true;
		        		  }
	        	  if(l.equals("de")){
		        		  res="Private Nachricht";
		        				  valido=true;
		        		  }
	        	  if(l.equals("fr")){
		        		  res="Message Privé";
		        				  valido=true;
		        		  }
	        	  if(l.equals("es")){
		        		  res="Mesaie Privado";
		        				  valido=true;
		        		  }
	        	  if(valido==false){
	        		  res="Private Communications";
	        	  }
	        	 holder.textView.setText(res);
	        	 
	        	 titoloComm=res;
	        	 
	        	 holder.badge.setText("!");
	        		String color = String.format("#%02x%02x%02x", aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB());
	        		holder.badge.setSolidColor(color);
	        		holder.badge.setTextColor(Color.argb(255,255,255,255));
	             int idicon = getResources().getIdentifier(getActivity().getPackageName() + ":drawable/inbox", null, null);
	             holder.image.setColorFilter(Color.argb(255, 80, 80, 80));
	             holder.image.setImageResource(idicon);
	        }
	        
	        if(type=="nome"){
	        	String nome=cella.getAttendee().getName()+" "+cella.getAttendee().getSurname();
	             holder.textView.setText(nome);

	        }
	        
	        // With both a role and a company, shows "role - company"; otherwise it shows the
	        // company when the profile's role is empty, else the role. For example, role "CTO"
	        // with an empty company shows "CTO".
	        if(type=="ruolo"){
	        
	        	if(!cella.getAttendee().getRuoloazienda().equals("")&&!cella.getAttendee().getNomeazienda().equals("")){
	        		
	        		holder.textView.setText(cella.getAttendee().getRuoloazienda() + " - " + cella.getAttendee().getNomeazienda());
	        	}else if(aRelatoreBio.getRuoloazienda().equals("")){
	        		holder.textView.setText(cella.getAttendee().getNomeazienda());
	        	}else{
	        		holder.textView.setText(cella.getAttendee().getRuoloazienda());
	        	}
	        }
	        
            // With both a city and a country, shows "City (Country)"; otherwise it shows
            // "(Country)" when the profile's city is empty, else the city alone.
            if(type=="citta"){
	        	
	        	if(!cella.getAttendee().getCitta().equals("")&&!cella.getAttendee().getPaese().equals("")){
	        		holder.textView.setText(cella.getAttendee().getCitta() + " (" + cella.getAttendee().getPaese() + ")");
	        			      	
	        			}else if(aRelatoreBio.getCitta().equals("")){
	        		holder.textView.setText("(" + cella.getAttendee().getPaese() + ")");
	        	}else{
	        		holder.textView.setText(cella.getAttendee().getCitta());
	        	}
	        	
	        }
	        
	        if(type=="immagine"){
	        	//Se la foto è presente la carico altrimenti coloro il filtro
	        	StoredFiles aStoredFile= new StoredFiles();
	        		
	        	// Without a photo URL the filter is tinted with the event colour; with one, the
	        	// image loads asynchronously and the filter is made transparent.
	        	if(cella.getAttendee().getUrl().equals("")){
	        		 holder.filtro.setColorFilter(Color.rgb(aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));
	        	}else{
	        		imageLoader2.displayImage(cella.getAttendee().getUrl(), holder.image, optionsrel , CaricaImmagineRel());
		        		
		        		holder.filtro.setAlpha(0);
	        		
	        	}
	        	//Controllo se è un gioco
	        	
	        	if(aGlobalClass.getTypeEvento().equals("Game")){
	        		// A 50 by 50 bitmap with corner radius 25 becomes a filled circle in the event
	        		// colour, used as the background for the score.
	        		Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
	        		bitmap.eraseColor(Color.argb(255, aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));

	        		RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
	        		dr.setCornerRadius(bitmap.getWidth() / 2);

	        		holder.qrCode.setImageDrawable(dr); 
	        		
	        		String point=new ProgrammaParser().getCurrentPoint(getActivity().getApplicationContext());
	        		 holder.textView.setText(point);
	        		 holder.textView.setX(holder.qrCode.getX());
	        		 holder.textView.setTextColor(Color.WHITE);
	        		
	        	}else{
	        	
	        	// Outside games the score text is hidden and the badge shows a QR code: of the
	        	// password when the scan type is "p", otherwise of the attendee's code.
	        	holder.textView.setVisibility(View.INVISIBLE);	
	        	try {
				
					if(aGlobalClass.getScanType().equals("p")){
						//creo il codice qr utilizzando la password
	        			Bitmap bitmap = encodeAsBitmap(psw);
	        			holder.qrCode.setImageBitmap(bitmap);
	        			
	        		}else{
	        		
	        		Bitmap bitmap = encodeAsBitmap(cella.getAttendee().getCodrelgogo());
	        		holder.qrCode.setImageBitmap(bitmap);
	        			}
					
				} catch (WriterException e) {
					e.printStackTrace();
				}
	        	}
				
		   }else if(type=="bio"){
			   
			   // Links in the bio text become clickable.
			   holder.textView.setAutoLinkMask(Linkify.ALL);
			   holder.textView.setClickable(true);
			   holder.textView.setText(cella.getAttendee().getInfo());
		   }else if(type=="desc"){
			   
			   holder.textView.setAutoLinkMask(Linkify.ALL);
			   holder.textView.setClickable(true);
			   holder.textView.setText(cella.getAttendee().getDesc());
		   }else if(type=="titoloimpegni"){
			   String res="";
			   boolean valido=false;
			   String l=aGlobalClass.getLanguage();
        	  if(l.equals("en")){
        		  res="Activities";
        		  valido=true;
        	  }
        	  if(l.equals("it")){
	        		  res="Attività";
	        				  valido=true;
	        		  }
        	  if(l.equals("de")){
	        		  res="Beschäftigung";
	        				  valido=true;
	        		  }
        	  if(l.equals("fr")){
	        		  res="Activité";
	        				  valido=true;
	        		  }
        	  if(l.equals("es")){
	        		  res="Actividad";
	        				  valido=true;
	        		  }
        	  if(valido==false){
        		  res="Activities";
        	  }
        	 holder.textView.setText(res);
			   
		   }else if(type=="titoloinfo"){
			   String res="";
			   String l=aGlobalClass.getLanguage();
	          boolean valido=false;
	        	  if(l.equals("en")){
	        		  res="Private Communications";
	        		  valido=true;
	        	  }
	        	  if(l.equals("it")){
		        		  res="Comunicazioni Private";
		        				  valido=true;
		        		  }
	        	  if(l.equals("de")){
		        		  res="Private Nachricht";
		        				  valido=true;
		        		  }
	        	  if(l.equals("fr")){
		        		  res="Message Privé";
		        				  valido=true;
		        		  }
	        	  if(l.equals("es")){
		        		  res="Mesaie Privado";
		        				  valido=true;
		        		  }
	        	  if(valido==false){
	        		  res="Private Communications";
	        	  }
	        	 holder.textView.setText(res);
			   
		   }else if(type=="header"){
			   
			   holder.textView.setText("");
		   }else if(type=="cell"){
			   
			   holder.textView.setText(cella.getAttendee().getCellulare());
		    	holder.imageheader.setImageResource(R.drawable.phone);

		   }else if(type=="tel"){
			   
			   holder.textView.setText(cella.getAttendee().getTelefono());
			   holder.imageheader.setImageResource(R.drawable.phone);
			   
		   }else if(type=="web"){
			   
			   holder.textView.setText(cella.getAttendee().getWeb());
			   holder.imageheader.setImageResource(R.drawable.website);
		   }else if(type=="mail"){
			   
			   holder.textView.setText(cella.getAttendee().getMail());
			   
			   holder.imageheader.setImageResource(R.drawable.mail);
			   
		   }else if(type=="tw"){
			   
			   // The social rows show fixed labels, not the stored addresses, next to the matching
			   // icon.
			   holder.textView.setText("twitter");
			   holder.imageheader.setImageResource(R.drawable.twitter);
		   }else if(type=="fb"){
			   
			   holder.textView.setText("fb");
			   holder.imageheader.setImageResource(R.drawable.facebook);
		   }else if(type=="linkedin"){
			   
			   holder.textView.setText("link");
			   holder.imageheader.setImageResource(R.drawable.linkedin);
		   }else if(type=="google"){
			   
			   holder.textView.setText("google");
			   holder.imageheader.setImageResource(R.drawable.google);
		   }else if(type=="involved"){
			   
			   holder.textView.setText("Sessions");
			   holder.textView.setTextColor(Color.rgb(aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));
			   
		   }else if(type=="headertabella"){
			   
			   holder.imageheader.setBackgroundColor(Color.rgb(aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));
			   
		   }else if(type=="cellarelazione"){
			   
			   // A talk row shows its date and time, its title, and the session place in the event
			   // colour.
			   RelazioneProgramma relazProgramma=(RelazioneProgramma) cellaTabella.getRelazioneProgramma();
			   	holder.textView.setText(relazProgramma.getData()+ "   "+ relazProgramma.getOrario());
		        holder.textView2.setText(relazProgramma.getTitle()); 

			    holder.textView3.setText(relazProgramma.getSessione().getDescluogo()); 
			    holder.textView3.setTextColor(Color.rgb(aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));
		   }else if(type=="cellasessione"){
			   
			   // The stored date is parsed as yyyy-MM-dd and shown as dd/MM/yy before the time and
			   // place, so the year keeps only its last two digits.
			   SessioneSala sessione=cellaTabella.getSessioneSala();
			   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
			   Date data=null;
			 
			try {
				data = (Date)formatter.parse(sessione.getData());
			} catch (ParseException e) {
				e.printStackTrace();
			} 
			    SimpleDateFormat formatterDayMonth = new SimpleDateFormat("dd/MM/yy");  
			    String dayMonth = formatterDayMonth.format(data);
			   	holder.textView.setText(dayMonth+ "   "+ sessione.getOrario()+"   "+sessione.getDescluogo());
		        holder.textView2.setText(sessione.getTitle()); 
			     holder.textView3.setText(sessione.getSalas()); 
			    holder.textView3.setTextColor(Color.rgb(aGlobalClass.getR(), aGlobalClass.getG(), aGlobalClass.getB()));
		}else if(type=="file"){
		
			// A file row shows its label when it has one, else its name, with the type on the
			// second line.
			GoGoFile aFile = (GoGoFile)cellaTabella.getFile();
			
			if(!aFile.getLabel().equals(""))
			{
				holder.textView.setText(aFile.getLabel());
				holder.textView2.setText(aFile.getType());
				
			}else{
				
				holder.textView.setText(aFile.getName());
				holder.textView2.setText(aFile.getType());
			}
			
		}
                
    return rowView;
        }
    }
    
    /**
     * Opens the screen that matches the tapped row's type; rows of other types, such as spacers
     * and contact rows, do nothing here.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		GlobalClass aGlogoAgenda=((GlobalClass)this.getActivity().getApplicationContext());

    	CellaTabella current = listaCelle.get(position);

    	if(current.getTipoCella().equals("enablemeeting")){

    		CellaTabella cellaTabella= new CellaTabella(0,null, null, null, null,null,null, null, null, null,null);
			
			Context appcont=getActivity().getBaseContext();
			// The profile stored by creaListaCelle is sent to the edit screen.
			cellaTabella.setRelatorebio(aGlogoAgenda.getMyProfile());
			cnlIntent = new Intent(appcont, PersonalAreaMasterEdit.class);
			cnlIntent.putExtra("relatore", cellaTabella);
			startActivityForResult(cnlIntent, 0);
    		
   }
    	
    	if(current.getTipoCella().equals("myscanbt")   ){
    		Context appcont=getActivity().getBaseContext();
    		Intent aIntent= new Intent(appcont, MainActivity.class);
    		// These three rows route through MainActivity by view code ("99", "9", "13"), remember
    		// "profilo" as the previous menu, and start from the activity, so the result goes to
    		// the activity rather than to this fragment.
    		aIntent.putExtra("prossimavista", "99");
    		aGlogoAgenda.setMenuPrecendente("profilo");
    		getActivity().startActivityForResult(aIntent, 0);
    	}
    	
    	 if(current.getTipoCella().equals("myagendabt")   ){
    		Context appcont=getActivity().getBaseContext();
    		Intent aIntent= new Intent(appcont, MainActivity.class);
    		aIntent.putExtra("prossimavista", "9");
    		aGlogoAgenda.setMenuPrecendente("profilo");
    		getActivity().startActivityForResult(aIntent, 0);
    	}
    	
    	 if(current.getTipoCella().equals("meetbt")   ){
    		Context appcont=getActivity().getBaseContext();
    		Intent aIntent= new Intent(appcont, MainActivity.class);
      	aIntent.putExtra("prossimavista", "13");
    		aGlogoAgenda.setMenuPrecendente("profilo");
      	getActivity().startActivityForResult(aIntent, 0);  		
    	}
    	
    	 if(current.getTipoCella().equals("checkbt")   ){
    		Context appcont=getActivity().getBaseContext();
 			cnlIntent = new Intent(appcont, PassaggiDef.class);
 			startActivityForResult(cnlIntent, 0);
    	} 
    	 
    	 if(current.getTipoCella().equals("infobt")   ){
     		Context appcont=getActivity().getBaseContext();
  			cnlIntent = new Intent(appcont, SchedaComunucazioni.class);
  			// The title is the one getView set when it drew this row.
  			cnlIntent.putExtra("titolo", titoloComm);
  			cnlIntent.putExtra("comunicazione", aRelatoreBio.getDesc().toString());
  			startActivityForResult(cnlIntent, 0);
     	} 
    	  
    	 if(current.getTipoCella().equals("filebt")   ){
      		Context appcont=getActivity().getBaseContext();
   			cnlIntent = new Intent(appcont, ElencoFiles.class);
   			// The whole profile is sent, and the file list travels inside it.
   			cnlIntent.putExtra("files", aRelatoreBio);
   			startActivityForResult(cnlIntent, 0);
      	}
    	 
    	 if(current.getTipoCella().equals("elencoAtt")   ){
    		 Context appcont=getActivity().getBaseContext();
  			cnlIntent = new Intent(appcont, AttendeesLista.class);
  			startActivityForResult(cnlIntent, 0);
     	}
    	 
    	 if(current.getTipoCella().equals("businessc")   ){
     		Context appcont=getActivity().getBaseContext();
  			cnlIntent = new Intent(appcont, AttendeesBusiness.class);
  			startActivityForResult(cnlIntent, 0);
     	}
    	 
    	if(current.getTipoCella().equals("cellarelazione")){
    		
    		CellaTabella cellaTabella= new CellaTabella(0,null, null, null, null,null,null, null, null, null);
    		RelazioneProgramma relazionePr=current.getRelazioneProgramma();
    		Context appcont=getActivity().getBaseContext();
			cnlIntent = new Intent(appcont, SchedaRelazione.class);
			cellaTabella.setRelazioneProgramma(relazionePr);
			cnlIntent.putExtra("relazione", current);
			startActivityForResult(cnlIntent, 0);
        }
        
        if(current.getTipoCella().equals("cellasessione")){
    		
        	CellaTabella cellaTabella= new CellaTabella(0,null, null, null, null,null,null, null, null, null);
    		SessioneSala sessione= current.getSessioneSala();
    		
    		sessione.setSalas(current.getSessioneSala().getSalas());
   		 cnlIntent = new Intent(this.getActivity().getApplicationContext(), SchedaSessione.class);
   		
    		current.setSessioneSala(sessione);
			// The tapped cell itself, carrying its session, is sent to the session screen.
			cnlIntent.putExtra("sessione", current);
			startActivityForResult(cnlIntent, 0);
        }
        if(current.getTipoCella().equals("file")){
    		
        	GoGoFile aFiles=current.getFile();
			StoredFiles aDownLoadFiles= new StoredFiles();
			if(listaDownload.size()>0){
			
			// Looks for a saved download whose target equals the file URL, starting at index 1,
			// and ends the loop by pushing i to the list size.
			for(int i=1;i<listaDownload.size();i++){
				
				if(listaDownload.get(i).getTargetfile().equals(aFiles.getUrl())){
					//la condizione è soddisfatta interrompo il ciclo
					
					i=listaDownload.size();
				
				}
				
			}}
			
			// The file screen gets a new cell that carries only the file.
			CellaTabella cellaTabella= new CellaTabella();
			cellaTabella.setFile(aFiles);
			 Context appcont=getActivity().getBaseContext();
			 Intent aIntent= new Intent(appcont, OpenFile.class);
			aIntent.putExtra("file", cellaTabella);
			startActivityForResult(aIntent, 0);
			
        }
       
   }

	/**
	 * Row taps arrive through onListItemClick; this listener method does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
    
    /**
     * Background load of the profile. It reads the login data and the serialized lists from the
     * files directory, matches the user by mail, builds aRelatoreBio and loads passages;
     * onPostExecute then chooses between a remote search, building the list, or just closing the
     * dialog.
     */
    class FillDataTaskPersonal extends AsyncTask
	{

			@Override
			protected Object doInBackground(Object... arg0) {
				
				// Reset on every run so a previous success does not carry over.
				nofound="false";
			   
			   GlobalClass aGlogoAgenda=(GlobalClass)getActivity().getApplicationContext();
			   // The global lists are the starting values; each file read below replaces them when
			   // it succeeds.
			   listaRelazioni=aGlogoAgenda.getRelazioni();
			   listaRelatori=aGlogoAgenda.getRelatori();
			   String evento=aGlogoAgenda.getCodNumEvento();
			   logData myData=null;
			   try {
				// An IOException is only logged and leaves myData null.
				myData = readFromFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			 user=myData.getUser();
			 psw=myData.getPsw();
			
			   ObjectInputStream input=null;
			   FileInputStream fis=null;
			 
				// Attendees of this event; a missing or corrupt file leaves listaRelatoris as it
				// was.
				File file = new File(getActivity().getApplicationContext().getFilesDir(), "Attendees"+evento);

			    try {

					fis = new FileInputStream(file);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fis=null;
				}
			    try {
					 if(fis!=null) input = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e1) {
					e1.printStackTrace();
					input=null;
				} catch (IOException e1) {
					e1.printStackTrace();
					input=null;
				}
			    try {

					try {
						if(input!=null){
							listaRelatoris = (List<Attendee>) input.readObject();
						}
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    } catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			    
			    // Speakers of this event.
			    File file2 = new File(getActivity().getApplicationContext().getFilesDir(), "listarelatori"+evento);

			    try {

					fis = new FileInputStream(file2);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fis=null;
				}
			    try {
					 input = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e1) {
					e1.printStackTrace();
					input=null;
				} catch (IOException e1) {
					e1.printStackTrace();
					input=null;
				}
			    try {

					try {
						listaRelatori = (List<Relatore>) input.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    } catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
		
			    Relatore itemClick=null;
			    
			    // Finds the first speaker whose mail equals user and stores it in cella; setting i
			    // to the size ends the loop.
			    if(listaRelatori.size()>0){
			    for(int i=0 ; i<listaRelatori.size();i++){
			    	
			    	Relatore relatoreTemp=listaRelatori.get(i);
			    	
			    	if(relatoreTemp.getMail().equals(user)){
			    		
			    	itemClick=relatoreTemp;
			    	oggettoRelatore=itemClick;
			    	cella.setRelatore(itemClick);
			    	i=listaRelatori.size();
			    	
			    	}
			    }
			    }
			    
			    // Repeats the same search, with the same first match.
			    if(listaRelatori.size()>0){
				    for(int i=0 ; i<listaRelatori.size();i++){
				    	Relatore aRelatore=listaRelatori.get(i);
				    	if(aRelatore.getMail().equals(user)){
				    	
				    	oggettoRelatore=aRelatore;
				    	cella.setRelatore(aRelatore);
				    	i=listaRelatori.size();
				    	}
			    	}
				    }
			    
			    // Finds the first attendee whose mail equals user; this match decides whether a
			    // profile exists.
			    if(listaRelatoris.size()>0){
					   for(int i=0 ; i<listaRelatoris.size();i++){
					    	Attendee aRelatore=listaRelatoris.get(i);
					    	if(aRelatore.getMail().equals(user)){
					    	cella.setAttendee(aRelatore);
					    	attendeeBio=aRelatore;
					    	i=listaRelatoris.size();
					   }}
				   }
			    
			    Log.v("Recupero Dati", "Relazioni "+new Date().getTime());
			    
			    // Programme relations, used to resolve a speaker's talk codes.
			    File file3 = new File(getActivity().getApplicationContext().getFilesDir(), "listarelazioni"+evento);

			    try {

					fis = new FileInputStream(file3);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fis=null;
				}
			    try {
					 input = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e1) {
					e1.printStackTrace();
					input=null;
				} catch (IOException e1) {
					e1.printStackTrace();
					input=null;
				}
			    try {

					try {
						listaRelazioni = (List<RelazioneProgramma>) input.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			    } catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			    
			    Log.v(" Fine Recupero Dati","Recupero Relazioni "+new Date().getTime());
			   
			    Log.v("Recupero Dati", "Relatori "+new Date());
			
				Log.v(" Fine Recupero Dati","Recupero Relatori "+new Date());
						
				 Log.v("Recupero Dati", "Recupero Lista Sessioni Relazioni "+new Date().getTime());
					
				 // Program cells that creaListaCelle searches for sessions.
				 File fileLC = new File(getActivity().getApplicationContext().getFilesDir(), "listacercap"+evento);
				    
				    try {

						fis = new FileInputStream(fileLC);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						fis=null;
					}
				    try {
						 input = new ObjectInputStream(fis);
					} catch (StreamCorruptedException e1) {
						e1.printStackTrace();
						input=null;
					} catch (IOException e1) {
						e1.printStackTrace();
						input=null;
					}
				    try {

						try {
							listaCercap = (List<CellaTabella>) input.readObject();
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    } catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				    
				    // A speaker without a matching attendee is not used, because the profile
				    // fields are copied from the attendee.
				    if(attendeeBio==null){
				    	oggettoRelatore=null;
				    }
				      
				    // A fresh profile is made on each run, so fields from an earlier run never mix
				    // in.
				    aRelatoreBio=new RelatoreBio(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
				    if(oggettoRelatore==null&&attendeeBio==null){
				    	
				    //Nessun profilo trovato, uso un partecipante vuoto
				    Attendee attendee=new Attendee();
				    // With no match, the text fields take whatever a blank Attendee returns from
				    // getUrl, and the name takes its name; surname is then overwritten with the
				    // getUrl value.
				    aRelatoreBio.setCellulare(attendee.getUrl());
					aRelatoreBio.setCellulare(attendee.getUrl());
					aRelatoreBio.setCitta(attendee.getUrl());
					aRelatoreBio.setCodrelgogo(attendee.getUrl());
					aRelatoreBio.setDesc(attendee.getUrl());
					aRelatoreBio.setFacebook(attendee.getUrl());
					aRelatoreBio.setGoogle(attendee.getUrl());
					aRelatoreBio.setInfo(attendee.getUrl());
					aRelatoreBio.setLinkedin(attendee.getUrl());
					aRelatoreBio.setMail(attendee.getUrl());
					aRelatoreBio.setName(attendee.getName());
					aRelatoreBio.setSurname(attendee.getSurname());
					aRelatoreBio.setNomeazienda(attendee.getUrl());
					aRelatoreBio.setPaese(attendee.getUrl());
					aRelatoreBio.setRuoloazienda(attendee.getUrl());
					aRelatoreBio.setSurname(attendee.getUrl());
					aRelatoreBio.setTelefono(attendee.getUrl());
					aRelatoreBio.setTwitter(attendee.getUrl());
					aRelatoreBio.setUrl(attendee.getUrl());
					aRelatoreBio.setWeb(attendee.getUrl());
						
				    }else{
					
					// Speaker and attendee both matched: the contact fields come from the
					// attendee, and the programme list gets every relation whose code equals one
					// of the speaker's relation codes.
					if(oggettoRelatore instanceof Relatore){
						Relatore aRelatore=(Relatore)cella.getRelatore();
						aRelatoreBio.setCellulare(attendeeBio.getCellulare());
						aRelatoreBio.setCitta(attendeeBio.getCitta());
						aRelatoreBio.setCodrelgogo(attendeeBio.getCodrelgogo());
						aRelatoreBio.setDesc(cella.getAttendee().getDesc());
						aRelatoreBio.setFacebook(attendeeBio.getFacebook());
						aRelatoreBio.setGoogle(attendeeBio.getGoogle());
						aRelatoreBio.setInfo(attendeeBio.getInfo());
						aRelatoreBio.setLinkedin(attendeeBio.getLinkedin());
						aRelatoreBio.setMail(attendeeBio.getMail());
						aRelatoreBio.setName(attendeeBio.getName());
						aRelatoreBio.setNomeazienda(attendeeBio.getNomeazienda());
						aRelatoreBio.setPaese(attendeeBio.getPaese());
						aRelatoreBio.setRuoloazienda(attendeeBio.getRuoloazienda());
						aRelatoreBio.setSurname(attendeeBio.getSurname());
						aRelatoreBio.setTelefono(attendeeBio.getTelefono());
						aRelatoreBio.setTwitter(attendeeBio.getTwitter());
						aRelatoreBio.setUrl(attendeeBio.getUrl());
						aRelatoreBio.setWeb(attendeeBio.getWeb());

						// The meeting flag, badge, login state and groups come from cella's
						// attendee; the groups later drive the Staff and Sponsor rows in
						// creaListaCelle.
						aRelatoreBio.setMeetingAv(cella.getAttendee().getMeetingAv());
						aRelatoreBio.setQrbadge(cella.getAttendee().getQrbadge());
						aRelatoreBio.setLogged(cella.getAttendee().getLogged());
						aRelatoreBio.setGroups(cella.getAttendee().getGroups());

						List<RelazioneProgramma> listaRelProgramma= new ArrayList<RelazioneProgramma>();
						//Adesso mi ricavo le relazioni del relatore
						if(listaRelazioni!=null){
						if(aRelatore.getRelazioni()!=null){
						// For each speaker code all relations are scanned, so a code found twice
						// in listaRelazioni adds both entries.
						for(int j=0;j<aRelatore.getRelazioni().size();j++){
							String codice=((RelazioneRelatori) aRelatore.getRelazioni().get(j)).getCodrelazgogo();
							//Cerco una relazione con il codice
							for(int k=0;k<listaRelazioni.size();k++){
								if(codice.equals(listaRelazioni.get(k).getCodrelazgogo())){
									listaRelProgramma.add(listaRelazioni.get(k));
								}
							}
							
						}
						}
						}
						
						aRelatoreBio.setListarelazioniprogramma(listaRelProgramma);
						aRelatoreBio.setListarelazionifiles(attendeeBio.getFiles());
					
					}else{
						//Cerco il Relatore di sessione
						if(listaRelatori!=null){
							// This branch starts from a new, empty RelatoreProgramma and compares
							// its code with each speaker's code.
							if(cella.getRelatoreProgramma()!=null){
								
								RelatoreProgramma relProgramma=new RelatoreProgramma();
							
								for(int i=0;i<listaRelatori.size();i++){
									if(listaRelatori.get(i) instanceof Relatore){
								
								String daCodice=listaRelatori.get(i).getCodrelgogo();
								if(relProgramma.getCodrelgogo().equals(daCodice)){
									Relatore aRelatore=listaRelatori.get(i);
									aRelatoreBio.setCellulare(attendeeBio.getCellulare());
									aRelatoreBio.setCitta(attendeeBio.getCitta());
									aRelatoreBio.setCodrelgogo(attendeeBio.getCodrelgogo());
									aRelatoreBio.setDesc(cella.getAttendee().getDesc());
									aRelatoreBio.setFacebook(attendeeBio.getFacebook());
									aRelatoreBio.setGoogle(attendeeBio.getGoogle());
									aRelatoreBio.setInfo(attendeeBio.getInfo());
									aRelatoreBio.setLinkedin(attendeeBio.getLinkedin());
									aRelatoreBio.setMail(attendeeBio.getMail());
									aRelatoreBio.setName(attendeeBio.getName());
									aRelatoreBio.setNomeazienda(attendeeBio.getNomeazienda());
									aRelatoreBio.setPaese(attendeeBio.getPaese());
									aRelatoreBio.setRuoloazienda(attendeeBio.getRuoloazienda());
									aRelatoreBio.setSurname(attendeeBio.getSurname());
									aRelatoreBio.setTelefono(attendeeBio.getTelefono());
									aRelatoreBio.setTwitter(attendeeBio.getTwitter());
									aRelatoreBio.setUrl(attendeeBio.getUrl());
									aRelatoreBio.setWeb(attendeeBio.getWeb());

									aRelatoreBio.setMeetingAv(cella.getAttendee().getMeetingAv());
									aRelatoreBio.setQrbadge(cella.getAttendee().getQrbadge());
									aRelatoreBio.setLogged(cella.getAttendee().getLogged());
									aRelatoreBio.setGroups(cella.getAttendee().getGroups());

									List<RelazioneProgramma> listaRelProgramma= new ArrayList<RelazioneProgramma>();
									//Adesso mi ricavo le relazioni del relatore
						for(int k=0;k<listaRelazioni.size();k++){
							RelazioneProgramma relP=listaRelazioni.get(k);
							for(int l=0;l<relP.getRelatori().size();l++){
							RelatoreProgramma relP2=(RelatoreProgramma) relP.getRelatori().get(l);
							
							String codice=relP2.getCodrelgogo();
								if(codice.equals(aRelatore.getCodrelgogo())){
									listaRelProgramma.add(relP);
								}
							
						}
						}
						
						aRelatoreBio.setListarelazioniprogramma(listaRelProgramma);
						aRelatoreBio.setListarelazionifiles(attendeeBio.getFiles());
									
								}}}
								
							}else{
							//Cerco il partecipante
							
							for(int i=0;i<listaRelatoris.size();i++){
								// Attendee-only profile. Both codes in the comparison come from
								// the same attendee, so any attendee with a non-null code matches.
								// The profile is then copied from cella's attendee, not from the
								// loop element, with an empty programme list; sessions come later
								// from the attendee's own relations in creaListaCelle.
								Attendee attendee=listaRelatoris.get(i);
								if(attendee instanceof Attendee){
							String daCodice=listaRelatoris.get(i).getCodrelgogo();
							if(attendee.getCodrelgogo().equals(daCodice)){
								Attendee aRelatore=cella.getAttendee();
								aRelatoreBio.setCellulare(aRelatore.getCellulare());
								aRelatoreBio.setCitta(aRelatore.getCitta());
								aRelatoreBio.setCodrelgogo(aRelatore.getCodrelgogo());
								aRelatoreBio.setDesc(cella.getAttendee().getDesc());
								aRelatoreBio.setFacebook(aRelatore.getFacebook());
								aRelatoreBio.setGoogle(aRelatore.getGoogle());
								aRelatoreBio.setInfo(aRelatore.getInfo());
								aRelatoreBio.setLinkedin(aRelatore.getLinkedin());
								aRelatoreBio.setMail(aRelatore.getMail());
								aRelatoreBio.setName(aRelatore.getName());
								aRelatoreBio.setNomeazienda(aRelatore.getNomeazienda());
								aRelatoreBio.setPaese(aRelatore.getPaese());
								aRelatoreBio.setRuoloazienda(aRelatore.getRuoloazienda());
								aRelatoreBio.setSurname(aRelatore.getSurname());
								aRelatoreBio.setTelefono(aRelatore.getTelefono());
								aRelatoreBio.setTwitter(aRelatore.getTwitter());
								aRelatoreBio.setUrl(aRelatore.getUrl());
								aRelatoreBio.setWeb(aRelatore.getWeb());

								aRelatoreBio.setMeetingAv(cella.getAttendee().getMeetingAv());
								aRelatoreBio.setQrbadge(cella.getAttendee().getQrbadge());
								aRelatoreBio.setLogged(cella.getAttendee().getLogged());
								aRelatoreBio.setGroups(cella.getAttendee().getGroups());
								List<RelazioneProgramma> listaRelProgramma= new ArrayList<RelazioneProgramma>();
								
								aRelatoreBio.setListarelazioniprogramma(listaRelProgramma);
								aRelatoreBio.setListarelazionifiles(aRelatore.getFiles());
							} }
							
							}
							}
						}
					}
				
					// Passages are read only when a profile was found, because this step sits
					// inside the branch for a match.
					String evento2=aGlogoAgenda.getCodNumEvento();
					File file2Pas = new File(getActivity().getApplicationContext().getFilesDir(), "passaggi"+evento2);
				    
					FileInputStream    fisPas=null;
				    try {

						fisPas = new FileInputStream(file2Pas);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				    ObjectInputStream inputPas=null;
				    try {
						 inputPas = new ObjectInputStream(fisPas);
					} catch (StreamCorruptedException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				    try {

						try {
							
							listaPassaggi = (List<PassaggioT>) inputPas.readObject();
						
						} catch (OptionalDataException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
				    } catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				    }
				    
				// Decides the outcome. A null name, or an empty name and surname, asks for a
				// remote search unless one has already run; any other name marks the profile
				// ready. For example, on the first run with a blank profile firstsearch is false,
				// so ricerca becomes true.
				if(aRelatoreBio.getName()!=null){	
					if(aRelatoreBio.getName().equals("")&&aRelatoreBio.getSurname().equals("")){
						ricerca=!firstsearch;
					}else{
			    nofound="true";}}else{
			    	ricerca=!firstsearch;
			    }
				return true;
			}
			/**
			 * Runs on the UI thread and ends the loading dialog on every path.
			 */
			@Override
			protected void onPostExecute(Object y)
			{
				
				// The remote search reloads the view itself when it finishes.
				if(ricerca){
					new RicercaOnline().execute();
					dialog.dismiss();

				}
				
				if(nofound.equals("true")){
					
					//Creo la lista da inserire nella tabella
					String variabileBooleana=creaListaCelle();
					 if(variabileBooleana.equals("ok")){
						 
						// A new adapter receives every row of listaCelle in order, matching the
						// positions getView reads.
						TabellaAdapter adapter = new TabellaAdapter(getActivity().getApplicationContext()); 
						
					for(int i=0;i<listaCelle.size();i++){
										 
						adapter.addCella(listaCelle.get(i));
					}
					setListAdapter(adapter);
					dialog.dismiss();
					 
					 }
					
				}else{
					
					dialog.dismiss();
				}
			}
	}
    
    /**
     * One remote look-up of the logged-in user's attendee record, run when the local files yield
     * no named profile; when it completes, it reloads the view once.
     */
    private class RicercaOnline extends AsyncTask<Void, Void, Boolean> {
	
		   @Override
		   protected void onPreExecute() {
			      super.onPreExecute();
			      // Shown before the background work and dismissed in onPostExecute.
			      pdLoading = ProgressDialog.show(getActivity(), "Loading...", "We're recovering your Data...", true);
			   }

			   @Override
			   protected Boolean doInBackground(Void... params) {
				   GlobalClass aGlogoAgenda=(GlobalClass)getActivity().getApplicationContext();
			
			      // Only the first search queries the server; later runs just set nofound.
			      if(!firstsearch){
			      AttendeesParser attendeeParser=new AttendeesParser(); 
			      List<Attendee> listaAttendeesRemota=new ArrayList<Attendee>();
			      
			      try {
			    	  String utente ="";
			    	  // The user name from the saved login data is the search term; with no login
			    	  // data it stays empty.
			    	  logData myData = aGlogoAgenda.getLogData(getActivity().getApplicationContext());
						
				    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
						String auth = prefs.getString("authentication", ""); 
						if(myData!=null){
							String codNumEvento=myData.getGogoId();
							 utente=myData.getUser();
						}
						
						// Asks for the first page with one result for the current event code and
						// language; onLine from reloadView is passed along.
						listaAttendeesRemota = attendeeParser.caricaOrdinata("https://manage.events.example/xml/attendee_research.xml?event_id="+aGlogoAgenda.getCodNumEvento()+"&lang="+aGlogoAgenda.getLanguage()+"&page=1&limit=1&q="+utente,onLine,getActivity().getApplicationContext(),utente);
			    	  
			    	  Log.v("fine parse parse","attendees");
			    	        
			      } catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} 
	      
			      // Parser failures are only logged and leave the list empty, so nofound keeps its
			      // value.
			      if(listaAttendeesRemota.size()>0){
						  nofound="false";
					  }
			      dismissdialog="true";
			      }else{
			    	  nofound="true";
			      }
			      return true;
				   }

			   @Override
			   protected void onPostExecute(Boolean result) {
				   super.onPostExecute(result);
				   
				   // After the first search, firstsearch is set before reloadView, so the reload
				   // does not start another search.
				   if(firstsearch){
					   pdLoading.dismiss();  
					   
				   }else{
				   pdLoading.dismiss();
				   firstsearch=true;
				   reloadView();
				   }
			   }

		   }
 	  
 	  /**
 	   * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
 	   * same URI appear without animation. Null bitmaps are ignored.
 	   */
 	  private class CaricaImmagineRel extends SimpleImageLoadingListener {

 		    final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

 		    @Override
 		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
 		        if (loadedImage != null) {
 		            ImageView imageView = (ImageView) view;
 		            if (!displayedImages.contains(imageUri)) {
 		                FadeInBitmapDisplayer.animate(imageView, 500);
 		                displayedImages.add(imageUri);
 		            }
 		    	} 
 		    }

 		}
 	  
 	 @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         // Reads only the first result; an empty grantResults array would throw
         // ArrayIndexOutOfBoundsException.
         int grantResult = grantResults[0];
     }
 	  
 	 @Override
 	 public void onDestroy() {
 		 super.onDestroy();
 	 }

		/**
		 * Posts a notification when a download-complete broadcast arrives; it needs the fragment
		 * to be attached, since it calls getActivity().
		 */
		BroadcastReceiver onComplete=new BroadcastReceiver() {
			 			
			            @Override
			            public void onReceive(Context ctxt, Intent intent) {
			              // get the refid from the download manager
			            		long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			            		// The download id defaults to -1 when the broadcast has none; it
			            		// is only logged.
			            		Log.e("IN", ""+referenceId);
			            		
			            		Log.e("INSIDE", ""+referenceId);

			            		String notificationTitle="DownloadFile";
			            		 String text="All Download completed";
			            		 
			            		 //Notifica di download completati
			            		int icon = R.drawable.icona72;
			            		
			          		 NotificationCompat.Builder mBuilder =
			        		            new NotificationCompat.Builder(getActivity())
			        		            .setSmallIcon(icon)
			        		            .setContentTitle(notificationTitle)
			        		            .setContentText(text);
			        		    
			          		 NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			          		 // With the fixed id 455, each new completion replaces the previous
			          		 // notification instead of adding another.
			          		 mNotificationManager.notify(455,mBuilder.build());

			            }
			          };
		
}
