/*
 * Robolectric tests that drive the app as a user would. Each starts from a fresh dashboard, uses
 * the drawer's last entry to log in and pick an event, and opens screens through dashboard tiles
 * or prossimavista codes. Form rows are edited through child screens started for a result.
 * Outcomes are checked twice: on the rebuilt screens and in the XML the event server returns over
 * HTTP. The server's document is reached by reflection and shared by every test, so accesso
 * changes it and the @After method makes the event public again.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListActivity;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.function.Consumer;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal area and badge, profile edit, registration, business cards, meetings, private event. */
@RunWith(RobolectricTestRunner.class)
public class AreaPersonaleTest {

    /**
     * Logs in with the first sample account on a new dashboard; its profile code a101 is what the
     * badge and profile checks expect.
     */
    static MainActivity anna() throws Exception {
        return entra(avvio(), "anna.rossi@example.com", "ANNA25");
    }

    /** PrimaClasse → the dashboard, the event's contents downloaded. */
    static MainActivity avvio() throws Exception {
        MainActivity home = Avvio.dashboard(new Intent());
        // Waits until the frame holds the Home fragment, so callers can read its tiles at once.
        Avvio.attendi(() -> schermo(home) instanceof Home);
        return home;
    }

    static MainActivity entra(MainActivity main, String mail, String codice) throws Exception {
        // A null event makes the longer overload tap row 0 of the event list.
        return entra(main, mail, codice, null);
    }

    /** The drawer's last entry: "login" opens VistaLogin, "logout" (16) logs out. */
    static Activity ultimaVoce(MainActivity main) throws Exception {
        ListView menu = main.findViewById(R.id.list_slidermenu);
        // Clicks by position, getCount() - 1, so the same call reaches whichever entry is last:
        // login while logged out, logout once logged in.
        menu.performItemClick(null, menu.getCount() - 1, 0);
        return Avvio.segui(main);
    }

    /** Drawer "login" → VistaLogin → ElencoEventi → the dashboard of the event with this name (null: the first). */
    static MainActivity entra(MainActivity main, String mail, String codice, String evento) throws Exception {
        // The cast holds only while logged out; after a login the same entry logs out instead.
        VistaLogin login = (VistaLogin) ultimaVoce(main);
        ((EditText) login.findViewById(R.id.editText1)).setText(mail);
        ((EditText) login.findViewById(R.id.editText2)).setText(codice);
        login.findViewById(R.id.bottonetest).performClick();
        ElencoEventi eventi = (ElencoEventi) Avvio.segui(login);
        // With evento null row 0 is tapped; otherwise Avvio.riga finds the row carrying the
        // event's name.
        lista(eventi).performItemClick(null, evento == null ? 0 : Avvio.riga(lista(eventi), evento), 0);
        MainActivity home = (MainActivity) Avvio.segui(eventi);
        Avvio.attendi(() -> schermo(home) instanceof Home);
        return home;
    }

