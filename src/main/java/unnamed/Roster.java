/*
 * Holds one roster row in memory, with the operations that check its entries' files, delete it,
 * and bring it up to date. The entries stay null until a caller loads them through
 * StoreHelper.getEntries. isComplete treats entries that were never loaded as incomplete, while
 * wipe and migrate load them first when needed. Per-entry work goes to RosterFile (wipe,
 * getStorageState) and to the download queue (httpCache.startDownload).
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.List;

/**
 * A roster: a named, versioned set of URLs (row of table r) whose responses are cached on disk as
 * RosterFile entries. Entries are loaded on demand (StoreHelper.getEntries) into entries.
 */
public final class Roster {
    /**
     * -1 until a stored id is assigned. RosterHandler.initializeRoster loads stored entries only
     * when the id is above -1.
     */
    public int id = -1;
    public String name;
    public String group;
    public String status;
    public String role;
    public String version;
    /**
     * A raw list of RosterFile. Null means not loaded yet: isComplete reports that as incomplete,
     * and wipe, migrate and the adapters load it on demand.
     */
    public List entries;

    /**
     * True when the entries are loaded and every one has its complete file on disk.
     */
    public boolean isComplete() {
        List list = this.entries;
        if (list == null) {
            return false;
        }
        // The scan locks the list itself, so code that synchronizes on the same list cannot change
        // it meanwhile. State 3 is complete, matching the labels in RosterEntriesAdapter.STATES.
        synchronized (list) {
            for (Object entry : list) {
                if (((RosterFile) entry).getStorageState() != 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes the roster: each entry (row and, when no other entry shares its digest, files),
     * then the roster row itself.
     */
    public void wipe(NautilusApp app) {
        StoreHelper store = app.database;
        // Entries that were never loaded are read from the store, so none escape the wipe. A list
        // that is already loaded is used as it is.
        List list = this.entries != null ? this.entries : store.getEntries(this.id);
        // The loop walks a toArray copy, so it is not disturbed if the list changes while entries
        // are wiped.
        for (Object entry : list.toArray()) {
            ((RosterFile) entry).wipe(app);
        }
        // The entries go first and the roster row last. A failed delete is logged and not
        // rethrown.
        synchronized (store) {
            try {
                store.ensureOpen();
                ((SQLiteDatabase) store.first).delete("r", "i=?", new String[]{String.valueOf(this.id)});
            } catch (Exception e) {
                Logger.error(6003, e);
            }
        }
        // Dropping the list makes isComplete report false afterwards and forces a reload if this
        // object is used again.
        this.entries = null;
    }

    /**
     * Brings a roster saved by an older version of the app up to date (run once per upgrade from
     * NautilusApp.migrateIfVersionChanged): the legacy group "dewey" becomes "title-content", one
     * of the groups the roster store serves, the roster is saved again, and every entry whose
     * file is not complete is downloaded again, which needs the network.
     */
    public void migrate(NautilusApp app) {
        try {
            if ("dewey".equals(this.group)) {
                this.group = "title-content";
            }
            if (this.entries == null) {
                this.entries = app.database.getEntries(this.id);
            }
            // The roster is saved before any download is queued. Any throwable in this block is
            // logged and ends the rest of the migration.
            app.database.saveRoster(this);
            // The loop walks a copy, so queuing downloads cannot disturb the iteration.
            for (Object entry : this.entries.toArray()) {
                if (((RosterFile) entry).getStorageState() != 3) {
                    app.httpCache.startDownload(this, (RosterFile) entry);
                }
            }
            Logger.log(21, null, "Migrated roster; name: " + this.name + "; version: " + this.version + "; group: " + this.group);
        } catch (Throwable e) {
            Logger.error(6036, e);
        }
    }
}
