/*
 * Checks NautilusApp.migrateIfVersionChanged against the version stored under "v" in
 * AppPreferences, and checkInstallTime's stored first install time. setUp points app.database at a
 * fresh DatabaseHelper, sets first to null, saves one "dewey" roster and the "map" roster in group
 * "title-map", and only then initialises AppPreferences. migrateFrom writes a previous version,
 * runs the migration to 120000 and returns only the log text that run added, so each assertion
 * sees a single pass. tearDown closes and drops the helper and unregisters the app from EventBus.
 */
package com.brivavan.mobile.android.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPreferences;
import unnamed.DatabaseHelper;
import unnamed.Logger;
import unnamed.Roster;
import unnamed.SettingsGroup;

/** NautilusApp's version migration (each threshold) and install-time check, on a fresh property database. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private NautilusApp app;

    @Before
    public void setUp() {
        app = NautilusApp.instance;
        // Version 8 and the name "migrationTestDb" give each test its own new database.
        // app.database is made to use it as second, with first null.
        DatabaseHelper.instance = new DatabaseHelper(app, "migrationTestDb", null, 8);
        app.database.second = DatabaseHelper.instance;
        app.database.first = null;
        roster("old-shelf", "dewey");
        roster("map", "title-map");
        AppPreferences.init(app);
    }

    private void roster(String name, String group) {
        Roster roster = new Roster();
        roster.name = name;
        roster.group = group;
        roster.version = "1";
        // The rosters have no entries; the migration is judged by group and by log lines alone.
        roster.entries = new ArrayList();
        app.database.saveRoster(roster);
    }

    @After
    public void tearDown() {
        DatabaseHelper.instance.close();
        DatabaseHelper.instance = null;
        EventBus.getDefault().unregister(app);
    }

    /** Runs the migration from the stored version to 120000 and returns the log lines it added. */
    private String migrateFrom(long previous) {
        // commit() writes synchronously, so the migration reads the new value at once.
        AppPreferences.prefs.edit().putLong("v", previous).commit();
        String before = Logger.contents();
        PackageInfo info = new PackageInfo();
        info.setLongVersionCode(120000);
        app.migrateIfVersionChanged(info);
        // The new version is stored whatever was migrated; the offline test depends on this too.
        assertEquals(120000, AppPreferences.prefs.getLong("v", 0));
        // Logger.contents() keeps growing across runs. Cutting at the earlier length keeps only
        // this run's lines: a first run that adds "A\n" to a log of length 10 returns the text
        // from index 10 on.
        return Logger.contents().substring(before.length());
    }

    @Test
    public void deweyRostersMigrateBelow108000AndTheTitleMapBelow118000() {
        // 107999 is below both thresholds. The dewey roster moves to group title-content, the map
        // roster is migrated, and no dewey roster remains.
        String log = migrateFrom(107999);
        assertTrue(log.contains("Migrated roster; name: old-shelf; version: 1; group: title-content"));
        assertTrue(log.contains("Migrated roster; name: map;"));
        assertTrue(app.database.getRostersByGroup("dewey").isEmpty());

        roster("newer-shelf", "dewey");
        // At exactly 108000 the dewey step is skipped, so newer-shelf stays unlogged, while 108000
        // < 118000 still runs the map step. At 118000 neither step runs.
        log = migrateFrom(108000);
        assertFalse(log.contains("name: newer-shelf"));
        assertTrue(log.contains("Migrated roster; name: map;"));
        assertFalse(migrateFrom(118000).contains("Migrated roster"));
    }

    @Test
    public void theTitleMapWaitsForTheNetworkButTheVersionIsWrittenAnyway() {
        // With no active network the title-map step does not run; migrateFrom still asserts the
        // version was written.
        shadowOf(app.connectivityManager).setActiveNetworkInfo(null);
        String log = migrateFrom(117999);
        assertFalse(log.contains("Migrated roster"));
    }

    @Test
    public void installTimeIsSavedOnceAndADifferentOneAsksForARestart() {
        PackageInfo info = new PackageInfo();
        info.firstInstallTime = 1000;
        // Calling twice with the same time stores it once, as the string "1000" in settings group
        // "shell", and asks for no restart. A different time later sets needsRestart.
        app.checkInstallTime(info);
        app.checkInstallTime(info);
        assertFalse(app.needsRestart);
        SettingsGroup saved = (SettingsGroup) app.database.getSettings("shell", "firstInstallTime").get(0);
        assertEquals("1000", saved.values.get("firstInstallTime"));

        info.firstInstallTime = 2000;
        app.checkInstallTime(info);
        assertTrue(app.needsRestart);
    }
}
