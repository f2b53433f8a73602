// Stand-in for SQLCipher's constraint violation (its native library cannot load off Android):
// thrown where android.database.sqlite throws its SQLiteConstraintException.
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteConstraintException extends SQLException {

    public SQLiteConstraintException(String error) {
        super(error);
    }
}
