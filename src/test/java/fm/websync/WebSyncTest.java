/*
 * Exercises the WebSync client as application code would: two Client objects per test join,
 * publish, subscribe and leave through the chat and subscribers extension helpers, and the byte
 * helpers write values and read them back. The clients in one test share a URL and a channel, and
 * each test uses a URL of its own. Every callback is a Keep, which appends its payload to its own
 * list and its name to the test's events list, so assertions can read the latest payload or the
 * order of callbacks across both clients. Assertions read callback results as soon as each call
 * returns, without waiting, so the tests depend on the callbacks having fired by then.
 */
package fm.websync;

import fm.ByteCollection;
import fm.ByteInputStream;
import fm.ByteOutputStream;
import fm.IntegerHolder;
import fm.LittleEndianBuffer;
import fm.NetworkBuffer;
import fm.Serializer;
import fm.SingleAction;
import fm.websync.chat.ClientExtensions;
import fm.websync.chat.JoinArgs;
import fm.websync.chat.JoinReceiveArgs;
import fm.websync.chat.JoinSuccessArgs;
import fm.websync.chat.LeaveArgs;
import fm.websync.chat.UserClientLeaveArgs;
import fm.websync.chat.UserJoinArgs;
import fm.websync.chat.UserLeaveArgs;
import fm.websync.subscribers.ClientSubscribeArgs;
import fm.websync.subscribers.ClientUnsubscribeArgs;
import fm.websync.subscribers.SubscribeArgsExtensions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** WebSync as a caller uses it: the chat and subscribers extensions over the hub stand-in, and the byte buffers. */
@RunWith(RobolectricTestRunner.class)
public class WebSyncTest {

    /** Keeps what a callback is given; the events list records the order of all of them. */
    static class Keep<T> extends SingleAction<T> {
        /**
         * Every payload in arrival order; last reads the final one.
         */
        final List<T> got = new ArrayList<>();
        /**
         * The test's shared list, so the callbacks of all Keeps in one test land in a single
         * order.
         */
        final List<String> events;
        final String name;
        Keep(List<String> events, String name) { this.events = events; this.name = name; }
        /**
         * The payload and the name are appended together, so got and events grow in step for each
         * Keep.
         */
        @Override public void invoke(T p) { got.add(p); events.add(name); }
    }

    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    final List<String> events = new ArrayList<>();

    /**
     * Builds join arguments for channel "/chat" with a Keep on all five callbacks, each named
     * "<id> <what happened>". For example, id "B" gives "B saw a user leave", and a null id gives
     * names that start with "null".
     */
    JoinArgs chatter(String id, String nickname) {
        JoinArgs args = new JoinArgs(new String[] { "/chat" }, null);
        args.setUserId(id);
        args.setUserNickname(nickname);
        args.setOnSuccess(new Keep<JoinSuccessArgs>(events, id + " joined"));
        args.setOnReceive(new Keep<JoinReceiveArgs>(events, id + " received"));
        args.setOnUserJoin(new Keep<UserJoinArgs>(events, id + " saw a user join"));
        args.setOnUserLeave(new Keep<UserLeaveArgs>(events, id + " saw a user leave"));
        args.setOnUserClientLeave(new Keep<UserClientLeaveArgs>(events, id + " saw a client leave"));
        return args;
    }

    /**
     * The cast fails with ClassCastException if the callback was not set by this test. The
     * assertFalse turns a callback that never fired into a readable failure instead of an index
     * error at got.get(-1).
     */
    static <T> T last(SingleAction<T> keep) {
        List<T> got = ((Keep<T>) keep).got;
        assertFalse("callback fired", got.isEmpty());
        return got.get(got.size() - 1);
    }

