/*
 * Launches PrimaClasse, follows it to MainActivity, and checks that the configuration loads, Home
 * fills the frame, the slide menu shows the configuration's third menu label, and the content
 * starts below the action bar.
 */
package com.torrovia.main.sento;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void primaClasseLandsOnTheDashboardWithTheEventMenu() throws Exception {
        Avvio.server();
        PrimaClasse prima = Robolectric.buildActivity(PrimaClasse.class).setup().get();
        assertTrue(prima.getApplication() instanceof GlobalClass);
        final Activity main = Avvio.segui(prima);
        assertTrue(main instanceof MainActivity);
        Avvio.attendi(() -> ((GlobalClass) main.getApplication()).getConfigurazione() != null);
        GlobalClass g = (GlobalClass) main.getApplication();
        assertNotNull("configuration loaded", g.getConfigurazione());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof Home);
        String menu = Avvio.testi(main.findViewById(R.id.list_slidermenu));
        assertTrue(menu, menu.contains(g.getConfigurazione().getMenu3()));
        int[] xy = new int[2];
        main.findViewById(android.R.id.content).getLocationInWindow(xy);
        // getLocationInWindow gives the content view's top edge, which must be at least the action
        // bar's height, so no content is laid under the bar.
        assertTrue("the screen starts below the action bar", xy[1] >= main.getActionBar().getHeight());
    }
}
