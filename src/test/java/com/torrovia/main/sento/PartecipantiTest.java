/*
 * Robolectric tests for the attendee directory, a group's guest list, check-in by swipe and by
 * ticket scan, gate passages, badge login and rejected scans. Helpers chain together: avvia saves
 * a login and opens the dashboard, tile and bottone tap a dashboard tile or a personal-area cell,
 * and dopo waits for the activity that tap starts and launches it through Avvio.segui. Scans are
 * simulated by answering the app's scan request with a result intent. Outcomes are checked on
 * screen (row text, dialogs, toasts) and again on the server by reading the feeds back with the
 * app's own parsers, so a check-in must show both locally and remotely.
 */
package com.torrovia.main.sento;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrovia.parser.Passages.PassaggioParser;
import com.torrovia.parser.Passages.PassaggioT;
import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesSingleParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Attendees, guest list, check-in scanning and passages, driven from PrimaClasse with the stand-in's sample event. */
@RunWith(RobolectricTestRunner.class)
public class PartecipantiTest {

    // ------------------------------------------------------------------ helpers

    /** The saved login as ElencoEventi writes it (none with a null mail), then PrimaClasse → dashboard, contents downloaded. */
    static MainActivity avvia(String mail, String codice, String id) throws Exception {
        // With a null mail no login is saved, which the badge-login test relies on.
        if (mail != null) Avvio.accesso(mail, codice, id);
        return Avvio.dashboard(new Intent());
    }

    /** Taps the dashboard tile of a menu code; returns the MainActivity it opens. */
    static Activity tile(MainActivity main, String codice) throws Exception {
        // The dashboard tiles are the rows of the list inside the fragment in MainActivity's
        // frame.
        ListView home = (ListView) main.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(android.R.id.list);
        ListAdapter a = home.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (codice.equals(a.getItem(i))) a.getView(i, null, home).performClick();
        // The tile click starts a new MainActivity through a background step, so dopo waits for
        // it.
        return dopo(main);
    }

    /** MainActivity opened with a menu code, as the drawer, the bottom buttons and the personal area open it. */
    static MainActivity vista(Activity da, String codice) {
        // The "prossimavista" extra carries the menu code; setup runs the activity through create,
        // start and resume.
        return Robolectric.buildActivity(MainActivity.class, new Intent(da, MainActivity.class).putExtra("prossimavista", codice)).setup().get();
    }

