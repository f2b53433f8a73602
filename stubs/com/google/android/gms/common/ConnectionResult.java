// Stand-in for Google Play services' ConnectionResult (play-services-base is not served): a status
// code and, when the user can fix it, the screen that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
