// Stand-in for SQLCipher's net.sqlcipher.Cursor (its native library cannot load off Android): the
// platform Cursor under SQLCipher's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
