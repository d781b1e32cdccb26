/*
 * Fetches one cached entry over HTTP and stores it as an encrypted file, making up to three
 * attempts. run drives the retries and always releases the entry in the scheduler. download makes
 * one attempt: it fills the entry from the response, streams the body through the entry's
 * encrypting stream into a partial file, and renames that file into place only after the whole
 * body has arrived. The progress fields are updated after each buffer, and cancelled is checked
 * between reads.
 */
package unnamed;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Downloads one roster entry (queued by StoreHelper.startDownload): requests the entry's URL with
 * its stored method, headers and body, reads the response into the entry, writes the body
 * encrypted (RosterFile.openOutputStream) to the partial file, renames it to the complete file and
 * saves the entry. Failed attempts are retried; the entry is released in the scheduler at the end.
 */
public final class DownloadTask implements Runnable {
    /**
     * With 3 attempts, a task waits 1 s after the first failure and 2 s after the second, and
     * gives up after the third.
     */
    private static final int MAX_ATTEMPTS = 3;

    public float progress;
    public long bytesDone;
    public long bytesTotal;
    public long lastUpdate;
    public int attempts;
    public boolean cancelled;
    public NautilusApp app;
    public Roster roster;
    public RosterFile entry;

    @Override
    public void run() {
        try {
            // A worker interrupted while it waited on a paused executor (shutdownNow) still runs
            // the task it took, which then ends here.
            while (!cancelled && !Thread.currentThread().isInterrupted() && attempts < MAX_ATTEMPTS) {
                attempts++;
                try {
                    download();
                    // A normal return ends the loop; that includes a non-2xx status, which
                    // download saves and returns from without throwing, so it is never retried.
                    break;
                } catch (InterruptedException e) {
                    // Setting cancelled stops the loop at its next check, so no further attempt is
                    // made.
                    cancelled = true;
                } catch (Throwable e) {
                    Logger.error(2041, e);
                    // There is no sleep after the last failure, so the entry is released at once.
                    if (attempts < MAX_ATTEMPTS) {
                        Thread.sleep(1000L * attempts);
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt during the back-off sleep lands here and also ends the task.
            cancelled = true;
        } finally {
            // Runs on success, on cancellation and after the attempts are used up, so isActive
            // turns false for this entry in every case.
            entry.queued = false;
            ((DownloadScheduler) app.httpCache.second).finished(entry.id);
        }
    }

    private void download() throws Exception {
        // A stored request URL and method take precedence; without them the entry's url is fetched
        // with GET.
        String address = entry.requestUrl != null ? entry.requestUrl : entry.url;
        String method = entry.requestMethod != null ? entry.requestMethod : "GET";
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        OutputStream out = null;
        InputStream in = null;
        File partial = null;
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", app.userAgent());
            // The map is raw. A List value adds one header per item (key X with [a, b] sends X: a
            // and X: b), other non-null values add one header, and null values add none. A
            // non-String key fails the cast, and that attempt counts as a failure and is retried.
            Map headers = entry.requestHeaders;
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    Object value = headers.get(key);
                    if (value instanceof List) {
                        for (Object item : (List) value) {
                            connection.addRequestProperty((String) key, String.valueOf(item));
                        }
                    } else if (value != null) {
                        connection.addRequestProperty((String) key, String.valueOf(value));
                    }
                }
            }
            // A body is sent only for methods other than GET and HEAD, encoded as UTF-8.
            if (entry.requestBody != null && !method.equals("GET") && !method.equals("HEAD")) {
                connection.setDoOutput(true);
                OutputStream body = connection.getOutputStream();
                try {
                    body.write(entry.requestBody.getBytes("UTF-8"));
                } finally {
                    AppPreferences.closeOutput(body);
                }
            }

            // The response decides the digest, and so the file names, key and IV.
            entry.digest = null;
            entry.extension = null;
            entry.readResponse(connection);
            // Key, IV and file references are reset after the response is read, so nothing from an
            // earlier download of this entry carries over.
            entry.secretKey = null;
            entry.iv = null;
            entry.partialFile = null;
            entry.completeFile = null;
            int status = entry.responseCode;
            if (status < 200 || status >= 300) {
                // Nothing to store; the status is kept so the client can see it.
                app.database.saveEntry(entry);
                return;
            }

            File dir = entry.getCacheDir();
            boolean audio = entry.isAudio();
            // Example: digest d and id 7 give the partial file d-7.x and the complete file d for
            // non-audio entries, and d-7.x1 and d.1 for audio. Partial names differ per entry id,
            // while complete names depend only on the digest.
            partial = new File(dir, entry.digest + "-" + entry.id + (audio ? ".x1" : ".x"));
            File complete = new File(dir, audio ? entry.digest + ".1" : entry.digest);
            // getContentLength returns -1 when the length is unknown, and that keeps progress at 0
            // below.
            bytesTotal = connection.getContentLength();
            bytesDone = 0L;
            in = connection.getInputStream();
            out = entry.openOutputStream(partial, false);
            if (out == null) {
                throw new IllegalStateException("No output stream for " + partial);
            }
            byte[] buffer = new byte[16384];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked before each write, so a cancel takes effect within one 16 KiB buffer.
                // The InterruptedException reaches run, which then stops retrying.
                if (cancelled || Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("Download cancelled: " + entry.url);
                }
                out.write(buffer, 0, count);
                bytesDone += count;
                progress = bytesTotal > 0 ? (float) bytesDone / bytesTotal : 0.0F;
                lastUpdate = System.currentTimeMillis();
            }
            // Closed before the rename so that the cipher's final bytes are in the file. out is
            // nulled so that the finally block does not close it again.
            out.close();
            out = null;
            if (complete.exists()) {
                // An older complete file for the same digest is replaced.
                complete.delete();
            }
            if (!partial.renameTo(complete)) {
                throw new IllegalStateException("Cannot rename " + partial + " to " + complete);
            }
            // Marks the partial file as used up. Any exit before this point deletes the partial
            // file in the finally block.
            partial = null;
            if (entry.bytes == null) {
                // A size already set on the entry is kept; otherwise the number of bytes received
                // is stored, cast to int.
                entry.bytes = (int) bytesDone;
            }
            entry.completeFile = complete;
            app.database.saveEntry(entry);
            updateRoster();
        } finally {
            AppPreferences.closeOutput(out);
            AppPreferences.closeQuietly(in);
            AppPreferences.disconnect(connection);
            if (partial != null && partial.exists()) {
                partial.delete();
            }
        }
    }

    /** Marks the roster complete once every entry has its file. */
    private void updateRoster() {
        // The roster is saved only when its status changes to complete, so later entries that
        // finish for an already complete roster do not write it again.
        if (roster != null && roster.entries != null && roster.isComplete() && !"complete".equals(roster.status)) {
            roster.status = "complete";
            app.database.saveRoster(roster);
        }
    }
}
