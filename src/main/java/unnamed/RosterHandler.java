/*
 * Holds either the roster store or one push message, chosen by kind, with separate fields for each
 * role. On the store side, bridge requests are mapped to StoreHelper queries, RosterFile file
 * handling and httpCache downloads. Each reply goes to the client through answer, which wraps the
 * result in a {name, dest, key} object and routes it over platformBridge. Some methods chain:
 * wipeAll ends with removeOrphanFiles, and initializeRoster uses findByUrl and shareCompleteFile
 * before saving. Every kind 5 method reads app, which the constructors never set, so it must be
 * assigned first.
 */
package unnamed;

import android.database.Cursor;
import android.os.Environment;
import android.util.Pair;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Two objects under one name, told apart by kind.
 * <ul>
 * <li>Kind 5 is the roster store (NautilusApp.clientStore): it serves the cached responses of the
 * roster groups in servedGroups, keeps the responses directory (responsesDir) and answers the
 * bridge's "roster:*" messages (TaskRunnable 17) for app.</li>
 * <li>Kind 0 wraps one push message, built from the "data" string of a data message
 * (NautilusMessagingService, NotifierWorker) and handed to BridgeState.submit. The data is the JSON
 * {@code {"notification":{"id":..,"title":..,"body":..}, "supplement":{..}}}: id becomes the
 * notification's tag, title and body its text; Activity_Main forwards the whole message to the
 * client as "notifier:handle" when the notification is opened.</li>
 * </ul>
 */
public final class RosterHandler {
    /**
     * Set once in the constructor. No method checks it, so callers must pick the methods that
     * match the kind.
     */
    public final int kind;

    // Kind 5: the roster store.
    public File responsesDir;
    /**
     * Null counts as serving nothing: findEntry then returns null for every URL.
     */
    public ArrayList<String> servedGroups;
    public NautilusApp app;

    // Kind 0: the push message.
    public JSONObject message;

    public RosterHandler(int kind) {
        this.kind = kind;
    }

    /** Kind 0. A null or unreadable data string leaves message null. */
    public RosterHandler(String data, int kind) {
        this.kind = kind;
        if (data != null) {
            try {
                // A parse failure is logged and swallowed, leaving message null for the caller to
                // check.
                this.message = new JSONObject(data);
            } catch (Throwable e) {
                Logger.error(1088, e);
            }
        }
    }

    // ---- kind 5: files ----

    /**
     * The directory of the cached responses, files/Responses, made on first use. Files are kept in
     * sub-directories named by the first two characters of their digest (RosterFile.getCacheDir).
     */
    public synchronized File getResponsesDir() {
        // The directory is built lazily under this object's lock, so concurrent first callers get
        // the same File.
        if (this.responsesDir == null) {
            this.responsesDir = new File(this.app.getFilesDir(), "Responses");
        }
        // The existence check runs on every call, so a directory removed while the app runs is
        // made again on the next call.
        if (!this.responsesDir.exists()) {
            this.responsesDir.mkdirs();
        }
        return this.responsesDir;
    }

    public File cacheDir() {
        return getResponsesDir();
    }

    public String getDirPath() {
        return getResponsesDir().getAbsolutePath();
    }

    /**
     * The app's external documents directory, where older versions kept their responses
     * (RosterFile.findCacheFile) and shared files go; the internal files directory without one.
     */
    public String getStoragePath() {
        File dir = this.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal directory.
        return (dir != null ? dir : this.app.getFilesDir()).getAbsolutePath();
    }

    // ---- kind 5: lookups ----

    /**
     * The entry that serves url, with its roster: among the entries stored for the URL whose roster
     * belongs to one of the served groups, the one of the newest roster. Null when none.
     */
    public Pair<Roster, RosterFile> findEntry(String url) {
        NautilusApp app = this.app;
        Pair<Roster, RosterFile> found = null;
        ArrayList entries = app.database.getEntriesForUrl(url);
        for (Object item : entries) {
            RosterFile entry = (RosterFile) item;
            // An entry whose roster row is gone (getRoster returns null) is skipped.
            Roster roster = app.database.getRoster(entry.rosterId);
            // A higher id counts as the newer roster. If rosters 4 and 9 both hold the URL in
            // served groups, the entry of 9 wins whatever the order of the list.
            if (roster != null && this.servedGroups != null && this.servedGroups.contains(roster.group)
                    && (found == null || roster.id > found.first.id)) {
                found = new Pair<>(roster, entry);
            }
        }
        return found;
    }