    @Test
    public void twoChattersSeeEachOtherJoinTalkAndLeave() throws Exception {
        Client a = new Client("http://chat.test/join-talk-leave"), b = new Client("http://chat.test/join-talk-leave");
        JoinArgs aliceArgs = chatter("A", "Alice"), bobArgs = chatter("B", "Bob");
        // Alice joins first, so her success lists no users, Bob's success lists Alice, and Alice
        // is told of Bob's join.
        ClientExtensions.join(a, aliceArgs);
        ClientExtensions.join(b, bobArgs);

        assertEquals(0, last(aliceArgs.getOnSuccess()).getUsers().length);
        assertEquals("Alice", last(bobArgs.getOnSuccess()).getUsers()[0].getUserNickname());
        assertEquals("B", last(aliceArgs.getOnUserJoin()).getJoinedUser().getUserId());
        assertEquals("Bob", last(aliceArgs.getOnUserJoin()).getJoinedUser().getUserNickname());

        // The payload is the JSON string "hi" with tag "t". Bob's receive gives back the JSON text
        // with its quotes, the publisher's user id and the tag.
        a.publish(new PublishArgs("/chat", Serializer.serializeString("hi"), "t"));
        JoinReceiveArgs message = last(bobArgs.getOnReceive());
        assertEquals("\"hi\"", message.getDataJson());
        assertEquals("A", message.getPublishingUser().getUserId());
        assertEquals("t", message.getTag());
        // A null tag is accepted, and Alice's receive still names B as the publisher.
        b.publish(new PublishArgs("/chat", Serializer.serializeString("hello"), null));
        assertEquals("B", last(aliceArgs.getOnReceive()).getPublishingUser().getUserId());

        // Cleared so the next assertion sees only the callbacks the leave caused, in their order.
        events.clear();
        ClientExtensions.leave(a, new LeaveArgs(new String[] { "/chat" }, null));
        // Bob gets the client-leave callback before the user-leave one.
        assertEquals(Arrays.asList("B saw a client leave", "B saw a user leave"), events);
        assertEquals("A", last(bobArgs.getOnUserLeave()).getLeftUser().getUserId());
        // Because events was cleared before the leave, an "A received" entry could only come from
        // this publish, made after A left.
        b.publish(new PublishArgs("/chat", Serializer.serializeString("anyone?"), null));
        assertFalse("A left the channel", events.contains("A received"));
    }

    /**
     * Only c registers the subscribe and unsubscribe callbacks, so every recorded event is d's
     * action as c sees it.
     */
    @Test
    public void aSubscriberIsToldWhoSubscribesAndUnsubscribes() {
        Client c = new Client("http://chat.test/subscribers"), d = new Client("http://chat.test/subscribers");
        SubscribeArgs watch = new SubscribeArgs(new String[] { "/room" }, null);
        Keep<ClientSubscribeArgs> subscribed = new Keep<>(events, "subscribe");
        Keep<ClientUnsubscribeArgs> unsubscribed = new Keep<>(events, "unsubscribe");
        // The callbacks are attached through static extension setters, not through methods on
        // SubscribeArgs.
        SubscribeArgsExtensions.setOnClientSubscribe(watch, subscribed);
        SubscribeArgsExtensions.setOnClientUnsubscribe(watch, unsubscribed);
        c.subscribe(watch);
        // c's own subscribe must trigger neither callback.
        assertTrue("own subscription is not reported", events.isEmpty());

        d.subscribe(new SubscribeArgs(new String[] { "/room" }, null));
        // The subscriber is identified by the client id that d received from its own subscribe.
        assertEquals(d.getClientId(), last(subscribed).getSubscribedClient().getClientId());
        assertEquals("/room", last(subscribed).getChannel());
        d.unsubscribe(new UnsubscribeArgs(new String[] { "/room" }, null));
        assertEquals(d.getClientId(), last(unsubscribed).getUnsubscribedClient().getClientId());
        // Exactly two callbacks, in the order d subscribed and then unsubscribed.
        assertEquals(Arrays.asList("subscribe", "unsubscribe"), events);
    }

