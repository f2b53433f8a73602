/*
 * Startup screen that saves notification extras, configures the app, restores a saved login and
 * picks the first real screen. It copies the extras of its launching intent into the default
 * shared preferences and fills the application-wide GlobalClass object with fixed settings. It
 * then reloads a serialized logData record from a file named "loguser" plus the current event
 * code, so the event code set beforehand decides which file is read. Next it normalizes the
 * language to a locale tag and starts RegistrationService. Finally it follows the community,
 * multi-event and login flags down to one leaf that writes the event code through writeNumEvento,
 * starts one activity and finishes itself.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;
import java.util.Locale;

/**
 * The Activity does all its work in onCreate and keeps no state between launches apart from the
 * two fields below.
 */
public class PrimaClasse extends Activity {

    /**
     * Holds the intent of the screen most recently launched by onCreate; it is public and stays
     * null until a routing branch runs.
     */
    public Intent cnlIntent = null;
    /**
     * Receives the value read back from internal storage in the login-required branch; it stays
     * null if that read fails.
     */
    String primavolta;


    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.primaclasse);

        String prossimavista;
        String titolo;
        String messaggio;
        String objId;
        String type;
        String ftipo;
        String fchi;
        String fquando;
        String fcosa;
        String idnotifica;
        String evento;

        // Each extra is read with getSerializableExtra and cast to String. A missing extra yields
        // null, and an extra of another Serializable type would throw ClassCastException at the
        // cast.
        prossimavista = (String)getIntent().getSerializableExtra("prossimavista");
        titolo = (String)getIntent().getSerializableExtra("titolo");
        messaggio = (String)getIntent().getSerializableExtra("messaggio");
        type = (String)getIntent().getSerializableExtra("type");
        objId = (String)getIntent().getSerializableExtra("objId");
        fchi = (String)getIntent().getSerializableExtra("fchi");
        fcosa = (String)getIntent().getSerializableExtra("fcosa");
        fquando = (String)getIntent().getSerializableExtra("fquando");
        ftipo = (String)getIntent().getSerializableExtra("ftipo");
        idnotifica = (String)getIntent().getSerializableExtra("idnotifica");
        evento = (String)getIntent().getSerializableExtra("evento");

        // The eleven extras are stored under the same key names so later screens can read them
        // after this activity is gone. putString with a null value removes the key instead of
        // storing an empty string.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext().getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("prossimavista", prossimavista);
        editor.putString("titolo", titolo);
        editor.putString("messaggio", messaggio);
        editor.putString("objId", objId);
        editor.putString("type", type);
        editor.putString("fchi", fchi);
        editor.putString("fcosa", fcosa);
        editor.putString("fquando", fquando);
        editor.putString("ftipo", ftipo);
        editor.putString("idnotifica", idnotifica);
        editor.putString("evento", evento);
        // openpush is reset to the empty string on every launch, whatever the intent carried.
        editor.putString("openpush", "");
        // commit writes synchronously, so the preferences are on disk before any next screen is
        // started below.
        editor.commit();

        // The cast needs the manifest to declare GlobalClass as the application class, or it
        // throws ClassCastException at startup.
        final GlobalClass globalVariable = (GlobalClass)getApplicationContext();

        String cliente = "Example Vendor's Co";
        String escapedCliente = DatabaseUtils.sqlEscapeString(cliente);

        // The setters from here to the configuration reset fix the build-time settings. The
        // routing below compares the community, multi, login and multi-group-assoc values against
        // literal strings such as "true", "si" and "".
        globalVariable.setCommunity("false");  // Versione community

        globalVariable.setScanApp("false");   // Scanner
        globalVariable.setScanType("a");     // Tipo Scanner (Pdv o a)

        globalVariable.setToken_evento("99887766");

        globalVariable.setCerca("no");                  // Centri aggregazione: si cerca oppure no (distanza in km)

        globalVariable.setReverse("false");   // set media access/users default setting

        globalVariable.setSplashon("false");  // Splash page

        globalVariable.setLoginOnlyCode("true");  // Evento open

        globalVariable.setMulti("no");        // MULTI EVENTI
        globalVariable.setMultiGroup("sentoundolore");

        globalVariable.setLogin("true");
        globalVariable.setLoginOnlyCode("true");

        globalVariable.setDashboard("yes");
        globalVariable.setAvviologin("1");

        globalVariable.setEnableChat("no");

        globalVariable.setMultiGroupAssoc("sentoundolore");

        // This event code is only a default: it names the login file that readFromFile opens, for
        // example filesDir/loguser254. A restored record with its own event code replaces it.
        globalVariable.setCodNumEvento("254");
        globalVariable.setEventoNotifica("254");

        globalVariable.setGameApp("");

        // Only the codes "151" and "148" enable the game app, and both map it to "151". With "254"
        // the game app stays "".
        if (globalVariable.getCodNumEvento().equals("151") || globalVariable.getCodNumEvento().equals("148") )
        {
            globalVariable.setGameApp("151");  // if you want to enable Game App or not
        }

        globalVariable.setCodPCO("OIC");
        globalVariable.setSetStatus("false");

        globalVariable.setConfigurazione(null);

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // For a VIEW intent such as a deep link, the scheme marker is set and the type and target
        // query parameters are copied. getQueryParameter returns null for a parameter the URI does
        // not carry.
        if (Intent.ACTION_VIEW.equals(action)) {
            data = intent.getData();
            globalVariable.setScheme("scheme");
            globalVariable.setTypeS(data.getQueryParameter("type"));
            globalVariable.setTargetS(data.getQueryParameter("target"));
        }

        // A fresh logData is the fallback. readFromFile already returns defaults for a missing or
        // unreadable file, so only an IOException from its second read attempt lands in this
        // catch.
        logData mylogData = new logData();
        try {
            mylogData = readFromFile();
        } catch (IOException e) {
            // unreadable login data: keep the empty default
        }

        // A record with an event code restores the whole session. Its user field fills both the
        // mail and the user id.
        if (mylogData.getCodEvento() != null)
        {
            globalVariable.setCodNumEvento(mylogData.getCodEvento());
            globalVariable.setPswUser(mylogData.getPsw());
            globalVariable.setMail(mylogData.getUser());
            globalVariable.setUserId(mylogData.getUser());
            globalVariable.setUserGoGoId(mylogData.getGogoId());
            // Only the exact string "0" means logged out; any other value, including "", marks the
            // user as logged in.
            if (mylogData.getLoggato().equals("0"))
            {
                globalVariable.setLoggato(false);
            }
            else
            {
                globalVariable.setLoggato(true);
            }
        }

        Locale locale = getResources().getConfiguration().locale;
        String lingua = globalVariable.getLanguage();

        // A non-empty language is cut to its first two characters, and null or "" becomes "en".
        // For example "it-IT" gives "it" and maps to "it-IT", while "pt-BR" gives "pt", matches
        // nothing and falls back to "en-US".
        if (lingua != null) {
            if (!lingua.equals("")) {
                lingua = lingua.substring(0, 2);
            } else {
                lingua = "en";
            }
        } else {
            lingua = "en";
        }
        String localeStr = null;
        if (lingua.equals("it")) {
            localeStr = "it-IT";
        }
        if (lingua.equals("es")) {
            localeStr = "es-ES";
        }
        if (lingua.equals("en")) {
            localeStr = "en-US";
        }
        if (lingua.equals("de")) {
            localeStr = "de-DE";
        }
        if (lingua.equals("fr")) {
            localeStr = "fr-FR";
        }

        if (localeStr == null) {
            localeStr = "en-US";
        }
        // The full tag is stored back, so the next launch cuts it to the same two-letter code
        // again.
        globalVariable.setLanguage(localeStr);

        // Controllo splash page
        if (globalVariable.getSplashon().equals("false")) {
            globalVariable.setSplashview("1");
        }
        // The registration service starts on every launch, before routing and regardless of the
        // branch taken.
        Intent intentService = new Intent(this, RegistrationService.class);
        startService(intentService);


        // Read after the restore above, so it reflects the saved record when one exists.
        boolean loggato = globalVariable.isLoggato();

        Context context = getBaseContext();

        // Community mode sends an empty event code to the Comunity screen and any other code
        // straight to MainActivity.
        if (globalVariable.getCommunity().equals("true"))
        {
            if (globalVariable.getCodNumEvento().equals(""))
            {
                // Imposto Community, va a comunity
                globalVariable.setMenuPrecendente("");
                globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                writeNumEvento(globalVariable.getCodNumEvento());

                // Community

                cnlIntent = new Intent(context, Comunity.class);
                // Calling finish right after starting the next screen removes this startup
                // activity from the back stack, so Back does not return here.
                startActivityForResult(cnlIntent, 0);
                finish();
            }
            else {
                globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());

                try {
                    // Stores "no" under a key built from the event code, for example
                    // "primodownload254". A write failure is only printed, and routing continues.
                    InternalStorage.writeObject(getApplicationContext(), "primodownload"+globalVariable.getCodNumEvento(), "no");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                writeNumEvento(globalVariable.getCodNumEvento());
                globalVariable.setMenuPrecendente("");
                cnlIntent = new Intent(context, MainActivity.class);
                startActivityForResult(cnlIntent, 0);
                finish();
            }
        }
        else
        {

            // In multi-event mode a logged-in user goes to the event list as guest1000, whatever
            // identity the saved record held.
            if (globalVariable.getMulti().equals("si"))  // Versione multi
            {
                if (loggato)
                {
                    globalVariable.setUserId("guest1000");
                    globalVariable.setPswUser("guest1000");
                    globalVariable.setMenuPrecendente("");

                    cnlIntent = new Intent(context, ElencoEventi.class);
                    startActivityForResult(cnlIntent, 0);
                    finish();
                }
                else
                {
                    // A multi-event build that requires login sends a logged-out user to
                    // VistaLogin. Otherwise the user browses the event list as guest1000.
                    if (globalVariable.getLogin().equals("true"))
                    {
                        // richiede sempre il login, va a login
                        globalVariable.setMenuPrecendente("");
                        globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                        writeNumEvento(globalVariable.getCodNumEvento());

                        cnlIntent = new Intent(context, VistaLogin.class);
                        startActivityForResult(cnlIntent, 0);
                        finish();
                    }
                    else
                        {
                            // Va a selezione evento
                            globalVariable.setUserId("guest1000");
                            globalVariable.setPswUser("guest1000");
                            globalVariable.setMenuPrecendente("");

                            cnlIntent = new Intent(context, ElencoEventi.class);
                            startActivityForResult(cnlIntent, 0);
                            finish();
                       }
                }

            } //Versione Multi
            else  // Versione Normale
            {
                // In normal mode the branch depends first on the restored login state and then on
                // whether the user is the shared guest account.
                if (loggato) {        // Controllo se loggato

                    // A logged-in user other than guest1000 has the configuration cleared and goes
                    // straight to the event's MainActivity.
                    if (!globalVariable.getUserId_2().equals("guest1000")) {     // L'evento vuole che per estrarre dati carichi il proprio evento quindi si va in dashboard

                        globalVariable.setConfigurazione(null);
                        // Importo dati evento
                        try {
                            InternalStorage.writeObject(getApplicationContext(), "primodownload"+globalVariable.getCodNumEvento(), "no");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                        writeNumEvento(globalVariable.getCodNumEvento());
                        globalVariable.setMenuPrecendente("");
                        cnlIntent = new Intent(context, MainActivity.class);
                        startActivityForResult(cnlIntent, 0);
                        finish();

                    }
                    else
                    {
                        // For the guest account, a non-empty multi-group association, here
                        // "sentoundolore", opens MainActivity. An empty one clears the guest
                        // credentials and forces the login screen.
                        if (!globalVariable.getMultiGroupAssoc().equals("")) {    // Se evento Open, se community viene prima

                            // Importo dati evento
                            try {
                                InternalStorage.writeObject(getApplicationContext(), "primodownload"+globalVariable.getCodNumEvento(), "no");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                            writeNumEvento(globalVariable.getCodNumEvento());
                            globalVariable.setMenuPrecendente("");

                            cnlIntent = new Intent(context, MainActivity.class);
                            startActivityForResult(cnlIntent, 0);
                            finish();
                        }
                        else {
                                // Rima loggato, ma riapro l'app con user guest1000 (vuol dire che aveva chiuso l'app senza logout)
                                globalVariable.setUserId("");
                                globalVariable.setPswUser("");
                                globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                                writeNumEvento(globalVariable.getCodNumEvento());

                                cnlIntent = new Intent(context, VistaLogin.class);
                                startActivityForResult(cnlIntent, 0);
                                finish();
                        }
                    }
                }
                else
                {
                    // Without a login requirement, an empty multi-group association opens the
                    // event directly. A non-empty one sends the user to the event list as
                    // guest1000.
                    if (globalVariable.getLogin().equals("false"))
                    {
                        if (globalVariable.getMultiGroupAssoc().equals(""))
                        {
                           // COSTRUISCO CONFIGRAZIONE

                           // Importo dati evento
                            try {
                                InternalStorage.writeObject(getApplicationContext(), "primodownload"+globalVariable.getCodNumEvento(), "no");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                            writeNumEvento(globalVariable.getCodNumEvento());
                            globalVariable.setMenuPrecendente("");
                            cnlIntent = new Intent(context, MainActivity.class);
                            startActivityForResult(cnlIntent, 0);
                            finish();

                        }
                        else
                        {
                            // Va a selezione evento come guest1000
                            globalVariable.setUserId("guest1000");
                            globalVariable.setPswUser("guest1000");
                            globalVariable.setMenuPrecendente("");

                            cnlIntent = new Intent(context, ElencoEventi.class);
                            startActivityForResult(cnlIntent, 0);
                            finish();

                        }
                    }
                    else
                        {
                        // Importo dati evento
                        try {
                            // The marker is written and then read back into primavolta. An
                            // IOException or ClassNotFoundException on either step is only
                            // printed, and the branch still opens MainActivity.
                            InternalStorage.writeObject(getApplicationContext(), "primodownload" + globalVariable.getCodNumEvento(), "no");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            primavolta = (String) InternalStorage.readObject(getApplicationContext(), "primodownload" + globalVariable.getCodNumEvento());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        globalVariable.setCodNumEvento(globalVariable.getCodNumEvento());
                        writeNumEvento(globalVariable.getCodNumEvento());
                        globalVariable.setMenuPrecendente("");
                        cnlIntent = new Intent(context, MainActivity.class);
                        startActivityForResult(cnlIntent, 0);
                        finish();
                        }
                }
            }
        }
    }


    /**
     * Overwrites numevento.txt in the app's private files directory with the event code as plain
     * text; MODE_PRIVATE truncates any earlier content. Failures are only logged, so the caller's
     * routing goes on.
     */
    private void writeNumEvento(String data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getApplicationContext().openFileOutput("numevento.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Serializes the record to the same "loguser" plus event-code path that readFromFile opens.
     * The event code must therefore be set before the call, or the record lands under another
     * name.
     */
    private void writeToFile(logData mylogData) throws IOException {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        final GlobalClass globalVariable = (GlobalClass)getApplicationContext();

        // The event code is read from GlobalClass when the call is made, so a code of "254" writes
        // filesDir/loguser254.
        File file = new File(getApplicationContext().getFilesDir(),"loguser"+globalVariable.getCodNumEvento());
        fos = new FileOutputStream(file);
        oos = new ObjectOutputStream(fos);
        oos.writeObject(mylogData);
        // Closing the object stream also closes the underlying file stream.
        oos.close();
    }

    /**
     * Returns the saved record, or a default logData when the file is absent or cannot be
     * deserialized. Only an I/O error on the retried read reaches the caller.
     */
    private logData readFromFile() throws OptionalDataException, IOException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        logData ritorno = new logData();
        final GlobalClass globalVariable = (GlobalClass)getApplicationContext();

        // The path must match writeToFile, since both build it from the current event code.
        File file = new File(getApplicationContext().getFilesDir(),"loguser"+globalVariable.getCodNumEvento());
        try {
            fis = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            // A missing file is the normal first-launch case. The default gets loggato "" and is
            // returned before any stream is opened.
            ritorno.setLoggato("");
            return ritorno;
        }

        try {
            // A bad stream header (StreamCorruptedException) or another I/O error returns the
            // default without setting loggato.
            ois = new ObjectInputStream(fis);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            return ritorno;
        } catch (IOException e) {
            e.printStackTrace();
            return ritorno;
        }

        try {
            // An OptionalDataException means primitive data sat where an object was expected. It
            // is logged, and the method falls through to the default.
            return (logData)ois.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // second attempt; an I/O failure here goes to the caller
            try {
                // The retry reads from the same stream, past the point where the first attempt
                // failed. A ClassNotFoundException here is logged and ends at the default return.
                return (logData)ois.readObject();
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

        } catch (ClassNotFoundException e) {
            // A stored class that cannot be resolved is logged, and the default is returned
            // instead.
            e.printStackTrace();
        }

        // Reached only after a failed read, so callers get the empty record created at the start.
        return ritorno;
    }

}
