/*
 * Robolectric tests that drive the app from the dashboard through news, the notification inbox,
 * push messages, event switching and a failed access code. Each test builds the dashboard with
 * Avvio.dashboard, taps a row or view, then passes the tapping activity to Avvio.segui to obtain
 * the screen it started. Content arrives asynchronously, so each check first hands Avvio.attendi a
 * condition (an adapter being set, a configuration present) and only then asserts. The push helper
 * feeds an intent to the message receiver and replays the posted notification's pending intent as
 * a new dashboard.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotizieTest {

    /** Taps the drawer entry with this label: MainActivity reopens on its code. */
    static MainActivity menu(MainActivity main, String voce) throws Exception {
        // Each adapter row is built fresh with getView(i, null, drawer), so its text can be read
        // even though the drawer was never laid out.
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (Avvio.testi(drawer.getAdapter().getView(i, null, drawer)).startsWith(voce + " ")) {
                // A null view is enough for performItemClick to reach the item click listener;
                // position and id are both i.
                drawer.performItemClick(null, i, i);
                return (MainActivity) Avvio.segui(main);
            }
        // Only reached when no row carries the label, so a renamed or removed drawer entry fails
        // here rather than with a ClassCastException.
        throw new AssertionError("no menu entry " + voce);
    }

    /**
     * Returns whatever fragment MainActivity placed in its frame, or null if none; callers cast or
     * instanceof-check it.
     */
    static Fragment vista(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void newsListShowsTheItemsAndOpensOne() throws Exception {
        MainActivity main = menu(Avvio.dashboard(new Intent()), "News");
        final ElencoNews news = (ElencoNews) vista(main);
        // The news adapter is set only after the download, so reading the list earlier would see
        // no rows.
        Avvio.attendi(() -> news.getListAdapter() != null);
        String testo = Avvio.testi(news.getListView());
        assertTrue(testo, testo.contains("Programme online") && testo.contains("Shuttle from the station"));
        int pos = Avvio.riga(news.getListView(), "Programme online");
        news.getListView().performItemClick(null, pos, pos);
        final Activity scheda = Avvio.segui(main);
        // The news detail is a separate activity, not a fragment swapped into the frame.
        assertTrue(scheda instanceof SchedaNews);
        Avvio.attendi(() -> ((SchedaNews) scheda).getListAdapter() != null);
        assertTrue(Avvio.testi(((SchedaNews) scheda).getListView()).contains("Programme online"));
    }

    @Test
    public void inboxShowsTheUsersNotificationsAndOpensThem() throws Exception {
        Avvio.accesso("anna.rossi@example.com", "ANNA25", null);
        MainActivity main = menu(Avvio.dashboard(new Intent()), "Notifications");
        final Notification inbox = (Notification) vista(main);
        Avvio.attendi(() -> inbox.getListAdapter() != null);
        String testo = Avvio.testi(inbox.getListView());
        assertTrue(testo, testo.contains("Welcome") && testo.contains("Rate the congress") && testo.contains("Meeting request"));
        int pos = Avvio.riga(inbox.getListView(), "Meeting request");
        inbox.getListView().performItemClick(null, pos, pos);
        // A meeting notification replaces the frame with ElencoMeeting in the MainActivity that
        // segui returns.
        assertTrue(vista(Avvio.segui(main)) instanceof ElencoMeeting);
        pos = Avvio.riga(inbox.getListView(), "Rate the congress");
        inbox.getListView().performItemClick(null, pos, pos);
        // MainActivity opens code 98 (survey) as a web page
        Activity web = Avvio.segui(Avvio.segui(main));
        // Two hops are needed: the tap first reopens MainActivity with the survey code, which then
        // starts the web view.
        assertTrue(web instanceof WebViewCustom);
        assertEquals("https://www.eventfeed.example/survey", web.getIntent().getStringExtra("webview_url"));
    }

    @Test
    public void pushTokenIsStoredAndSentToTheServer() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        // The service is built and created directly, then started once, so its registration
        // request is the only thing under test.
        RegistrationService service = Robolectric.buildService(RegistrationService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        Intent richiesta;
        // Started intents without an action are skipped until the one carrying the registration
        // request.
        do richiesta = shadowOf(service).getNextStartedService(); while (richiesta.getAction() == null);
        assertEquals("com.google.android.c2dm.intent.REGISTER", richiesta.getAction());
        // The sender extra carries the app's own package name.
        assertEquals(main.getPackageName(), richiesta.getStringExtra("sender"));
        Intent risposta = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok-9");
        // The receiver gets the application context and the registration reply directly, as the
        // platform would deliver it.
        new C2DMRegistrationReceiver().onReceive(main.getApplicationContext(), risposta);
        // The token is kept in default shared preferences under the key "authentication".
        assertEquals("tok-9", PreferenceManager.getDefaultSharedPreferences(main).getString("authentication", null));
        Document dati = AreaPersonaleTest.dati();
        // The supplier re-reads the server data each call; every token is followed by a space, so
        // "tok-9 " cannot match a longer token such as "tok-90".
        Supplier<String> salvati = () -> {
            NodeList tokens = dati.getElementsByTagName("token");
            String s = "";
            for (int i = 0; i < tokens.getLength(); i++) s += ((Element) tokens.item(i)).getAttribute("token") + " ";
            return s;
        };
        Avvio.attendi(() -> salvati.get().contains("tok-9 ")); // sent from the receiver's own thread
        // On failure the message shows every token the server holds.
        assertTrue(salvati.get(), salvati.get().contains("tok-9 "));
    }

    /** A push of this type delivered by the host, then its notification tapped. */
    static MainActivity push(String tipo) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Title and message embed the type, so each push's notification can be told apart later;
        // target 301 and event 254 are passed along unchanged.
        Intent arrivo = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", tipo)
                .putExtra("title", "T " + tipo).putExtra("message", "M " + tipo).putExtra("target", "301").putExtra("evento", "254");
        new C2DMMessageReceiver().onReceive(app, arrivo);
        // All notifications posted so far stay in the manager, so the one for this type is found
        // by its title, and its pending intent's saved intent opens the dashboard.
        for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (shadowOf(n).getContentTitle().toString().equals("T " + tipo)) return Avvio.dashboard(shadowOf(n.contentIntent).getSavedIntent());
        throw new AssertionError("no notification for " + tipo);
    }

    @Test
    public void tappedPushLandsOnTheScreenItNames() throws Exception {
        assertTrue(vista(push("meeting")) instanceof ElencoMeeting);
        // Several pushes in one test each get their own notification and their own dashboard.
        assertTrue(vista(push("home")) instanceof Home);
        // a chat push opens the chat's own screens over the dashboard, whose frame keeps Home
        assertTrue(vista(push("chat")) instanceof Home);
    }

    @Test
    public void userWithTwoEventsSwitchesBetweenThem() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        GlobalClass g = (GlobalClass) main.getApplication();
        // as VistaLogin does with an access code
        g.setUserId("");
        g.setPswUser("CHIARA25");
        // The "loginGo" extra set to "Ok" makes the event list log in with the credentials just
        // placed on GlobalClass.
        final ElencoEventi eventi = Robolectric.buildActivity(ElencoEventi.class, new Intent().putExtra("loginGo", "Ok")).setup().get();
        Avvio.attendi(() -> eventi.getListAdapter() != null);
        assertTrue(Avvio.testi(eventi.getListView()).contains("Sample Health Congress 2025"));
        int pos = Avvio.riga(eventi.getListView(), "Cardiology Day");
        eventi.getListView().performItemClick(null, pos, pos);
        final MainActivity altro = (MainActivity) Avvio.segui(eventi);
        Avvio.attendi(() -> g.getConfigurazione() != null);
        // Tapping the second event loads its configuration, whose event id is 255.
        assertEquals("255", g.getConfigurazione().getEvent_id());
        // The view tagged "98" in the new dashboard's fragment switches back to the other event,
        // id 254.
        View cambio = vista(altro).getView().findViewWithTag("98");
        cambio.performClick();
        Avvio.segui(altro);
        Avvio.attendi(() -> g.getConfigurazione() != null);
        assertEquals("254", g.getConfigurazione().getEvent_id());
    }

    @Test
    public void communityPickerOpensTheChosenEvent() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        GlobalClass g = (GlobalClass) main.getApplication();
        final Comunity comunity = Robolectric.buildActivity(Comunity.class).setup().get();
        Avvio.attendi(() -> comunity.getListAdapter() != null);
        int pos = Avvio.riga(comunity.getListView(), "Cardiology Day");
        comunity.getListView().performItemClick(null, pos, pos);
        Avvio.segui(comunity);
        Avvio.attendi(() -> g.getConfigurazione() != null);
        assertEquals("255", g.getConfigurazione().getEvent_id());
        // Choosing from the picker also saves the event id in preferences under "comCodEvento".
        assertEquals("255", PreferenceManager.getDefaultSharedPreferences(g).getString("comCodEvento", null));
    }

    @Test
    public void newsWithASourceLinkOpensItsPageAndSeparatorsOpenNothing() throws Exception {
        MainActivity main = menu(Avvio.dashboard(new Intent()), "News");
        final ElencoNews news = (ElencoNews) vista(main);
        Avvio.attendi(() -> news.getListAdapter() != null);
        int pos = Avvio.riga(news.getListView(), "Shuttle from the station");
        // The row just below the item is a separator: its click must start nothing.
        news.getListView().performItemClick(null, pos + 1, pos + 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        news.getListView().performItemClick(null, pos, pos);
        Intent web = shadowOf(main).getNextStartedActivity();
        // The item with a source link opens the web view with that link in the "webview_url"
        // extra.
        assertEquals(WebViewCustom.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.eventfeed.example/shuttle", web.getStringExtra("webview_url"));
    }

    @Test
    public void aPushOpensItsScreenOnceThenTheAppShowsTheDashboard() throws Exception {
        MainActivity main = push("meeting");
        // MainActivity opened again without a view (as GlobalClass.showNotification or BottoniBassi 98 do)
        main.startActivity(new Intent(main, MainActivity.class));
        // The push's target screen is shown only for that delivery; a plain reopen falls back to
        // Home.
        assertTrue(vista(Avvio.segui(main)) instanceof Home);
        assertTrue(vista(Avvio.dashboard(new Intent())) instanceof Home);
    }

    @Test
    public void aWrongAccessCodeListsNoEventAndGoesBackToLogin() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        GlobalClass g = (GlobalClass) main.getApplication();
        g.setUserId("");
        g.setPswUser("WRONG");
        final ElencoEventi eventi = Robolectric.buildActivity(ElencoEventi.class, new Intent().putExtra("loginGo", "Ok")).setup().get();
        // Waits until either the list fills or the latest dialog is no longer the "Please wait"
        // progress message, whichever the login outcome produces.
        Avvio.attendi(() -> eventi.getListAdapter() != null || !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please wait"));
        assertNull(eventi.getListAdapter());
        assertFalse(g.isLoggato());
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Username or Password are not correct!", shadowOf(avviso).getMessage().toString());
        // Confirming the error dialog makes the event list finish and the application start
        // VistaLogin.
        avviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Avvio.attendi(() -> eventi.isFinishing());
        assertEquals(VistaLogin.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
    }
}
