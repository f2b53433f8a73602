/*
 * Keeps the library's persisted state in a process-wide static cache backed by SharedPreferences:
 * device ID, login token and credentials, selected app, and local database metadata. Each getter
 * loads from preferences only while its cached field is null. Each setter or clear writes
 * preferences and the cache together, so a read after a write returns the new value straight from
 * memory. The preferences object is created lazily by setPreferences: SecurePreferences is tried
 * first, with a fallback to plain private SharedPreferences if that constructor throws
 * IllegalStateException.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.securepreferences.SecurePreferences;

import java.util.UUID;

class ProximiioStorage {
    private static final String TAG = "ProximiioStorage";

    /**
     * A null field means not loaded, not necessarily absent. A String key missing from preferences
     * leaves its field null, so every later call reads preferences again.
     */
    @Nullable
    private static String id;
    @Nullable
    private static String token;
    @Nullable
    private static String databaseToken;
    @Nullable
    private static String databaseEventTimestamp;
    @Nullable
    private static String email;
    @Nullable
    private static String password;
    @Nullable
    private static String app;
    @Nullable
    private static Boolean databaseComplete;
    @Nullable
    private static Double databaseLat;
    @Nullable
    private static Double databaseLon;
    @Nullable
    private static Double databaseRadius;
    @Nullable
    private static Boolean databaseInit;

    /**
     * Created once and shared by all methods. Every method that touches it calls setPreferences
     * first.
     */
    private static SharedPreferences preferences;

    /**
     * Returns the stored device ID, creating and saving a random UUID the first time. newItem[0]
     * is set to true only when a new ID is generated and is left unchanged otherwise, so the array
     * needs at least one element.
     */
    static String getID(@NonNull Context context, boolean[] newItem) {
        if (id == null) {
            setPreferences(context);

            id = preferences.getString("ID", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("ID", id).apply();

                newItem[0] = true;
            }
        }
        return id;
    }

    @Nullable
    static String getToken(@NonNull Context context) {
        if (token == null) {
            setPreferences(context);

            token = preferences.getString("token", null);
        }
        return token;
    }

    @Nullable
    static String[] getEmailPassword(@NonNull Context context) {
        // Email and password are loaded together. If either is missing, null is returned, but
        // whichever one was found stays cached.
        if (email == null || password == null) {
            setPreferences(context);

            email = preferences.getString("email", null);
            password = preferences.getString("password", null);
            if (email == null || password == null) {
                return null;
            }
        }
        // A new array is built on each call, so changing it does not alter the cached values.
        return new String[] {email, password};
    }

    @Nullable
    static String getDatabaseToken(@NonNull Context context) {
        if (databaseToken == null) {
            setPreferences(context);

            databaseToken = preferences.getString("databaseToken", null);
        }
        return databaseToken;
    }

    @Nullable
    static String getDatabaseEventTimestamp(@NonNull Context context) {
        if (databaseEventTimestamp == null) {
            setPreferences(context);

            databaseEventTimestamp = preferences.getString("databaseEventTimestamp", null);
        }
        return databaseEventTimestamp;
    }

    @Nullable
    static String getApp(@NonNull Context context) {
        if (app == null) {
            setPreferences(context);

            app = preferences.getString("app", null);
        }
        return app;
    }

    /**
     * A missing key reads as false and is cached as false. Unlike the String getters, it is loaded
     * only once until clearDatabase resets it.
     */
    static boolean getDatabaseComplete(@NonNull Context context) {
        if (databaseComplete == null) {
            setPreferences(context);

            databaseComplete = preferences.getBoolean("databaseComplete", false);
        }
        return databaseComplete;
    }

    @Nullable
    static double[] getDatabaseLocation(@NonNull Context context) {
        // If any of the three values is missing from the cache, all three are reloaded. Null is
        // returned unless all three are stored.
        if (databaseLat == null || databaseLon == null || databaseRadius == null) {
            setPreferences(context);

            // Doubles are stored as raw long bits
            try {
                // Each value is stored as its raw long bits by setDatabaseLocation and turned back
                // here. For example, a radius of 50.0 round-trips exactly.
                databaseLat = preferences.contains("databaseLat") ? Double.longBitsToDouble(preferences.getLong("databaseLat", 0)) : null;
                databaseLon = preferences.contains("databaseLon") ? Double.longBitsToDouble(preferences.getLong("databaseLon", 0)) : null;
                databaseRadius = preferences.contains("databaseRadius") ? Double.longBitsToDouble(preferences.getLong("databaseRadius", 0)) : null;
            } catch (ClassCastException err) {
                // A ClassCastException means a key holds a non-long value. All three keys are
                // dropped and null is returned.
                preferences.edit().remove("databaseLat").remove("databaseLon").remove("databaseRadius").apply();
                return null;
            }

            if (databaseLat == null || databaseLon == null || databaseRadius == null) {
                return null;
            }
        }
        return new double[] {databaseLat, databaseLon, databaseRadius};
    }

    static boolean getDatabaseInit(@NonNull Context context) {
        if (databaseInit == null) {
            setPreferences(context);

            databaseInit = preferences.getBoolean("databaseInit", false);
        }
        return databaseInit;
    }

    static void setToken(String token, @NonNull Context context) {
        setPreferences(context);

        // apply() writes asynchronously, while the static field updates at once, so in-process
        // reads see the new value immediately.
        preferences.edit().putString("token", token).apply();
        ProximiioStorage.token = token;
    }

    static void setEmailPassword(String email, String password, @NonNull Context context) {
        setPreferences(context);

        preferences.edit().putString("email", email).putString("password", password).apply();
        ProximiioStorage.email = email;
        ProximiioStorage.password = password;
    }

    static void setDatabaseToken(String databaseToken, @NonNull Context context) {
        setPreferences(context);

        preferences.edit().putString("databaseToken", databaseToken).apply();
        ProximiioStorage.databaseToken = databaseToken;
    }

    static void setDatabaseEventTimestamp(String databaseEventTimestamp, @NonNull Context context) {
        setPreferences(context);

        preferences.edit().putString("databaseEventTimestamp", databaseEventTimestamp).apply();
        ProximiioStorage.databaseEventTimestamp = databaseEventTimestamp;
    }

    static void setApp(@Nullable String app, @NonNull Context context) {
        setPreferences(context);

        // putString with a null value removes the key, so getApp reads null afterwards.
        preferences.edit().putString("app", app).apply();
        ProximiioStorage.app = app;
    }

    /**
     * Only ever sets the flag to true. clearDatabase is the only way back to false, and
     * setDatabaseInit works the same way.
     */
    static void setDatabaseComplete(@NonNull Context context) {
        setPreferences(context);

        preferences.edit().putBoolean("databaseComplete", true).apply();
        ProximiioStorage.databaseComplete = true;
    }

    /**
     * Stored as raw long bits so the doubles keep full precision. getDatabaseLocation reverses the
     * conversion.
     */
    static void setDatabaseLocation(double lat, double lon, double radius, @NonNull Context context) {
        setPreferences(context);

        preferences.edit()
                .putLong("databaseLat", Double.doubleToRawLongBits(lat))
                .putLong("databaseLon", Double.doubleToRawLongBits(lon))
                .putLong("databaseRadius", Double.doubleToRawLongBits(radius))
                .apply();

        ProximiioStorage.databaseLat = lat;
        ProximiioStorage.databaseLon = lon;
        ProximiioStorage.databaseRadius = radius;
    }

    static void setDatabaseInit(@NonNull Context context) {
        setPreferences(context);

        preferences.edit().putBoolean("databaseInit", true).apply();
        ProximiioStorage.databaseInit = true;
    }

    private static void setPreferences(@NonNull Context context) {
        // Runs its body once per process. If the SecurePreferences constructor throws
        // IllegalStateException, the plain app-private file named ProximiioStorage is used
        // instead.
        if (preferences == null) {
            try {
                preferences = new SecurePreferences(context);
            } catch (IllegalStateException err) {
                preferences = context.getSharedPreferences("ProximiioStorage", Context.MODE_PRIVATE);
            }
        }
    }

    /**
     * Resets the database metadata but keeps databaseToken, the login values and the account
     * values.
     */
    static void clearDatabase(@NonNull Context context) {
        setPreferences(context);

        preferences.edit()
                .remove("databaseEventTimestamp")
                .remove("databaseComplete")
                .remove("databaseLat")
                .remove("databaseLon")
                .remove("databaseRadius")
                .remove("databaseInit")
                .apply();

        databaseEventTimestamp = null;
        databaseComplete = null;
        databaseLat = null;
        databaseLon = null;
        databaseRadius = null;
        databaseInit = null;
    }

    /**
     * Removes the token and credentials. The device ID and selected app stay until clearAccount.
     */
    static void clearLogin(@NonNull Context context) {
        setPreferences(context);

        preferences.edit()
                .remove("token")
                .remove("email")
                .remove("password")
                .apply();

        token = null;
        email = null;
        password = null;
    }

    /**
     * After this, the next getID call generates and saves a fresh UUID and reports it through
     * newItem.
     */
    static void clearAccount(@NonNull Context context) {
        setPreferences(context);

        preferences.edit()
                .remove("ID")
                .remove("app")
                .apply();

        id = null;
        app = null;
    }
}
