/*
 * Shows a list of news entries for the current event, read from serialized files in the app's
 * private storage. onResume starts ReadFile, which loads the user's login data from "loguser" plus
 * the event code. When it finishes it starts FillDataTask, which deserializes "elencoNews" plus
 * the event code and keeps the visible entries in listaFiltrata. It then builds an
 * EspositoreAdapter that alternates news rows with empty separator rows. onListItemClick maps a
 * list position back to listaFiltrata and opens either a detail screen or a web view. The static
 * context set in onCreateView is shared by the tasks and the image listener.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.News.News;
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
import info.parser.espositori.EspositoriParser;
import info.parser.espositori.Type;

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

public class ElencoNews extends ListFragment implements
        AdapterView.OnItemClickListener {
    public Intent cnlIntent = null;
    Bundle bundle = null;
    boolean onLine = false;
    List<ListImageLoader> ListImageSponsor = null;
    GlobalClass configurazione = null;
    /**
     * Filled in onCreateView from the "listaDownload" file of the current event; it stays an empty
     * list when that file is missing or cannot be read.
     */
    List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
    private ProgressDialog dialog;
    List listaEspositori = new ArrayList();
    List<News> listaEspositorid = new ArrayList<News>();
    List listaConfig = null;
    /**
     * Entries shown by the adapter, in display order; onListItemClick indexes it as list position
     * divided by two, so it must match the order the adapter was filled in.
     */
    List<News> listaFiltrata = new ArrayList<News>();
    List<News> listaFiltrata2 = new ArrayList<News>();
    int widthscreen, heightscreen;
    int navbarheight;
    int stabarheight;
    int titlebarheight;
    DisplayImageOptions options2;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced by ReadFile before FillDataTask runs; until then it is a freshly constructed
     * instance.
     */
    logData logData = new logData();
    private static final int ITEM_VIEW_TYPE_VIDEO = 0;
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    /* filtro */
    private EditText filterText = null;
    private EspositoreAdapter adapter;
    /* end filtro */
    private ImageButton btn_back;
    /**
     * Static so the static CaricamentoNews listener can reach the application object; it is
     * assigned in onCreateView, before onResume uses it.
     */
    static Context context;

    /**
     * Image-load listener that fades an image in only the first time its URI is shown, and saves
     * that first view and bitmap for the current event.
     */
    private static class CaricamentoNews extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record of URIs already shown is shared by every listener
         * instance and every adapter, from any thread.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {

                ImageView imageView = (ImageView) view;
                // The URI list is what stops the 500 ms fade-in from replaying when a row scrolls
                // back into view or the list is rebuilt.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                    GlobalClass configurazione_img = null;
                    // Relies on the static context being the application object, which is a
                    // GlobalClass; that object supplies the event code used in the storage keys.
                    configurazione_img = (GlobalClass) context;
                    String codEvento = configurazione_img.getCodNumEvento();
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(false);
                    imageView.setImageBitmap(loadedImage);
                    try {
                        // The keys are "header" and "headerbitmap" followed by the event code, so
                        // each event keeps its own saved header and a later first load overwrites
                        // it.
                        InternalStorage.writeObject(context, "header" + codEvento, view);
                        InternalStorage.writeObject(context, "headerbitmap" + codEvento, loadedImage);
                    } catch (IOException e) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setAdjustViewBounds(false);
                        imageView.setImageBitmap(loadedImage);
                        e.printStackTrace();
                    }
                }
                // Applied on every completed load, not only the first, so a row shown again still
                // gets center-crop scaling and the bitmap.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(false);
                imageView.setImageBitmap(loadedImage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        Configurazione configurazione2 = configurazione.getConfigurazione();
        // The file reading is started before the configuration check, so the list loads even when
        // getConfigurazione returns null.
        new ReadFile().execute();
        if (configurazione2 != null) { /* ok conf valida */
            /* check update */
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Online means an active network exists and is connected or connecting; with no active
            // network this is false.
            onLine = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (onLine == true) { /* on line */
            } else { /* off line */
                onLine = false;
            }
            // An update check runs only when the configuration asks for one and the device is
            // online.
            if (configurazione.getAskU() == true) { /* do check*/
                if (onLine) { /* online */
                    String localprog;
                    try {
                        String codEvento = configurazione.getCodNumEvento();
                        // The locally stored "localprog" value for this event goes to CheckUpdate;
                        // it stays null when reading fails, and CheckUpdate still runs.
                        localprog = (String) InternalStorage.readObject(context, "localprog" + codEvento);
                    } catch (IOException e) {
                        e.printStackTrace();
                        localprog = null;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        localprog = null;
                    }
                    CheckUpdate cu = new CheckUpdate(context, onLine, getFragmentManager(), localprog, getActivity());
                    cu.CheckVal();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        Configurazione configurazione2 = configurazione.getConfigurazione();
        // Reports the host activity's start and stop to Google Analytics, paired with the call in
        // onStop.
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

        // Display options used for every row image: the cell background color shows while loading,
        // for an empty URI and on failure. Results are cached in memory and on disk, EXIF
        // orientation is honored, and a rounded displayer with radius 0 draws square corners.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.sfondo_cella).showImageForEmptyUri(R.color.sfondo_cella)
                .showImageOnFail(R.color.sfondo_cella).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();

        final View rootView = inflater.inflate(R.layout.espositori, container, false);

        configurazione = (GlobalClass) getActivity().getApplicationContext();
        configurazione.stopparanging();
        if (configurazione == null) { /* vado in index */
            Context context2 = getActivity().getBaseContext();
            Intent index = new Intent(context2, MainActivity.class);
            index.putExtra("prossimavista", "0");
            startActivityForResult(index, 0);
        } else {
            GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
            int numbtn = configurazione.getTotBtn();
            // Sets the static context that the background tasks and the image listener read later.
            context = getActivity().getApplicationContext();
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();
            if (isConnected == true) { /* on line */
                onLine = true;
            } else { /* off line */
                onLine = false;
            }
            ObjectInputStream input = null;
            String codEvento = configurazione.getCodNumEvento();
            // Reads the saved download list for this event. Each failure, whether the file is
            // missing, the stream header is bad or the class is unknown, is only printed and
            // leaves listaDownload as it was.
            File file = new File(context.getFilesDir(), "listaDownload" + codEvento);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                if (fis != null) input = new ObjectInputStream(fis);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                try {
                    if (input != null) listaDownload = (List<StoredFiles>) input.readObject();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
       }
        // GA
        GlobalClass configurazione_GA = null;
        configurazione_GA = (GlobalClass) getActivity().getApplicationContext();
        try {
            Tracker t = ((GlobalClass) getActivity().getApplication()).getDefaultTracker();
            // The screen name sent to Analytics is the event code followed by "-Exhibitors"; any
            // failure while tracking is shown to the user as a long toast instead of being thrown.
            t.setScreenName(configurazione_GA.getCodNumEvento() + "-Exhibitors");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(), "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;

    }

    /**
     * Splits subject on any of the characters in delimiters and drops empty tokens; for example
     * "a,,b" with "," gives {"a", "b"}.
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());
        while (strTkn.hasMoreTokens())
            arrLis.add(strTkn.nextToken());
        return (String[]) arrLis.toArray(new String[0]);
    }

    /**
     * Builds a click listener that sends the button's tag, read as a String, to MainActivity as
     * the "prossimavista" extra.
     */
    View.OnClickListener getOnClickDoSomething(final ImageButton button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
                int r = configurazione.getR();
                int g = configurazione.getG();
                int b = configurazione.getB();
                String currentVis = (String) button.getTag();
                // The gray background is immediately replaced, so the button ends up in the
                // configured r, g, b color.
                button.setBackgroundColor(Color.LTGRAY);
                button.setBackgroundColor(Color.rgb(r, g, b));
                System.out.println(currentVis);
                Context context = getActivity().getBaseContext();
                Intent MainActivity = new Intent(context, MainActivity.class);
                MainActivity.putExtra("prossimavista", currentVis);
                startActivityForResult(MainActivity, 0);
            }
        };
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter puts a news row at each even position and a separator at each odd one. An
        // even position p therefore maps to entry p/2 of listaFiltrata (position 4 gives entry 2),
        // and odd positions give -1 and are ignored.
        int m;
        if (position == 0) {
            m = 0;
        } else if (position % 2 == 0) {
            m = position / 2;
        } else {
            // position % 2 == 1
            m = -1;
        }
        if (m != -1) {
            Object obj = listaFiltrata.get(m);
            if (obj instanceof String) {
            } else {
                final News ni = (News) obj;
                // The CellaTabella is built with a zero and nulls and then carries the News; it is
                // only sent with the intent on the detail-screen path.
                CellaTabella cn = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
                // An entry with an empty source link opens SchedaNews with the wrapped news under
                // "news". Any other link opens WebViewCustom with the link under "webview_url".
                if (ni.getSource_link().equals("")) {
                    Context context = getActivity().getBaseContext();
                    cnlIntent = new Intent(context, SchedaNews.class);
                    cn.setNews(ni);
                    cnlIntent.putExtra("news", cn);
                    startActivityForResult(cnlIntent, 0);
                } else {
                    Context context = getActivity().getBaseContext();
                    cnlIntent = new Intent(context, WebViewCustom.class);
                    cn.setNews(ni);
                    cnlIntent.putExtra("webview_url", ni.getSource_link());
                    startActivityForResult(cnlIntent, 0);
                }
            }
        }
    }

    // Holder
    public static class ViewHolder {
        public TextView textView;
        public TextView textView2;
        ImageView image;
        ImageView imageheader;
        ImageView sfondo0;
        ImageView filtro;
        Button button0;
        ImageView icon0;
        ImageView sfondo1;
        Button button1;
        ImageView icon1;
        ImageView sfondo2;
        Button button2;
        ImageView icon2;
        ImageView sfondo3;
        Button button3;
        ImageView icon3;
        public TextView titolo;
        public TextView autore;
        public TextView categoria;
        public TextView data;
    }

    /**
     * Loads and filters the news list off the main thread while an indeterminate progress dialog
     * is shown, then installs the adapter.
     */
    class FillDataTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", true);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The parser instance is created but the list is read directly from the serialized
            // file below.
            EspositoriParser c = new EspositoriParser();
            String codEvento = ((GlobalClass) context).getCodNumEvento();
            File file = new File(context.getFilesDir(), "elencoNews" + codEvento);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ObjectInputStream input = null;
            try {
                if (fis != null) input = new ObjectInputStream(fis);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                try {
                    // The old list is cleared first, so when the file is missing nothing from a
                    // previous run is shown.
                    listaEspositorid.clear();
                    if (input != null) listaEspositorid = (List<News>) input.readObject();
                    listaFiltrata.clear();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Both branches keep only entries whose hide value is "0", so the login state read by
            // ReadFile does not change which entries appear.
            for (int i = 0; i < listaEspositorid.size(); i++) {
                News ni = listaEspositorid.get(i);
                if (logData.getLoggato().equals("1")) {
                    if (ni.getHide().equals("0")) listaFiltrata.add(ni);
                } else {
                    if (ni.getHide().equals("0")) listaFiltrata.add(ni);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // When the fragment has been detached by the time loading ends, no adapter is built.
            if (getActivity() == null)
                return;
            EspositoreAdapter adapter = new EspositoreAdapter(getActivity().getBaseContext());
            for (int i = 0; i < listaFiltrata.size(); i++) {
                Object obj = listaFiltrata.get(i);
                if (obj instanceof News) {
                    News ni = (News) obj;
                    // Each news entry is followed by an empty separator, which puts entry k at
                    // position 2k and its separator at 2k+1, the layout onListItemClick depends
                    // on.
                    adapter.addItem((News) obj);
                    adapter.addSeparatorItem("");
                } else {
                    // listaFiltrata is filled only with News in doInBackground, so this branch
                    // does not change the adapter.
                    Type ti = (Type) obj;
                    if (ti.getType().equals("")) {
                    } else {
                    }
                }
            }
            setListAdapter(adapter);
            dialog.dismiss();
        }
    }

    /**
     * Adapter over a mixed list of News rows and String separator rows, with the separators'
     * indices kept in mSeparatorsSet to pick the row type.
     */
    class EspositoreAdapter extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;
        private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
        ImageLoadingListener caricaImageRelListener = null;
        protected ImageLoader imageLoader2 = ImageLoader.getInstance();
        DisplayImageOptions optionsspo;
        private ArrayList mData = new ArrayList();
        private LayoutInflater mInflater;

        /**
         * Sorted set of the indices holding separators; getItemViewType checks membership here.
         */
        private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

        public EspositoreAdapter(Context context) {
            // One listener instance serves all rows of this adapter; its record of displayed URIs
            // is static and shared anyway.
            caricaImageRelListener = new CaricamentoNews();
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final News item) {
            mData.add(item);
            notifyDataSetChanged();
        }

        public void addSeparatorItem(final String item) {
            mData.add(item);
            // save separator position
            mSeparatorsSet.add(mData.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
            ViewHolder holder = null;
            int rowType = getItemViewType(position);
            // The recycled view is discarded, so every call inflates a new row and a new holder.
            // This means a recycled row never shows settings left over from another row type.
            convertView = null;
            System.out.println("getView " + position + " " + convertView + " type = " + rowType);
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    // Events typed "Association" use the layout with author and date; every other
                    // type uses the shorter info layout, which has only title, category and image.
                    if (configurazione.getTypeEvento().equals("Association")) {
                        convertView = mInflater.inflate(R.layout.cella_news_elenco, parent, false);
                        holder.image = (ImageView) convertView.findViewById(R.id.logo);
                        holder.filtro = (ImageView) convertView.findViewById(R.id.filtro);
                        holder.autore = (TextView) convertView.findViewById(R.id.autore);
                        holder.categoria = (TextView) convertView.findViewById(R.id.category);
                        holder.data = (TextView) convertView.findViewById(R.id.data);
                        holder.titolo = (TextView) convertView.findViewById(R.id.title);
                    } else {
                        convertView = mInflater.inflate(R.layout.cella_news_elenco_info, parent, false);
                        holder.image = (ImageView) convertView.findViewById(R.id.logo);
                        holder.filtro = (ImageView) convertView.findViewById(R.id.filtro);
                        holder.categoria = (TextView) convertView.findViewById(R.id.category);
                        holder.titolo = (TextView) convertView.findViewById(R.id.title);
                    }
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.separator_news, null);
                    break;
            }
            convertView.setTag(holder);
            switch (rowType) {
                case TYPE_SEPARATOR:
                    break;
                case TYPE_ITEM:
                    if (configurazione.getTypeEvento().equals("Association")) {
                        News ni = (News) mData.get(position);
                        // Without an image, the filter view is tinted with the configured event
                        // color; with one, the image is loaded asynchronously and the filter is
                        // tinted black.
                        if (ni.getImage().equals("")) {
                            holder.filtro.setColorFilter(Color.rgb(
                                    configurazione.getR(),
                                    configurazione.getG(),
                                    configurazione.getB()));
                        } else {
                            imageLoader.displayImage(ni.getImage(),
                                    holder.image, options2,
                                    caricaImageRelListener);
                            holder.filtro.setColorFilter(Color.rgb(
                                    0,
                                    0, 0));
                            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.image.setAdjustViewBounds(false);
                        }
                        holder.titolo.setText(ni.getTitle());
                        holder.autore.setText(ni.getAuthor());
                        holder.categoria.setText(ni.getCategory_name());
                        holder.data.setText(ni.getDate_text());
                    } else {
                        News ni = (News) mData.get(position);
                        if (ni.getImage().equals("")) {
                            holder.filtro.setColorFilter(Color.rgb(
                                    configurazione.getR(),
                                    configurazione.getG(),
                                    configurazione.getB()));
                            // In the info layout a row without an image hides the image entirely
                            // and keeps the filter's space empty; a row with an image makes the
                            // filter fully transparent instead.
                            holder.image.setVisibility(View.GONE);
                            holder.filtro.setVisibility(View.INVISIBLE);
                            ;
                        } else {
                            imageLoader.displayImage(ni.getImage(),
                                    holder.image, options2,
                                    caricaImageRelListener);
                            holder.filtro.setAlpha(Float.valueOf("0.0"));
                            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            holder.image.setAdjustViewBounds(false);
                        }
                        holder.titolo.setText(ni.getTitle());
                        holder.categoria.setText(ni.getCategory_name());
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Loads the login data in the background and only then starts FillDataTask, so the filtering
     * step sees the login state read from storage.
     */
    class ReadFile extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                // On an I/O failure the logData already held by the fragment is kept.
                logData = readFromFile();
            } catch (OptionalDataException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            new FillDataTask().execute();
        }
    }

    /**
     * Reads the serialized logData for the current event. A missing file, a bad stream header or
     * an I/O error while reading returns a new logData marked with an empty logged value, while
     * OptionalDataException or ClassNotFoundException return the new logData with nothing set.
     */
    private logData readFromFile() throws OptionalDataException, IOException {
        GlobalClass configurazione = (GlobalClass) getActivity().getApplicationContext();
        ObjectInputStream input = null;
        logData lu = new logData();
        File file = new File(getActivity().getApplicationContext().getFilesDir(),
                "loguser" + configurazione.getCodNumEvento());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            lu.setLoggato("");
            return lu;
        }

        try {
            input = new ObjectInputStream(fis);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            lu.setLoggato("");
            return lu;
        } catch (IOException e) {
            e.printStackTrace();
            lu.setLoggato("");
            return lu;
        }
        try {
            try {
                return (logData) input.readObject();
            } catch (OptionalDataException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
                lu.setLoggato("");
                return lu;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return lu;
    }

    /**
     * Intentionally empty: row clicks arrive through onListItemClick of the ListFragment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
