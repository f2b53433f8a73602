/*
 * Robolectric tests for exhibitors, places and maps, information pages, room messages and
 * documents. Each test starts from a new dashboard or from a MainActivity opened with a
 * prossimavista code. Helpers find a tile through the Home fragment's codici and wait for a list,
 * whether it belongs to a ListActivity or to the fragment in frame_container. They then tap rows
 * and follow the activity each tap starts. Server side effects are read by reflection from
 * server.EventServer's static document, whose vote elements inbox() flattens into one line each.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.torrovia.parser.attendees.Attendee;
import com.torrovia.parser.attendees.AttendeesParser;
import com.torrovia.parser.mappe.Place;

import info.parser.chisiamo.CellaChiSiamo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitors, places and maps, information pages, room messages, documents. */
@RunWith(RobolectricTestRunner.class)
public class LuoghiTest {

    // ------------------------------------------------------------ helpers

    /** The dashboard tile with this menu code, tapped; returns the screen it opens. */
    static Activity tessera(MainActivity main, String codice) throws Exception {
        // The frame's fragment must be Home, and its codici list gives the tile's row.
        Home home = (Home) main.getFragmentManager().findFragmentById(R.id.frame_container);
        ListView lista = (ListView) home.getView().findViewById(android.R.id.list);
        // indexOf gives -1 for a code missing from codici, and getView then fails for that
        // position.
        lista.getAdapter().getView(home.codici.indexOf(codice), null, lista).performClick();
        // A one-element array lets the lambda store the activity, because captured locals must be
        // effectively final.
        final Activity[] dopo = new Activity[1];
        // Polls segui until it returns a started activity, then hands back that same activity.
        Avvio.attendi(() -> (dopo[0] = segui(main)) != null);
        return dopo[0];
    }

