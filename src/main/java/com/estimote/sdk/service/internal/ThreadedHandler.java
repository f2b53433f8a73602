/*
 * Starts its HandlerThread in the constructor, so post can be called at once; quit stops the
 * looper, after which queued and later posts are not run.
 */
package com.estimote.sdk.service.internal;

import android.os.Handler;
import android.os.HandlerThread;

/** Runs posted work in order on its own background thread. */
public class ThreadedHandler {

    private final HandlerThread thread;
    private final Handler handler;

    public ThreadedHandler(String name) {
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void quit() {
        thread.quit();
    }
}
