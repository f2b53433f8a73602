/*
 * Shows an event's places as a scrollable list, with an optional exhibitor banner above it.
 * onCreateView sets up image options, works out connectivity into onLine, shows a progress dialog
 * and starts FillDataTask. The task's background step hands a profile query to the attendee
 * parser, then deserializes the place types and the day programme from internal files into
 * listaType and listaGiorno. onPostExecute fills a fresh ListAdapter and listaFiltrata in the same
 * order, picks espositore and sizes the list margins around a banner. It then attaches the
 * adapter, dismisses the dialog and finally asks for the banner image, which
 * AnimateFirstDisplayListener draws when it arrives.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.Toast;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.attendees.RelazioneAttendees;
import com.torrovia.parser.mappe.MappeParser;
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
import info.parser.programmi.Giorno;
import info.parser.programmi.Sala;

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
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ProgrammaLuoghi extends ListFragment implements AdapterView.OnItemClickListener {

    private static final int ITEM_VIEW_TYPE_VIDEO = 0;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = ITEM_VIEW_TYPE_SEPARATOR + 1;  //count

    private ListView pLista;
    private ListAdapter adapter;
    /**
     * Shown in onCreateView just before FillDataTask starts and dismissed at the end of
     * onPostExecute, so it covers the whole background load.
     */
    private ProgressDialog dialog;

    public Intent cnlIntent = null;
    Bundle bundle = null;
    private ImageButton btn_back;
    /**
     * Holder cached in each row view's tag so recycled rows skip findViewById; getView fills only
     * textView.
     */
    public static class ViewHolder {
        public ImageView image1;
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
    }


    int heightscreen;
    int widthscreen;
    int navbarheight;
    int stabarheight;
    int titlebarheight;
    /**
     * Derived once in onCreateView from the active network; it gates the update check and the
     * online banner branch, and is passed to the attendee parser.
     */
    boolean onLine=false;
    Place passPlace=null;

    /**
     * Set by the image listener once a sponsor bitmap has loaded; caricaImmagine does nothing
     * while it is true.
     */
    boolean caricato=false;
    ViewHolder holdersponsor=null;
    /**
     * Ends up as the first exhibitor of the last Type, in listaType order, that has any
     * exhibitors, because onPostExecute overwrites it for each such type; it stays null when no
     * type has one.
     */
    Espositore espositore=null;
    GlobalClass configurazione=null;
    /**
     * Replaced in the background with the deserialized day programme; if the file is missing or
     * unreadable it keeps its previous value, an empty list on first use.
     */
    List<Giorno> listaGiorno=new ArrayList<Giorno>();
    /**
     * Replaced in the background with the deserialized place types; read failures leave the
     * earlier list in place.
     */
    List<Type> listaType=new ArrayList<Type>();
    List listaConfig=null;
    /**
     * Mirrors the adapter's rows one to one, because every addItem call in onPostExecute is paired
     * with an add here; onListItemClick relies on that to map a row position back to its Place.
     */
    List<Place> listaFiltrata=new ArrayList<Place>();

    /**
     * Kept so the image listener and onPostExecute can find the list and the RelativeLayout after
     * onCreateView has returned.
     */
    View rootView=null;
    List<Place> listaFiltrata2=new ArrayList<Place>();
    /**
     * Application context, set in onCreateView before FillDataTask is started; doInBackground and
     * getView cast it to GlobalClass, so that order must hold.
     */
    Context context=null;
    //Filters
    private EditText filterText = null;
    /**
     * Every placeholder, whether loading, empty URI or failure, is the cell background colour;
     * images are cached in memory and on disk, and the rounded displayer uses radius 0.
     */
    DisplayImageOptions options;

    @Override
    public void onResume() {
        // On every resume the application object gets stoppamonitor and stopparanging calls,
        // followed by getConfigurazione, whose result is not kept here.
        super.onResume();
        GlobalClass configurazione=(GlobalClass) getActivity().getApplicationContext();
        configurazione.stoppamonitor();
        configurazione.stopparanging();
        configurazione.getConfigurazione();
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalClass configurazione=(GlobalClass) getActivity().getApplicationContext();
        configurazione.getConfigurazione();
        // Paired with reportActivityStop in onStop so the analytics session tracks the fragment's
        // visible period.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        configurazione=(GlobalClass) getActivity().getApplicationContext();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.sfondo_cella)
                .showImageForEmptyUri(R.color.sfondo_cella)
                .showImageOnFail(R.color.sfondo_cella)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();

        // attachToRoot is false because the ListFragment host attaches the returned view itself.
        rootView = inflater.inflate(R.layout.locations, container, false);

        // Without an application configuration, MainActivity is started with prossimavista "0" and
        // no list is loaded here.
        if (configurazione==null) {
            Context nuovoContext = getActivity().getBaseContext();
            Intent mStartActivity = new Intent(nuovoContext, MainActivity.class);
            mStartActivity.putExtra("prossimavista", "0");
            startActivityForResult(mStartActivity, 0);
        } else {
            configurazione = (GlobalClass) getActivity().getApplicationContext();
            // Bottom buttons are built only when the configuration reports at least one.
            if (configurazione.getTotBtn()>0) {
                BottoniBassi BB=new BottoniBassi();
                BB.creaBottoniBassi(rootView,getResources(),getActivity());
            }
            // Must be assigned before FillDataTask.execute below, because the background step
            // reads this field.
            context = getActivity().getApplicationContext();
            final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A connecting network counts as online too, so an interface that is still coming up
            // already enables online behaviour.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                onLine=true;
            }  else {
                onLine=false;
            }
            // The indeterminate dialog has to exist before the task starts, because onPostExecute
            // dismisses it unconditionally.
            dialog = ProgressDialog.show(getActivity(), "Loading...",
                    "Please wait...", true);
            new FillDataTask().execute();
            configurazione.setMenuPrecendente("");
            Boolean ask=configurazione.getAskU();
            // Update check only runs when the configuration asks for it and a network is
            // available.
            if (ask&&onLine) {
                String localprog=null;
                try {
                    String nota=configurazione.getCodNumEvento();
                    // Reads the locally stored programme marker keyed by "localprog" plus the
                    // event code; on IO or class errors localprog stays null and CheckUpdate is
                    // still built with it.
                    localprog = (String) InternalStorage.readObject(context,"localprog"+nota);

                } catch (IOException e) {

                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                CheckUpdate checkupdate=new CheckUpdate(context,onLine,getFragmentManager(),localprog,getActivity());
                checkupdate.CheckVal();
            }
        }
        GlobalClass globalVariable = (GlobalClass) getActivity().getApplicationContext();

        // Screen name is the event code followed by "-Locations", for example "42-Locations"; any
        // failure is only shown as a toast, so view creation still returns rootView.
        try {
            Tracker mTracker = ((GlobalClass)getActivity().getApplication()).getDefaultTracker();
            mTracker.setScreenName(globalVariable.getCodNumEvento() + "-Locations");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * Splits on any character of delimiters, and empty tokens are dropped: "1-5--3" with "-" gives
     * {"1","5","3"}. The list capacity uses subject.length() as an upper bound on the token count.
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());

        while(strTkn.hasMoreTokens())
            arrLis.add(strTkn.nextToken());

        return arrLis.toArray(new String[0]);
    }
    private void creaBottoniBassi(final View rootView) {
        int r,g,b,alt_nav_bar,larghezza,altezza,alt_status_bar,totBtn;
        GlobalClass configurazione=(GlobalClass) getActivity().getApplicationContext();
        r=configurazione.getR();
        g=configurazione.getG();
        b=configurazione.getB();
        alt_nav_bar=configurazione.getNavBarHeigth();
        larghezza=configurazione.getAppWidth();
        altezza=configurazione.getAppHeigth();
        alt_status_bar=configurazione.getStatusBarHeigth();
        totBtn=configurazione.getTotBtn();
        final int imageheigth=altezza*80/800;
        int imageWidth=larghezza/totBtn;
        int destraMargine=0;
        ImageButton[] imageButton;
        imageButton = new ImageButton[totBtn];
        for (int x = 0; x<totBtn; x++) {
            ListView cliente=(ListView) rootView.findViewById(android.R.id.list);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cliente.getLayoutParams();
            marginParams.setMargins(0, 0, 0, imageheigth);

            imageButton[x] = new ImageButton(getActivity());
            int position=x;
            String tag=SplitUsingTokenizer(configurazione.getConfigurazione().getCodiciBtn(),"-")[position];
            if (tag.equals("5")) {
                String resourcesname;
                resourcesname="icona"+tag;
                int buttonDrawable=getResources().getIdentifier(getActivity().getPackageName()+":drawable/" + ""+resourcesname, null, null);
                imageButton[x].setColorFilter(Color.argb(255, 255, 255, 255));
                imageButton[x].setImageResource(buttonDrawable);
                GradientDrawable gd = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(r, g, b), Color.rgb(r, g, b)});
                gd.setStroke(1, Color.rgb(r, g, b));
                imageButton[x].setBackgroundDrawable(gd);
            }  else {
                String resourcesname2;
                resourcesname2="icona"+tag;
                int buttonDrawable=getResources().getIdentifier(getActivity().getPackageName()+":drawable/" + ""+resourcesname2, null, null);
                imageButton[x].setColorFilter(Color.argb(255, 190, 190, 190));
                imageButton[x].setImageResource(buttonDrawable);
                GradientDrawable gd = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(37, 39, 42), Color.rgb(37, 39, 42)});
                gd.setStroke(1, Color.rgb(37, 39, 42));
                imageButton[x].setBackgroundDrawable(gd);
            }

            final RelativeLayout.LayoutParams layoutParams;
            layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = destraMargine;
            destraMargine=destraMargine+imageWidth;
            layoutParams.topMargin = altezza -alt_nav_bar-alt_status_bar-imageheigth;
            layoutParams.width = imageWidth;
            layoutParams.height = imageheigth;
            imageButton[x].setTag(tag);
            imageButton[x].setOnClickListener(getOnClickDoSomething(imageButton[x]));
            imageButton[x].setLayoutParams(layoutParams);
            View view = new View(getActivity());
            RelativeLayout rl=(RelativeLayout) rootView.findViewById(R.id.layout);
            rl.addView(imageButton[x]);
        }
    }
    /**
     * Builds a click handler for a bottom button; the button's tag becomes the prossimavista extra
     * for MainActivity, so the tag must be a view code that MainActivity understands.
     */
    View.OnClickListener getOnClickDoSomething(final ImageButton IB) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                int R,G,B;
                GlobalClass configurazione=(GlobalClass) getActivity().getApplicationContext();
                R=configurazione.getR();
                G=configurazione.getG();
                B=configurazione.getB();
                // The tag is read at click time, so it must be set on the button before it can be
                // pressed.
                final String tag = (String) IB.getTag();
                IB.setBackgroundColor(Color.LTGRAY);
                IB.setBackgroundColor(Color.rgb(R, G, B));
                System.out.println(tag);
                Context nuovoContext = getActivity().getBaseContext();
                Intent mStartActivity = new Intent(nuovoContext, MainActivity.class);
                mStartActivity.putExtra("prossimavista",tag);
                startActivityForResult(mStartActivity, 0);
            }
        };
    }

    /**
     * position indexes listaFiltrata, which lines up with the adapter rows; the Place is passed as
     * the "mappa" extra, with prossimavista "1" and a "pLuoghi" marker so MainActivity knows where
     * the request came from.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Place item = listaFiltrata.get(position);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("prossimavista", "1");
        intent.putExtra("mappa",item);
        intent.putExtra("pLuoghi","pLuoghi");
        startActivityForResult(intent, 0);
    }
    /**
     * Reads the espositore field when the tap happens, not when the listener is created, wraps it
     * in a CellaTabella built from zero and nulls, and opens SchedaEspositore with it.
     */
    View.OnClickListener goSponsor(final ImageButton IB) {
        return new View.OnClickListener() {
            public void onClick(View v) {

                CellaTabella listaE;
                listaE = new CellaTabella(0, null, null, null, null, null, null, null,null,null);
                Espositore esportore = espositore;
                Context nuovoContext = getActivity().getBaseContext();
                cnlIntent=new Intent(nuovoContext, SchedaEspositore.class);

                listaE.setEspositore(esportore);
                cnlIntent.putExtra("espositore", listaE);
                startActivityForResult(cnlIntent,0);

            }
        };
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Receives the sponsor bitmap requested by caricaImmagine and draws it as a full-width banner
     * at the bottom of the fragment's RelativeLayout.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Keeps the URIs already displayed, in a synchronized list because the loader reports
         * through callbacks.
         */
        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            // A null bitmap is ignored, so caricato stays false and a later caricaImmagine call
            // may try again.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                Log.i("MyActivity","immaginecaricata");
                boolean firstDisplay = !displayedImages.contains(imageUri);
                caricato=true;
                if (true||firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    boolean imageloaded=true;
                    int sponsorheigth=40;
                    // Banner height scales the screen height against a 1136-pixel reference: a
                    // 1136-pixel screen gives 60, then 80 is added below, so the view is 140
                    // pixels tall, matching the top margin onPostExecute reserved.
                    sponsorheigth = configurazione.getAppHeigth() * 60 / 1136;
                    if (imageloaded) {

                        // A new ImageView is created and added to the layout; the loader's own
                        // target view is never attached to the screen.
                        imageView=new ImageView(context);
                        imageView.setImageBitmap(loadedImage);
                        Bitmap icona = loadedImage;
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)});
                        imageView.setBackgroundDrawable(gd);
                        imageView.setAdjustViewBounds(true);
                        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = 0;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.width = configurazione.getAppWidth();
                        layoutParams.height = sponsorheigth+80;
                        imageView.setLayoutParams(layoutParams);
                        View view2 = new View(getActivity());
                        RelativeLayout rl=(RelativeLayout) rootView.findViewById(R.id.layout);
                        rl.addView(imageView);


                        int sponsorWidth=0;
                        int sponsorheight=0;
                        sponsorheight=icona.getHeight();
                        sponsorWidth=icona.getWidth();
                        float scalesponsor = (float) configurazione.getAppWidth() / sponsorWidth;
                        int immagineheigth= Math.round(sponsorheight * scalesponsor);
                    }
                }
            }
        }
    }

    /**
     * Holds Place rows and Type rows in one list, and records the positions of Type rows so that
     * each position can report its view type.
     */
    class ListAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
        protected ImageLoader imageLoader = ImageLoader.getInstance();

        ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        private ArrayList mData = new ArrayList();
        /**
         * Target view for the sponsor download; it is built with the context field, so the adapter
         * must be created after onCreateView.
         */
        ImageView imageView=new ImageView(context);
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
        private LayoutInflater mInflater;

        public ListAdapter(Context nuovoContext) {
            mInflater = (LayoutInflater)getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Requests the sponsor image only once, only for a known exhibitor, only while online and
         * only for a non-empty URL; the result arrives through animateFirstListener.
         */
        public void caricaImmagine() {
            if(!caricato) {
                if (espositore!=null) {
                    if (onLine && !espositore.getUrl().equals("")) {
                        int sponsorheigth=40;
                        sponsorheigth = configurazione.getAppHeigth() * 60 / 1136;
                        Log.i("MyActivity","caricaimmagine");
                        imageLoader.displayImage(espositore.getUrl(), imageView, options, animateFirstListener);
                    }
                }
            }
        }

        public void addItem(final Place item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * The separator's index is taken just after the append: with three rows already present it
         * is stored at position 3.
         */
        public void addSeparatorItem(final Type item) {
            mData.add(item);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions found in mSeparatorsSet use the separator layout, and all others are
            // treated as Place rows.
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns, so that the list
            // only hands back recycled views of the matching layout.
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
            ViewHolder holder = null;
            int rowType = getItemViewType(position);
            System.out.println("getView " + position + " " + convertView + " type = " + rowType);

            // A new row inflates the layout for its type and stores a holder in its tag; a
            // recycled row already has the right layout because recycling is split by view type.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (rowType) {
                    case TYPE_ITEM:
                        // The context field holds the application object, which is the GlobalClass
                        // carrying the theme colour used for place names.
                        GlobalClass configurazione=(GlobalClass) context;
                        convertView = mInflater.inflate(R.layout.programmaorario_cella_filtro, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.location);
                        holder.textView.setTextColor(Color.rgb(configurazione.getR(),configurazione.getG(),configurazione.getB()));
                        break;
                    case TYPE_SEPARATOR:
                        convertView = mInflater.inflate(R.layout.separator_list_item, null);
                        holder.textView = (TextView)convertView.findViewById(R.id.description);

                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Binding runs for both new and recycled rows, so text always reflects the current
            // position.
            switch (rowType) {
                case TYPE_ITEM:
                    Place programma = (Place)mData.get(position);
                    holder.textView.setText(programma.getNome());
                    break;
                case TYPE_SEPARATOR:
                    Type item = (Type)mData.get(position);
                    holder.textView.setText(item.getType());
                    break;
            }
            return convertView;
        }

    }

    /**
     * Loads data off the main thread into the fragment's fields, then builds the list on the main
     * thread in onPostExecute.
     */
    class FillDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            GlobalClass configurazione=(GlobalClass) context;

            AttendeesParser attendees_parser = new AttendeesParser();
            List<Attendee> listaDaFiltrare=new ArrayList<Attendee>();
            try {
                Log.v("inizio parse","attendees");
                // profileCode stays empty unless login data exists, in which case it is the logged
                // user.
                String profileCode="";
                logData logged = configurazione.getLogData(context);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String autenticazione=sharedPreferences.getString("authentication", "");
                if (logged!=null) {
                    String passwordToHash = logged.getGogoId();
                    profileCode=logged.getUser();
                }

               // The query carries the event code, language, page 1, limit 1 and the profile code
               // as the search term.
               String urlstr = "https://manage.events-app.example/xml/attendee_research.xml?event_id=" + configurazione.getCodNumEvento()+ "&lang="+configurazione.getLanguage()+ "&page=1&limit=1&q="+profileCode;
                attendees_parser.caricaOrdinata(urlstr,onLine,getActivity().getApplicationContext(),profileCode);
                Log.v("fine parse parse","attendees");
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (SAXException e1) {
                e1.printStackTrace();
            }
            MappeParser parser = new MappeParser();
            String nota=configurazione.getCodNumEvento();
            FileInputStream fin;
            File f = null;
            // Place types come from the internal file "mappe" plus the event code; a missing file,
            // a bad stream header or a failed read each leave listaType unchanged.
            f = new File(context.getFilesDir(), "mappe"+nota);
            try {
                fin = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fin = null;
            }
            ObjectInputStream ois;
            try {
                ois = fin != null ? new ObjectInputStream(fin) : null;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                ois = null;
            } catch (IOException e) {
                e.printStackTrace();
                ois = null;
            }
            try {
                try {
                    if (ois != null) listaType = (List) ois.readObject();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }



            fin = null;
            // The day programme comes from "ProgrammaLuoghi" plus the event code and goes through
            // the same failure handling into listaGiorno.
            f = new File(context.getFilesDir(),  "ProgrammaLuoghi"+nota);
            try {
                fin = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fin = null;
            }
            ois = null;
            try {
                ois = fin != null ? new ObjectInputStream(fin) : null;
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
                ois = null;
            } catch (IOException e) {
                e.printStackTrace();
                ois = null;
            }
            try {
                try {
                    if (ois != null) listaGiorno = (List) ois.readObject();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // The return value is not used by onPostExecute.
            return true;
        }

        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // If the fragment is detached by the time loading ends, nothing is built.
            if (getActivity() == null) return;
            GlobalClass configurazione=(GlobalClass) getActivity().getApplicationContext();
            ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
            // A fresh adapter is filled here and only attached at the end, so rows are added
            // before the list is shown.
            ListAdapter adapter = new ListAdapter(getActivity().getBaseContext());
            for (int v=0; v<listaType.size();v++) {
                Type item=listaType.get(v);
                final List<Attendee> listaAttendees = new ArrayList();
                List<Profile> profili=new ArrayList<Profile>();
                if (item.getEspositori().size()>0) {
                    espositore = (Espositore) item.getEspositori().get(0);
                }
                List<Place> places=listaType.get(v).getPlaces();
                // Each place is marked findplace when any room in any day has the same name; break
                // leaves only that day's room loop, so later days are still scanned.
                for (int j=0; j<places.size();j++) {
                    Place itemp = places.get(j);
                    String nome = itemp.getNome();
                    for (Giorno giorno : listaGiorno) {
                        for (Sala sala:giorno.getSale()) {
                            String cod=sala.getDescluogo();
                            String nomesala=sala.getName();
                            if (sala.getName().equals(nome)) {
                                itemp.setFindplace(true);
                                break;
                            }
                        }
                    }
                    // Only places in category "Room" can appear; a hide value of "0" shows the
                    // place directly, and any other value sends it through the profile check
                    // below.
                    if (itemp.getCategoria().equals("Room")) {
                        if (itemp.getHide().equals("0")) {
                            adapter.addItem(itemp);
                            listaFiltrata.add(itemp);
                        } else {
                            AttendeesParser attendees_parser = new AttendeesParser();
                            Attendee profiloempty=new Attendee();
                            String profileCode = "";
                            Attendee profilo = profiloempty;
                            logData logged = configurazione.getLogData(context);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String autenticazione = sharedPreferences.getString("authentication", "");
                            if (logged != null) {
                                String passwordToHash = logged.getGogoId();
                                profileCode = logged.getUser();
                            }
                            // The logged user's profile is fetched again for each hidden place; a
                            // null profile means that place is left out.
                            profilo = attendees_parser.getProfile(getActivity().getApplicationContext(), profileCode, configurazione.getCodNumEvento());
                            if (profilo != null) {
                                List<RelazioneAttendees> relazioni = new ArrayList();
                                relazioni = profilo.getRelazioni();
                                int totrelazioni = relazioni.size();
                                if (totrelazioni > 0) {
                                    for (int h = 0; h < totrelazioni; h++) {
                                        RelazioneAttendees rela = new RelazioneAttendees();
                                        rela = relazioni.get(h);
                                        // A relation matches when "m" followed by its location
                                        // code equals the place's map code, so code 12 matches map
                                        // code "m12"; the first match adds the place once and ends
                                        // the loop.
                                        String codmap = "m" + rela.getCodlocation();
                                        String itemplocation = itemp.getGogomap();
                                        if (codmap.equals(itemplocation)) {
                                            adapter.addItem(itemp);
                                            listaFiltrata.add(itemp);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
                // Without an exhibitor the list only keeps an 80-pixel bottom margin.
                if (espositore == null) {
                    pLista = (ListView) rootView.findViewById(android.R.id.list);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 80);
                }   else {
                    // Online with an image URL, the list is pushed down by the banner height the
                    // image listener will draw: a 1920-pixel screen gives 1920*60/1136 = 101, plus
                    // 80 makes 181.
                    if (onLine && !espositore.getUrl().equals("")) {
                        int sponsorheigth=40;
                        sponsorheigth = configurazione.getAppHeigth() * 60 / 1136;
                        pLista = (ListView) rootView.findViewById(android.R.id.list);
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
                        marginParams.setMargins(0, sponsorheigth+80, 0, 80);
                    } else {
                        // Offline or without an image URL, a tappable banner is built instead, at
                        // half the scale: a 1136-pixel screen gives 30 plus 80, so 110 pixels, and
                        // the list top margin matches it.
                        int sponsorheigth=40;
                        sponsorheigth = configurazione.getAppHeigth() * 30 / 1136;
                        ImageButton sponsor = new ImageButton(context);
                        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.rgb(246, 242, 242), Color.rgb(246, 242, 242)});
                        sponsor.setBackgroundDrawable(gd);
                        RelativeLayout.LayoutParams layoutParams;
                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The same LayoutParams object is set on the view before its fields are
                        // changed, and set again afterwards, so the final sizes apply either way.
                        sponsor.setOnClickListener(goSponsor(sponsor));
                        sponsor.setLayoutParams(layoutParams);
                        layoutParams.leftMargin = 0;
                        layoutParams.topMargin = 0;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.width = configurazione.getAppWidth();
                        layoutParams.height = sponsorheigth+80;
                        sponsor.setLayoutParams(layoutParams);
                        View view3 = new View(getActivity());
                        RelativeLayout rl=(RelativeLayout) rootView.findViewById(R.id.layout);
                        rl.addView(sponsor);
                        // sponsor icon
                        ImageView icona=new ImageView(context);
                        final RelativeLayout.LayoutParams layoutIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutIcon.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutIcon.leftMargin = 20;
                        layoutIcon.topMargin =10;
                        layoutIcon.width=50;
                        layoutIcon.height=50;
                        icona.setLayoutParams(layoutIcon);
                        // Icon and name are placed over the banner at fixed pixel offsets, 50 by
                        // 50 at (20,10) for the icon and 200 by 50 at (80,15) for the name.
                        icona.setImageResource(getResources().getIdentifier(getActivity().getPackageName()+":drawable/iconag6", null, null));
                        rl=(RelativeLayout) rootView.findViewById(R.id.layout);
                        rl.addView(icona);
                        // sponsor name
                        TextView codlocationTxV3=new TextView(context);
                        final RelativeLayout.LayoutParams layoutTxt1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutTxt1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutTxt1.leftMargin = 80;
                        layoutTxt1.topMargin =15;
                        layoutTxt1.width=200;
                        layoutTxt1.height=50;
                        codlocationTxV3.setLayoutParams(layoutTxt1);
                        codlocationTxV3.setText(espositore.getName());
                        codlocationTxV3.setTextColor(Color.rgb(85,85,85));
                        rl=(RelativeLayout) rootView.findViewById(R.id.layout);
                        rl.addView(codlocationTxV3);


                        pLista = (ListView) rootView.findViewById(android.R.id.list);
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) pLista.getLayoutParams();
                        marginParams.setMargins(0, sponsorheigth+80, 0, 80);
                    }
                }

            // The image request comes last, after the margins are set and the dialog is dismissed,
            // so the banner space already exists when the bitmap is drawn.
            setListAdapter(adapter);
            dialog.dismiss();
            adapter.caricaImmagine();
        }

    }
}
