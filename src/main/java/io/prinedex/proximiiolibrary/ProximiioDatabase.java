/*
 * Keeps a local SQLCipher database, opened with the auth key as its password, holding
 * applications, places, floors, departments, inputs and geofences, plus saved JSON batches and
 * queued network operations, and mirrors each row change into the service's in-memory objects. The
 * constructor opens the file and wipes it when the stored key differs or an earlier load never
 * finished. A bulk load runs beginTransaction, then the add and update calls, then one
 * endTransaction overload, which can record the loaded area's center and radius for checkUpdate
 * and contains. Firebase events arrive through applicationChanged and networkObjectChanged:
 * creates and updates are fetched over the network, while deletes are applied here.
 */
package io.prinedex.proximiiolibrary;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONArray;

class ProximiioDatabase {
    private final static String TAG = "ProximiioDatabase";

    /**
     * Fraction of the radius kept as a margin. With a radius of 1000 m, checkUpdate starts a
     * reload once the user is 900 m from the center.
     */
    private final static float DATABASE_UPDATE_RADIUS_SAFEZONE_MULTIPLIER = 0.1f; //10%

    private ProximiioService service;
    private ProximiioNetwork proximilNetwork;
    private ProximiioDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private Context context;

    private String authKey;

    /**
     * Set by beginTransaction and by checkUpdate when it starts a network load, and cleared by
     * endTransaction. While it is true, checkUpdate starts no further load.
     */
    private boolean loading;

    /**
     * Center of the area last loaded. All three values stay 0 until they are restored from storage
     * or set by endTransaction with a location.
     */
    private double lat, lon;
    private double radius;

    String getAuthKey() {
        return authKey;
    }

