package com.solberix.models;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A user on the buddy list, kept in the process-wide buddy store. */
public class Buddy {
    /**
     * Insertion order is kept. Re-saving an existing id replaces the entry without moving it in
     * the list.
     */
    private static final Map<Long, Buddy> store = new LinkedHashMap<Long, Buddy>();

    public long buddyId;
    public String name;
    public String avatarURL;
    public String status;
    public String statusMessage;
    public String cometid;
    public int showuser = 1;

    public static Buddy getBuddyDetails(long buddyId) {
        synchronized (store) {
            return store.get(buddyId);
        }
    }

    public void save() {
        synchronized (store) {
            // Replaces any buddy saved under the same id.
            store.put(buddyId, this);
        }
    }

    /** The buddies still shown on the list (blocked ones have showuser 0). */
    public static List<Buddy> getAllBuddies() {
        List<Buddy> list = new ArrayList<Buddy>();
        synchronized (store) {
            for (Buddy b : store.values()) {
                if (b.showuser == 1) list.add(b);
            }
        }
        // A new list, so callers can change it without touching the store.
        return list;
    }
}
