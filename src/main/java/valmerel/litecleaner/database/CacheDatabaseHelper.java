/*
 * Opens a SQLite database holding one junk_files table of name, path, size and category rows, and
 * reads every row back through a cursor. Upgrading from an older schema drops the table and
 * recreates it, so stored rows are lost.
 */
package valmerel.litecleaner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static CacheDatabaseHelper instance;

    public CacheDatabaseHelper(Context context) {
        // Schema version 2: a device holding a database at a lower version runs onUpgrade on its
        // first open.
        super(context, "CacheDBName.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table junk_files(id integer primary key autoincrement, name text not null, path text not null," +
                "size integer not null,category integer not null);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS junk_files");
        onCreate(db);
    }

    /**
     * Lazily creates one shared helper; synchronized so concurrent first calls build only one, and
     * later calls ignore the context they pass.
     */
    public static synchronized CacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns every row with all columns; the caller owns the cursor and must close it.
     */
    public Cursor queryJunkFiles() {
        return getReadableDatabase().rawQuery("select * from junk_files", null);
    }

}
