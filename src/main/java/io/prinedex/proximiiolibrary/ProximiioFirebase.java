/*
 * Polls an HTTP change feed and applies each new event to the local database. The constructor
 * starts polling when both the bus URL and the token are set. Each response, good or failed,
 * schedules the next poll through the handler until destroy sets the flag, drops the pending
 * runnable and cancels requests. Two cursors are kept: readUntil is the newest timestamp read and
 * is sent as since, and lastEventTimestamp is the newest event handled and is saved through the
 * service. A first read with no saved timestamp only moves the cursors; later reads send each
 * event through handleEvent to applicationChanged or networkObjectChanged.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * The organisation's change feed (the bus named at login): changes to applications and network objects
 * made anywhere are applied to the local database. The feed is read from {@code <bus ref>/events} with
 * the bus token, every few seconds, from the last event handled on.
 * An event is {"id", "type": "applications"|"places"|"floors"|"departments"|"inputs"|"geofences",
 * "action": "create"|"update"|"delete", "timestamp"}.
 */
class ProximiioFirebase {
    private static final String TAG = "ProximiioFirebase";
    /**
     * Delay in milliseconds from the end of one response to the next request, not a fixed rate.
     */
    private static final int POLL_INTERVAL = 5000;

    /**
     * Filled from the event's upper-cased action through valueOf, so "update" becomes UPDATE.
     */
    enum Request {
        CREATE,
        UPDATE,
        DELETE
    }

    /**
     * Links a feed type to its network object type; "applications" has no constant here and is
     * handled apart.
     */
    enum RequestType {
        PLACE(ProximiioNetworkObject.ObjectType.PLACES),
        FLOOR(ProximiioNetworkObject.ObjectType.FLOORS),
        DEPARTMENT(ProximiioNetworkObject.ObjectType.DEPARTMENTS),
        INPUT(ProximiioNetworkObject.ObjectType.INPUTS),
        GEOFENCE(ProximiioNetworkObject.ObjectType.GEOFENCES);

        private ProximiioNetworkObject.ObjectType objectType;

        RequestType(ProximiioNetworkObject.ObjectType objectType) {
            this.objectType = objectType;
        }

        ProximiioNetworkObject.ObjectType getRequest() {
            return objectType;
        }

        @Nullable
        static RequestType fromObjectType(ProximiioNetworkObject.ObjectType objectType) {
            for (RequestType requestType : values()) {
                if (requestType.objectType == objectType) {
                    return requestType;
                }
            }
            return null;
        }
    }

    private Context context;
    private String busURL;
    private String busToken;
    private ProximiioService service;
    private ProximiioDatabase database;
    private AsyncHttpClient client;
    private Handler handler;
    private Runnable pollRunnable;
    private boolean destroyed;

    // Newest event handled (persisted) and newest event read from the feed
    @Nullable
    private String lastEventTimestamp;
    @Nullable
    private String readUntil;

    ProximiioFirebase(Context context, String busURL, String busToken, ProximiioService service, ProximiioDatabase database,
                      String ownerVisitorID, @Nullable String lastEventTimestamp, ProximiioServiceAPI api) {
        this.context = context;
        this.busURL = busURL;
        this.busToken = busToken;
        this.service = service;
        this.database = database;
        this.lastEventTimestamp = lastEventTimestamp;
        // Starting readUntil at the saved timestamp means a restart that has one skips the history
        // path and applies events at once.
        this.readUntil = lastEventTimestamp;
        this.client = new AsyncHttpClient();
        this.handler = new Handler();
        this.pollRunnable = new Runnable() {
            @Override
            public void run() {
                poll();
            }
        };

        // Without both values no poll is ever scheduled, and destroy is then harmless.
        if (busURL != null && busToken != null) {
            poll();
        }
    }