    /** Starts the screen the activity opens next (once its background task has opened it). */
    static Activity dopo(Activity a) throws Exception {
        // Some screens are started from the application context rather than the activity, so both
        // are watched; peek leaves the intent in place for Avvio.segui to take.
        Avvio.attendi(() -> shadowOf(a).peekNextStartedActivity() != null || shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        return Avvio.segui(a);
    }

    /** The personal area (tile 14) once it shows my profile, and the screen one of its buttons opens. */
    static PersonalAreaMaster areaPersonale(MainActivity main) throws Exception {
        Activity m = tile(main, "14");
        PersonalAreaMaster pa = (PersonalAreaMaster) m.getFragmentManager().findFragmentById(R.id.frame_container);
        // The cells arrive after the profile download; an empty list means it has not loaded yet.
        Avvio.attendi(() -> !pa.listaCelle.isEmpty());
        return pa;
    }

    static Activity bottone(PersonalAreaMaster pa, String tipo) throws Exception {
        for (int i = 0; i < pa.listaCelle.size(); i++)
            if (tipo.equals(pa.listaCelle.get(i).getTipoCella())) shadowOf(pa.getListView()).performItemClick(i);
        return dopo(pa.getActivity());
    }

    static ListView lista(Activity a) throws Exception {
        ListView l = (ListView) a.findViewById(android.R.id.list);
        // Waits for at least one row, so it must not be used on a list expected to stay empty.
        Avvio.attendi(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    /** A search on the server (AttendeesLista) that should find n attendees. */
    static ListView cerca(Activity a, String testo, int n) throws Exception {
        ((EditText) a.findViewById(R.id.searchbox)).setText(testo);
        ListView l = (ListView) a.findViewById(android.R.id.list);
        // Both the count and the text must match; with n of 0 the text could never contain the
        // query, so this helper suits only searches that find something.
        Avvio.attendi(() -> l.getAdapter().getCount() == n && Avvio.testi(l).contains(testo));
        assertEquals(n, l.getAdapter().getCount());
        return l;
    }

    /** Swipes the first row to the left, as a finger would, and clicks button i of the menu it shows. */
    static void swipeMenu(ListView l, int i) {
        // A fixed 480 by 800 measure and layout gives the rows real positions and heights, which
        // the touch events need.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) l.getChildAt(0);
        // Touches land halfway down the first row, so they hit that row and no other.
        float y = row.getHeight() / 2f;
        // The finger goes down at x 400 and moves to 300, then to 100: a 300-pixel leftward drag
        // ending with the lift at 100.
        int[][] gesto = { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } };
        // Down time, event time and meta state are 0; only action, x and y vary.
        for (int[] e : gesto) l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
        // The swipe menu is the row's last child and must be visible before its button i is
        // clicked.
        View menu = row.getChildAt(row.getChildCount() - 1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(i).performClick();
    }

    static boolean arrivato(ListView l, int pos) {
        // A row's "logged" view is visible only for an attendee already checked in.
        return l.getAdapter().getView(pos, null, l).findViewById(R.id.logged).getVisibility() == View.VISIBLE;
    }

    /** The scanner is the host's: it answers the scan request with the code read. */
    static void scansiona(Activity a, String codice) {
        // The next activity started for a result must be the scan request; the result is delivered
        // to that same request with the code in "SCAN_RESULT".
        Intent scanner = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", codice));
    }

    static AlertDialog finestra(String testo) throws Exception {
        // Only the latest dialog is checked, and its title and message are joined with a space, so
        // the text may come from either.
        Avvio.attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(testo));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(testo, (shadowOf(d).getTitle() + " " + shadowOf(d).getMessage()).contains(testo));
        return d;
    }

    /** A later read of the attendee feed, through the app's parser. */
    static Attendee feed(String q) throws Exception {
        // Asks for one attendee on the first page of a search for q on event 254, with caching
        // enabled, and returns it.
        return new AttendeesSingleParser().caricaOrdinata("https://api.eventhub.example/xml/attendee_research.xml?event_id=254&lang=en-US&page=1&limit=1&q="
                + q, true, RuntimeEnvironment.getApplication(), q);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void attendeesListsTheDirectoryAndFindsByName() throws Exception {
        // Tile 25 first opens a MainActivity, which then starts the attendee list, hence two hops.
        Activity att = dopo(tile(avvia("david.moore@example.com", "DAVID25", "104"), "25"));
        assertTrue(att instanceof Attendees);
        String elenco = Avvio.testi(lista(att));
        // those open to meetings, not hidden, not me
        assertTrue(elenco, elenco.contains("Carter Ben") && elenco.contains("Rossi Anna"));
        assertFalse(elenco, elenco.contains("Bianchi") || elenco.contains("Moore"));
        ((EditText) att.findViewById(R.id.searchbox)).setText("Ross");
        // No wait is needed here: the list filters locally as the search box changes.
        assertEquals(1, ((ListView) att.findViewById(android.R.id.list)).getAdapter().getCount());
        assertTrue(Avvio.testi(att.findViewById(android.R.id.list)).contains("Rossi Anna"));
        ((EditText) att.findViewById(R.id.searchbox)).setText("nobody");
        // A query matching nobody leaves zero rows.
        assertEquals(0, ((ListView) att.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void schedaAttendeeShowsTheAttendeesCard() throws Exception {
        Activity att = dopo(tile(avvia("anna.rossi@example.com", "ANNA25", "101"), "25"));
        // The first row is opened; the card below belongs to that attendee.
        shadowOf(lista(att)).performItemClick(0);
        Activity scheda = dopo(att);
        assertTrue(scheda instanceof SchedaAttendee);
        String card = Avvio.testi(lista(scheda));
        assertTrue(card, card.contains("Ben") && card.contains("Carter") && card.contains("Cardiologist - City Hospital") && card.contains("London (UK)"));
        ListView celle = lista(scheda);
        shadowOf(celle).performItemClick(Avvio.riga(celle, "twitter"));
        // The twitter cell starts an activity whose data is the attendee's handle.
        assertEquals("@bencarter", shadowOf(scheda).getNextStartedActivity().getDataString());
    }

    @Test
    public void attendeesOldListsThoseOpenToMeetings() throws Exception {
        MainActivity main = avvia("david.moore@example.com", "DAVID25", "104");
        // no screen opens it: hosted in MainActivity's frame like the other fragments
        Attendees_old old = new Attendees_old();
        // The transaction commits asynchronously, so the check below waits for the adapter to
        // fill.
        main.getFragmentManager().beginTransaction().replace(R.id.frame_container, old).commit();
        Avvio.attendi(() -> old.getListAdapter() != null && old.getListAdapter().getCount() > 0);
        String elenco = Avvio.testi(old.getListView());
        assertTrue(elenco, elenco.contains("Carter Ben") && elenco.contains("Rossi Anna") && !elenco.contains("Bianchi"));
    }

    @Test
    public void attendeesListaSearchesAndChecksInBySwipe() throws Exception {
        // The "elencoAtt" cell of the personal area opens the check-in desk list.
        Activity desk = bottone(areaPersonale(avvia("david.moore@example.com", "DAVID25", "104")), "elencoAtt");
        assertTrue(desk instanceof AttendeesLista);
        String elenco = Avvio.testi(lista(desk));
        assertTrue(elenco, elenco.contains("Bianchi Chiara") && elenco.contains("Carter Ben") && elenco.contains("Rossi Anna"));
        assertFalse("hidden staff", elenco.contains("Moore"));
        // Narrowing to one row makes the swiped first row that attendee.
        ListView l = cerca(desk, "Bianchi", 1);
        assertFalse(arrivato(l, 0));
        swipeMenu(l, 1); // check-in
        Avvio.attendi(() -> "Check-In Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(arrivato(l, 0));
        // The server feed now reports the ticket as arrived.
        assertEquals("1", feed("T0103").getArrived());
    }

    @Test
    public void groupListShowsTheGuestsAndChecksOneIn() throws Exception {
        Activity desk = bottone(areaPersonale(avvia("david.moore@example.com", "DAVID25", "104")), "elencoAtt");
        lista(desk);
        shadowOf(cerca(desk, "Rossi", 1)).performItemClick(0);
        finestra("Anna Rossi").getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Open Group
        Activity gruppo = dopo(desk);
        assertTrue(gruppo instanceof GroupList);
        ListView l = lista(gruppo);
        // The group's two guests, each as name, initials and city.
        assertEquals("Rossi Marco | MR | Florence (Italy) | Rossi Sofia | SR | Florence (Italy) | ", Avvio.testi(l));
        ((AbsListView.OnScrollListener) gruppo).onScroll(l, 0, 2, 2); // the end of the list
        ((AbsListView.OnScrollListener) gruppo).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The loading dialog shown after scrolling to the end must close before the list is
        // compared again.
        Avvio.attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Scrolling to the end adds no rows or duplicates.
        assertEquals("Rossi Marco | MR | Florence (Italy) | Rossi Sofia | SR | Florence (Italy) | ", Avvio.testi(l));
        swipeMenu(l, 1); // check-in of the first row
        Avvio.attendi(() -> "Check-In Updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(arrivato(l, 0));
        // The first guest of the group is arrived on the server too.
        assertEquals("1", feed("a101").getGuests().get(0).getArrived());
    }

    @Test
    public void scanCheckInFindsTheTicketAndChecksIn() throws Exception {
        Activity desk = bottone(areaPersonale(avvia("david.moore@example.com", "DAVID25", "104")), "elencoAtt");
        lista(desk);
        // The QR menu action opens the scan screen.
        shadowOf(desk).clickMenuItem(R.id.action_qr);
        Activity scan = dopo(desk);
        assertTrue(scan instanceof ScanCheckIn);
        scansiona(scan, "T0101");
        shadowOf(finestra("Anna Rossi")).clickOnItem(0); // Check-In
        // A successful check-in closes the scan screen.
        Avvio.attendi(scan::isFinishing);
        // The checked-in attendee's id is saved for the list to refresh, under a key ending with
        // the event id 254.
        assertEquals("a101", PreferenceManager.getDefaultSharedPreferences(scan).getString("UpadateAttendeesList254", ""));
        assertEquals("1", feed("T0101").getArrived());
    }

    @Test
    public void scanLocationRecordsAPassageAndShowsTheIdentity() throws Exception {
        MainActivity main = avvia("david.moore@example.com", "DAVID25", "104");
        lista(dopo(tile(main, "25"))); // the attendee list fills the local db "accessi"
        // Code 99 opens the list of scan locations.
        MainActivity m = vista(main, "99");
        ScanLocation luoghi = (ScanLocation) m.getFragmentManager().findFragmentById(R.id.frame_container);
        // A "Rooms" header comes first, followed by the locations.
        assertTrue(Avvio.testi(luoghi.getListView()).startsWith("Rooms | Main Hall | Room B | "));
        shadowOf(luoghi.getListView()).performItemClick(0); // the "Rooms" header opens nothing
        assertNull(shadowOf(m).peekNextStartedActivity());
        shadowOf(luoghi.getListView()).performItemClick(1);
        Activity varco = dopo(m);
        assertTrue(varco instanceof ScanSelezionaVerso);
        shadowOf(finestra("Plenary room")).clickOnItem(1); // Check-Out
        scansiona(varco, "a104");
        finestra("Check-Out done").getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // Identity
        Activity id = dopo(varco);
        assertTrue(id instanceof ScanIdentity);
        String card = Avvio.testi(lista(id));
        assertTrue(card, card.contains("David Moore") && card.contains("Host - Acme Events"));
        // The passage feed for this badge is read back through the app's parser.
        List<PassaggioT> passaggi = new PassaggioParser().carica("https://manage.eventhost.example/xml/passage.xml?event_id=254&attendee_id=a104", true, id.getApplicationContext());
        // The last passage is the one just recorded: this location, direction "out".
        assertEquals("Main Hall", passaggi.get(passaggi.size() - 1).getLocationName());
        assertEquals("out", passaggi.get(passaggi.size() - 1).getDirection());
    }

    @Test
    public void scanLoginLogsInWithTheBadgeCode() throws Exception {
        // No saved login, so the drawer offers Login.
        MainActivity main = avvia(null, null, null);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1); // Login
        Activity login = Avvio.segui(main);
        // Camera permission is granted before the tap, so the scan button opens ScanLogin
        // directly.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.scanbt).performClick();
        Activity scan = Avvio.segui(login);
        assertTrue(scan instanceof ScanLogin);
        scansiona(scan, "BEN25");
        // The badge code logs in and opens the user's event list.
        Activity eventi = Avvio.segui(scan);
        assertTrue(Avvio.testi(lista(eventi)).contains("Sample Health Congress 2025"));
        shadowOf((ListView) eventi.findViewById(android.R.id.list)).performItemClick(0);
        Activity dashboard = Avvio.segui(eventi);
        GlobalClass g = (GlobalClass) dashboard.getApplication();
        assertTrue(dashboard instanceof MainActivity && g.isLoggato());
        // Logging in with the badge fills the user's mail and id on GlobalClass.
        assertEquals("ben.carter@example.com", g.getUserId_2());
        assertEquals("102", g.getUserGoGoId());
    }

    @Test
    public void passagesListMyPassagesNewestFirst() throws Exception {
        MainActivity main = avvia("david.moore@example.com", "DAVID25", "104");
        // The "checkbt" cell opens the user's passages.
        Activity def = bottone(areaPersonale(main), "checkbt");
        assertTrue(def instanceof PassaggiDef);
        ListView l = lista(def);
        assertTrue(l.getAdapter().getCount() >= 2);
        String elenco = Avvio.testi(l);
        // Newest first: the 13:10 exit comes before the 07:45 entry.
        assertTrue(elenco, elenco.contains("Room B | 20/05/25 13:10:00 | out | Congress Centre | 20/05/25 07:45:00 | in | "));
        // Code 27 opens the other passages screen, which must show the same rows.
        Activity passaggi = dopo(vista(main, "27"));
        assertTrue(passaggi instanceof Passaggi);
        assertEquals(l.getAdapter().getCount(), lista(passaggi).getAdapter().getCount());
        assertTrue(Avvio.testi(passaggi.findViewById(android.R.id.list)).contains("Room B | 20/05/25 13:10:00 | out | Congress Centre | 20/05/25 07:45:00 | in | "));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void scansOfUnknownOrUsedCodesAreRejected() throws Exception {
        // Check-ins need a logged-in user, so every scan below runs after this login.
        MainActivity main = avvia("david.moore@example.com", "DAVID25", "104");
        // a ticket nobody holds
        Activity scan = Robolectric.buildActivity(ScanCheckIn.class).setup().get();
        scansiona(scan, "ZZ999");
        finestra("Oops, Something goes wrong.");
        // a ticket already checked in
        for (int volta = 0; volta < 2; volta++) {
            scan = Robolectric.buildActivity(ScanCheckIn.class).setup().get();
            scansiona(scan, "T0102");
            shadowOf(finestra("Ben Carter")).clickOnItem(0);
        }
        finestra("This ticket has already been checked");
        // a badge unknown at the gate, and in the local list
        ActivityController<ScanSelezionaVerso> varco = Robolectric.buildActivity(ScanSelezionaVerso.class,
                new Intent(main, ScanSelezionaVerso.class).putExtra("nomeLuogo", "Main Hall")).setup();
        shadowOf(finestra("Main Hall")).clickOnItem(0);
        scansiona(varco.get(), "a999");
        // The gate rejects the badge; the neutral button then looks it up in the local list, which
        // fails too.
        finestra("This is not a valid Ticket").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        dopo(varco.get());
        finestra("This Attendee is not listed");
        // a login code nobody has
        Activity login = Robolectric.buildActivity(ScanLogin.class).setup().get();
        scansiona(login, "NOPE");
        // The login scan opens the next screen, which reports the wrong credentials.
        dopo(login);
        finestra("Username or Password are not correct!");
    }
}
