/*
 * Shows one speaker's profile as a list of typed rows and lets the user edit it. The user can
 * replace the photo with a camera shot and edit each text field in a separate editor screen;
 * saving posts everything to the server as one multipart request. onCreate takes the speaker cell
 * from the launching intent and starts FillDataTask, whose onPostExecute calls creaListaCelle and
 * hands the rows to TabellaAdapter. getView binds each row, keeps its value view in a field such
 * as nameField, and on tap stores the row index in cellaposition before opening the editor;
 * onActivityResult writes the returned value into that row's bio and view. The save item runs
 * SendigData, which calls the static uploadFileToServer; that method reads the static cella and
 * context fields, so it depends on onCreate having set them.
 */
package com.torrovia.main.sento;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Rows come from the list adapter set by FillDataTask. onItemClick has an empty body, so taps are
 * handled by onListItemClick and by the listeners that getView attaches to each value view.
 */
public class PersonalAreaMasterEdit extends ListActivity implements AdapterView.OnItemClickListener {

    private TabellaAdapter adapter;
    /**
     * Progress dialog shared by the loading task and the save task; each task dismisses whichever
     * dialog was assigned here last, so starting a save while loading is still running replaces
     * the reference.
     */
    private ProgressDialog dialog;
    /**
     * Last intent built to open a field editor; every row listener in getView replaces it right
     * before calling startActivityForResult.
     */
    public Intent cnlIntent = null;
    InputStream is;
    /**
     * Index in listaCelle of the row whose editor was opened last; onActivityResult writes the
     * returned value into that row's bio, and the value is 0 until a row has been tapped.
     */
    int cellaposition;

    CercaConnessione connessione = new CercaConnessione();
    /**
     * Connectivity state sampled once in onCreate; SendigData passes it to the attendee parser
     * during a save.
     */
    boolean onLine = false;
    /**
     * Speaker cell received in the launching intent. It is static so that the static
     * uploadFileToServer can read the edited bio fields, and each new instance of this activity
     * overwrites it.
     */
    static CellaTabella cella;
    /**
     * Application context stored in onCreate; SendigData, FillDataTask and uploadFileToServer cast
     * it to GlobalClass, so none of them may run before onCreate has assigned it.
     */
    static Context context;

    List<CellaTabella> listaCercap = new ArrayList<>();
    List<StoredFiles> listaDownload = new ArrayList<>();
    /**
     * Holds the application object once creaListaCelle has run; GlobalClass is both the
     * application and the configuration holder.
     */
    GlobalClass configurazione = null;
    /**
     * Image options built in onCreate, with the cell background colour as placeholder.
     */
    DisplayImageOptions options;
    ImageView headerimage = null;

    File mediaStorageDir = null;
    Bitmap imageB = null;
    private Handler handler = new Handler();
    private int lastFocussedPosition = -1;
    Bitmap capturedImage = null;

