/*
 * Checks DatabaseHelper's upgrade path. Each test writes an older database directly with
 * SQLiteDatabase, stamps its version, then opens it through a DatabaseHelper at version 8 held by
 * a StoreHelper. From version 5, with only tables b and r, existing rows read back, a column the
 * old layout lacked comes back null, and settings and rosters with entries can then be saved. From
 * version 7, rows in every table read back as inserted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DatabaseHelper.onUpgrade: older databases keep their rows (table b above all) and gain the current layout. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    @After
    public void tearDown() {
        DatabaseHelper.instance = null;
    }

    /** Writes a database of the given version with the statements, then opens it as the app does (version 8). */
    private static StoreHelper upgrade(int version, String... statements) {
        // getDatabasePath gives a path under the app's databases folder, which may not exist yet,
        // hence the mkdirs.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("oldDb");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        for (String sql : statements) {
            old.execSQL(sql);
        }
        // setVersion writes SQLite's user_version, which the helper compares with 8 when it opens
        // the file.
        old.setVersion(version);
        old.close();
        StoreHelper store = new StoreHelper(0, false);
        // The helper is assigned to the store's second field, so it opens oldDb as a version-8
        // database.
        store.second = new DatabaseHelper(RuntimeEnvironment.getApplication(), "oldDb", null, 8);
        return store;
    }

    @Test
    public void anOldLayoutKeepsItsPropertiesAndRostersAndGainsTheMissingTablesAndColumns() {
        StoreHelper store = upgrade(5,
                "CREATE TABLE b (s TEXT NOT NULL, k TEXT NOT NULL, PRIMARY KEY (s, k))",
                "INSERT INTO b (s, k) VALUES ('shell', 'firstInstallTime')",
                "CREATE TABLE r (i INTEGER PRIMARY KEY AUTOINCREMENT, n TEXT, v TEXT)",
                "INSERT INTO r (n, v) VALUES ('client', '7')");
        // The row inserted before the upgrade reads back: firstInstallTime is the first key of
        // shell's settings.
        assertEquals("firstInstallTime", ((SettingsGroup) store.getSettings("shell", null).get(0)).values.keySet().iterator().next());
        Roster old = (Roster) store.getRosters("client", "7", true).get(0);
        // The version-5 r table had no group column, so the roster's group reads back as null.
        assertNull(old.group);

        SettingsGroup group = new SettingsGroup();
        group.name = "shell";
        group.values.put("firstInstallTime", "42");
        store.saveSettings(group);
        // Saving over the existing (shell, firstInstallTime) key stores 42 and reads it back.
        assertEquals("42", ((SettingsGroup) store.getSettings("shell", "firstInstallTime").get(0)).values.get("firstInstallTime"));
        RosterFile entry = new RosterFile();
        entry.url = "http://127.0.0.1/a.css";
        entry.responseCode = 200;
        old.group = "client";
        // entries gets an ArrayList copy, since List.of returns an immutable list.
        old.entries = new ArrayList<>(java.util.List.of(entry));
        store.saveRoster(old);
        Roster saved = (Roster) store.getRostersByGroup("client").get(0);
        // The roster found by its new group keeps the id its version-5 row was given.
        assertEquals(old.id, saved.id);
        assertEquals("http://127.0.0.1/a.css", ((RosterFile) saved.entries.get(0)).url);
    }

    @Test
    public void theLastVersionsLayoutIsKeptAsItIs() {
        StoreHelper store = upgrade(7,
                "CREATE TABLE r (i INTEGER PRIMARY KEY AUTOINCREMENT, n TEXT, g TEXT, h TEXT, r TEXT, v TEXT)",
                "CREATE TABLE e (i INTEGER PRIMARY KEY AUTOINCREMENT, ri INTEGER, u TEXT, nu TEXT, eq TEXT, mt TEXT,"
                        + " l INTEGER, m TEXT, rb TEXT, ru TEXT, rh TEXT, ex TEXT, sg TEXT, st INTEGER, dt TEXT, h TEXT)",
                "CREATE TABLE b (s TEXT NOT NULL, k TEXT NOT NULL, v TEXT, t INTEGER, PRIMARY KEY (s, k))",
                "INSERT INTO r (n, g, h, r, v) VALUES ('client', 'client', 'complete', 'client', '9')",
                "INSERT INTO e (ri, u, nu, sg, st) VALUES (1, 'http://127.0.0.1/a', 'http://127.0.0.1/a', 'abc', 200)",
                "INSERT INTO b (s, k, v) VALUES ('sentry.chip', 'chip', 'x')");
        assertEquals("x", ((SettingsGroup) store.getSettings("sentry.chip", "chip").get(0)).values.get("chip"));
        Roster roster = (Roster) store.getRostersByGroup("client").get(0);
        assertEquals("complete", roster.status);
        assertEquals(1, roster.entries.size());
        // The e row inserted with sg 'abc' is found by that signature and reads back 'abc' as its
        // digest.
        assertEquals("abc", store.getEntryBySignature("abc").digest);
    }
}
