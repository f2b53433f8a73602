/*
 * Shows a searchable list of conference abstracts grouped under category headers. FillDataTask
 * reads a serialized list of categories from the app's files directory and flattens it into
 * `listaEspositori`, with each Category followed by its abstracts. onPostExecute and the search
 * box's text watcher both turn a flat list into an AbstractAdapter, where headers become separator
 * rows. `listaFiltrata` always holds the list currently shown, so a tapped position can be mapped
 * back to its Abstract. onCreateView must run before onResume and FillDataTask, because it sets
 * the `context` field that both of them read.
 */
package com.torrovia.main.sento;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.torrovia.parser.abstracts.Abstract;
import com.torrovia.parser.abstracts.AbstractParser;
import com.torrovia.parser.abstracts.Category;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import java.util.TreeSet;

/**
 * The list fragment that shows the grouped abstracts and opens SchedaAbstract for a tapped
 * abstract.
 */
public class Abstracts extends ListFragment implements AdapterView.OnItemClickListener {


    /**
     * Image-loading listener given to each AbstractAdapter; the synchronized list lets
     * image-loader threads share it.
     */
    private class CaricaImmagineSponsor extends SimpleImageLoadingListener {
        final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());
    }

    /**
     * Holds the last intent built in onListItemClick, which carries the tapped abstract to
     * SchedaAbstract.
     */
    public Intent cnlIntent = null;
    Bundle bundle = null;

    /**
     * Network state, recomputed in onCreateView and onResume; update checks in onResume run only
     * when it is true.
     */
    boolean onLine = false;
    List<ListImageLoader> ListImageSponsor = null;
    int widthscreen, heightscreen, titlebarheight, navbarheight, stabarheight;
    GlobalClass configurazione = null;
    /**
     * Flat list of every Category and its Abstract entries, in file order; the search always
     * filters this full list, never the current filtered one.
     */
    List listaEspositori = new ArrayList<>();
    /**
     * Categories read from the serialized file; if the file is missing or unreadable it stays an
     * empty list, so the screen shows no rows.
     */
    List<Category> listaEspositorid = new ArrayList<Category>();
    List listaConfig = null;
    /**
     * List backing the visible rows, index for index with the adapter; headers are Category
     * objects after loading and String titles after a search.
     */
    List listaFiltrata = null;
    /**
     * Abstracts that match the latest search text, in the same order as `listaEspositori`.
     */
    List<Abstract> listaFiltrata2 = new ArrayList<Abstract>();

    Context context = null;
    private ImageButton btn_back;
    private EditText filterText = null;
    private ProgressDialog dialog;
    private AbstractAdapter adapter;

    /**
     * Repeats the connectivity check and, when the app asks for updates and the device is online,
     * starts an update check with the locally stored key.
     */
    @Override
    public void onResume() {
        super.onResume();

        GlobalClass applicationContext = (GlobalClass) getActivity()
                .getApplicationContext();
        if (applicationContext.getConfigurazione() != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnectedOrConnecting()) {
                onLine = true;
            } else {
                onLine = false;
            }

            // Both conditions are needed: the app-level flag and a live or pending connection.
            if (applicationContext.getAskU() && onLine == true) {
                String key;

                try {
                    key = applicationContext.getCodNumEvento();
                    String localprog = "localprog" + key;

                    // Reads the value stored under "localprog" plus the event code; `key` is first
                    // the event code, then is replaced by that stored value.
                    key = (String) InternalStorage.readObject(context,
                            localprog);
                } catch (IOException e) {
                    // A missing or unreadable stored value becomes a null key, and the update
                    // check still runs with it.
                    key = null;
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    key = null;
                    e.printStackTrace();
                }

                // Uses the `context` field set in onCreateView, which the fragment lifecycle runs
                // before onResume.
                new CheckUpdate(context, onLine, getFragmentManager(), key,
                        getActivity()).CheckVal();
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        GlobalClass gc = (GlobalClass) getActivity().getApplicationContext();
        gc.getConfigurazione();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
                getActivity());
    }

    /**
     * Pairs with reportActivityStart in onStart so analytics sees when the screen starts and
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
                getActivity());
    }

    /**
     * Inflates the layout and, when the application object is present, builds the bottom buttons,
     * starts loading the data in the background and attaches the search box. It also sends a
     * screen-view hit named after the event code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.attendees, container, false);

        configurazione = (GlobalClass) getActivity().getApplicationContext();

        // With no application configuration, the user is sent back to MainActivity with next view
        // "0".
        if (configurazione == null) {
            Context context = getActivity().getBaseContext();
            Intent startingIntent = new Intent(context, MainActivity.class);
            startingIntent.putExtra("prossimavista", "0");
            startActivityForResult(startingIntent, 0);
        } else {
            BottoniBassi bassi = new BottoniBassi();
            bassi.creaBottoniBassi(view, getResources(), getActivity());

            // FillDataTask casts this field to GlobalClass, so it must be the application context,
            // not the activity.
            context = getActivity().getApplicationContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetworkInfo != null
                    && activeNetworkInfo.isConnectedOrConnecting()) {
                onLine = true;
            } else {
                onLine = false;
            }

            // Indeterminate progress dialog; FillDataTask.onPostExecute dismisses it once the list
            // is built.
            dialog = ProgressDialog.show(getActivity(), "Loading...",
                    "Please wait...", true);
            new FillDataTask().execute();

            ((EditText) view.findViewById(R.id.searchbox)).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Rebuilds the whole adapter on each change: matching abstracts are regrouped
                    // under String headers, and the grouping is written to `listaFiltrata` so row
                    // clicks map to the new positions.
                    if (!s.equals("")) {
                        String query = s.toString().toLowerCase();

                        listaFiltrata2 = new ArrayList<Abstract>();
                        listaFiltrata2.clear();
                        for (int j = 0; j < listaEspositori.size(); j++) {
                            Object ogg = listaEspositori.get(j);
                            if (ogg instanceof Abstract) {
                                Abstract fil = (Abstract) ogg;
                                // Compares in lower case, so "Cell" matches "cell". Because `|`
                                // does not short-circuit, all five getters are called for each
                                // abstract.
                                if (fil.getTitle().toLowerCase().contains(query) |
                                        fil.getAuthors().toLowerCase().contains(query) |
                                        fil.getCategory().toLowerCase().contains(query) |
                                        fil.getCode().toLowerCase().contains(query) |
                                        fil.getDescription().toLowerCase().contains(query)
                                ) {
                                    listaFiltrata2.add(fil);
                                }
                            }
                        }
                        List<Abstract> listaTemp = listaFiltrata2;
                        listaFiltrata = new ArrayList<>();
                        listaFiltrata.clear();

                        // trova il team
                        String team = "";


                        // With no matches, `team` stays empty, so the list holds one empty header
                        // and no abstracts.
                        if (listaTemp.size() > 0) {
                            team = listaTemp.get(0).getCategory();

                        }

                        listaFiltrata.add(team);

                        for (Object ogg : listaTemp) {
                            if (ogg instanceof Abstract) {
                                Abstract e = (Abstract) ogg;

                                String teamCorrente = e.getCategory();

                                // A new header is added whenever the category changes between
                                // neighbours. For matches in categories A, A, B, A the rows are A,
                                // a1, a2, B, b1, A, a3, so a category can appear more than once.
                                if (teamCorrente.equals(team)) {
                                    listaFiltrata.add(e);

                                } else {

                                    team = teamCorrente;

                                    listaFiltrata.add(team);
                                    listaFiltrata.add(e);

                                }

                            }

                        }

                        adapter = new AbstractAdapter(null);

                        for (int j = 0; j < listaFiltrata.size(); j++) {
                            Object obj = listaFiltrata.get(j);

                            if (obj instanceof Abstract) {
                                Abstract rel = (Abstract) obj;

                                adapter.addItem(rel);

                            } else {
                                String team2 = (String) obj;
                                adapter.addSeparatorItem(team2);
                            }

                        }
                        // Replacing the list adapter resets the list to the new rows.
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // SETTA TRACKER
        GlobalClass applicationContext2 = (GlobalClass) getActivity()
                .getApplicationContext();
        // Any failure while sending the screen-view hit is shown as a toast and does not stop the
        // view from being returned.
        try {
            Tracker t = ((GlobalClass) getActivity().getApplication())
                    .getDefaultTracker();
            t.setScreenName(applicationContext2.getCodNumEvento()
                    + "-Abstracts");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Toast.makeText((getActivity().getApplicationContext()),
                    "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Splits `subject` on any of the delimiter characters and drops empty tokens: "3-17-5" gives
     * ["3","17","5"] and "3--5" gives ["3","5"].
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());

        while (strTkn.hasMoreTokens()) {
            arrLis.add(strTkn.nextToken());
        }
        return arrLis.toArray(new String[0]);
    }

    /**
     * Lays out one image button per configured code across the bottom of the layout, each button
     * an equal share of the screen width. The button count from getTotBtn must be positive and no
     * larger than the number of codes in getCodiciBtn, otherwise the division or the array index
     * fails.
     */
    private void creaBottoniBassi(View v) {
        GlobalClass applicationContext2 = (GlobalClass) getActivity()
                .getApplicationContext();
        int r = applicationContext2.getR();
        int g = applicationContext2.getG();
        int b = applicationContext2.getB();

        int navbarheight = applicationContext2.getNavBarHeigth();
        int widthscreen = applicationContext2.getAppWidth();
        int heightscreen = applicationContext2.getAppHeigth();
        int stabarheight = applicationContext2.getStatusBarHeigth();
        int totpulsanti = applicationContext2.getTotBtn();
        // Equal widths that round down: a width of 1080 split among 5 buttons gives 216 each.
        int larghezzapulsanti = widthscreen / totpulsanti;
        // One tenth of the screen height: 1920 gives 192.
        int altezzapulsanti = heightscreen * 80 / 800;
        int sinistra = 0;

        for (int w = 0; w < totpulsanti; w++) {
            // IMPOSTA LO SCENDI SOTTO DELLA LISTA
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) ((ListView) v
                    .findViewById(android.R.id.list)).getLayoutParams();
            // Raises the list's bottom margin by the button height so the last rows are not hidden
            // behind the buttons.
            mlp.setMargins(0, 0, 0, altezzapulsanti);

            ImageButton imgbtn = new ImageButton(getActivity());

            // The w-th code in the dash-separated button list picks both the icon "icona" plus
            // code and the tag used for navigation.
            String pulsanti = SplitUsingTokenizer(applicationContext2
                    .getConfigurazione().getCodiciBtn(), "-")[w];

            // Code "17" is drawn as the highlighted button: white icon on the theme colour. Every
            // other code gets a grey icon on a dark background.
            if (pulsanti.equals("17")) {
                String name = "icona" + pulsanti;
                Resources r4 = getResources();
                int resID = r4.getIdentifier(getActivity().getPackageName()
                        + ":drawable/" + name, null, null);
                imgbtn.setColorFilter(Color.argb(255, 255, 255, 255));

                imgbtn.setImageResource(resID);
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                        Color.rgb(r, g, b), Color.rgb(r, g, b)});
                gd.setStroke(1, Color.rgb(r, g, b));
                imgbtn.setBackgroundDrawable(gd);

            } else {

                String name = "icona" + pulsanti;
                Resources r4 = getResources();
                int resID = r4.getIdentifier(getActivity().getPackageName()
                        + ":drawable/" + name, null, null);
                imgbtn.setColorFilter(Color.argb(255, 190, 190, 190));

                imgbtn.setImageResource(resID);
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.BOTTOM_TOP, new int[]{
                        Color.rgb(37, 39, 42), Color.rgb(37, 39, 42)});
                gd.setStroke(1, Color.rgb(37, 39, 42));
                imgbtn.setBackgroundDrawable(gd);
            }

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM);
            lp.leftMargin = sinistra;
            sinistra += larghezzapulsanti;
            // Places the button just above the navigation bar, measured from the top of the
            // screen: 1920 − 96 − 48 − 192 gives 1584.
            lp.topMargin = heightscreen - navbarheight - stabarheight
                    - altezzapulsanti;
            lp.width = larghezzapulsanti;
            lp.height = altezzapulsanti;

            // The tag keeps the button code so the click listener knows which view to request.
            imgbtn.setTag(pulsanti);
            imgbtn.setOnClickListener(getOnClickDoSomething(imgbtn));
            imgbtn.setLayoutParams(lp);
            View vuota = new View(getActivity());

            ((RelativeLayout) v.findViewById(R.id.layout)).addView(imgbtn);
        }

    }

    /**
     * Builds a click listener that tints the button with the theme colour and opens MainActivity,
     * passing the button's tag as the next view to show.
     */
    View.OnClickListener getOnClickDoSomething(
            final ImageButton button) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                GlobalClass applicationContext2 = (GlobalClass) getActivity()
                        .getApplicationContext();
                int r = applicationContext2.getR();
                int g = applicationContext2.getG();
                int b = applicationContext2.getB();
                String nomebottone = (String) button.getTag();

                // The grey background is overwritten at once by the theme colour, so only the
                // theme colour remains.
                button.setBackgroundColor(Color.LTGRAY);
                button.setBackgroundColor(Color.rgb(r, g, b));
                System.out.println(nomebottone);

                Context context = getActivity().getBaseContext();
                Intent startingIntent = new Intent(context,
                        MainActivity.class);
                startingIntent.putExtra("prossimavista", nomebottone);
                startActivityForResult(startingIntent, 0);
            }
        };
    }

    /**
     * Loads the abstracts off the UI thread and fills the shared lists; onPostExecute then builds
     * the adapter on the UI thread.
     */
    class FillDataTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            AbstractParser parser = new AbstractParser();
            // Depends on onCreateView having set `context` to the GlobalClass application object.
            GlobalClass applicationContext = (GlobalClass) context;
            String key = applicationContext.getCodNumEvento();

            // The data file name is per event: "abstract" followed by the event code.
            String FILENAME = "abstract" + key;
            File file = new File(context.getFilesDir(), FILENAME);

            FileInputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(file);

                ObjectInputStream objectInputStream = null;

                try {
                    objectInputStream = new ObjectInputStream(fileInputStream);
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the stream header cannot be read, no object is read and the previous list is
                // kept.
                if (objectInputStream != null) {
                    try {
                        try {
                            // Any read or class error leaves `listaEspositorid` unchanged; the
                            // errors are only printed.
                            listaEspositorid = (List) objectInputStream.readObject();
                        } catch (OptionalDataException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // SETTA LA LISTA FILTRATA:
            listaEspositori.clear();
            // Flattens the categories: each Category is followed by its abstracts, for example
            // [Cat1, a, b, Cat2, c]. The copy made afterwards into `listaFiltrata` is the first
            // list shown.
            for (int j = 0; j < listaEspositorid.size(); j++) {
                Category c = listaEspositorid.get(j);
                listaEspositori.add(c);

                for (int v = 0; v < listaEspositorid.get(j).getAbstracts().size(); v++) {


                    Abstract e = (Abstract) listaEspositorid.get(j).getAbstracts().get(v);
                    listaEspositori.add(e);

                }

            }

            // CREA LA LISTA PER LA PRIMA VOLTA
            listaFiltrata = new ArrayList<Object>(listaEspositori);

            return true;
        }

        @Override
        protected void onPostExecute(final Object result) {
            // The fragment may already be detached when loading ends; without an activity the
            // adapter cannot be built, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            AbstractAdapter adapterperlista = new AbstractAdapter(getActivity()
                    .getBaseContext());

            for (int j = 0; j < listaFiltrata.size(); j++) {
                Object ogg = listaFiltrata.get(j);

                if (ogg instanceof Abstract) {

                    Abstract rela = (Abstract) ogg;
                    adapterperlista.addItem(rela);
                } else {
                    // Any entry that is not an Abstract is taken to be a Category, whose title
                    // becomes the header text.
                    Category cat = (Category) ogg;
                    adapterperlista.addSeparatorItem(cat.getTitle());
                }
            }
            setListAdapter(adapterperlista);
            // Dismisses the dialog shown in onCreateView; this line is not reached if the fragment
            // was detached.
            dialog.dismiss();
        }

    }

    /**
     * Adapter for a mixed list of Abstract rows and String header rows, which use two row layouts.
     * The context argument is not used; the inflater comes from the fragment's activity, so the
     * fragment must be attached when the adapter is built.
     */
    class AbstractAdapter extends BaseAdapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
        DisplayImageOptions optionsspo;
        ImageLoadingListener caricaImageRelListener = new CaricaImmagineSponsor();
        protected ImageLoader imageLoader2 = ImageLoader.getInstance();
        /**
         * Row data in display order, holding both Abstract and String entries.
         */
        private ArrayList mData = new ArrayList();
        /**
         * Positions in `mData` that hold headers; getItemViewType looks positions up here.
         */
        private TreeSet mSeparatorsSet = new TreeSet();

        private LayoutInflater mInflater;

        public AbstractAdapter(Context context) {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final Abstract item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        /**
         * The header's position is its index after the add, which is size minus one.
         */
        public void addSeparatorItem(final String item) {
            mData.add(item);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        /**
         * A position is a header only if addSeparatorItem recorded it; every other position is
         * treated as an Abstract and cast as one in getView.
         */
        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
                    : TYPE_ITEM;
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GlobalClass applicationContext = (GlobalClass) getActivity()
                    .getApplicationContext();

            // Image options are rebuilt on every call; no image view is bound in this method.
            optionsspo = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.sfondo_cella)
                    .showImageForEmptyUri(R.color.sfondo_cella)
                    .showImageOnFail(R.color.sfondo_cella)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();

            int type = getItemViewType(position);
            View view = null;
            System.out.println("getView " + position + " " + view
                    + " type = " + type);
            // A new row view and holder are inflated on every call, and the recycled view passed
            // in is not used.
            ViewHolder holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:


                    Abstract abstr = (Abstract) mData.get(position);

                    //ASSOCIA IL FILE LAYOUT (xml)
                        view = mInflater.inflate(R.layout.abstract_cella_abstract, null);
                        holder.textView = (TextView) view.findViewById(R.id.orario);
                        holder.textView2 = (TextView) view.findViewById(R.id.description);
                        holder.textView3 = (TextView) view.findViewById(R.id.nome_rel);

                    break;
                case TYPE_SEPARATOR:
                    view = mInflater.inflate(R.layout.abstract_cella_category, parent,
                            false);
                    holder.textView = (TextView) view.findViewById(R.id.title_session);
                    holder.textView2 = (TextView) view.findViewById(R.id.textView1);
                    holder.textView3 = (TextView) view.findViewById(R.id.orario);
                    holder.textView5 = (TextView) view.findViewById(R.id.luogo);
                    holder.bordocolorato = (ImageView) view.findViewById(R.id.sessionecolor);
                    break;
            }
            // The tag keeps the holder with the view; the binding below reads the local holder
            // directly.
            view.setTag(holder);
            // Bind the data efficiently with the holder.

            switch (type) {
                case TYPE_ITEM:
                    Abstract abs = (Abstract) mData.get(position);
                    // Loads the typeface from assets through the fragment's `context` field for
                    // each bound abstract row.
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Trebuchet MS.ttf");
                    holder.textView.setTypeface(tf);
                    holder.textView2.setTypeface(tf);
                    holder.textView3.setTypeface(tf);
                    holder.textView.setText(abs.getCode());


                    int r = applicationContext.getR();
                    int g = applicationContext.getG();
                    int b = applicationContext.getB();
                    holder.textView.setTextColor(Color.rgb(r, g, b));

                    holder.textView2.setText(abs.getTitle());


                    holder.textView3.setText(abs.getAuthors());

                    break;
                case TYPE_SEPARATOR:
                    // Header rows show only the category title; the other text fields are emptied
                    // and the side bar takes the theme colour.
                    String team = (String) mData.get(position);

                    Typeface tf2 = Typeface.createFromAsset(context.getAssets(), "font/Trebuchet MS.ttf");
                    holder.textView.setTypeface(tf2);
                    holder.textView2.setText("");
                    holder.textView.setText(team);
                    holder.textView3.setText("");


                    GlobalClass applicationContext6 = (GlobalClass) getActivity()
                            .getApplicationContext();
                    int r6 = applicationContext6.getR();
                    int g6 = applicationContext6.getG();
                    int b6 = applicationContext6.getB();

                    holder.textView2.setTextColor(Color.rgb(r6, g6, b6));

                    holder.textView5.setText("");

                    // The coloured side bar tints each header with the theme RGB from GlobalClass.
                    holder.bordocolorato.setBackgroundColor(Color.rgb(r6, g6, b6));
                    break;
            }
            return view;
        }
    }

    /**
     * Holds references to a row's views so binding needs no repeated lookups; header rows use
     * textView5 and bordocolorato, and abstract rows use only the first three text views.
     */
    public static class ViewHolder {
        public TextView textView;

        public TextView textView2;
        public TextView textView3;
        public TextView textView4;
        public TextView textView5;
        public TextView textView6;
        public ImageView bordocolorato;
        ImageView image;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int id, long pos) {


    }

    /**
     * Maps the tapped position to `listaFiltrata`, which has the same order as the adapter. Header
     * rows are Strings after a search and Category objects before one; neither is an Abstract, so
     * tapping a header does nothing.
     */
    @Override
    public void onListItemClick(ListView listView, View view, int selectedindx,
                                long id) {

        Object ogg = listaFiltrata.get(selectedindx);
        if (ogg instanceof String) {
            // category headers are not clickable
            return;
        } else {
            if (ogg instanceof Abstract) {
                Abstract relator = (Abstract) ogg;
                // The table-cell wrapper carries only the abstract; it is also set again through
                // setSingleabstract before being put in the intent.
                CellaTabella cella = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null, null, null, null, relator, null, null, null);

                Context context = getActivity().getBaseContext();
                cnlIntent = new Intent(context, SchedaAbstract.class);
                cella.setSingleabstract(relator);
                cnlIntent.putExtra("abstract", cella);

                startActivityForResult(cnlIntent, 0);
            }
        }

    }


}
