/*
 * Builds a bottom bar of image buttons on an Android screen, sends their clicks to other screens,
 * and offers helpers that detect an open soft keyboard and look up a stored attendee by e-mail.
 * The three bar builders read screen sizes and settings from the application's GlobalClass, give
 * each button an equal share of the app width, and pin the buttons just above the navigation bar
 * inside the RelativeLayout with id layout. Each button is tagged with a numeric code. All buttons
 * take their click listener from getOnClickDoSomething, which reads the tag back: codes other than
 * 98 open MainActivity with the code as the next view, while 98 switches event or app and may
 * clear stored login data. One of the builders has to run before any click, because it stores the
 * activity in attivitaL, which the listener and writeToFile use.
 */
package com.torrovia.main.sento;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrovia.parser.attendees.Attendee;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class BottoniBassi {

    /**
     * Activity passed to the most recent creaBottoni* call; the click listeners and writeToFile
     * read it only when they run, so listeners built for an earlier screen act on whichever
     * activity was stored last.
     */
    Activity attivitaL;

/**
 * Returns "open" or "close" for the soft keyboard, measured once at call time: the gap between the
 * root view height and the bottom of the visible window frame counts as keyboard when it is over
 * 15% of the root height. Root 2000 with frame bottom 1400 gives a gap of 600, above 300, so
 * "open"; a bottom of 1900 gives 100, so "close".
 */
public String checkKeyOpen(final View fview ){
    final String[] result = new String[1];
    // The listener added here only rewrites result[0] on later layout passes, after this method
    // has returned, so the caller's value comes from the direct measurement below; no listener is
    // removed here, so each call adds one more.
    fview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        //"getViewTreeObserver().addOnGlobalLayoutListener", which is given "fview". This listener will
        // be called back whenever the height of the view hierarchy of "fview" changes,
        // which normally happen when "fview"'s visibility changes, or some view's visibility
        // in the hierarchy changes.
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            fview.getWindowVisibleDisplayFrame(r);
            //getWindowVisibleDisplayFrame Retrieve the top-level window visible display frame of the Window.
            int screenHeight = fview.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - r.bottom;
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // keyboard is opened
                result[0]="open";
            } else {
                // keyboard is closed
                result[0]="close";
            }
        }
    });
    // Immediate measurement that decides the returned value, using the same 15% rule as the
    // listener.
    Rect now = new Rect();
    fview.getWindowVisibleDisplayFrame(now);
    int rootHeight = fview.getRootView().getHeight();
    result[0] = (rootHeight - now.bottom > rootHeight * 0.15) ? "open" : "close";
    return result[0];
}

    /**
     * Finds the first attendee whose mail equals the given string in the list serialized for the
     * current event; returns a new empty Attendee when the file is missing or unreadable, or when
     * no mail matches.
     */
    public  Attendee findAttedeebymail (Context context, Activity act, String mail){
        Attendee inv = new Attendee();
        List<Attendee> listInv = new ArrayList<>();
        GlobalClass globalVariable = (GlobalClass) act.getApplicationContext();
        // The file name is "Attendees" plus the event code, or plus the notification event when
        // the event code is empty, so the lookup follows whichever event the app points at now.
        String dove="";
        String cE=globalVariable.getCodNumEvento();
        if (cE.equals("")) {
            String fNotifica=globalVariable.getEventoNotifica();
            dove="Attendees"+fNotifica;

        } else {
            dove="Attendees"+cE;
        }
        File sdcard = context.getFilesDir();
        File file = new File(sdcard,dove);
        FileInputStream fis = null;
        // A failure at any stage is only printed, leaving fis or ois null and listInv empty, so
        // later stages are skipped and the loop below runs zero times.
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        ObjectInputStream ois = null;

        if (fis != null) {
            try {
                ois = new ObjectInputStream(fis);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (ois != null) {
            try {

                try {
                    // Unchecked cast: the file must hold a List of Attendee; any other element
                    // type only fails with a ClassCastException when an element is read in the
                    // loop.
                    listInv = (List<Attendee>) ois.readObject();
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Linear scan with an exact, case-sensitive comparison, stopping at the first match.
        for (int cc=0;cc<listInv.size();cc++){
            if (listInv.get(cc).getMail().equals(mail)){
                inv=listInv.get(cc);
                break;
            }

        }

return inv;
    }


    /**
     * Builds the configurable bottom bar: the count comes from the global settings, and each
     * button's code is the token at its position in the configured code string split on "-". With
     * appW 1080 and 4 buttons each is 270 px wide, and appH 1920 gives hButton 1920*80/800 = 192,
     * i.e. 10% of the app height.
     */
    public void creaBottoniBassi(final View rootView, Resources res, Activity ata) {

        attivitaL=ata;
        // getting access of the global variables
        GlobalClass gg = (GlobalClass) ata.getApplicationContext();
        int marginboton = gg.getNavBarHeigth();
        int appW = gg.getAppWidth();
        int appH = gg.getAppHeigth();
        int statusBarH = gg.getStatusBarHeigth();
        // End getting access of the global variables
        int totalBtn = gg.getTotBtn();
        // Integer division, so leftover pixels stay empty at the right edge (1080/7 = 154, leaving
        // 2 px); a count of zero would throw.
        int wButton = appW / totalBtn;
        int hButton = appH*80/800;
        int roundLeft=0;
        for (int cb = 0; cb < totalBtn; cb++) {

            // Gives the ListView a bottom margin equal to the bar height, so its last rows are not
            // hidden behind the bar; this repeats each pass with the same value. rootView must
            // contain a ListView with android.R.id.list.
            ListView lv = (ListView) rootView.findViewById(android.R.id.list);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
            marginParams.setMargins(0, 0, 0, hButton);

            lv.setDivider(null);
            ImageButton imageButton = new ImageButton(ata);
            // The split drops empty tokens, so "1--2" yields two codes and positions shift; the
            // code string needs at least totalBtn tokens or this index throws.
            String codbtn=SplitUsingTokenizer(gg.getConfigurazione().getCodiciBtn(), "-")[cb];
            // Both branches draw the same icon and white background; code "0" sets the background
            // through the older call on every SDK level, while other codes choose the call by SDK
            // version.
            if (codbtn.equals("0")) {
                String fnbtn = "iconag"+codbtn;
                // Each code needs a drawable named iconag plus the code, because a missing one
                // gives id 0, decodeResource then returns null and the scaling call fails.
                int drawableResourceId = res.getIdentifier(ata.getPackageName() +":drawable/"+fnbtn,
                        null, null);
                Bitmap bm = BitmapFactory.decodeResource(res, drawableResourceId);

                imageButton.setColorFilter(Color.argb(255, 12, 36, 62));
                // Icons are scaled to a fixed 80x80 px whatever the screen density, then tinted by
                // the color filter above.
                imageButton.setImageBitmap(Bitmap.createScaledBitmap(bm,80,80,true));
                GradientDrawable drawable =
                        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                new int[]{Color.rgb(255, 255, 255), Color.rgb( 255, 255, 255)});
                drawable.setStroke(1, Color.rgb( 255, 255, 255));
                imageButton.setBackgroundDrawable(drawable);
            } else {
                String fnbtn = "iconag"+codbtn;
                int drawableResourceId = res.getIdentifier(ata.getPackageName() +":drawable/"+fnbtn,
                        null, null);
                Bitmap bm = BitmapFactory.decodeResource(res, drawableResourceId);

                imageButton.setColorFilter(Color.argb(255, 12, 36, 62));
                imageButton.setImageBitmap(Bitmap.createScaledBitmap(bm,80,80,true));
                GradientDrawable drawable =
                        new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                                new int[]{Color.rgb(255, 255, 255), Color.rgb( 255, 255, 255)});
                drawable.setStroke(1, Color.rgb(255, 255, 255));
                if(Build.VERSION.SDK_INT<16){
                    imageButton.setBackgroundDrawable(drawable);
                } else
                {
                    imageButton.setBackground(drawable);
                }

            }

            // The WRAP_CONTENT sizes are replaced below by the explicit width and height.
            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.ALIGN_BOTTOM);
            // Buttons sit side by side: leftMargin is the running sum of the widths before it,
            // giving 0, 270, 540 and 810 in the example.
            pp.leftMargin = roundLeft;
            roundLeft+=wButton;

            // Puts the bar's top edge hButton above the bottom of the area left after the status
            // bar and navigation bar; appH 1920, nav bar 96 and status bar 48 give 1920-96-48-192
            // = 1584.
            pp.topMargin = appH - marginboton - statusBarH- hButton;
            pp.width = wButton;

            pp.height = hButton;

            // The tag carries the code that the click listener reads to decide where to go.
            imageButton.setTag(codbtn);

            imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
            imageButton.setLayoutParams(pp);

            View answerView = new View(ata);


            // rootView must contain a RelativeLayout with R.id.layout; buttons are added in order
            // from left to right.
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout);
            layout.addView(imageButton);

        }
        // thin separator line above the button bar
        ImageView myImageView;
        myImageView = new ImageView(ata);
        RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rellp.leftMargin = 0;
        // Sits 3 px above the bar's top with a height of 2, leaving a 1 px gap; in the example its
        // topMargin is 1581.
        rellp.topMargin = appH - marginboton - statusBarH- hButton-3;
        rellp.width = appW;
        rellp.height = 2;
        myImageView.setLayoutParams(rellp);
        myImageView.setBackgroundColor(Color.rgb( 180, 180, 180));

        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout);
        layout.addView(myImageView);
    }

    /**
     * Builds a fixed bar 60/800 of the app height tall (144 px for appH 1920) with codes 12 and
     * 14, without using the configured code list.
     */
    public void creaBottoniBassiH(final View rootView, Resources res, Activity ata)  {

        attivitaL=ata;
        // getting access of the global variables
        GlobalClass gg = (GlobalClass) ata.getApplicationContext();


        gg.getR();
        gg.getG();
        gg.getB();
        int marginboton = gg.getNavBarHeigth();
        int appW = gg.getAppWidth();
        int appH = gg.getAppHeigth();
        int statusBarH = gg.getStatusBarHeigth();
        // End getting access of the global variables
        int totBtn;
        // When gameApp is "true" the inner test compares the event code with itself, so the bar
        // gets one button, code 12; otherwise it gets two, codes 12 and 14.
        if (gg.getGameApp().equals("true")) {
            if (gg.getCodNumEvento().equals(gg.getCodNumEvento())) {
                totBtn = 1;
            } else {
                totBtn = 2;
            }
        } else {
            totBtn = 2;
        }
        // appW 1080 gives two 540 px buttons, or a single 1080 px button in game mode.
        int wButton = appW / totBtn ;
        int hButton = appH*60/800;

        int roundLeft=0;
        // Each pass adds one button and one hidden TextView to the layout.
        for (int cb = 0; cb < totBtn; cb++) {

            ListView lv = (ListView) rootView.findViewById(android.R.id.list);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
            marginParams.setMargins(0, 0, 0, hButton);

            lv.setDivider(null);
            ImageButton imageButton = new ImageButton(ata);
            SplitUsingTokenizer(gg.getConfigurazione().getCodiciBtn(), "-");

            String codbtn ="12";
            if (gg.getGameApp().equals("true")) {
                codbtn="14";
                if (cb == 0) {
                    codbtn = "12";
                }
            }
            else {
                if (cb == 0) {
                    codbtn = "12";
                }
                if (cb == 1) {
                    codbtn = "14";
                }

            }
            String fnbtn = "iconag"+codbtn;
            // Needs drawables iconag12 and iconag14, for the same reason as in creaBottoniBassi.
            int drawableResourceId = res.getIdentifier(ata.getPackageName() +":drawable/"+fnbtn, null, null);
            Bitmap bm = BitmapFactory.decodeResource(res, drawableResourceId);
            imageButton.setColorFilter(Color.argb(255, 12, 36, 62));
            imageButton.setImageBitmap(Bitmap.createScaledBitmap(bm,80,80,true));
            GradientDrawable drawable =
                    new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{Color.rgb(255, 255, 255), Color.rgb( 255, 255, 255)});
            drawable.setStroke(1, Color.rgb( 255, 255, 255));
            if(Build.VERSION.SDK_INT<16){
                imageButton.setBackgroundDrawable(drawable);
            } else
            {
                imageButton.setBackground(drawable);
            }

            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.ALIGN_BOTTOM);
            pp.leftMargin = roundLeft;
            roundLeft+=wButton;

            pp.topMargin = appH - marginboton - statusBarH- hButton;
            pp.width = wButton;
            pp.height = hButton;

            // pp2 is the slot to the right of the current button, because roundLeft has already
            // moved on; the hidden TextView below uses it.
            RelativeLayout.LayoutParams pp2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pp2.addRule(RelativeLayout.ALIGN_BOTTOM);
            pp2.leftMargin = roundLeft;
            pp2.topMargin = pp.topMargin;
            pp2.width = wButton;
            pp2.height = hButton;

            imageButton.setTag(codbtn);

            imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
            imageButton.setLayoutParams(pp);

            View answerView = new View(ata);

            ImageView myImageView;
            myImageView = new ImageView(ata);
            RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rellp.leftMargin = 0;
            rellp.topMargin = pp.topMargin-3;
            rellp.width = appW;
            rellp.height = 2;
            myImageView.setLayoutParams(rellp);
            myImageView.setBackgroundColor(Color.rgb( 180, 180, 180));

            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout);
            layout.addView(imageButton);
            RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(400, 200);
            rLP.leftMargin = 0;
            Display display = ata.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density  = ata.getResources().getDisplayMetrics().density;
            int ll = outMetrics.heightPixels;
            rLP.topMargin = 640;

            // The TextView is tagged "5" and starts GONE, so it takes no space and shows nothing
            // until its visibility is changed.
            TextView tv = new TextView(ata);
            tv.setLayoutParams(pp2);
            tv.setText("hallo hallo");
            tv.setTextSize(100);
            tv.setTag("5");
            tv.setVisibility(View.GONE);

            layout.addView(tv);

        }


    }

    /**
     * Variant whose first button has code 98, the event or app switch handled apart on click: two
     * buttons (98, 12) when the event type is "Game", otherwise three (98, 12, 14), each
     * appW/totBtn wide and 60/800 of the app height tall.
     */
    public void creaBottoniBassiHM(final View rootView, Resources res, Activity ata) {

        attivitaL=ata;
        // getting access of the global variables
        GlobalClass gg = (GlobalClass) ata.getApplicationContext();


        gg.getR();
        gg.getG();
        gg.getB();
        int marginboton = gg.getNavBarHeigth();
        int appW = gg.getAppWidth();
        int appH = gg.getAppHeigth();
        int statusBarH = gg.getStatusBarHeigth();
        // End getting access of the global variables
        int totBtn;
        if (gg.getTypeEvento().equals("Game")) {
            totBtn = 2;
        } else {
            totBtn = 3;
        }
        int wButton = appW / totBtn ;
        int hButton = appH*60/800;

        int roundLeft=0;
        for (int cb = 0; cb < totBtn; cb++) {

            ListView lv = (ListView) rootView.findViewById(android.R.id.list);

            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
            marginParams.setMargins(0, 0, 0, hButton);

            lv.setDivider(null);
            ImageButton imageButton = new ImageButton(ata);
            SplitUsingTokenizer(gg.getConfigurazione().getCodiciBtn(), "-");

            // The default "12" is overwritten for cb 0 to 2, which covers each index the loop
            // reaches.
            String codbtn ="12";
            if (cb==0) {
                codbtn ="98";
            }
            if (cb==1) {
                codbtn ="12";
            }
            if (cb==2) {
                codbtn ="14";
            }
            String fnbtn = "iconag"+codbtn;
            // Needs iconag98 besides iconag12 and iconag14.
            int drawableResourceId = res.getIdentifier(ata.getPackageName() +":drawable/"+fnbtn, null, null);
            Bitmap bm = BitmapFactory.decodeResource(res, drawableResourceId);
            imageButton.setColorFilter(Color.argb(255, 12, 36, 62));
            imageButton.setImageBitmap(Bitmap.createScaledBitmap(bm,80,80,true));
            GradientDrawable drawable =
                    new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                            new int[]{Color.rgb(255, 255, 255), Color.rgb( 255, 255, 255)});
            drawable.setStroke(1, Color.rgb( 255, 255, 255));
            if(Build.VERSION.SDK_INT<16){
                imageButton.setBackgroundDrawable(drawable);
            } else
            {
                imageButton.setBackground(drawable);
            }

            RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            pp.addRule(RelativeLayout.ALIGN_BOTTOM);
            pp.leftMargin = roundLeft;
            roundLeft+=wButton;

            // Same bottom placement as the other builders: app height minus navigation bar, status
            // bar and button height.
            pp.topMargin = appH - marginboton - statusBarH- hButton;
            pp.width = wButton;
            pp.height = hButton;

            imageButton.setTag(codbtn);

            imageButton.setOnClickListener(getOnClickDoSomething(imageButton));
            imageButton.setLayoutParams(pp);

            View answerView = new View(ata);

            ImageView myImageView;
            myImageView = new ImageView(ata);
            RelativeLayout.LayoutParams rellp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            rellp.leftMargin = 0;
            rellp.topMargin = pp.topMargin-3;
            rellp.width = appW;
            rellp.height = 2;
            myImageView.setLayoutParams(rellp);
            myImageView.setBackgroundColor(Color.rgb( 180, 180, 180));

            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout);
            layout.addView(imageButton);

        }


    }

    // Saves the login data of the current event to internal storage.

    private void writeToFile (logData logidu) throws IOException {
        // Serializes the record to "loguser" plus the event code in the app's files directory,
        // replacing any earlier file; the event code is read at call time, so the file belongs to
        // the event set at that moment.
        GlobalClass globalVariable = (GlobalClass) attivitaL.getApplicationContext();

        File file = new File(attivitaL.getApplicationContext().getFilesDir(), "loguser"+globalVariable.getCodNumEvento());
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream objOutStr = new ObjectOutputStream(fos);

        objOutStr.writeObject(logidu);

        objOutStr.close();
    }


    /**
     * Splits on any single character of delimiters; StringTokenizer skips empty tokens, so "-3-7-"
     * gives ["3","7"] and an empty subject gives an empty array. The initial capacity is the
     * string length, an upper bound on the token count.
     */
    public static String[] SplitUsingTokenizer(String subject, String delimiters) {
        StringTokenizer strTkn = new StringTokenizer(subject, delimiters);
        ArrayList<String> arrLis = new ArrayList<String>(subject.length());
        while (strTkn.hasMoreTokens()) {
            arrLis.add(strTkn.nextToken());
        }
        return arrLis.toArray(new String[0]);
    }

    /**
     * Builds the listener put on every bar button; it captures the button to read its tag and
     * takes the activity from attivitaL only when clicked.
     */
    View.OnClickListener getOnClickDoSomething(final ImageButton button) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final GlobalClass globalVariable = (GlobalClass) attivitaL.getApplicationContext();
                globalVariable.getR();
                globalVariable.getG();
                globalVariable.getB();
                // Each builder sets a String tag on its buttons, so this cast holds for them.
                String vedi = (String) button.getTag();
                // Codes other than 98 reopen MainActivity with the code in the "prossimavista"
                // extra and finish the current activity, so the new screen takes its place.
                if (!vedi.equals("98")) {
                    button.setBackgroundColor(Color.LTGRAY);
                    button.setBackgroundColor(Color.rgb( 255,255,255));

                    System.out.println(vedi);
                    Context context = attivitaL.getBaseContext();
                    Intent it = new Intent(context, MainActivity.class);
                    it.putExtra("prossimavista", vedi);
                    attivitaL.startActivityForResult(it, 0);
                    attivitaL.finish();

                } else {
                    if (vedi.equals("98")) {
                        final GlobalClass global = (GlobalClass) attivitaL.getApplicationContext();
                        // Code 98 with a multi-group association: a guest login (password
                        // "guest1000") is cleared, the notification event becomes the current
                        // event, the cached configuration is dropped and the "primodownload" entry
                        // for that event is set to null before MainActivity starts; the current
                        // activity is not finished here.
                        if (!global.getMultiGroupAssoc().equals("")) {
                            if (global.getPswUser()!=null) {
                                if (global.getPswUser().equals("guest1000")) {
                                    global.setPswUser("");
                                    global.setUserId("");
                                }
                            }
                            global.setCodNumEvento(global.getEventoNotifica());
                            global.getCodNumEvento();
                            global.setConfigurazione(null);
                            InternalStorage.writeObject(attivitaL.getBaseContext(), "primodownload"+global.getEventoNotifica(), null);
                            Context context = attivitaL.getBaseContext();
                            global.setMenuPrecendente("elencoeventi");
                            Intent it = new Intent(context, MainActivity.class);
                            attivitaL.startActivityForResult(it, 0);

                        } else {
                            // Without an association, community "false" opens the ElencoEventi
                            // list; otherwise the user must confirm in a dialog that back or an
                            // outside touch cannot dismiss.
                            if (global.getCommunity().equals("false")) {
                                global.setMenuPrecendente("");
                                Context context = attivitaL.getBaseContext();
                                Intent it = new Intent(context, ElencoEventi.class);
                                attivitaL.startActivityForResult(it, 0);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(attivitaL);
                                builder.setMessage("Unlock the Selected App?");
                                builder.setCancelable(false);
                                builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A login record with every field empty, written over the
                                        // stored one.
                                        logData ps = new logData();
                                        ps.setLoggato("");
                                        ps.setUser("");
                                        ps.setPsw("");
                                        ps.setCodEvento("");
                                        ps.setLoggatochat("");

                                        try {
                                            // Runs before the event switch below, so the empty
                                            // record goes to the file of the event that was
                                            // current, not the notification event.
                                            writeToFile(ps);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // From here the app moves to the notification event:
                                        // configuration dropped, stored comCodEvento cleared,
                                        // avviologin set to "1", and user id and password emptied.
                                        global.setCodNumEvento(globalVariable.getEventoNotifica());
                                        global.getCodNumEvento();
                                        global.setConfigurazione(null);
                                        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(attivitaL.getApplicationContext());
                                        SharedPreferences.Editor editor = shared.edit();
                                        editor.putString("comCodEvento", "");
                                        editor.apply();
                                        global.setAvviologin("1");
                                        global.setUserId("");

                                        global.setPswUser("");


                                        try {
                                            // Keyed by the event code just set, so this marks the
                                            // new event's "primodownload" as "no".
                                            InternalStorage.writeObject(attivitaL.getApplicationContext(), "primodownload" + globalVariable.getCodNumEvento(), "no");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Context context = attivitaL.getBaseContext();
                                        global.setMenuPrecendente("");
                                        Intent it = new Intent(context, Comunity.class);
                                        attivitaL.startActivityForResult(it, 0);
                                    }
                                });
                                // Cancel only closes the dialog and changes no state.
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        }

                    }
                    }
            }
        };
    }
    /**
     * Returns "no" on every call; the arguments are not used.
     */
    public String updateLoggedOnline(Context context, Activity act){
        String res="no";
        return res;

    }
}
