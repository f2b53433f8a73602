/*
 * Scans a code with the ZXing scanner as soon as the screen opens, looks the scanned text up as an
 * attendee of the current event, and lets the user check that attendee in or out or open their
 * profile. Control passes from onCreate to onActivityResult, which starts findAttendee; its
 * onPostExecute shows the action menu, which starts updateStatus. Both tasks share the activity
 * fields scansione, attendeeFound, statusRes, errorRes and dialog, so updateStatus depends on a
 * finished findAttendee having set attendeeFound. After a successful update the attendee code and
 * direction are saved in SharedPreferences under keys built from the event id, and the screen
 * closes.
 */
package com.torrovia.main.sento;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesSingleParser;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ScanCheckIn extends Activity {

    CameraSource cameraSource = null;
    BarcodeDetector barcodeDetector = null;
    private static final int FOCUS_AREA_SIZE = 300;
    Button okB = null;
    CellaTabella cella = null;
    String scansionato = "ok";

    String ustatus = "";
    /**
     * Result codes written by the background tasks and read in their onPostExecute. errorRes "0"
     * means success, "1" leads to the generic error dialog, "2" to the connection dialog and "3"
     * to the invalid ticket dialog. statusRes is "trovato" after a lookup hit, or the server
     * status "0", "1" or "3" after an update.
     */
    String statusRes = "";
    String errorRes = "";

    /**
     * Raw text read from the scanned code, set in onActivityResult and sent as the search term by
     * findAttendee.
     */
    String scansione;

    /**
     * Lookup result shared by both tasks; null when the lookup threw one of its caught exceptions
     * or returned null.
     */
    Attendee attendeeFound;

    TextView barcodeInfo;

    /**
     * One progress dialog shared by both tasks; each task dismisses the previous one before
     * replacing it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanreaderlog);
        // The "sessione" extra is read with getSerializableExtra, so whatever the caller puts
        // there must be a CellaTabella or this cast throws.
        cella = (CellaTabella) getIntent().getSerializableExtra("sessione");

        final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        String logiduser = globalVariable.getUserId_2();
        String oldpass = globalVariable.getPswUser();
        String email = globalVariable.getMulti();
        String nome = globalVariable.getLogin();


        // CAMERA and WRITE_EXTERNAL_STORAGE are requested together, with request code 0, only when
        // the camera is not yet granted. The scan below starts without waiting for the user's
        // answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }


        ActionBar mActionBar = ScanCheckIn.this.getActionBar();
        mActionBar.setHomeButtonEnabled(true);

        mActionBar.setDisplayShowHomeEnabled(false);


        final GlobalClass v = (GlobalClass) getApplicationContext();

        // Each colour part goes through String.valueOf and then parseInt, so a non-numeric value
        // throws NumberFormatException here; for example 30 becomes "30" and then 30.
        int R = Integer.parseInt(String.valueOf(v.getR()));

        int G = Integer.parseInt(String.valueOf(v.getG()));
        int B = Integer.parseInt(String.valueOf(v.getB()));

        // Both gradient stops use the same colour, so the action bar shows one solid colour.
        GradientDrawable GD = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{Color.rgb(R, G, B), Color.rgb(R, G, B)});

        mActionBar.setBackgroundDrawable(GD);

        getActionBar().setDisplayHomeAsUpEnabled(true);


        getActionBar().setTitle("Back");
        // The title is read back and wrapped in a span covering its whole length, so all of "Back"
        // is drawn in white.
        Spannable text = new SpannableString(getActionBar().getTitle());
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getActionBar().setTitle(text);

        // Accepts every barcode format, shows an empty prompt, uses camera id 0, beeps on a hit
        // and returns no barcode image. The result comes back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(ScanCheckIn.this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(true);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();


    }

    public void onClickBtnOK(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, intent);
        // parseActivityResult returns null for results that do not belong to the scanner, and
        // those go to the superclass instead.
        if (scanningResult != null) {
            //we have a result
            if (scanningResult.getContents() == null) {
                // Null contents means no code was read, for example when the scanner was closed
                // without a scan.
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Only contents that fail to parse as a JSON object reach the attendee lookup
                    // in the catch block below.
                    JSONObject json = new JSONObject(
                            scanningResult.getContents());

                } catch (JSONException e) {
                    // contents that are not JSON are treated as an attendee code
                    e.printStackTrace();
                    final GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    String Qr = scanningResult.getContents();
                    // Stored in a field because the AsyncTask reads it on its worker thread
                    // instead of taking it as a parameter.
                    scansione = Qr;
                    new findAttendee().execute();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch rectangle is centred on the lift-off point and sized by the touch ellipse
        // axes; for x=500 and touchMajor=40 it spans 480 to 520 across. The event is always passed
        // on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();

            float touchMajor = event.getTouchMajor();
            float touchMinor = event.getTouchMinor();

            Rect touchRect = new Rect(
                    (int) (x - touchMajor / 2),
                    (int) (y - touchMinor / 2),
                    (int) (x + touchMajor / 2),
                    (int) (y + touchMinor / 2));
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // Up goes to MainActivity with "prossimavista" set to "0", and finish removes this
            // screen from the back stack.
            case android.R.id.home: {

                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                intent.putExtra("prossimavista", "0");
                startActivityForResult(intent, 0);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up the scanned text as an attendee on a worker thread, then shows the action menu or
     * an error dialog on the UI thread.
     */
    class findAttendee extends AsyncTask {

        @Override
        protected void onPreExecute() {
            // Dismissing first keeps an earlier progress dialog from staying on screen once the
            // field points to the new one.
            if (dialog != null) {
                dialog.dismiss();

            }
            dialog = ProgressDialog.show(ScanCheckIn.this, "Finding...",
                    "Please wait...", true);
        }

        @Override
        protected Object doInBackground(Object... arg0) {

            //parsa tutto
            AttendeesSingleParser parser = new AttendeesSingleParser();

            // This placeholder is replaced by the parser's result, or by null in any of the three
            // catch blocks.
            attendeeFound = new Attendee();

            try {

                final GlobalClass globalVariable = (GlobalClass) getApplicationContext();

                // Asks for page 1 with a limit of 1, scoped to the event id and language from
                // GlobalClass. The scan is URL-encoded, so "A B&1" is sent as "A+B%261".
                attendeeFound = parser.caricaOrdinata("https://portal.events.example/xml/attendee_research.xml?event_id=" + globalVariable.getCodNumEvento() + "&lang=" + globalVariable.getLanguage() + "&page=1&limit=1&q=" + URLEncoder.encode(scansione, "UTF-8"),true, getApplicationContext(),scansione);
                Log.v("fine parse parse", "attendees");
            } catch (ParserConfigurationException e) {
                attendeeFound = null;
                e.printStackTrace();
            } catch (IOException e) {
                attendeeFound = null;
                e.printStackTrace();
            } catch (SAXException e) {
                attendeeFound = null;
                e.printStackTrace();
            }
            // Only a non-null result sets errorRes "0" with statusRes "trovato"; a null result
            // sets only errorRes "1" and leaves statusRes as it was.
            if (attendeeFound != null) {
                errorRes = "0";
                statusRes = "trovato";
            } else {
                errorRes = "1";
            }


            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground, so the dialogs below can be shown here.
            dialog.dismiss();

            if (errorRes.equals("0")) {
                if (statusRes.equals("trovato")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ScanCheckIn.this);
                    builder.setTitle(attendeeFound.getName()+" "+attendeeFound.getSurname());

                    // The array index of each entry is the which value handled by the switch
                    // below.
                    String[] actListProf = new String[4];
                    actListProf[0] = "Check-In";
                    actListProf[1] = "Check-Out";
                    actListProf[2] = "Open Profile";
                    actListProf[3] = "Cancel";

                    builder.setItems(actListProf, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Both codes are cleared before the update because
                                    // updateStatus sets nothing for an empty body or an unknown
                                    // status. Without this, the lookup's "0" would remain and be
                                    // read as the update's result.
                                    statusRes = "";
                                    errorRes = "";
                                    new  updateStatus("in").execute();
                                    break;
                                case 1:
                                    statusRes = "";
                                    errorRes = "";
                                    new  updateStatus("out").execute();
                                    break;
                                case 2:


                                    // Copies the attendee's profile fields one by one into the
                                    // object that the registration screen reads.
                                    RelatoreBio relato = new RelatoreBio();
                                    relato.setCellulare(attendeeFound.getCellulare());
                                    relato.setCitta(attendeeFound.getCitta());
                                    relato.setCodrelgogo(attendeeFound.getCodrelgogo());

                                    relato.setDesc(attendeeFound.getDesc());
                                    relato.setFacebook(attendeeFound.getFacebook());
                                    relato.setGoogle(attendeeFound.getGoogle());
                                    relato.setInfo(attendeeFound.getInfo());
                                    relato.setLinkedin(attendeeFound.getLinkedin());
                                    relato.setMail(attendeeFound.getMail());
                                    relato.setName(attendeeFound.getName());

                                    relato.setNomeazienda(attendeeFound.getNomeazienda());
                                    relato.setPaese(attendeeFound.getPaese());

                                    relato.setRuoloazienda(attendeeFound.getRuoloazienda());
                                    relato.setSurname(attendeeFound.getSurname());
                                    relato.setTelefono(attendeeFound.getTelefono());
                                    relato.setTwitter(attendeeFound.getTwitter());
                                    relato.setUrl(attendeeFound.getUrl());
                                    relato.setWeb(attendeeFound.getWeb());
                                    // The empty list is replaced at once by the attendee's own
                                    // list on the next line.
                                    relato.setAdditionalFields(new ArrayList<>());
                                    relato.setAdditionalFields(attendeeFound.getAdditionalFields());


                                    // Used only as a carrier for the profile, so every other
                                    // constructor argument is 0 or null.
                                    CellaTabella cella2 = new CellaTabella(0, null, null, null, null, null, null, null, null, null,null);


                                    //inserisci il relatore corrente nel clickbile in partenza
                                    final Intent intent = new Intent(getBaseContext(), VistaRegistrazione.class);

                                    cella2.setRelatorebio(relato);

                                    // Sent under the "relatore" key, where VistaRegistrazione is
                                    // expected to read it.
                                    intent.putExtra("relatore", cella2);
                                    startActivityForResult(intent, 0);

                                    break;
                                case 3:
                                    // Cancel closes this screen through the normal back handling.
                                    onBackPressed();
                                    break;
                            }

                        }
                    });
                 builder.create().show();

                }
            }  else {
                // Each error dialog's OK button also leaves the screen through onBackPressed.
                if (errorRes.equals("1")) {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(ScanCheckIn.this);


                    builder.setMessage("Attention!");
                    builder.setTitle("Oops, Something goes wrong.");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();

                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                if (errorRes.equals("2")) {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(ScanCheckIn.this);


                    builder.setMessage("Attention!");
                    builder.setTitle("Bad Internet Connection..try again later.");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        }
    }


    /**
     * Sends a check-in or check-out for attendeeFound and turns the JSON reply into statusRes and
     * errorRes.
     */
    class updateStatus extends AsyncTask {

        String verso;


        /**
         * verso is "in" or "out", passed from the menu choice, and is sent as the v parameter.
         */
        public updateStatus(String verso){
            this.verso = verso;

        }

        @Override
        protected void onPreExecute() {
            if (dialog != null) {
                dialog.dismiss();

            }
            dialog = ProgressDialog.show(ScanCheckIn.this, "Updating...",
                    "Please wait...", true);
        }

        @Override
        protected Object doInBackground(Object... arg0) {


            String content;
            // Without a looked-up attendee nothing is sent and errorRes becomes "3", which shows
            // the invalid ticket dialog.
            if(attendeeFound != null) {
                String codReg = attendeeFound.getCodrelgogo();

                // The attendee code must contain an "a" followed by more text, or separated[1]
                // throws. Only the piece after the first "a" is sent, so "a123" gives "123" and
                // "a12a3" gives "12".
                String[] separated = codReg.split("a");
                String  finalCode = separated[1];

                String url ;
                // s is 1 for a check-in and 0 for anything else; the direction is also repeated in
                // v.
                if(verso == "in") {
                    url = "https://portal.events.example/profile/api/update_arrived?a=" + finalCode + "&s=1&v=" + verso;
                }else{
                    url = "https://portal.events.example/profile/api/update_arrived?a=" + finalCode + "&s=0&v=" + verso;
                }
                HttpURLConnection urlConnection = null;
                BufferedReader reader;
                try {
                    URL url2 = new URL(url);
                    urlConnection = (HttpURLConnection) url2.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // With 5 second read and connect timeouts, a timeout throws an IOException,
                    // which sets content to null and leads to errorRes "2".
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.connect();

                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    reader = new BufferedReader(in);
                    StringBuilder stringBuilder = new StringBuilder();
                    String inputLine;
                    // Lines are joined without separators, which does not change a JSON body.
                    while ((inputLine = reader.readLine()) != null)
                        stringBuilder.append(inputLine);
                    reader.close();
                    in.close();
                    // Setting the response
                    String responseString = stringBuilder.toString();
                    content = responseString;
                } catch (IOException e) {
                    e.printStackTrace();
                    content = null;
                }

                // An empty body leaves both codes as the menu cleared them, so onPostExecute then
                // shows nothing.
                if (content != null) {
                    //qualcosa ha letto
                    if (!content.equals("")) {
                        JSONObject json;
                        try {
                            json = new JSONObject(content);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            json = null;
                        }


                        // Defaults apply when the body is not JSON or lacks a key. For example, a
                        // non-JSON body keeps both at "0", which the mapping below turns into
                        // statusRes "0" and errorRes "0".
                        String status = "0";
                        String error = "0";

                        if (json != null) {


                            try {
                                error = json.getString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            try {
                                status = json.getString("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // Status "3", "1" or "0" is copied into statusRes with errorRes "0". Any
                        // other status sets nothing, and any error other than "0" sets errorRes
                        // "1".
                        if (error.equals("0")) {
                            if (status.equals("0") || status.equals("1") || status.equals("3")) {
                                if (status.equals("3")) {
                                    statusRes = "3";
                                    errorRes = "0";
                                } else {
                                    if (status.equals("1")) {
                                        statusRes = "1";
                                        errorRes = "0";

                                    } else {
                                        statusRes = "0";
                                        errorRes = "0";

                                    }
                                }

                            }
                        } else {

                            errorRes = "1";
                        }
                    }
                } else {
                    //problema collegamento internet
                    errorRes = "2";
                }

            }else{
                //non ho trovato l atendee

                errorRes = "3";
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Only one of the branches below can show anything, because errorRes holds a single
            // code.
            dialog.dismiss();

            if (errorRes.equals("0")) {
                // Statuses "1" and "0" save the attendee code and the direction under keys that
                // end with the event id, so each event keeps its own last update. apply writes in
                // the background, and the screen closes right away.
                if (statusRes.equals("1") ||statusRes.equals("0")) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    GlobalClass globalVariable = (GlobalClass) getApplicationContext();
                    editor.putString("UpadateAttendeesList"+globalVariable.getCodNumEvento(), attendeeFound.getCodrelgogo());
                    if(statusRes.equals("1")){
                        editor.putString("VersoAttendeesList"+globalVariable.getCodNumEvento(), "1");
                    }else{
                        editor.putString("VersoAttendeesList"+globalVariable.getCodNumEvento(), "0");

                    }

                    editor.apply();

                    onBackPressed();
                }
                // Status "3" shows an "already checked" dialog instead of saving anything.
                if (statusRes.equals("3")) {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(ScanCheckIn.this);


                    builder.setMessage("Attention!");
                    builder.setTitle("This ticket has already been checked");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            } else {
                // errorRes "1" comes from an error value other than "0" in the server's reply.
                if (errorRes.equals("1")) {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(ScanCheckIn.this);


                    builder.setMessage("Attention!");
                    builder.setTitle("Oops, Something goes wrong.");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();

                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                // errorRes "2" means the request threw before any body was read.
                if (errorRes.equals("2")) {
                    AlertDialog.Builder builder;

                    builder = new AlertDialog.Builder(ScanCheckIn.this);


                    builder.setMessage("Attention!");
                    builder.setTitle("Bad Internet Connection..try again later.");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
                // errorRes "3" means no attendee was held when the update started.
                if (errorRes.equals("3")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(ScanCheckIn.this);
                    builder.setMessage("Attention!");
                    builder.setTitle("This is not a valid Ticket");

                    // Add the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });


                    // Create the AlertDialog
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }
        }
    }
}