    boolean isFirst() {
        return databaseHelper.firstInit();
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * A null context skips persisting. The constructor passes null because it has just read these
     * values from storage.
     */
    private void setLocation(double lat, double lon, double radius, @Nullable Context context) {
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;

        if (context != null) ProximiioStorage.setDatabaseLocation(lat, lon, radius, context);
    }

    ProximiioDatabase(Context context, String authKey, ProximiioService service, ProximiioNetwork proximilNetwork) {
        this.authKey = authKey;
        this.service = service;
        this.proximilNetwork = proximilNetwork;
        this.context = context;

        // SQLCipher's native libraries must be loaded before the helper opens any database.
        SQLiteDatabase.loadLibs(context);

        databaseHelper = new ProximiioDatabaseHelper(context);

        String oldAuthKey = ProximiioStorage.getDatabaseToken(context);

        // With no stored token, or the same key as before, the file can be opened directly with
        // the current key.
        if (oldAuthKey == null || oldAuthKey.equals(authKey)) {
            database = databaseHelper.getWritableDatabase(authKey);
            // This flag is written only by endTransaction, so it stays false if a bulk load was
            // interrupted.
            boolean databaseInit = ProximiioStorage.getDatabaseInit(context);
            if (!databaseHelper.firstInit()) {
                //Data left over from a load that never completed is discarded
                if (!databaseInit) {
                    databaseHelper.clear(database);
                    ProximiioStorage.clearDatabase(context);
                }
            }
        } else {
            // The file is still encrypted with the old key, so it must be opened with that key,
            // emptied, and then rekeyed to the new one.
            database = databaseHelper.getWritableDatabase(oldAuthKey);
            databaseHelper.clear(database);
            database.changePassword(authKey);
            ProximiioStorage.clearDatabase(context);
            Log.w(TAG, "Auth key has changed, erasing data!");
        }

        // On a first init, the key is saved so the next start can detect a change. Otherwise the
        // saved area is restored so that checkUpdate and contains work without a reload.
        if (databaseHelper.firstInit()) {
            ProximiioStorage.setDatabaseToken(authKey, context);
        } else {
            double[] location = ProximiioStorage.getDatabaseLocation(context);
            if (location != null) setLocation(location[0], location[1], location[2], null);
        }
    }

    /**
     * Insert is tried first. The service is then told add or update to match whichever statement
     * actually ran, so in-memory state follows the table.
     */
    void addApplication(ProximiioApplication application) {
        try {
            changedApplication(application, true);
            service.addApplication(application);
        } catch (SQLiteConstraintException e) {
            //There is already an entry with the same ID, update it instead
            changedApplication(application, false);
            service.updateApplication(application);
        }
    }

    /**
     * Same insert-then-update fallback as addApplication, here for places. The floor, department,
     * input and geofence variants below repeat it for their tables.
     */
    void addPlace(ProximiioPlace place) {
        try {
            changedPlace(place, true);
            service.addNetworkObject(place);
        } catch (SQLiteConstraintException e) {
            changedPlace(place, false);
            service.updateNetworkObject(place);
        }
    }

    void addFloor(ProximiioFloor floor) {
        try {
            changedFloor(floor, true);
            service.addNetworkObject(floor);
        } catch (SQLiteConstraintException e) {
            changedFloor(floor, false);
            service.updateNetworkObject(floor);
        }
    }

    void addDepartment(ProximiioDepartment department) {
        try {
            changedDepartment(department, true);
            service.addNetworkObject(department);
        } catch (SQLiteConstraintException e) {
            changedDepartment(department, false);
            service.updateNetworkObject(department);
        }
    }

    void addInput(ProximiioInput input) {
        try {
            changedInput(input, true);
            service.addNetworkObject(input);
        } catch (SQLiteConstraintException e) {
            changedInput(input, false);
            service.updateNetworkObject(input);
        }
    }

    void addGeofence(ProximiioGeofence geofence) {
        try {
            changedGeofence(geofence, true);
            service.addNetworkObject(geofence);
        } catch (SQLiteConstraintException e) {
            changedGeofence(geofence, false);
            service.updateNetworkObject(geofence);
        }
    }

    /**
     * Runs only the update statement, with no insert fallback, then notifies the service of an
     * update.
     */
    void updateApplication(ProximiioApplication application) {
        changedApplication(application, false);
        service.updateApplication(application);
    }

    void updatePlace(ProximiioPlace place) {
        changedPlace(place, false);
        service.updateNetworkObject(place);
    }

    void updateFloor(ProximiioFloor floor) {
        changedFloor(floor, false);
        service.updateNetworkObject(floor);
    }

    void updateDepartment(ProximiioDepartment department) {
        changedDepartment(department, false);
        service.updateNetworkObject(department);
    }

    void updateInput(ProximiioInput input) {
        changedInput(input, false);
        service.updateNetworkObject(input);
    }

    void updateGeofence(ProximiioGeofence geofence) {
        changedGeofence(geofence, false);
        service.updateNetworkObject(geofence);
    }

    /**
     * Writes only the enter columns of the matching geofence row and leaves all other columns
     * untouched. If no row has that id, nothing changes.
     */
    void updateGeofenceEntered(ProximiioGeofence geofence) {
        ContentValues cv = new ContentValues(2);
        cv.put("enterID", geofence.getEnterID());
        cv.put("enterTime", geofence.getEnterTime());
        database.update("Geofences", cv, "id=?", new String[]{geofence.getID()});
    }

    /**
     * Compiles the insert or update SQL supplied by the helper, binds the application's fields and
     * executes. A constraint failure on insert propagates to addApplication, which relies on it to
     * switch to update.
     */
    private void changedApplication(ProximiioApplication application, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertApplication() : databaseHelper.getUpdateApplication());
        ProximiioDatabaseHelper.addApplication(statement, application);
        statement.execute();
        statement.close();
    }

