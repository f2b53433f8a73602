/*
 * Robolectric tests that drive the app from its dashboard into the speakers list, the abstracts
 * list and the global search, then tap rows and check which card Activity is started and with
 * which extras. Every test starts through apri, which opens the dashboard, clicks the tile for a
 * code, follows the started Activity and waits for its list fragment. The helpers tocca and riga
 * then work on that list or on a card's list. The meeting-request test calls Avvio.accesso before
 * apri, so the card is built for a logged-in attendee.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ListFragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.torrovia.parser.speaker.Relatore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Speakers, abstracts and the global search, each from PrimaClasse → dashboard → its tile. */
@RunWith(RobolectricTestRunner.class)
public class RelatoriTest {

    /** Starts the program, waits for the first download, taps the dashboard tile of the code; returns the screen. */
    static ListFragment apri(String codice) throws Exception {
        final MainActivity main = Avvio.dashboard(new Intent());
        Home home = (Home) main.getFragmentManager().findFragmentById(R.id.frame_container);
        ListView tiles = home.getListView();
        // The tile is clicked by adapter position, which is the index of the code in home.codici,
        // so the code must be in that list; getView builds that tile's view fresh and performClick
        // fires its listener.
        tiles.getAdapter().getView(home.codici.indexOf(codice), null, tiles).performClick();
        // Avvio.segui follows a started Activity, so this waits until the click has actually
        // recorded one.
        Avvio.attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
        final Activity vista = Avvio.segui(main);
        // Both conditions are needed: the fragment can exist while loading is still under way.
        // getLatestDialog is dereferenced directly, so a dialog must have been shown by then.
        Avvio.attendi(() -> vista.getFragmentManager().findFragmentById(R.id.frame_container) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return (ListFragment) vista.getFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps a row of the list; returns the card it starts (the list's Activity follows it). */
    static Activity tocca(ListView lista, int riga) throws Exception {
        // No row view is passed; position and id are both set to the row index.
        lista.performItemClick(null, riga, riga);
        // The card is followed from the list's own context, which must therefore be an Activity.
        final Activity scheda = Avvio.segui((Activity) lista.getContext());
        // The card counts as ready only once its adapter is set, and the cast requires a
        // ListActivity.
        Avvio.attendi(() -> ((ListActivity) scheda).getListAdapter() != null);
        return scheda;
    }

    /** The position of the first row of a card's list that holds a view with this id, or -1. */
    static int riga(ListView lista, int id) {
        // Each row is inflated through getView with no recycled view, so every adapter row is
        // checked, not only the visible ones; the first match wins.
        for (int i = 0; i < lista.getCount(); i++)
            if (lista.getAdapter().getView(i, null, lista).findViewById(id) != null) return i;
        return -1;
    }

    static Intent prossima(Activity a) {
        // getNextStartedActivity consumes the intent, so each call returns the next one, or null
        // when none was started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void speakersListOpensTheSpeakersCardWithBioTalksAndFiles() throws Exception {
        ListFragment speaker = apri("3");
        assertTrue(speaker instanceof Speaker);
        String elenco = Avvio.testi(speaker.getListView());
        // The whole text must match: surnames in alphabetical order, each after its initial
        // letter.
        assertTrue(elenco, elenco.matches("C \\| Carter Ben .*G \\| Greco Elena .*I \\| Ito Frank .*"));

        Activity scheda = tocca(speaker.getListView(), 1);
        assertTrue(scheda instanceof SchedaRelatore);
        String testi = Avvio.testi(((ListActivity) scheda).getListView());
        assertTrue(testi, testi.contains("Head of cardiology.") && testi.contains("Opening keynote")
                && testi.contains("Clinical data") && testi.contains("Curriculum"));
        ListView celle = ((ListActivity) scheda).getListView();
        // A guest sees no row holding the meeting-request button.
        assertEquals("no meeting request for a guest", -1, riga(celle, R.id.bottonetest));

        // The row holding R.id.orario is the one that opens the speaker's file.
        celle.performItemClick(null, riga(celle, R.id.orario), 0);
        Intent apri = prossima(scheda);
        assertEquals(OpenFile.class.getName(), apri.getComponent().getClassName());
        assertEquals("/files/carter-cv.txt", ((CellaTabella) apri.getSerializableExtra("file")).getFile().getUrl());
    }

    @Test
    public void speakersCardOffersALoggedInAttendeeAMeetingRequest() throws Exception {
        // Logging in first is what makes the card add the meeting-request row.
        Avvio.accesso("anna.rossi@example.com", "ANNA25", null);

        Activity scheda = tocca(apri("3").getListView(), 1);
        ListView celle = ((ListActivity) scheda).getListView();
        int riga = riga(celle, R.id.bottonetest);
        assertTrue("meeting request offered", riga >= 0);
        celle.getAdapter().getView(riga, null, celle).findViewById(R.id.bottonetest).performClick();
        Intent richiesta = prossima(scheda);
        assertEquals(MeetingAsk.class.getName(), richiesta.getComponent().getClassName());
        // The speaker is passed as its code string, here "a102", not as a cell.
        assertEquals("a102", richiesta.getSerializableExtra("relatore"));
    }

    @Test
    public void abstractsByCategoryOpenTheAbstractCardAndItsFile() throws Exception {
        ListFragment abstracts = apri("11");
        assertTrue(abstracts instanceof Abstracts);
        String elenco = Avvio.testi(abstracts.getListView());
        assertTrue(elenco, elenco.matches("Cardiology \\| A1 \\| Home ECG follow-up .*Devices \\| A2 \\| Low-power ECG patch .*"));

        abstracts.getListView().performItemClick(null, 0, 0);
        // Row 0 is the "Cardiology" header, so no intent is recorded.
        assertNull("a category header opens nothing", prossima(abstracts.getActivity()));

        Activity scheda = tocca(abstracts.getListView(), 1);
        assertTrue(scheda instanceof SchedaAbstract);
        String testi = Avvio.testi(((ListActivity) scheda).getListView());
        assertTrue(testi, testi.contains("Remote ECG cut readmissions by 20%.") && testi.contains("B. Carter, C. Bianchi"));

        ListView celle = ((ListActivity) scheda).getListView();
        // The abstract's file is the last row of its card.
        celle.performItemClick(null, celle.getCount() - 1, 0);
        Activity file = Avvio.segui(scheda);
        assertTrue(file instanceof OpenFile);
        // The file's relative path is loaded joined to the event's file host.
        assertEquals("https://sample-event.eventfiles.example/files/a1-poster.txt", shadowOf((WebView) file.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void searchFindsByPartOfANameAndOpensTheRightCard() throws Exception {
        ListFragment cerca = apri("10");
        assertTrue(cerca instanceof Cerca);
        EditText box = (EditText) cerca.getView().findViewById(R.id.searchbox);
        // Each case holds a query, the expected card's simple class name and the extra key that
        // card receives.
        String[][] casi = {
                {"Cart", "SchedaRelatore", "relatore"}, {"Soft", "SchedaEspositore", "espositore"},
                {"keynote", "SchedaSessione", "sessione"}, {"Remote heart", "SchedaRelazione", "relazione"},
                {"Exhibition floor", "DetailMappaImage", "mappa"}};
        for (String[] caso : casi) {
            box.setText(caso[0]);
            // Each query must narrow the list to exactly one row.
            assertEquals(caso[0], 1, cerca.getListView().getCount());
            cerca.getListView().performItemClick(null, 0, 0);
            Intent scheda = prossima(cerca.getActivity());
            assertEquals(caso[0], "com.torrovia.main.sento." + caso[1], scheda.getComponent().getClassName());
            assertNotNull(caso[0], scheda.getSerializableExtra(caso[2]));
        }
        // Every loop pass consumed its intent, so the next prossima call returns the intent from
        // this click.
        box.setText("Cart");
        cerca.getListView().performItemClick(null, 0, 0);
        Relatore carter = ((CellaTabella) prossima(cerca.getActivity()).getSerializableExtra("relatore")).getRelatore();
        assertEquals("Carter", carter.getSurname());
    }

    @Test
    public void searchShowsNothingForNoMatchOrAnEmptyQuery() throws Exception {
        ListFragment cerca = apri("10");
        EditText box = (EditText) cerca.getView().findViewById(R.id.searchbox);
        // A query that matches nothing leaves the list empty.
        box.setText("zzz");
        assertEquals(0, cerca.getListView().getCount());
        box.setText("Hall");
        assertTrue(cerca.getListView().getCount() >= 2);
        // Clearing the box empties the list rather than listing everything.
        box.setText("");
        assertEquals(0, cerca.getListView().getCount());
    }
}
