/*
 * Robolectric tests of the event programme: by time, by place and by tag, talk and session cards,
 * star votes, favourites in the agenda, notes, and the data refresh. tocca taps a dashboard tile
 * and dopo follows to the new screen, waiting for its list. scegli taps a row by its text, and
 * riapri opens the same card again to show what was saved. Vote counts are checked on the server
 * by reading the votes attribute from the raw programme feed, in voti. attendiITask lets queued
 * background work finish before stored files are checked.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import info.parser.programmi.Giorno;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The programme by time, place and tag, talk and session cards, stars, favourites, notes, data refresh. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammaTest {

    /**
     * There is no wait here, so the result can be null or unfilled right after a screen starts.
     */
    static ListView lista(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** Follows to the screen the activity opened last and waits for its list. */
    static Activity dopo(Activity a) throws Exception {
        final Activity b = Avvio.segui(a);
        // The list or its adapter may not exist yet, so each part is null-checked before the
        // count.
        Avvio.attendi(() -> lista(b) != null && lista(b).getAdapter() != null && lista(b).getAdapter().getCount() > 0);
        return b;
    }

    /** Taps the dashboard tile with this menu code (ClickBottoneMenu) and follows to the screen it opens. */
    static Activity tocca(final MainActivity main, String codice) throws Exception {
        ListView l = lista(main);
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (codice.equals(l.getAdapter().getItem(i))) l.getAdapter().getView(i, null, l).performClick();
        // Only the dashboard's own queue of started activities is checked.
        Avvio.attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
        return dopo(main);
    }

    /** The position of the row of the screen's list that shows this text, or holds a view with this id. */
    static int posizione(Activity a, Object cosa) {
        ListView l = lista(a);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            if (cosa instanceof String ? Avvio.testi(v).contains((String) cosa) : v.findViewById((Integer) cosa) != null) return i;
        }
        // fail throws, so the return of -1 is never reached.
        fail("no row with " + cosa + " in " + Avvio.testi(l));
        return -1;
    }

    static View riga(Activity a, Object cosa) {
        // A new row is built each call, not the one on screen, so clicks act through the adapter's
        // listeners.
        return lista(a).getAdapter().getView(posizione(a, cosa), null, lista(a));
    }

    /** Taps the row that shows this text (performItemClick, as a finger would) and follows to what it opens. */
    static Activity scegli(Activity a, String testo) throws Exception {
        int i = posizione(a, testo);
        // performItemClick passes the row view, its position and the position again as the id.
        lista(a).performItemClick(riga(a, testo), i, i);
        return dopo(a);
    }

    /** The same card opened again (the intent the program sent). */
    static Activity riapri(Activity a) {
        // A new activity from the same intent, so what it shows can only come from storage or the
        // server.
        return Robolectric.buildActivity(a.getClass(), a.getIntent()).setup().get();
    }

    /** How many of the five stars of a rating row are lit. */
    static int stelle(View riga) {
        int n = 0;
        for (int id : new int[] { R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5 })
            if (shadowOf(((ImageView) riga.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.stella_sel) n++;
        return n;
    }

    static String chiedi(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-null body turns the request into a POST with a UTF-8 body. With null it stays a
        // GET.
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(post.getBytes("UTF-8")); }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The response is copied one byte at a time; an error status makes getInputStream throw.
        try (InputStream in = c.getInputStream()) { for (int x; (x = in.read()) >= 0; ) b.write(x); }
        return b.toString("UTF-8");
    }

    /** The votes the server holds for a talk or session (its element in the programme feed). */
    static int voti(String codice) {
        try {
            String f = chiedi("https://manage.events.example/xml/programma.xml?event_id=254&lang=en-US", null);
            // Finds the quoted code, then cuts from the last '<' before it to the next '>' after
            // it: the element's start tag. Example: in <session id="session_102" votes="3"> this
            // yields 3.
            int i = f.indexOf("\"" + codice + "\"");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("votes=\"(\\d+)\"").matcher(f.substring(f.lastIndexOf('<', i), f.indexOf('>', i)));
            // A tag with no votes attribute counts as 0.
            return m.find() ? Integer.parseInt(m.group(1)) : 0;
        } catch (Exception e) {
            // A missing code also ends here: indexOf gives -1, and the cut then throws.
            return -1;
        }
    }

    /**
     * Null until a toast has been shown.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void programmaPerOrarioMostraIGiorniLeSessioniEGliInterventi() throws Exception {
        Activity p = tocca(Avvio.dashboard(new Intent()), "1");
        // Tile 1 hosts ProgrammaOrario in the frame.
        assertTrue(p.getFragmentManager().findFragmentById(R.id.frame_container) instanceof ProgrammaOrario);
        String giorno1 = Avvio.testi(lista(p));
        assertTrue(giorno1, giorno1.contains("Opening keynote") && giorno1.contains("Wearables workshop")
                && giorno1.contains("Remote heart monitoring") && giorno1.contains("Ben Carter"));
        ((TabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        String giorno2 = Avvio.testi(lista(p));
        assertTrue(giorno2, giorno2.contains("Clinical data") && giorno2.contains("Data for better care"));
        assertFalse("hidden session", giorno2.contains("Speakers' lunch"));
    }

    @Test
    public void programmaPerLuogoApreLeSessioniDellaSala() throws Exception {
        Activity luoghi = tocca(Avvio.dashboard(new Intent()), "2");
        String sale = Avvio.testi(lista(luoghi));
        assertTrue(sale, sale.contains("Main Hall") && sale.contains("Room B"));
        Activity p = scegli(luoghi, "Main Hall");
        String giorno1 = Avvio.testi(lista(p));
        assertTrue(giorno1, giorno1.contains("Opening keynote"));
        // The room's programme leaves out sessions held in other rooms.
        assertFalse(giorno1, giorno1.contains("Wearables workshop"));
        ((TabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(Avvio.testi(lista(p)).contains("Clinical data"));
        // The place programme leaves ProgrammaLuogo as the previous menu.
        assertEquals("ProgrammaLuogo", ((GlobalClass) p.getApplication()).getMenuPrecendente());
    }

    @Test
    public void elencoTagApreLeSessioniDelTag() throws Exception {
        Activity tag = tocca(Avvio.dashboard(new Intent()), "18");
        String tags = Avvio.testi(lista(tag));
        assertTrue(tags, tags.contains("Keynote") && tags.contains("Workshop") && tags.contains("Cardiology"));
        Activity p = scegli(tag, "Cardiology");
        String giorno1 = Avvio.testi(lista(p));
        assertTrue(giorno1, giorno1.contains("Wearables workshop"));
        // The tag filter leaves out sessions without that tag.
        assertFalse(giorno1, giorno1.contains("Opening keynote"));
        ((TabHost) p.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertTrue(Avvio.testi(lista(p)).contains("Clinical data"));
    }

    @Test
    public void schedaRelazioneMostraSessioneSalaRelatoriEFile() throws Exception {
        Activity r = scegli(tocca(Avvio.dashboard(new Intent()), "1"), "Remote heart monitoring");
        assertTrue(r instanceof SchedaRelazione);
        String t = Avvio.testi(lista(r));
        // The card shows its session, time range, room, speaker, file and code.
        for (String s : new String[] { "Opening keynote", "09:15 - 10:00", "Main Hall", "Ben Carter", "Slides", "A1" })
            assertTrue(s + " in " + t, t.contains(s));
    }

    @Test
    public void schedaSessioneMostraSalaEInterventi() throws Exception {
        Activity s = scegli(tocca(Avvio.dashboard(new Intent()), "1"), "Wearables workshop");
        assertTrue(s instanceof SchedaSessione);
        String t = Avvio.testi(lista(s));
        for (String x : new String[] { "S2", "11:00 - 12:30", "Room B", "Hands-on with wearable sensors.", "Building a wearable ECG", "Frank Ito" })
            assertTrue(x + " in " + t, t.contains(x));
        // A talk inside the session card opens the talk's own card.
        assertTrue(scegli(s, "Building a wearable ECG") instanceof SchedaRelazione);
    }

    @Test
    public void leStelleVotanoSulServerESiRivedonoRiaprendo() throws Exception {
        Activity p = tocca(Avvio.dashboard(new Intent()), "1");
        Activity r = scegli(p, "Remote heart monitoring");
        int prima = voti("relazione_201");
        // The rating row is the one holding star5; clicking star4 casts a vote of four.
        riga(r, R.id.star5).findViewById(R.id.star4).performClick();
        Avvio.attendi(() -> toast() != null);
        assertEquals("Thank you for your vote", toast());
        // The server's vote count must have gone up by exactly one.
        assertEquals(prima + 1, voti("relazione_201"));
        // Reopened, the card lights four stars from the vote saved earlier.
        assertEquals(4, stelle(riga(riapri(r), R.id.star5)));

        Activity s = scegli(p, "Wearables workshop");
        int primaS = voti("session_102");
        riga(s, R.id.star5).findViewById(R.id.star2).performClick();
        // A session vote leaves the file S102254 in app storage; the wait treats it as the sign
        // the vote has finished.
        Avvio.attendi(() -> new File(s.getFilesDir(), "S102254").exists());
        assertEquals(primaS + 1, voti("session_102"));
        assertEquals(2, stelle(riga(riapri(s), R.id.star5)));
    }

    @Test
    public void iPreferitiEntranoNellAgendaEEscono() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        Activity p = tocca(main, "1");
        Activity r = scegli(p, "Remote heart monitoring");
        // star1 in the row that holds the note view is the favourite toggle.
        riga(r, R.id.note).findViewById(R.id.star1).performClick();
        Activity s = scegli(p, "Wearables workshop");
        riga(s, R.id.note).findViewById(R.id.star1).performClick();

        // Tile 9 is the agenda.
        Activity agenda = tocca(main, "9");
        String t = Avvio.testi(lista(agenda));
        assertTrue(t, t.contains("Remote heart monitoring") && t.contains("Wearables workshop"));

        Activity r2 = scegli(agenda, "Remote heart monitoring");
        View preferito = riga(r2, R.id.note).findViewById(R.id.star1);
        // A tag of "1" marks a favourite, so the agenda card opens already marked.
        assertEquals("1", preferito.getTag());
        preferito.performClick();
        String dopo = Avvio.testi(lista(tocca(main, "9")));
        assertFalse(dopo, dopo.contains("Remote heart monitoring"));
        assertTrue(dopo, dopo.contains("Wearables workshop"));
        // Removing one favourite leaves the other one stored.
        assertEquals("1", riga(riapri(s), R.id.note).findViewById(R.id.star1).getTag());
    }

    @Test
    public void laNotaSiSalvaESiRivedeDallAgenda() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        Activity r = scegli(tocca(main, "1"), "Remote heart monitoring");
        // The note view in that row opens the note editor.
        riga(r, R.id.note).findViewById(R.id.note).performClick();
        Activity nota = Avvio.segui(r);
        ((TextView) nota.findViewById(R.id.testo_nota)).setText("Ask about battery life");
        shadowOf(nota).clickMenuItem(R.id.action_save);
        // Saving the note closes the editor.
        assertTrue(nota.isFinishing());

        Activity agenda = tocca(main, "9");
        // The view tagged note switches the agenda to the notes list.
        agenda.getWindow().getDecorView().findViewWithTag("note").performClick();
        assertTrue(Avvio.testi(lista(agenda)).contains("Remote heart monitoring"));
        // A null view at position 0 opens the first note.
        lista(agenda).performItemClick(null, 0, 0);
        Activity riaperta = Avvio.segui(agenda);
        assertEquals("Remote heart monitoring", ((TextView) riaperta.findViewById(R.id.textView9)).getText().toString());
        assertEquals("Ask about battery life", ((TextView) riaperta.findViewById(R.id.testo_nota)).getText().toString());
    }

    @Test
    public void ilProgrammaDiUnLuogoSiApreDaMappe() throws Exception {
        // Tile 4 lists places; a room opens SchedaLocation, and its Programme row opens that
        // room's programme.
        Activity scheda = scegli(tocca(Avvio.dashboard(new Intent()), "4"), "Main Hall");
        assertTrue(scheda instanceof SchedaLocation);
        Activity p = scegli(scheda, "Programme");
        String giorno1 = Avvio.testi(lista(p));
        assertTrue(giorno1, giorno1.contains("Opening keynote") && giorno1.contains("Remote heart monitoring"));
        assertFalse(giorno1, giorno1.contains("Wearables workshop"));
        // When reached from a place card, the previous menu is Locations.
        assertEquals("Locations", ((GlobalClass) p.getApplication()).getMenuPrecendente());
    }

    @Test
    public void lAggiornamentoRileggeIFeedSoloSeLastUpdateCambia() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        File programma = new File(main.getFilesDir(), "ProgrammaData254");
        // An empty list is written under ProgrammaData254, so any download would show up as filled
        // days.
        InternalStorage.writeObject(main, "ProgrammaData254", new ArrayList<Giorno>());
        tocca(main, "18");
        attendiITask();
        // The last-update value is the same, so the stored programme must still be empty.
        assertTrue("same last-update: nothing downloaded", ((List<?>) InternalStorage.readObject(main, "ProgrammaData254")).isEmpty());

        String prima = (String) InternalStorage.readObject(main, "localprog254");
        // A rating posted to the server; the test then expects the server's last-update to have
        // changed.
        chiedi("http://sample-event.eventrating.example/rate.php", "event_id=254&object_id=104&object_type=S&value=5&lang=en-US");
        Activity tag = tocca(main, "18");
        // A new download shows as a programme file over 200 bytes and a changed localprog254.
        Avvio.attendi(() -> programma.length() > 200 && !prima.equals(letto(tag, "localprog254")));
        assertEquals(2, ((List<?>) InternalStorage.readObject(main, "ProgrammaData254")).size());
        // localprog254 ends up holding exactly the server's last-update value.
        assertEquals(chiedi("https://manage.events.example/xml/last-update?event_id=254", null), letto(tag, "localprog254"));
    }

    /** Waits for the background tasks queued so far, and for those they queue in turn (AsyncTasks run one at a time). */
    static void attendiITask() throws Exception {
        // Two rounds: work queued by the first batch is covered by the second no-op task.
        for (int i = 0; i < 2; i++) {
            // A one-element array, because the lambda and the task can only see an effectively
            // final variable.
            final boolean[] fatto = { false };
            // AsyncTasks run one after another, so this no-op finishes only after the tasks queued
            // before it.
            new android.os.AsyncTask<Object, Object, Object>() {
                protected Object doInBackground(Object... o) { return null; }
                protected void onPostExecute(Object o) { fatto[0] = true; }
            }.execute();
            Avvio.attendi(() -> fatto[0]);
        }
    }

    static Object letto(Context c, String file) {
        // null on any read error, so the wait retries while the file is missing or half written.
        try { return InternalStorage.readObject(c, file); } catch (Exception e) { return null; }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void unSecondoVotoVieneRifiutatoESenzaReteNonSiVota() throws Exception {
        Activity s = scegli(tocca(Avvio.dashboard(new Intent()), "1"), "Opening keynote");
        View voto = riga(s, R.id.star5);
        int prima = voti("session_101");
        voto.findViewById(R.id.star5).performClick();
        Avvio.attendi(() -> "Thank you for your vote".equals(toast()));
        // A second vote on the same session is refused at once, with no wait.
        voto.findViewById(R.id.star1).performClick();
        assertEquals("Only one Evaluation", toast());
        // The refused vote leaves the server count at one above the start.
        assertEquals(prima + 1, voti("session_101"));

        Activity r = scegli(s, "Remote heart monitoring");
        // A null active network means no connection, so the vote is refused before any request is
        // sent.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        riga(r, R.id.star5).findViewById(R.id.star3).performClick();
        assertEquals("You need Internet Connection to evaluate this..", toast());
    }

    @Test
    public void inUnGiocoIlProgrammaApreLaCartaEChiudeLaDashboard() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        GlobalClass g = (GlobalClass) main.getApplication();
        List<Giorno> giorni = (List<Giorno>) InternalStorage.readObject(main, "ProgrammaData254");
        // The stored key is listasessioniUdate plus the game id, filled with the first room's
        // sessions on day one.
        InternalStorage.writeObject(main, "listasessioniUdate" + g.getGameApp(), new ArrayList<>(giorni.get(0).getSale().get(0).getSessionisala()));
        g.setTypeEvento("Game");
        Activity carta = tocca(main, "1");
        assertTrue(carta instanceof SchedaSessione);
        // In a Game event, tile 1 opens a single session card with primacarta set to "true".
        assertEquals("true", carta.getIntent().getSerializableExtra("primacarta"));
        assertTrue("the dashboard under the first card is closed", main.isFinishing());
    }

    @Test
    public void unaNotaVuotaSostituisceQuellaSalvataSenzaDoppioni() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        Activity s = scegli(tocca(main, "1"), "Wearables workshop");
        // The same note is saved twice, first with text and then empty.
        for (String testo : new String[] { "Bring the sensor kit", "" }) {
            riga(s, R.id.note).findViewById(R.id.note).performClick();
            Activity nota = Avvio.segui(s);
            ((TextView) nota.findViewById(R.id.testo_nota)).setText(testo);
            shadowOf(nota).clickMenuItem(R.id.action_save);
        }
        List<?> note = (List<?>) InternalStorage.readObject(main, "note254");
        // The second save replaces the first, so one note remains and its text is empty.
        assertEquals(1, note.size());
        assertEquals("", ((Nota) note.get(0)).getNota());
        Activity agenda = tocca(main, "9");
        agenda.getWindow().getDecorView().findViewWithTag("note").performClick();
        // The empty note still keeps the session in the agenda's notes list.
        assertTrue("the empty note stays in the agenda", Avvio.testi(lista(agenda)).contains("Wearables workshop"));
    }
}
