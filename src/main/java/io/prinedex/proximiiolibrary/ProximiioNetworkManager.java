/*
 * Queues HTTP requests as ProximiioNetworkOperation objects and sends them through one shared
 * AsyncHttpClient once the device is online and the session is logged in; auth requests only need
 * the device to be online. A connectivity receiver and setLoggedIn open and close these two gates.
 * When both are open they resend queued operations, and when either closes they cancel pending
 * retry timers. Positions, events and telemetries are buffered in JSON arrays, saved to the
 * database on each add, and flushed as batch POSTs by a repeating Handler timer that
 * setApplication starts. destroy flushes what is left and closes the database only after every
 * shutdown reply has arrived.
 */
package io.prinedex.proximiiolibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ProximiioNetworkManager {
    private static final String TAG = "ProximiioNetworkManager";

    /**
     * Receives a request's outcome. For a status-0 failure, the value onFailure returns decides
     * whether the operation is kept and retried (true) or dropped (false), and count is the number
     * of retries made so far.
     */
    abstract static class Callback {
        abstract boolean onFailure(int statusCode, Header[] headers, byte[] body, Throwable e, int count);
        void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // default do nothing
        }
    }

    enum Operation {
        GET(0),
        POST(1),
        PUT(2),
        DELETE(3);

        int toInt() {
            return this.index;
        }

        /**
         * Indexes values() directly, so it depends on each index matching the declaration order:
         * fromInt(2) gives PUT, and any value outside 0..3 throws ArrayIndexOutOfBoundsException.
         */
        static Operation fromInt(int operation) {
            return Operation.values()[operation];
        }

        private int index;

        Operation(int index) {
            this.index = index;
        }
    }

    /**
     * Both gates start false; networkAvailable is changed only by the connectivity receiver and
     * loggedIn only by setLoggedIn.
     */
    private boolean networkAvailable;
    private boolean loggedIn;
    private Context context;

    private AsyncHttpClient client;
    /**
     * Requests not yet finished; an operation takes itself out through remove() on success or on a
     * failure it will not retry.
     */
    private ArrayList<ProximiioNetworkOperation> operations;
    @Nullable
    private ProximiioNetwork proximiioNetwork;
    @Nullable
    private ProximiioApplication application;
    private Handler handler;
    private BroadcastReceiver networkReceiver;
    private Runnable networkIntervalRunnable;
    /**
     * Pending batch items; each array is swapped for a new one when it is posted, so the posted
     * array lives on only inside that request's callbacks.
     */
    private JSONArray positions;
    private JSONArray events;
    private JSONArray telemetries;
    /**
     * Number of shutdown batch posts still waiting for a reply; it is only counted when shutting
     * down without removing data.
     */
    private int requiredCallbacks;
    @Nullable
    private ProximiioDatabase proximiioDatabase;

    private static final String POSITIONS = "Positions";
    private static final String EVENTS = "Events";
    private static final String TELEMETRIES = "Telemetries";

    /**
     * Only the first database is accepted and later calls do nothing. A stored batch replaces the
     * in-memory array instead of merging with it.
     */
    void setDatabase(@NonNull ProximiioDatabase proximiioDatabase) {
        if (this.proximiioDatabase == null) {
            this.proximiioDatabase = proximiioDatabase;

            // Lets operations queued before storage existed persist themselves now.
            for (ProximiioNetworkOperation operation : operations) {
                operation.databaseAvailable();
            }

            JSONArray savedEvents = this.proximiioDatabase.loadBatch(EVENTS);
            if (savedEvents != null) {
                events = savedEvents;
            }

            JSONArray savedPositions = this.proximiioDatabase.loadBatch(POSITIONS);
            if (savedPositions != null) {
                positions = savedPositions;
            }

            JSONArray savedTelemetries = this.proximiioDatabase.loadBatch(TELEMETRIES);
            if (savedTelemetries != null) {
                telemetries = savedTelemetries;
            }

            // Stored operations go back through add(), so they rejoin the queue and are sent at
            // once if the gates are open.
            ArrayList<ProximiioNetworkOperation> loadedOperations = this.proximiioDatabase.loadOperations(this, client, context);
            for (ProximiioNetworkOperation networkOperation : loadedOperations) {
                add(networkOperation);
            }
        }
    }

    ProximiioDatabase getDatabase() {
        return proximiioDatabase;
    }

    /**
     * Registers the receiver straight away, so the context must stay valid until destroy
     * unregisters it; the Handler is tied to the looper of the thread that builds the manager.
     */
    ProximiioNetworkManager(Context context, @NonNull ProximiioNetwork proximiioNetwork) {
        this.context = context;
        this.proximiioNetwork = proximiioNetwork;
        operations = new ArrayList<>();
        client = new AsyncHttpClient();
        handler = new Handler();
        events = new JSONArray();
        positions = new JSONArray();
        telemetries = new JSONArray();
        networkIntervalRunnable = new Runnable() {
            @Override
            public void run() {
                // Schedules the next run before flushing. The delay is the application's interval
                // when its network interval is enabled, otherwise 5 × 60 × 1000 = 300000 ms, five
                // minutes.
                handler.postDelayed(this, application != null && application.isNetworkInterval() ? application.getNetworkInterval() : 5 * 60 * 1000);
                networkInterval(false, false);
            }
        };
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                // Only a change of state does anything. Going offline cancels retry timers; coming
                // online sends every queued operation allowed by the login gate, and a repeated
                // broadcast with the same state is ignored.
                if (networkAvailable && !isConnected) {
                    for (ProximiioNetworkOperation operation : operations) {
                        operation.lostNetworkOrLogin();
                    }
                }
                else if (!networkAvailable && isConnected) {
                    for (ProximiioNetworkOperation operation : operations) {
                        if (loggedIn || operation.isAuth()) {
                            operation.send();
                        }
                    }
                }
                networkAvailable = isConnected;
            }
        };

        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * All the public overloads feed the private add with defaults: no callback, auth false,
     * batchType null.
     */
    void add(ProximiioNetworkManager.Operation operation, String URL, String description, @Nullable ProximiioNetworkManager.Callback callback) {
        add(operation, URL, null, null, description, callback, false, null);
    }

    void add(ProximiioNetworkManager.Operation operation, String URL, StringEntity data, String contentType, String description) {
        add(operation, URL, data, contentType, description, null, false, null);
    }

    void add(ProximiioNetworkManager.Operation operation, String URL, StringEntity data, String contentType, String description, ProximiioNetworkManager.Callback callback) {
        add(operation, URL, data, contentType, description, callback, false, null);
    }

    void add(ProximiioNetworkManager.Operation operation, String URL, StringEntity data, String contentType, String description, ProximiioNetworkManager.Callback callback, boolean auth) {
        add(operation, URL, data, contentType, description, callback, auth, null);
    }

    void add(ProximiioNetworkManager.Operation operation, String URL, StringEntity data, String contentType, String description, String batchType) {
        add(operation, URL, data, contentType, description, null, false, batchType);
    }

    private void add(ProximiioNetworkManager.Operation operation, String URL, StringEntity data, String contentType, String description, @Nullable ProximiioNetworkManager.Callback callback, boolean auth, @Nullable String batchType) {
        // batchType becomes the operation's saveData, and only operations with saveData are
        // persisted. After destroy the manager is passed as null, so the operation cannot persist
        // or unqueue itself.
        ProximiioNetworkOperation networkOperation = new ProximiioNetworkOperation(proximiioNetwork != null ? this : null, client, context, URL, description, callback, operation, data, contentType, auth, batchType, null);

        add(networkOperation);
    }

    private void add(ProximiioNetworkOperation networkOperation) {
        // After destroy nothing is queued, but an operation can still be sent once below.
        if (proximiioNetwork != null) {
            operations.add(networkOperation);
        }

        // Auth requests skip the login gate so they can go out before loggedIn is set.
        if (networkAvailable && (loggedIn || networkOperation.isAuth())) {
            networkOperation.send();
        }
    }

    void remove(ProximiioNetworkOperation networkOperation) {
        operations.remove(networkOperation);
    }

    /**
     * Rewrites the whole batch to storage on every add so it survives a restart; setDatabase must
     * have run first.
     */
    void addEvent(JSONObject event) {
        events.put(event);

        proximiioDatabase.saveBatch(EVENTS, events);
    }

    void addTelemetry(JSONObject telemetry) {
        telemetries.put(telemetry);

        proximiioDatabase.saveBatch(TELEMETRIES, telemetries);
    }

    void addPosition(JSONObject position) {
        positions.put(position);

        proximiioDatabase.saveBatch(POSITIONS, positions);
    }

    /**
     * Clears every header first, so each later request on the shared client carries only the
     * bearer token and client headers.
     */
    void setHeaders(String token) {
        client.removeAllHeaders();
        client.addHeader("Authorization", "Bearer " + token);
        client.addHeader("Client", "proximiio-android-client 2.5.4");
    }

    void removeHeaders() {
        client.removeAllHeaders();
    }

    /**
     * Detaches queued operations and cancels their timers, then flushes any batches if logged in.
     * Setting proximiioNetwork to null at the end turns repeat calls into no-ops.
     */
    void destroy(boolean removeData) {
        if (proximiioNetwork != null) {
            for (ProximiioNetworkOperation networkOperation : operations) {
                networkOperation.destroy();
            }

            operations.clear();

            if (proximiioNetwork.isLoggedIn()) {
                // A true result means shutdown posts are still outstanding; requiredResponse then
                // closes the database when the last reply arrives instead of closing it here.
                if (!networkInterval(removeData, true) && proximiioDatabase != null) {
                    proximiioDatabase.destroy(removeData);
                }
            }

            context.unregisterReceiver(networkReceiver);
            handler.removeCallbacksAndMessages(null);
            proximiioNetwork = null;
        }
    }

    /**
     * Logging in while online sends the whole queue; logging out keeps the operations queued but
     * cancels their retry timers and resets their counts.
     */
    void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        if (loggedIn) {
            if (networkAvailable) {
                for (ProximiioNetworkOperation networkOperation : operations) {
                    networkOperation.send();
                }
            }
        } else {
            for (ProximiioNetworkOperation networkOperation : operations) {
                networkOperation.lostNetworkOrLogin();
            }
        }
    }

    /**
     * Flushes at once and restarts the timer so a new application takes effect immediately. The
     * first delay uses the network interval when isNativePositioning() is true, otherwise five
     * minutes; the runnable picks the later delays.
     */
    void setApplication(@Nullable ProximiioApplication application) {
        this.application = application;
        handler.removeCallbacks(networkIntervalRunnable);
        networkInterval(false, false);
        handler.postDelayed(networkIntervalRunnable, application != null && application.isNativePositioning() ? application.getNetworkInterval() : 5 * 60 * 1000);
    }

    boolean isNetworkAvailable() {
        return networkAvailable;
    }

    boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Posts each non-empty buffer and swaps in a new array, and does nothing while offline. For
     * example, a shutdown without removeData that has positions and events pending raises
     * requiredCallbacks from 0 to 2 and returns true; the second reply closes the database.
     */
    private boolean networkInterval(final boolean removeData, final boolean shutdown) {
        if (networkAvailable) {
            // Captured only when removing data, so the success callback can delete this ID after
            // the positions are posted.
            final String positionID = removeData && proximiioNetwork != null ? proximiioNetwork.getID() : null;
            if (positions.length() > 0) {
                if (shutdown && !removeData) {
                    requiredCallbacks++;
                }
                // Keeps the posted array; on failure it is passed, with the current buffer, to
                // ProximiioJSONHelper.concatJSONArrays.
                final JSONArray backupPositions = positions;
                add(Operation.POST, "https://api.prinedex.fi/core/positions/batch", ProximiioNetwork.getStringEntity(positions.toString()), "application/json; charset=utf-8", "post positions", new Callback() {

                    @Override
                    void onSuccess(int code, Header[] headers, byte[] body) {
                        if (proximiioDatabase != null) {
                            // Saves the current buffer, which after the swap holds only items
                            // added since this post, so the posted items leave storage; this is
                            // skipped at a shutdown that removes data.
                            if (!shutdown || !removeData) {
                                proximiioDatabase.saveBatch(POSITIONS, positions);
                            }

                            requiredResponse(shutdown, removeData);
                        }
                        if (positionID != null) {
                            add(ProximiioNetworkManager.Operation.DELETE, "https://api.prinedex.fi/core/positions/" + positionID, "delete position", null);
                        }
                    }

                    @Override
                    boolean onFailure(int code, Header[] headers, byte[] body, Throwable e, int count) {
                        requiredResponse(shutdown, removeData);
                        if (proximiioNetwork != null) {
                            ProximiioJSONHelper.concatJSONArrays(backupPositions, positions);
                        }
                        // False means no retry, so the operation deletes itself; only a status-0
                        // failure with a true result is retried.
                        return false;
                    }
                });
                positions = new JSONArray();
            }
            if (events.length() > 0) {
                if (shutdown && !removeData) {
                    requiredCallbacks++;
                }
                final JSONArray backupEvents = events;
                add(Operation.POST, "https://api.prinedex.fi/core/events/batch", ProximiioNetwork.getStringEntity(events.toString()), "application/json; charset=utf-8", "post events", new Callback() {

                    @Override
                    void onSuccess(int code, Header[] headers, byte[] body) {
                        if (proximiioDatabase != null) {
                            if (!shutdown || !removeData) {
                                proximiioDatabase.saveBatch(EVENTS, events);
                            }
                            requiredResponse(shutdown, removeData);
                        }
                    }

                    @Override
                    boolean onFailure(int code, Header[] headers, byte[] body, Throwable e, int count) {
                        requiredResponse(shutdown, removeData);
                        if (proximiioNetwork != null) {
                            // Without an application that has the network interval enabled, it
                            // returns true: a status-0 failure then retries the same request
                            // without merging the events back, and any other status drops them.
                            if (application == null || !application.isNetworkInterval()) {
                                return true;
                            }
                            ProximiioJSONHelper.concatJSONArrays(backupEvents, events);
                        }
                        return false;
                    }
                });
                events = new JSONArray();
            }
            if (telemetries.length() > 0) {
                if (shutdown && !removeData) {
                    requiredCallbacks++;
                }
                final JSONArray backupTelemetries = telemetries;
                add(Operation.POST, "https://api.prinedex.fi/core/telemetries/batch", ProximiioNetwork.getStringEntity(telemetries.toString()), "application/json; charset=utf-8", "post telemetries", new Callback() {

                    @Override
                    void onSuccess(int code, Header[] headers, byte[] body) {
                        if (proximiioDatabase != null) {
                            if (!shutdown || !removeData) {
                                proximiioDatabase.saveBatch(TELEMETRIES, telemetries);
                            }
                            requiredResponse(shutdown, removeData);
                        }
                    }

                    @Override
                    boolean onFailure(int code, Header[] headers, byte[] body, Throwable e, int count) {
                        requiredResponse(shutdown, removeData);
                        if (proximiioNetwork != null) {
                            ProximiioJSONHelper.concatJSONArrays(backupTelemetries, telemetries);
                        }
                        return false;
                    }
                });
                telemetries = new JSONArray();
            }
        }

        return requiredCallbacks != 0;
    }

    /**
     * Counts down only in the same case in which networkInterval counted up, and closes the
     * database with false when the count reaches zero.
     */
    private void requiredResponse(boolean shutdown, boolean removeData) {
        if (shutdown && !removeData && proximiioDatabase != null) {
            requiredCallbacks--;
            if (requiredCallbacks == 0) {
                proximiioDatabase.destroy(false);
            }
        }
    }
}
