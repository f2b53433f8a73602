// Stand-in for Google Play services analytics' hit builders: a hit is a map of parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
