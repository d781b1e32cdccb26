/*
 * Defines and upgrades the schema of the app's SQLite database through SQLiteOpenHelper. onCreate
 * issues only IF NOT EXISTS statements, so onUpgrade can run it again to fill in missing tables
 * and indexes. onUpgrade then compares each table's columns with the expected list and appends the
 * ones that are absent. No version step drops or rewrites rows.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;

/**
 * The app's SQLite database ("deweyDb"): table r holds rosters, e their entries (cached
 * responses) and b the property groups. Created once per process by NautilusApp and used through
 * StoreHelper kind 0.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS r (i INTEGER PRIMARY KEY AUTOINCREMENT, n TEXT, g TEXT, h TEXT, r TEXT, v TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS e (i INTEGER PRIMARY KEY AUTOINCREMENT, ri INTEGER, u TEXT, nu TEXT, eq TEXT,"
                + " mt TEXT, l INTEGER, m TEXT, rb TEXT, ru TEXT, rh TEXT, ex TEXT, sg TEXT, st INTEGER, dt TEXT, h TEXT)");
        // The composite key (s, k) makes each key unique within its group, so inserting the same
        // pair a second time violates the constraint instead of adding a duplicate.
        db.execSQL("CREATE TABLE IF NOT EXISTS b (s TEXT NOT NULL, k TEXT NOT NULL, v TEXT, t INTEGER, PRIMARY KEY (s, k))");
        db.execSQL("CREATE INDEX IF NOT EXISTS r_nv ON r (n, v)");
        db.execSQL("CREATE INDEX IF NOT EXISTS e_ri ON e (ri)");
        db.execSQL("CREATE INDEX IF NOT EXISTS e_nu ON e (nu)");
        db.execSQL("CREATE INDEX IF NOT EXISTS e_sg ON e (sg)");
    }

    /**
     * Keeps every table: rows of r are still read by the version migration (Roster.migrate) and b
     * holds the property groups (sentry.chip, firstInstallTime, reading positions). Missing tables
     * are created and columns that an older layout lacks are added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
        addMissingColumns(db, "r", new String[]{"n TEXT", "g TEXT", "h TEXT", "r TEXT", "v TEXT"});
        addMissingColumns(db, "e", new String[]{"ri INTEGER", "u TEXT", "nu TEXT", "eq TEXT", "mt TEXT", "l INTEGER",
                "m TEXT", "rb TEXT", "ru TEXT", "rh TEXT", "ex TEXT", "sg TEXT", "st INTEGER", "dt TEXT", "h TEXT"});
        addMissingColumns(db, "b", new String[]{"v TEXT", "t INTEGER"});
    }

    private static void addMissingColumns(SQLiteDatabase db, String table, String[] columns) {
        HashSet<String> present = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }
        for (String column : columns) {
            // The column name is the text before the first space: "st INTEGER" checks for st. ADD
            // COLUMN then gives existing rows NULL in that column.
            if (!present.contains(column.substring(0, column.indexOf(' ')))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
            }
        }
    }
}
