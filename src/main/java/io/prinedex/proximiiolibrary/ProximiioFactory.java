/*
 * Lazily creates a single shared Proximiio built from the application context. destroy drops it,
 * so the next getProximiio call builds a new one.
 */
package io.prinedex.proximiiolibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Deprecated - please use {@link Proximiio}.
 */
@Deprecated
public class ProximiioFactory {

    @SuppressLint("StaticFieldLeak")
    private static Proximiio proximiio;

    /**
     * Deprecated - please use {@link Proximiio#Proximiio(Context)}.
     */
    @Deprecated
    public static Proximiio getProximiio(@NonNull Context context) {
        if (proximiio == null) {
            // The application context is used so the static field does not keep an activity alive.
            proximiio = new Proximiio(context.getApplicationContext());
        }

        return proximiio;
    }

    static void destroy() {
        proximiio = null;
    }

}