    RelatoreBio aRelatoreBio = null;
    ViewHolder vName = null;
    /**
     * Value views of the most recently bound row of each field type. getView reassigns them on
     * every bind, and onActivityResult writes into them so an edited value shows without rebinding
     * the list.
     */
    TextView nameField = null, surnameField = null, countryField = null, cityField = null, companyField = null,
            roleField = null, fbField = null, lnField = null, ggField = null, bioField = null, cellField = null,
            telField = null, webField = null, twField = null;
    ViewHolder vSurname = null;
    /**
     * Destination of the last camera shot. It is null until takePicture runs, and getView uses
     * that null to choose between the remote photo and the local shot.
     */
    private Uri mImageCaptureUri;
    /**
     * Path of the resized JPEG written by onActivityResult. Null means no new photo, and the
     * upload then sends no file part.
     */
    String uploadPath = null;
    ProgrammaParser parserP = new ProgrammaParser();
    RelatoriParser parserR = new RelatoriParser();
    /**
     * Meeting flag chosen with the switch, as "1" or "0"; once set it takes precedence over the
     * bio's stored value whenever the switch row is bound again.
     */
    String meetingStatus;
    /**
     * Holder of the photo row, set by getView. onActivityResult draws the camera result into its
     * image view, so the photo row must have been bound before a shot returns.
     */
    ViewHolder immaginePhoto = null;
    Object oggettoRelatore = null;
    /**
     * Number of row view types reported to the ListView; it stays -1 until creaListaCelle sets it
     * to the number of rows that call added.
     */
    public int TYPE_MAX_COUNT = -1;
    /**
     * Universal Image Loader singleton; the library requires it to be initialised before any
     * display call.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Rows in display order; getView and onActivityResult both index it by list position.
     */
    List<CellaTabella> listaCelle = new ArrayList<>();
    List<RelazioneProgramma> listaRelazioni = new ArrayList<>();
    List<Relatore> listaRelatori = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Reads the configuration from the application object on each resume; the returned value
        // is not kept here.
        GlobalClass global = ((GlobalClass) getApplicationContext());
        global.getConfigurazione();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reads the configuration from the application object again before reporting the start.
        GlobalClass global = ((GlobalClass) getApplicationContext());
        global.getConfigurazione();
        // Begins the analytics activity session; reportActivityStop in onStop ends it.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends the analytics session started in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Sets up colours, image options and analytics, then starts FillDataTask behind a progress
     * dialog that the task dismisses once the list is filled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Camera and storage are requested together whenever camera is not yet granted. The answer
        // is not awaited: the screen is built either way, and a later shot depends on the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
        }

        GlobalClass global = ((GlobalClass) getApplicationContext());
        // Event colour as three ints from GlobalClass, later used to tint the photo overlay.
        RED = global.getR();
        GREEN = global.getG();
        BLUE = global.getB();
        // Event number used to name the analytics screen below.
        String eventCode = global.getCodNumEvento();
        Configurazione configurazione = global.getConfigurazione();

        // Images are cached in memory and on disk, EXIF orientation is applied, and
        // RoundedBitmapDisplayer(0) draws square corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.sfondo_cella) // resource or drawable
                .showImageForEmptyUri(R.color.sfondo_cella) // resource or drawable
                .showImageOnFail(R.color.sfondo_cella) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0)).build();

        setContentView(R.layout.schedarelatore);
        // Without a configuration, the app's launch intent is started with CLEAR_TOP to restart
        // from its entry screen. This activity does not finish itself and still runs the action
        // bar title code below.
        if (configurazione == null) {
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            // Integer.parseInt throws NumberFormatException if a configured colour component is
            // not a plain decimal integer.
            int red = Integer.parseInt(configurazione.getR());
            int green = Integer.parseInt(configurazione.getG());
            int blue = Integer.parseInt(configurazione.getB());
            // Both gradient stops use the same colour, so the action bar gets a solid fill in the
            // event colour.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{Color.rgb(red, green, blue), Color.rgb(red, green, blue)});

            getActionBar().setBackgroundDrawable(gradient);
            context = getApplicationContext();
            // The connectivity check runs once here; the stored flag is not refreshed later in
            // this activity.
            boolean isOnline = connessione.isOnline(context);
            onLine = isOnline;
            // The caller must put a Serializable CellaTabella under "relatore"; creaListaCelle and
            // the upload both dereference it.
            cella = (CellaTabella) this.getIntent().getSerializableExtra("relatore");
            // Indeterminate dialog that FillDataTask.onPostExecute dismisses once the rows are in
            // the list.
            dialog = ProgressDialog.show(PersonalAreaMasterEdit.this, "Loading...", "Please Wait ...", true);
            // An analytics failure is only shown as a toast and does not stop the screen from
            // loading.
            try {
                Tracker t = ((GlobalClass) getApplication()).getDefaultTracker();
                // Screen name is the event code followed by "-Speaker: ".
                t.setScreenName(eventCode + "-Speaker: ");
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error" + e.getMessage(), Toast.LENGTH_LONG).show();
            }


            // The rows are built in onPostExecute on the main thread, after an empty background
            // step.
            FillDataTask task = new FillDataTask();
            task.execute();


        }

        ActionBar actionBar = getActionBar();
        actionBar.setTitle("Back");
        Spannable text = new SpannableString(actionBar.getTitle());
        // White span over the whole title, from index 0 to its length, so "Back" shows in white on
        // the coloured bar.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        actionBar.setTitle(text);

    }

    /**
     * Splits input at any single character contained in delimiter and drops empty tokens, so
     * "a,,b" with "," gives {"a","b"}. The list capacity is set to the input length, which is at
     * least the number of tokens. A null input makes the StringTokenizer constructor throw
     * NullPointerException.
     */
    public static String[] SplitUsingTokenizer(String input, String delimiter) {
        StringTokenizer stkn = new StringTokenizer(input, delimiter);
        ArrayList<String> arr = new ArrayList<>(input.length());
        while (stkn.hasMoreTokens()) {
            String token = stkn.nextToken();
            arr.add(token);
        }
        // toArray with an empty array allocates a String array of the exact token count.
        return (String[]) arr.toArray(new String[0]);
    }

    /**
     * Builds listaCelle in display order: the photo row if the global photo flag is anything but
     * "no", the meeting switch if meetings is "1", the name row if the name is not empty, then
     * surname, city, country, role, company, bio, mobile, phone, web and four link rows. Every row
     * carries aRelatoreBio, so an edit made through any row lands in that one object. The list is
     * not cleared first, so each call appends another full set.
     */
    private String creaListaCelle() {

        String x;
        // relatorebio supplies the URLs stored on rows; aRelatoreBio is attached to every row and
        // is what onActivityResult edits through listaCelle.
        RelatoreBio relatorebio = cella.getRelatorebio();
        aRelatoreBio = cella.getRelatorebio();

        List<CellaTabella> listaCelleDocenti = new ArrayList<>();
        List<CellaTabella> listaCelleSponsor = new ArrayList<>();
        List<CellaTabella> listaCelleMedia = new ArrayList<>();
        configurazione = (GlobalClass) getApplicationContext();
        GlobalClass global = ((GlobalClass) getApplicationContext());


        // total holds the index of the last counted row; it starts at -1 so that the first counted
        // row gets index 0.
        int total = -1;

        // equals is called on getFoto(), so that value must not be null; the same holds for
        // getMeetings() and getName() below.
        if (!global.getFoto().equals("no")) {
            total = 0;
            CellaTabella cella1th = new CellaTabella(total, null, null, null, null, null, null, null, null, null);
            cella1th.setTipoCella("immagine");
            // The photo row keeps the remote image URL; getView loads it while no camera shot
            // exists.
            cella1th.setStringUrl(relatorebio.getUrl());
            cella1th.setClickType("no");
            cella1th.setRelatorebio(aRelatoreBio);
            listaCelle.add(cella1th);
        }

        // The meeting switch row appears only when the meetings flag is exactly "1".
        if (global.getMeetings().equals("1")) {
            total++;
            CellaTabella cellaMeeting = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
            cellaMeeting.setTipoCella("enablemeeting");
            cellaMeeting.setClickType("no");
            cellaMeeting.setRelatorebio(aRelatoreBio);
            listaCelle.add(cellaMeeting);
        }

        // An empty name leaves out the name row, which lowers both total and the row count by one.
        if (!relatorebio.getName().equals("")) {
            total++;
            CellaTabella djs = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
            djs.setTipoCella("nome");
            djs.setClickType("no");
            djs.setRelatorebio(aRelatoreBio);
            listaCelle.add(djs);
        }


        // The surname row is always added and always counted; the twelve rows after it are added
        // without touching total, which the sum at the end accounts for.
        CellaTabella djs1 = new CellaTabella(0, null, null, null, null, null, null, null, null, null, null);
        total++;
        djs1.setTipoCella("cognome");
        djs1.setClickType("no");
        djs1.setRelatorebio(aRelatoreBio);
        listaCelle.add(djs1);


        // City, country, role, company, bio, mobile, phone and web rows are always present, even
        // when their values are empty, so the user can fill them in.
        CellaTabella cittaCella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cittaCella.setTipoCella("citta");
        cittaCella.setClickType("no");
        cittaCella.setRelatorebio(aRelatoreBio);
        listaCelle.add(cittaCella);


        CellaTabella paeseCella = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        paeseCella.setTipoCella("paese");
        paeseCella.setClickType("no");
        paeseCella.setRelatorebio(aRelatoreBio);
        listaCelle.add(paeseCella);


        CellaTabella cellaRuolo = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaRuolo.setTipoCella("ruolo");
        cellaRuolo.setClickType("no");
        cellaRuolo.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaRuolo);


        CellaTabella cellAzienda = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellAzienda.setTipoCella("azienda");
        cellAzienda.setClickType("no");
        cellAzienda.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellAzienda);


        CellaTabella cellaBio = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaBio.setTipoCella("bio");
        cellaBio.setClickType("no");
        cellaBio.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaBio);


        CellaTabella cellaCell = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaCell.setTipoCella("cell");
        cellaCell.setClickType("no");
        cellaCell.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaCell);


        CellaTabella cellaTel = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaTel.setTipoCella("tel");
        cellaTel.setClickType("no");
        cellaTel.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaTel);


        CellaTabella cellaWeb = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaWeb.setTipoCella("web");
        cellaWeb.setClickType("no");
        cellaWeb.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaWeb);


        // The four link rows also store their link as the row URL, and they are the only rows with
        // click type "si".
        CellaTabella cellaTw = new CellaTabella(0, null, null, null, null, null, null, null, null, null);
        cellaTw.setStringUrl(relatorebio.getTwitter());
        cellaTw.setTipoCella("tw");
        cellaTw.setClickType("si");
        cellaTw.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaTw);


        CellaTabella cellaFb = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaFb.setTipoCella("fb");
        cellaFb.setStringUrl(relatorebio.getFacebook());
        cellaFb.setClickType("si");
        cellaFb.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaFb);


        CellaTabella cellaLn = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaLn.setTipoCella("ln");
        cellaLn.setStringUrl(relatorebio.getLinkedin());
        cellaLn.setClickType("si");
        cellaLn.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaLn);


        CellaTabella cellaGg = new CellaTabella(0, null, null, null, null, null, null, null, null, null);

        cellaGg.setTipoCella("gg");
        cellaGg.setStringUrl(relatorebio.getGoogle());
        cellaGg.setClickType("si");
        cellaGg.setRelatorebio(aRelatoreBio);
        listaCelle.add(cellaGg);

        // Adds 13 for the surname row and the twelve fixed rows after it, so the result equals the
        // number of rows added in this call. Example: photo on, meetings on and a name present
        // leave total at 3 after the surname, giving 3 + 13 = 16. With all three off, total ends
        // at 0 and the value is 13.
        TYPE_MAX_COUNT = total + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
        x = "ok";
        return x;

    }



    /**
     * Request code passed with the camera and storage permission request in onCreate.
     */
    static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    /**
     * Request code for the camera intent. onActivityResult uses it to tell a shot from an editor
     * result, and the editors are started with code 0.
     */
    private static final int CAMERA_REQUEST = 100;
    /**
     * Event colour components, filled in onCreate from GlobalClass and used to tint the photo
     * overlay.
     */
    int RED = 0;
    int GREEN = 0;
    int BLUE = 0;
    /**
     * Number of shots taken by this activity instance; it numbers the capture files.
     */
    int count = 0;


    /**
     * Starts the camera app with an output location and request code CAMERA_REQUEST, and the
     * result is handled in onActivityResult. Before API 24 the location is a plain file URI; from
     * API 24 it is a FileProvider content URI for the same file.
     */
    public void takePicture() {

        // A VmPolicy built with no detections replaces the current one, so StrictMode stops
        // checking VM behaviour such as file URIs passed to other apps.
        if (Build.VERSION.SDK_INT >= 8) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Incremented before use, so the first shot is photo1.jpg, the second photo2.jpg, and
        // earlier shots are not overwritten within one activity instance.
        count++;
        String countVal = Integer.toString(count);
        // The file sits in the root of external storage; the camera app writes into it through the
        // URI built below.
        File paperFile = new File(((File) Environment.getExternalStorageDirectory()), "photo" + countVal + ".jpg");
        System.out.println("file>>>>>" + paperFile);
        mImageCaptureUri = Uri.fromFile(paperFile);



        // From API 24 the file is shared through a content URI whose authority is the package
        // name. getUriForFile throws IllegalArgumentException unless a FileProvider with that
        // authority is declared and its paths cover this file.
        if (Build.VERSION.SDK_INT >= 24) {
           String packageName = this.getPackageName();

            mImageCaptureUri = FileProvider.getUriForFile(
                    this,
                    this.getPackageName(),
                    paperFile);

            System.out.println("File URI>>>>>" + mImageCaptureUri);
        }
        // EXTRA_OUTPUT tells the camera app to write the full-size image to this URI rather than
        // returning a thumbnail.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // The shot comes back to onActivityResult with CAMERA_REQUEST, and only RESULT_OK is
        // processed there.
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }


    /**
     * Create a File for saving an image
     */

    private File getOutputMediaFile() {
        // Builds a path under the public Pictures directory in a CameraDemo folder, creating the
        // folder on first use, and returns null when the folder cannot be created. Names follow
        // IMG_yyyyMMdd_HHmmss.jpg in local time, so two calls within the same second give the same
        // path.
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "CameraDemo");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CameraDemo", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Returns a copy of source rotated by angle degrees about its centre, with filtering. A
     * 90-degree turn of a 300x200 bitmap yields 200x300. When createBitmap returns a new object
     * the source is recycled and must no longer be used by the caller; an angle of 0 keeps an
     * identity matrix.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        if (angle != 0) {
            matrix.postRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
        }
        Bitmap retorno;
        try {
            // The filter flag smooths pixels when the matrix rotates the image.
            retorno = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != retorno) {
                source.recycle();
                source = retorno;
            }
        } catch (OutOfMemoryError e) {
            // out of memory: the unrotated source is returned
        }
        return source;
    }

    /**
     * Handles two kinds of result. A camera shot under CAMERA_REQUEST is cropped, resized and
     * saved for upload. Editor results carry an extra that names the changed field; that branch
     * runs for any request code whenever data is not null, and writes into the row at
     * cellaposition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled shot leaves the previous photo and uploadPath unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            Bitmap bitmapread = null; // photo bitmap
            Bitmap bitmapresize = null; // photo resized to the upload size
            // Before API 24 the image is read back by drawing the ImageView into its drawing cache
            // after loading the file URI into it, so the bitmap has the view's measured size
            // rather than the file's.
            if (Build.VERSION.SDK_INT < 24) {
                immaginePhoto.image.setImageURI(mImageCaptureUri);
                immaginePhoto.image.setDrawingCacheEnabled(true);
                // Measuring with UNSPECIFIED specs and laying out at the measured size gives the
                // view its drawable's natural size, which the drawing cache needs in order to hold
                // a non-empty bitmap.
                immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image.getMeasuredHeight());
                immaginePhoto.image.buildDrawingCache(true);

                // The cache bitmap is copied because the cache is released when it is disabled on
                // the next line.
                bitmapread = Bitmap.createBitmap(immaginePhoto.image.getDrawingCache());
                immaginePhoto.image.setDrawingCacheEnabled(false);
                // crop to a centered square
                Bitmap bitmapcrop;
                // Landscape keeps the full height and centres horizontally: 400x300 gives x = 200
                // - 150 = 50 and a 300x300 square. Portrait 300x400 gives y = 50 instead.
                if (bitmapread.getWidth() >= bitmapread.getHeight()) {
                    bitmapcrop = Bitmap.createBitmap(
                            bitmapread,
                            bitmapread.getWidth() / 2 - bitmapread.getHeight() / 2,
                            0,
                            bitmapread.getHeight(),
                            bitmapread.getHeight()
                    );
                } else {
                    bitmapcrop = Bitmap.createBitmap(
                            bitmapread,
                            0,
                            bitmapread.getHeight() / 2 - bitmapread.getWidth() / 2,
                            bitmapread.getWidth(),
                            bitmapread.getWidth()
                    );
                }
                final int IMAGE_MAX_SIZE = 200;
                // Scaled to exactly 200x200 without filtering; because the input is already
                // square, the aspect ratio is kept.
                bitmapresize = Bitmap.createScaledBitmap(bitmapcrop, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, false);
                // CARICA FILE
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "CameraDemo");

                // If the folder cannot be created the failure is only logged, and the write below
                // then throws inside its try block.
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Log.d("CameraDemo", "failed to create directory");
                    }
                }

                // Every shot is saved under the same name, resizeOk.jpg, replacing the previous
                // file.
                File caricaFile = new File(mediaStorageDir, "resizeOk" + ".jpg");
                uploadPath = caricaFile.getPath();
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(caricaFile);
                    // Quality 100 is the highest JPEG quality setting.
                    bitmapresize.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    // Both bitmaps are recycled after saving and must not be drawn again.
                    bitmapread.recycle();
                    bitmapresize.recycle();
                } catch (Exception e) {
                }
            } else {
                // From API 24 the bitmap is decoded from the content URI through the content
                // resolver, at the file's full size.
                immaginePhoto.image.setImageURI(mImageCaptureUri);
                immaginePhoto.image.setDrawingCacheEnabled(true);
                immaginePhoto.image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                immaginePhoto.image.layout(0, 0, immaginePhoto.image.getMeasuredWidth(), immaginePhoto.image.getMeasuredHeight());
                immaginePhoto.image.buildDrawingCache(true);
                Bitmap bitmap3 = null;
                try {
                    // If decoding fails, the drawing cache is turned off and the method returns
                    // before the editor branch below.
                    bitmap3 = MediaStore.Images.Media.getBitmap(getApplicationContext()
                            .getContentResolver(), mImageCaptureUri);
                   }catch (IOException e) {
                    e.printStackTrace();
                    immaginePhoto.image.setDrawingCacheEnabled(false);
                    return;
                }
                immaginePhoto.image.setDrawingCacheEnabled(false);
                // crop to a centered square
                Bitmap bitmapcrop;
                // Same centred crop as the older branch, now on the full-size image: 4000x3000
                // gives a 3000x3000 square starting at x = 500.
                if (bitmap3.getWidth() >= bitmap3.getHeight()) {
                    bitmapcrop = Bitmap.createBitmap(
                            bitmap3,
                            bitmap3.getWidth() / 2 - bitmap3.getHeight() / 2,
                            0,
                            bitmap3.getHeight(),
                            bitmap3.getHeight()
                    );
                } else {
                    bitmapcrop = Bitmap.createBitmap(
                            bitmap3,
                            0,
                            bitmap3.getHeight() / 2 - bitmap3.getWidth() / 2,
                            bitmap3.getWidth(),
                            bitmap3.getWidth()
                    );
                }
                // landscape shots are rotated by 90 degrees
                Bitmap bitmaprotated = bitmapcrop;
                // The turn is decided from the uncropped image's shape: any landscape shot is
                // rotated 90 degrees clockwise, and portrait shots are kept as cropped.
                if ((bitmap3.getWidth() > bitmap3.getHeight())){
                    Matrix matrix90 = new Matrix();
                    matrix90.postRotate(90);
                    bitmaprotated = Bitmap.createBitmap(bitmapcrop, 0, 0, bitmapcrop.getWidth(), bitmapcrop.getHeight(), matrix90, true);

                }
                // The rotated square replaces the view's content at once.
                immaginePhoto.image.setImageBitmap(bitmaprotated);
                // RESIZE
                final int IMAGE_MAX_SIZE = 200;
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "CameraDemo");
                if (!mediaStorageDir.exists()) mediaStorageDir.mkdirs();
                // Scaled to 200x200 from the rotated square, so the uploaded file matches what the
                // row shows.
                bitmapresize = Bitmap.createScaledBitmap(bitmaprotated, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE, false);
                // CARICA FILE
                File caricaFile = new File(mediaStorageDir, "resizeOk" + ".jpg");
                // uploadPath is set here, so SendigData sends this file on the next save.
                uploadPath = caricaFile.getPath();
                try {
                    FileOutputStream out = new FileOutputStream(caricaFile);
                    bitmapresize.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    bitmap3.recycle();
                    bitmapresize.recycle();
                } catch (Exception e) {
                }
            }
        }


        // Editor results: each extra present is copied into the bio of the row at cellaposition
        // and into the matching value view. If one result carries several extras, all of them are
        // applied to that same row's bio.
        if (data != null) {
            if (data.getStringExtra("gg") != null) {
                CellaTabella cellaX = new CellaTabella();
                // cellaposition must be a valid index into listaCelle. Every row holds
                // aRelatoreBio, so this setter changes the object shared by all rows.
                listaCelle.get(cellaposition).getRelatorebio().setGoogle(data.getStringExtra("gg"));
                // ggField is the value view of the last bound gg row; that row must have been
                // bound at least once, or setText has no view to update.
                ggField.setText(data.getStringExtra("gg"));
            }
            if (data.getStringExtra("tel") != null) {
                CellaTabella cellaX = new CellaTabella();
                // Phone edits come back under "tel", the key sent by the tel row listener.
                listaCelle.get(cellaposition).getRelatorebio().setTelefono(data.getStringExtra("tel"));
                telField.setText(data.getStringExtra("tel"));
            }
            if (data.getStringExtra("cell") != null) {
                CellaTabella cellaX = new CellaTabella();
                // Mobile edits come back under "cell" and are stored with setCellulare, which the
                // dialer dialog also reads.
                listaCelle.get(cellaposition).getRelatorebio().setCellulare(data.getStringExtra("cell"));
                cellField.setText(data.getStringExtra("cell"));
            }
            if (data.getStringExtra("ln") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setLinkedin(data.getStringExtra("ln"));
                lnField.setText(data.getStringExtra("ln"));
            }
            if (data.getStringExtra("fb") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setFacebook(data.getStringExtra("fb"));
                fbField.setText(data.getStringExtra("fb"));
            }
            if (data.getStringExtra("tw") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setTwitter(data.getStringExtra("tw"));
                twField.setText(data.getStringExtra("tw"));
            }
            if (data.getStringExtra("mail") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setMail(data.getStringExtra("mail"));
                cityField.setText(data.getStringExtra("mail"));
            }
            if (data.getStringExtra("web") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setWeb(data.getStringExtra("web"));
                webField.setText(data.getStringExtra("web"));
            }
            if (data.getStringExtra("bio") != null) {
                CellaTabella cellaX = new CellaTabella();
                // Bio edits come back under "bio" and are stored with setInfo, which the upload
                // sends as "about".
                listaCelle.get(cellaposition).getRelatorebio().setInfo(data.getStringExtra("bio"));
                bioField.setText(data.getStringExtra("bio"));
            }
            if (data.getStringExtra("paese") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setPaese(data.getStringExtra("paese"));
                countryField.setText(data.getStringExtra("paese"));
            }
            if (data.getStringExtra("citta") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setCitta(data.getStringExtra("citta"));
                cityField.setText(data.getStringExtra("citta"));
            }
            if (data.getStringExtra("azienda") != null) {
                CellaTabella cellaX = new CellaTabella();
                // The company row sends the key "azienda", which is stored with setNomeazienda.
                listaCelle.get(cellaposition).getRelatorebio().setNomeazienda(data.getStringExtra("azienda"));
                companyField.setText(data.getStringExtra("azienda"));
            }
            if (data.getStringExtra("name") != null) {
                CellaTabella cellaX = new CellaTabella();
                listaCelle.get(cellaposition).getRelatorebio().setName(data.getStringExtra("name"));
                nameField.setText(data.getStringExtra("name"));
            }
            if (data.getStringExtra("cognome") != null) {
                CellaTabella cellaX = new CellaTabella();
                // The surname row sends the key "cognome", stored with setSurname.
                listaCelle.get(cellaposition).getRelatorebio().setSurname(data.getStringExtra("cognome"));
                surnameField.setText(data.getStringExtra("cognome"));
            }
            if (data.getStringExtra("ruolo") != null) {
                CellaTabella cellaX = new CellaTabella();
                // The role row sends the key "ruolo", stored with setRuoloazienda and uploaded as
                // "company_role".
                listaCelle.get(cellaposition).getRelatorebio().setRuoloazienda(data.getStringExtra("ruolo"));
                roleField.setText(data.getStringExtra("ruolo"));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Run your profile update
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home branch does not return, so the id is still compared with the other items before
        // super is called.
        if (id == android.R.id.home) {
            onBackPressed(); // back like normal
        }

        // Save shows a blocking progress dialog and runs SendigData, whose onPostExecute dismisses
        // it.
        if (id == R.id.action_save) {

            dialog = ProgressDialog.show(PersonalAreaMasterEdit.this, "Loading...", "Please wait...", true);
            new SendigData().execute();

            return true;
        }

        // Send is consumed with no action.
        if (id == R.id.action_send) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sending Data to server
     */

    class SendigData extends AsyncTask {

        /**
         * Runs on a worker thread. It posts the profile and any new photo through
         * uploadFileToServer, then loads the attendee search for the logged-in user's name, page 1
         * with limit 1. Parser and I/O exceptions are printed and swallowed, and the task always
         * returns true.
         */
        @Override
        protected Object doInBackground(Object... arg0) {
            // context is the application object that onCreate stored.
            GlobalClass global = ((GlobalClass) context);
            String codEvento = global.getCodiceEvento();
            String codTitoloEvento = global.getCodTitEvento();
            String lingua = global.getLanguage();
            // Null when no shot was taken, in which case the upload has no file part.
            String mPath = uploadPath;
            String mURL = "https://manage.eventhub.example/profile/api/update";
            // Runs synchronously on this worker thread, so the attendee search starts only after
            // the upload has finished.
            uploadFileToServer(mPath, mURL);

            AttendeesParser attendeesParser = new AttendeesParser();
            List<Relatore> listaRelatori = new ArrayList<>();
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String authKey = prefs.getString("authentication", "");
                String codFiscale = "";
                String name = "";

                // Without log data the search runs with an empty name.
                logData aLogData = global.getLogData(context);
                if (aLogData != null) {
                    codFiscale = aLogData.getGogoId();
                    name = aLogData.getUser();
                }

                // Query for the current event and language, limited to one result on page 1; the
                // name is passed again as the last argument.
                attendeesParser.caricaOrdinata("https://manage.eventhub.example/xml/attendee_research.xml?event_id="
                                + global.getCodNumEvento() + "&lang="+global.getLanguage()+"&page=1&limit=1&q="
                                + name
                        , onLine, getApplicationContext(), name);

                Log.v("fine parse parse", "attendees");


            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {

           // Dismisses the save dialog on the main thread, whatever the upload's outcome.
           dialog.dismiss();

        }
    }

    /**
     * Posts one multipart/form-data request and returns a status string. It returns "true" for
     * status 200, "false" for other statuses whose body can still be read, "outofmemoryerror" if a
     * file chunk cannot be written, and "error" on any other exception. Profile text comes from
     * the static cella and event data from the static context, so onCreate must have set both.
     */
    public static String uploadFileToServer(String pictturePath, String url) {


        GlobalClass global = ((GlobalClass) context);
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // Parts are separated by lines of "--" plus the boundary and closed by "--", the boundary
        // and "--"; the boundary must match the one declared in the Content-Type header.
        String boundary = "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        // The photo is copied in pieces of at most 1024 bytes.
        int maxBufferSize = 1 * 1024;

        String responseFromServer = "";

        // Upload file variables
        FileInputStream imageInputStream = null;
        int statusCode = 0;

        try {

            // With no picture path the stream stays null and the file part is skipped.
            if (pictturePath != null) {
                imageInputStream = new FileInputStream(new File(pictturePath));
            }
            URL url_ = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url_.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked streaming sends the body in 1024-byte chunks without first buffering it to
            // learn its total length.
            conn.setChunkedStreamingMode(1024);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(conn.getOutputStream());

            // send token
            request.writeBytes(twoHyphens + boundary + lineEnd);
            // writeBytes keeps only the low byte of each char, and the declared length is the char
            // count; the two agree only for single-byte text.
            String token_evento = global.getToken_evento();
            request.writeBytes("Content-Disposition: form-data; name=\"token\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + token_evento.length() + lineEnd);
            request.writeBytes(lineEnd);
            request.writeBytes(token_evento + lineEnd);


            request.writeBytes(twoHyphens + boundary + lineEnd);
            String code_a = global.getMyProfile().getCodrelgogo();
            // Keeps the text between the first and second "a": "a123" splits into "" and "123", so
            // "123" is sent. With no "a" in the code the index is out of range, and the outer
            // catch returns "error".
            code_a = code_a.split("a")[1];
            request.writeBytes("Content-Disposition: form-data; name=\"a\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + code_a.length() + lineEnd);
            request.writeBytes(lineEnd);
            request.writeBytes(code_a + lineEnd);

            //send e

            request.writeBytes(twoHyphens + boundary + lineEnd);
            String code_e = global.getCodNumEvento();
            request.writeBytes("Content-Disposition: form-data; name=\"e\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + code_e.length() + lineEnd);
            request.writeBytes(lineEnd);
            request.writeBytes(code_e + lineEnd);

            //send Meeting status
            if (global.getMeetingStatus()!=null) {
                // The meeting field is sent only when a status has been stored in GlobalClass,
                // which binding the switch row does.
                request.writeBytes(twoHyphens + boundary + lineEnd);
                request.writeBytes("Content-Disposition: form-data; name=\"meeting_availability\"" + lineEnd);
                request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
                request.writeBytes("Content-Length: " + global.getMeetingStatus().length() + lineEnd);
                request.writeBytes(lineEnd);
                request.writeBytes(global.getMeetingStatus() + lineEnd);
            }
            // Send Name
            request.writeBytes(twoHyphens + boundary + lineEnd);
            // From here on, fields are encoded as UTF-8 and Content-Length is the UTF-8 byte
            // count, so "café" declares 5 bytes rather than 4 characters. A null field throws at
            // getBytes, and the outer catch returns "error".
            String name = PersonalAreaMasterEdit.cella.getRelatorebio().getName();
            request.writeBytes("Content-Disposition: form-data; name=\"name\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + name.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((name + lineEnd).getBytes("UTF-8"));
            //Send surname
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String surname = PersonalAreaMasterEdit.cella.getRelatorebio().getSurname();
            request.writeBytes("Content-Disposition: form-data; name=\"surname\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + surname.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((surname + lineEnd).getBytes("UTF-8"));

            //Company Role
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String company_role = PersonalAreaMasterEdit.cella.getRelatorebio().getRuoloazienda();
            request.writeBytes("Content-Disposition: form-data; name=\"company_role\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + company_role.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((company_role + lineEnd).getBytes("UTF-8"));

            //Company
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String company = PersonalAreaMasterEdit.cella.getRelatorebio().getNomeazienda();
            request.writeBytes("Content-Disposition: form-data; name=\"company\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + company.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((company + lineEnd).getBytes("UTF-8"));

            //City
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String city = PersonalAreaMasterEdit.cella.getRelatorebio().getCitta();
            request.writeBytes("Content-Disposition: form-data; name=\"city\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + city.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((city + lineEnd).getBytes("UTF-8"));

            // Bio
            request.writeBytes(twoHyphens + boundary + lineEnd);
            // The bio text is sent under the form name "about".
            String bio = PersonalAreaMasterEdit.cella.getRelatorebio().getInfo();
            request.writeBytes("Content-Disposition: form-data; name=\"about\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + bio.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((bio + lineEnd).getBytes("UTF-8"));

            //Cellphone
            request.writeBytes(twoHyphens + boundary + lineEnd);
            // The mobile number is sent as "cellular_phone" and the landline as "phone" below.
            String cellulare = PersonalAreaMasterEdit.cella.getRelatorebio().getCellulare();
            request.writeBytes("Content-Disposition: form-data; name=\"cellular_phone\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + cellulare.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((cellulare + lineEnd).getBytes("UTF-8"));

            //Phone
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String telefono = PersonalAreaMasterEdit.cella.getRelatorebio().getTelefono();
            request.writeBytes("Content-Disposition: form-data; name=\"phone\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + telefono.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((telefono + lineEnd).getBytes("UTF-8"));

            //Website
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String web = PersonalAreaMasterEdit.cella.getRelatorebio().getWeb();
            request.writeBytes("Content-Disposition: form-data; name=\"website\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + web.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((web + lineEnd).getBytes("UTF-8"));

            //twitter
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String twitter = PersonalAreaMasterEdit.cella.getRelatorebio().getTwitter();
            request.writeBytes("Content-Disposition: form-data; name=\"twitter\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + twitter.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((twitter + lineEnd).getBytes("UTF-8"));

            //facebook
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String facebook = PersonalAreaMasterEdit.cella.getRelatorebio().getFacebook();
            request.writeBytes("Content-Disposition: form-data; name=\"facebook\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + facebook.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((facebook + lineEnd).getBytes("UTF-8"));

            //linkedin
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String linkedin = PersonalAreaMasterEdit.cella.getRelatorebio().getLinkedin();
            request.writeBytes("Content-Disposition: form-data; name=\"linkedin\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + linkedin.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((linkedin + lineEnd).getBytes("UTF-8"));

            //googleplus
            request.writeBytes(twoHyphens + boundary + lineEnd);
            String googleplus = PersonalAreaMasterEdit.cella.getRelatorebio().getGoogle();
            request.writeBytes("Content-Disposition: form-data; name=\"googleplus\"" + lineEnd);
            request.writeBytes("Content-Type: text/plain;charset=UTF-8" + lineEnd);
            request.writeBytes("Content-Length: " + googleplus.getBytes("UTF-8").length + lineEnd);
            request.writeBytes(lineEnd);
            request.write((googleplus + lineEnd).getBytes("UTF-8"));
            // This boundary line is written after the last text field whether or not a file
            // follows.
            request.writeBytes(twoHyphens + boundary + lineEnd);


            // The file part follows that boundary directly, named "uploaded_file" with a fixed
            // file name.
            if (pictturePath != null) {

                request.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + "Uploaded_file.jpg" + "\"" + lineEnd);

                request.writeBytes("Content-Type: image/jpg" + lineEnd);
                request.writeBytes(lineEnd);

                // available() sizes each read; for a local file it reports the bytes left, so
                // reading continues until it reaches 0.
                bytesAvailable = imageInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];

                // Read file
                bytesRead = imageInputStream.read(buffer, 0, bufferSize);
                System.out.println("Image length " + bytesAvailable);
                try {
                    // A 2500-byte file gives reads of 1024, 1024 and 452 bytes. Then available()
                    // is 0, a zero-length read returns 0 and the loop ends; an empty file skips
                    // the loop entirely.
                    while (bytesRead > 0) {
                        try {
                            request.write(buffer, 0, bufferSize);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return "outofmemoryerror";
                        }
                        bytesAvailable = imageInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = imageInputStream.read(buffer, 0, bufferSize);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error";
                }
            }
            // Close the multipart body

            request.writeBytes(lineEnd);
            // The closing delimiter with its trailing "--" ends the multipart body.
            request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            request.flush();
            request.close();
            // Asking for the status code completes the request and waits for the server's reply.
            statusCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            System.out.println("Server Response Code  " + statusCode);
            System.out.println("Server Response Message " + responseMessage);

            // Only 200 counts as success; other 2xx codes yield "false".
            if (statusCode == 200) {
                responseFromServer = "true";
            } else {
                responseFromServer = "false";
            }

            // For status 400 or above, HttpURLConnection.getInputStream throws IOException, so
            // those responses end in the catch and return "error".
            conn.getInputStream();
            String string = "";
            InputStream is = conn.getInputStream();
            StringBuffer sb = new StringBuffer();
            int ch;

            // Each byte becomes one char, so multi-byte UTF-8 text is not decoded; the text is
            // only printed.
            while ((ch = is.read()) != -1) {
                sb.append((char) ch);
            }
            string = sb.toString();

            System.out.println("response string is" + string);

            imageInputStream.close();

        } catch (Exception e) {
            System.out.println("Send file Exception" + e.getMessage());
            e.printStackTrace();
            responseFromServer = "error";

        }
        // Holds the status verdict unless an exception replaced it with "error".
        return responseFromServer;
    }

    private String SaveProfile() throws IOException {

        GlobalClass global = ((GlobalClass)context);
        String code_a = global.getMyProfile().getCodrelgogo();
        code_a = code_a.split("a")[1];
        String code_e = global.getCodNumEvento();
        String token_evento = global.getToken_evento();
        String name = PersonalAreaMasterEdit.cella.getRelatorebio().getName();
        String surname = PersonalAreaMasterEdit.cella.getRelatorebio().getSurname();
        String url = "a="+code_a+"e="+code_e+"token="+token_evento+"name="+
                name+"surname="+surname;

        String strResult = null;


        return strResult;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // position indexes listaCelle, which has the same order as the adapter.
        CellaTabella caso = listaCelle.get(position);
        // Tapping the photo row starts the camera; text rows are edited through the listeners that
        // getView sets on their value views.
        if (caso.getTipoCella().equals("immagine")) {
            takePicture();
        }
        if (caso.getTipoCella().equals("name")) {
            cnlIntent = new Intent(PersonalAreaMasterEdit.context, EditField.class);
            cnlIntent.putExtra("field", "name");
            cnlIntent.putExtra("messaggio", caso.getRelatorebio().getName());
            startActivityForResult(cnlIntent, 0);

        }
    }

    private AlertDialog AlertBox(String message) {		// chiama Dialog
        return new AlertDialog.Builder(this).setTitle("Question").setMessage("Please choose an option?").setIcon(R.drawable.icona_alert).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
    }

    /**
     * Builds, but does not show, a dialog that opens the dialer or the messaging app for the
     * cell's mobile number. ACTION_DIAL only fills in the number for the user to confirm, so it
     * needs no call permission.
     */
    private AlertDialog makeAndShowDialogBox(final CellaTabella cella) {

        return new AlertDialog.Builder(this).setTitle("Question")
                .setMessage("Please choose an option?").setIcon(R.drawable.icona_alert)
                .setPositiveButton("Call",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent callIntent = new Intent(Intent.ACTION_DIAL);

                                String x = cella.getRelatorebio().getCellulare();
                                // The "tel:" scheme passes the number to the dialer.
                                callIntent.setData(Uri.parse("tel:" + x));
                                startActivity(callIntent);

                            }
                        })
                .setNegativeButton("SMS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                String x = cella.getRelatorebio().getCellulare();
                                // "smsto:" with the number opens a new message addressed to it.
                                Uri uri = Uri.parse("smsto:" + x);
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                startActivity(smsIntent);

                            }
                        }).create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The background step does no work, so the task only defers building the rows until after
     * onCreate returns; all real work runs in onPostExecute on the main thread.
     */
    class FillDataTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... args) {
            GlobalClass global = ((GlobalClass) context);
            return true;
        }

        /**
         * Builds the rows and copies them into a new adapter in the same order, which getView
         * relies on because it reads listaCelle by position. It then closes the loading dialog
         * opened in onCreate.
         */
        protected void onPostExecute(Object result) {
            creaListaCelle();

            TabellaAdapter newOne = new TabellaAdapter(getApplicationContext());
            for (int i = 0; i < listaCelle.size(); i++) {
                newOne.addCella(listaCelle.get(i));
            }
            // setListAdapter comes after creaListaCelle, so TYPE_MAX_COUNT is already positive
            // when the ListView asks for it.
            setListAdapter(newOne);
            dialog.dismiss();
        }
    }


    /**
     * Fades an image in over 500 ms the first time its URI finishes loading and records the URI,
     * so later loads of the same image appear without animation. The synchronized list allows
     * calls from more than one thread.
     */
    private class CaricaImmagineRel extends SimpleImageLoadingListener {

        final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap gets no animation and is not recorded.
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
    public ImageLoadingListener CaricaImmagineRel() {
        return null;
    }

    /**
     * Holds the views of one row; getView fills only the members its row type uses and stores the
     * holder as the view's tag.
     */
    public static class ViewHolder {
        ImageView image,imageheader;
        ImageView sfondo, filtro;


        Switch  switchC;
        EditText editText;
        public TextView textView, nomeR, cognomeR, textView2, textView3;
    }

    /**
     * Adapter over the rows built by creaListaCelle. It reports TYPE_MAX_COUNT view types but does
     * not override getItemViewType, so BaseAdapter reports type 0 for every row. getView ignores
     * convertView and inflates a new view on every call.
     */
    class TabellaAdapter extends BaseAdapter{
        protected ImageLoader imageLoader2 = ImageLoader.getInstance();

        DisplayImageOptions optionsrel;

        /**
         * Rows added through addCella; getCount and getItem use this list, while getView reads
         * listaCelle at the same position.
         */
        private ArrayList mData = new ArrayList();

        ImageLoadingListener caricaImageRelListener = new CaricaImmagineRel();
        private LayoutInflater mInflater;
        private TreeSet mSeparatorsSet = new TreeSet();

        public TabellaAdapter(Context context) {
            // The inflater comes from the enclosing activity's system service.
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void addCella(final CellaTabella item) {
            mData.add(item);

            // Each add triggers a refresh; FillDataTask sets the adapter on the list only after
            // all adds.
            notifyDataSetChanged();
        }


        @Override
        public int getViewTypeCount() {
            // ListView rejects an adapter that reports fewer than one view type, so creaListaCelle
            // must replace the initial -1 before setListAdapter runs.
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
        public long getItemId(int arg0) {
            // Row ids are simply the positions.
            return arg0;
        }

        /**
         * Binds the row at position in two passes. The first inflates the layout for the row type
         * and records the holder and value view in the activity's fields; the second fills in
         * values and listeners. A type that matches no branch leaves vi2 null, and null is
         * returned.
         */
        @Override
        public View getView(final int position,  View convertView, ViewGroup parent) {

            View vi2 = null;
            GlobalClass global = ((GlobalClass) getApplicationContext());
            // The polygon placeholder shows while the photo loads, for an empty URL and on
            // failure.
            DisplayImageOptions.Builder desingRel = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.poligono) // resource or drawable
                    .showImageForEmptyUri(R.drawable.poligono) // resource or drawable
                    .showImageOnFail(R.drawable.poligono); // resource
            optionsrel = desingRel.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
            // Cosi ricava la "riga" dell'adapter  lista delle cellaTabella
            CellaTabella caso = listaCelle.get(position);
            String type = listaCelle.get(position).getTipoCella();
            System.out.println("getView " + position + " null type = " + type);

            ViewHolder holder = new ViewHolder();
            // Types are compared with ==, so a row matches only when getTipoCella returns the same
            // literal instance that creaListaCelle passed to setTipoCella.
            if (type =="enablemeeting"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.privateareamaster_cella_enableedit, null);
                holder.textView = (TextView) vi2.findViewById(R.id.description);
                holder.switchC =(Switch) vi2.findViewById(R.id.switch1);
                vi2.setTag(holder);
                vName =holder;
            }
            if (type =="nome"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                // nameField is overwritten on each bind of a name row, so it always points at the
                // most recently created view.
                nameField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="cognome"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                surnameField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="ruolo"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                roleField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="azienda"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                companyField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="citta"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                cityField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="paese"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                countryField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="immagine"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_foto, null);
                holder.image = (ImageView) vi2.findViewById(R.id.logo);
                // onActivityResult draws the camera result into this holder's image view.
                immaginePhoto=holder;
                holder.filtro = (ImageView) vi2.findViewById(R.id.filtro);
                vi2.setTag(holder);
            }
            if (type =="bio"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                bioField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="spaziod"){
                // SPAZIO
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.cella_spazio, null);
                vi2.setTag(holder);
            }
            if (type =="cell"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                cellField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="tel"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                telField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="web"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                webField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="mail"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                vName =holder;
            }
            if (type =="tw"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                twField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="fb"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                fbField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="ln"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                lnField = (TextView) holder.textView2;
                vName =holder;
            }
            if (type =="gg"){
                holder = new ViewHolder();
                vi2 = mInflater.inflate(R.layout.personalareamaster_cella_edit2, null);
                holder.textView = (TextView) vi2.findViewById(R.id.label);
                holder.textView2= (TextView) vi2.findViewById(R.id.editext);
                vi2.setTag(holder);
                ggField = (TextView) holder.textView2;
                vName =holder;
            }

            if (type =="enablemeeting") {
                final GlobalClass configuration = (GlobalClass) getApplicationContext();
                RelatoreBio x = caso.getRelatorebio();

                // A status chosen with the switch in this activity takes precedence over the
                // stored bio value, so binding the row again keeps the user's choice. The shown
                // state is also written to GlobalClass, where the upload reads it for
                // meeting_availability.
                if ((meetingStatus != null ? meetingStatus : x.getMeetingAv()).equals("1")){
                    holder.switchC.setChecked(true);
                    configuration.setMeetingStatus("1");
                }
                else {
                    holder.switchC.setChecked(false);
                    configuration.setMeetingStatus("0");
                }
                // Each click flips the stored string between "1" and "0" and copies the result
                // into meetingStatus for later binds.
                holder.switchC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String y = configuration.getMeetingStatus();
                        if (y.equals("1")) configuration.setMeetingStatus("0");
                        else configuration.setMeetingStatus("1");
                        meetingStatus = configuration.getMeetingStatus();
                    }
                });}

            if (type =="nome"){

                // Shows the current name and sets the view id to the row position.
                holder.textView2.setText(caso.getRelatorebio().getName());
                holder.textView2.setId(position);
                // A tap records this row in cellaposition and opens EditFieldProfile with the
                // field key and current value under request code 0; onActivityResult then applies
                // the returned extra.
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "name");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getName());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Name");
                // Labels use the event colour from GlobalClass.
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="cognome"){

                holder.textView2.setText(caso.getRelatorebio().getSurname());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "cognome" must match the extra name onActivityResult checks for
                        // the surname.
                        cnlIntent.putExtra("field", "cognome");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getSurname());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Surname");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="ruolo"){
                holder.textView2.setText(caso.getRelatorebio().getRuoloazienda());
                holder.textView2.setId(position);

                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "ruolo" is answered in onActivityResult with setRuoloazienda.
                        cnlIntent.putExtra("field", "ruolo");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getRuoloazienda());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Role");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="azienda"){
                holder.textView2.setText(caso.getRelatorebio().getNomeazienda());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "azienda" is answered with setNomeazienda and the company view.
                        cnlIntent.putExtra("field", "azienda");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getNomeazienda());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Company");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="citta"){
                holder.textView2.setText(caso.getRelatorebio().getCitta());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "citta" is answered with setCitta and the city view.
                        cnlIntent.putExtra("field", "citta");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getCitta());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("City");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="paese"){
                holder.textView2.setText(caso.getRelatorebio().getPaese());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "paese" is answered with setPaese and the country view.
                        cnlIntent.putExtra("field", "paese");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getPaese());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Country");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            // Before any shot, the remote photo is loaded into the row; after a shot, the local
            // file URI is shown instead.
            if (type.equals("immagine")){
                RelatoreBio cellAxCella = caso.getRelatorebio();
                if (mImageCaptureUri==null){



                    new StoredFiles();
                    if (listaDownload.size() > 0) {
                        for (int i = 1; i < listaDownload.size() && !listaDownload.get(i).getTarget().equals(cellAxCella.getUrl()); i++) {
                        }
                    }
                    // Loads the bio URL with the placeholder options built at the top of this
                    // method.
                    imageLoader2.displayImage((cellAxCella.getUrl()), holder.image, optionsrel, CaricaImmagineRel());



                    // The overlay is tinted with the event colour and made fully transparent when
                    // the bio has a photo URL, so it can show only for a speaker without one.
                    holder.filtro.setColorFilter(Color.rgb(RED, GREEN, BLUE));
                    if (!cellAxCella.getUrl().equals("")) holder.filtro.setAlpha(0f);

                }
                else{

                    // The shot is shown only once uploadPath is set, which happens when
                    // onActivityResult writes the resized file.
                    if (uploadPath!=null) {

                        immaginePhoto.image.setImageURI(mImageCaptureUri);
                        holder.filtro.setAlpha(0f);
                    }
                }
            }
            if (type =="bio"){

                holder.textView2.setText(caso.getRelatorebio().getInfo());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "bio");
                        // The key "bio" is answered with setInfo, which the upload sends as
                        // "about".
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getInfo());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Bio");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="tel"){
                holder.textView2.setText(caso.getRelatorebio().getTelefono());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "tel" is answered with setTelefono and the phone view.
                        cnlIntent.putExtra("field", "tel");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getTelefono());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Tel");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="cell"){

                holder.textView2.setText(caso.getRelatorebio().getCellulare());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "cell" is answered with setCellulare, the number the dialer
                        // dialog also uses.
                        cnlIntent.putExtra("field", "cell");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getCellulare());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Cell");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="web"){

                holder.textView2.setText(caso.getRelatorebio().getWeb());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The key "web" is answered with setWeb and sent as "website".
                        cnlIntent.putExtra("field", "web");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getWeb());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Web");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="mail"){

                holder.textView2.setText(caso.getRelatorebio().getMail());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "mail");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getMail());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Mail");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="tw"){

                holder.textView2.setText(caso.getRelatorebio().getTwitter());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        // The four link rows send their own two-letter keys, and onActivityResult
                        // answers each with the matching setter and view.
                        cnlIntent.putExtra("field", "tw");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getTwitter());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Twitter");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="fb"){

                holder.textView2.setText(caso.getRelatorebio().getFacebook());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "fb");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getFacebook());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);


                    }
                });
                holder.textView.setText("Facebook");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="ln"){

                holder.textView2.setText(caso.getRelatorebio().getLinkedin());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "ln");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getLinkedin());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Linkedin");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            if (type =="gg"){

                holder.textView2.setText(caso.getRelatorebio().getGoogle());
                holder.textView2.setId(position);
                holder.textView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Context c = getBaseContext();
                        cnlIntent = new Intent(c, EditFieldProfile.class);
                        cnlIntent.putExtra("field", "gg");
                        cnlIntent.putExtra("messaggio", caso.getRelatorebio().getGoogle());
                        cellaposition = position;
                        startActivityForResult(cnlIntent, 0);

                    }
                });
                holder.textView.setText("Google+");
                holder.textView.setTextColor(Color.rgb(global.getR(), global.getG(), global.getB()));
            }
            // Returns the newly inflated view; no view is ever reused between calls.
            return vi2;


        }
    }

}
