// Stand-in for Google Play services' Status (play-services-base is not served): a status code and,
// when the user can fix it, the screen that does so.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class Status {

    public static final int RESOLUTION_REQUIRED = 6;

    private final int statusCode;
    private final PendingIntent resolution;

    public Status(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