    /** Taps the dashboard tile with this menu code; returns the screen it opens. */
    static Activity tessera(MainActivity home, String codice) throws Exception {
        // Tiles are rows of the Home fragment's android.R.id.list, and the adapter's items are the
        // menu codes, compared with equals.
        ListView lista = schermo(home).getView().findViewById(android.R.id.list);
        int i = 0;
        while (!lista.getAdapter().getItem(i).equals(codice)) i++;
        // Clicks the view the adapter builds for the row rather than calling performItemClick, so
        // the handler set on the tile view itself runs.
        lista.getAdapter().getView(i, null, lista).performClick();
        // The start may not be recorded at once, so this waits until home has one before segui
        // follows it.
        Avvio.attendi(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Avvio.segui(home);
    }

    static Fragment schermoDellaTessera(MainActivity home, String codice) throws Exception { return mostrato(tessera(home, codice)); }

    /** MainActivity opened with a prossimavista code, as the menus and buttons open it. */
    static Fragment vista(Activity da, String codice) throws Exception {
        // Builds another MainActivity over da with the code as extra and returns the fragment it
        // ends up showing.
        return mostrato(apri(MainActivity.class, new Intent(da, MainActivity.class).putExtra("prossimavista", codice)));
    }

    static Fragment mostrato(Activity m) throws InterruptedException {
        // m must be a MainActivity; the wait ends once frame_container holds any fragment.
        Avvio.attendi(() -> schermo((MainActivity) m) != null);
        return schermo((MainActivity) m);
    }

    static Fragment schermo(MainActivity m) { return m.getFragmentManager().findFragmentById(R.id.frame_container); }

    /**
     * setup() takes the activity through create, start and resume, so its views and first loads
     * are under way on return.
     */
    static Activity apri(Class<? extends Activity> c, Intent i) { return Robolectric.buildActivity(c, i).setup().get(); }

    /** Runs the screen the activity started for a result, lets it act, and hands its result back. */
    static void risultato(Activity da, Consumer<Activity> azione) throws Exception {
        // Takes the launch da made with startActivityForResult, together with its request code.
        ShadowActivity.IntentForResult r = shadowOf(da).getNextStartedActivityForResult();
        // Robolectric also records that launch among plain starts; popping it keeps a later segui
        // or peekNextStartedActivity from seeing it again.
        shadowOf(da).getNextStartedActivity();
        // The child is built from the class named in the intent and with that same intent, so it
        // receives the extras da set.
        Activity figlio = apri(Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class), r.intent);
        azione.accept(figlio);
        // Delivers the child's result code and data to da's onActivityResult; a child that set no
        // result hands back RESULT_CANCELED.
        shadowOf(da).receiveResult(r.intent, shadowOf(figlio).getResultCode(), shadowOf(figlio).getResultIntent());
    }

    /** EditField / EditFieldProfile: types the text and confirms. */
    static Consumer<Activity> scrivi(String testo) {
        // Meant for risultato: the edit screen gets the text in editText1 and its button is
        // pressed, and whatever result that press sets is what risultato delivers.
        return a -> {
            ((EditText) a.findViewById(R.id.editText1)).setText(testo);
            a.findViewById(R.id.button).performClick();
        };
    }

    /** Taps the value of the form row with this label (its id is changed to the row's position). */
    static void tocca(ListView lista, String etichetta) {
        ((ViewGroup) lista.getAdapter().getView(Avvio.riga(lista, etichetta + " | "), null, lista)).getChildAt(1).performClick();
    }

    /** The list of a ListActivity or ListFragment, once its data is in. */
    static ListView lista(Object s) throws InterruptedException {
        // Anything that is not a ListActivity is cast to ListFragment, so another type fails with
        // a ClassCastException.
        if (s instanceof ListActivity) {
            Avvio.attendi(() -> ((ListActivity) s).getListAdapter() != null);
            return ((ListActivity) s).getListView();
        }
        Avvio.attendi(() -> ((ListFragment) s).getListAdapter() != null);
        return ((ListFragment) s).getListView();
    }

