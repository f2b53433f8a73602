/*
 * Keeps chatroom messages in one process-wide map, keyed by a local id handed out on first save.
 * Messages are found again by the server's remoteId, and getAllMessages returns one room's
 * messages in remoteId order. Every access to the map and to nextId holds the map's lock.
 */
package com.solberix.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A chatroom message, kept in the process-wide message store. */
public class ChatroomMessage {
    private static final Map<Long, ChatroomMessage> store = new LinkedHashMap<Long, ChatroomMessage>();
    /**
     * Starts at 1, so an id of 0 marks a message that was never saved.
     */
    private static long nextId = 1;

    public long id;
    public long remoteId;
    public long chatroomId;
    public long fromId;
    public String from;
    public String message;
    public String imageUrl;
    public String type;
    public long sentTimestamp;
    public int self;

    public ChatroomMessage(long remoteId, long chatroomId, long fromId, String from, String message, String imageUrl, String type, long sentTimestamp, int self) {
        this.remoteId = remoteId;
        this.chatroomId = chatroomId;
        this.fromId = fromId;
        this.from = from;
        this.message = message;
        this.imageUrl = imageUrl;
        this.type = type;
        this.sentTimestamp = sentTimestamp;
        this.self = self;
    }

    public void save() {
        synchronized (store) {
            // Saving a message again replaces its entry under the same id. A different object with
            // the same remoteId gets a new id and becomes a second entry.
            if (id == 0) {
                id = nextId++;
            }
            store.put(id, this);
        }
    }

    public static ChatroomMessage findByRemoteId(long remoteId) {
        synchronized (store) {
            // Scans in insertion order, so with duplicate remoteIds the earliest saved message
            // wins; null when none matches.
            for (ChatroomMessage m : store.values()) {
                if (m.remoteId == remoteId) return m;
            }
        }
        return null;
    }

    public static List<ChatroomMessage> getAllMessages(long chatroomId) {
        List<ChatroomMessage> list = new ArrayList<ChatroomMessage>();
        synchronized (store) {
            for (ChatroomMessage m : store.values()) {
                if (m.chatroomId == chatroomId) list.add(m);
            }
        }
        Collections.sort(list, new Comparator<ChatroomMessage>() {
            @Override
            public int compare(ChatroomMessage a, ChatroomMessage b) {
                // Compares rather than subtracting, because a long difference cast to int can flip
                // sign. Collections.sort is stable, so equal remoteIds keep save order. Example:
                // remoteIds 9, 4, 7 come back as 4, 7, 9.
                return a.remoteId < b.remoteId ? -1 : a.remoteId == b.remoteId ? 0 : 1;
            }
        });
        return list;
    }
}
