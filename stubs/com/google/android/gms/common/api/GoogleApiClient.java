// Stand-in for Google Play services' GoogleApiClient (play-services-base is not served): only the
// context it was made for; the location services it would connect to are the platform's.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private final Context context;

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
