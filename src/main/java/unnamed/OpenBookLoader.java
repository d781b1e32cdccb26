/*
 * Loads a book's JSON manifest, taken from the HTTP cache first and from the network otherwise,
 * into spine parts, table-of-contents entries, creators and access fields. It then gives each part
 * a running start offset and sums the total duration. On the main thread the constructor hands the
 * work to the bridge's message executor, so the fields may still be empty just after construction
 * there; on any other thread it loads inline. parseOpenBookStream serves both the manifest load
 * and fetchPossessionFromServer, and any failure in it sets fetchError. isExpired and isReady gate
 * use of the loaded book, and dispatchPosition turns a playback offset into a ReadingPosition
 * message for the task runner.
 */
package unnamed;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceResponse;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenBookLoader {
    /**
     * Every failed fetch or parse path below sets this field, and nothing here clears it, so a
     * failed possession parse later also lands here.
     */
    public LoadError fetchError;
    public String baseUrl, accessMessage, bonafides, bankScope;
    public String url, format, title;
    /**
     * Created only for audiobooks and stays null for other formats.
     */
    public ArrayList creators;
    /**
     * totalDuration is the sum of the part durations after a load. startTime is the start of the
     * current playback session in seconds, and 0 when no session is open.
     */
    public long startTime, totalDuration;
    /**
     * Starts as whether the manifest came from the cache; the roster check at the end of
     * loadOpenBook can then turn it false.
     */
    public boolean downloaded;
    public Date expiryDate;
    public final NautilusApp app;
    /**
     * spineItems holds PlaylistPart objects in spine order, and tocEntries holds TocEntry objects
     * in manifest order.
     */
    public final ArrayList spineItems, tocEntries;
    /**
     * dispatchPosition reads this as an index into spineItems, so it must point at an existing
     * part.
     */
    public int currentSpineIndex;

    public OpenBookLoader(String baseUrl, String url) {
        this.totalDuration = 0;
        this.startTime = 0;
        this.downloaded = false;
        this.expiryDate = null;
        this.spineItems = new ArrayList();
        this.tocEntries = new ArrayList();
        this.url = url;
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        } else {
            Uri uri = Uri.parse(this.url);
            this.baseUrl = uri.getScheme() + "://" + uri.getHost() + "/";
        }
        this.app = NautilusApp.instance;
        if (Looper.getMainLooper().isCurrentThread()) {
            this.app.platformBridge.messageExecutor.execute(new TargetRunnable(27, this));
        } else {
            loadOpenBook();
        }
    }

    public final ReadingPosition loadLocalPosition() {
        // Only the first settings record stored for the bank scope is used.
        List records = this.app.database.getSettings(this.bankScope, "possession:position");
        if (records == null || records.size() <= 0) {
            return null;
        }
        SettingsGroup record = (SettingsGroup) records.get(0);
        // Fields are zeroed first, so a record that lacks the key or holds unreadable JSON still
        // yields a zero position. Null is returned only when there are no records.
        ReadingPosition readingPosition = new ReadingPosition();
        readingPosition.lastSyncTime = 0;
        readingPosition.sessionStart = 0;
        readingPosition.titleProgress = 0.0f;
        readingPosition.partProgress = 0.0f;
        readingPosition.chapterProgress = 0.0f;
        readingPosition.chapterIndex = 0;
        if (record != null) {
            try {
                if (record.values.containsKey("possession:position")) {
                    readingPosition.readJson(new JSONObject((String) record.values.get("possession:position")));
                }
            } catch (Throwable th) {
                Logger.error(2024, th);
            }
        }
        return readingPosition;
    }

    public final void loadOpenBook() {
        ArrayList arrayList = this.spineItems;
        NautilusApp nautilusApp = this.app;
        JSONObject jSONObject = null;
        // The cached copy is tried first, and the network is used only when that gives no parsed
        // JSON.
        WebResourceResponse cachedResponse = nautilusApp.httpCache.interceptRequest(this.url);
        if (cachedResponse != null) {
            jSONObject = parseOpenBookStream(cachedResponse.getData());
        }
        // fetchError is non-null here if parsing the cached response failed, or if it was already
        // set before this call.
        if (this.fetchError != null) {
            Logger.warn(2031, null, "Error reading downloaded openbook.");
        }
        this.downloaded = jSONObject != null;
        if (jSONObject == null) {
            // Without a connection or a URL no request is made, and fetchError gets code 0 with a
            // message that records the connection state.
            if (!nautilusApp.isNetworkConnected() || TextUtils.isEmpty(this.url)) {
                String message = "Unable to fetch openbook. connected: " + nautilusApp.isNetworkConnected();
                Logger.warn(2031, null, message);
                this.fetchError = new LoadError(0, "fetching openbook.json", new Exception(message));
            } else {
                HttpURLConnection httpURLConnection = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(this.url).openConnection();
                    // Connecting and reading each give up after 15 seconds, and the error lands in
                    // the catch below with code 0.
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    // Only a 200 response is parsed. Any other code is stored in fetchError with
                    // no cause.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        jSONObject = parseOpenBookStream(httpURLConnection.getInputStream());
                    } else {
                        String message = "Error fetching openbook.  response: " + responseCode + "; url: " + this.url;
                        this.fetchError = new LoadError(responseCode, "fetching openbook.json", null);
                        Logger.warn(2011, null, message);
                    }
                } catch (Throwable th) {
                    this.fetchError = new LoadError(0, "fetching openbook.json", th);
                    Logger.error(2011, th);
                } finally {
                    // Runs on the success path, the non-200 path and the error path.
                    AppPreferences.disconnect(httpURLConnection);
                }
            }
        }
        if (jSONObject != null) {
            try {
                // optString gives an empty string for a missing key. baseUrl and url replace the
                // constructor's values only when the manifest names them.
                this.accessMessage = jSONObject.optString("-odread-msg-access");
                this.bonafides = jSONObject.optString("-odread-bonafides-d");
                if (jSONObject.has("baseUrl")) {
                    this.baseUrl = jSONObject.getString("baseUrl");
                }
                if (jSONObject.has("url")) {
                    this.url = jSONObject.getString("url");
                }
                if (jSONObject.has("expDate")) {
                    this.expiryDate = new Date(jSONObject.getLong("expDate"));
                }
                this.bankScope = jSONObject.optString("-odread-bank-scope");
                this.format = jSONObject.optString("rendition-format");
                // A missing spine array throws into the outer catch, which skips the title, the
                // TOC and the creators, though format is already set.
                JSONArray spineArray = jSONObject.getJSONArray("spine");
                for (int i = 0; i < spineArray.length(); i++) {
                    JSONObject spineJson = spineArray.getJSONObject(i);
                    PlaylistPart playlistPart = new PlaylistPart();
                    if (spineJson != null) {
                        playlistPart.spinePosition = spineJson.optInt("-odread-spine-position");
                        // The value is scaled by 1000 and truncated to an int, so 12.3456 becomes
                        // 12345.
                        playlistPart.duration = (int) (spineJson.optDouble("audio-duration", 0.0) * 1000.0);
                        playlistPart.path = spineJson.optString("path");
                        playlistPart.originalPath = spineJson.optString("-odread-original-path");
                    }
                    arrayList.add(playlistPart);
                }
                if (jSONObject.has("title") && !jSONObject.isNull("title")) {
                    this.title = jSONObject.getJSONObject("title").optString("main");
                }
                // The TOC and the creators are read only for audiobooks, each in its own try, so a
                // TOC error still lets the creators load.
                if (isAudiobook()) {
                    try {
                        if (jSONObject.has("nav") && !jSONObject.isNull("nav")) {
                            JSONArray tocArray = jSONObject.optJSONObject("nav").getJSONArray("toc");
                            for (int i = 0; i < tocArray.length(); i++) {
                                // Each TOC entry is matched to the first spine part whose original
                                // path equals its path. On a match it takes that part's spine
                                // position and working path; an unmatched entry keeps what its
                                // constructor set.
                                TocEntry tocEntry = new TocEntry(tocArray.getJSONObject(i));
                                String tocPath = tocEntry.path;
                                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                                    PlaylistPart playlistPart = (PlaylistPart) arrayList.get(i2);
                                    if (playlistPart.originalPath.equals(tocPath)) {
                                        tocEntry.spinePosition = playlistPart.spinePosition;
                                        tocEntry.path = playlistPart.path;
                                        break;
                                    }
                                }
                                this.tocEntries.add(tocEntry);
                            }
                        }
                    } catch (Throwable th) {
                        Logger.error(2020, th);
                    }
                    this.creators = new ArrayList();
                    try {
                        if (jSONObject.has("creator") && !jSONObject.isNull("creator")) {
                            JSONArray creatorArray = jSONObject.getJSONArray("creator");
                            for (int i = 0; i < creatorArray.length(); i++) {
                                JSONObject creatorJson = creatorArray.getJSONObject(i);
                                Creator creator = new Creator();
                                if (creatorJson != null) {
                                    creator.name = creatorJson.optString("name");
                                }
                                this.creators.add(creator);
                            }
                        }
                    } catch (Throwable th2) {
                        Logger.error(2021, th2);
                    }
                }
            } catch (Throwable th3) {
                Logger.error(2009, th3);
            }
            // Start offsets are running sums of the durations and are computed even when parsing
            // stopped early. For example, durations 3000, 5000 and 2000 give starts 0, 3000 and
            // 8000 and a totalDuration of 10000.
            if (arrayList != null) {
                int j = 0;
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    PlaylistPart playlistPart = (PlaylistPart) arrayList.get(i);
                    playlistPart.startOffset = j;
                    j += playlistPart.duration;
                }
                this.totalDuration = j;
            }
            // For a cached manifest, the download state comes from the roster found for the full
            // URL of the last spine part. No roster means not downloaded, and an error here leaves
            // downloaded true.
            if (this.downloaded) {
                try {
                    Pair downloadPair = this.app.clientStore.findEntry(this.baseUrl + ((PlaylistPart) arrayList.get(arrayList.size() - 1)).path);
                    if (downloadPair != null) {
                        Roster roster = (Roster) downloadPair.first;
                        roster.entries = this.app.database.getEntries(roster.id);
                        this.downloaded = roster.isComplete();
                    } else {
                        this.downloaded = false;
                    }
                } catch (Throwable th4) {
                    Logger.error(2023, th4);
                }
            }
        }
    }

    public final ReadingPosition fetchPossessionFromServer() {
        // When offline, this returns null without making a request.
        if (!this.app.isNetworkConnected()) {
            return null;
        }
        ReadingPosition readingPosition = null;
        HttpURLConnection httpURLConnection = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(this.baseUrl);
            // The possession path is appended directly, so a baseUrl ending in a slash, as the
            // constructor's fallback produces, gives a well-formed URL.
            sb.append("_d/possession");
            httpURLConnection = (HttpURLConnection) new URL(sb.toString()).openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Parsing goes through parseOpenBookStream, so a bad response body also sets
                // fetchError. The result is null for a non-200 response, for a missing or null
                // position, or on failure; otherwise it is tagged with bankScope.
                JSONObject response = parseOpenBookStream(httpURLConnection.getInputStream());
                if (response != null && response.has("position") && !response.isNull("position")) {
                    readingPosition = new ReadingPosition(response.getJSONObject("position"));
                    readingPosition.scope = this.bankScope;
                }
            }
            return readingPosition;
        } catch (Throwable th) {
            Logger.error(2010, th);
            return readingPosition;
        } finally {
            AppPreferences.disconnect(httpURLConnection);
        }
    }

    public final JSONObject parseOpenBookStream(InputStream inputStream) {
        if (inputStream == null) {
            // A null stream returns null without touching fetchError.
            return null;
        }
        BufferedReader bufferedReader = null;
        String str = null;
        JSONObject jSONObject = null;
        try {
            // Lines are joined with no separator between them, which JSON tolerates because it
            // needs no line breaks between tokens.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            str = sb.toString();
            jSONObject = new JSONObject(str);
        } catch (Throwable th) {
            // On failure this returns null after logging. The snippet is cut to 149 characters, so
            // a 400-character body logs its first 149 characters followed by "...".
            this.fetchError = new LoadError(0, "Error reading openbook input stream", th);
            Logger.error(2012, th);
            try {
                if (!TextUtils.isEmpty(str)) {
                    if (str.length() > 150) {
                        str = str.substring(0, 149);
                    }
                    StringBuilder sb3 = new StringBuilder("Response snippet: ");
                    sb3.append(str);
                    sb3.append("...");
                    Logger.warn(2012, null, sb3.toString());
                }
            } catch (Throwable th2) {
                Logger.error(2028, th2);
            }
        } finally {
            // Closing the reader also closes the wrapped stream, and errors from close are
            // ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable unused) {
                }
            }
        }
        return jSONObject;
    }

    /**
     * Returns the index of the last entry for the spine part whose offset is at most offset, or -1 if
     * there is none. This relies on each part's entries being in ascending offset order. At the
     * first entry beyond offset it returns the preceding index.
     */
    public final int findTocIndex(int spinePosition, long offset) {
        // Example: with entries [part 1 at 0, part 2 at 0, part 2 at 4000, part 2 at 9000], spine
        // position 2 and offset 6000, index 3 exceeds the offset and 2 is returned. Entries of
        // other parts are passed over.
        int found = -1;
        for (int index = 0; index < this.tocEntries.size(); index++) {
            TocEntry tocEntry = (TocEntry) this.tocEntries.get(index);
            if (tocEntry.spinePosition == spinePosition) {
                if (tocEntry.offset <= offset) {
                    found = index;
                } else {
                    return index - 1;
                }
            }
        }
        return found;
    }

    public final boolean isAudiobook() {
        String str = this.format;
        return str != null && str.equalsIgnoreCase("audiobook");
    }

    public final boolean isExpired() {
        // With no expiry from the manifest, the current title's expiry is used when its openbook
        // URI equals this URL. Once expiryDate is set, this lookup is skipped.
        if (this.expiryDate == null) {
            NautilusApp nautilusApp = this.app;
            try {
                String str2 = this.url;
                TitleMetadata currentTitle = nautilusApp.currentTitle;
                if (currentTitle != null && str2.equals(currentTitle.openbookUri)) {
                    this.expiryDate = nautilusApp.currentTitle.expireDate;
                }
            } catch (Throwable th) {
                Logger.error(2013, th);
            }
        }
        Date date = this.expiryDate;
        // A date at or before the epoch counts as never expiring.
        return date != null && date.getTime() > 0 && this.expiryDate.getTime() < System.currentTimeMillis();
    }

    public final boolean isReady() {
        boolean z = false;
        // The book is ready when a load gave it a base URL and a format, it is not expired, and
        // either downloaded is set or there is a network connection.
        if (this.baseUrl != null && this.format != null && !isExpired() && (this.downloaded || this.app.isNetworkConnected())) {
            z = true;
        }
        if (!z) {
            // If building the status fails, str stays empty and the warning below is logged with
            // an empty message.
            String str = "";
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("openbook status. url null: ");
                sb.append(this.baseUrl == null);
                sb.append("; format null: ");
                sb.append(this.format == null);
                sb.append("; expired: ");
                sb.append(isExpired());
                sb.append("; downloaded: ");
                sb.append(this.downloaded);
                sb.append("; connected: ");
                sb.append(this.app.isNetworkConnected());
                str = sb.toString();
                FirebaseCrashlytics analytics = FirebaseCrashlytics.getInstance();
                analytics.setCustomKey("openbook status", str);
            } catch (Throwable th) {
                Logger.error(2030, th);
            }
            Logger.warn(2030, null, str);
        }
        return z;
    }

    public final void dispatchPosition(long position, boolean playing, boolean seeking) {
        // Positions of zero or less are ignored entirely, including the startTime bookkeeping.
        if (position > 0) {
            // The chapter is looked up within the current part only, and is -1 when no TOC entry
            // there precedes the position.
            int chapterIndex = findTocIndex(this.currentSpineIndex, position);
            long nowSeconds = System.currentTimeMillis() / 1000;
            // The session start is kept across calls while playing, and it is cleared after any call
            // while not playing.
            if (playing && this.startTime == 0) {
                this.startTime = nowSeconds;
            }
            // This throws if currentSpineIndex does not point at an existing part.
            PlaylistPart playlistPart = (PlaylistPart) this.spineItems.get(this.currentSpineIndex);
            ReadingPosition readingPosition = new ReadingPosition();
            readingPosition.lastSyncTime = 0;
            readingPosition.titleProgress = 0.0f;
            readingPosition.partProgress = 0.0f;
            readingPosition.chapterProgress = 0.0f;
            readingPosition.chapterIndex = chapterIndex;
            readingPosition.scope = this.bankScope;
            readingPosition.baseUrl = this.baseUrl;
            readingPosition.spinePosition = playlistPart.spinePosition;
            readingPosition.offset = position;
            readingPosition.partDuration = playlistPart.duration;
            readingPosition.partStart = playlistPart.startOffset;
            readingPosition.totalDuration = this.totalDuration;
            readingPosition.sessionStart = this.startTime;
            readingPosition.timestamp = nowSeconds;
            Message message = new Message();
            message.obj = readingPosition;
            message.arg1 = (playing || seeking) ? 0 : 1;
            this.app.taskRunner.dispatchMessage(message);
            // startTime is cleared only after the record is built, so the call that pauses still
            // reports the session start. For example, playing calls at 1000 and 1030 seconds and
            // then a paused call at 1060 all carry 1000, and the next playing call opens a new
            // session.
            if (!playing) {
                this.startTime = 0;
            }
        }
    }
}
