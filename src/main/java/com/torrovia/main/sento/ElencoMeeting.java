/*
 * Shows the user's meetings for the current event as a list. Each onResume clears the lists, shows
 * a progress dialog and starts FillDataTask. The task downloads the event's meetings through
 * MeetingParser when a network is active, or reads a serialized copy from internal storage when
 * offline or when the download throws an IOException. onPostExecute gathers the meetings of every
 * Evento into listaMeetingU, sorts them newest first and loads them into ListAdapter. If there are
 * none, it adds a single "alert" placeholder row. Missing configuration sends the user to
 * MainActivity, and tapping a meeting row opens DettaglioMeeting.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.Meeting.Meeting;
import com.torrovia.parser.Meeting.MeetingParser;
import com.torrovia.parser.mappe.Place;
import com.torrovia.parser.mappe.Type;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import info.parser.espositori.Espositore;
import info.parser.login.Evento;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * Row taps reach onListItemClick, which ListFragment calls. The onItemClick required by the
 * implemented interface does nothing.
 */
public class ElencoMeeting extends ListFragment implements AdapterView.OnItemClickListener {

	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
	private static final int ITEM_VIEW_TYPE_VIDEO = 0;

	private ImageButton btn_back;

	public Intent cnlIntent = null;
	
	Bundle b = null;
	
	/**
	 * Set in onCreateView from the active network state. FillDataTask reads it to choose between
	 * download and local copy, and onResume reads it to decide whether to check for updates.
	 */
	boolean onLine = false;
	/**
	 * onStart sets this after launching MainActivity, so the onResume that follows does not launch
	 * it a second time. onResume then clears it.
	 */
	boolean mainAvviata = false;
	
	private ListView pLista;
	private Notification.ListAdapter adapter;
	
	Espositore espositore = null;
	
	/**
	 * Static so the static AnimateFirstDisplayListener can reach the application object. The
	 * adapter and FillDataTask also use it. It is assigned in onCreateView and again in onResume.
	 */
	static Context ctx;

	// dialog box
	private ProgressDialog dialog;

	int heightscreen;
	int navbarheight;
	int stabarheight;
	int titlebarheight;
	int widthscreen;

	// oggetto contenente la configurazione globale dell'applicazione
	GlobalClass config = null;

	// lista degli eventi con i relativi meeting
	List<Evento> listaMeeting = new ArrayList<Evento>();

	List listaConfig = null;
	
	List listaFiltrata = null;
	
	//VISTA PRINCIPALE
	View rootView = null;
	
	List<Place> listaFiltrata2 = new ArrayList<Place>();

	private EditText filterText = null;

	/**
	 * Shared Universal Image Loader instance that the adapter uses to load row images
	 * asynchronously.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Seen URIs go
	 * into a static synchronized list shared by every listener instance, so a recycled row showing
	 * the same URI again is not re-animated.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null ) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					
					// Casts the static ctx to the application class, so ctx must already hold the
					// application context when an image finishes loading.
					GlobalClass app = ((GlobalClass) ctx);
					app.getCodNumEvento();
				}
			}
		}
	}
	
	/**
	 * Splits on any character in delimeters and drops empty tokens, so "a,,b" with "," gives
	 * {"a","b"}. The list capacity is subject.length(), an upper bound on the token count, and a
	 * null subject throws a NullPointerException there.
	 */
	public static String[] SplitUsingTokenizer(String subject, String delimeters) {
		StringTokenizer strTkn = new StringTokenizer(subject, delimeters);
		ArrayList<String> arrLis = new ArrayList<String>(subject.length());
		while (strTkn.hasMoreTokens())
			arrLis.add(strTkn.nextToken());
		
		return arrLis.toArray(new String[0]);
	}
	
