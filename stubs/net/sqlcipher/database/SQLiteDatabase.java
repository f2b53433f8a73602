// Stand-in for SQLCipher's SQLiteDatabase (its native library cannot load off Android): hands on to
// android.database.sqlite.SQLiteDatabase. Nothing is encrypted; the password only opens the helper.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Makes cursors; only the platform's own are used here. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** Loads SQLCipher's native library; the platform's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    /** Re-keys the database; without encryption there is nothing to re-key. */
    public void changePassword(String password) {
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new PlatformCursor(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return database.replace(table, nullColumnHack, initialValues);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @SuppressWarnings("deprecation")
    public void setLockingEnabled(boolean lockingEnabled) {
        database.setLockingEnabled(lockingEnabled);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    private static class PlatformCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        PlatformCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
