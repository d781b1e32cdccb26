/*
 * Stores cached rosters and their files in SQLite, serves those files to a WebView, and drives
 * their downloads. The same class plays two roles through its untyped fields. For database work,
 * first holds the SQLiteDatabase, which ensureOpen opens lazily from the DatabaseHelper in second.
 * For interception and downloads, first holds the NautilusApp and second the DownloadScheduler.
 * Rows of table r become Roster objects through readRoster, rows of table e become RosterFile
 * objects through readEntry, and table b holds section, key and value settings; save methods write
 * the same columns back.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.io.InputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public final class StoreHelper {
    public final int kind;
    /**
     * Holds either the open SQLiteDatabase, which ensureOpen fills and the query and save methods
     * cast it to, or the NautilusApp used by interceptRequest, onRosterEvent and startDownload; an
     * instance can serve only one role, since the other casts would throw.
     */
    public Object first;
    /**
     * Holds the DatabaseHelper that ensureOpen asks for a writable database, or the
     * DownloadScheduler that the event and download methods cast it to.
     */
    public Object second;

    /**
     * Maps the cursor's current row of table r to a Roster by column name, so the cursor must
     * carry all six columns i, n, g, h, r and v, as queryRosters selects; a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public static Roster readRoster(Cursor cursor) {
        Roster roster = new Roster();
        roster.id = cursor.getInt(cursor.getColumnIndexOrThrow("i"));
        roster.name = cursor.getString(cursor.getColumnIndexOrThrow("n"));
        roster.group = cursor.getString(cursor.getColumnIndexOrThrow("g"));
        roster.status = cursor.getString(cursor.getColumnIndexOrThrow("h"));
        roster.role = cursor.getString(cursor.getColumnIndexOrThrow("r"));
        roster.version = cursor.getString(cursor.getColumnIndexOrThrow("v"));
        return roster;
    }

    /**
     * Maps the cursor's current row of table e to a RosterFile; every column read here must be
     * present, which queryEntries ensures. The rh and h columns hold the JSON text saveEntry
     * writes, and RosterFile.parseHeaders turns them back into maps.
     */
    public static RosterFile readEntry(Cursor cursor) {
        RosterFile entry = new RosterFile();
        entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("i"));
        entry.rosterId = cursor.getInt(cursor.getColumnIndexOrThrow("ri"));
        entry.url = cursor.getString(cursor.getColumnIndexOrThrow("u"));
        entry.equivalence = cursor.getString(cursor.getColumnIndexOrThrow("eq"));
        entry.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mt"));
        entry.bytes = cursor.getInt(cursor.getColumnIndexOrThrow("l"));
        entry.requestMethod = cursor.getString(cursor.getColumnIndexOrThrow("m"));
        entry.requestBody = cursor.getString(cursor.getColumnIndexOrThrow("rb"));
        entry.requestUrl = cursor.getString(cursor.getColumnIndexOrThrow("ru"));
        entry.requestHeaders = RosterFile.parseHeaders(cursor.getString(cursor.getColumnIndexOrThrow("rh")));
        entry.extension = cursor.getString(cursor.getColumnIndexOrThrow("ex"));
        entry.digest = cursor.getString(cursor.getColumnIndexOrThrow("sg"));
        entry.responseCode = cursor.getInt(cursor.getColumnIndexOrThrow("st"));
        // The dt column holds UTC text ending in a literal Z; a null, empty or unparsable value
        // leaves timestamp null rather than failing the whole row.
        String dateText = cursor.getString(cursor.getColumnIndexOrThrow("dt"));
        Date date;
        if (dateText != null && dateText.length() > 0) {
            try {
                // A fresh SimpleDateFormat per row avoids sharing one, since that class is not
                // thread-safe; Locale.US keeps parsing independent of the device locale and GMT
                // matches the literal Z.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                date = format.parse(dateText);
            } catch (Throwable e) {
                date = null;
            }
        } else {
            date = null;
        }
        entry.timestamp = date;
        entry.responseHeaders = RosterFile.parseHeaders(cursor.getString(cursor.getColumnIndexOrThrow("h")));
        return entry;
    }

    /**
     * Closes the cursor only if it is non-null and still open and swallows any exception, so
     * finally blocks can call it unconditionally even after a query returned null or threw.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a response from the entry's MIME type, status code and flattened headers, with a
     * fixed UTF-8 encoding and reason phrase OK. It returns null, after logging, only when the
     * constructor throws, for example on a null responseCode or a status the constructor rejects.
     * If the file cannot be opened, the response is still returned with null data.
     */
    public static WebResourceResponse buildResponse(RosterFile entry) {
        InputStream stream = null;
        WebResourceResponse response;
        try {
            response = new WebResourceResponse(entry.mimeType, "UTF-8", entry.responseCode.intValue(), "OK", entry.flattenHeaders(), null);
        } catch (Throwable e) {
            Logger.error(1403, e);
            return null;
        }
        // The body stream is opened only when the entry reports a complete file; otherwise, or if
        // opening fails, the data stays null.
        try {
            if (entry.hasCompleteFile()) {
                stream = entry.openInputStream(entry.completeFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            response.setData(stream);
        } catch (Throwable e) {
            Logger.error(1403, e);
        }
        return response;
    }

    /**
     * Reads table b filtered by section and, when given, by key; with a null section the key is
     * ignored and every row is read. Rows are ordered by s then k and folded into one
     * SettingsGroup per section. Returns null, not an empty list, when nothing matches, the
     * database is closed or an error is logged.
     */
    public ArrayList getSettings(String section, String key) {
        ArrayList list = null;
        Cursor cursor = null;
        try {
            String[] args;
            String selection;
            if (section != null) {
                if (key == null) {
                    args = new String[]{section};
                    selection = "s=?";
                } else {
                    args = new String[]{section, key};
                    selection = "s=? AND k=?";
                }
            } else {
                selection = null;
                args = null;
            }
            ensureOpen();
            String[] columns = {"s", "k", "v"};
            if (((SQLiteDatabase) first).isOpen()) {
                cursor = ((SQLiteDatabase) first).query("b", columns, selection, args, null, null, "s, k");
            }
            // Example: sorted rows (a,x,1), (a,y,2), (b,z,3) yield two groups, a holding x and y
            // and b holding z.
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                SettingsGroup group = null;
                String groupName = null;
                do {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("s"));
                    // Rows are sorted by section, so a new name starts a new group.
                    if (groupName == null || !groupName.equals(name)) {
                        if (group != null) {
                            list.add(group);
                        }
                        group = new SettingsGroup();
                        group.name = name;
                        groupName = name;
                    }
                    String settingKey = cursor.getString(cursor.getColumnIndexOrThrow("k"));
                    String settingValue = cursor.getString(cursor.getColumnIndexOrThrow("v"));
                    group.values.put(settingKey, settingValue);
                } while (cursor.moveToNext());
                // The last group is added here because inside the loop only a change of section
                // name flushes a group.
                list.add(group);
            }
        } catch (Throwable e) {
            Logger.error(6005, e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the roster with this primary key without loading its entries, or null when there is
     * no such row or the query fails.
     */
    public synchronized Roster getRoster(int id) {
        Roster roster = null;
        Cursor cursor = null;
        try {
            cursor = queryRosters("i=?", new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                roster = readRoster(cursor);
            }
        } catch (Throwable e) {
            Logger.error(6006, e);
        } finally {
            closeCursor(cursor);
        }
        return roster;
    }

    /**
     * Returns every entry whose ri equals rosterId, in the order SQLite yields them; no rows or a
     * logged error give an empty list, never null.
     */
    public synchronized ArrayList getEntries(int rosterId) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            ensureOpen();
            cursor = queryEntries("ri=?", new String[]{String.valueOf(rosterId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readEntry(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Logger.error(6013, e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Matches against column nu, which saveEntry fills with the URL-decoded entry URL, so both
     * sides are compared in decoded form. The result list is never null; it is empty when nothing
     * matches or an error is logged.
     */
    public synchronized ArrayList getEntriesForUrl(String url) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] args = new String[1];
            // Decoding throws on malformed percent escapes; the catch then logs the error and the
            // method returns the still-empty list.
            String decoded = args[0] = URLDecoder.decode(url, "UTF-8");
            cursor = queryEntries("nu=?", args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readEntry(cursor));
                } while (cursor.moveToNext());
            }
            // Only when no exact match exists are entries with eq set to path considered, and a
            // root path is skipped because it would match nearly every stored URL.
            if (list.size() == 0) {
                String path = Uri.parse(decoded).getPath();
                if (!path.equals("/")) {
                    // Fall back to path-matched entries whose path is the same.
                    String selection = "nu LIKE ? AND eq=?";
                    // LIKE with the path between wildcards is only a coarse prefilter; the exact
                    // path comparison below drops rows where the path sits inside a longer one.
                    // Example: for path /app/main.js, an entry whose URL path is /app/main.js with
                    // any host or query is kept, while one with path /v2/app/main.js passes LIKE
                    // and is dropped.
                    String[] likeArgs = {"%" + path + "%", "path"};
                    // The first cursor is closed before its variable is reused, because the
                    // finally block closes only the cursor held at that point.
                    closeCursor(cursor);
                    cursor = queryEntries(selection, likeArgs);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            RosterFile entry = readEntry(cursor);
                            String entryUrl = entry.url;
                            if (entryUrl != null && Uri.parse(entryUrl).getPath().equals(path)) {
                                list.add(entry);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(6012, e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the first entry whose sg column equals the signature, or null for a null signature,
     * no match or a logged error.
     */
    public synchronized RosterFile getEntryBySignature(String signature) {
        Cursor cursor = null;
        RosterFile entry = null;
        if (signature != null) {
            try {
                cursor = queryEntries("sg=?", new String[]{signature});
                if (cursor != null && cursor.moveToFirst()) {
                    entry = readEntry(cursor);
                }
            } catch (Throwable e) {
                Logger.error(6011, e);
            } finally {
                closeCursor(cursor);
            }
        }
        return entry;
    }

    /**
     * Looks up an entry by roster id and decoded URL, the same key saveEntry writes into ri and
     * nu. A result of -1 means not found or a failed lookup, and saveEntry then treats the entry
     * as a new row.
     */
    public synchronized int findEntryId(int rosterId, String url) {
        Cursor cursor = null;
        int id = -1;
        try {
            String[] args = new String[2];
            String decoded = URLDecoder.decode(url, "UTF-8");
            args[0] = String.valueOf(rosterId);
            args[1] = decoded;
            cursor = queryEntries("ri=? AND nu=?", args);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("i"));
            }
        } catch (Throwable e) {
            Logger.error(6008, e);
        } finally {
            closeCursor(cursor);
        }
        return id;
    }

    /**
     * Returns the id of a roster with this name and version, or -1; saveRoster relies on this pair
     * to find an existing roster before it decides between update and insert.
     */
    public synchronized int findRosterId(String name, String version) {
        Cursor cursor = null;
        int id = -1;
        try {
            cursor = queryRosters("n=? AND v=?", new String[]{name, version});
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndexOrThrow("i"));
            }
        } catch (Throwable e) {
            Logger.error(6009, e);
        } finally {
            closeCursor(cursor);
        }
        return id;
    }

    /**
     * Lists rosters, filtered by name in SQL when a name is given and by version in memory when
     * the version is non-empty. With withEntries true, each roster's entries are loaded by
     * getEntries while this cursor is still open; getEntries re-enters the same monitor. A null
     * withEntries fails to unbox, and the NullPointerException is caught and logged, so only the
     * rosters gathered so far are returned.
     */
    public synchronized ArrayList getRosters(String name, String version, Boolean withEntries) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            ensureOpen();
            String selection;
            String[] args;
            if (name != null) {
                selection = "n=?";
                args = new String[]{name};
            } else {
                args = null;
                selection = null;
            }
            cursor = queryRosters(selection, args);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Roster roster = readRoster(cursor);
                    if (TextUtils.isEmpty(version) || version.equals(roster.version)) {
                        if (!TextUtils.isEmpty(null)) {
                            throw null;
                        }
                        if (withEntries) {
                            roster.entries = getEntries(roster.id);
                        }
                        list.add(roster);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Logger.error(6014, e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns every roster in the group with its entries always loaded; if an error occurs
     * partway, the rosters added so far are returned.
     */
    public synchronized ArrayList getRostersByGroup(String group) {
        ArrayList list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryRosters("g=?", new String[]{group});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Roster roster = readRoster(cursor);
                    roster.entries = getEntries(roster.id);
                    list.add(roster);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Logger.error(6015, e);
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Serves a request from stored files. Only URLs starting with http are looked up, and
     * favicon.ico requests are skipped. pair.first is the roster and pair.second its entry for the
     * URL. A null return means no stored response is available.
     */
    public WebResourceResponse interceptRequest(String url) {
        NautilusApp app = (NautilusApp) first;
        if (url.startsWith("http") && !url.endsWith("favicon.ico")) {
            Pair pair = app.clientStore.findEntry(url);
            if (pair != null) {
                Object cached = pair.second;
                WebResourceResponse response;
                // Only an entry whose getStorageState is 3 is served directly. For any other
                // state, or no entry at all, the method searches the other entries stored under
                // the same URL.
                if (cached == null || ((RosterFile) cached).getStorageState() != 3) {
                    RosterFile current = (RosterFile) pair.second;
                    ArrayList list = app.clientStore.app.database.getEntriesForUrl(url);
                    int size = list.size();
                    RosterFile fallback = null;
                    for (int i = 0; i < size; i++) {
                        RosterFile candidate = (RosterFile) list.get(i);
                        // The first candidate in getEntriesForUrl order that has a complete file
                        // wins; the current entry is excluded because it just failed the state
                        // check.
                        if ((current == null || candidate.id != current.id) && candidate.hasCompleteFile()) {
                            fallback = candidate;
                            break;
                        }
                    }
                    if (fallback == null) {
                        return null;
                    }
                    // If the fallback's response cannot be built, buildResponse returns null and
                    // so does this method.
                    response = buildResponse(fallback);
                    try {
                        // Logs only for the HTML page of a roster in group client. Any exception
                        // here, such as a null group, null MIME type or null pair.second, is
                        // swallowed so it cannot block returning the response.
                        if (((Roster) pair.first).group.equals("client") && ((RosterFile) pair.second).mimeType.equals("text/html")) {
                            Roster roster = (Roster) pair.first;
                            Logger.log(0, null,
                                    "Loading fallback client. version: " + roster.version + "; status: "
                                    + roster.status + "; isComplete: " + roster.isComplete());
                        }
                    } catch (Throwable ignored) {
                    }
                    return response;
                }
                response = buildResponse((RosterFile) pair.second);
                try {
                    if (((Roster) pair.first).group.equals("client") && ((RosterFile) pair.second).mimeType.equals("text/html")) {
                        Roster roster = (Roster) pair.first;
                        Logger.log(0, null,
                                "Loading client. version: " + roster.version + "; status: " + roster.status
                                + "; isComplete: " + roster.isComplete());
                    }
                } catch (Throwable ignored) {
                }
                return response;
            }
        }
        return null;
    }

    /**
     * Stops every role's executor and empties every queue. The executor map is replaced, so later
     * downloads create fresh executors, while the queue map is kept. The dropped entries are no
     * longer active, so a later startDownload queues them again.
     */
    public void shutdownAll() {
        // Holding the scheduler's monitor keeps startDownload, which locks the same object, from
        // submitting a task into an executor while it is being shut down.
        DownloadScheduler scheduler = (DownloadScheduler) second;
        synchronized (scheduler) {
            for (PausableExecutor executor : scheduler.executors.values()) {
                executor.shutdownNow();
            }
            for (LinkedBlockingQueue queue : scheduler.queues.values()) {
                queue.clear();
            }
            scheduler.executors = new HashMap<>();
            scheduler.activeEntries.clear();
        }
    }

    /**
     * Handles role-level pause and resume events and ignores any other event name. A resume is
     * applied unless the current connection is the mobile type, in which case the payload must
     * also set cellular to true.
     */
    public void onRosterEvent(String event, JSONObject payload) {
        NautilusApp app = (NautilusApp) first;
        DownloadScheduler scheduler = (DownloadScheduler) second;
        try {
            // optString returns an empty string rather than null when role is absent, so pause and
            // resume then act on the empty role name.
            String role = payload.optString("role");
            if (event.equals("roster:pause:role")) {
                scheduler.pause(role);
                return;
            }
            if (event.equals("roster:resume:role")) {
                boolean allowCellular = payload.optBoolean("cellular");
                // The connection field defaults to empty here, so a missing connection type counts
                // as non-mobile and the role resumes.
                if (!app.buildNetworkInfo().optString("connection", "").equals(app.getString(R.string.connection_type_mobile))
                        || allowCellular) {
                    scheduler.resume(role);
                }
            }
        } catch (Throwable e) {
            Logger.error(1401, e);
        }
    }

    /**
     * Opens the writable database once and caches it in first; every query and save method calls
     * this, so later calls reuse the handle. If getWritableDatabase throws, first stays null and
     * the next call tries again.
     */
    public synchronized void ensureOpen() {
        if (first == null) {
            first = ((DatabaseHelper) second).getWritableDatabase();
        }
    }

    /**
     * Queries table r for the six columns readRoster needs. It returns null when the database is
     * closed, and every caller checks for that before moving the cursor.
     */
    public Cursor queryRosters(String selection, String[] args) {
        ensureOpen();
        String[] columns = {"i", "n", "g", "h", "r", "v"};
        if (((SQLiteDatabase) first).isOpen()) {
            return ((SQLiteDatabase) first).query("r", columns, selection, args, null, null, null);
        }
        return null;
    }

    public Cursor queryEntries(String selection, String[] args) {
        ensureOpen();
        // nu is selected for filtering only; readEntry does not read it.
        String[] columns = {"i", "ri", "dt", "ex", "eq", "l", "mt", "nu", "rb", "rh", "m", "ru", "h", "sg", "st", "u"};
        if (((SQLiteDatabase) first).isOpen()) {
            return ((SQLiteDatabase) first).query("e", columns, selection, args, null, null, null);
        }
        return null;
    }

    /**
     * Submits a download of the entry to the executor for its roster's role, unless the scheduler
     * already marks the entry active. Audio playing from the entry's URL is stopped first. The
     * task starts with zero progress, counters and attempts. The entry is flagged queued before
     * submission and is recorded active only if execute returns without throwing.
     */
    public void startDownload(Roster roster, RosterFile entry) {
        if (!((DownloadScheduler) second).isActive(entry.id)) {
            ((NautilusApp) first).stopIfCurrentAudio(entry.url);
            NautilusApp app = (NautilusApp) first;
            DownloadTask task = new DownloadTask();
            task.progress = 0.0F;
            task.bytesDone = 0L;
            task.bytesTotal = 0L;
            task.lastUpdate = 0L;
            task.attempts = 0;
            task.cancelled = false;
            task.app = app;
            task.roster = roster;
            task.entry = entry;
            entry.queued = true;
            DownloadScheduler scheduler = (DownloadScheduler) second;
            synchronized (scheduler) {
                try {
                    String role = roster.role;
                    // ensureExecutor supplies the role's executor when it is missing, which is the
                    // case after shutdownAll has replaced the map with an empty one.
                    scheduler.ensureExecutor(role);
                    scheduler.executors.get(role).execute(task);
                    scheduler.activeEntries.put(entry.id, 1);
                } catch (Throwable e) {
                    Logger.error(2022, e);
                }
            }
        }
    }

    /**
     * Saves each key of the group as a delete followed by an insert, so each section and key has
     * at most one row afterwards and a null value removes the key. Example: values x set to 1 and
     * y set to null delete both rows and insert only x. The keys are not written in one
     * transaction, so a failure partway leaves the earlier keys saved.
     */
    public synchronized void saveSettings(SettingsGroup group) {
        if (group.values == null) {
            return;
        }
        try {
            ensureOpen();
            Object[] keys = group.values.keySet().toArray();
            int count = keys.length;
            for (int i = 0; i < count; i++) {
                String key = (String) keys[i];
                String[] args = {group.name, key};
                ((SQLiteDatabase) first).delete("b", "s=? AND k=?", args);
                String value = (String) group.values.get(key);
                if (value != null) {
                    ContentValues values = new ContentValues();
                    values.put("s", group.name);
                    values.put("k", key);
                    values.put("v", value);
                    values.put("t", Long.valueOf(System.currentTimeMillis()));
                    ((SQLiteDatabase) first).insert("b", "s", values);
                }
            }
        } catch (Throwable e) {
            Logger.error(6016, e);
        }
    }

    /**
     * Updates or inserts a roster keyed by id, then saves each of its entries under the resulting
     * id. After an insert, the new id is read back with findRosterId and not taken from the value
     * insert returns.
     */
    public void saveRoster(Roster roster) {
        synchronized (this) {
            try {
                ensureOpen();
                // An id of -1 means unknown; looking it up by name and version makes saving an
                // already stored roster an update instead of a second insert.
                if (roster.id == -1) {
                    roster.id = findRosterId(roster.name, roster.version);
                }
                String[] args = new String[]{String.valueOf(roster.id)};
                ContentValues values = new ContentValues();
                values.put("n", roster.name);
                values.put("g", roster.group);
                values.put("h", roster.status);
                values.put("r", roster.role);
                values.put("v", roster.version);
                int id = roster.id;
                SQLiteDatabase db = (SQLiteDatabase) first;
                if (id > -1) {
                    db.update("r", values, "i=?", args);
                } else {
                    db.insert("r", "n", values);
                    roster.id = findRosterId(roster.name, roster.version);
                }
                List entries = roster.entries;
                if (entries != null) {
                    synchronized (entries) {
                        for (RosterFile entry : (List<RosterFile>) roster.entries) {
                            // Each entry takes the roster's id before saving, so the ri column and
                            // findEntryId point at this roster.
                            entry.rosterId = roster.id;
                            entry.id = saveEntry(entry);
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.error(6017, e);
            }
        }
    }

    /**
     * Updates or inserts one entry and returns its id, which stays -1 if both the lookup and the
     * read-back after insert fail. The URL is stored raw in u and decoded in nu, the form that
     * findEntryId and getEntriesForUrl search.
     */
    public synchronized int saveEntry(RosterFile entry) {
        try {
            ensureOpen();
            if (entry.id == -1) {
                entry.id = findEntryId(entry.rosterId, entry.url);
            }
            ContentValues values = new ContentValues();
            values.put("ri", Integer.valueOf(entry.rosterId));
            values.put("u", entry.url);
            values.put("eq", entry.equivalence);
            values.put("mt", entry.mimeType);
            values.put("ex", entry.extension);
            values.put("l", entry.bytes);
            values.put("rb", entry.requestBody);
            values.put("m", entry.requestMethod);
            values.put("ru", entry.requestUrl);
            values.put("nu", URLDecoder.decode(entry.url, "UTF-8"));
            if (entry.requestHeaders != null) {
                // Header maps are stored as JSON objects, the format readEntry passes to
                // parseHeaders. A null map leaves the column out of the values, so an update keeps
                // the old value and an insert stores null.
                values.put("rh", new JSONObject(entry.requestHeaders).toString());
            }
            values.put("sg", entry.digest);
            values.put("dt", Utils.formatDate(entry.timestamp));
            values.put("st", entry.responseCode);
            if (entry.responseHeaders != null) {
                values.put("h", new JSONObject(entry.responseHeaders).toString());
            }
            int id = entry.id;
            if (id > -1) {
                String[] args = {String.valueOf(id)};
                ((SQLiteDatabase) first).update("e", values, "i=?", args);
            } else {
                ((SQLiteDatabase) first).insert("e", "u", values);
                // The new id is read back by roster id and decoded URL, the same key used for the
                // lookup before the insert.
                entry.id = findEntryId(entry.rosterId, entry.url);
            }
        } catch (Throwable e) {
            Logger.error(6018, e);
        }
        return entry.id;
    }

    /**
     * Stores only kind; first and second start null and are assigned by the caller, except that
     * ensureOpen fills first from second.
     */
    public StoreHelper(int kind, boolean unused) {
        this.kind = kind;
    }
}
