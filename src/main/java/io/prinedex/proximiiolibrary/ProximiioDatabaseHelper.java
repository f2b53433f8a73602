/*
 * Manages the local SQLCipher database. onCreate builds eight tables from the column arrays, the
 * statement getters turn the same arrays into INSERT and UPDATE text, the add methods bind an
 * object's fields into a statement compiled from that text, and the load methods walk a cursor and
 * either hand each rebuilt object to ProximiioService or return the result. A column added to an
 * array therefore changes the schema, the placeholders and the expected bind count together. The
 * place, floor, department, input and geofence loaders log and skip a row whose stored JSON will
 * not parse.
 */
package io.prinedex.proximiiolibrary;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @exclude
 * Schema of the local database and the mapping between its rows and the library's objects.
 * Insert and update statements bind the same values in the same order, the ID last.
 */
class ProximiioDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "ProximiioDatabaseHelper";
    private static final String NAME = "ProximiioDatabase";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which here drops
     * every table and recreates it empty.
     */
    private static final int VERSION = 1;

    /**
     * Every table onCreate makes must appear here, because onUpgrade drops and clear empties only
     * the tables named in this list.
     */
    private static final String[] TABLES = {"Applications", "Places", "Floors", "Departments", "Inputs", "Geofences", "Batches", "Operations"};

    /**
     * Order matters: createTable, insert and update emit the columns in array order, and
     * addApplication binds its fifteen values in that same order, followed by the ID.
     */
    private static final String[] APPLICATION_COLUMNS = {"name", "eddystones", "iBeacons", "alriRex", "alriRexApiKey", "alriRexApiKeySecret",
            "nativePositioning", "nativeAccuracy", "bluetoothTrilateration", "remoteMode", "isNetworkInterval", "networkInterval",
            "geofencePositioning", "nativeActivationTime"};
    /**
     * tags and nodes hold JSON array text written by addPlace and parsed back by loadPlaces.
     */
    private static final String[] PLACE_COLUMNS = {"name", "lat", "lon", "address", "alriRexVenueID", "tags", "nodes"};
    /**
     * anchors holds a JSON coordinate array or NULL; level is bound from getFloorNumber and read
     * back with getInteger.
     */
    private static final String[] FLOOR_COLUMNS = {"name", "placeID", "alriRexFloorPlanID", "floorPlanURL", "anchors", "level"};
    private static final String[] DEPARTMENT_COLUMNS = {"name", "floorID", "tags", "exclusiveTrilateration"};
    /**
     * type holds the InputType enum name, and filter holds device-filter JSON or NULL.
     */
    private static final String[] INPUT_COLUMNS = {"name", "departmentID", "type", "lat", "lon", "filter"};
    /**
     * enterID and enterTime are added by onCreate outside this list, so the generated insert
     * leaves them NULL and the update never changes them; only loadGeofences reads them.
     */
    private static final String[] GEOFENCE_COLUMNS = {"name", "departmentID", "lat", "lon", "radius", "polygon", "address", "metadata"};
    /**
     * No id here: Operations gets an AUTOINCREMENT integer key, so its insert is built with withID
     * false and SQLite assigns the id.
     */
    private static final String[] OPERATION_COLUMNS = {"operation", "url", "description", "saveData", "contentType"};

    /**
     * Set only by onCreate, which SQLiteOpenHelper runs when it first opens a database that does
     * not exist yet and which onUpgrade also calls; it stays false when an existing database opens
     * unchanged.
     */
    private boolean firstInit;

    ProximiioDatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * True if the database was created when this helper opened it
     */
    boolean firstInit() {
        // Meaningful only after the database has been opened through this helper, since onCreate
        // does not run before then.
        return firstInit;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        firstInit = true;
        // createTable leaves the column list open, so each call closes it with ")" here; Geofences
        // first appends two typed columns before closing.
        db.execSQL(createTable("Applications", APPLICATION_COLUMNS) + ")");
        db.execSQL(createTable("Places", PLACE_COLUMNS) + ")");
        db.execSQL(createTable("Floors", FLOOR_COLUMNS) + ")");
        db.execSQL(createTable("Departments", DEPARTMENT_COLUMNS) + ")");
        db.execSQL(createTable("Inputs", INPUT_COLUMNS) + ")");
        db.execSQL(createTable("Geofences", GEOFENCE_COLUMNS) + ", enterID TEXT, enterTime INTEGER)");
        // Batches is keyed by batchType, so each type holds at most one JSON text, the row that
        // loadBatch reads.
        db.execSQL("CREATE TABLE Batches (batchType TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE Operations (id INTEGER PRIMARY KEY AUTOINCREMENT, operation INTEGER, url TEXT, description TEXT, saveData TEXT, contentType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every listed table is dropped, so an upgrade discards all stored data; IF EXISTS keeps a
        // missing table from failing the upgrade before onCreate rebuilds the schema.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    void clear(SQLiteDatabase db) {
        // Removes all rows but keeps the tables, since a null where clause matches every row;
        // SQLite keeps its AUTOINCREMENT counter, so new Operations ids continue past the deleted
        // ones.
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
    }

    private static String createTable(String table, String[] columns) {
        // For Departments this yields "CREATE TABLE Departments (id TEXT PRIMARY KEY, name,
        // floorID, tags, exclusiveTrilateration" with no closing parenthesis.
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append(" (id TEXT PRIMARY KEY");
        for (String column : columns) {
            // Columns get no declared type, so SQLite keeps each value with the type it was bound
            // with, such as the 1 or 0 that bind uses for booleans.
            sb.append(", ").append(column);
        }
        return sb.toString();
    }

    /**
     * With columns {a, b}, withID true gives "INSERT INTO T (a, b, id) VALUES (?, ?, ?)" and
     * withID false gives "INSERT INTO T (a, b) VALUES (?, ?)".
     */
    private static String insert(String table, String[] columns, boolean withID) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (String column : columns) {
            names.append(column).append(", ");
            values.append("?, ");
        }
        if (withID) {
            names.append("id");
            values.append("?");
        } else {
            // Drops the trailing ", " and "?, " when no id follows; this needs at least one
            // column, since shortening an empty builder by two throws.
            names.setLength(names.length() - 2);
            values.setLength(values.length() - 2);
        }
        return "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
    }

    /**
     * For Floors this gives "UPDATE Floors SET name=?, placeID=?, alriRexFloorPlanID=?,
     * floorPlanURL=?, anchors=?, level=? WHERE id=?".
     */
    private static String update(String table, String[] columns) {
        StringBuilder sb = new StringBuilder("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(columns[i]).append("=?");
        }
        // id is the last placeholder, as in an insert built with withID true, so one add method
        // can bind either statement.
        return sb.append(" WHERE id=?").toString();
    }

    //<editor-fold desc="Statements">
    String getInsertApplication() {
        // Each getter rebuilds the SQL text from the column arrays on every call; nothing is
        // cached.
        return insert("Applications", APPLICATION_COLUMNS, true);
    }

    String getUpdateApplication() {
        return update("Applications", APPLICATION_COLUMNS);
    }

    String getInsertPlace() {
        return insert("Places", PLACE_COLUMNS, true);
    }

    String getUpdatePlace() {
        return update("Places", PLACE_COLUMNS);
    }

    String getInsertFloor() {
        return insert("Floors", FLOOR_COLUMNS, true);
    }

    String getUpdateFloor() {
        return update("Floors", FLOOR_COLUMNS);
    }

    String getInsertDepartment() {
        return insert("Departments", DEPARTMENT_COLUMNS, true);
    }

    String getUpdateDepartment() {
        return update("Departments", DEPARTMENT_COLUMNS);
    }

    String getInsertInput() {
        return insert("Inputs", INPUT_COLUMNS, true);
    }

    String getUpdateInput() {
        return update("Inputs", INPUT_COLUMNS);
    }

    String getInsertGeofence() {
        return insert("Geofences", GEOFENCE_COLUMNS, true);
    }

    String getUpdateGeofence() {
        return update("Geofences", GEOFENCE_COLUMNS);
    }

    String getInsertOperation() {
        // Built without the id column so SQLite assigns the key; addOperation binds the five
        // values to match.
        return insert("Operations", OPERATION_COLUMNS, false);
    }
    //</editor-fold>

    //<editor-fold desc="Binding">
    private static void bind(SQLiteStatement statement, int index, @Nullable Object value) {
        // Chooses the SQLite binding from the runtime type: null becomes NULL, true becomes 1, a
        // Long of 7 becomes the integer 7, and a Double of 2.5 becomes the real 2.5.
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            // Integer and Long go through bindLong; any other Number, including Short, Byte and
            // Float, goes through bindDouble, so 2.5f is stored as 2.5.
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Number) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else {
            // Any other object, such as a String or an enum, is stored as its toString text.
            statement.bindString(index, value.toString());
        }
    }

    private static void bindAll(SQLiteStatement statement, Object... values) {
        for (int i = 0; i < values.length; i++) {
            // Statement parameters are numbered from 1, so values[0] binds to index 1 and the last
            // value, the ID where one is passed, binds to the last placeholder.
            bind(statement, i + 1, values[i]);
        }
    }

    static void addApplication(SQLiteStatement statement, ProximiioApplication application) {
        // Native accuracy is stored as its int code and rebuilt with NativeAccuracy.fromInt when
        // loading; the ID comes last to fill id in the insert or WHERE id=? in the update.
        bindAll(statement, application.getName(), application.isEddystones(), application.isIBeacons(), application.isAlriRex(),
                application.getAlriRexApiKey(), application.getAlriRexApiKeySecret(), application.isNativePositioning(),
                application.getNativeAccuracy().getInt(), application.isBluetoothTrilateration(), application.isRemoteMode(),
                application.isNetworkInterval(), application.getNetworkInterval(), application.isGeofencePositioning(),
                application.getNativeActivationTime(), application.getID());
    }

    static void addPlace(SQLiteStatement statement, ProximiioPlace place) {
        ArrayList<ProximiioPathfindingNode> nodes = place.getPathfindingNodes();
        // Tags are stored as JSON array text, and a place without pathfinding nodes stores NULL in
        // nodes, which loadPlaces turns back into null.
        bindAll(statement, place.getName(), place.getLat(), place.getLon(), place.getAddress(), place.getAlriRexVenueID(),
                ProximiioJSONHelper.stringArrayToJSON(place.getTags()),
                nodes != null ? ProximiioJSONHelper.getPathfindingNodeJSON(nodes) : null, place.getID());
    }

    static void addFloor(SQLiteStatement statement, ProximiioFloor floor) {
        double[][] anchors = floor.getAnchors();
        // A floor without anchors stores NULL, which getCoordinates turns back into null when
        // loading.
        bindAll(statement, floor.getName(), floor.getParentID(), floor.getAlriRexFloorPlanID(), floor.getFloorPlanURL(),
                anchors != null ? ProximiioJSONHelper.getCoordinateArrayJSON(anchors) : null, floor.getFloorNumber(), floor.getID());
    }

    static void addDepartment(SQLiteStatement statement, ProximiioDepartment department) {
        bindAll(statement, department.getName(), department.getParentID(), ProximiioJSONHelper.stringArrayToJSON(department.getTags()),
                department.isExclusiveTrilateration(), department.getID());
    }

    static void addInput(SQLiteStatement statement, ProximiioInput input) {
        // The input type is stored by enum name so loadInputs can restore it with valueOf; filter
        // JSON is built only when a device filter is set.
        bindAll(statement, input.getName(), input.getParentID(), input.getInputType().name(), input.getLat(), input.getLon(),
                input.getDeviceFilter() != null ? ProximiioJSONHelper.getDeviceFilterJSON(input) : null, input.getID());
    }

    static void addGeofence(SQLiteStatement statement, ProximiioGeofence geofence) {
        double[][] polygon = geofence.getPolygon();
        bindAll(statement, geofence.getName(), geofence.getParentID(), geofence.getLat(), geofence.getLon(), geofence.getRadius(),
                polygon != null ? ProximiioJSONHelper.getCoordinateArrayJSON(polygon) : null, geofence.getAddress(),
                geofence.getMetadata(), geofence.getID());
    }

    static void addOperation(SQLiteStatement statement, ProximiioNetworkOperation operation) {
        // Binds five values and no ID, matching the insert built without one; the operation kind
        // is stored as its int code and read back with Operation.fromInt.
        bindAll(statement, operation.getOperation().toInt(), operation.getURL(), operation.getDescription(),
                operation.getSaveData(), operation.getContentType());
    }
    //</editor-fold>

    //<editor-fold desc="Loading">
    @Nullable
    private static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so each loader's query must select every column it reads.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Nullable
    private static Integer getInteger(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        // Returns a boxed Integer so that a NULL column comes back as null rather than 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    private static double getDouble(Cursor cursor, String column) {
        // Unlike getString and getInteger, this makes no NULL check; the cursor's own conversion
        // decides what a NULL yields.
        return cursor.getDouble(cursor.getColumnIndexOrThrow(column));
    }

    private static boolean getBoolean(Cursor cursor, String column) {
        // Any nonzero value reads as true, the reverse of bind storing true as 1 and false as 0.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0;
    }

    private static String[] getTags(Cursor cursor) throws JSONException {
        String tags = getString(cursor, "tags");
        // A NULL tags column gives an empty array, not null; text that is not a JSON array makes
        // the JSONArray constructor throw JSONException, which the calling loader catches.
        return tags != null ? ProximiioJSONHelper.jsonToStringArray(new JSONArray(tags)) : new String[0];
    }

    @Nullable
    private static double[][] getCoordinates(Cursor cursor, String column) throws JSONException {
        String coordinates = getString(cursor, column);
        // NULL gives null, matching the add methods that store NULL when anchors or a polygon are
        // absent.
        return coordinates != null ? ProximiioJSONHelper.jsonToCoordinates(new JSONArray(coordinates), true) : null;
    }

    static void loadApplications(Cursor cursor, ProximiioService service) {
        // moveToNext starts from the cursor's current position, so a freshly queried cursor, which
        // sits before the first row, yields every row once.
        while (cursor.moveToNext()) {
            service.addApplication(new ProximiioApplication(getString(cursor, "id"), getString(cursor, "name"),
                    getBoolean(cursor, "eddystones"), getBoolean(cursor, "iBeacons"), getBoolean(cursor, "alriRex"),
                    getString(cursor, "alriRexApiKey"), getString(cursor, "alriRexApiKeySecret"), getBoolean(cursor, "nativePositioning"),
                    ProximiioApplication.NativeAccuracy.fromInt(getInteger(cursor, "nativeAccuracy")),
                    getBoolean(cursor, "bluetoothTrilateration"), getBoolean(cursor, "remoteMode"), getBoolean(cursor, "isNetworkInterval"),
                    getInteger(cursor, "networkInterval"), getBoolean(cursor, "geofencePositioning"), getInteger(cursor, "nativeActivationTime")));
        }
        // Every loader closes the cursor it was given, so callers must not use it afterwards.
        cursor.close();
    }

    static void loadPlaces(Cursor cursor, ProximiioService service) {
        while (cursor.moveToNext()) {
            // The try sits inside the loop, so a row with bad JSON is logged and skipped while the
            // remaining rows still load.
            try {
                String nodes = getString(cursor, "nodes");
                service.addNetworkObject(new ProximiioPlace(getString(cursor, "name"), getDouble(cursor, "lat"), getDouble(cursor, "lon"),
                        getString(cursor, "id"), getString(cursor, "address"), getString(cursor, "alriRexVenueID"), getTags(cursor),
                        nodes != null ? ProximiioJSONHelper.jsonToNodes(new JSONArray(nodes)) : null));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid place in database!");
            }
        }
        cursor.close();
    }

    static void loadFloors(Cursor cursor, ProximiioService service) {
        while (cursor.moveToNext()) {
            try {
                service.addNetworkObject(new ProximiioFloor(getString(cursor, "name"), getString(cursor, "alriRexFloorPlanID"),
                        getString(cursor, "floorPlanURL"), getString(cursor, "placeID"), getString(cursor, "id"),
                        getCoordinates(cursor, "anchors"), getInteger(cursor, "level"), true));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid floor in database!");
            }
        }
        cursor.close();
    }

    static void loadDepartments(Cursor cursor, ProximiioService service) {
        while (cursor.moveToNext()) {
            try {
                // Same argument order as ProximiioJSONHelper.getDepartment
                service.addNetworkObject(new ProximiioDepartment(getString(cursor, "name"), getString(cursor, "id"),
                        getString(cursor, "floorID"), getTags(cursor), getBoolean(cursor, "exclusiveTrilateration")));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid department in database!");
            }
        }
        cursor.close();
    }

    static void loadInputs(Cursor cursor, ProximiioService service) {
        while (cursor.moveToNext()) {
            try {
                // valueOf throws IllegalArgumentException for a name that no InputType has, which
                // the catch below handles like bad JSON by skipping the row.
                ProximiioInput.InputType type = ProximiioInput.InputType.valueOf(getString(cursor, "type"));
                String filter = getString(cursor, "filter");
                service.addNetworkObject(new ProximiioInput(getString(cursor, "name"), getString(cursor, "departmentID"),
                        getString(cursor, "id"), type, getDouble(cursor, "lat"), getDouble(cursor, "lon"),
                        filter != null ? ProximiioJSONHelper.jsonToDeviceFilter(new JSONObject(filter), type) : null));
            } catch (JSONException | IllegalArgumentException e) {
                Log.e(TAG, "Invalid input in database!");
            }
        }
        cursor.close();
    }

    static void loadGeofences(Cursor cursor, ProximiioService service) {
        while (cursor.moveToNext()) {
            try {
                String metadata = getString(cursor, "metadata");
                // enterTime is read by index with getLong rather than the int helper, which keeps
                // NULL as null and leaves values beyond int range intact.
                int enterTime = cursor.getColumnIndexOrThrow("enterTime");
                service.addNetworkObject(new ProximiioGeofence(getString(cursor, "name"), getString(cursor, "id"),
                        getString(cursor, "departmentID"), getDouble(cursor, "lat"), getDouble(cursor, "lon"), getDouble(cursor, "radius"),
                        getCoordinates(cursor, "polygon"), getString(cursor, "address"), getString(cursor, "enterID"),
                        cursor.isNull(enterTime) ? null : cursor.getLong(enterTime),
                        metadata != null ? new JSONObject(metadata) : null));
            } catch (JSONException e) {
                Log.e(TAG, "Invalid geofence in database!");
            }
        }
        cursor.close();
    }

    @Nullable
    static JSONArray loadBatch(Cursor cursor) {
        JSONArray batch = null;
        // Only the first row is read, and an empty cursor returns null.
        if (cursor.moveToFirst()) {
            try {
                batch = new JSONArray(getString(cursor, "json"));
            } catch (JSONException | NullPointerException e) {
                Log.e(TAG, "Invalid batch in database!");
            }
        }
        cursor.close();
        return batch;
    }

    static ArrayList<ProximiioNetworkOperation> loadOperations(Cursor cursor, ProximiioNetworkManager networkManager, AsyncHttpClient client, Context context) {
        // Sized from getCount so the list need not grow while the rows are added.
        ArrayList<ProximiioNetworkOperation> operations = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // The raw saveData text is passed on along with its getStringEntity conversion, and
            // the row's id is passed last; a NULL saveData gives null for both.
            String saveData = getString(cursor, "saveData");
            operations.add(new ProximiioNetworkOperation(networkManager, client, context, getString(cursor, "url"),
                    getString(cursor, "description"), null,
                    ProximiioNetworkManager.Operation.fromInt(getInteger(cursor, "operation")),
                    saveData != null ? ProximiioNetwork.getStringEntity(saveData) : null, getString(cursor, "contentType"),
                    false, saveData, cursor.getLong(cursor.getColumnIndexOrThrow("id"))));
        }
        cursor.close();
        return operations;
    }
    //</editor-fold>
}