	/**
	 * Row icon options: a cell-background colour while loading, for an empty URI or on failure,
	 * memory and disk caching, and corners rounded with radius 15.
	 */
	DisplayImageOptions options;
	/**
	 * Sender photo options: a placeholder drawable for the same three cases and a radius of 90,
	 * which rounds the photo far more strongly than the icon.
	 */
	DisplayImageOptions options2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The application object holds global state. Its two stop calls run each time the view is
		// created, before anything else is set up.
		config = (GlobalClass) getActivity().getApplicationContext();
		config.stoppamonitor();
		config.stopparanging();
		
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.sfondo_cella)
			.showImageForEmptyUri(R.color.sfondo_cella)
			.showImageOnFail(R.color.sfondo_cella)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(15))
			.build();
		 options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.build();
		
		 // attachToRoot is false because ListFragment attaches the returned view itself.
		 rootView = inflater.inflate(R.layout.locations, container, false);
		
		// controllo sul login
		if (config == null) {

			//scatena la mainactivity
			Context ctx = getActivity().getBaseContext();
			// "prossimavista" set to "0" tells MainActivity which view to open next.
			Intent tent = new Intent(ctx, MainActivity.class); 
			tent.putExtra("prossimavista", "0");
			startActivityForResult(tent, 0); 
		} else {
			
			GlobalClass settings = ((GlobalClass) getActivity().getApplicationContext());
			// Locks the drawer when the previous menu was "profilo". getMenuPrecendente must not
			// return null here.
			if (settings.getMenuPrecendente().equals("profilo")) {
				((MainActivity) getActivity()).lockDrawer();
			}
			
			settings.getMyProfile();
			
			settings.getTotBtn();
			
			ctx = getActivity().getApplicationContext();
			
			ConnectivityManager conMgr = (ConnectivityManager) getActivity()
			 .getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			// With no active network, or one that is not connecting, the fragment works offline
			// and FillDataTask reads the saved file.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
				onLine=true;
			}
			else {
				onLine=false;
			}
			
			ListView feedsListView =  (ListView) rootView.findViewById(android.R.id.list);
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) feedsListView.getLayoutParams();
			// Margins are in pixels, so the list keeps an 80-pixel gap at the bottom.
			p.setMargins(0, 0, 0, 80);
		}
	
			GlobalClass globV = (GlobalClass) getActivity().getApplicationContext();
			
		/*
		 * invia la schermata al tracker
		 */
		try {
			//Recupera il session manager
			GlobalClass gc = (GlobalClass) getActivity().getApplication();
			// Recupera il tracker del presente oggetto
			Tracker t = gc.getDefaultTracker();
			
			// The screen name is the event code followed by "-Notification". An event code "42"
			// reports "42-Notification".
			String codevento = globV.getCodNumEvento();
			
			// Attiva la presente View
			t.setScreenName(codevento + "-Notification");

			// Invia la presente view
			t.send(new HitBuilders.ScreenViewBuilder().build());
			
		}
		catch (Exception e){
			// Any tracking failure only shows a toast, so view creation still returns the inflated
			// view.
			Toast.makeText(getActivity().getApplicationContext(),
			          "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		user = new logData();
		// The logged-in user's data, which getView compares with each meeting's sender to tell
		// outgoing from incoming meetings.
		user = globV.getLogData(getActivity().getApplicationContext());
		
		return rootView;
	}
	logData user;
	/**
	 * Keeps Meeting rows and Type separator rows in one list, mData, and records separator indexes
	 * in mSeparatorsSet. Each add calls notifyDataSetChanged so the ListView redraws.
	 */
	class ListAdapter extends BaseAdapter {

	    private static final int TYPE_ITEM = 0;
	    private static final int TYPE_SEPARATOR = 1;
	    private static final int TYPE_ALERT = 2;
	    private static final int TYPE_MAX_COUNT = 2;

	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	    private ArrayList mData = new ArrayList();
	    private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	    private LayoutInflater mInflater;

	    public ListAdapter(Context context) {
	        // The inflater comes from the host activity, not from the context argument.
	        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    public void addItem(final Meeting item) {
	        mData.add(item);
	        notifyDataSetChanged();
	    }

	    public void addSeparatorItem(final Type item) {
	        mData.add(item);
	        // save separator position
	        mSeparatorsSet.add(mData.size() - 1);
	        notifyDataSetChanged();
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Only positions in the separator set use the separator layout. Alert and meeting rows
	        // both report TYPE_ITEM.
	        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // Number of layouts the ListView keeps separate recycling pools for.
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

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflates a layout only when no recycled view is passed in, and caches its children
	        // in a ViewHolder stored as the view tag. Binding below then runs for new and recycled
	        // views alike. A row whose sender name is "alert" uses a layout with a single text
	        // view.
	        ViewHolder holder = null;
	        int type = getItemViewType(position);
	        System.out.println("getView " + position + " " + convertView + " type = " + type);
	        Meeting item = (Meeting) mData.get(position);
	        if (convertView == null) {
	        	
	            holder = new ViewHolder();
	            switch (type) {
	                case TYPE_ITEM:
	                	
	                	if (item.getSender_name().equals("alert")){
	                		convertView = mInflater.inflate(R.layout.elencomeeting_cella_alert, null);
	                		holder.textView = (TextView)convertView.findViewById(R.id.data);
	                		break;
	                	}else{
	                		convertView = mInflater.inflate(R.layout.elencomeeting_cella_meeting, null);
	                		
				            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
				            holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				            holder.textView = (TextView)convertView.findViewById(R.id.data);
				            holder.textView2= (TextView)convertView.findViewById(R.id.notifica);
				            holder.textView3= (TextView)convertView.findViewById(R.id.titolo_evento);
				            holder.textView4= (TextView)convertView.findViewById(R.id.date);
				            holder.status= (TextView)convertView.findViewById(R.id.status);
				            break;
	                	}

	                case TYPE_SEPARATOR:
	                    convertView = mInflater.inflate(R.layout.separator_list_item, null);
	                    holder.textView = (TextView)convertView.findViewById(R.id.description);
	                    break;
	            }
	            convertView.setTag(holder);
	        } else {
	        	
	            holder = (ViewHolder)convertView.getTag();
	            
	        }
	        switch (type){
            case TYPE_ITEM:
            	
            	if (!item.getSender_name().equals("alert")) {
            	
    	            GlobalClass config = (GlobalClass) ctx;
    	            Meeting item2 = (Meeting) mData.get(position);
    	            
    	            
    	            String sender = item2.getSender_name() + " " +item2.getSender_surname();
    	            String receiver = item2.getRecipient_name() + " " +item2.getRecipient_surname();
    	            
    	            // Compares the logged-in user's "name surname" with the sender's. On a match
    	            // the user sent the request: the peer is the recipient and the subject gets
    	            // the prefix "Me: ". Otherwise the peer is the sender and the prefix is the
    	            // sender's first name with a colon.
    	            String x = user.getNome() + " "+ user.getCognome();
    	            String dir = "Me: ";
    	            String peerName = item2.getSender_name() + " " +item2.getSender_surname();
    	            if (x.equals(sender)){
    	            	dir = "Me: ";
    	            	peerName = item2.getRecipient_name() + " " +item2.getRecipient_surname();
    	            }else{
    	            	dir = item2.getSender_name()+ ":";
    	            	peerName = item2.getSender_name() + " " +item2.getSender_surname();
    	            }
    	            // The event icon goes into imageView2 with the square-cornered options, and
    	            // the sender photo into imageView with the strongly rounded options2. Both
    	            // share the fade-in listener.
    	            imageLoader.displayImage(item2.getIcon(), holder.imageView2, options, animateFirstListener);
    	            imageLoader.displayImage(item2.getSender_photo(), holder.imageView, options2, animateFirstListener);
    	            holder.textView.setText("Meeting with: " + peerName);
    	            holder.textView2.setText(dir + item2.getSubject());
    	            holder.textView3.setText(item2.getEvent_title());
    	            String string = item2.getDatetime();
    	            // Parses the stored "yyyy-MM-dd HH:mm:ss" text and shows it as "dd/MM/yy -
    	            // HH:mm", at half opacity.
    	            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	            Date date = null;
					try {
						date = format.parse(string);
					} catch (ParseException e) {
						e.printStackTrace();
					}
    	            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm");
    	            String formattedDate = sdf.format(date);
    	            holder.textView4.setText(formattedDate);
    	            holder.textView4.setAlpha(0.500f);
    	            // Status codes map as "1" Accepted, "0" Pending and "2" Declined, each with
    	            // its own background colour.
    	            if (item2.getStatus().equals("1")){
    	            	holder.status.setText("Accepted");
    	            	holder.status.setBackgroundResource(R.color.in);
    	            }
    	            if (item2.getStatus().equals("0")){
    	            	holder.status.setText("Pending");
    	            	holder.status.setBackgroundResource(R.color.in_out);
    	            }
    	            if (item2.getStatus().equals("2")){
    	            	holder.status.setText("Declined");
    	            	holder.status.setBackgroundResource(R.color.out);
    	            }
    	            holder.status.setTextColor(Color.rgb(255, 255, 255));
    	            
            	}else{
            		
            		// A placeholder row's message is stored in the sender surname field by
            		// onPostExecute.
            		holder.textView.setText(item.getSender_surname());
            	}

	            break;
            case TYPE_SEPARATOR:
            {
            	// Separator rows show the text of their Type.
            	Type type2 = (Type) mData.get(position);
                holder.textView.setText(type2.getType());
                break;
            }
        }
	        
	        return convertView;
	    }

	}
	
	/**
	 * Child views cached per row, so findViewById runs only on inflation. Alert and separator rows
	 * fill only textView and leave the other fields null.
	 */
	public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public TextView status;
        public ImageView imageView;
        public ImageView imageView2;
    }
	
	
	
	/**
	 * Returns a listener that recolours the button with the application's RGB colour and opens
	 * MainActivity. The button's String tag is passed as the next view to show.
	 */
	View.OnClickListener getOnClickDoSomething(final ImageButton button) {
  	  return new View.OnClickListener() {
  	     public void onClick(View v) {
  	    	GlobalClass settings = ((GlobalClass) getActivity().getApplicationContext());
  	    	int r = settings.getR();
  	    	int g = settings.getG();
  	    	int b = settings.getB();
  	    	String proxima_vista = (String) button.getTag();
  	    	button.setBackgroundColor(Color.LTGRAY);
  	    	button.setBackgroundColor(Color.rgb(r, g, b));
  	    	System.out.println(proxima_vista);
		    Context ctx = getActivity().getBaseContext();
			Intent tent = new Intent(ctx, MainActivity.class); 
			tent.putExtra("prossimavista", proxima_vista);
			startActivityForResult(tent, 0);
  	     }
  	  };
  	}

	@Override
	public void onStart() {
		super.onStart();
		
		GlobalClass config = (GlobalClass) getActivity().getApplicationContext();
		// Without a loaded configuration, sends the user to MainActivity and sets mainAvviata so
		// onResume does not repeat the launch.
		if (config.getConfigurazione() == null) {

			//scatena la mainactivity
			Context ctx = getActivity().getBaseContext();
			Intent tent = new Intent(ctx, MainActivity.class); 
			tent.putExtra("prossimavista", "0");
			startActivityForResult(tent, 0); 
			mainAvviata = true;
		}
	    
	    // Paired with reportActivityStop in onStop so analytics sees the activity's visible
	    // period.
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
	
	/**
	 * doInBackground fills listaMeeting off the UI thread. onPostExecute then builds the adapter
	 * on the UI thread and dismisses the dialog that onResume showed.
	 */
	class FillDataTask extends AsyncTask{
	    @Override
	    protected Object doInBackground(Object... params) {
	    	
    		GlobalClass settings = ((GlobalClass) getActivity().getApplicationContext());
	      	MeetingParser s = new MeetingParser(); // crea una nuova istanza
	      	
	        if (onLine) {
				try {
					// The request carries the event code, the app language and the user id encoded
					// by ElencoEventi.codifica.
					String urlListaEventi = "https://manage.meetingsapp.example/xml/meetings.xml?event_id="+settings.getCodNumEvento()+"&lang="+settings.getLanguage()+"&email="+ElencoEventi.codifica(settings.getUserId_2());
					listaMeeting = s.carica(urlListaEventi,onLine,ctx); // imposta la lista dell evento
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// errore di rete: usa la copia salvata in locale
			    	File file = null;
					// After a network IOException, falls back to the same "meeting" plus event
					// code file that the offline branch reads. Each step is skipped if the one
					// before failed, so a missing or unreadable file leaves listaMeeting as the
					// empty list onResume created.
					file = new File(ctx.getFilesDir(), "meeting" +settings.getCodNumEvento());
						
					ObjectInputStream ois = null;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					try {
						if (fis != null) ois = new ObjectInputStream(fis);
					} catch (StreamCorruptedException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						try {
							// The file holds a serialized list that is cast to List without
							// checking its element type.
							if (ois != null) listaMeeting = (List) ois.readObject();
						} catch (OptionalDataException e1) {
							e.printStackTrace();
						} catch (IOException e1) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e1) {
						e.printStackTrace();
					}
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}else{
				
				File file = null;
					// Offline path: the saved copy for the current event sits in the app's
					// internal files directory.
					file = new File(ctx.getFilesDir(), "meeting" +settings.getCodNumEvento());
					
				ObjectInputStream ois = null;
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				try {
					if (fis != null) ois = new ObjectInputStream(fis);
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					try {
						if (ois != null) listaMeeting = (List) ois.readObject();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			return true;

	}
	    
	    
	    @Override
	    protected void onPostExecute(Object result) {

	    	// The fragment may already be detached when the task finishes. Without an activity
	    	// nothing can be built, so it returns.
	    	if (getActivity() == null)
	    		return;
	    	AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener(); 
	    	ListAdapter adapter = new ListAdapter(getActivity().getBaseContext()); //lista che abbiamo creato
	    	
	    	// Collects the meetings of every event into one list. Events with no meetings add
	    	// nothing.
	    	for (int i = 0; i< listaMeeting.size();i++){
	    		Evento evento = listaMeeting.get(i);
	    		if (evento.getMeetings().size()>0){
	    			for (int b = 0; b < evento.getMeetings().size(); b++) {
			    		
			    		Meeting sezione = (Meeting) evento.getMeetings().get(b);
		    			listaMeetingU.add(sezione);
	    			}
	    		}
	    	}
	    	
	    	// Sorts by the datetime text in reverse. Zero-padded "yyyy-MM-dd HH:mm:ss" strings
	    	// compare in the same order as the times they encode, so the newest meeting comes
	    	// first.
	    	Comparator<Meeting> comp = Collections.reverseOrder(new Comparator<Meeting>() {
	    		public int compare(Meeting m1, Meeting m2) {
	    			String l1 = m1.getDatetime();
	    			String l2 = m2.getDatetime();
	    			return (l1.compareTo(l2));
	    		}

	    	});
	    	
	    	Collections.sort(listaMeetingU, comp);
	    	
	    	// Adds rows in the same order as listaMeetingU, so adapter position n is listaMeetingU
	    	// index n.
	    	if (listaMeetingU.size()!=0){
	    		for (int i = 0; i< listaMeetingU.size();i++){
	    			adapter.addItem(listaMeetingU.get(i));
	    		}
	    	}else{
	    		
	    		String lang = ((GlobalClass) getActivity().getApplicationContext()).getLanguage();
	    		// English is the default message, and the Italian text replaces it when the
	    		// language is "it".
	    		String str = "Request your first Meeting by clicking the '+' button at the top right of the screen";
	    		if (lang.equals("en")){
	    			str = "Request your first Meeting by clicking the '+' button at the top right of the screen";
	    		}
	    		if (lang.equals("it")){
	    			str = "Crea il tuo primo Meeting cliccando il bottone '+' in alto a destra dello schermo ";
	    		}
	    		Meeting obj = new Meeting();
	    		obj.setSender_name("alert");
	    		obj.setSender_surname(str);
	    		// The placeholder also goes into listaMeetingU to keep positions aligned for
	    		// onListItemClick.
	    		listaMeetingU.add(obj);
	    		adapter.addItem(obj);
	    	}
	    	
	    	// Attaches the adapter before dismissing the progress dialog.
	    	ElencoMeeting.this.setListAdapter(adapter);
			dialog.dismiss();
			
			GlobalClass settings = ((GlobalClass) getActivity().getApplicationContext());
	    	
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		GlobalClass config = (GlobalClass) getActivity().getApplicationContext();
		// Repeats the configuration check unless onStart has just launched MainActivity.
		if (config.getConfigurazione() == null && !mainAvviata) {

			//scatena la mainactivity
			Context ctx = getActivity().getBaseContext();
			Intent tent = new Intent(ctx, MainActivity.class); 
			tent.putExtra("prossimavista", "0");
			startActivityForResult(tent, 0); 
		}
		mainAvviata = false;
		
		//Codice per il caricamento della lista
		listaMeeting = new ArrayList<Evento>();
		// Fresh lists on each resume, so the list is rebuilt from scratch rather than appended to
		// a previous load.
		listaMeetingU = new ArrayList<Meeting>();
		listaFiltrata2 = new ArrayList<Place>();
		// The dialog must exist before the task starts, because onPostExecute dismisses it.
		dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
		FillDataTask task = new FillDataTask();
		task.execute();
		
		ctx = getActivity().getApplicationContext();
		
		// Only when update checks are requested and the device is online. Reads the locally saved
		// program for this event and hands it to CheckUpdate. If the read fails, CheckUpdate
		// receives null.
		if (config.getAskU() && onLine) {
			String localProgram = null;
			try {
				GlobalClass settings = ((GlobalClass) getActivity().getApplicationContext());
				String codevento = settings.getCodNumEvento();
				localProgram = (String) InternalStorage.readObject(ctx, "localprog"+codevento);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
			//chiama il servizio per l'aggiornamento del file di configurazione
			CheckUpdate servizio = new CheckUpdate(ctx,onLine, getFragmentManager(), localProgram,getActivity()); 
			servizio.CheckVal();
		}
	}
	
	 /**
	  * position indexes listaMeetingU, which matches the adapter order. Tapping the "alert"
	  * placeholder does nothing.
	  */
	 @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
	    
		 //riceve il dettaglio della sezione selezionata
		 Meeting meet = listaMeetingU.get(position);
		 
		 if (!meet.getSender_name().equals("alert")){
	    
		    Context ctx = getActivity().getBaseContext();
			cnlIntent = new Intent(ctx, DettaglioMeeting.class); 
			cnlIntent.putExtra("meeting", meet);
			startActivityForResult(cnlIntent, 0); 
		 }
	  }
	 
	 /**
	  * Wraps the espositore field in a CellaTabella and opens SchedaEspositore with it as the
	  * "espositore" extra.
	  */
	 View.OnClickListener goSponsor(final ImageButton button) {
  	  return new View.OnClickListener() {
  	     public void onClick(View v) {
  	    	
  	    	CellaTabella c = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
			Espositore esp = espositore;

		    Context ctx = getActivity().getBaseContext();
			cnlIntent = new Intent(ctx, SchedaEspositore.class);
			c.setEspositore(esp);
		    cnlIntent.putExtra("espositore", c);
			startActivityForResult(cnlIntent, 0); 
  	     }
  	  };
  	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * All meetings from every event, sorted newest first. Its indexes match adapter rows and are
	 * used by onListItemClick.
	 */
	List<Meeting> listaMeetingU = new ArrayList<Meeting>();
}
