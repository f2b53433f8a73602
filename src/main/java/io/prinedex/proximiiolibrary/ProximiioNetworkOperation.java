/*
 * One HTTP request that is also its own response handler. When it has saveData it persists itself
 * in the manager's database, and it removes itself from the queue and the database on success or
 * on a failure it will not retry. A status-0 failure that the callback allows is retried with a
 * delay of 30 s times the attempt number, as long as network and login stay available. The
 * inProgress flag stops a second send while a request is still running.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

class ProximiioNetworkOperation extends AsyncHttpResponseHandler {
    private final static String TAG = "ProximiioNetworkOp";

    private AsyncHttpClient client;
    /**
     * Retries made so far; it is reset when network or login is lost.
     */
    private int count;
    private Context context;
    private Handler handler;
    private boolean inProgress;
    @Nullable
    private ProximiioNetworkManager networkManager;
    private String URL;
    private String description;
    @Nullable
    private ProximiioNetworkManager.Callback callback;
    private ProximiioNetworkManager.Operation operation;
    @Nullable
    private StringEntity data;
    @Nullable
    private String contentType;
    private boolean auth;
    @Nullable
    private String saveData;
    /**
     * Database row ID; null until saved, so save() stores each operation at most once.
     */
    @Nullable
    private Long id;

    boolean isAuth() {
        return auth;
    }

    ProximiioNetworkManager.Operation getOperation() {
        return operation;
    }

    String getURL() {
        return URL;
    }

    @Nullable
    String getSaveData() {
        return saveData;
    }

    @Nullable
    String getContentType() {
        return contentType;
    }

    String getDescription() {
        return description;
    }

    ProximiioNetworkOperation(@Nullable ProximiioNetworkManager networkManager, AsyncHttpClient client, Context context, String URL,
                              String description, @Nullable ProximiioNetworkManager.Callback callback, ProximiioNetworkManager.Operation operation,
                              @Nullable StringEntity data, @Nullable String contentType, boolean auth, @Nullable String saveData, @Nullable Long id) {
        this.networkManager = networkManager;
        this.client = client;
        this.context = context;
        this.URL = URL;
        this.description = description;
        this.callback = callback;
        this.operation = operation;
        this.data = data;
        this.contentType = contentType;
        this.auth = auth;
        this.saveData = saveData;
        this.id = id;

        this.handler = new Handler();
        // Saves now only if a database is attached; otherwise databaseAvailable or a later failure
        // saves it.
        save();
    }

    @Override
    public void onSuccess(int code, Header[] headers, byte[] body) {
        inProgress = false;

        delete();

        if (callback != null) {
            callback.onSuccess(code, headers, body);
        }
    }

    @Override
    public void onFailure(int code, Header[] headers, byte[] body, Throwable e) {
        inProgress = false;

        errorMessage(this.description, code, body);

        // With no callback, every status-0 failure is retried.
        boolean fail = true;

        if (callback != null) {
            fail = callback.onFailure(code, headers, body, e, count);
        }

        if (networkManager != null && code == 0 && fail) {
            // No response at all: retry with a growing delay while network and login are available
            if (networkManager.isNetworkAvailable() && networkManager.isLoggedIn()) {
                // The delay grows linearly: the first retry waits 30000 ms and the second 60000
                // ms.
                count++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (networkManager.isNetworkAvailable() && networkManager.isLoggedIn()) {
                            send();
                        } else {
                            // If a gate is closed when the timer fires, the operation stays queued
                            // until the receiver or setLoggedIn sends it again.
                            count = 0;
                        }
                    }
                }, count * 30 * 1000);
            } else {
                count = 0;
            }

            // Saves again in case a database was attached after the operation was created.
            save();
        } else {
            delete();
        }
    }

    void send() {
        // Stops the manager's resend loops from starting a second request while one is still
        // running.
        if (!inProgress) {
            inProgress = true;

            switch (operation) {
                case GET:
                    client.get(context, URL, data, contentType, this);
                    break;
                case POST:
                    client.post(context, URL, data, contentType, this);
                    break;
                case PUT:
                    client.put(context, URL, data, contentType, this);
                    break;
                case DELETE:
                    client.delete(context, URL, data, contentType, this);
                    break;
            }
        }
    }

    void databaseAvailable() {
        if (!inProgress) {
            save();
        }
    }

    void lostNetworkOrLogin() {
        handler.removeCallbacksAndMessages(null);
        count = 0;
    }

    /**
     * Detaches from the manager, so later responses neither retry nor touch the queue or the
     * database.
     */
    void destroy() {
        networkManager = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void save() {
        if (saveData != null && id == null && networkManager != null && networkManager.getDatabase() != null) {
            id = networkManager.getDatabase().saveOperation(this);
        }
    }

    private void delete() {
        if (networkManager != null) {
            networkManager.remove(this);
            if (saveData != null && id != null) {
                networkManager.getDatabase().deleteOperation(id);
            }
        }
    }

    private void errorMessage(String description, int code, byte[] body) {
        try {
            Log.e(TAG, "Failed to " + description + "! (" + code + ", " + (body != null ? new String(body, "UTF-8") : "empty body") + ")");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Failed to " + description + " + UnsupportedEncodingException! (" + code + ")");
            e.printStackTrace();
        }
    }
}
