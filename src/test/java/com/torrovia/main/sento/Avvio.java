package com.torrovia.main.sento;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the server stand-ins, then PrimaClasse under Robolectric, following each screen
 * it opens and printing what it shows. Run with: mvn -q test -Dtest=Avvio
 * Its static helpers drive the screens in the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

    /** The host's own TabHost (robolectric.properties names these shadows): Robolectric's stand-in puts the tab indicators outside the TabWidget. */
    @Implements(TabHost.class)
    public static class TabHostVero extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecVera {
    }

    static void server() throws Exception {
        server.EventServer.start();
    }

    /** The login that ElencoEventi saves for the event (id: the attendee id, or null), read back by PrimaClasse at the next start. */
    static void accesso(String mail, String codice, String id) throws IOException {
        logData ld = new logData();
        // This code must match the suffix of the key written below: event 254 is stored as
        // loguser254.
        ld.setCodEvento("254");
        ld.setLoggato("1");
        ld.setUser(mail);
        ld.setPsw(codice);
        ld.setGogoId(id);
        InternalStorage.writeObject(RuntimeEnvironment.getApplication(), "loguser254", ld);
    }

    /** PrimaClasse (started with this intent) → MainActivity with its configuration loaded and the first download of the feeds done. */
    static MainActivity dashboard(Intent intent) throws Exception {
        server();
        // PrimaClasse must start MainActivity straight away. If it starts nothing, segui returns
        // null and the next line fails.
        final MainActivity main = (MainActivity) segui(Robolectric.buildActivity(PrimaClasse.class, intent).setup().get());
        final GlobalClass g = (GlobalClass) main.getApplication();
        // Both the configuration and the cached programme file (localprog254 for event 254) must
        // exist before any tile is tapped.
        attendi(() -> g.getConfigurazione() != null && new File(g.getFilesDir(), "localprog" + g.getCodNumEvento()).exists());
        return main;
    }

    /** Position of the first row of the list whose texts contain this text. */
    static int riga(ListView lista, String testo) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (testi(lista.getAdapter().getView(i, null, lista)).contains(testo)) return i;
        throw new AssertionError("no row " + testo + " in " + testi(lista));
    }

    /** Starts the screen the activity opened last, as the host would. */
    static Activity segui(Activity da) throws Exception {
        Intent next = shadowOf(da).getNextStartedActivity();
        // Screens started from the application context are recorded on the application, not on the
        // activity.
        if (next == null) next = shadowOf(da.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        // Only explicit intents can be followed. One without a component fails here.
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, next).setup().get();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void attendi(BooleanSupplier cond) throws InterruptedException {
        // The wait is at most 300 rounds of 50 ms, about 15 s. On timeout it returns without
        // failing, and the caller's assertion reports the problem.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted in the final round, even when the condition held at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view shows, lists included (through their adapters). */
    static String testi(View v) {
        StringBuilder sb = new StringBuilder();
        raccogli(v, sb, true);
        return sb.toString();
    }

    /** A closed drawer is invisible: the view asked for is read whatever its visibility. */
    private static void raccogli(View v, StringBuilder sb, boolean radice) {
        // Below the root, only VISIBLE views count, so hidden rows and panels add nothing.
        if (v == null || (!radice && v.getVisibility() != View.VISIBLE)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
        // Lists are read row by row through their adapters, so rows not laid out on screen are
        // included. Their children are not walked a second time.
        if (v instanceof AdapterView) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) raccogli(a.getView(i, null, (ViewGroup) v), sb, false);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) raccogli(((ViewGroup) v).getChildAt(i), sb, false);
        }
    }

    static void stampa(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName()
                + (a.getActionBar() != null && a.getActionBar().getTitle() != null ? " [" + a.getActionBar().getTitle() + "]" : ""));
        System.out.println("   " + testi(a.getWindow().getDecorView()));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avvio() throws Exception {
        server();
        Activity a = Robolectric.buildActivity(PrimaClasse.class).setup().get();
        stampa(a);
        while ((a = segui(a)) != null) {
            final Activity b = a;
            // A toast marks a screen that failed to load. Either outcome ends the wait.
            attendi(() -> ((GlobalClass) b.getApplication()).getConfigurazione() != null || ShadowToast.getTextOfLatestToast() != null);
            stampa(a);
        }
    }
}