    /**
     * Joins that lack a user id or a channel must throw from join itself, and a client already on
     * the channel must see nothing.
     */
    @Test
    public void aJoinWithoutChannelOrUserIdIsRefusedBeforeAnythingIsSent() throws Exception {
        Client a = new Client("http://chat.test/refused"), b = new Client("http://chat.test/refused");
        // A is on "/chat", so any join from b that got through would show up as a user-join
        // callback here.
        JoinArgs watcher = chatter("W", "Watcher");
        ClientExtensions.join(a, watcher);
        // noUser keeps the channel but has a null id. noChannel has an id but an empty channel
        // array, which is still refused with the "channel cannot be null." message.
        JoinArgs noUser = chatter(null, "Nobody"), noChannel = new JoinArgs(new String[0], null);
        noChannel.setUserId("N");
        noChannel.setUserNickname("Nobody");
        for (JoinArgs args : new JoinArgs[] { noUser, noChannel }) {
            try {
                ClientExtensions.join(b, args);
                fail("join accepted");
            } catch (Exception e) {
                assertEquals(args == noUser ? "userId cannot be null." : "channel cannot be null.", e.getMessage());
            }
        }
        // b never obtained a client id, which the test takes to mean that no connection was made.
        assertNull("nothing reached the server", b.getClientId());
        assertTrue(((Keep<UserJoinArgs>) watcher.getOnUserJoin()).got.isEmpty());
    }

    @Test
    public void valuesWrittenIntoTheBuffersReadBackEqual() throws Exception {
        byte[] big = new byte[200];   // longer than a signed byte can count
        // Every byte is 0xC8, which is 200 unsigned and -56 as a Java byte, so a read that
        // sign-extends gives the wrong values.
        Arrays.fill(big, (byte) 0xC8);
        ByteCollection net = new ByteCollection(), little = new ByteCollection();
        // 0xC8 is above 127, so the read-back only matches if the 8-bit value is treated as
        // unsigned.
        NetworkBuffer.writeBuffer8(0xC8, net);
        NetworkBuffer.writeBuffer24(0x123456, net);
        NetworkBuffer.writeBuffer48(0x0123456789ABL, net);
        NetworkBuffer.writeBufferOpaque8(big, net);
        LittleEndianBuffer.writeBuffer16(0xBEEF, little);
        // 0xFEDCBA98 exceeds Integer.MAX_VALUE, so it is passed and compared as a long. Its top
        // bit is set, which checks that 32-bit reads come back unsigned.
        LittleEndianBuffer.writeBuffer32(0xFEDCBA98L, little);
        LittleEndianBuffer.writeBufferOpaque8(big, little);
        // at and lat are the read positions of the two collections. Each read gets the holder's
        // current value as its start and the holder itself, and the reads only line up if each one
        // moves the holder past the bytes it consumed.
        IntegerHolder at = new IntegerHolder(0), lat = new IntegerHolder(0);
        assertEquals(0xC8, NetworkBuffer.readBuffer8(net, at.getValue(), at));
        assertEquals(0x123456, NetworkBuffer.readBuffer24(net, at.getValue(), at));
        assertEquals(0x0123456789ABL, NetworkBuffer.readBuffer48(net, at.getValue(), at));
        assertArrayEquals(big, NetworkBuffer.readBufferOpaque8(net, at.getValue(), at));
        assertEquals(0xBEEF, LittleEndianBuffer.readBuffer16(little, lat.getValue(), lat));
        assertEquals(0xFEDCBA98L, LittleEndianBuffer.readBuffer32(little, lat.getValue(), lat));
        assertArrayEquals(big, LittleEndianBuffer.readBufferOpaque8(little, lat.getValue(), lat));
        // A 24-bit value turned into bytes and read back from offset 0 of that array.
        assertEquals(0x123456, NetworkBuffer.fromData24(NetworkBuffer.toBytes24(0x123456), 0));

        // Three values are written in sequence to one stream, mixing network and little-endian
        // order. The reads must follow the same order and widths to get them back.
        ByteOutputStream out = new ByteOutputStream();
        NetworkBuffer.writeStream32(0xFEDCBA98L, out);
        NetworkBuffer.writeStreamOpaque16(big, out);
        LittleEndianBuffer.writeStream64(0x0123456789ABCDEFL, out);
        ByteInputStream in = new ByteInputStream(out.toByteArray());
        assertEquals(0xFEDCBA98L, NetworkBuffer.readStream32(in));
        assertArrayEquals(big, NetworkBuffer.readStreamOpaque16(in));
        assertEquals(0x0123456789ABCDEFL, LittleEndianBuffer.readStream64(in));
    }
}
