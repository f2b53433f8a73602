// Stand-in for SQLCipher's compiled statement (its native library cannot load off Android): hands
// on to android.database.sqlite.SQLiteStatement, turning constraint violations into SQLCipher's.
package net.sqlcipher.database;

/**
 * Unlike SQLCipher's statement class, this stub is not a SQLiteProgram and lacks bindBlob and the
 * simpleQueryForLong and simpleQueryForString methods.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void execute() {
        try {
            statement.execute();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw new SQLiteConstraintException(e.getMessage());
        }
    }

    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw new SQLiteConstraintException(e.getMessage());
        }
    }

    public void close() {
        statement.close();
    }
}