    /** A feed of the stand-in server, as any later reader gets it. */
    static String feed(String path) {
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        try (Scanner s = new Scanner(new URL("https://manage.events.example" + path).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (IOException e) {
            // A failed read becomes a test failure instead of a checked exception every caller
            // would have to declare.
            throw new AssertionError(e);
        }
    }

    /**
     * String.valueOf turns a null title into "null", so waits that compare titles can run before
     * any title is set.
     */
    static String titolo(AlertDialog d) { return String.valueOf(shadowOf(d).getTitle()); }

    @Test
    public void areaPersonaleMostraIMieiDatiEIlBadge() throws Exception {
        MainActivity home = anna();
        View badge = vista(home, "23").getView();
        assertEquals("Anna Rossi", ((TextView) badge.findViewById(R.id.textView)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.badge)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels go into one int array of width × height entries (40000 for a
        // 200 × 200 image), the form RGBLuminanceSource takes.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The decoded QR text must equal the profile code, the same value GlobalClass is checked
        // to hold further down.
        assertEquals("a101", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        Activity web = vista(home, "22").getActivity();
        // This screen starts a view intent at once; only that intent's data string is checked.
        assertEquals("https://manage.example/profile/sample-event", shadowOf(web).getNextStartedActivity().getDataString());

        PersonalAreaMaster pam = (PersonalAreaMaster) schermoDellaTessera(home, "14");
        ListView l = lista(pam);
        String testi = Avvio.testi(l);
        // Checked as substrings of Avvio.testi's joined text, so other rows and their order do not
        // matter.
        assertTrue(testi, testi.contains("Anna Rossi | Physician - Florence Clinic | Florence (Italy)"));
        assertTrue(testi, testi.contains("Opening keynote") && testi.contains("Clinical data"));
        Activity area = pam.getActivity();
        assertEquals("a101", ((GlobalClass) area.getApplication()).getMyProfile().getCodrelgogo());
        l.performItemClick(null, Avvio.riga(l, "My Agenda"), 0);
        assertEquals("9", Avvio.segui(area).getIntent().getStringExtra("prossimavista"));
        l.performItemClick(null, Avvio.riga(l, "Private Communications"), 0);
        // The communications are loaded with loadDataWithBaseURL, so the HTML is read back from
        // the WebView's shadow rather than from a URL.
        WebView com = Avvio.segui(area).findViewById(R.id.webView1);
        assertTrue(shadowOf(com).getLastLoadDataWithBaseURL().data.contains("Interested in telemedicine."));
    }

    @Test
    public void modificaDelProfiloSalvataEMostrataDallaRilettura() throws Exception {
        PersonalAreaMaster pam = (PersonalAreaMaster) schermoDellaTessera(anna(), "14");
        lista(pam).performItemClick(null, Avvio.riga(lista(pam), "Meeting availability"), 0);
        PersonalAreaMasterEdit edit = (PersonalAreaMasterEdit) Avvio.segui(pam.getActivity());
        // Each row opens an edit screen for a result, and risultato runs it and hands the typed
        // text back to edit.
        tocca(lista(edit), "Tel");
        risultato(edit, scrivi("+39 055 7654321"));
        tocca(lista(edit), "Role");
        risultato(edit, scrivi("Chief radiologist"));
        tocca(lista(edit), "Bio");
        risultato(edit, scrivi("Works on remote monitoring."));
        // Saving shows a dialog; its closing marks the end of the save.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Avvio.attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        String anna = feed("/xml/attendee_research.xml?event_id=254&q=a101");
        // Phone and role carry the new values and the surname is kept, while desc is expected to
        // keep its earlier text after the Bio edit.
        assertTrue(anna, anna.contains("telefono=\"+39 055 7654321\"") && anna.contains("surname=\"Rossi\"")
                && anna.contains("ruoloazienda=\"Chief radiologist\"") && anna.contains("desc=\"Interested in telemedicine.\""));
        // A new MainActivity opened from edit rebuilds the area list, so the values shown come
        // from a fresh read, the new bio included.
        String area = Avvio.testi(lista(vista(edit, "14")));
        assertTrue(area, area.contains("+39 055 7654321") && area.contains("Anna Rossi | Chief radiologist - Florence Clinic")
                && area.contains("Works on remote monitoring."));
    }

    @Test
    public void areaPersonaleSenzaSchedaCercaUnaVoltaEPoiSiMostra() throws Exception {
        PersonalAreaMaster pam = (PersonalAreaMaster) schermoDellaTessera(avvio(), "14");
        // With no login the lookup dialog must still close by itself; the view is then shown with
        // an empty list of cells.
        Avvio.attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(pam.getView().isShown() && pam.listaCelle.isEmpty());
    }

    @Test
    public void logoutNelSecondoEventoValeAlProssimoAvvio() throws Exception {
        MainActivity cardio = entra(avvio(), "chiara.bianchi@example.com", "CHIARA25", "Cardiology Day 2025");
        // GlobalClass now holds the code of the event picked by name, not of the first one listed.
        assertEquals("255", ((GlobalClass) cardio.getApplication()).getCodNumEvento());
        ultimaVoce(cardio);
        // A new dashboard from an empty intent acts as the next start of the app; the login must
        // not come back, and the drawer offers login again.
        MainActivity dopo = Avvio.dashboard(new Intent());
        assertFalse(((GlobalClass) dopo.getApplication()).isLoggato());
        assertTrue(ultimaVoce(dopo) instanceof VistaLogin);
    }

    /** VistaLogin's "Recover your Access Code": the mail typed in its prompt; returns the answer's message. */
    static String recupera(VistaLogin login, String mail) throws Exception {
        login.findViewById(R.id.recover).performClick();
        // The recovery prompt is the latest alert, and its custom view is the EditText for the
        // mail.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(mail);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer arrives as a new alert, so waiting for the latest alert to differ from the
        // prompt ensures the message read next is the reply.
        Avvio.attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void recuperoDelCodiceDAccesso() throws Exception {
        VistaLogin login = (VistaLogin) ultimaVoce(avvio());
        // The expected text has two spaces before the address, and assertEquals matches them
        // exactly; an unknown mail gets a different message.
        assertEquals("Your Access Code has been sent to  ben.carter@example.com", recupera(login, "ben.carter@example.com"));
        assertEquals("This user doesn't exists", recupera(login, "nobody@example.com"));
    }

    /** Registration → VistaRegistrazione (VistaLogin's guest link opens it when the event takes no guests). */
    static VistaRegistrazione registrazione() throws Exception {
        MainActivity home = avvio();
        // Registration is opened directly and followed to the VistaRegistrazione it starts; lista
        // waits until its form rows are in.
        VistaRegistrazione vr = (VistaRegistrazione) Avvio.segui(apri(Registration.class, new Intent(home, Registration.class)));
        lista(vr);
        return vr;
    }

    @Test
    public void registrazioneCreaUnPartecipanteCheIlFeedMostra() throws Exception {
        VistaRegistrazione vr = registrazione();
        // tocca looks for the label followed by " | ", so the star marking a required field is
        // part of the label.
        tocca(vr.getListView(), "Name*");
        risultato(vr, scrivi("Giulia"));
        tocca(vr.getListView(), "Surname*");
        risultato(vr, scrivi("Verdi"));
        tocca(vr.getListView(), "City");
        risultato(vr, scrivi("Forlì"));
        tocca(vr.getListView(), "Diet");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Position 2 picks the third choice of the picker's list; after confirming, the row reads
        // Vegan.
        picker.getListView().performItemClick(null, 2, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted to the main looper, so the list shows the choice before its text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Avvio.testi(vr.getListView()).contains("Diet | Vegan"));
        shadowOf(vr).clickMenuItem(R.id.action_save);
        // The save is asynchronous, and the latest alert's title turns to the success text once
        // the server has answered.
        Avvio.attendi(() -> titolo(ShadowAlertDialog.getLatestAlertDialog()).equals("Successfully saved"));
        assertEquals("Successfully saved", titolo(ShadowAlertDialog.getLatestAlertDialog()));
        // Looked up by surname; the diet is stored as a key and value pair rather than as a plain
        // attribute.
        String feed = feed("/xml/attendee_research.xml?event_id=254&q=Verdi");
        assertTrue(feed, feed.contains("name=\"Giulia\"") && feed.contains("citta=\"Forlì\"") && feed.contains("key=\"diet\"") && feed.contains("value=\"Vegan\""));
    }

    @Test
    public void registrazioneSenzaCognomeRifiutata() throws Exception {
        VistaRegistrazione vr = registrazione();
        tocca(vr.getListView(), "Name*");
        risultato(vr, scrivi("Luca"));
        // With a required field empty, the refusal comes at once, with no wait, and the feed gets
        // no new attendee.
        shadowOf(vr).clickMenuItem(R.id.action_save);
        assertEquals("Please complete all required fields", titolo(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(feed("/xml/attendee_research.xml?event_id=254").contains("Luca"));
    }

    /** The collector (the personal area's "Business Card Collector"): scan, the camera returns this code. */
    static ScanCheckBusiness scansiona(String codice) throws Exception {
        MainActivity home = anna();
        AttendeesBusiness ab = (AttendeesBusiness) apri(AttendeesBusiness.class, new Intent(home, AttendeesBusiness.class));
        shadowOf(ab).clickMenuItem(R.id.action_qr);
        ScanCheckBusiness scan = (ScanCheckBusiness) Avvio.segui(ab);
        // The scan screen starts a camera activity for a result at once; its intent is kept here
        // to answer it.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Pops the same launch from the plain starts, so the next segui finds the card screen
        // instead of the camera.
        shadowOf(scan).getNextStartedActivity();
        // Acts as the camera's answer: RESULT_OK with the code under SCAN_RESULT.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codice));
        return scan;
    }

    @Test
    public void bigliettoDaVisitaScansionatoEConservato() throws Exception {
        ScanCheckBusiness scan = scansiona("T0103");
        Avvio.attendi(() -> shadowOf(scan).peekNextStartedActivity() != null);
        VistaRegBusiness card = (VistaRegBusiness) Avvio.segui(scan);
        assertTrue(Avvio.testi(lista(card)), Avvio.testi(lista(card)).contains("Chiara"));
        shadowOf(card).clickMenuItem(R.id.action_save);
        Avvio.attendi(card::isFinishing);
        // A fresh collector screen lists the saved card, surname before given name.
        String biglietti = Avvio.testi(lista(apri(AttendeesBusiness.class, new Intent(card, AttendeesBusiness.class))));
        assertTrue(biglietti, biglietti.contains("Bianchi Chiara"));
    }

    @Test
    public void badgeSconosciutoNonDiventaUnBiglietto() throws Exception {
        ScanCheckBusiness scan = scansiona("X999");
        // The lookup first shows a "Finding..." alert; the wait ends when another title replaces
        // it.
        Avvio.attendi(() -> !titolo(ShadowAlertDialog.getLatestAlertDialog()).equals("Finding..."));
        assertEquals("This is not a valid Badge", titolo(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(scan).peekNextStartedActivity());
    }

    /** MeetingAsk as the "ask a meeting" button of Ben Carter's card (SchedaRelatore) opens it. */
    static MeetingAsk chiediMeeting(MainActivity home) throws Exception {
        // Opened directly with the speaker's code under relatore.
        MeetingAsk ask = (MeetingAsk) apri(MeetingAsk.class, new Intent(home, MeetingAsk.class).putExtra("relatore", "a102"));
        lista(ask);
        return ask;
    }

    @Test
    public void meetingRichiestoEAccettato() throws Exception {
        MainActivity home = anna();
        MeetingAsk ask = chiediMeeting(home);
        ask.getListView().performItemClick(null, 0, 0);
        // DatePicker counts months from 0, so month 4 is the fifth month and the feed shows 05;
        // hour 15 and minute 30 give a time ending in 15:30:00.
        risultato(ask, a -> {
            ((DatePicker) a.findViewById(R.id.datePicker1)).updateDate(2025, 4, 21);
            ((TimePicker) a.findViewById(R.id.timePicker1)).setCurrentHour(15);
            ((TimePicker) a.findViewById(R.id.timePicker1)).setCurrentMinute(30);
            a.findViewById(R.id.button).performClick();
        });
        tocca(ask.getListView(), "Location");
        risultato(ask, scrivi("Room B"));
        tocca(ask.getListView(), "Topic");
        risultato(ask, scrivi("Wearables study"));
        GlobalClass g = (GlobalClass) ask.getApplication();
        // The token is kept so that it can be restored after the forced failure.
        String token = g.getToken_evento();
        g.setToken_evento(null); // the request can't be sent
        shadowOf(ask).clickMenuItem(R.id.action_save);
        Avvio.attendi(() -> "Oops, Something goes wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Oops, Something goes wrong.", ShadowToast.getTextOfLatestToast());
        // With the token back, the same unchanged form is saved again.
        g.setToken_evento(token);
        shadowOf(ask).clickMenuItem(R.id.action_save);
        String ben = "/xml/meetings.xml?event_id=254&email=ben.carter@example.com";
        Avvio.attendi(() -> feed(ben).contains("Wearables study"));
        assertTrue(feed(ben).contains("datetime=\"2025-05-21 15:30:00\""));

        // logout; Ben logs in and accepts it from his meetings
        ElencoMeeting em = (ElencoMeeting) schermoDellaTessera(entra((MainActivity) ultimaVoce(home), "ben.carter@example.com", "BEN25"), "13");
        int riga = Avvio.riga(lista(em), "Wearables study");
        // The row shows the meeting's day and time as dd/MM/yy - HH:mm, plus the requester's name.
        String elencato = Avvio.testi(lista(em).getAdapter().getView(riga, null, lista(em)));
        assertTrue(elencato, elencato.contains("21/05/25 - 15:30") && elencato.contains("Meeting with: Anna Rossi"));
        lista(em).performItemClick(null, riga, 0);
        DettaglioMeeting det = (DettaglioMeeting) Avvio.segui(em.getActivity());
        ListView d = lista(det);
        assertTrue(Avvio.testi(d), Avvio.testi(d).contains("21/05/25 - 15:30") && Avvio.testi(d).contains("Meeting with: Anna Rossi"));
        // the request's notification (the last row) shows the day it was sent, not the meeting's
        String notifica = Avvio.testi(d.getAdapter().getView(d.getAdapter().getCount() - 1, null, d));
        // Today's date, so this check holds only while the run stays on the day the request was
        // sent.
        assertTrue(notifica, notifica.contains(new SimpleDateFormat("dd/MM/yy").format(new Date())));
        // The note view inside the Pending row, not the row itself, opens the reply screen.
        d.getAdapter().getView(Avvio.riga(d, "Pending"), null, d).findViewById(R.id.note).performClick();
        MeetingAsk risposta = (MeetingAsk) Avvio.segui(det);
        assertTrue(Avvio.testi(lista(risposta)), Avvio.testi(lista(risposta)).contains("21/05/25 - 15:30"));
        tocca(lista(risposta), "Topic");
        risultato(risposta, scrivi("See you there"));
        shadowOf(risposta).clickMenuItem(R.id.action_save);
        Avvio.attendi(() -> feed(ben).contains("See you there"));
        // A rebuilt list shows the meeting under its reply text with the Accepted status.
        ListView dopo = lista(vista(det, "13"));
        assertTrue(Avvio.testi(dopo.getAdapter().getView(Avvio.riga(dopo, "See you there"), null, dopo)).contains("Accepted"));
        // offline, with no notifications saved yet, the meeting still opens
        shadowOf((ConnectivityManager) det.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File salvate = new File(det.getFilesDir(), "notifiche254");
        AsyncTask.SERIAL_EXECUTOR.execute(() -> salvate.delete()); // after the loads still queued, which save them
        // A new DettaglioMeeting built from the same intent must still list the meeting with no
        // network and no saved file.
        ListView senzaRete = lista(apri(DettaglioMeeting.class, det.getIntent()));
        assertTrue(Avvio.testi(senzaRete), Avvio.testi(senzaRete).contains("Meeting with: Anna Rossi"));
    }

    @Test
    public void meetingSenzaArgomentoNonInviato() throws Exception {
        // Location is filled but Topic is not, so the save is refused at once with a toast.
        MeetingAsk ask = chiediMeeting(anna());
        tocca(ask.getListView(), "Location");
        risultato(ask, scrivi("Room B"));
        shadowOf(ask).clickMenuItem(R.id.action_save);
        assertEquals("All Fields Required", ShadowToast.getTextOfLatestToast());
    }

    /** The stand-in server's data. */
    static Document dati() throws Exception {
        Avvio.server();
        // data is a static field, so get(null) reads it; the same Document serves every test in
        // the run.
        Field f = server.EventServer.class.getDeclaredField("data");
        f.setAccessible(true);
        return (Document) f.get(null);
    }

    /** The sample event's access: private with an access code, or (after each test) public. */
    static void accesso(String tipo, String codice) throws Exception {
        // Only the first dato element is changed; its attributes hold the event's access type and
        // code.
        Element dato = (Element) dati().getElementsByTagName("dato").item(0);
        dato.setAttribute("tipoaccesso", tipo);
        dato.setAttribute("codiceP", codice);
    }

    @After
    public void eventoPubblico() throws Exception {
        // Runs after each test, so a private event set by one test does not leak into the next.
        accesso("Public", "");
    }

    static boolean sbloccato(Activity a) {
        // A missing key falls back to "" and counts as locked.
        return PreferenceManager.getDefaultSharedPreferences(a).getString("sample-eventlock254", "").equals("unlock");
    }

    /** Types a code in the event's code prompt (AlertDialogInput) and confirms. */
    static void codice(MainActivity m, String codice) {
        // The code prompt is a fragment tagged "codice" that a private event shows on start.
        AlertDialog d = (AlertDialog) ((AlertDialogInput) m.getFragmentManager().findFragmentByTag("codice")).getDialog();
        ((EditText) shadowOf(d).getView()).setText(codice);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-looper tasks, so the check after the click sees the stored flag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SchedaSblocco sblocca(MainActivity home, String codice) throws Exception {
        SchedaSblocco sblocco = (SchedaSblocco) tessera(home, "3");
        ((EditText) sblocco.findViewById(R.id.editText1)).setText(codice);
        sblocco.findViewById(R.id.button).performClick();
        return sblocco;
    }

    /** A message (vote.php, reply 1000) the server keeps in the event's inbox. */
    static boolean ricevuto(String testo) throws Exception {
        // testo is placed inside a single-quoted XPath literal, so it must not contain a single
        // quote; a match means the server stored the message.
        return XPathFactory.newInstance().newXPath().evaluate("//inbox/vote[@tweet='" + testo + "']", dati(), XPathConstants.NODE) != null;
    }

    @Test
    public void eventoPrivatoSbloccatoColCodiceEMessaggioInviato() throws Exception {
        // The event is made private before the dashboard starts, so the app sees the code
        // requirement from its first load.
        accesso("Private", "FLO2025");
        MainActivity home = avvio();
        SchedaSblocco sblocco = sblocca(home, "FLO2025");
        // The right code stores the unlock flag, and the unlock screen goes on to MainActivity.
        assertTrue(sbloccato(home));
        assertTrue(Avvio.segui(sblocco) instanceof MainActivity);

        Sblocco messaggio = (Sblocco) vista(home, "24");
        ((EditText) messaggio.getView().findViewById(R.id.editText1)).setText("Where is the cloakroom?");
        GlobalClass g = (GlobalClass) home.getApplication();
        // The title code is kept so that it can be restored for the resend.
        String sito = g.getCodTitEvento();
        g.setCodTitEvento("unreachable"); // the message's server can't be reached
        messaggio.getView().findViewById(R.id.bottone).performClick();
        Avvio.attendi(() -> "Oops, Something goes wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Oops, Something goes wrong.", ShadowToast.getTextOfLatestToast());
        // A failed send opens no further screen.
        assertNull(shadowOf(messaggio.getActivity()).peekNextStartedActivity());
        g.setCodTitEvento(sito);
        // Sent again with the title code restored, the message opens the next screen and reaches
        // the inbox.
        messaggio.getView().findViewById(R.id.bottone).performClick();
        Avvio.attendi(() -> shadowOf(messaggio.getActivity()).peekNextStartedActivity() != null);
        assertTrue(ricevuto("Where is the cloakroom?"));
    }

    @Test
    public void codiceSbagliatoNonSblocca() throws Exception {
        accesso("Private", "FLO2025");
        MainActivity home = avvio();
        codice(home, "ROME2025");
        assertFalse(sbloccato(home));
        sblocca(home, "ROME2025");
        // The unlock screen answers a wrong code with an "Oops" alert and stores nothing.
        assertEquals("Oops", titolo(ShadowAlertDialog.getLatestAlertDialog()));
        assertFalse(sbloccato(home));
        // The prompt is looked up by tag again, so it must still be attached after both wrong
        // tries; the right code unlocks.
        codice(home, "FLO2025");
        assertTrue(sbloccato(home));
    }
}