    /** One line on the "client" rosters for the logs: name:version, status and completeness. */
    public String describeClientRosters() {
        StringBuilder text = new StringBuilder();
        try {
            ArrayList rosters = this.app.database.getRostersByGroup("client");
            for (Object item : rosters) {
                Roster roster = (Roster) item;
                // The separator goes only between rosters, giving "client a:1 status: x
                // isComplete: true; client b:2 ...".
                if (text.length() > 0) {
                    text.append("; ");
                }
                text.append("client ").append(roster.name).append(":").append(roster.version)
                        .append(" status: ").append(roster.status)
                        .append(" isComplete: ").append(roster.isComplete());
            }
        } catch (Throwable e) {
            Logger.error(6031, e);
        }
        // An empty result, whether there are no client rosters or a failure came before the first
        // one, yields the fixed text.
        return text.length() > 0 ? text.toString() : "no client roster";
    }

    // ---- kind 5: bridge messages ----

    /**
     * "roster:initialize": saves the roster {name, version, group, role, entries} and queues the
     * download of every entry whose file is missing. An entry is a URL string or the entry JSON of
     * RosterFile.fromJson. An entry whose URL another roster already holds complete shares that
     * file (same digest) instead of downloading it again. Answers "roster:initialized".
     */
    public void initializeRoster(JSONObject json) {
        NautilusApp app = this.app;
        StoreHelper store = app.database;
        Roster roster = new Roster();
        roster.name = json.optString("name", null);
        // Without a name nothing is stored and no answer is sent.
        if (roster.name == null) {
            Logger.warn(6035, null, "roster:initialize without a roster name");
            return;
        }
        // Defaults: {"name":"a"} gives version "", group "client" and role "client", because role
        // falls back to the group.
        roster.version = json.optString("version", "");
        roster.group = json.optString("group", "client");
        roster.role = json.optString("role", roster.group);
        // An existing roster with the same name and version is reused along with its stored
        // entries, so repeating initialize only adds URLs it has not seen.
        roster.id = store.findRosterId(roster.name, roster.version);
        roster.entries = roster.id > -1 ? store.getEntries(roster.id) : new ArrayList();
        JSONArray list = json.optJSONArray("entries");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject returns null for a plain string item, which then becomes the URL.
                // An item that is neither has a null URL and is skipped below.
                JSONObject item = list.optJSONObject(i);
                RosterFile entry = new RosterFile();
                if (item != null) {
                    entry.fromJson(item);
                } else {
                    entry.url = list.optString(i, null);
                }
                // Duplicate URLs, whether repeated in the payload or already stored for this
                // roster, are skipped, keeping one entry per URL.
                if (entry.url == null || findByUrl(roster.entries, entry.url) != null) {
                    continue;
                }
                // This must run before the status is computed and downloads are queued, since both
                // read the entry's storage state.
                shareCompleteFile(entry);
                roster.entries.add(entry);
            }
        }
        // The status is computed after merging, so a roster whose URLs were all shared is saved as
        // complete at once.
        roster.status = roster.isComplete() ? "complete" : "downloading";
        store.saveRoster(roster);
        // Downloads are queued only after saveRoster, so the roster is already stored when they
        // start.
        for (Object item : roster.entries) {
            RosterFile entry = (RosterFile) item;
            if (entry.getStorageState() != 3) {
                app.httpCache.startDownload(roster, entry);
            }
        }
        answer("roster:initialized", "roster", describe(roster, false));
    }

    /**
     * "roster:request": answers "roster:response" with the rosters named by name (and version,
     * when given), each with its entries and their stored responses (RosterFile.toJson).
     */
    public void fetchRosterResponse(JSONObject json) {
        // The query may be nested under "roster" or be the message itself; wipeRoster accepts both
        // forms the same way.
        JSONObject query = json.optJSONObject("roster") != null ? json.optJSONObject("roster") : json;
        ArrayList rosters = this.app.database.getRosters(query.optString("name", null),
                query.optString("version", null), true);
        JSONArray result = new JSONArray();
        for (Object item : rosters) {
            result.put(describe((Roster) item, true));
        }
        answer("roster:response", "rosters", result);
    }

    /**
     * "roster:wipe": wipes the rosters named by name (and version, when given): entries, files
     * that no other entry uses, and the roster rows. Answers "roster:wiped".
     */
    public void wipeRoster(JSONObject json) {
        JSONObject query = json.optJSONObject("roster") != null ? json.optJSONObject("roster") : json;
        String name = query.optString("name", null);
        JSONArray wiped = new JSONArray();
        // Without a name nothing is wiped, but an empty list is still answered.
        if (name != null) {
            ArrayList rosters = this.app.database.getRosters(name, query.optString("version", null), true);
            for (Object item : rosters) {
                Roster roster = (Roster) item;
                // Each roster is described before it is wiped, because wipe clears its entries and
                // the answer must still list them.
                wiped.put(describe(roster, false));
                roster.wipe(this.app);
            }
        }
        answer("roster:wiped", "rosters", wiped);
    }

    /** "roster:wipe:all": wipes every roster, logging who asked. Answers "roster:wiped:all". */
    public void wipeAll(String source) {
        ArrayList rosters = this.app.database.getRosters(null, null, true);
        for (Object item : rosters) {
            Roster roster = (Roster) item;
            Logger.log(21, null, "Wipe all; name: " + roster.name + "; version: " + roster.version
                    + "; health: " + roster.status + "; source: " + source);
            roster.wipe(this.app);
        }
        // A sweep after all the wipes removes files that no remaining entry holds, including any
        // never tied to a stored entry.
        removeOrphanFiles();
        answer("roster:wiped:all", "source", source);
    }

    /**
     * "roster:flush:all": entries whose response is not a success (status missing or not 2xx) or
     * that hold only a partial file and are not downloading lose their files and are downloaded
     * again. Answers "roster:flushed" with the number of entries flushed.
     */
    public void flushInvalid() {
        NautilusApp app = this.app;
        // The scheduler is read from httpCache.second; isActive tells whether an entry id has a
        // download running.
        DownloadScheduler scheduler = (DownloadScheduler) app.httpCache.second;
        int flushed = 0;
        ArrayList rosters = app.database.getRosters(null, null, true);
        for (Object item : rosters) {
            Roster roster = (Roster) item;
            for (Object e : roster.entries) {
                RosterFile entry = (RosterFile) e;
                // Entries that are still downloading are left alone, so their partial files are
                // not deleted mid-transfer.
                if (scheduler.isActive(entry.id)) {
                    continue;
                }
                int state = entry.getStorageState();
                // A null code counts as failed, and only 200 to 299 pass: 204 passes, while 304
                // and 404 fail.
                boolean failed = entry.responseCode == null || entry.responseCode < 200 || entry.responseCode >= 300;
                // Three cases are flushed: a complete file with a failed response, any partial
                // file (state 2), or a missing file on an entry that still has a digest.
                if ((state == 3 && failed) || state == 2 || (state == 1 && entry.digest != null)) {
                    // The files are deleted before the download is queued, so the new transfer
                    // starts from nothing.
                    deleteFiles(entry);
                    flushed++;
                    app.httpCache.startDownload(roster, entry);
                }
            }
        }
        answer("roster:flushed", "count", flushed);
    }

    /**
     * "roster:audit": checks each roster against the files on disk, sets its status ("complete"
     * or "downloading"), queues the download of entries without a complete file and answers
     * "roster:audited" with every roster.
     */
    public void auditRosters() {
        NautilusApp app = this.app;
        DownloadScheduler scheduler = (DownloadScheduler) app.httpCache.second;
        JSONArray result = new JSONArray();
        ArrayList rosters = app.database.getRosters(null, null, true);
        for (Object item : rosters) {
            Roster roster = (Roster) item;
            String status = roster.isComplete() ? "complete" : "downloading";
            // The roster is saved only when its status changes, avoiding a write per roster.
            if (!status.equals(roster.status)) {
                roster.status = status;
                app.database.saveRoster(roster);
            }
            for (Object e : roster.entries) {
                RosterFile entry = (RosterFile) e;
                // Active downloads are skipped, as in flushInvalid, so no entry is queued twice.
                if (entry.getStorageState() != 3 && !scheduler.isActive(entry.id)) {
                    app.httpCache.startDownload(roster, entry);
                }
            }
            result.put(describe(roster, false));
        }
        answer("roster:audited", "rosters", result);
    }

    /** "roster:clean", part 1: removes entries whose roster no longer exists. */
    public void removeOrphanedEntries() {
        NautilusApp app = this.app;
        StoreHelper store = app.database;
        HashSet<Integer> rosterIds = new HashSet<>();
        // Roster ids are collected first, so the entry scan can test membership with a set lookup.
        for (Object item : store.getRosters(null, null, false)) {
            rosterIds.add(((Roster) item).id);
        }
        ArrayList<RosterFile> orphans = new ArrayList<>();
        // Orphans are gathered under the store lock and wiped only after it is released, so the
        // wipes run outside the cursor scan.
        synchronized (store) {
            Cursor cursor = null;
            try {
                cursor = store.queryEntries(null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        RosterFile entry = StoreHelper.readEntry(cursor);
                        if (!rosterIds.contains(entry.rosterId)) {
                            orphans.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                Logger.error(6032, e);
            } finally {
                // The cursor is closed in finally, on success and on failure alike.
                StoreHelper.closeCursor(cursor);
            }
        }
        for (RosterFile entry : orphans) {
            entry.wipe(app);
        }
    }

    /**
     * "roster:clean", part 2: deletes files of the responses directory that no entry uses (no
     * entry has their digest) and partial files that are not being downloaded, then empty
     * sub-directories.
     */
    public void removeOrphanFiles() {
        NautilusApp app = this.app;
        DownloadScheduler scheduler = (DownloadScheduler) app.httpCache.second;
        File[] shards = getResponsesDir().listFiles();
        // listFiles gives null when the directory cannot be listed, leaving nothing to sweep.
        if (shards == null) {
            return;
        }
        for (File shard : shards) {
            // A plain file at the top level is checked as if it were in a shard of its own.
            File[] files = shard.isDirectory() ? shard.listFiles() : new File[]{shard};
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName();
                // The names handled are digest, digest.1 and digest-entryId.x or .x1. For example,
                // "ab12-7.x" is partial for entry 7 with digest ab12, and "ab12.1" has digest
                // ab12. A dash at position 0 is not treated as partial.
                int dash = name.lastIndexOf('-');
                boolean partial = dash > 0 && (name.endsWith(".x") || name.endsWith(".x1"));
                String digest = partial ? name.substring(0, dash)
                        : (name.endsWith(".1") ? name.substring(0, name.length() - 2) : name);
                if (partial) {
                    try {
                        // The entry id is the text between the last dash and the last dot. If it
                        // does not parse, the file is treated as not downloading and deleted.
                        int entryId = Integer.parseInt(name.substring(dash + 1, name.lastIndexOf('.')));
                        if (scheduler.isActive(entryId)) {
                            continue;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Partial files that are not downloading always go. Other files go only when no
                // entry holds their digest.
                if (partial || app.database.getEntryBySignature(digest) == null) {
                    file.delete();
                }
            }
            // The shard is listed again after the deletions, so a shard emptied by this sweep is
            // removed too.
            String[] left = shard.list();
            if (shard.isDirectory() && left != null && left.length == 0) {
                shard.delete();
            }
        }
    }

    // ---- kind 5: helpers ----

    private static RosterFile findByUrl(List entries, String url) {
        // A linear scan by exact URL; the first match wins.
        for (Object item : entries) {
            if (url.equals(((RosterFile) item).url)) {
                return (RosterFile) item;
            }
        }
        return null;
    }

    /** Copies the response of a complete entry of the same URL, so both use one file. */
    private void shareCompleteFile(RosterFile entry) {
        for (Object item : this.app.database.getEntriesForUrl(entry.url)) {
            RosterFile other = (RosterFile) item;
            // The first complete entry found supplies every response field, so the new entry
            // describes the same file as a finished download would.
            if (entry.url.equals(other.url) && other.getStorageState() == 3) {
                entry.digest = other.digest;
                entry.extension = other.extension;
                entry.mimeType = other.mimeType;
                entry.bytes = other.bytes;
                entry.responseCode = other.responseCode;
                entry.responseHeaders = other.responseHeaders;
                entry.timestamp = other.timestamp;
                return;
            }
        }
    }

    private static void deleteFiles(RosterFile entry) {
        // partialFile is read only after hasPartialFile is called, and likewise completeFile after
        // hasCompleteFile.
        entry.hasPartialFile();
        if (entry.partialFile != null && entry.partialFile.exists()) {
            entry.partialFile.delete();
        }
        entry.hasCompleteFile();
        if (entry.completeFile != null && entry.completeFile.exists()) {
            entry.completeFile.delete();
        }
        // Both fields are cleared after deleting, leaving no reference to the removed files.
        entry.partialFile = null;
        entry.completeFile = null;
    }

    /**
     * With withResponses true, RosterFile.toJson adds each stored response. Each entry also gets a
     * "state" field holding its getStorageState code.
     */
    private static JSONObject describe(Roster roster, boolean withResponses) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", roster.name);
            json.put("version", roster.version);
            json.put("group", roster.group);
            json.put("role", roster.role);
            json.put("status", roster.status);
            json.put("complete", roster.isComplete());
            JSONArray entries = new JSONArray();
            if (roster.entries != null) {
                for (Object item : roster.entries) {
                    RosterFile entry = (RosterFile) item;
                    JSONObject entryJson = entry.toJson(withResponses);
                    entryJson.put("state", entry.getStorageState());
                    entries.put(entryJson);
                }
            }
            json.put("entries", entries);
        } catch (Throwable e) {
            Logger.error(6033, e);
        }
        return json;
    }

    /** Sends {name, dest: "client", key: value} to the client through the bridge. */
    private void answer(String name, String key, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("dest", "client");
            json.put(key, value);
            // Any failure while building or routing the answer is logged, and the caller goes on.
            this.app.platformBridge.routeMessage(json);
        } catch (Throwable e) {
            Logger.error(6034, e);
        }
    }
}
