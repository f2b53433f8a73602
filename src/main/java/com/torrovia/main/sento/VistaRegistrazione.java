/*
 * Shows an editable profile form as a list of typed rows, lets the user change values through a
 * separate editing screen, a date picker or an option picker, optionally captures a square photo,
 * and posts everything as a hand-built multipart form to a create or an update endpoint. onCreate
 * checks the shared configuration and starts FillDataTask, whose onPostExecute calls
 * creaListaCelle to build listaCelle and then fills TabellaAdapter from it. getView draws each row
 * by its cell type and stores the row index in cellaposition before it opens an editor;
 * onActivityResult then writes the returned value into the RelatoreBio that every row points to.
 * The save menu item checks required fields, then SendigData calls uploadFileToServer off the main
 * thread and shows a localized result dialog. The static fields context, cella and inserimento
 * carry state into the static upload method, so onCreate and creaListaCelle must run before any
 * upload.
 */
package com.torrovia.main.sento;

import android.Manifest;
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
import com.torrovia.parser.attendees.AttendeesParser;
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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Activity that hosts the profile form; although it implements OnItemClickListener, row taps
 * arrive through onListItemClick, and text rows handle their own taps with listeners set in
 * getView.
 */
public class VistaRegistrazione extends  ListActivity implements AdapterView.OnItemClickListener
{
    /**
     * Holds the most recent intent built by a row's click listener to open EditFieldProfile; each
     * click replaces it.
     */
    public Intent cnlIntent = null;
    /**
     * Connectivity helper; onCreate stores its answer in onLine, which SendigData passes to the
     * attendee parser after saving.
     */
    CercaConnessione connessione = new CercaConnessione();
    boolean onLine = false;
    /**
     * Application context assigned in onCreate; the static uploadFileToServer and both async tasks
     * cast it to GlobalClass, so it must be set before either task runs.
     */
    static Context context;
    /**
     * Replaced each time a date-mode additional row is tapped; it receives the date chosen in the
     * picker dialog built in that click.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;
    /**
     * Incremented on each takePicture call so every capture gets a new file name: photo1.jpg, then
     * photo2.jpg, and so on.
     */
    int count=0;
    List<CellaTabella> listaCercap = new ArrayList<CellaTabella>();
    List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
    /**
     * Set in creaListaCelle to the application object cast to GlobalClass.
     */
    GlobalClass configurazione = null;
    ImageView headerimage = null;
    /**
     * Public Pictures subfolder that receives the 200x200 thumbnail written in onActivityResult.
     */
    File mediaStorageDir =null;
    Bitmap imageB = null;
    private Handler handler = new Handler();
    private int lastFocussedPosition = -1;
    Bitmap capturedImage=null;
    /**
     * True when the screen opened without a "relatore" extra (new profile), false when editing; it
     * picks the create or update endpoint and decides whether uploadFileToServer sends the "a"
     * part.
     */
    static boolean inserimento;
    /**
     * The single RelatoreBio that every row built by creaListaCelle references; edits write
     * through to it, and the save check reads name and surname from it.
     */
    RelatoreBio aRelatoreBio = null;
    private TextView mDisplayDate;
    /**
     * Holder of the last text row drawn by getView; each drawing overwrites it.
     */
    ViewHolder vName = null;
    /**
     * Created in FillDataTask.onPostExecute; onActivityResult and the picker callbacks call
     * notifyDataSetChanged on it, so those paths need the list to have loaded first.
     */
    TabellaAdapter adapter = null;
    /**
     * This and the other TextView fields below point to the value view of the most recently drawn
     * row of each type; getView sets them, and onActivityResult writes returned text straight into
     * some of them.
     */
    TextView nameField = null;
    TextView surnameField = null;
    TextView countryField = null;
    TextView cityField = null;
    TextView mailadField = null;
    TextView companyField = null;
    TextView roleField = null;
    TextView fbField = null;
    TextView lnField = null;
    TextView ggField = null;
    TextView bioField = null;
    TextView cellField = null;
    TextView telField = null;
    /**
     * List position of the row whose editor or picker was last opened; onActivityResult uses it to
     * decide which cell receives the returned value.
     */
    int cellaposition;
    TextView webField = null;
    /**
     * Raw server body, or the markers "error" and "outofmemoryerror", set in
     * SendigData.doInBackground and parsed as JSON in onPostExecute.
     */
    String responseInsert="";
    TextView twField = null;
    ViewHolder vSurname = null;
    /**
     * Path of the saved thumbnail; it stays null until a photo is taken, and while it is null
     * uploadFileToServer sends no file part.
     */
    String uploadPath = null;
    ProgrammaParser parserP = new ProgrammaParser();
    RelatoriParser parserR = new RelatoriParser();
    private ProgressDialog dialog;
    /**
     * Holder of the photo row, set in getView; onActivityResult draws the captured image into its
     * ImageView, so the photo row must have been drawn first.
     */
    ViewHolder immaginePhoto = null;
    Object oggettoRelatore = null;
    InputStream is ;
    /**
     * Where the camera writes its output: a file Uri below API 24, a FileProvider content Uri from
     * API 24 on; getView also uses it to tell whether a photo was taken.
     */
    private Uri mImageCaptureUri;
    /**
     * Profile cell passed in the "relatore" extra; null means a new profile, in which case
     * uploadFileToServer creates one around the RelatoreBio it is given.
     */
    static CellaTabella cella ;
    /**
     * Stays -1 until creaListaCelle sets it to the number of rows it built;
     * TabellaAdapter.getViewTypeCount returns it, so the adapter must not be attached before that.
     */
    public int TYPE_MAX_COUNT =  -1;
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ListView pLista;
    /**
     * Rows in display order; getView reads cells from this list by position, while the adapter's
     * own mData only supplies the count.
     */
    List<CellaTabella> listaCelle = new ArrayList<CellaTabella>();
    List<RelazioneProgramma> listaRelazioni = new ArrayList<RelazioneProgramma>();
    List<Relatore> listaRelatori = new ArrayList<Relatore>();
    /**
     * Theme color components copied from GlobalClass in onCreate.
     */
    int RED = 0;
    int GREEN = 0;
    int BLUE = 0;
    String meetingStatus;
    @Override
    public void onResume(){
        super.onResume();
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        Configurazione configurazione =globalVariable.getConfigurazione();
    }
    @Override
    public void onStart() {
        super.onStart();
        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        Configurazione configurazione =globalVariable.getConfigurazione();
        // Paired with reportActivityStop in onStop so the analytics session covers exactly the
        // time this screen is started.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the camera permission is checked, but camera and external storage are requested
        // together with request code 0; setup carries on without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        // These copies of the theme color come from GlobalClass, while the action bar color below
        // is parsed from the configuration strings.
        RED = globalVariable.getR();
        GREEN = globalVariable.getG();
        BLUE = globalVariable.getB();
        String codNumEvento = globalVariable.getCodNumEvento();
        Configurazione configurazione =globalVariable.getConfigurazione();
        // Shows the cell background color while loading, for an empty Uri and on failure; caches
        // in memory and on disk, honours EXIF orientation, and RoundedBitmapDisplayer(0) draws
        // with a corner radius of zero.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.sfondo_cella) // resource or drawable
                .showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
                .showImageOnFail(R.color.sfondo_cella) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();
        // The layout must be set before findViewById can find the list view.
        setContentView(R.layout.schedarelatore);
        pLista = (ListView) findViewById(android.R.id.list);
        // Without a configuration the form cannot be built, since creaListaCelle and the save
        // check read its additional fields, so the app's launch intent is started with CLEAR_TOP
        // and no list is loaded.
        if(configurazione==null)
        {
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP ); // Lancia l'intent di partenza dell'applicazione
            startActivity(launchIntent); // In questo modo il programma si riavvia
        }else{
            // The configuration holds the color as strings; Integer.parseInt throws
            // NumberFormatException if any of them is not a whole number.
            int r = Integer.parseInt(configurazione.getR());
            int g = Integer.parseInt(configurazione.getG());
            int b = Integer.parseInt(configurazione.getB());
            // Giving both gradient stops the same color produces a solid action bar in the event
            // color.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.rgb(r, g, b),Color.rgb(r, g, b)});
            getActionBar().setBackgroundDrawable(gradient);
            // context must be assigned before FillDataTask runs, because its doInBackground casts
            // it to GlobalClass.
            context=getApplicationContext();
            onLine = connessione.isOnline(context);
            // A missing extra leaves cella null, which creaListaCelle treats as a new profile with
            // every field empty.
            cella=(CellaTabella)getIntent().getSerializableExtra("relatore");
            // Indeterminate progress dialog; FillDataTask.onPostExecute dismisses it once the rows
            // are in the adapter.
            dialog = ProgressDialog.show(this, "Loading...", "Please Wait ...", true);
            // A failure in screen tracking is only shown as a toast and does not stop the list
            // from loading.
            try {
                // Get tracker.
                Tracker t = ((GlobalClass) this.getApplication()).getDefaultTracker();
                // Set screen name.
                t.setScreenName(globalVariable.getCodNumEvento()+"-Speaker: ");
                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception e){
                Toast toast = Toast.makeText(getApplicationContext(), "Error"+e.getMessage(), Toast.LENGTH_LONG);
                toast.show();
            }
            // Started last so that context, cella and dialog are all set before the task runs.
            new VistaRegistrazione.FillDataTask().execute();
        }
        // The title is set to "Back" and then replaced by a spannable copy whose color span covers
        // the whole text, making it white.
        getActionBar().setTitle("Back");
        Spannable text = new SpannableString(getActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getActionBar().setTitle(text);
    }
    /**
     * Splits subject on any of the characters in delimiters and drops empty tokens; for example
     * "a,,b" with "," gives ["a", "b"], and an empty subject gives an empty array.
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strtk = new StringTokenizer(subject,delimiters);
        // The subject length is only an initial capacity, large enough because there can never be
        // more tokens than characters.
        ArrayList<String> arraylist = new ArrayList<String>(subject.length());
        while(strtk.hasMoreTokens()) {
            arraylist.add(strtk.nextToken());
        }
        return arraylist.toArray(new String[0]);
    }
    /**
     * doInBackground does no work, so every row is built in onPostExecute on the main thread,
     * where touching the adapter is allowed.
     */
    class FillDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            final GlobalClass globalVariable = (GlobalClass) context;
            return true;
        }
        @Override
        protected void onPostExecute(Object result)
        {
            // creaListaCelle only appends to listaCelle and never clears it, so running this task
            // twice on the same activity would duplicate every row.
            creaListaCelle();
            // Each cell is copied into the adapter's mData; getCount uses mData while getView
            // reads listaCelle, so both lists must hold the same rows in the same order.
            adapter = new TabellaAdapter(getApplicationContext());
            for ( int i = 0; i< listaCelle.size(); i++)
            {
                CellaTabella aCella = listaCelle.get(i);
                adapter.addCella(aCella);
            }
            setListAdapter(adapter);
            // Closes the progress dialog opened in onCreate.
            dialog.dismiss();
        }
    }
    /**
     * Builds the rows in this order: an optional photo row, name, surname, city, country, mail
     * address, role, company, bio, mobile, phone, then one row per configured additional field; it
     * sets aRelatoreBio, inserimento and TYPE_MAX_COUNT and returns "ok".
     */
    private String creaListaCelle()
    {
        RelatoreBio bio = new RelatoreBio();
        RelatoreBio rb;
        int i;
        // Editing an existing profile: bio and rb both come from the passed cell, and aRelatoreBio
        // becomes that same object, so edits change the profile carried by the cell.
        if (cella!=null)
        {
            bio = cella.getRelatorebio();
            rb = cella.getRelatorebio();
            aRelatoreBio = rb;
            inserimento=false;
        }else{
            bio.setCellulare("");
            bio.setCitta("");
            bio.setCodrelgogo("");
            bio.setDesc("");
            bio.setFacebook("");
            bio.setGoogle("");
            bio.setInfo("");
            bio.setLinkedin("");
            bio.setMail("");
            bio.setMail_address("");
            bio.setName("");
            bio.setNomeazienda("");
            bio.setPaese("");
            bio.setRuoloazienda("");
            bio.setSurname("");
            bio.setTelefono("");
            bio.setTwitter("");
            bio.setUrl("");
            bio.setWeb("");
            aRelatoreBio=bio;
            inserimento=true;
        }
        // Counts the rows created and becomes TYPE_MAX_COUNT; for example, with the photo row
        // enabled and three configured additional fields it ends at 1 + 10 + 3 = 14.
        int maxPrint = 0;
        final List<Relatore> listaCercap = new ArrayList<Relatore>();
        final List<StoredFiles> listaDownload = new ArrayList<StoredFiles>();
        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        String FOTO = globalVariable.getFoto();
        maxPrint = 0;
        configurazione = (GlobalClass) getApplicationContext();

        // Any value other than "no" adds the photo row; getFoto must not return null, since equals
        // is called on it.
        if (!FOTO.equals("no"))
        {
                CellaTabella aCella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
                maxPrint=maxPrint + 1;
                // The photo row starts from the profile's image URL; onListItemClick opens the
                // camera when this row is tapped.
                aCella.setTipoCella("immagine");
                aCella.setStringUrl(bio.getUrl());
                aCella.setClickType("no");
                aCella.setRelatorebio(aRelatoreBio);
                listaCelle.add(aCella);
        }
            CellaTabella aCella = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella.setTipoCella("nome");
            aCella.setClickType("no");
            // Name and surname are marked required so their labels get an asterisk; the save check
            // tests them through aRelatoreBio, not through this flag.
            aCella.setRequired("1");
            aCella.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella);
            CellaTabella aCella2 = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella2.setTipoCella("cognome");
            aCella2.setClickType("no");
            aCella2.setRequired("1");
            aCella2.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella2);
            final CellaTabella aCella228 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella228.setTipoCella("citta");
            aCella228.setClickType("no");
            aCella228.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella228);
            final CellaTabella aCella22 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella22.setTipoCella("paese");
            aCella22.setClickType("no");
            aCella22.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella22);
            CellaTabella aCella53 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella53.setTipoCella("mail_address");
            aCella53.setClickType("no");
            aCella53.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella53);
            final CellaTabella aCella4 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella4.setTipoCella("ruolo");
            aCella4.setClickType("no");
            aCella4.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella4);
            final CellaTabella aCella5 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella5.setTipoCella("azienda");
            aCella5.setClickType("no");
            aCella5.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella5);
            final CellaTabella aCella552 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella552.setTipoCella("bio");
            aCella552.setClickType("no");
            aCella552.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella552);
            final CellaTabella aCella5522 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella5522.setTipoCella("cell");
            aCella5522.setClickType("no");
            aCella5522.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella5522);
            final CellaTabella aCella55222 = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
            maxPrint=maxPrint + 1;
            aCella55222.setTipoCella("tel");
            aCella55222.setClickType("no");
            aCella55222.setRelatorebio(aRelatoreBio);
            listaCelle.add(aCella55222);
            GlobalClass globalEvento = (GlobalClass)getApplicationContext() ;
            Configurazione conf =globalEvento.getConfigurazione();
            // New profile: one fresh AdditionalField per configured field is added to aRelatoreBio
            // in configuration order, each with an empty value and metadata copied from the
            // configuration.
            if (inserimento)
            {
                ArrayList<AdditionalField> arrayIn =  new ArrayList<AdditionalField>();
                aRelatoreBio.setAdditionalFields(arrayIn);
                for (i=0; i<conf.getAdditionalFields().size();i++) {
                    final AdditionalField additionalField = new AdditionalField();
                    final AdditionalField additionalFieldconfig = (AdditionalField) conf.getAdditionalFields().get(i);
                    additionalField.setMode(((AdditionalField) conf.getAdditionalFields().get(i)).getMode());
                    additionalField.setRequired(((AdditionalField) conf.getAdditionalFields().get(i)).getRequired());
                    final CellaTabella aCellaAdditional = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
                    maxPrint=maxPrint + 1;
                    String nomeCampoAdditional = additionalField.getLabel();
                    String valoreCampoAdditional = additionalField.getValues();
                    aCellaAdditional.setTipoCella("additional");
                    aCellaAdditional.setClickType("no");
                    // The same additionalFieldB object is stored both in the profile's list and as
                    // the row's field, so a value set through the row's field also shows up in the
                    // profile's list.
                    AdditionalField additionalFieldB =  new AdditionalField();
                    additionalFieldB.setValues("");
                    additionalFieldB.setField(additionalFieldconfig.getField());
                    additionalFieldB.setMode(additionalFieldconfig.getMode());
                    additionalFieldB.setSearchable(additionalFieldconfig.getSearchable());

                    additionalFieldB.setRequired(additionalFieldconfig.getRequired());

                    additionalFieldB.setKey(additionalFieldconfig.getKey());

                    additionalFieldB.setLabel(additionalFieldconfig.getLabel());

                    additionalFieldB.setPos(additionalFieldconfig.getPos());

                    // valuesconf holds the comma-separated choices that the select picker in
                    // getView splits into options.
                    additionalFieldB.setValuesconf(additionalFieldconfig.getValuesconf());
                    aRelatoreBio.getAdditionalFields().add(additionalFieldB);
                    aCellaAdditional.setRelatorebio(aRelatoreBio);
                    aCellaAdditional.setRequired(additionalFieldconfig.getRequired());
                    aCellaAdditional.setField(additionalFieldB);
                    listaCelle.add(aCellaAdditional);

                }
            }else{
                // Editing: the profile's own additional fields are reused and matched to the
                // configuration by index i, taking only the mode from the configuration; if the
                // profile has fewer entries than the configuration, get(i) throws
                // IndexOutOfBoundsException.
                if (aRelatoreBio.getAdditionalFields().size()>0)
                {
                    for (i=0; i<conf.getAdditionalFields().size();i++) {
                        final AdditionalField addconf = (AdditionalField) aRelatoreBio.getAdditionalFields().get(i);
                        addconf.setMode(((AdditionalField) conf.getAdditionalFields().get(i)).getMode());
                        final CellaTabella aCellaAdditional = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
                        maxPrint=maxPrint + 1;
                        aCellaAdditional.setTipoCella("additional");
                        aCellaAdditional.setRequired(addconf.getRequired());
                        aCellaAdditional.setClickType("no");
                        aCellaAdditional.setField(addconf);
                        aCellaAdditional.setRelatorebio(aRelatoreBio);
                        listaCelle.add(aCellaAdditional);

                    }
                }
            }
        // Set only after every row exists, so the adapter created afterwards reports one view type
        // per row.
        TYPE_MAX_COUNT = maxPrint;
        return "ok";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 100 is the request code used by takePicture; a cancelled capture skips the whole photo
        // branch.
        if (requestCode==100 && resultCode==RESULT_OK)
        {
            Bitmap thumbnail2 = null;
            // Below API 24 the captured file is loaded into the row's ImageView and read back
            // through its drawing cache; from API 24 the bitmap is read through the content
            // resolver.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                immaginePhoto.image.setImageURI(mImageCaptureUri);
                immaginePhoto.image.setDrawingCacheEnabled(true);
                // Measuring with UNSPECIFIED and laying out at the measured size lets the drawing
                // cache hold the image at its intrinsic size instead of the row's current size.
                immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image.getMeasuredHeight());
                immaginePhoto.image.buildDrawingCache(true);
                Bitmap b = Bitmap.createBitmap(immaginePhoto.image.getDrawingCache());
                immaginePhoto.image.setDrawingCacheEnabled(false);
                // Controlla l'orientamento dell'immagine originale e crea la thumbnail
                Bitmap squareBitmap = null;
                int width = b.getWidth();
                int height = b.getHeight();
                // Crops the centred square; for example, 400x300 gives x = 200 - 150 = 50 and a
                // 300x300 square, and 300x400 gives y = 50 and a 300x300 square.
                if (width >= height)
                {
                    squareBitmap =   Bitmap.createBitmap(     b,
                            b.getWidth()/2 - (b.getHeight()/2),
                            0,
                            b.getHeight(),
                            b.getHeight());
                }else
                {
                    squareBitmap = Bitmap.createBitmap(      b,
                            0,
                            b.getHeight()/2- (b.getWidth()/2),
                            b.getWidth(),
                            b.getWidth());
                }

                // Scales the square to 200x200 without filtering; this is the image that gets
                // uploaded.
                thumbnail2 = Bitmap.createScaledBitmap(squareBitmap, 200, 200, false);
                // Crea l'immagine e la salva
                mediaStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ),
                        "CameraDemo"
                );
                // A failed mkdirs is only logged; the write below would then fail and be ignored,
                // while uploadPath still points at the file.
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("CameraDemo", "failed to create directory");
                    }
                }
                // The thumbnail name is fixed, so each capture overwrites the previous one at the
                // same path.
                File fileThumb = new File(mediaStorageDir,"resizeOk.jpg");
                uploadPath = fileThumb.getPath();
                // Any write error is swallowed, which leaves uploadPath set even if the file was
                // not written.
                try{
                    FileOutputStream out3 = new FileOutputStream(fileThumb);
                    thumbnail2.compress(Bitmap.CompressFormat.JPEG, 100, out3);
                    out3.flush();
                    out3.close();
                    b.recycle();
                    thumbnail2.recycle();
                }catch(Exception e){
                }
            }else
            {
                immaginePhoto.image.setImageURI(mImageCaptureUri);
                immaginePhoto.image.setDrawingCacheEnabled(true);
                immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image.getMeasuredHeight());
                immaginePhoto.image.buildDrawingCache(true);
                Bitmap btm = null;
                try {
                    // If reading the bitmap throws IOException, btm stays null and the getWidth
                    // call below throws NullPointerException.
                    btm = MediaStore.Images.Media.getBitmap(this.getApplicationContext().getContentResolver(),
                            mImageCaptureUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                immaginePhoto.image.setDrawingCacheEnabled(false);
                // Controlla l'orientamento dell'immagine originale e crea la thumbnail
                Bitmap squareBitmap = null;
                int width = btm.getWidth();
                int height = btm.getHeight();
                // Same centred-square crop as the branch above; for example, 4000x3000 gives x =
                // 2000 - 1500 = 500 and a 3000x3000 square.
                if (width >= height)
                {
                    squareBitmap =   Bitmap.createBitmap(     btm,
                            btm.getWidth()/2 - (btm.getHeight()/2),
                            0,
                            btm.getHeight(),
                            btm.getHeight());
                }else
                {
                    squareBitmap = Bitmap.createBitmap(      btm,
                            0,
                            btm.getHeight()/2- (btm.getWidth()/2),
                            btm.getWidth(),
                            btm.getWidth());
                }
                Bitmap outBitmap = null;
                // A 90-degree rotation is applied only when the original is wider than it is tall;
                // portrait captures keep the square as cropped.
                Matrix m = new Matrix();
                m.postRotate(90);
                if (btm.getWidth()>btm.getHeight())
                {
                    outBitmap = Bitmap.createBitmap( squareBitmap,
                            0,
                            0,
                            squareBitmap.getWidth(),
                            squareBitmap.getHeight(),
                            m,
                            true);
                }else
                {
                    outBitmap = squareBitmap;
                }

                // Shows the cropped and rotated square in the photo row right away, before the
                // thumbnail is saved.
                immaginePhoto.image.setImageBitmap(outBitmap);
                mediaStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ),
                        "CameraDemo"
                );
                // Scales the rotated square to 200x200 and saves it under the same fixed name as
                // below API 24.
                thumbnail2 = Bitmap.createScaledBitmap(outBitmap, 200, 200, false);
                // Crea l'immagine e la salva
                File fileThumb = new File(mediaStorageDir,"resizeOk.jpg");
                uploadPath = fileThumb.getPath();
                try{
                    FileOutputStream out3 = new FileOutputStream(fileThumb);
                    thumbnail2.compress(Bitmap.CompressFormat.JPEG, 100, out3);
                    out3.flush();
                    out3.close();
                    btm.recycle();
                    thumbnail2.recycle();
                }catch(Exception e){
                }
            }
        }
        // Editor results are handled for any non-null returned intent, whatever the request or
        // result code; which field changes depends only on which extras are present.
        if (intent != null)
        {
            // An additional-field editor returns "additional" = "1" and the new value in "data";
            // the value goes into the row's field and into the matching entry by key in both the
            // row's profile list and aRelatoreBio's list.
            if ("1".equals(intent.getStringExtra("additional")))
            {
                CellaTabella cell = new CellaTabella();
                // Relies on cellaposition still holding the row that opened the editor; no other
                // row can be tapped while the editor screen is in front.
                cell = listaCelle.get(cellaposition);
                cell.getField().setValues(intent.getStringExtra("data"));
                ArrayList<AdditionalField> sourceCellList = new ArrayList<AdditionalField>();
                sourceCellList = (ArrayList<AdditionalField>) cell.getRelatorebio().getAdditionalFields();
                AdditionalField sourceadditionalField = new AdditionalField();
                // Matches by key and stops at the first match, so the profile list is expected to
                // hold each key once.
                for (int r =0; r<sourceCellList.size();r++) {
                    sourceadditionalField = new AdditionalField();
                    sourceadditionalField = sourceCellList.get(r);
                    if (sourceadditionalField.getKey().equals(cell.getField().getKey())) {
                        ((AdditionalField) cell.getRelatorebio().getAdditionalFields().get(r)).setValues(intent.getStringExtra("data"));
                        ((AdditionalField) aRelatoreBio.getAdditionalFields().get(r)).setValues(intent.getStringExtra("data"));
                        break;
                    }
                }
                listaCelle.set(cellaposition, cell);
                // Redraws so the row shows the new value, including the date and option formatting
                // done in getView.
                adapter.notifyDataSetChanged();
            }else{
                // Each extra below is tested on its own, so one result could set several fields;
                // some branches redraw through the adapter, others write straight into the
                // remembered TextView of that row type.
                if (intent.getStringExtra("gg")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setGoogle(intent.getStringExtra("gg"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("tel")!=null)
                {
                    CellaTabella bio = new CellaTabella();
                    bio = listaCelle.get(cellaposition);
                    bio.getRelatorebio().setTelefono(intent.getStringExtra("tel"));
                    // telField was set by getView when the tel row that opened the editor was
                    // drawn, so it is not null on this path.
                    telField.setText(intent.getStringExtra("tel"));
                }
                if (intent.getStringExtra("cell")!=null)
                {
                    CellaTabella bio52 = new CellaTabella();
                    bio52 = listaCelle.get(cellaposition);
                    bio52.getRelatorebio().setCellulare(intent.getStringExtra("cell"));
                    cellField.setText(intent.getStringExtra("cell"));
                }
                if (intent.getStringExtra("ln")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setLinkedin(intent.getStringExtra("ln"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("fb")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setFacebook(intent.getStringExtra("fb"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("tw")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setTwitter(intent.getStringExtra("tw"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("mail")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setMail(intent.getStringExtra("mail"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("web")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setWeb(intent.getStringExtra("web"));
                    adapter.notifyDataSetChanged();
                }
                if (intent.getStringExtra("bio")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setInfo(intent.getStringExtra("bio"));
                    // Biography text is stored in the profile's info field and sent as the "about"
                    // part.
                    bioField.setText(intent.getStringExtra("bio"));
                }
                if (intent.getStringExtra("paese")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setPaese(intent.getStringExtra("paese"));
                    countryField.setText(intent.getStringExtra("paese"));
                }
                if (intent.getStringExtra("mail_address")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setMail_address(intent.getStringExtra("mail_address"));
                    mailadField.setText(intent.getStringExtra("mail_address"));
                }
                if (intent.getStringExtra("citta")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setCitta(intent.getStringExtra("citta"));
                    cityField.setText(intent.getStringExtra("citta"));
                }
                if (intent.getStringExtra("azienda")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setNomeazienda(intent.getStringExtra("azienda"));
                    companyField.setText(intent.getStringExtra("azienda"));
                }
                if (intent.getStringExtra("name")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setName(intent.getStringExtra("name"));
                    nameField.setText(intent.getStringExtra("name"));
                }
                if (intent.getStringExtra("cognome")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setSurname(intent.getStringExtra("cognome"));
                    surnameField.setText(intent.getStringExtra("cognome"));
                }
                if (intent.getStringExtra("ruolo")!=null)
                {
                    CellaTabella aCella228 = new CellaTabella();
                    aCella228 = listaCelle.get(cellaposition);
                    aCella228.getRelatorebio().setRuoloazienda(intent.getStringExtra("ruolo"));
                    roleField.setText(intent.getStringExtra("ruolo"));
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // Home does not return here, so after onBackPressed the remaining id checks run and the
        // call falls through to the superclass.
        if(id == android.R.id.home)
        {
            onBackPressed();
        }
        // Save: first checks required additional fields, then name and surname, and only when all
        // pass shows a progress dialog and starts SendigData.
        if (id == R.id.action_save) {
            String punto = "";
            Configurazione configurazione = ((GlobalClass) context).getConfigurazione();
            int i;
            // Labelled loop: for each configured key it looks for rows whose field has that key;
            // the first required empty value sets punto to "1" and "break data" leaves both loops
            // at once.
            data:  for (i=0; i<configurazione.getAdditionalFields().size();i++) {
                String addkey = ((AdditionalField) configurazione.getAdditionalFields().get(i)).getKey();
                for (int g =0 ; g<listaCelle.size()  ;g++){
                    AdditionalField myfield = new AdditionalField();
                    if (listaCelle.get(g).getField()!=null)
                    {
                        final AdditionalField adionalfield = listaCelle.get(g).getField();
                        if (adionalfield.getKey().equals(addkey)) {
                            // Date-mode values are parsed with the same yyyy-MM-dd pattern used to
                            // write them; an empty or unparsable value leaves myDate null and
                            // counts as missing when the field is required.
                            if (adionalfield.getMode().equals("data"))
                            {
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                String myDate = null;
                                try {
                                    date = inputFormat.parse(adionalfield.getValues());
                                    myDate = outputFormat.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                if (myDate!=null)
                                {
                                    if (myDate.equals("")&&adionalfield.getRequired().equals("1"))
                                    {
                                        punto = "1";
                                        break data;
                                    }
                                }else
                                {
                                    if (adionalfield.getRequired().equals("1"))
                                    {
                                        punto = "1";
                                        break data;
                                    }
                                }

                            }else{
                                // Non-date fields: an empty required value stops the check with
                                // "1"; any other value sets "0", which a later field may still
                                // change.
                                if (adionalfield.getValues().equals(""))
                                {
                                    if (adionalfield.getRequired().equals("1"))
                                    {
                                        punto = "1";
                                        break data;
                                    }else{
                                        punto = "0";
                                    }
                                }else{
                                    punto = "0";
                                }
                            }
                        }
                    }
                }
            }
           // Saving needs a non-empty name, a non-empty surname and no missing required additional
           // field; otherwise a localized alert titled with the reason is shown.
           if (!aRelatoreBio.getName().equals("")&&!aRelatoreBio.getSurname().equals("")&&!punto.equals("1"))
            {
                dialog = ProgressDialog.show(this, "Loading...", "Please wait...", true);
                new SendigData().execute();
            }else
            {
                String lingua = "en";
                // The language is the first two letters of the locale string, for example "it_IT"
                // gives "it"; languages with no text below fall back to English.
                String lang = getResources().getConfiguration().locale.toString();
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                String noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Completa tutti i campi obbligatori";
                }
                if (lingua.equals("es")) {
                    noTeam = "Por favor, rellene todos los campos obligatorios";
                }
                if (lingua.equals("en")) {
                    noTeam = "Please complete all required fields";
                }
                if (lingua.equals("de")) {
                    noTeam = "Bitte f\u00fcllen Sie alle Pflichtfelder aus.";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Veuillez remplir tous les champs obligatoires";
                }
                if (noTeam == null) {
                    noTeam = "Please complete all required fields";
                }

                // The alert carries its text in the title with an empty message, and its single
                // button only closes it.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setMessage("");
                builder2.setTitle(noTeam);
                builder2.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });
                AlertDialog alert21 = builder2.create();
                alert21.show();
            }
            return true;
        }
        // The send item is consumed without any action.
        if (id == R.id.action_send) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Background save: posts the form to the update or create endpoint depending on inserimento,
     * stores the raw reply in responseInsert, then reloads the logged-in attendee's record through
     * the attendee parser.
     */
    class SendigData extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            final GlobalClass globalVariable = (GlobalClass) context;
            String codNumEvento = globalVariable.getCodiceEvento();
            String eventTitle = globalVariable.getCodTitEvento();
            String lingua = globalVariable.getLanguage();
            if (!inserimento){
                // Both calls pass listaCelle and aRelatoreBio; uploadPath is null unless a photo
                // was captured, in which case the thumbnail is attached.
                responseInsert = uploadFileToServer(uploadPath,"https://manage.eventhub.example/profile/api/update",listaCelle, aRelatoreBio);
            }else{
                responseInsert = uploadFileToServer(uploadPath,"https://manage.eventhub.example/profile/api/create",listaCelle,aRelatoreBio);
            }
            AttendeesParser parserzq = new AttendeesParser();
            try {
                String attendeeID = "";
                // The second assignment wins, so the attendee search uses getUser(); when there is
                // no login data the query searches for an empty string.
                logData gogoId = globalVariable.getLogData(context);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                String auth = settings.getString("authentication","");
                if (gogoId!=null)
                {
                    attendeeID = gogoId.getGogoId();
                    attendeeID = gogoId.getUser();
                }
                // Asks for the first page with a limit of one result for this event and language,
                // filtered by attendeeID.
                String url = "https://manage.eventhub.example/xml/attendee_research.xml?event_id="+globalVariable.getCodNumEvento()+"&lang=" +globalVariable.getLanguage()+"&page=1&limit=1&q="+attendeeID;
                parserzq.caricaOrdinata(url, onLine, getApplicationContext(),attendeeID);
                Log.v("fine parse parse", "attendees");
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
// Always returns true; the outcome travels in responseInsert instead.
return true;
        }
        @Override
        protected void onPostExecute(Object result)
        {
            // Closes the progress dialog opened by the save button before the result dialog
            // appears.
            dialog.dismiss();
            JSONObject jsonObject = null;
            String status ="Fail";
            // The markers "error" and "outofmemoryerror" are not JSON, so they leave jsonObject
            // null and the outcome becomes Fail.
            try {
                 jsonObject = new JSONObject(responseInsert);
                Log.d("My App", jsonObject.toString());
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + jsonObject + "\"");
            }
            try {
                if (jsonObject!=null)
                {
                    // Only a "status" of "success" counts as success; any other value, or a
                    // missing key that makes getString throw, ends as Fail.
                    status = jsonObject.getString("status");
                    if (status.equals("success"))
                    {
                        status = "Success";
                    }
                }else{
                    status = "Fail";
                }
            } catch (JSONException e) {
                status = "Fail";
            }
            String msg = "";
            try {
                if (jsonObject!=null)
                {
                    msg = jsonObject.getString("msg");
                }
            } catch (JSONException e) {
                msg = "";
            }
            String lingua = "en";
            // Same two-letter language rule as the save check, with English as the fallback.
            String lang = getResources().getConfiguration().locale.toString();
            if (lang != null) {
                if (!lang.equals("")) {
                    lingua = lang.substring(0, 2);
                }
            }

            String noTeam = null;
            // Picks a localized success or failure title; there is no separate message text.
            if (status.equals("Success"))
            {
                if (lingua.equals("it")) {
                    noTeam = "Salvataggio completato con successo";
                }
                if (lingua.equals("es")) {
                    noTeam = "Salvados con \u00e9xito";
                }
                if (lingua.equals("en")) {
                    noTeam = "Successfully saved";
                }
                if (lingua.equals("de")) {
                    noTeam = "Erfolgreich gespeichert";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Sauvegard\u00e9e avec succ\u00e8s";
                }
                if (noTeam == null) {
                    noTeam = "Successfully saved";
                }
            }else
            {
                if (lingua.equals("it")) {
                    noTeam = "Oops, qualcosa \u00e8 andato storto";
                }
                if (lingua.equals("es")) {
                    noTeam = "Oops, algo sali\u00f3 mal.";
                }
                if (lingua.equals("en")) {
                    noTeam = "Oops, something went wrong.";
                }
                if (lingua.equals("de")) {
                    noTeam = "Hoppla, irgendwas ist schief gelaufen.";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Oups, quelque chose a mal tourn\u00e9.";
                }
                if (noTeam == null) {
                    noTeam = "Oops, something went wrong.";
                }
            }
            AlertDialog.Builder builder2 = new AlertDialog.Builder(VistaRegistrazione.this);
            builder2.setMessage("");
            builder2.setTitle(noTeam);
            // Pressing Ok leaves the screen through onBackPressed whether the save worked or not.
            builder2.setNegativeButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            VistaRegistrazione.this.onBackPressed();
                        }
                    });
            AlertDialog alert21 = builder2.create();
            alert21.show();

        }
    }
    /**
     * Writes a multipart/form-data POST by hand: token, "a" (update only), "e",
     * meeting_availability when set, the fixed profile fields, one additional_fields[key] part per
     * configured field, and the photo when path is not null; returns the reply body, or "error" on
     * any failure.
     */
    static public String uploadFileToServer(String path,String myUrl,List<CellaTabella> lista, RelatoreBio rel) {
        final GlobalClass globalVariable = (GlobalClass) context;
        // For a new profile cella is null, so one is created around rel; all profile fields below
        // are read from cella's RelatoreBio, which matches rel in the flows shown because
        // creaListaCelle makes aRelatoreBio the cell's own object.
        if (cella == null)
        {
            cella = new CellaTabella();
            cella.setRelatorebio(rel);
        }
        String responseFromServer = "error";
        String urlString = myUrl;
        FileInputStream fileInputStream;
        DataOutputStream outputStream;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        // 1024 is used both as the chunk size for streaming and as the largest buffer for reading
        // the photo.
        int bytesRead, bytesAvailable, bufferSize, maxBufferSize = 1024;
        byte[] buffer;
        try {
            // A path that points to a missing file throws here, which the outer catch turns into
            // "error".
            if (path != null) {
                fileInputStream = new FileInputStream(new File(path));
            } else {
                fileInputStream = null;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked streaming lets the body be sent without knowing its total length first.
            conn.setChunkedStreamingMode(maxBufferSize);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            outputStream = new DataOutputStream(conn.getOutputStream());
            // Each part follows the same pattern: a boundary line, Content-Disposition,
            // Content-Type, Content-Length, a blank line, the value, CRLF; the next boundary line
            // both closes this part and opens the next.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            String token = globalVariable.getToken_evento();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"token\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            // writeBytes keeps only the low byte of each char, so parts written with it send one
            // byte per character and give their length in characters; the name-like parts below
            // use UTF-8 bytes and byte counts instead.
            outputStream.writeBytes("Content-Length: " + token.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(token + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            // Update only: the profile code is split on "a" and element [1] is sent, for example
            // "a123" becomes "123"; a code with nothing after its first "a" throws
            // ArrayIndexOutOfBoundsException, which the outer catch turns into "error".
            if (inserimento==false)
            {
                RelatoreBio profile =   rel;
                String codgogo = profile.getCodrelgogo();
                String codgogo2 = codgogo.split("a")[1];
                outputStream.writeBytes("Content-Disposition: form-data; name=\"a\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
                outputStream.writeBytes("Content-Length: " + codgogo2.length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(codgogo2+ lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }

            String codNumEvento = globalVariable.getCodNumEvento();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"e\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + codNumEvento.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(codNumEvento+ lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            // The meeting part is sent only when a status has been stored globally, which the
            // meeting switch row in getView does.
            if (globalVariable.getMeetingStatus()!=null)
            {
                outputStream.writeBytes("Content-Disposition: form-data; name=\"meeting_availability\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
                outputStream.writeBytes("Content-Length: " + globalVariable.getMeetingStatus().length() + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(globalVariable.getMeetingStatus()+ lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }

            String name = cella.getRelatorebio().getName();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"name\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            // The length is a byte count in UTF-8, for example "José" is 4 characters but 5 bytes,
            // and the value is written as those same UTF-8 bytes.
            outputStream.writeBytes("Content-Length: " + name.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((name+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String surname = cella.getRelatorebio().getSurname();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"surname\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + surname.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((surname+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String company_role = cella.getRelatorebio().getRuoloazienda();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"company_role\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + company_role.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((company_role+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String company = cella.getRelatorebio().getNomeazienda();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"company\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + company.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((company+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String city = cella.getRelatorebio().getCitta();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"city\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + city.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((city+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String about = cella.getRelatorebio().getInfo();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"about\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + about.getBytes("UTF-8").length + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.write((about+ lineEnd).getBytes("UTF-8"));
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String cellular_phone = cella.getRelatorebio().getCellulare();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"cellular_phone\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            // Phone, web and social-link parts go through writeBytes, so the character count
            // matches the bytes only for single-byte text.
            outputStream.writeBytes("Content-Length: " + cellular_phone.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(cellular_phone+ lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String phone = cella.getRelatorebio().getTelefono();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"phone\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + phone.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(phone + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String website = cella.getRelatorebio().getWeb();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"website\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + website.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(website+ lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String twitter = cella.getRelatorebio().getTwitter();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"twitter\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + twitter.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twitter+ lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String facebook = cella.getRelatorebio().getFacebook();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"facebook\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + facebook.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(facebook+ lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String linkedin = cella.getRelatorebio().getLinkedin();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"linkedin\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + linkedin.length() + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(linkedin + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);

            String google = cella.getRelatorebio().getGoogle();
            outputStream.writeBytes("Content-Disposition: form-data; name=\"googleplus\"" + lineEnd);
            outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
            outputStream.writeBytes("Content-Length: " + google.length() + lineEnd);            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(google + lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            GlobalClass globalEvento = (GlobalClass) context;
            Configurazione conf =globalEvento.getConfigurazione();
            int i;
            // One part per configured field in configuration order; the value comes from the first
            // row whose field has the same key, and is an empty string when no row matches.
            for (i=0; i<conf.getAdditionalFields().size();i++) {
                String addkey = ((AdditionalField) conf.getAdditionalFields().get(i)).getKey();
                String addvalue = "";
                for (int g =0 ; g<lista.size();g++){
                    AdditionalField myfield = new AdditionalField();
                    if (lista.get(g).getField()!=null)
                    {
                        final AdditionalField adionalfield = lista.get(g).getField();
                        if (adionalfield.getKey().equals(addkey)) {
                            // Date values are parsed and reformatted as yyyy-MM-dd; an unparsable
                            // or empty value is sent as an empty string.
                            if (adionalfield.getMode().equals("data")) {
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                String outputDateStr = null;
                                try {
                                    date = inputFormat.parse(adionalfield.getValues());
                                    outputDateStr = outputFormat.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                if (outputDateStr != null) {
                                    addvalue = outputDateStr;
                                } else {
                                    addvalue = "";
                                }
                            } else {
                                addvalue = adionalfield.getValues();
                            }
                            break;
                        }
                    }
                }
                String Typeadditional="Content-Disposition: form-data; name=\"" +addkey+"\"" + lineEnd;
                // The part name wraps the key in brackets, for example key "diet" becomes
                // "additional_fields[diet]".
                outputStream.writeBytes("Content-Disposition: form-data; name=\"additional_fields["+addkey+"]\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain;charset=UTF-8"+ lineEnd);
                outputStream.writeBytes("Content-Length: " + addvalue.getBytes("UTF-8").length + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.write((addvalue+ lineEnd).getBytes("UTF-8"));
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            }
            // fileInputStream was opened at the top whenever path is not null, so it is ready
            // here.
            if (path!=null)
            {
                outputStream.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + "Uploaded_file.jpg" + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: image/jpg" + lineEnd);
                outputStream.writeBytes(lineEnd);
                // available() is used as the bytes still to read, and each pass moves at most
                // 1024; for example, a 2500-byte file goes out as 1024, 1024 and 452.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                System.out.println("Image length " + bytesAvailable);
                try {
                    while (bytesRead > 0) {
                        try {
                            outputStream.write(buffer, 0, bufferSize);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            responseFromServer = "outofmemoryerror";
                            return responseFromServer;
                        }
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseFromServer = "error";
                    return responseFromServer;
                }
            }
            // The body ends with a CRLF and the closing delimiter "--*****--".
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            outputStream.flush();
            outputStream.close();
            // getResponseCode sends the request and waits for the status; for an error status
            // getInputStream throws IOException, which ends in "error".
            int serverResponseCode = conn.getResponseCode();
            String serverResponseMessage = conn.getResponseMessage();
            System.out.println("Server Response Code  " + serverResponseCode);
            System.out.println("Server Response Message " + serverResponseMessage);
            conn.getInputStream();
            InputStream input = conn.getInputStream();
            StringBuffer buffer2 = new StringBuffer();
            // Reads the reply one byte at a time until end of stream, turning each byte into one
            // char, so only single-byte text comes through unchanged.
            for (; ; ) {
                int ch = input.read();
                if (ch == -1)
                    break;
                buffer2.append((char) ch);
            }
            responseFromServer = buffer2.toString();
            System.out.println("response string is" + responseFromServer);
        } catch (Exception e) {
            System.out.println("Send file Exception" + e.getMessage());
            e.printStackTrace();
            responseFromServer = "error";
        }
        return responseFromServer;
    }
    /**
     * Appends key=value pieces for the profile code suffix, event number, token, name and surname
     * into sb, using the same split-on-"a" rule as uploadFileToServer, and returns null.
     */
    private String SaveProfile() throws IOException {
        StringBuilder sb = new StringBuilder();
        final GlobalClass globalEvento = (GlobalClass) context;
        RelatoreBio rel = globalEvento.getMyProfile();
        String codgogo = rel.getCodrelgogo();
        String codgogo2 = codgogo.split("a")[1];
        sb.append("a");
        sb.append("=");
        sb.append(codgogo2);
        sb.append("e");
        sb.append("=");
        sb.append(globalEvento.getCodNumEvento());
        sb.append("token");
        sb.append("=");
        sb.append(globalEvento.getToken_evento());
        sb.append("name");
        sb.append("=");
        sb.append(cella.getRelatorebio().getName());
        sb.append("surname");
        sb.append("=");
        sb.append(cella.getRelatorebio().getSurname());
        return null;
    }

    /**
     * Only the photo row reacts to a list tap; text rows open their editors through the click
     * listeners set on their value views in getView.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (listaCelle.get(position).getTipoCella().equals("immagine")) {
            takePicture();
        }
    }

    public void takePicture() {
        // Replaces the VM policy with one that detects nothing, so no StrictMode VM check fires
        // when the capture Uri is handed to the camera app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        count++;
        String file = Integer.toString(count);
        // Each capture goes to the external storage root as photoN.jpg, with N taken from count.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo" + file + ".jpg");
        System.out.println("file>>>>>" + photo);
        mImageCaptureUri = Uri.fromFile(photo);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            String applicationId = this.getPackageName();
            // From API 24 a content Uri from FileProvider is sent instead of a file Uri; the
            // authority used here is the package name, which must match a declared provider.
            mImageCaptureUri = FileProvider.getUriForFile(this, applicationId, photo);
            System.out.println("File URI>>>>>" + mImageCaptureUri);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // Request code 100 is what onActivityResult checks before it builds and saves the
        // thumbnail.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Adapter that draws every row from listaCelle by position and type; it ignores convertView
     * and inflates a new row on every call, so the activity's field references always point at the
     * newest view.
     */
    class TabellaAdapter extends BaseAdapter
    {
        DisplayImageOptions optionsrel;
        /**
         * Filled through addCella; only getCount and getItem read it.
         */
        private ArrayList mData = new ArrayList();
        ImageLoadingListener caricaImageRelListener = new VistaRegistrazione.CaricaImmagineRel();
        protected ImageLoader imageLoader2 = ImageLoader.getInstance();
        private TreeSet mSeparatorsSet = new TreeSet();
        private LayoutInflater mInflater;
        public TabellaAdapter(Context context)
        {
            // The constructor's context argument is not used; the inflater comes from the
            // activity's own system service.
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void addCella(final CellaTabella item) {
            mData.add(item);
            // Notifies after every single add, so the list may redraw once per row while
            // FillDataTask fills it.
            notifyDataSetChanged();
        }
        public int getViewTypeCount() {
            // One view type per row; creaListaCelle always builds at least ten rows, so the value
            // is positive by the time the adapter exists.
            return TYPE_MAX_COUNT ;
        }
        public int getCount() {
            return mData.size();
        }
        public Object getItem(int position) {
            return mData.get(position);
        }
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * For each row: inflate the layout for its type and remember the value view in the
         * matching activity field, then fill in the value, a localized label in the theme color,
         * and a click handler that records the position and opens an editor or picker.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            // Rebuilt on every call with the polygon drawable as placeholder, empty-Uri and
            // failure image for the photo row.
            optionsrel = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.poligono) // resource or drawable
                    .showImageForEmptyUri(R.drawable.poligono) // resource or drawable
                    .showImageOnFail(R.drawable.poligono) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            // Reads from listaCelle rather than mData; the two lists hold the same rows because
            // FillDataTask copied one into the other.
            final CellaTabella aCella = listaCelle.get(position);
            final RelatoreBio bio = aCella.getRelatorebio();
            String type = listaCelle.get(position).getTipoCella();
            System.out.println("getView " + position + " " + null + " type = " + type);
            VistaRegistrazione.ViewHolder holder = new VistaRegistrazione.ViewHolder();
            View rowView = null;
            String lingua = "en";
            // Two-letter language taken from the locale string, for example "fr_FR" gives "fr";
            // English is the default.
            String lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
            if (lang != null) {
                if (!lang.equals("")) {
                    lingua = lang.substring(0, 2);
                }
            }
            String noTeam = null;
            if (type == "enablemeeting") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.privateareamaster_cella_enableedit, null);
                holder.textView = (TextView) rowView.findViewById(R.id.description);
                holder.switchC = (Switch) rowView.findViewById(R.id.switch1);
                rowView.setTag(holder);
                vName = holder;
            }
            if (type == "nome") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                nameField = holder.textView2;
                vName = holder;
            }
            if (type == "cognome") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                surnameField = holder.textView2;
                vName = holder;
            }
            if (type == "ruolo") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                roleField = holder.textView2;
                vName = holder;
            }
            if (type == "azienda") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                companyField = holder.textView2;
                vName = holder;
            }
            if (type == "citta") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                cityField = holder.textView2;
                vName = holder;
            }
            if (type == "paese") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                countryField = holder.textView2;
                vName = holder;
            }
            if (type == "mail_address") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                mailadField = holder.textView2;
                vName = holder;
            }
            // Keeps this holder in immaginePhoto so onActivityResult can draw the captured picture
            // into this row's image.
            if (type == "immagine") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_foto, null);
                holder.image = (ImageView) rowView.findViewById(R.id.logo);
                immaginePhoto = holder;
                holder.filtro = (ImageView) rowView.findViewById(R.id.filtro);
                rowView.setTag(holder);
            }
            if (type == "bio") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                bioField = holder.textView2;
                vName = holder;
            }
            // Spacer row type with an empty holder.
            if (type == "spaziod") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.cella_spazio, null);
                rowView.setTag(holder);
            }
            if (type == "cell") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                cellField = holder.textView2;
                vName = holder;
            }
            if (type == "tel") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                telField = holder.textView2;
                vName = holder;
            }
            if (type == "web") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                webField = holder.textView2;
                vName = holder;
            }
            if (type == "mail") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                vName = holder;
            }
            if (type == "additional") {
                holder = new VistaRegistrazione.ViewHolder();
                rowView = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) rowView.findViewById(R.id.label);
                holder.textView2 = (TextView) rowView.findViewById(R.id.editext);
                rowView.setTag(holder);
                vName = holder;
            }
            if (type == "enablemeeting") {
                // The switch starts from the profile's meeting flag and copies it into the global
                // meeting status; each tap flips that status between "1" and "0", and
                // uploadFileToServer sends it as meeting_availability.
                if (aCella.getRelatorebio().getMeetingAv().equals("1")) {
                    holder.switchC.setChecked(true);
                    globalVariable.setMeetingStatus("1");
                } else {
                    holder.switchC.setChecked(false);
                    globalVariable.setMeetingStatus("0");
                }
                holder.switchC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (globalVariable.getMeetingStatus().equals("1")) {
                            globalVariable.setMeetingStatus("0");
                        } else {
                            globalVariable.setMeetingStatus("1");
                        }
                    }
                });
            }
            if (type == "nome") {
                holder.textView2.setText(aCella.getRelatorebio().getName());
                // Using the position as the view id gives each value view a distinct id within the
                // list.
                holder.textView2.setId(position);
                // Opens EditFieldProfile with the field key and current value; cellaposition
                // records this row so onActivityResult can write the returned "name" extra back
                // into the profile.
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "name");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getName());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Nome";
                }
                if (lingua.equals("es")) {
                    noTeam = "Nombre";
                }
                if (lingua.equals("en")) {
                    noTeam = "Name";
                }
                if (lingua.equals("de")) {
                    noTeam = "Name";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Pr\u00e9nom";
                }
                if (noTeam == null) {
                    noTeam = "Name";
                }
                // Required rows get an asterisk after the label; creaListaCelle marks name and
                // surname as required.
                if (aCella.getRequired().equals("1")) {
                    holder.textView.setText(noTeam + "*");
                } else {
                    holder.textView.setText(noTeam);
                }

                // Labels use the theme color from GlobalClass.
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "cognome") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Cognome";
                }
                if (lingua.equals("es")) {
                    noTeam = "Apellido";
                }
                if (lingua.equals("en")) {
                    noTeam = "Surname";
                }
                if (lingua.equals("de")) {
                    noTeam = "Nachname";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Nom";
                }
                if (noTeam == null) {
                    noTeam = "Surname";
                }
                holder.textView2.setText(aCella.getRelatorebio().getSurname());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "cognome");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getSurname());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                // Surname is required as well, so its label normally ends with an asterisk.
                if (aCella.getRequired().equals("1")) {
                    holder.textView.setText(noTeam + "*");
                } else {
                    holder.textView.setText(noTeam);
                }
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "ruolo") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Ruolo";
                }
                if (lingua.equals("es")) {
                    noTeam = "Papel";
                }
                if (lingua.equals("en")) {
                    noTeam = "Role";
                }
                if (lingua.equals("de")) {
                    noTeam = "Rolle";
                }
                if (lingua.equals("fr")) {
                    noTeam = "R\u00f4le";
                }
                if (noTeam == null) {
                    noTeam = "Role";
                }
                holder.textView2.setText(aCella.getRelatorebio().getRuoloazienda());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "ruolo");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getRuoloazienda());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                // Role, company, city, country and biography labels never get an asterisk.
                holder.textView.setText(noTeam);
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "azienda") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Azienda";
                }
                if (lingua.equals("es")) {
                    noTeam = "Empresa";
                }
                if (lingua.equals("en")) {
                    noTeam = "Company";
                }
                if (lingua.equals("de")) {
                    noTeam = "Unternehmen";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Soci\u00e9t\u00e9";
                }
                if (noTeam == null) {
                    noTeam = "Company";
                }
                holder.textView2.setText(aCella.getRelatorebio().getNomeazienda());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "azienda");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getNomeazienda());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText(noTeam);
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "citta") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Citt\u00e0";
                }
                if (lingua.equals("es")) {
                    noTeam = "Ciutad";
                }
                if (lingua.equals("en")) {
                    noTeam = "City";
                }
                if (lingua.equals("de")) {
                    noTeam = "Stadt";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Ville";
                }
                if (noTeam == null) {
                    noTeam = "City";
                }
                holder.textView2.setText(aCella.getRelatorebio().getCitta());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "citta");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getCitta());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText(noTeam);
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "paese") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Paese";
                }
                if (lingua.equals("es")) {
                    noTeam = "Pa\u00eds";
                }
                if (lingua.equals("en")) {
                    noTeam = "Country";
                }
                if (lingua.equals("de")) {
                    noTeam = "Land";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Pays";
                }
                if (noTeam == null) {
                    noTeam = "Country";
                }
                holder.textView2.setText(aCella.getRelatorebio().getPaese());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "paese");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getPaese());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText(noTeam);
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "mail_address") {
                holder.textView2.setText(aCella.getRelatorebio().getMail_address());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "mail_address");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getMail_address());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                // The mail address row has a fixed "Mail" label with no translation.
                holder.textView.setText("Mail");
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "immagine") {
                // With no capture yet, the profile's server image is loaded when a URL exists and
                // the overlay is hidden; an empty URL leaves the overlay half transparent. After a
                // capture with a saved thumbnail path, the captured image is shown instead.
                if (mImageCaptureUri == null) {
                    StoredFiles fileSalvato = new StoredFiles();
                        if (bio.getUrl().equals("")) {
                            holder.filtro.setAlpha(0.5f);
                        } else {
                            // The listener argument is the result of the CaricaImmagineRel()
                            // method, which returns null.
                            imageLoader2.displayImage(bio.getUrl(), holder.image, optionsrel, CaricaImmagineRel());

                            holder.filtro.setAlpha(0.0f);
                        }
                } else {
                    if (uploadPath != null) {
                        immaginePhoto.image.setImageURI(mImageCaptureUri);
                        holder.filtro.setAlpha(0.0f);
                    }
                }
            }
            if (type == "bio") {
                lingua = "en";
                lang = getResources().getConfiguration().locale.toString();//Gets the.toString a locale object
                if (lang != null) {
                    if (!lang.equals("")) {
                        lingua = lang.substring(0, 2);
                    }
                }
                noTeam = null;
                if (lingua.equals("it")) {
                    noTeam = "Biografia";
                }
                if (lingua.equals("es")) {
                    noTeam = "Biography";
                }
                if (lingua.equals("en")) {
                    noTeam = "Biography";
                }
                if (lingua.equals("de")) {
                    noTeam = "Biografia";
                }
                if (lingua.equals("fr")) {
                    noTeam = "Biographie";
                }
                if (noTeam == null) {
                    noTeam = "Biography";
                }
                holder.textView2.setText(aCella.getRelatorebio().getInfo());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "bio");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getInfo());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText(noTeam);
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "tel") {
                holder.textView2.setText(aCella.getRelatorebio().getTelefono());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "tel");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getTelefono());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                // Tel and Cell rows also use fixed labels with no translation.
                holder.textView.setText("Tel");
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "cell") {
                holder.textView2.setText(aCella.getRelatorebio().getCellulare());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "cell");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getCellulare());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText("Cell");
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            if (type == "mail") {
                holder.textView2.setText(aCella.getRelatorebio().getMail());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context2 = getBaseContext();
                        cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                        cnlIntent.putExtra("field", "mail");
                        cnlIntent.putExtra("messaggio", aCella.getRelatorebio().getMail());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);
                    }
                });
                holder.textView.setText("Mail");
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            // Shows the profile's value for the entry whose key matches this row's field; date
            // values stored as yyyy-MM-dd are shown as dd/MM/yy, and an unparsable date sets null,
            // which shows an empty field.
            if (type == "additional") {
                if (aCella.getRelatorebio().getAdditionalFields()!=null)
                {
                    ArrayList<AdditionalField> sourceCellList = new ArrayList<AdditionalField>();
                    sourceCellList = (ArrayList<AdditionalField>) aCella.getRelatorebio().getAdditionalFields();
                    AdditionalField sourceadditionalField = new AdditionalField();
                    for (int r =0; r<sourceCellList.size();r++) {
                        sourceadditionalField = new AdditionalField();
                        sourceadditionalField = sourceCellList.get(r);
                        if (sourceadditionalField.getKey().equals(aCella.getField().getKey())) {
                            if (sourceadditionalField.getMode().equals("data"))
                            {
                                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yy");
                                Date date = null;
                                String outputDateStr = null;
                                try {
                                    date = inputFormat.parse(sourceadditionalField.getValues());
                                    outputDateStr = outputFormat.format(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                holder.textView2.setText(outputDateStr);

                            }else{
                                holder.textView2.setText(sourceadditionalField.getValues());
                            }
                            break;
                        }
                    }
                }else{
                    holder.textView2.setText("");
                }
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)

                    {
                        // Text mode opens the editor with the field's label and its current value;
                        // the editor's answer comes back through the "additional" branch of
                        // onActivityResult.
                        if(aCella.getField().getMode().equals("text")){
                            Context context2 = getBaseContext();
                            cnlIntent = new Intent(context2, EditFieldProfile.class); // il transfer
                            cnlIntent.putExtra("field", aCella.getField().getLabel());
                            cnlIntent.putExtra("addit", "additional");
                            cnlIntent.putExtra("messaggio", aCella.getField().getValues());
                            cellaposition = position;
                            startActivityForResult(cnlIntent, 0);
                        }else{
                            // Date mode opens a picker that starts at today's date; the choice is
                            // stored as yyyy-MM-dd in the row's field and in the matching entry of
                            // both profile lists, then the list is redrawn.
                            if(aCella.getField().getMode().equals("data")){
                                mDateSetListener =
                                        new DatePickerDialog.OnDateSetListener() {
                                            public void onDateSet(DatePicker view, int year,
                                                                  int monthOfYear, int dayOfMonth) {
                                                // Date takes the year minus 1900 and a zero-based
                                                // month, which is what DatePicker returns from
                                                // getMonth.
                                                Date date = new Date(view.getYear() - 1900, view.getMonth(), view.getDayOfMonth());
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                String formattedDate=dateFormat.format(date);
                                                CellaTabella cella = new CellaTabella();
                                                cella = listaCelle.get(position);
                                                cella.getField().setValues(formattedDate);
                                                ArrayList<AdditionalField> sourceCellList = new ArrayList<AdditionalField>();
                                                sourceCellList = (ArrayList<AdditionalField>) cella.getRelatorebio().getAdditionalFields();
                                                AdditionalField sourceadditionalField = new AdditionalField();
                                                for (int r =0; r<sourceCellList.size();r++) {
                                                    sourceadditionalField = new AdditionalField();
                                                    sourceadditionalField = sourceCellList.get(r);
                                                    if (sourceadditionalField.getKey().equals(cella.getField().getKey())) {
                                                        ((AdditionalField) cella.getRelatorebio().getAdditionalFields().get(r)).setValues(formattedDate);
                                                        ((AdditionalField) aRelatoreBio.getAdditionalFields().get(r)).setValues(formattedDate);
                                                        break;
                                                    }
                                                }
                                                listaCelle.set(position, cella);
                                                adapter.notifyDataSetChanged();
                                            }
                                        };
                                final Calendar c = Calendar.getInstance();
                                int yy = c.get(Calendar.YEAR);
                                int mm = c.get(Calendar.MONTH);
                                int dd = c.get(Calendar.DAY_OF_MONTH);
                                DatePickerDialog dialog = new DatePickerDialog(
                                        VistaRegistrazione.this,
                                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                                        mDateSetListener,
                                        yy, mm, dd);
                                // A fully transparent window background leaves only the picker
                                // itself visible.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                                dialog.show();
                            }
                            // Select mode copies the configuration entry with the same key, splits
                            // its valuesconf on commas for the choices, for example "A,B,C" gives
                            // three options, and starts the picker on the first one.
                            if (aCella.getField().getMode().equals("select"))
                            {
                                MyOptionsPickerView pvOptions = new MyOptionsPickerView(VistaRegistrazione.this);
                                ArrayList<AdditionalField> sourceCellList = new ArrayList<AdditionalField>();
                                sourceCellList = (ArrayList<AdditionalField>) globalVariable.getConfigurazione().getAdditionalFields();
                                AdditionalField sourceadditionalField = new AdditionalField();
                                AdditionalField source = new AdditionalField();
                                for (int r =0; r<sourceCellList.size();r++) {
                                    source = new AdditionalField();
                                    source = sourceCellList.get(r);
                                    if (source.getKey().equals(aCella.getField().getKey())) {
                                        sourceadditionalField.setValues(source.getValues());
                                        sourceadditionalField.setField(source.getField());
                                        sourceadditionalField.setMode(source.getMode());
                                        sourceadditionalField.setSearchable(source.getSearchable());

                                        sourceadditionalField.setRequired(source.getRequired());

                                        sourceadditionalField.setKey(source.getKey());

                                        sourceadditionalField.setLabel(source.getLabel());

                                        sourceadditionalField.setPos(source.getPos());

                                        sourceadditionalField.setValuesconf(source.getValuesconf());
                                        break;
                                    }
                                }
                                // Choices are split on "," with no trimming, so spaces after
                                // commas stay part of the option text.
                                List<String> lista_int = Arrays.asList(sourceadditionalField.getValuesconf().split(","));
                                final ArrayList<String> items = new ArrayList<String>(lista_int);
                                pvOptions.setPicker( items );
                                pvOptions.setCancelButtonText("Cancel");
                                pvOptions.setSubmitButtonText("Ok");
                                pvOptions.setTitle(aCella.getField().getLabel());
                                pvOptions.setCyclic(false);
                                pvOptions.setSelectOptions(0);
                                pvOptions.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
                                    @Override
                                    public void onOptionsSelect(int options1, int option2, int options3) {
                                        CellaTabella cella = new CellaTabella();
                                        cella = listaCelle.get(position);
                                        // options1 is the chosen index into items; the value is
                                        // written to the row's field and to the matching entry in
                                        // both profile lists.
                                        cella.getField().setValues(items.get(options1));
                                        ArrayList<AdditionalField> sourceCellList = new ArrayList<AdditionalField>();
                                        sourceCellList = (ArrayList<AdditionalField>) cella.getRelatorebio().getAdditionalFields();
                                        AdditionalField sourceadditionalField = new AdditionalField();
                                        for (int r =0; r<sourceCellList.size();r++) {
                                            sourceadditionalField = new AdditionalField();
                                            sourceadditionalField = sourceCellList.get(r);
                                            if (sourceadditionalField.getKey().equals(cella.getField().getKey())) {
                                                ((AdditionalField) cella.getRelatorebio().getAdditionalFields().get(r)).setValues(items.get(options1));
                                                ((AdditionalField) aRelatoreBio.getAdditionalFields().get(r)).setValues(items.get(options1));
                                                break;
                                            }
                                        }
                                        listaCelle.set(position, cella);
                                        adapter.notifyDataSetChanged();
                                    }
                                });

                                pvOptions.show();
                                // Ends the click handler once the option picker is showing.
                                return;
                            }

                        }
                    }
                });
                // Additional rows get an asterisk when the configuration or the profile marks the
                // field as required.
                if (aCella.getRequired().equals("1")) {
                    holder.textView.setText(aCella.getField().getLabel()+"*");
                }else{
                    holder.textView.setText(aCella.getField().getLabel());
                }
                holder.textView.setTextColor(Color.rgb(globalVariable.getR(), globalVariable.getG(), globalVariable.getB()));
            }
            return rowView;
        }
    }
    /**
     * Returns null, so image loads started through it in getView run without a listener; it shares
     * its name with the listener class below.
     */
    public ImageLoadingListener CaricaImmagineRel() {
        return null;
    }
    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, then remembers the
     * URI in a synchronized list so later loads of the same image show without animation.
     */
    private class CaricaImmagineRel extends SimpleImageLoadingListener {
        final List<String> displayedImages =
                Collections.synchronizedList(new LinkedList<String>());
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
     * Per-row view references; which fields are set depends on the row type chosen in getView.
     */
    public static  class ViewHolder{
        public TextView nomeR;
        public TextView cognomeR;
        public TextView textView;
        ImageView sfondo;
        ImageView filtro;
        ImageView imageheader;
        public TextView textView2;
        Switch switchC;
        public TextView textView3;
        EditText editText;
        ImageView image;
    }
}