    /** MainActivity opened with prossimavista, as the bottom buttons and notifications open it. */
    static MainActivity vista(String codice) {
        // Built on the application context, so no earlier activity is needed to open the screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("prossimavista", codice);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    static Activity segui(Activity da) {
        try {
            // Avvio.segui throws checked exceptions; wrapping them lets this method run inside
            // attendi's lambdas.
            return Avvio.segui(da);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The list of a list screen or of the fragment MainActivity shows, once its adapter is set. */
    static ListView lista(final Activity a) throws Exception {
        // A null from trovaLista keeps the wait going while there is no fragment, no view or no
        // adapter yet.
        Avvio.attendi(() -> trovaLista(a) != null && trovaLista(a).getAdapter() != null);
        return trovaLista(a);
    }

    static ListView trovaLista(Activity a) {
        if (a instanceof ListActivity) return ((ListActivity) a).getListView();
        Fragment f = a.getFragmentManager().findFragmentById(R.id.frame_container);
        // Null while there is no fragment or its view is not yet created.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(android.R.id.list);
    }

    /** Taps row i of a list; returns the screen it opened (null if none). */
    static Activity tocca(Activity da, ListView l, int i) {
        // Passes the built row view and uses i for both position and id, so listeners reading any
        // of these get the row.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        // Returns whatever the tap started; the exhibitors test expects null for a type header
        // row.
        return segui(da);
    }

    /**
     * Unlike Avvio.riga, this matches the first row whose own text starts with testo, so a label
     * finds its row whatever follows it.
     */
    static int riga(ListView l, String testo) {
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (Avvio.testi(l.getAdapter().getView(i, null, l)).startsWith(testo)) return i;
        // A missing text fails with every row's text in the message.
        throw new AssertionError(testo + " not in " + Avvio.testi(l));
    }

    static String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** The markers on the map of a map screen (their titles). */
    static ViewGroup mappa(Activity a) throws Exception {
        // The map fragment's view holds one child per marker, each carrying the marker's title as
        // its content description.
        final ViewGroup v = (ViewGroup) a.getFragmentManager().findFragmentById(R.id.map).getView();
        // Markers are added after loading, so the wait needs at least one.
        Avvio.attendi(() -> v.getChildCount() > 0);
        return v;
    }

    /** The messages the stand-in server keeps in the event's inbox. */
    static String inbox() throws Exception {
        Field f = Class.forName("server.EventServer").getDeclaredField("data");
        f.setAccessible(true);
        NodeList voti = ((Document) f.get(null)).getElementsByTagName("vote");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < voti.getLength(); i++) {
            Element v = (Element) voti.item(i);
            // One line per vote: object_type and object_id run together, a colon, then the text;
            // the room-message tests look for such a prefix.
            sb.append(v.getAttribute("object_type")).append(v.getAttribute("object_id")).append(':').append(v.getAttribute("tweet")).append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void espositoriPerTipoConSchedaEPianta() throws Exception {
        Activity elenco = tessera(Avvio.dashboard(new Intent()), "6");
        ListView l = lista(elenco);
        // Rows alternate type headers and exhibitors, and each exhibitor row names its stand.
        assertTrue(Avvio.testi(l), Avvio.testi(l).startsWith(
                "Exhibitors | CardioSoft | Stand 12 | Nurse Academy | Stand 14 | Sponsors | MedTech Ltd | Stand 1 | "));
        // tocca returns null because a header row starts nothing.
        assertNull("a type row opens nothing", tocca(elenco, l, 0));
        Activity scheda = tocca(elenco, l, 1);
        ListView celle = lista(scheda);
        assertTrue(Avvio.testi(celle), Avvio.testi(celle).contains("CardioSoft | Exhibitors | Position: Stand 12 | "
                + "Software for cardiology clinics. | +39 055 000010 | https://cardiosoft.example | info@cardiosoft.example"));
        // The phone row starts a tel: intent; the mail row starts a mailto: one with a query after
        // the address.
        celle.performItemClick(null, riga(celle, "+39 055 000010"), 0);
        assertEquals("tel:+39 055 000010", shadowOf(scheda).getNextStartedActivity().getDataString());
        celle.performItemClick(null, riga(celle, "info@cardiosoft.example"), 0);
        assertTrue(shadowOf(scheda).getNextStartedActivity().getDataString().startsWith("mailto:info@cardiosoft.example?"));
        // Row 4 of the card, the position row, opens the floor plan.
        Activity pianta = tocca(scheda, celle, 4);
        final ImageView immagine = (ImageView) pianta.findViewById(R.id.imageView1);
        // The image arrives in the background, so the wait ends once a bitmap is set.
        Avvio.attendi(() -> immagine.getDrawable() instanceof BitmapDrawable);
        // The plan's path travels as the serializable Place extra under mappa.
        assertEquals("https://manage.events.example/img/exhibition-800x600.png", ((Place) pianta.getIntent().getSerializableExtra("mappa")).getPathmap());
        assertTrue(immagine.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void bannerDelloSponsorApreLaSuaScheda() throws Exception {
        Activity relatori = tessera(Avvio.dashboard(new Intent()), "3");
        final ViewGroup layout = (ViewGroup) relatori.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.layout);
        final View[] banner = new View[1];
        // the banner is the button the screen adds once the sponsor's logo is loaded (bottom buttons carry their code)
        Avvio.attendi(() -> {
            for (int i = 0; i < layout.getChildCount(); i++)
                if (layout.getChildAt(i) instanceof ImageButton && layout.getChildAt(i).getTag() == null) banner[0] = layout.getChildAt(i);
            return banner[0] != null;
        });
        banner[0].performClick();
        Activity scheda = segui(relatori);
        assertTrue(scheda instanceof SchedaEspositore);
        assertTrue(Avvio.testi(lista(scheda)).contains("MedTech Ltd | Sponsors | Position: Stand 1 | Main sponsor: wearable medical devices."));
    }

    @Test
    public void luogoSenzaCoordinateMostraLaSuaPianta() throws Exception {
        Activity luoghi = tessera(Avvio.dashboard(new Intent()), "4");
        ListView l = lista(luoghi);
        // An exact match: the whole list in order, each header followed by its places and their
        // addresses.
        assertEquals("Rooms | Main Hall | Ground floor | Room B | First floor | Maps | Exhibition floor plan | Ground floor | "
                + "Congress Centre | Piazza Adua 1, Florence | Hotels | Hotel Adua | Via Fiume 20, Florence | Hotel Fortezza | Viale Strozzi 4, Florence | ",
                Avvio.testi(l));
        Activity scheda = tocca(luoghi, l, riga(l, "Exhibition floor plan"));
        ListView celle = lista(scheda);
        assertEquals("Exhibition floor plan | Ground floor | Stands of the exhibitors. | ", Avvio.testi(celle));
        // no coordinates: the address row opens the floor plan, not the geographic map
        Activity pianta = tocca(scheda, celle, riga(celle, "Ground floor"));
        assertTrue(pianta instanceof DetailMappaImage);
        assertEquals("https://manage.events.example/img/exhibition-800x600.png", ((Place) pianta.getIntent().getSerializableExtra("mappa")).getPathmap());
    }

    @Test
    public void sedeSullaMappaGeografica() throws Exception {
        Activity luoghi = tessera(Avvio.dashboard(new Intent()), "4");
        ListView l = lista(luoghi);
        Activity scheda = tocca(luoghi, l, riga(l, "Congress Centre"));
        ListView celle = lista(scheda);
        assertEquals("Congress Centre | Piazza Adua 1, Florence | +39 055 000002 | https://www.eventfeed.example/venue | The venue. | ", Avvio.testi(celle));
        // Row 1, the address row, opens the geographic map here because this place has
        // coordinates.
        Activity geo = tocca(scheda, celle, 1);
        assertTrue(geo instanceof DetailMappaGeo);
        ViewGroup m = mappa(geo);
        assertEquals(1, m.getChildCount());
        assertEquals("Congress Centre", m.getChildAt(0).getContentDescription());
    }

    @Test
    public void tipoDiLuoghiSullaMappaConLeLoroSchede() throws Exception {
        Activity luoghi = tessera(Avvio.dashboard(new Intent()), "4");
        ListView l = lista(luoghi);
        Activity geo = tocca(luoghi, l, riga(l, "Hotels"));
        assertTrue(geo instanceof DetailMappeGeo);
        ViewGroup m = mappa(geo);
        // Markers follow the list order, so clicking the second one opens the second hotel's card.
        assertEquals(2, m.getChildCount());
        assertEquals("Hotel Adua", m.getChildAt(0).getContentDescription());
        assertEquals("Hotel Fortezza", m.getChildAt(1).getContentDescription());
        m.getChildAt(1).performClick();
        Activity scheda = segui(geo);
        assertEquals("Hotel Fortezza | Viale Strozzi 4, Florence | Partner hotel by the Fortezza da Basso. | ", Avvio.testi(lista(scheda)));
    }

    @Test
    public void vistaDiProvaApreLaTerza() throws Exception {
        // Built without an intent; star1 starts Vista3.
        Activity vista = Robolectric.buildActivity(detailviewmappadesc.class).setup().get();
        vista.findViewById(R.id.star1).performClick();
        assertTrue(segui(vista) instanceof Vista3);
    }

    @Test
    public void pagineInformazioniESituazioneSale() throws Exception {
        Activity info = tessera(Avvio.dashboard(new Intent()), "8");
        assertTrue(info.getFragmentManager().findFragmentById(R.id.frame_container) instanceof Informations);
        assertEquals("https://sample-event.events.example/en-US/more-info?client=app", url(info, R.id.webView1));
        MainActivity sale = vista("20");
        assertTrue(sale.getFragmentManager().findFragmentById(R.id.frame_container) instanceof SitSale);
        assertEquals("https://sample-event.torrovia.com/en-US/situation-rooms?client=app", url(sale, R.id.webView1));
        // offline the screen warns in a dialog, which a rotation keeps
        shadowOf((ConnectivityManager) sale.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("prossimavista", "20");
        // recreate() destroys and rebuilds the activity as a configuration change does, and the
        // latest alert is read after that.
        Robolectric.buildActivity(MainActivity.class, i).setup().recreate();
        assertEquals("ops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void sondaggioDelleNotificheApertoNellaPaginaWeb() throws Exception {
        Activity notifiche = tessera(Avvio.dashboard(new Intent()), "12");
        ListView l = lista(notifiche);
        // The adapter can be set before its rows arrive, so a second wait needs at least one row.
        Avvio.attendi(() -> l.getAdapter().getCount() > 0);
        // The notification row opens MainActivity, which in turn starts the web page screen
        // followed next.
        Activity main = tocca(notifiche, l, riga(l, "Rate the congress"));
        Activity pagina = segui(main);
        assertTrue(pagina instanceof WebViewCustom);
        assertEquals("https://www.eventfeed.example/survey", url(pagina, R.id.webviewone));
    }

    @Test
    public void chiSiamoElencaLOrganizzatore() throws Exception {
        // The dashboard is built first and not used further; the screen under test comes from code
        // 26.
        Avvio.dashboard(new Intent());
        Activity chiSiamo = segui(vista("26"));
        ListView l = lista(chiSiamo);
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("Acme Events", ((CellaChiSiamo) l.getAdapter().getItem(0)).getName());
        // The logo is downloaded into the row view built for row 0, hence the wait on its
        // drawable.
        final ImageView logo = (ImageView) l.getAdapter().getView(0, null, l).findViewById(R.id.imageView1);
        Avvio.attendi(() -> logo.getDrawable() != null);
        assertNotNull("logo downloaded", logo.getDrawable());
        // Row 1 starts a view intent to its web address.
        shadowOf(l).performItemClick(1);
        assertEquals("https://www.eventfeed.example/clinic", shadowOf(chiSiamo).getNextStartedActivity().getDataString());
    }

    @Test
    public void galleriaConVideoSenzaIndirizzo() throws Exception {
        Avvio.dashboard(new Intent());
        MainActivity main = vista("21");
        Fragment galleria = main.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(galleria instanceof ImageGallery);
        VideoView video = (VideoView) galleria.getView().findViewById(R.id.videoView);
        // With no video address set, the VideoView's URI string is empty.
        assertEquals("", shadowOf(video).getVideoURIString());
    }

    @Test
    public void messaggioAllaSalaArrivaAlServer() throws Exception {
        Avvio.dashboard(new Intent());
        MainActivity sale = vista("5");
        ListView l = lista(sale);
        assertEquals("Main Hall | Room B | ", Avvio.testi(l));
        Activity messaggio = tocca(sale, l, 0);
        ((EditText) messaggio.findViewById(R.id.editText1)).setText("Please raise the volume");
        messaggio.findViewById(R.id.button).performClick();
        // The send is asynchronous, and the toast signals that it has ended.
        Avvio.attendi(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        // A sent message finishes the screen.
        assertTrue(messaggio.isFinishing());
        assertTrue(inbox(), inbox().contains("L1:Please raise the volume\n"));
    }

    @Test
    public void documentiDelPartecipanteApertiDalServerDeiFile() throws Exception {
        MainActivity main = Avvio.dashboard(new Intent());
        // what PersonalAreaMaster hands over: the logged-in attendee's files, as the server lists them
        Attendee ben = null;
        // The attendee feed is parsed with the mail as query; the last Attendee among the results
        // is kept, and other objects are skipped.
        for (Object o : new AttendeesParser().caricaOrdinata("https://manage.events.example/xml/attendee_research.xml?event_id=254&lang=en-US&page=1&limit=1&q=ben.carter@example.com",
                true, main.getApplicationContext(), "ben.carter@example.com"))
            if (o instanceof Attendee) ben = (Attendee) o;
        RelatoreBio bio = new RelatoreBio();
        // The files reach ElencoFiles inside a RelatoreBio put under the extra files.
        bio.setListarelazionifiles(ben.getFiles());
        Activity elenco = Robolectric.buildActivity(ElencoFiles.class, new Intent(main, ElencoFiles.class).putExtra("files", bio)).setup().get();
        ListView l = lista(elenco);
        assertEquals("Business card | txt | ", Avvio.testi(l));
        // Tapping a file opens OpenFile, with the file's address loaded in webView1.
        Activity file = tocca(elenco, l, 0);
        assertTrue(file instanceof OpenFile);
        assertEquals("https://sample-event.eventfiles.example/files/carter-card.txt", url(file, R.id.webView1));
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void messaggioVuotoRifiutatoDalServer() throws Exception {
        Avvio.dashboard(new Intent());
        MainActivity sale = vista("5");
        // Row 1, the second room, with nothing typed.
        Activity messaggio = tocca(sale, lista(sale), 1);
        messaggio.findViewById(R.id.button).performClick();
        Avvio.attendi(() -> ShadowToast.getTextOfLatestToast() != null);
        // An empty send gets this toast and leaves the screen open.
        assertEquals("Empty message", ShadowToast.getTextOfLatestToast());
        assertFalse(messaggio.isFinishing());
        assertFalse(inbox(), inbox().contains("L2:"));
    }
}
