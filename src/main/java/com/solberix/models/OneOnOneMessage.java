/*
 * Keeps one-to-one messages in one process-wide map, keyed by a local id given on first save, with
 * lookup by the server's remoteId. A buddy's conversation is every message that buddy sent or
 * received, sorted by remoteId. clearConversation deletes that set. The map's lock guards each
 * access, and guards nextId too.
 */
package com.solberix.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A one-to-one message, kept in the process-wide message store. */
public class OneOnOneMessage {
    private static final Map<Long, OneOnOneMessage> store = new LinkedHashMap<Long, OneOnOneMessage>();
    private static long nextId = 1;

    public long id;
    public long remoteId;
    public long fromId;
    public long toId;
    public String message;
    public String imageUrl;
    public String type;
    public long sentTimestamp;
    public int self;

    public OneOnOneMessage(long remoteId, long fromId, long toId, String message, String imageUrl, String type, long sentTimestamp, int self) {
        this.remoteId = remoteId;
        this.fromId = fromId;
        this.toId = toId;
        this.message = message;
        this.imageUrl = imageUrl;
        this.type = type;
        this.sentTimestamp = sentTimestamp;
        this.self = self;
    }

    public void save() {
        synchronized (store) {
            // An id of 0 means unsaved, since nextId starts at 1; a re-save keeps the id and
            // replaces the entry.
            if (id == 0) {
                id = nextId++;
            }
            store.put(id, this);
        }
    }

    public static OneOnOneMessage findByRemoteId(long remoteId) {
        synchronized (store) {
            for (OneOnOneMessage m : store.values()) {
                // With duplicate remoteIds the earliest saved message is returned; null when none
                // matches.
                if (m.remoteId == remoteId) return m;
            }
        }
        return null;
    }

    /** The conversation with a buddy, in the server's order. */
    public static List<OneOnOneMessage> getAllMessages(long buddyId) {
        List<OneOnOneMessage> list = new ArrayList<OneOnOneMessage>();
        synchronized (store) {
            for (OneOnOneMessage m : store.values()) {
                // Both directions count: messages from 5 to 1 and from 1 to 5 both belong to buddy
                // 5.
                if (m.fromId == buddyId || m.toId == buddyId) list.add(m);
            }
        }
        Collections.sort(list, new Comparator<OneOnOneMessage>() {
            @Override
            public int compare(OneOnOneMessage a, OneOnOneMessage b) {
                // Compares instead of subtracting to avoid sign flips when casting to int; the
                // stable sort keeps save order among equal remoteIds.
                return a.remoteId < b.remoteId ? -1 : a.remoteId == b.remoteId ? 0 : 1;
            }
        });
        return list;
    }

    public static void clearConversation(String buddyId) {
        // buddyId must be decimal digits, or parseLong throws NumberFormatException before
        // anything is removed.
        long buddy = Long.parseLong(buddyId);
        synchronized (store) {
            // Removal walks a separate list, not the map, so iteration is not disturbed.
            // getAllMessages takes the same lock again, which Java's reentrant monitors allow, so
            // other threads see the whole clear as one step.
            for (OneOnOneMessage m : getAllMessages(buddy)) store.remove(m.id);
        }
    }
}