    private void poll() {
        if (destroyed) {
            return;
        }

        String url;
        try {
            // The since parameter is left out while readUntil is null. Example: readUntil "1500"
            // gives busURL + "/events?auth=<encoded token>&since=1500".
            url = busURL + "/events?auth=" + URLEncoder.encode(busToken, "UTF-8") + (readUntil != null ? "&since=" + readUntil : "");
        } catch (UnsupportedEncodingException e) { // This will never happen
            return;
        }

        client.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A response that arrives after destroy is dropped and schedules nothing, which
                // ends the polling chain.
                if (destroyed) {
                    return;
                }
                try {
                    JSONArray events = new JSONArray(new String(responseBody, "UTF-8"));
                    // Fixed once before the loop, because the loop itself advances readUntil.
                    boolean history = readUntil == null;
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        String timestamp = event.getString("timestamp");
                        if (history) {
                            // The first read only finds where the feed stands: the data was just loaded
                            if (isNewer(timestamp, lastEventTimestamp)) {
                                lastEventTimestamp = timestamp;
                                service.setDatabaseEventTimestamp(timestamp);
                            }
                        } else {
                            handleEvent(event);
                        }
                        // Keeps the maximum whatever the order. Example: readUntil "5" and
                        // timestamps 30, 10, 20 leave it at "30".
                        if (isNewer(timestamp, readUntil)) {
                            readUntil = timestamp;
                        }
                    }
                    // An empty first read still has to leave history mode; "0" makes the next poll
                    // apply events and send since=0.
                    if (history && readUntil == null) {
                        readUntil = "0";
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    Log.e(TAG, "Invalid change feed!");
                }
                // Rescheduled even after a parse error, so polling goes on.
                handler.postDelayed(pollRunnable, POLL_INTERVAL);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are retried at the same interval with no limit.
                if (!destroyed) {
                    handler.postDelayed(pollRunnable, POLL_INTERVAL);
                }
            }
        });
    }

    private void handleEvent(JSONObject event) throws JSONException {
        // Copies every top-level key, timestamp included, so the database handlers get the data
        // that updateLastEventDate needs.
        Map<String, Object> basics = new HashMap<>();
        for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            String key = keys.next();
            basics.put(key, event.get(key));
        }

        String id = event.isNull("id") ? null : event.getString("id");
        String type = event.getString("type");
        Request request;
        try {
            // An unknown action still counts as handled, so lastEventTimestamp moves past it and
            // it is not reapplied after a restart.
            request = Request.valueOf(event.getString("action").toUpperCase());
        } catch (IllegalArgumentException e) {
            updateLastEventDate(basics);
            return;
        }

        if (type.equals("applications")) {
            database.applicationChanged(id, request, basics, this);
        } else {
            RequestType requestType = null;
            try {
                // Example: "places" becomes PLACES and then PLACE. An unknown type makes valueOf
                // throw, is logged, and falls through to updateLastEventDate below.
                requestType = RequestType.fromObjectType(ProximiioNetworkObject.ObjectType.valueOf(type.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Unknown change type " + type);
            }
            if (requestType != null) {
                database.networkObjectChanged(id, requestType, request, basics, this);
            } else {
                updateLastEventDate(basics);
            }
        }
    }

    /**
     * An event has been applied: later starts read the feed from it on
     */
    void updateLastEventDate(Map<String, Object> event) {
        Object timestamp = event.get("timestamp");
        if (timestamp != null && isNewer(timestamp.toString(), lastEventTimestamp)) {
            lastEventTimestamp = timestamp.toString();
            service.setDatabaseEventTimestamp(lastEventTimestamp);
        }
    }

    /**
     * Compares as numbers. A null "than" is always older, and a non-numeric value on either side
     * gives false, so that timestamp never moves a cursor.
     */
    private static boolean isNewer(String timestamp, @Nullable String than) {
        try {
            return than == null || Long.parseLong(timestamp) > Long.parseLong(than);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void destroy() {
        // Set first so callbacks already in flight see it and stop.
        destroyed = true;
        handler.removeCallbacks(pollRunnable);
        client.cancelRequests(context, true);
    }
}
