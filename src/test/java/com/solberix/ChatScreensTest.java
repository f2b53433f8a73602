/*
 * Runs the event app's chat screens end to end under Robolectric against HTTP servers started
 * before each test. A second chat user, logged in over HTTP once and kept in basedataMarco, acts
 * from its own side: sending, reading history, signalling typing, posting in a chatroom and
 * opening a whiteboard. Each test plants a saved event login and opens the app through a faked
 * push or the drawer, following started activities with segui. It then waits with attendi, which
 * pumps the main looper in real time, until the rows or the server's history show the expected
 * result. Texts carry System.nanoTime so that history from earlier runs can't satisfy a check.
 */
package com.solberix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solberix.activities.BuddyListActivity;
import com.solberix.activities.ChatroomActivity;
import com.solberix.activities.SingleChatActivity;
import com.solberix.activities.WhiteboardActivity;
import com.solberix.cometchat.sdk.CometChat;
import com.solberix.utils.SessionData;
import com.torrovia.main.sento.C2DMMessageReceiver;
import com.torrovia.main.sento.MainActivity;
import com.torrovia.main.sento.PrimaClasse;
import com.torrovia.main.sento.logData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screens as the event app opens them: a chat push from marco (chat user 2) to the event's user
 * anna.rossi@example.com (chat user 4) goes through PrimaClasse and MainActivity to the conversation.
 * The test plays marco on the chat server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
    /**
     * Chat id of the event user the app signs in as; it is the recipient and buddy id in the other
     * user's server calls.
     */
    static final long ANNA = 4;
    /**
     * Session token of the other user; it is static and fetched only while null, so login.php runs
     * once for all tests that share the field.
     */
    static String basedataMarco;
    Application app;

    @Before
    public void avvia() throws Exception {
        server.Server.start();
        server.EventServer.start();
        server.ChatServer.start();
        app = RuntimeEnvironment.getApplication();
        if (basedataMarco == null) {
            basedataMarco = new JSONObject(post("login.php", "username=marco&password=marco")).getString("basedata");
        }
    }

    @After
    public void esci() {
        // Logging out after each test keeps a chat session from carrying into the next one.
        CometChat.getInstance(app).logout();
    }

    /** Runs the main looper, its clock going with the real one (the heartbeat is a delayed post), until the condition holds. */
    static void attendi(BooleanSupplier cond) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s, with the looper's clock advanced by the same
        // amount the thread sleeps, so delayed posts fire in step with network replies. It never
        // fails on its own: callers assert afterwards, and the final idle runs whatever is already
        // due.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity segui(Activity da) throws Exception {
        // getNextStartedActivity consumes the intent, so each started activity is followed once;
        // the activity is built from that same intent, extras included, and taken through setup.
        Intent next = shadowOf(da).getNextStartedActivity();
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, next).setup().get();
    }

    static String post(String script, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://chat.events.example/cometchat/" + script).openConnection();
        c.setDoOutput(true);
        // Writes the form body as UTF-8 and returns the whole reply as a string; an HTTP error
        // status makes getInputStream throw.
        try (OutputStream o = c.getOutputStream()) { o.write(body.getBytes("UTF-8")); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), "UTF-8"); }
    }

    /** What marco, on his own device, does on the chat server. */
    static String marco(String script, String params) throws Exception {
        // Every call carries the other user's session token ahead of the script's own parameters.
        return post(script, "basedata=" + basedataMarco + "&" + params);
    }

    static String marcoRiceve() throws Exception {
        // Reads the other user's history with ANNA; callers search the raw reply for a text.
        return marco("history.php", "buddyid=" + ANNA + "&messageid=0");
    }

    /** The event login of an earlier start. */
    void accede() throws Exception {
        // Serialises a logData into the app's files directory, under a name ending in the event
        // code 254 that apriPush also sends.
        logData login = new logData();
        login.setUser("anna.rossi@example.com");
        login.setPsw("ANNA25");
        login.setLoggato("1");
        login.setCodEvento("254");
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "loguser254")))) {
            o.writeObject(login);
        }
    }

    /** A push of this type for event 254, opened from its notification through PrimaClasse. */
    MainActivity apriPush(String tipo, String target, String titolo) throws Exception {
        new C2DMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", tipo)
                .putExtra("target", target).putExtra("title", titolo).putExtra("message", "New message").putExtra("evento", "254"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the intent behind the first notification's tap, then cancels all notifications so
        // the next call's get(0) is again the new one.
        Intent push = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        nm.cancelAll();
        // PrimaClasse must start MainActivity next; any other screen fails the assertion.
        Activity main = segui(Robolectric.buildActivity(PrimaClasse.class, push).setup().get());
        assertTrue(main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** The event login of an earlier start, then marco's chat push, opened from its notification. */
    SingleChatActivity daPush() throws Exception {
        accede();
        // Target "2" is the sender's chat id, and the title is the name the conversation screen
        // must show.
        final MainActivity main = apriPush("chat", "2", "Marco Bianchi");
        // MainActivity may start the chat screen later, so the test waits for a started intent
        // before following it; a different screen would fail the cast.
        attendi(() -> shadowOf(main).peekNextStartedActivity() != null);
        return (SingleChatActivity) segui(main);
    }

    static String righe(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Gives one line per row, the row's message text followed by its smiley text; getView with
        // a null view builds each row fresh.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.message)).getText()).append(((TextView) row.findViewById(R.id.tvOnlySmiley)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void theChatPushOpensTheConversationWithTheSender() throws Exception {
        final String saluto = "Ciao Anna " + System.nanoTime();
        // Sent before the push is opened, so the screen must show a message that was already on
        // the server when it opened.
        marco("send.php", "to=" + ANNA + "&message=" + URLEncoder.encode(saluto, "UTF-8"));
        SingleChatActivity chat = daPush();
        assertEquals("Marco Bianchi", chat.getTitle().toString());
        final ListView list = chat.findViewById(R.id.listViewChatMessages);
        // The assertion repeats the check with the rows as its message, since attendi does not
        // fail on timeout.
        attendi(() -> righe(list).contains(saluto));
        assertTrue(righe(list), righe(list).contains(saluto));
    }

    @Test
    public void aTextAndAnEmojiReachTheOtherUser() throws Exception {
        SingleChatActivity chat = daPush();
        EditText campo = chat.findViewById(R.id.messageField);
        final String testo = "Ci vediamo alla sessione " + System.nanoTime();
        campo.setText(testo);
        chat.findViewById(R.id.sendButton).performClick();

        chat.findViewById(R.id.btnSmiley).performClick();
        GridView emoji = (GridView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Tapping the first grid item must put a code of the :name: form into the field, which the
        // regex checks.
        shadowOf(emoji).performItemClick(0);
        final String codice = campo.getText().toString();
        assertTrue(codice, codice.matches(":[a-z0-9_+-]+:"));
        chat.findViewById(R.id.sendButton).performClick();

        // Both texts must reach the other user's history; marcoHa swallows errors, so a failed
        // request just counts as not yet.
        attendi(() -> marcoHa(testo) && marcoHa(codice));
        assertTrue(marcoHa(testo));
        assertTrue(marcoHa(codice));
    }

    static boolean marcoHa(String testo) {
        return marcoLegge(ChatScreensTest::marcoRiceve, testo);
    }

    static boolean marcoHaInStanza(String testo) {
        return marcoLegge(() -> marco("receive.php", "chatroomid=1&crtimestamp=0"), testo);
    }

    /** Whether what marco reads from the chat server holds the text. */
    static boolean marcoLegge(Callable<String> lettura, String testo) {
        try {
            // JSONObject.quote wraps and escapes the text, so it matches only a whole JSON string
            // equal to it, not a longer message that contains it.
            return lettura.call().contains(JSONObject.quote(testo));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theBuddyTypingShowsTheTypingIndicator() throws Exception {
        final SingleChatActivity chat = daPush();
        // The app user's comet channel is read from the other user's buddy list entry for ANNA,
        // and the typing-start control is posted on it.
        String cometid = new JSONObject(marco("buddylist.php", "")).getJSONObject("buddylist").getJSONObject(String.valueOf(ANNA)).getString("cometid");
        marco("comet.php", "channel=" + cometid + "&message=" + URLEncoder.encode("CC^CONTROL_TYPING_START", "UTF-8"));
        final String scrive = chat.getString(R.string.cc_typing);
        attendi(() -> scrive.equals(chat.getSupportActionBar().getSubtitle()));
        assertEquals(scrive, chat.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theMenuButtonOpensTheAttachmentSheet() throws Exception {
        SingleChatActivity chat = daPush();
        View sheet = chat.findViewById(R.id.chatMenuLayout);
        chat.findViewById(R.id.btnChatMenu).performClick();
        // The sheet must be fully expanded and dirtyView visible; tapping the image entry then
        // starts a content picker.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.dirtyView).getVisibility());
        chat.findViewById(R.id.menuImage).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(chat).getNextStartedActivity().getAction());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        SingleChatActivity chat = daPush();
        String prima = marcoRiceve();
        ListView list = chat.findViewById(R.id.listViewChatMessages);
        // Rows and history are taken before the send so both can be compared after it.
        int righe = list.getAdapter().getCount();
        EditText campo = chat.findViewById(R.id.messageField);
        // Only spaces are typed: the field must be cleared, while no row is added and the other
        // user's history stays the same.
        campo.setText("   ");
        chat.findViewById(R.id.sendButton).performClick();
        Thread.sleep(1000);
        // A condition that is already true makes attendi skip its loop and just run what is due on
        // the looper after the one-second sleep.
        attendi(() -> true);
        assertEquals("", campo.getText().toString());
        assertEquals(righe, list.getAdapter().getCount());
        assertEquals(prima, marcoRiceve());
    }

    @Test
    public void theChatroomScreenSendsAndShowsMessages() throws Exception {
        // Run only for what daPush leaves behind; its returned screen is not used.
        daPush();
        ChatroomActivity stanza = Robolectric.buildActivity(ChatroomActivity.class,
                new Intent(app, ChatroomActivity.class).putExtra("CHATROOM_ID", 1L).putExtra("CHATROOM_NAME", "Lobby")).setup().get();
        final String mio = "Buongiorno Lobby " + System.nanoTime(), suo = "Ciao a tutti " + System.nanoTime();
        ((EditText) stanza.findViewById(R.id.messageField)).setText(mio);
        stanza.findViewById(R.id.sendButton).performClick();
        // The other user joins room 1 before posting, and the screen must show both the own
        // message and the other's.
        marco("chatrooms.php", "action=join&id=1");
        marco("chatrooms.php", "action=sendmessage&id=1&message=" + URLEncoder.encode(suo, "UTF-8"));
        final ListView list = stanza.findViewById(R.id.listViewChatMessages);
        attendi(() -> stanzaMostra(list, mio) && stanzaMostra(list, suo));
        assertTrue(stanzaMostra(list, mio));
        assertTrue(stanzaMostra(list, suo));
    }

    @Test
    public void theDrawersChatEntryOpensTheBuddyListAndAChatroomFromIt() throws Exception {
        accede();
        Activity prima = Robolectric.buildActivity(PrimaClasse.class).setup().get();
        BuddyListActivity amici = amici((MainActivity) segui(prima));
        // The buddy list is taken as the first child of the content view.
        final ListView lista = (ListView) ((ViewGroup) amici.findViewById(android.R.id.content)).getChildAt(0);
        attendi(() -> riga(lista, "Marco Bianchi") >= 0);
        assertTrue(riga(lista, "Marco Bianchi") >= 0);

        // Menu item 1 must open a dialog listing the chatrooms; the test waits until it has a
        // list, then taps the row reading Lobby.
        shadowOf(amici).clickMenuItem(1);
        attendi(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog stanze = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(stanze).clickOnItem(riga(stanze.getListView(), "Lobby"));
        ChatroomActivity stanza = (ChatroomActivity) segui(amici);
        assertEquals("Lobby", stanza.getTitle().toString());
        // The send waits until the session records room 1 as current, and the other user joins
        // before the message goes out.
        attendi(() -> SessionData.getInstance().getCurrentChatroom() == 1);
        marco("chatrooms.php", "action=join&id=1");
        final String mio = "Chi viene alla sessione? " + System.nanoTime();
        ((EditText) stanza.findViewById(R.id.messageField)).setText(mio);
        stanza.findViewById(R.id.sendButton).performClick();
        attendi(() -> marcoHaInStanza(mio));
        assertTrue(marcoHaInStanza(mio));
    }

    /** Taps Chat in the drawer and follows it to the screen that the chat login opens. */
    static BuddyListActivity amici(MainActivity main) throws Exception {
        final ListView menu = main.findViewById(com.torrovia.main.sento.R.id.list_slidermenu);
        // The drawer's adapter may not exist at first, so the wait checks it before searching for
        // Chat.
        attendi(() -> menu.getAdapter() != null && riga(menu, "Chat") >= 0);
        assertTrue("the drawer shows Chat", riga(menu, "Chat") >= 0);
        shadowOf(menu).performItemClick(riga(menu, "Chat"));
        final Activity chat = segui(main);
        // The screen that the Chat entry opens starts the buddy list later, so that start is
        // awaited and followed.
        attendi(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return (BuddyListActivity) segui(chat);
    }

    @Test
    public void afterAUrlPushAndAChatPushTheDrawersChatOpensTheBuddyList() throws Exception {
        accede();
        // Neither a URL push nor a chat push that follows it may stop the drawer's Chat entry of
        // the same MainActivity from reaching the buddy list.
        MainActivity main = apriPush("url", "https://www.eventfeed.example/", "Programme");
        assertNotNull(amici(main));
        assertEquals("Marco Bianchi", daPush().getTitle().toString());
        assertNotNull(amici(main));
    }

    /** Position of the row of the list showing this text, or -1. */
    static int riga(ListView list, String testo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh with getView, and the first row whose views show exactly the
            // text wins, so "Chat" does not match a row reading "Chat rooms".
            if (mostra(list.getAdapter().getView(i, null, list), testo)) return i;
        }
        return -1;
    }

    static boolean mostra(View v, String testo) {
        // A TextView, buttons and fields included, matches only on equal text; other views are
        // searched depth first through their children, and a leaf that is neither gives false.
        if (v instanceof TextView) return testo.equals(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (mostra(((ViewGroup) v).getChildAt(i), testo)) return true;
        }
        return false;
    }

    static boolean stanzaMostra(ListView list, String testo) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.chatroomMessage)).getText().toString().equals(testo)) return true;
        }
        return false;
    }

    @Test
    public void aWhiteboardInvitationCanBeAccepted() throws Exception {
        final SingleChatActivity chat = daPush();
        // The server's reply to the invitation names the room that the whiteboard screen must
        // receive.
        String room = new JSONObject(marco("plugins/whiteboard.php", "action=request&to=" + ANNA)).getString("room");
        final ListView list = chat.findViewById(R.id.listViewChatMessages);
        attendi(() -> invito(list) != null);
        TextView invito = invito(list);
        assertNotNull(righe(list), invito);
        ((Spanned) invito.getText()).getSpans(0, invito.length(), ClickableSpan.class)[0].onClick(invito);
        attendi(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent wb = shadowOf(chat).getNextStartedActivity();
        assertEquals(WhiteboardActivity.class.getName(), wb.getComponent().getClassName());
        assertEquals(room, wb.getStringExtra("ROOM_NAME"));
    }

    /** The last row with a link to join. */
    static TextView invito(ListView list) {
        // Searches from the last row back, so the newest invitation is found; rows with no link in
        // their message text are skipped, and null means none yet.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.message);
            if (t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class).length > 0) return t;
        }
        return null;
    }
}
