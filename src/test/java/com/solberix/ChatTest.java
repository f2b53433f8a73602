/*
 * Checks the chat SDK from a caller's side under Robolectric, against a local chat server that
 * each test starts along with the HTTP server. The SDK reports results through callbacks, so
 * chiama passes in a Callbacks object that stores the outcome in an AtomicReference and then runs
 * the main looper through attendi until that outcome is set. The tests cover login outcomes, the
 * buddy list, a message delivered by subscribe, and joining a password-protected chatroom through
 * ChatroomManager, whose result is read back from SessionData.
 */
package com.solberix;

import android.os.Looper;

import com.solberix.cometchat.sdk.CometChat;
import com.solberix.interfaces.Callbacks;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.SubscribeCallbacks;
import com.solberix.plugins.ChatroomManager;
import com.solberix.utils.SessionData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The chat SDK as a caller uses it, against the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Base site passed as the first argument of every login call.
     */
    static final String SITO = "https://chat.events.example/";
    CometChat chat;

    /**
     * Result of one SDK call: ok is true when successCallback fired and false when failCallback
     * fired, json is the payload that came with it.
     */
    static class Risposta {
        boolean ok;
        JSONObject json;
    }

    @Before
    public void avvia() throws Exception {
        // Both servers start before the SDK instance is fetched, so the first login already has a
        // server to reach.
        server.Server.start();
        server.ChatServer.start();
        chat = CometChat.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void esci() {
        // Logging out after each test means every test logs in for itself.
        chat.logout();
    }

    /** Runs the main looper, its clock going with the real one (the heartbeat is a delayed post), until the condition holds. */
    static void attendi(BooleanSupplier cond) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 seconds in all; each round moves the looper's
        // virtual clock by 50 ms and sleeps 50 ms of real time so that network threads can
        // progress. When the limit is reached the method returns without failing, and the caller's
        // assertion reports it.
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // This final idle runs whatever the last round posted, and it also runs when the condition
        // already held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs an SDK call and waits for the answer its callbacks give. */
    static Risposta chiama(Consumer<Callbacks> call) throws Exception {
        // An AtomicReference makes the result visible to the polling loop whichever thread the SDK
        // calls back on.
        final AtomicReference<Risposta> r = new AtomicReference<Risposta>();
        call.accept(new Callbacks() {
            public void successCallback(JSONObject json) { risposta(true, json); }
            public void failCallback(JSONObject json) { risposta(false, json); }
            void risposta(boolean ok, JSONObject json) {
                Risposta a = new Risposta();
                a.ok = ok;
                a.json = json;
                // A second callback would replace the first result, so the value returned is
                // whatever was stored last before the wait ended.
                r.set(a);
            }
        });
        attendi(() -> r.get() != null);
        // After a timeout r still holds null, and the test fails here with "no answer".
        assertNotNull("no answer", r.get());
        return r.get();
    }

    void login(String utente, String password) throws Exception {
        // Failing right at login keeps later assertions from being blamed for a session that never
        // started.
        assertTrue(chiama(cb -> chat.login(SITO, utente, password, cb)).ok);
    }

    @Test
    public void loginWithTheRightPasswordSucceedsAWrongOneGivesError204AndAnUnknownUsernameFails() throws Exception {
        // Known user with a wrong password: the code is compared as the string "204" through
        // optString.
        Risposta sbagliata = chiama(cb -> chat.login(SITO, "anna", "sbagliata", cb));
        assertFalse(sbagliata.ok);
        assertEquals("204", sbagliata.json.optString("code"));
        assertEquals("Incorrect username or password", sbagliata.json.optString("message"));
        assertFalse(chat.isLoggedIn());

        // Unknown user: only the message is checked, not a code.
        Risposta ignoto = chiama(cb -> chat.login(SITO, "nessuno", "nessuno", cb));
        assertFalse(ignoto.ok);
        assertEquals("Incorrect username", ignoto.json.optString("message"));
        assertFalse(chat.isLoggedIn());

        // Both failing logins run first, so isLoggedIn is seen false before the one success turns
        // it true.
        Risposta giusta = chiama(cb -> chat.login(SITO, "anna", "anna", cb));
        assertTrue(giusta.ok);
        assertEquals("Login successful", giusta.json.optString("message"));
        assertTrue(chat.isLoggedIn());
    }

    @Test
    public void theBuddyListHoldsTheOtherUsers() throws Exception {
        login("anna", "anna");
        // Buddies are keyed by user id as a string.
        Risposta amici = chiama(cb -> chat.getOnlineUsers(cb));
        assertTrue(amici.ok);
        assertEquals("Marco Bianchi", amici.json.getJSONObject("2").getString("name"));
        assertEquals("Giulia Verdi", amici.json.getJSONObject("3").getString("name"));
        // Anna is id 1 (she appears as "from" 1 in the message test), so the buddy list leaves out
        // the caller.
        assertFalse("not oneself", amici.json.has("1"));
    }

    @Test
    public void aMessageSentByOneUserReachesTheOtherThroughTheHeartbeat() throws Exception {
        login("anna", "anna");
        // The nanoTime suffix makes the text unique, so a message left on the server by an earlier
        // run cannot satisfy the match.
        final String testo = "Ciao Marco " + System.nanoTime();
        // The server hands back the stored message's id, and a positive id means the send was
        // accepted; "2" is Marco's id in the buddy list.
        assertTrue(chiama(cb -> chat.sendMessage("2", testo, "1", cb)).json.getLong("id") > 0);
        // The same SDK instance sends as anna and then receives as marco.
        chat.logout();

        login("marco", "marco");
        // Callbacks append to this list while the test thread streams over it, and a copy-on-write
        // list allows both.
        final List<JSONObject> arrivati = new CopyOnWriteArrayList<JSONObject>();
        chat.subscribe(true, new SubscribeCallbacks() {
            public void gotOnetoOneMessage(JSONObject message) { arrivati.add(message); }
            public void gotOnlineList(JSONObject buddyList) { }
            public void onError(JSONObject error) { }
        });
        attendi(() -> arrivati.stream().anyMatch(m -> testo.equals(m.optString("message"))));
        // The unique text singles out this run's message among any others delivered.
        JSONObject arrivato = arrivati.stream().filter(m -> testo.equals(m.optString("message"))).findFirst().orElse(null);
        assertNotNull("the message reached marco", arrivato);
        // from 1 is anna's id, and self 0 marks the message as not sent by the current user,
        // marco.
        assertEquals(1, arrivato.getLong("from"));
        assertEquals(0, arrivato.getInt("self"));
    }

    @Test
    public void joiningAProtectedChatroomWithAWrongPasswordIsRefused() throws Exception {
        login("giulia", "giulia");
        // The refused join must leave the current chatroom something other than 2.
        assertFalse(entra(2, "sbagliata"));
        assertNotEquals(2, SessionData.getInstance().getCurrentChatroom());
        assertTrue(entra(2, "stage"));
        assertEquals(2, SessionData.getInstance().getCurrentChatroom());
    }

    /**
     * Returns the outcome of joinChatroom; if neither callback fires in time, esito stays null and
     * unboxing it into the boolean return throws NullPointerException.
     */
    boolean entra(long stanza, String password) throws Exception {
        final AtomicReference<Boolean> esito = new AtomicReference<Boolean>();
        ChatroomManager.joinChatroom(stanza, "Speakers", password, 0, RuntimeEnvironment.getApplication(), new CometchatCallbacks() {
            public void successCallback() { esito.set(true); }
            public void failCallback() { esito.set(false); }
        });
        attendi(() -> esito.get() != null);
        return esito.get();
    }
}
