/*
 * Records one cached HTTP response: request and response metadata, filled from an
 * HttpURLConnection by readResponse or from JSON by fromJson, plus a digest. The digest names the
 * files, picks their shard directory and seeds the AES key and IV, so the file lookups, stream
 * openers and wipe all need it to be set. hasPartialFile and hasCompleteFile find and cache the
 * files on disk. openInputStream and openOutputStream wrap them in cipher streams chosen by
 * extension and file suffix, and wipe removes the database row and, when no other entry shares the
 * digest, the files.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public final class RosterFile {

    /**
     * Stays -1 until it is assigned; it is part of the partial file's name and is the key wipe
     * deletes the row by.
     */
    public int id = -1;
    /**
     * Drives everything on disk: the file names, the two-character shard directory, and the key
     * and IV derived from it.
     */
    public String digest;
    public String url;
    public String mimeType;
    /**
     * Set from Content-Length only when that value is positive, so it stays null when the server
     * sends none.
     */
    public Integer bytes;
    public String equivalence;
    public Map requestHeaders;
    public String requestUrl;
    public String requestBody;
    public String requestMethod;
    /**
     * After readResponse this is a case-insensitive TreeMap, so a lookup such as Content-Type
     * matches any header casing.
     */
    public Map responseHeaders;
    public Integer responseCode;
    public Date timestamp;
    public int rosterId;
    public boolean queued;
    /**
     * iv and secretKey are derived once from digest and then reused, so later changes to digest
     * don't affect them.
     */
    public IvParameterSpec iv;
    public SecretKeySpec secretKey;
    public String extension;
    public File partialFile;
    public File completeFile;

    /**
     * Returns null for null input. Values are first read as lists; if that parse fails, as for
     * {"Accept":"x"}, each single value is wrapped, giving Accept mapped to [x]. If both parses
     * fail, the error is logged and an empty map is returned.
     */
    public static Map parseHeaders(String header) {
        Map headerMap = null;
        if (header != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            try {
                Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
                headerMap = gson.fromJson(header, type);
            } catch (Throwable t) {
                try {
                    // Fall back to single-valued headers and wrap each value in a list
                    headerMap = new HashMap();
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    Map map = gson.fromJson(header, type);
                    if (map != null) {
                        int length = map.size();
                        Object[] keys = map.keySet().toArray();
                        for (int i = 0; i < length; i++) {
                            Object key = keys[i];
                            if (key != null) {
                                List values = new ArrayList();
                                values.add((String) map.get(key));
                                headerMap.put((String) key, values);
                            }
                        }
                    }
                } catch (Throwable t2) {
                    Logger.error(2007, t2);
                }
            }
        }
        return headerMap;
    }

    public RosterFile() {
        this.timestamp = new Date();
    }

    /**
     * url must be set beforehand for the extension fallback; getResponseCode may block on the
     * network and throws IOException when it fails.
     */
    public final void readResponse(HttpURLConnection connection) throws IOException {
        this.requestMethod = connection.getRequestMethod();
        this.responseCode = connection.getResponseCode();
        this.responseHeaders = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        Map fields = connection.getHeaderFields();
        Object[] keys = fields.keySet().toArray();
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            Object key = keys[i];
            // HttpURLConnection lists the status line under a null key, which is left out of the
            // map.
            if (key != null) {
                this.responseHeaders.put((String) key, (List) fields.get(key));
            }
        }
        timestamp = new Date();
        int contentLength = connection.getContentLength();
        if (contentLength > 0) {
            this.bytes = contentLength;
        }

        if (this.responseHeaders.containsKey("Content-Type")) {
            this.mimeType = (String) ((List) this.responseHeaders.get("Content-Type")).get(0);
            // Parameters are dropped, so text/html; charset=utf-8 becomes text/html.
            if (this.mimeType.contains(";")) {
                this.mimeType = this.mimeType.substring(0, this.mimeType.indexOf(";"));
            }
        }

        // A 410 Gone response gets the fixed digest 410 and the extension unknown and skips the
        // rest, so all such entries share one set of file names.
        if (this.responseCode.intValue() == HttpURLConnection.HTTP_GONE) {
            this.digest = "410";
            this.extension = "unknown";
            return;
        }

        List etags = null;
        // The digest comes from X-OD-Digest, then X-CFHash, then ETag, in that priority, and only
        // their first value is used.
        if (this.responseHeaders.containsKey("X-OD-Digest")) {
            etags = (List) this.responseHeaders.get("X-OD-Digest");
        } else {
            if (this.responseHeaders.containsKey("X-CFHash")) {
                etags = (List) this.responseHeaders.get("X-CFHash");
            } else {
                if (this.responseHeaders.containsKey("ETag")) {
                    etags = (List) this.responseHeaders.get("ETag");
                }
            }
        }
        if (etags != null && etags.size() > 0) {
            // Non-word characters are stripped, turning a quoted ETag such as "ab-12" into ab12.
            this.digest = ((String) etags.get(0)).replaceAll("(\\W+)", "");
        }

        if (this.digest == null) {
            // When none of those headers is present, a random UUID gives the files a name that no
            // other response produces.
            this.digest = UUID.randomUUID().toString();
        }

        if (this.mimeType != null) {
            this.extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.mimeType);
        }

        if (this.extension == null) {
            // With no MIME mapping, the extension is whatever follows the last dot of the URL once
            // the query is removed, so .../track.mp3?x=1 gives mp3. A null url is caught here and
            // ends as unknown.
            try {
                String path = this.url;
                if (path.contains("?")) {
                    path = path.substring(0, path.indexOf("?"));
                }
                if (path.contains(".")) {
                    this.extension = path.substring(path.lastIndexOf(".") + 1);
                }
            } catch (Throwable ignored) {
            }
        }

        if (this.extension == null) {
            this.extension = "unknown";
        }
    }

    /**
     * Absent strings become null, but a missing bytes becomes 0, because optInt defaults to zero.
     * Errors are logged, and fields read before the failure are kept.
     */
    public final void fromJson(JSONObject json) {
        try {
            this.url = json.optString("url", null);
            this.mimeType = json.optString("mimeType", null);
            this.bytes = Integer.valueOf(json.optInt("bytes"));
            this.equivalence = json.optString("equivalence", null);
            if (json.has("request")) {
                JSONObject req = json.getJSONObject("request");
                // The headers value is read as a string and handed to parseHeaders, which accepts
                // either list values or single values.
                this.requestHeaders = parseHeaders(req.optString("headers", null));
                this.requestUrl = req.optString("url", null);
                this.requestBody = req.optString("body", null);
                this.requestMethod = req.optString("method", null);
            }
        } catch (Throwable t) {
            Logger.error(2005, t);
        }
    }

    /**
     * Looks first in the internal shard directory. Only when that file is missing does it search
     * the external Documents directories, from last to first, under Responses/<first two chars of
     * name>/name. When neither exists it returns the internal path, so callers must check
     * exists().
     */
    public final File findCacheFile(String name) {
        File file = null;
        File cacheDir = getCacheDir();
        if (cacheDir != null) {
            file = new File(cacheDir, name);
        }
        if (!file.exists()) {
            File extDir = null;
            File[] dirs = NautilusApp.instance.clientStore.app.getExternalFilesDirs(Environment.DIRECTORY_DOCUMENTS);
            if (dirs != null) {
                for (int i = dirs.length - 1; i >= 0; i--) {
                    File dir = dirs[i];
                    if (dir != null && dir.canWrite()) {
                        File candidate = new File(dir, "Responses/" + name.substring(0, 2) + "/" + name);
                        if (candidate.exists()) {
                            extDir = candidate;
                            break;
                        }
                    }
                }
            }
            if (extDir != null && extDir.exists()) {
                file = extDir;
            }
        }
        return file;
    }

    /**
     * Returns null without a digest. Otherwise it returns the shard named by the digest's first
     * two characters, creating it if missing; digest ab12 gives <cacheDir>/ab.
     */
    public final File getCacheDir() {
        File cacheDir = null;
        if (this.digest != null) {
            cacheDir = NautilusApp.instance.clientStore.cacheDir();
            File shardDir = new File(cacheDir, this.digest.substring(0, 2));
            if (!shardDir.exists()) {
                shardDir.mkdirs();
            }
            cacheDir = shardDir;
        }
        return cacheDir;
    }

    /**
     * Audio files are read as plain bytes unless the name ends in .1 or .x1, in which case AES/CTR
     * decrypts them; every non-audio file is decrypted with AES/CBC and PKCS5 padding. On any
     * failure, including a missing file, it prints the stack trace and returns null.
     */
    public final InputStream openInputStream(File file) {
        try {
            if (isAudio()) {
                if (file.getName().endsWith(".1") || file.getName().endsWith(".x1")) {
                    this.initKey();
                    this.initIv();
                    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, this.secretKey, this.iv);
                    return new CipherInputStream(new FileInputStream(file), cipher);
                }
                return new FileInputStream(file);
            } else {
                this.initKey();
                this.initIv();
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, this.secretKey, this.iv);
                return new CipherInputStream(new FileInputStream(file), cipher);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Joins each header's values with commas, so Cache-Control [no-cache, private] becomes
     * no-cache,private, and drops Content-Encoding and Transfer-Encoding. A bad entry is skipped,
     * and a null responseHeaders yields an empty map.
     */
    public final HashMap flattenHeaders() {
        HashMap map = new HashMap();
        try {
            int length = this.responseHeaders.size();
            Object[] keys = this.responseHeaders.keySet().toArray();
            for (int i = 0; i < length; i++) {
                try {
                    String key = (String) keys[i];
                    if (!key.equalsIgnoreCase("content-encoding") && !key.equalsIgnoreCase("transfer-encoding")) {
                        map.put(key, TextUtils.join(",", (Iterable) this.responseHeaders.get(key)));
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable t) {
        }

        return map;
    }

    // IV: 16 bytes of the digest starting at index 3, the digest repeated until long enough
    public final void initIv() {
        // Example: digest 410 doubles to the 24 characters 410410410410410410410410, and
        // characters 3 to 18 give the IV text 4104104104104104.
        if (this.iv == null) {
            String src = this.digest;
            while (src.length() < 20) {
                src += src;
            }
            // getBytes uses the default charset; a digest of ASCII characters gives exactly 16
            // bytes, the AES block size.
            byte[] ivBytes = src.substring(3, 19).getBytes();
            this.iv = new IvParameterSpec(ivBytes);
        }
    }

    // Key: first 16 characters of the reversed, upper-cased digest
    public final void initKey() {
        if (this.secretKey == null) {
            // Example: digest 410 reverses to 014 and doubles to 24 characters; the first 16,
            // 0140140140140140, become a 128-bit AES key.
            String rev = new StringBuilder(this.digest.toUpperCase(Locale.US)).reverse().toString();
            while (rev.length() < 17) {
                rev += rev;
            }
            String key = rev.substring(0, 16);
            this.secretKey = new SecretKeySpec(key.getBytes(), "AES");
        }
    }

    /**
     * Chooses the stream by the same audio and suffix rules as openInputStream. Encrypted audio
     * goes through EncryptedOutputStream with the raw key bytes and IV, other audio is written
     * plainly, and everything else goes through an EncryptingFileStream over a RandomAccessFile.
     */
    public final OutputStream openOutputStream(File file, boolean append) throws IOException {
        if (isAudio()) {
            if (file.getName().endsWith(".1") || file.getName().endsWith(".x1")) {
                this.initKey();
                this.initIv();
                return new EncryptedOutputStream(file, this.secretKey.getEncoded(), this.iv, append);
            }
            return new FileOutputStream(file, append);
        } else {
            this.initKey();
            this.initIv();
            SecretKeySpec key = this.secretKey;
            IvParameterSpec ivSpec = this.iv;
            EncryptingFileStream stream = new EncryptingFileStream();
            stream.singleByte = new byte[1];
            // Without append the old file is deleted, so the length check below sees 0 and
            // encryption starts fresh.
            if (!append) {
                file.delete();
            }
            RandomAccessFile raf = stream.file = new RandomAccessFile(file, "rw");
            stream.writable = true;
            stream.key = key;
            try {
                Cipher cipher = stream.cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                long length = raf.length();
                // The file must hold whole 16-byte blocks; a 20-byte file, for example, is
                // rejected after it is closed.
                if (length % 16L != 0L) {
                    raf.close();
                    throw new IllegalArgumentException("Invalid file length (not a multiple of block size)");
                }
                // An empty file gets a cipher initialized for encryption with the derived IV
                // straight away.
                if (length == 0L) {
                    cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                    return stream;
                }
                // Lengths of 16 and 32 are rejected. From 48 bytes on, the stream is returned with
                // appendToExisting set and its cipher not yet initialized here.
                if (length <= 32L) {
                    raf.close();
                    throw new IllegalArgumentException("Invalid file length (need 2 blocks for iv and data)");
                }
                stream.appendToExisting = true;
                return stream;
            } catch (InvalidKeyException e) {
                Logger.log(e.getMessage(), e);
                raf.close();
                return null;
            } catch (NoSuchAlgorithmException e) {
                Logger.log(e.getMessage(), e);
                raf.close();
                return null;
            } catch (NoSuchPaddingException e) {
                Logger.log(e.getMessage(), e);
                raf.close();
                return null;
            } catch (InvalidAlgorithmParameterException e) {
                Logger.log(e.getMessage(), e);
                raf.close();
                return null;
            }
        }
    }

    /**
     * Counts plaintext bytes by decrypting the whole partial file, so the cost grows with the
     * file's size. Returns 0 when the stream can't be opened, and whatever was counted so far if a
     * read fails.
     */
    public final long computeSize() {
        long size = 0;
        InputStream in = this.openInputStream(this.partialFile);
        byte[] buffer;
        if (in != null) {
            try {
                buffer = new byte[1024];
                while (true) {
                    int count = in.read(buffer);
                    if (count == -1) break;
                    size += count;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AppPreferences.closeQuietly(in);
            }
        }
        return size;
    }

    /**
     * Returns 1 with no files, 2 with only a partial file, and 3 when a complete file exists, even
     * if a partial one does too. Both checks always run, so both file fields get resolved.
     */
    public final int getStorageState() {
        int state = 1;
        if (this.hasPartialFile()) {
            state = 2;
        }
        if (this.hasCompleteFile()) {
            state = 3;
        }
        return state;
    }

    /**
     * Matches by substring and ignores case, so MP3 or m4a both count; a null extension is not
     * audio.
     */
    public final boolean isAudio() {
        boolean isAudio = false;
        if (this.extension != null) {
            String ext = this.extension.toLowerCase(Locale.US);
            if (ext.contains("mp3") || ext.contains("m4a") || ext.contains("wav")) {
                isAudio = true;
            }
        }
        return isAudio;
    }

    /**
     * Tries the plain digest name, then digest.1. Once the field is set it is not searched again,
     * but exists() is checked on every call.
     */
    public final boolean hasCompleteFile() {
        if (this.completeFile == null && this.digest != null) {
            this.completeFile = this.findCacheFile(this.digest);
            if (!this.completeFile.exists()) {
                this.completeFile = this.findCacheFile(this.digest + ".1");
            }
        }
        return this.completeFile != null && this.completeFile.exists();
    }

    public final boolean hasPartialFile() {
        if (this.partialFile == null && this.digest != null) {
            // Example: digest ab12 and id 7 give ab12-7.x. Audio always switches to ab12-7.x1;
            // non-audio switches only when the .x file is missing.
            String defaultName = this.digest + "-" + this.id + ".x";
            this.partialFile = this.findCacheFile(defaultName);
            if (!this.partialFile.exists() || this.isAudio()) {
                this.partialFile = this.findCacheFile(defaultName + "1");
            }
        }
        return this.partialFile != null && this.partialFile.exists();
    }

    /**
     * Writes only the non-null basic fields. With includeHeaders it also adds the response status,
     * the headers, the timestamp in epoch milliseconds, and a request object that is present even
     * when empty. Errors are logged, and the JSON built so far is returned.
     */
    public final JSONObject toJson(boolean includeHeaders) {
        JSONObject json = new JSONObject();
        try {
            if (this.url != null) {
                json.accumulate("url", this.url);
            }
            if (this.bytes != null) {
                json.accumulate("bytes", this.bytes);
            }
            if (this.equivalence != null) {
                json.accumulate("equivalence", this.equivalence);
            }
            if (includeHeaders) {
                if (this.responseCode != null) {
                    json.accumulate("responseStatus", this.responseCode);
                }
                if (this.responseHeaders != null) {
                    json.accumulate("responseHeaders", new JSONObject(this.responseHeaders));
                }
                json.accumulate("responseTimestamp", this.timestamp.getTime());
                JSONObject req = new JSONObject();
                if (this.requestMethod != null) {
                    req.accumulate("method", this.requestMethod);
                }
                if (this.requestBody != null) {
                    req.accumulate("body", this.requestBody);
                }
                if (this.requestHeaders != null) {
                    req.accumulate("headers", this.requestHeaders);
                }
                if (this.requestUrl != null) {
                    req.accumulate("url", this.requestUrl);
                }
                json.accumulate("request", req);
            }
        } catch (Throwable t) {
            Logger.error(2006, t);
        }

        return json;
    }

    /** Removes the entry: its row and, when no other entry shares its digest, its files. */
    public final void wipe(NautilusApp app) {
        StoreHelper store = app.database;
        Integer id = this.id;
        // The delete runs under the store's lock; a failure is logged, and the file cleanup still
        // goes ahead.
        synchronized (store) {
            try {
                store.ensureOpen();
                String[] args = new String[] { id.toString() };
                ((SQLiteDatabase) store.first).delete("e", "i=?", args);
            } catch (Exception ex) {
                Logger.error(6004, ex);
            }
        }
        app.stopIfCurrentAudio(this.url);

        // Files are only removed when no other entry still uses this digest
        if (app.database.getEntryBySignature(this.digest) == null) {
            // The row is deleted first, so the digest lookup doesn't count this entry as a user of
            // the digest. hasPartialFile finds the path before deletion when it isn't cached yet.
            try {
                this.hasPartialFile();
                if (this.partialFile != null && this.partialFile.exists()) {
                    this.partialFile.delete();
                }
            } catch (Throwable ignored) {
            }

            try {
                this.hasCompleteFile();
                if (this.completeFile != null && this.completeFile.exists()) {
                    this.completeFile.delete();
                }
            } catch (Throwable ignored) {
            }

            try {
                // getCacheDir recreates the shard directory if it is missing, so the directory is
                // removed here only when it is empty.
                File cacheDir = this.getCacheDir();
                if (cacheDir != null && cacheDir.exists()) {
                    File[] files = cacheDir.listFiles();
                    if (files == null || files.length == 0) {
                        cacheDir.delete();
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