    private void changedPlace(ProximiioPlace place, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertPlace() : databaseHelper.getUpdatePlace());
        ProximiioDatabaseHelper.addPlace(statement, place);
        statement.execute();
        statement.close();
    }

    private void changedFloor(ProximiioFloor floor, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertFloor() : databaseHelper.getUpdateFloor());
        ProximiioDatabaseHelper.addFloor(statement, floor);
        statement.execute();
        statement.close();
    }

    private void changedDepartment(ProximiioDepartment department, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertDepartment() : databaseHelper.getUpdateDepartment());
        ProximiioDatabaseHelper.addDepartment(statement, department);
        statement.execute();
        statement.close();
    }

    private void changedInput(ProximiioInput input, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertInput() : databaseHelper.getUpdateInput());
        ProximiioDatabaseHelper.addInput(statement, input);
        statement.execute();
        statement.close();
    }

    private void changedGeofence(ProximiioGeofence geofence, boolean add) {
        SQLiteStatement statement = database.compileStatement(add ? databaseHelper.getInsertGeofence() : databaseHelper.getUpdateGeofence());
        ProximiioDatabaseHelper.addGeofence(statement, geofence);
        statement.execute();
        statement.close();
    }

    /**
     * Each delete helper returns true only when a row was actually removed. That result gates
     * whether the service is notified.
     */
    private boolean deleteApplication(String id) {
        return generalDelete("Applications", id);
    }

    private boolean deletePlace(String id) {
        return generalDelete("Places", id);
    }

    private boolean deleteFloor(String id) {
        return generalDelete("Floors", id);
    }

    private boolean deleteDepartment(String id) {
        return generalDelete("Departments", id);
    }

    private boolean deleteInput(String id) {
        return generalDelete("Inputs", id);
    }

    private boolean deleteGeofence(String id) {
        return generalDelete("Geofences", id);
    }

    void applicationChanged(String id, ProximiioFirebase.Request request, Map<String, Object> basics, ProximiioFirebase firebase) {
        if (id != null) {
            switch (request) {
                case CREATE:
                case UPDATE:
                    // The network request receives basics and firebase. Returning here skips the
                    // updateLastEventDate call below.
                    proximilNetwork.getApplication(id, request, basics, firebase);
                    //Postpone Firebase update
                    return;
                case DELETE:
                    // The in-memory copy is removed only if the database held the row.
                    if (deleteApplication(id)) service.deleteApplication(id);
                    break;
            }
        } else {
            Log.e(TAG, "Application config change with a null ID!");
        }

        // Also reached for a delete and for a null id, so the event date advances even when
        // nothing was removed.
        firebase.updateLastEventDate(basics);
    }

    void networkObjectChanged(String id, ProximiioFirebase.RequestType requestType, ProximiioFirebase.Request request, Map<String, Object> basics, ProximiioFirebase firebase) {
        if (id != null) {
            switch (request) {
                case CREATE:
                case UPDATE:
                    proximilNetwork.getSingle(id, requestType.getRequest(), request, basics, firebase);
                    //Postpone Firebase update
                    return;
                case DELETE:
                    // Stays false for request types not handled below, and when no row matched the
                    // id.
                    boolean foo = false;
                    switch (requestType) {
                        case PLACE:
                            foo = deletePlace(id);
                            break;
                        case FLOOR:
                            foo = deleteFloor(id);
                            break;
                        case DEPARTMENT:
                            foo = deleteDepartment(id);
                            break;
                        case INPUT:
                            foo = deleteInput(id);
                            break;
                        case GEOFENCE:
                            foo = deleteGeofence(id);
                            break;
                    }

                    if (foo) {
                        // Returns the removed object, or null if it was not in memory. Only a
                        // non-null result produces a DELETE dataChanged event.
                        ProximiioNetworkObject networkObject = service.deleteNetworkObject(id, requestType.getRequest());
                        if (networkObject != null)
                            service.dataChanged(requestType.getRequest(), ProximiioFirebase.Request.DELETE, networkObject);
                        else
                            Log.e(TAG, "Received ProximiioNetworkObject delete but no corresponding ID was found in RAM!");
                    }
                    break;
            }
        } else {
            Log.e(TAG, "Config change with a null ID!");
        }

        firebase.updateLastEventDate(basics);
    }

    /**
     * Reads every table in a fixed order, calling each type's loaded callback right after its rows
     * are handed to the service, then itemsLoaded once at the end.
     */
    void load() {
        Cursor applications = database.query("Applications", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadApplications(applications, service);
        service.applicationsLoaded();

        Cursor places = database.query("Places", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadPlaces(places, service);
        service.placesLoaded();

        Cursor floors = database.query("Floors", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadFloors(floors, service);
        service.floorsLoaded();

        Cursor departments = database.query("Departments", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadDepartments(departments, service);
        service.departmentsLoaded();

        Cursor inputs = database.query("Inputs", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadInputs(inputs, service);
        service.inputsLoaded();

        Cursor geofences = database.query("Geofences", null, null, null, null, null, null);
        ProximiioDatabaseHelper.loadGeofences(geofences, service);
        service.geofencesLoaded();

        service.itemsLoaded();
    }

    /**
     * Selects the json column of rows with this batchType. Parsing, and the null result, come from
     * the helper.
     */
    @Nullable
    JSONArray loadBatch(String batchType) {
        Cursor cursor = database.query(
                "Batches",
                new String[]{"json"},
                "batchType=?",
                new String[]{batchType},
                null, null, null);
        return ProximiioDatabaseHelper.loadBatch(cursor);
    }

    /**
     * replace is INSERT OR REPLACE, so a row clashing on a unique column is overwritten rather
     * than raising a constraint error.
     */
    void saveBatch(String batchType, JSONArray json) {
        ContentValues cv = new ContentValues(2);
        cv.put("batchType", batchType);
        cv.put("json", json.toString());
        database.replace("Batches", null, cv);
    }

    ArrayList<ProximiioNetworkOperation> loadOperations(ProximiioNetworkManager networkManager, AsyncHttpClient asyncHttpClient, Context context) {
        Cursor cursor = database.query("Operations", null, null, null, null, null, null);
        return ProximiioDatabaseHelper.loadOperations(cursor, networkManager, asyncHttpClient, context);
    }

    /**
     * Returns the new row id from executeInsert. That id is what deleteOperation later takes to
     * remove the queued operation.
     */
    long saveOperation(ProximiioNetworkOperation operation) {
        SQLiteStatement statement = database.compileStatement(databaseHelper.getInsertOperation());
        ProximiioDatabaseHelper.addOperation(statement, operation);
        long ret = statement.executeInsert();
        statement.close();

        return ret;
    }

    void deleteOperation(long id) {
        database.delete("Operations", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Must be paired with one endTransaction overload, which re-enables locking and restores
     * synchronous=NORMAL. Turning both off speeds up the bulk writes of a load.
     */
    void beginTransaction() {
        loading = true;
        database.execSQL("PRAGMA synchronous=OFF");
        database.setLockingEnabled(false);
        database.beginTransaction();
    }


    /**
     * Used after a location-based load: records the new area center and radius.
     */
    void endTransaction(double lat, double lon, double radius, Context context) {
        endTransaction(true, lat, lon, radius, context);
    }

    /**
     * Used after a load with no location: marks the database complete instead of storing an area.
     */
    void endTransaction(Context context) {
        endTransaction(false, 0, 0, 0, context);
    }

    /**
     * Always marks the transaction successful, so every write since beginTransaction is committed.
     * It then restores locking and sync in the reverse order they were changed.
     */
    private void endTransaction(boolean setLatLon, double lat, double lon, double radius, Context context) {
        database.setTransactionSuccessful();
        database.endTransaction();
        database.setLockingEnabled(true);
        database.execSQL("PRAGMA synchronous=NORMAL");
        loading = false;

        if (setLatLon)
            setLocation(lat, lon, radius, context);
        else
            ProximiioStorage.setDatabaseComplete(context);

        // This is the flag the constructor checks. Without it, the next start would clear the
        // tables as an unfinished load.
        ProximiioStorage.setDatabaseInit(context);
        service.itemsLoaded();
    }

    /**
     * Example: with a radius of 500 m the allowed distance is 450 m. A position 460 m from the
     * center sets loading and asks the network to load around that position.
     */
    void checkUpdate(double lat, double lon) {
        if (!loading) {
            double currentDistance = getDistance(lat, lon);
            double allowedDistance = radius - (radius * DATABASE_UPDATE_RADIUS_SAFEZONE_MULTIPLIER);

            if (currentDistance >= allowedDistance) {
                loading = true;
                proximilNetwork.load(lat, lon);
            }
        }
    }

    /**
     * Uses the full radius with no margin, and the boundary counts as inside.
     */
    boolean contains(double lat, double lon) {
        double currentDistance = getDistance(lat, lon);

        return currentDistance <= radius;
    }

    /**
     * Location.distanceBetween writes the distance in meters into results[0].
     */
    private double getDistance(double lat, double lon) {
        float[] results = new float[1];
        Location.distanceBetween(lat, lon, this.lat, this.lon, results);
        return results[0];
    }

    /**
     * Always closes the helper. Erase additionally clears the stored flags and deletes the file
     * named ProximiioDatabase.
     */
    void destroy(boolean erase) {
        databaseHelper.close();
        if (erase) {
            ProximiioStorage.clearDatabase(context);
            context.getDatabasePath("ProximiioDatabase").delete();
        }
    }

    /**
     * Deletes by id and reports whether at least one row was removed.
     */
    private boolean generalDelete(String table, String id) {
        return database.delete(table, "id=?", new String[]{id}) != 0;
    }
}
