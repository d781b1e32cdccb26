/*
 * A multi-purpose helper whose two untyped slots, first and second, take a different meaning from
 * each constructor and are read back with casts by the methods that match that meaning. Depending
 * on how it was built, it wraps a MediaCodec, a saved-state registry, a holder-record map for
 * layout passes, a linked node queue, a wake lock, an installation file store, an MPEG
 * program-stream timestamp search, a program association table reader or a WebVTT parser. Callers
 * must only use the methods that match how the instance was built, because the casts fail
 * otherwise. kind drives the setup in the int constructor and the format chosen by toString.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.brivavan.mobile.android.sora.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreHelper implements TaskCallable, CodecWrapper, OutputSink, InsetsListener, FrameRenderedListener, BufferSource, MetadataSink, Flushable2, PlaybackEventCallback {
    // The fields kind, first and second stay in the build copy, src/main/java/unnamed/StoreHelper.java.
    /**
     * Sets up the fields each listed kind expects. Any other kind gets two counters.
     */
    public StoreHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            // Kind 19 pairs a holder-to-record map with a queue of changed holders, the state read
            // by addToPostLayout, popFromLayoutStep, removeFromDisappearedInLayout and
            // removeViewHolder.
            case 19:
                first = new DataMap(0);
                second = new ObjectQueue();
                return;
            // Kind 23 supplies parseCues: first becomes the WebVTT input buffer and second the CSS
            // parser that STYLE blocks are read with.
            case 23:
                first = new PayloadBuffer();
                second = new VttCssParser();
                return;
            // Kind 27 gets two synchronized weak-key maps, the shape failPendingResults expects. A
            // synchronizedMap uses itself as its lock, so that method's synchronized blocks on the
            // maps take the same monitor as the maps' own calls.
            case 27:
                first = Collections.synchronizedMap(new WeakHashMap<>());
                second = Collections.synchronizedMap(new WeakHashMap<>());
                return;
            case 28: {
                Permissions availability = Permissions.EMPTY;
                first = new SparseIntArray();
                second = availability;
                return;
            }
            // Every other kind, including any kind whose state comes from a different constructor,
            // gets two counters starting at 0.
            default:
                first = new AtomicInteger();
                second = new AtomicInteger();
                return;
        }
    }

    /**
     * Holds a partial wake lock while enabled and stayAwake are both true, and releases it
     * otherwise. first holds the Context; second holds the lock once it exists.
     */
    public static void updateWakeLock(StoreHelper helper, boolean enabled, boolean stayAwake) {
        // The helper's own monitor serializes every enable and disable, so two threads cannot both
        // create a lock or interleave acquire with release.
        synchronized (helper) {
            // The lock is created lazily on the first enabled call. Until then a disabling call
            // finds no lock and does nothing.
            if (enabled && (PowerManager.WakeLock) helper.second == null) {
                // Any result other than 0 (PERMISSION_GRANTED) means the permission is missing. No
                // lock is then created, and later calls return early.
                if (((Context) helper.first).checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
                    LogUtil.w("WakeLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback");
                    return;
                }
                PowerManager powerManager = (PowerManager) ((Context) helper.first).getSystemService("power");
                if (powerManager == null) {
                    LogUtil.w("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.");
                    return;
                }
                // The tag given here names the lock in the system's wake-lock accounting.
                PowerManager.WakeLock lock = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager");
                helper.second = lock;
                // The lock is not reference counted, so one release undoes any number of acquire
                // calls and repeated enabling cannot pile up holds.
                lock.setReferenceCounted(false);
            }
            // The lock is read back after the creation block, so one path serves both a lock
            // created just now and one from an earlier call. It is null only when creation was
            // never reached or failed above.
            PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) helper.second;
            if (wakeLock == null) {
                return;
            }
            // acquire has no timeout, so the lock stays held until a later call passes enabled or
            // stayAwake as false. For example, (true, true) acquires, and (true, false) releases
            // but keeps the lock object for the next acquire.
            if (enabled && stayAwake) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        }
    }

    /**
     * Fetches the settings JSON on the worker executor and blocks until it arrives. A null result
     * leaves the cache and state untouched; either way, the returned result completes with null.
     */
    @Override
    public AsyncResult then(Object ignored) throws InterruptedException, ExecutionException, JSONException {
        SettingsController controller = (SettingsController) second;
        // The fetch runs as a kind 1 CallableTask built around this helper on the pool's executor.
        // get() blocks the calling thread and rethrows any failure of the task as
        // ExecutionException.
        JSONObject settingsJson = (JSONObject) ((WorkerPool) ((CodecSession) first).resource).executor.submit(new CallableTask(1, this)).get();
        FileWriter writer = null;
        if (settingsJson != null) {
            CrashSettings settings = ((SettingsParser) controller.parser).parse(settingsJson);
            SettingsFileStore store = (SettingsFileStore) controller.cacheStore;
            long expiresAt = settings.expiresAt;
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            try {
                // expires_at is added to the JSON before writing, so the cache file carries its
                // own expiry.
                settingsJson.put("expires_at", expiresAt);
                // FileWriter creates or truncates the cache file, so each successful fetch
                // replaces the previous cache as a whole.
                writer = new FileWriter((File) store.file);
                writer.write(settingsJson.toString());
                writer.flush();
            } catch (Exception e) {
                // A failed write is only logged. The settings are still stored in memory and the
                // pending result still completes below, so a broken cache file does not stop the
                // new settings from loading.
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
            } finally {
                // writer stays null when the FileWriter constructor itself fails, which is why it
                // is declared outside the try and closeOrLog may be handed null.
                Utils.closeOrLog(writer, "Failed to close settings writer.");
            }
            SettingsController.logSettings("Loaded settings: ", settingsJson);
            // Saves the instance id, then stores the settings before completing the pending
            // result, so anything waiting on that result can read the new settings.
            String instanceId = ((InstallIdProvider) controller.idProvider).instanceId;
            SharedPreferences.Editor editor = ((Context) controller.context)
                    .getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            // apply writes to disk in the background, so the identifier may not be on disk yet
            // when the pending result completes below, though readers of these preferences in this
            // process see it at once.
            editor.putString("existing_instance_identifier", instanceId);
            editor.apply();
            ((AtomicReference) controller.settings).set(settings);
            ((ResultSource) ((AtomicReference) controller.pendingResult).get()).trySetResult(settings);
        }
        // The returned result carries null in both cases, so callers learn only that the attempt
        // finished, not whether new settings arrived.
        return DeviceState.forResult(null);
    }

    /**
     * Kind 16 methods such as this one pass straight through to the MediaCodec in first and keep
     * no state of their own.
     */
    @Override
    public void unsubscribeFromVendorParameters(ArrayList names) {
        ((MediaCodec) first).unsubscribeFromVendorParameters(names);
    }

    /**
     * Stops tracking a finished source in the owner's map of sources, the map that
     * failPendingResults walks.
     */
    @Override
    public void onComplete(AsyncResult task) {
        ((Map) ((StoreHelper) second).second).remove((ResultSource) first);
    }

    /**
     * Records "name=value" for the kind 1 toString. A null value becomes "null"; add("id", 5)
     * stores "id=5".
     */
    public void add(String name, Object value) {
        int length = name.length();
        String valueText = String.valueOf(value);
        int valueLength = valueText.length();
        // The builder is sized exactly for name, "=" and value text, so it never has to grow. For
        // example, "id" and 5 give a capacity of 4.
        String part = new StringBuilder(length + 1 + valueLength).append(name).append("=").append(valueText).toString();
        ((ArrayList) first).add(part);
    }

    /**
     * Creates the record on first use and sets bit 8, the post-layout bit that popFromLayoutStep
     * reads.
     */
    public void addToPostLayout(ItemHolder holder, HolderInfo info) {
        DataMap records = (DataMap) first;
        HolderRecord record = (HolderRecord) records.get(holder);
        if (record == null) {
            // Records come from a shared pool and are recycled by popFromLayoutStep and
            // removeViewHolder, which clear flags and info before releasing them.
            record = HolderRecord.obtain();
            records.put(holder, record);
        }
        record.postInfo = info;
        // The OR keeps any bits already set. A record that already holds pre-layout info (bit 4)
        // ends with flags 12, and popFromLayoutStep must clear both 4 and 8 before the record is
        // recycled.
        record.flags |= 8;
    }

    /**
     * Hands out a key's restored state only once: the key is removed, so a second call returns
     * null. Calling before restore fails.
     */
    public Bundle consumeRestoredStateForKey(String key) {
        SavedStateRegistryHolder registry = (SavedStateRegistryHolder) first;
        // performRestore sets restored even when there was no saved state, so after any restore
        // this branch runs, and a missing bundle simply gives null for every key.
        if (registry.restored) {
            Bundle restored = (Bundle) registry.restoredState;
            if (restored == null) {
                return null;
            }
            // containsKey is checked first, so an absent key gives null without a call into
            // BundleReader. remove then runs in either case.
            Bundle state = restored.containsKey(key) ? BundleReader.readBundle(key, restored) : null;
            restored.remove(key);
            // Once every key has been consumed, the bundle is dropped, leaving performSave nothing
            // to carry over.
            if (restored.isEmpty()) {
                registry.restoredState = null;
            }
            return state;
        }
        // Reached only when performRestore has not run yet for this registry.
        Errors.illegalState("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        return null;
    }

    public boolean contains(WorkId id) {
        boolean containsKey;
        // contains, removeToken and tokenFor all lock the dedicated object in second, so none of
        // them sees the RegistryMap while another of the three is in the middle of a call.
        synchronized (second) {
            containsKey = ((RegistryMap) first).map.containsKey(id);
        }
        return containsKey;
    }

    /**
     * first is the head and second the tail of a singly linked queue. They are null together or
     * set together.
     */
    public synchronized void enqueue(QueueNode node) {
        // Appending touches only the tail. The head changes only when the queue was empty, and
        // then head and tail both become the new node.
        QueueNode tail = (QueueNode) second;
        if (tail != null) {
            tail.next = node;
            second = node;
        } else {
            if ((QueueNode) first != null) {
                // A head without a tail breaks the rule that both are null together or set
                // together, so the call throws instead of overwriting the head and losing the
                // nodes linked from it.
                throw new IllegalStateException("Head present, but no tail");
            }
            second = node;
            first = node;
        }
        // Wakes any thread waiting on this monitor.
        notifyAll();
    }

    /**
     * Walks children from fromIndex toward toIndex (excluded) in either direction; from 4 to -1
     * visits 4, 3, 2, 1, 0. Returns the first child matching preferredFlags, else the last child
     * matching acceptableFlags, else null. A flags value of 0 disables that check.
     */
    public View findViewInBounds(int fromIndex, int toIndex, int preferredFlags, int acceptableFlags) {
        ViewBoundsCheck flags = (ViewBoundsCheck) second;
        LayoutHelper helper = (LayoutHelper) first;
        int parentStart = helper.getParentStart();
        int parentEnd = helper.getParentEnd();
        // The step follows the direction of the range. When fromIndex equals toIndex, no child is
        // checked and null is returned.
        int step = toIndex > fromIndex ? 1 : -1;
        View acceptable = null;
        for (; fromIndex != toIndex; fromIndex += step) {
            View child = helper.getChildAt(fromIndex);
            int childStart = helper.getChildStart(child);
            int childEnd = helper.getChildEnd(child);
            // The single ViewBoundsCheck in second is reused for every child. Its four bounds are
            // overwritten before each test and its flags are set before each boundsMatch call, so
            // nothing carries over between children.
            flags.parentStart = parentStart;
            flags.parentEnd = parentEnd;
            flags.childStart = childStart;
            flags.childEnd = childEnd;
            if (preferredFlags != 0) {
                flags.flags = preferredFlags;
                if (flags.boundsMatch()) {
                    return child;
                }
            }
            // For example, walking 0 to 5 with only children 1 and 3 acceptable and none
            // preferred, 1 is stored, then replaced by 3, and 3 is returned.
            if (acceptableFlags != 0) {
                flags.flags = acceptableFlags;
                if (flags.boundsMatch()) {
                    acceptable = child;
                }
            }
        }
        return acceptable;
    }

    /**
     * Builds the file once, under this lock, from the persistence key:
     * PersistedInstallation.<key>.json in the files directory.
     */
    public File getDataFile() {
        // The check is made twice. The unlocked check skips the lock once the file is built, and
        // the check under the lock keeps two racing callers from both building it.
        if ((File) first == null) {
            synchronized (this) {
                if ((File) first == null) {
                    AppInstance app = (AppInstance) second;
                    app.checkNotDeleted();
                    File filesDir = app.applicationContext.getFilesDir();
                    // Different persistence keys give different file names, so several app
                    // instances keep separate files in the same directory.
                    String name = "PersistedInstallation." + ((AppInstance) second).getPersistenceKey() + ".json";
                    first = new File(filesDir, name);
                }
            }
        }
        return (File) first;
    }

    /**
     * Returns the provider registered under the saved-state handles key, or null when none is
     * registered.
     */
    public StateProvider findHandlesProvider() {
        SavedStateRegistryHolder registry = (SavedStateRegistryHolder) first;
        // The providers map is read under the same lock that registerSavedStateProvider and
        // performSave take, so the scan never overlaps a registration.
        synchronized ((SyncLock) registry.lock) {
            // The scan covers every entry in insertion order. registerSavedStateProvider rejects
            // duplicate keys, so at most one entry can match the key.
            for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) registry.providers).entrySet()) {
                String key = (String) entry.getKey();
                StateProvider value = (StateProvider) entry.getValue();
                if (Checks.areEqual(key, "androidx.lifecycle.internal.SavedStateHandlesProvider") && value != null) {
                    return value;
                }
            }
            return null;
        }
    }

    /**
     * Returns null when no string with this name exists in that package.
     */
    public String getString(String name) {
        String packageName = (String) second;
        Resources resources = (Resources) first;
        // The lookup is by resource name at run time, not through a compiled resource id.
        // getIdentifier returns 0 when the name is not found, which is the null case below.
        int identifier = resources.getIdentifier(name, "string", packageName);
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    @Override
    public void release() {
        CodecSession session = (CodecSession) second;
        MediaCodec codec = (MediaCodec) first;
        try {
            int sdk = Build.VERSION.SDK_INT;
            // stop() runs only on API 30 to 32. Other levels go straight to release.
            if (sdk >= 30 && sdk < 33) {
                codec.stop();
            }
        } finally {
            // This runs in finally, so the codec is unregistered and released even when stop()
            // throws. Removal from the session comes before release and mirrors the registration
            // the constructor does on API 35 and up.
            if (Build.VERSION.SDK_INT >= 35 && session != null) {
                session.removeCodec(codec);
            }
            codec.release();
        }
    }

    /**
     * Parses a program association table section. Each 4-byte entry maps a program number to the
     * PID of its program map table.
     */
    @Override
    public void consumeSection(PayloadBuffer data) {
        ElementaryStreamHolder holder = (ElementaryStreamHolder) second;
        // readers is keyed by PID. The reader for this table sits under PID 0 until the removal at
        // the end.
        SparseArray readers = holder.readers;
        BitReader bits = (BitReader) first;
        // Only table id 0 with the section syntax bit (0x80 of the next byte) set is handled;
        // anything else is ignored.
        if (data.readUnsignedByte() != 0 || (data.readUnsignedByte() & 0x80) == 0) {
            return;
        }
        // Skips the rest of the 8-byte header: the remaining section-length byte, stream id (2),
        // version (1) and the two section numbers.
        data.skipBytes(6);
        // Entries are 4 bytes each, and trailing bytes that do not fill an entry are ignored. For
        // example, 13 bytes left gives 3 entries.
        int programCount = data.bytesLeft() / 4;
        for (int i = 0; i < programCount; i++) {
            // Each entry is copied into the 4-byte scratch array and the bit reader is rewound, so
            // every readBits call starts at that entry's first byte.
            data.readBytes(bits.data, 0, 4);
            bits.setPosition(0);
            int programNumber = bits.readBits(16);
            // Three reserved bits sit between the 16-bit program number and the 13-bit PID.
            bits.skipBits(3);
            // Program number 0 points to network information, not to a program map, so its PID is
            // skipped.
            if (programNumber == 0) {
                bits.skipBits(13);
            } else {
                int pid = bits.readBits(13);
                // A PID that is already registered keeps its reader, so a repeated table neither
                // resets state nor counts remainingPmts twice.
                if (readers.get(pid) == null) {
                    readers.put(pid, new SectionPacketReader(new ProgramMapReader(holder, pid)));
                    // remainingPmts grows only for PIDs that are new. For example, a table listing
                    // programs on PIDs 0x100 and 0x101, plus program 0, raises it by 2.
                    holder.remainingPmts++;
                }
            }
        }
        // Drops the reader for PID 0, which carries this table, so the table is parsed only once.
        readers.remove(0);
    }

    /**
     * Nothing to set up: this reader keeps its state in the holder and scratch array handed to the
     * constructor.
     */
    @Override
    public void initSection(TimestampAdjuster adjuster, ExtractorSink output, TrackIdSource idSource) {
    }

    /**
     * Writes the record to a temporary file and renames it over the data file, so a reader sees
     * either the old content or the new. JSON and I/O failures are dropped without notice.
     */
    public void persistInstallation(InstallationRecord record) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", record.fid);
            // Status is stored as the number EnumUtil.toValue gives. readInstallation reads it
            // back as an index into EnumUtil.values(5).
            json.put("Status", EnumUtil.toValue(record.status));
            json.put("AuthToken", record.authToken);
            json.put("RefreshToken", record.refreshToken);
            json.put("TokenCreationEpochInSecs", record.tokenCreationEpochInSecs);
            json.put("ExpiresInSecs", record.expiresInSecs);
            json.put("FisError", record.fisError);
            AppInstance app = (AppInstance) second;
            app.checkNotDeleted();
            // The temporary file is made in the same files directory as the data file, so renameTo
            // moves it within one file system, which a rename needs.
            File file = File.createTempFile("PersistedInstallation", "tmp", app.applicationContext.getFilesDir());
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(json.toString().getBytes("UTF-8"));
            stream.close();
            // renameTo reports failure by returning false, not by throwing. The IOException sends
            // that case down the same silent path as the other failures.
            if (!file.renameTo(getDataFile())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }
        } catch (JSONException | IOException e) {
        }
    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) first).setParameters(bundle);
    }

    public boolean isViewInBounds(View view) {
        ViewBoundsCheck flags = (ViewBoundsCheck) second;
        LayoutHelper helper = (LayoutHelper) first;
        int parentStart = helper.getParentStart();
        int parentEnd = helper.getParentEnd();
        int childStart = helper.getChildStart(view);
        int childEnd = helper.getChildEnd(view);
        flags.parentStart = parentStart;
        flags.parentEnd = parentEnd;
        flags.childStart = childStart;
        flags.childEnd = childEnd;
        // Unlike findViewInBounds, one fixed flag set is tested, so the answer depends only on the
        // view's start and end against the parent's start and end.
        flags.flags = 24579;
        return flags.boundsMatch();
    }

    /**
     * crypto.frameworkInfo supplies the MediaCodec.CryptoInfo that describes the encrypted layout.
     * The offset is always 0, as in queueInputBuffer.
     */
    @Override
    public void queueSecureInputBuffer(int index, CryptoData crypto, long timeUs, int flags) {
        ((MediaCodec) first).queueSecureInputBuffer(index, 0, crypto.frameworkInfo, timeUs, flags);
    }

    /**
     * Data always starts at offset 0 of the buffer.
     */
    @Override
    public void queueInputBuffer(int index, int size, long timeUs, int flags) {
        ((MediaCodec) first).queueInputBuffer(index, 0, size, timeUs, flags);
    }

    /**
     * Must run before the owner reaches STARTED, and at most once. The registry is attached first
     * if needed.
     */
    public void performRestore(Bundle savedState) {
        SavedStateRegistryHolder registry = (SavedStateRegistryHolder) first;
        LifecycleSource owner = (StateOwner) registry.owner;
        // Attaching first ensures the registry is wired to its owner before any restored state is
        // placed in it.
        if (!registry.attached) {
            registry.performAttach();
        }
        // STARTED and every state after it throw. Owners still in an earlier state pass on to the
        // restore.
        if (owner.getLifecycle().currentState.compareTo(LifecycleState.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + owner.getLifecycle().currentState;
            throw new IllegalStateException(message.toString());
        }
        if (!registry.restored) {
            // Only the sub-bundle under the registry key is kept; other entries of savedState are
            // ignored. A null savedState still marks the registry restored, with restoredState
            // null.
            registry.restoredState = savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key")
                    ? BundleReader.readBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState) : null;
            registry.restored = true;
            return;
        }
        // Reached on any second call, whether or not the first call found saved state.
        Errors.illegalState("SavedStateRegistry was already restored.");
    }

    @Override
    public void flush() {
        ((MediaCodec) first).flush();
    }

    /**
     * Polls without waiting (timeout 0). The value -3 is MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
     * and is skipped; other negative values reach the caller.
     */
    @Override
    public int dequeueOutputBufferIndex(MediaCodec.BufferInfo info) {
        int index;
        do {
            // Each pass is a poll that does not wait. Results such as
            // MediaCodec.INFO_TRY_AGAIN_LATER (-1) and INFO_OUTPUT_FORMAT_CHANGED (-2) end the
            // loop just as a real buffer index does.
            index = ((MediaCodec) first).dequeueOutputBuffer(info, 0L);
        } while (index == -3);
        return index;
    }

    /**
     * Writes all saved states under one bundle key. States that were restored but never consumed
     * are carried over first, then each provider's fresh state replaces any state with the same
     * key.
     */
    public void performSave(Bundle outBundle) {
        SavedStateRegistryHolder registry = (SavedStateRegistryHolder) first;
        // For example, with restored keys a and b and one provider registered under b, the output
        // holds a as restored and b as freshly saved.
        Bundle components = DeviceState.bundleOf(new KeyValue[0]);
        Bundle restored = (Bundle) registry.restoredState;
        if (restored != null) {
            components.putAll(restored);
        }
        // The providers are asked under the registry lock, so none can register while a save is in
        // progress.
        synchronized ((SyncLock) registry.lock) {
            for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) registry.providers).entrySet()) {
                String key = (String) entry.getKey();
                Bundle state = ((StateProvider) entry.getValue()).saveState();
                components.putBundle(key, state);
            }
        }
        // Nothing is written when there is no state, so a later restore finds no key and leaves
        // restoredState null.
        if (!components.isEmpty()) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
        }
    }

    @Override
    public Object get() {
        ClockSource eventClock = new ClockSource(6);
        ClockSource uptimeClock = new ClockSource(3);
        // Every call builds a new EventStore. The schema comes fresh from the provider in first
        // each time, while the provider in second is handed over unread as the package-name
        // source.
        Object schema = ((ValueProvider) first).get();
        ValueProvider packageName = (ValueProvider) second;
        SchemaManager schemaManager = (SchemaManager) schema;
        StoreConfig config = StoreConfig.DEFAULT;
        return new EventStore(eventClock, uptimeClock, config, schemaManager, packageName);
    }

    /**
     * Looks for the pack whose clock reference lies just before targetTimestamp, within a window
     * of at most 20000 bytes from the current position. The bytes are only peeked, so the input
     * position does not move.
     */
    @Override
    public SearchResult searchTimestamp(ExtractorSource input, long targetTimestamp) {
        long position = input.getPosition();
        // The window is clamped to what remains: with 5000 bytes left, only 5000 are peeked.
        int bytesToSearch = (int) Math.min(20000L, input.getLength() - position);
        PayloadBuffer buffer = (PayloadBuffer) second;
        buffer.reset(bytesToSearch);
        // Offsets inside the buffer are relative to the window start, so each result adds position
        // back to give a file offset.
        input.peekFully(buffer.data, 0, bytesToSearch);
        int lastPackEnd = -1;
        int lastTimestampPosition = -1;
        // Throughout the search this value means "no timestamp seen yet".
        long lastTimestamp = -9223372036854775807L;
        // A start code needs 4 bytes, so the scan ends once fewer than 4 bytes remain. A code cut
        // off at the window's end is never matched.
        while (buffer.bytesLeft() >= 4) {
            // 442 is the pack start code.
            if (ByteUtil.peekInt(buffer.position, buffer.data) != 442) {
                buffer.skipBytes(1);
                continue;
            }
            buffer.skipBytes(4);
            // When readScr gives the no-timestamp value, the search state is left alone. The pack
            // is still skipped, and its end is still recorded.
            long scr = ClockReferenceReader.readScr(buffer);
            if (scr != -9223372036854775807L) {
                long adjusted = ((TimestampAdjuster) first).adjustTsTimestamp(scr);
                // The first timestamp past the target ends the search. If none came before it, the
                // target lies before this window and the window start is reported; otherwise the
                // previous pack's position is returned.
                if (adjusted > targetTimestamp) {
                    if (lastTimestamp == -9223372036854775807L) {
                        return new SearchResult(-1, adjusted, position);
                    }
                    return new SearchResult(0, -9223372036854775807L, position + lastTimestampPosition);
                }
                lastTimestamp = adjusted;
                // This is the buffer position just after the clock reference was read, inside the
                // pack rather than at its start code.
                lastTimestampPosition = buffer.position;
                // A timestamp less than 100000 below the target is close enough. With target
                // 1000000, a pack at 950000 is returned at once.
                if (100000L + lastTimestamp > targetTimestamp) {
                    return new SearchResult(0, -9223372036854775807L, position + lastTimestampPosition);
                }
            }
            // Skips the rest of the pack so scanning resumes at the next start code. Any truncated
            // structure jumps to the buffer limit, which also ends the outer loop.
            int limit = buffer.limit;
            skipPack:
            {
                // After the 4-byte start code the pack header has 10 more fixed bytes. Nine are
                // skipped, and the low 3 bits of the tenth give a stuffing length of 0 to 7.
                if (buffer.bytesLeft() < 10) {
                    buffer.setPosition(limit);
                } else {
                    buffer.skipBytes(9);
                    int stuffingLength = buffer.readUnsignedByte() & 7;
                    if (buffer.bytesLeft() < stuffingLength) {
                        buffer.setPosition(limit);
                    } else {
                        buffer.skipBytes(stuffingLength);
                        if (buffer.bytesLeft() >= 4) {
                            // 443 is the system header start code.
                            if (ByteUtil.peekInt(buffer.position, buffer.data) == 443) {
                                buffer.skipBytes(4);
                                int headerLength = buffer.readUnsignedShort();
                                if (buffer.bytesLeft() < headerLength) {
                                    buffer.setPosition(limit);
                                    break skipPack;
                                }
                                buffer.skipBytes(headerLength);
                            }
                            while (buffer.bytesLeft() >= 4) {
                                int startCode = ByteUtil.peekInt(buffer.position, buffer.data);
                                // Every start code carries the 00 00 01 prefix, so startCode >>> 8
                                // is 1 (442 is 0x000001BA). Anything without it, or 442 or 441,
                                // ends the packet scan.
                                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                                    break;
                                }
                                buffer.skipBytes(4);
                                if (buffer.bytesLeft() < 2) {
                                    buffer.setPosition(limit);
                                    break;
                                }
                                int packetLength = buffer.readUnsignedShort();
                                // Each packet is a 4-byte start code plus a 2-byte length. A
                                // length that runs past the window is clamped to the limit.
                                buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength));
                            }
                        } else {
                            buffer.setPosition(limit);
                        }
                    }
                }
            }
            // Marks where the last whole pack ended. It becomes the reported position when every
            // timestamp in the window is below the target.
            lastPackEnd = buffer.position;
        }
        // Every timestamp in the window was below the target. The last one is reported with the
        // end of the last pack.
        if (lastTimestamp != -9223372036854775807L) {
            return new SearchResult(-2, lastTimestamp, position + lastPackEnd);
        }
        // Returned when no pack in the window had a readable clock reference, including when the
        // window was too short to hold a start code.
        return SearchResult.NO_TIMESTAMP;
    }

    /**
     * Removes and returns the head without waiting, or returns null when the queue is empty.
     * Taking the last node also clears the tail.
     */
    public synchronized QueueNode poll() {
        QueueNode head = (QueueNode) first;
        // The assignment in the condition moves the head forward. Only when that leaves it null is
        // the tail cleared, so both stay null together.
        if (head != null && (first = head.next) == null) {
            second = null;
        }
        return head;
    }

    /**
     * Passing false returns the buffer to the codec without rendering it to the output surface.
     */
    @Override
    public void releaseOutputBuffer(int index) {
        ((MediaCodec) first).releaseOutputBuffer(index, false);
    }

    /**
     * flag must be 4 (pre-layout info) or 8 (post-layout info); anything else fails. The bit is
     * cleared and the matching info is returned. Once neither bit remains (mask 0xc), the record
     * goes back to the pool. Returns null when the holder has no record or the bit is not set.
     */
    public HolderInfo popFromLayoutStep(ItemHolder holder, int flag) {
        DataMap records = (DataMap) first;
        // indexOfKey returns a negative value for a holder with no record, and that case falls
        // through to null.
        int index = records.indexOfKey(holder);
        if (index >= 0) {
            HolderRecord record = (HolderRecord) records.valueAt(index);
            if (record != null) {
                int flags = record.flags;
                if ((flags & flag) != 0) {
                    // For example, flags 12 with flag 4 leave 8, so the record stays in the map. A
                    // later pop with flag 8 leaves 0, and the record is recycled.
                    int remaining = record.flags = flags & ~flag;
                    HolderInfo info;
                    if (flag == 4) {
                        info = record.preInfo;
                    } else {
                        if (flag != 8) {
                            Errors.illegalArgument("Must provide flag PRE or POST");
                            return null;
                        }
                        info = record.postInfo;
                    }
                    // Only bits 4 and 8 keep a record alive. Other bits, such as 1, do not stop it
                    // from being recycled once both are cleared.
                    if ((remaining & 0xc) == 0) {
                        records.removeAt(index);
                        record.flags = 0;
                        record.preInfo = null;
                        record.postInfo = null;
                        HolderRecord.POOL.release(record);
                    }
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Appends length bytes to first at offset[0] and advances it, so successive calls fill the
     * array in order. For example, offset 100 and length 50 leave offset 150. The stream is closed
     * even when the read fails.
     */
    @Override
    public void readChunk(ChunkStream stream, int length) throws IOException {
        int[] offset = (int[]) second;
        try {
            // The caller must size first to hold every chunk. offset[0] advances only after read
            // returns normally, so a failed read leaves the offset where it was.
            stream.read((byte[]) first, offset[0], length);
            offset[0] += length;
        } finally {
            stream.close();
        }
    }

    /**
     * A missing or unparsable file yields an empty object, so every field falls back to its
     * default (null or 0).
     */
    public InstallationRecord readInstallation() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 16384-byte chunks until end of stream; a 40000-byte file takes three reads
        // before the final one returns -1.
        byte[] chunk = new byte[16384];
        JSONObject json;
        // try-with-resources closes the stream on every path. A missing file raises
        // FileNotFoundException, an IOException, and so lands in the empty-object branch.
        try (FileInputStream in = new FileInputStream(getDataFile())) {
            while (true) {
                int read = in.read(chunk, 0, 16384);
                if (read < 0) {
                    json = new JSONObject(out.toString());
                    break;
                }
                out.write(chunk, 0, read);
            }
        } catch (IOException | JSONException e) {
            json = new JSONObject();
        }
        String fid = json.optString("Fid", null);
        int statusValue = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L);
        long expiresInSecs = json.optLong("ExpiresInSecs", 0L);
        String fisError = json.optString("FisError", null);
        // The stored Status indexes the array from EnumUtil.values(5). A value outside that array
        // throws, and the catch above does not cover it.
        int status = EnumUtil.values(5)[statusValue];
        if (status != 0) {
            String missing;
            if (status == 0) {
                missing = " registrationStatus";
            } else {
                missing = "";
            }
            if (missing.isEmpty()) {
                // The constructor takes expiresInSecs before tokenCreationEpochInSecs, the reverse
                // of the order in which they are read above.
                return new InstallationRecord(fid, status, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError);
            }
            Errors.illegalState("Missing required properties:".concat(missing));
            return null;
        }
        Faults.nullPointer("Null registrationStatus");
        return null;
    }

    @Override
    public void setVideoScalingMode(int mode) {
        ((MediaCodec) first).setVideoScalingMode(mode);
    }

    /**
     * Keys must be unique, and a second registration under the same key throws. The
     * insertion-ordered map fixes the order in which performSave asks providers.
     */
    public void registerSavedStateProvider(String key, StateProvider provider) {
        SavedStateRegistryHolder registry = (SavedStateRegistryHolder) first;
        synchronized ((SyncLock) registry.lock) {
            if (((LinkedHashMap) registry.providers).containsKey(key)) {
                throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
            }
            ((LinkedHashMap) registry.providers).put(key, provider);
        }
    }

    @Override
    public MediaFormat getOutputFormat() {
        return ((MediaCodec) first).getOutputFormat();
    }

    public StartToken removeToken(WorkId id) {
        StartToken token;
        synchronized (second) {
            token = ((RegistryMap) first).remove(id);
        }
        return token;
    }

    @Override
    public void detachOutputSurface() {
        ((MediaCodec) first).detachOutputSurface();
    }

    public void removeFromDisappearedInLayout(ItemHolder holder) {
        // A holder without a record is ignored, so a call for an untracked holder, or a repeated
        // call, has no effect.
        HolderRecord record = (HolderRecord) ((DataMap) first).get(holder);
        if (record == null) {
            return;
        }
        // Only bit 1 is cleared. The record stays in the map even when its flags reach 0.
        record.flags &= ~1;
    }

    /**
     * The matching slot is marked deleted rather than shifted, and garbage flags the array for
     * later compaction. The record is cleared before it returns to the pool, so it holds no stale
     * info.
     */
    public void removeViewHolder(ItemHolder holder) {
        ObjectQueue changedHolders = (ObjectQueue) second;
        // The search runs from the end, compares by identity (==) rather than equals, and stops at
        // the first match, so at most one slot is cleared.
        for (int i = changedHolders.size() - 1; i >= 0; i--) {
            if (holder == changedHolders.valueAt(i)) {
                Object[] values = changedHolders.values;
                Object deleted = CommonUtil.DELETED;
                // A slot already marked deleted is left as it is, and garbage keeps its current
                // value.
                if (values[i] != deleted) {
                    values[i] = deleted;
                    changedHolders.garbage = true;
                }
                break;
            }
        }
        // The record is removed whether or not the holder was found in the changed list.
        HolderRecord record = (HolderRecord) ((DataMap) first).remove(holder);
        if (record != null) {
            record.flags = 0;
            record.preInfo = null;
            record.postInfo = null;
            HolderRecord.POOL.release(record);
        }
    }

    /**
     * The index must come from dequeueInputBufferIndex and not yet have been queued back;
     * MediaCodec hands out the buffer only for an index the caller currently owns.
     */
    @Override
    public ByteBuffer getInputBuffer(int index) {
        return ((MediaCodec) first).getInputBuffer(index);
    }

    @Override
    public void setOutputSurface(Surface surface) {
        ((MediaCodec) first).setOutputSurface(surface);
    }

    /**
     * Only allowed before state is saved. The class must have a no-argument constructor, and its
     * name goes into a set, so repeated calls record it once.
     */
    public void scheduleRecreation() {
        if (((SavedStateRegistryHolder) first).canSaveState) {
            RecreationRecorder recorder = (RecreationRecorder) second;
            // The recorder is created on the first call and kept in second for later calls.
            second = recorder == null ? new RecreationRecorder(this) : recorder;
            try {
                // Asking for the no-argument constructor only checks that one exists; nothing is
                // created here.
                RecreatedComponent.class.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("Class " + RecreatedComponent.class.getSimpleName()
                        + " must have default constructor in order to be automatically recreated", e);
            }
            RecreationRecorder current = (RecreationRecorder) second;
            if (current != null) {
                String name = RecreatedComponent.class.getName();
                ((LinkedHashSet) current.classes).add(name);
            }
            return;
        }
        Errors.illegalState("Can not perform this action after onSaveInstanceState");
    }

    /**
     * Parses WebVTT: the header, then STYLE, NOTE and cue blocks until the input ends, and finally
     * emits the collected cues.
     */
    @Override
    public void parseCues(byte[] data, int offset, int length, CueOutputOptions options, CueConsumer output) {
        PayloadBuffer buffer = (PayloadBuffer) first;
        // Setting the limit to offset + length and then the position to offset makes the buffer
        // cover exactly the given slice of data.
        buffer.reset(offset + length, data);
        buffer.setPosition(offset);
        ArrayList styles = new ArrayList<>();
        try {
            // A header that fails validation is rethrown as IllegalArgumentException, so callers
            // see a single unchecked type.
            VttHeaderValidator.validate(buffer);
        } catch (ParseFailure e) {
            throw new IllegalArgumentException(e);
        }
        // Skips the rest of the header, up to the first blank line.
        while (!TextUtils.isEmpty(buffer.readLine(StandardCharsets.UTF_8))) {}
        ArrayList cues = new ArrayList<>();
        while (true) {
            // Block type: 0 end of input, 1 comment, 2 style, 3 cue.
            int blockStart = 0;
            int blockType = -1;
            while (blockType == -1) {
                blockStart = buffer.position;
                String line = buffer.readLine(StandardCharsets.UTF_8);
                if (line == null) {
                    blockType = 0;
                    continue;
                }
                if ("STYLE".equals(line)) {
                    blockType = 2;
                    continue;
                }
                if (line.startsWith("NOTE")) {
                    blockType = 1;
                    continue;
                }
                blockType = 3;
            }
            // Rewinds to the block's first line so that each handler reads it again.
            buffer.setPosition(blockStart);
            if (blockType == 0) {
                // Cues are emitted only here, all at once, when input runs out. Nothing reaches
                // output while parsing is still under way.
                CommonUtil.emitCues(new ResourceHolder(cues), options, output);
                return;
            }
            if (blockType == 1) {
                // A NOTE block runs to the next blank line, and all of it is discarded.
                while (!TextUtils.isEmpty(buffer.readLine(StandardCharsets.UTF_8))) {}
                continue;
            }
            if (blockType == 2) {
                // Style blocks are accepted only before the first cue; a later one fails the
                // parse.
                if (cues.isEmpty()) {
                    // Consumes the "STYLE" line. The CSS runs until the next blank line.
                    buffer.readLine(StandardCharsets.UTF_8);
                    VttCssParser cssParser = (VttCssParser) second;
                    PayloadBuffer cssBuffer = cssParser.buffer;
                    StringBuilder builder = cssParser.builder;
                    builder.setLength(0);
                    int cssStart = buffer.position;
                    // Reading up to the blank line moves the main buffer past the whole style
                    // block, so the next block search starts after it.
                    while (!TextUtils.isEmpty(buffer.readLine(StandardCharsets.UTF_8))) {}
                    byte[] bufferData = buffer.data;
                    // The CSS buffer shares the data array but is limited to the style block.
                    cssBuffer.reset(buffer.position, bufferData);
                    cssBuffer.setPosition(cssStart);
                    ArrayList parsedStyles = new ArrayList<>();
                    while (true) {
                        VttCssParser.skipWhitespace(cssBuffer);
                        String selector;
                        // Only ::cue rules are read. The first rule that does not parse ends the
                        // block.
                        if (cssBuffer.bytesLeft() >= 5 && "::cue".equals(cssBuffer.readString(5, StandardCharsets.UTF_8))) {
                            int mark = cssBuffer.position;
                            String token = VttCssParser.nextToken(cssBuffer, builder);
                            if (token != null) {
                                // "::cue {" has an empty selector, which matches every cue. The
                                // mark is restored so that the "{" is read again below.
                                if ("{".equals(token)) {
                                    cssBuffer.setPosition(mark);
                                    selector = "";
                                } else {
                                    if ("(".equals(token)) {
                                        int position = cssBuffer.position;
                                        int limit = cssBuffer.limit;
                                        boolean closed = false;
                                        while (position < limit && !closed) {
                                            // Raw bytes are scanned for ")" from just past "(".
                                            // For "::cue(c.yellow) {", position ends on ")" after
                                            // the step back, and the selector is "c.yellow".
                                            closed = (char) cssBuffer.data[position++] == ')';
                                        }
                                        // Steps back so the ")" is left for the check below. When
                                        // there is no closing ")", the selector runs to the end.
                                        position--;
                                        selector = cssBuffer.readString(position - cssBuffer.position, StandardCharsets.UTF_8).trim();
                                    } else {
                                        selector = null;
                                    }
                                    if (!")".equals(VttCssParser.nextToken(cssBuffer, builder))) {
                                        selector = null;
                                    }
                                }
                            } else {
                                selector = null;
                            }
                        } else {
                            selector = null;
                        }
                        if (selector == null || !"{".equals(VttCssParser.nextToken(cssBuffer, builder))) {
                            break;
                        }
                        // Each rule starts from a new style in which -1 marks the tri-state fields
                        // as unset and an empty target means no constraint.
                        CssCueStyle style = new CssCueStyle();
                        style.targetId = "";
                        style.targetTag = "";
                        style.targetClasses = Collections.EMPTY_SET;
                        style.targetVoice = "";
                        style.fontFamily = null;
                        style.hasFontColor = false;
                        style.hasBackgroundColor = false;
                        style.linethrough = -1;
                        style.underline = -1;
                        style.bold = -1;
                        style.italic = -1;
                        style.fontSizeUnit = -1;
                        style.rubyPosition = -1;
                        style.combineUpright = false;
                        // The selector form is tag#id.class1.class2[voice]. For example,
                        // "c.yellow.bg" gives tag c and classes yellow and bg.
                        if (!selector.isEmpty()) {
                            int voiceStart = selector.indexOf('[');
                            if (voiceStart != -1) {
                                Matcher matcher = VttCssParser.VOICE_PATTERN.matcher(selector.substring(voiceStart));
                                if (matcher.matches()) {
                                    // A voice part that does not match VOICE_PATTERN sets no
                                    // voice, but it is still cut off the selector.
                                    style.targetVoice = matcher.group(1);
                                }
                                selector = selector.substring(0, voiceStart);
                            }
                            // The -1 limit keeps empty parts, so "c." yields an empty class.
                            String[] parts = selector.split("\\.", -1);
                            String tagAndId = parts[0];
                            int idStart = tagAndId.indexOf('#');
                            // "c#intro" gives tag "c" and id "intro"; "#intro" gives an empty tag
                            // and id "intro".
                            if (idStart != -1) {
                                style.targetTag = tagAndId.substring(0, idStart);
                                idStart++;
                                style.targetId = tagAndId.substring(idStart);
                            } else {
                                style.targetTag = tagAndId;
                            }
                            if (parts.length > 1) {
                                int partCount = parts.length;
                                Assertions.checkArgument(partCount <= parts.length);
                                String[] classes = Arrays.copyOfRange(parts, 1, partCount);
                                style.targetClasses = new HashSet<>(Arrays.asList(classes));
                            }
                        }
                        boolean blockEnded = false;
                        String token = null;
                        while (!blockEnded) {
                            int mark = cssBuffer.position;
                            token = VttCssParser.nextToken(cssBuffer, builder);
                            // A null token means the CSS buffer ran out, which ends the rule
                            // without a closing brace.
                            blockEnded = token == null || "}".equals(token);
                            if (!blockEnded) {
                                // The token is given back so that the property name is parsed from
                                // its first character.
                                cssBuffer.setPosition(mark);
                                VttCssParser.skipWhitespace(cssBuffer);
                                String property = VttCssParser.parseIdentifier(cssBuffer, builder);
                                if (!property.isEmpty() && ":".equals(VttCssParser.nextToken(cssBuffer, builder))) {
                                    VttCssParser.skipWhitespace(cssBuffer);
                                    StringBuilder valueBuilder = new StringBuilder();
                                    boolean valueEnded = false;
                                    boolean inputEnded = false;
                                    // A value is every token up to ";" or "}", and that terminator
                                    // is pushed back. Reaching the end of input drops the value.
                                    while (!valueEnded) {
                                        int valueMark = cssBuffer.position;
                                        String part = VttCssParser.nextToken(cssBuffer, builder);
                                        if (part == null) {
                                            inputEnded = true;
                                            break;
                                        }
                                        if (!"}".equals(part) && !";".equals(part)) {
                                            // Value tokens are appended in order, with nothing
                                            // added between them.
                                            valueBuilder.append(part);
                                        } else {
                                            cssBuffer.setPosition(valueMark);
                                            valueEnded = true;
                                        }
                                    }
                                    String value = inputEnded ? null : valueBuilder.toString();
                                    if (value != null && !value.isEmpty()) {
                                        int valueEnd = cssBuffer.position;
                                        String terminator = VttCssParser.nextToken(cssBuffer, builder);
                                        boolean terminated = true;
                                        if (!";".equals(terminator)) {
                                            // A "}" ends both the declaration and the rule, so it
                                            // is left for the outer loop.
                                            if ("}".equals(terminator)) {
                                                cssBuffer.setPosition(valueEnd);
                                            } else {
                                                // Any other terminator drops the declaration.
                                                terminated = false;
                                            }
                                        }
                                        if (terminated) {
                                            if ("color".equals(property)) {
                                                // The has flags mark which colors were set,
                                                // separately from the color values themselves.
                                                style.fontColor = ColorParser.parseCssColor(value, true);
                                                style.hasFontColor = true;
                                            } else if ("background-color".equals(property)) {
                                                style.backgroundColor = ColorParser.parseCssColor(value, true);
                                                style.hasBackgroundColor = true;
                                            } else if ("ruby-position".equals(property)) {
                                                if ("over".equals(value)) {
                                                    style.rubyPosition = 1;
                                                } else if ("under".equals(value)) {
                                                    style.rubyPosition = 2;
                                                }
                                            } else if ("text-combine-upright".equals(property)) {
                                                // "all" or any value starting with "digits" turns
                                                // combining on; anything else, such as "none", turns
                                                // it off.
                                                style.combineUpright = "all".equals(value) || value.startsWith("digits");
                                            } else if ("text-decoration".equals(property)) {
                                                // Only the exact value "underline" is recognised.
                                                // Other decoration values leave underline at -1.
                                                if ("underline".equals(value)) {
                                                    style.underline = 1;
                                                }
                                            } else if ("font-family".equals(property)) {
                                                // The family name is lower-cased before it is
                                                // stored, so later comparisons do not depend on how
                                                // the CSS spelled it.
                                                style.fontFamily = CaseUtil.toLowerInvariant(value);
                                            } else if ("font-weight".equals(property)) {
                                                if ("bold".equals(value)) {
                                                    style.bold = 1;
                                                }
                                            } else if ("font-style".equals(property)) {
                                                if ("italic".equals(value)) {
                                                    style.italic = 1;
                                                }
                                            } else if ("font-size".equals(property)) {
                                                // The value is lower-cased before matching, so "2EM"
                                                // is accepted as em. For example, "50%" gives unit 3
                                                // and size 50.0.
                                                Matcher matcher = VttCssParser.FONT_SIZE_PATTERN.matcher(CaseUtil.toLowerInvariant(value));
                                                if (!matcher.matches()) {
                                                    LogUtil.w("WebvttCssParser", "Invalid font-size: '" + value + "'.");
                                                } else {
                                                    String unit = matcher.group(2);
                                                    // Units map to px 1, em 2 and % 3.
                                                    switch (unit) {
                                                        case "%":
                                                            style.fontSizeUnit = 3;
                                                            break;
                                                        case "em":
                                                            style.fontSizeUnit = 2;
                                                            break;
                                                        case "px":
                                                            style.fontSizeUnit = 1;
                                                            break;
                                                        default:
                                                            Faults.unreachable();
                                                            return;
                                                    }
                                                    String size = matcher.group(1);
                                                    style.fontSize = Float.parseFloat(size);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A rule is kept only when it is closed by "}"; input that ends inside a
                        // rule drops it.
                        if ("}".equals(token)) {
                            parsedStyles.add(style);
                        }
                    }
                    // Styles from all STYLE blocks accumulate in document order and are passed to
                    // every cue parsed after them.
                    styles.addAll(parsedStyles);
                    continue;
                }
                Errors.illegalArgument("A style block was found after the first cue.");
                return;
            }
            if (blockType == 3) {
                Charset charset = StandardCharsets.UTF_8;
                String line = buffer.readLine(charset);
                VttCueInfo cue;
                if (line == null) {
                    cue = null;
                } else {
                    Pattern cueHeader = VttCueParser.CUE_HEADER;
                    Matcher matcher = cueHeader.matcher(line);
                    // A line that is not a cue header is taken as the cue id, and the next line
                    // must then be the header. Otherwise both lines are dropped.
                    if (matcher.matches()) {
                        // parseCue receives the styles collected so far and reads the cue's
                        // payload lines from the buffer itself.
                        cue = VttCueParser.parseCue(null, matcher, buffer, styles);
                    } else {
                        cue = null;
                        String nextLine = buffer.readLine(charset);
                        if (nextLine != null) {
                            Matcher nextMatcher = cueHeader.matcher(nextLine);
                            if (nextMatcher.matches()) {
                                cue = VttCueParser.parseCue(line.trim(), nextMatcher, buffer, styles);
                            }
                        }
                    }
                }
                // A block that yields no cue is skipped without notice, and parsing goes on with
                // the next block.
                if (cue != null) {
                    cues.add(cue);
                }
            }
        }
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        // The index must come from dequeueOutputBufferIndex and stays valid only until the buffer
        // is released.
        return ((MediaCodec) first).getOutputBuffer(index);
    }

    @Override
    public String toString() {
        switch (kind) {
            // Joins the parts as SimpleName{a=1, b=2}.
            case 1: {
                StringBuilder builder = new StringBuilder(100);
                // Only the simple class name of the object in second is printed, not its state.
                builder.append(second.getClass().getSimpleName());
                builder.append('{');
                ArrayList parts = (ArrayList) first;
                int size = parts.size();
                for (int i = 0; i < size; i++) {
                    builder.append((String) parts.get(i));
                    // The separator goes only between parts, so no parts gives "Name{}" and one
                    // part gives "Name{a=1}".
                    if (i < size - 1) {
                        builder.append(", ");
                    }
                }
                return builder.append('}').toString();
            }
            case 5: {
                String text = "[ ";
                if ((MatrixState) first != null) {
                    // Prints the nine values, followed by the object itself.
                    for (int i = 0; i < 9; i++) {
                        text = text + ((MatrixState) first).values[i] + " ";
                    }
                }
                // When first is null, the loop is skipped and the result is "[ ] null".
                return text + "] " + first;
            }
            case 24:
                // Prints whatever first and second turn into as strings, for example
                // Bounds{lower=0 upper=10} for two integers.
                return "Bounds{lower=" + first + " upper=" + second + "}";
            default:
                return super.toString();
        }
    }

    /**
     * This overload renders the buffer and asks for it to be shown at renderTimeNs, on the
     * System.nanoTime time base.
     */
    @Override
    public void releaseOutputBuffer(int index, long renderTimeNs) {
        ((MediaCodec) first).releaseOutputBuffer(index, renderTimeNs);
    }

    /**
     * Paddings are recomputed from the initial padding plus the current insets, so repeated
     * dispatches do not add up. In right-to-left layouts, start and end swap sides.
     */
    @Override
    public InsetsSnapshot onApplyInsets(View view, InsetsSnapshot insets) {
        SheetInsetsCallback callback = (SheetInsetsCallback) first;
        InitialPadding initialPadding = (InitialPadding) second;
        int start = initialPadding.start;
        int end = initialPadding.end;
        int bottom = initialPadding.bottom;
        InsetsImpl impl = insets.impl;
        EdgeInsets systemBars = impl.getInsets(519);
        EdgeInsets gestureInsets = impl.getInsets(32);
        BottomSheetBehavior behavior = (BottomSheetBehavior) callback.behavior;
        int top = systemBars.top;
        int right = systemBars.right;
        int left = systemBars.left;
        behavior.w = top;
        boolean isRtl = view.getLayoutDirection() == 1;
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        boolean paddingBottomFromInsets = behavior.o;
        if (paddingBottomFromInsets) {
            // For example, a bottom inset of 48 with an initial bottom padding of 16 gives a
            // bottom padding of 64.
            paddingBottom = (behavior.v = insets.getSystemWindowInsetBottom()) + bottom;
        }
        if (behavior.p) {
            paddingLeft = (isRtl ? end : start) + left;
        }
        // When the right flag is off, the view keeps the right padding it already had.
        int newPaddingRight = behavior.q ? (isRtl ? start : end) + right : paddingRight;
        // Margins are set only when they differ, so unchanged insets trigger no new layout pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginUpdated = false;
        if (behavior.s && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left;
            marginUpdated = true;
        }
        if (behavior.t && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right;
            marginUpdated = true;
        }
        if (behavior.u && layoutParams.topMargin != systemBars.top) {
            layoutParams.topMargin = systemBars.top;
            marginUpdated = true;
        }
        if (marginUpdated) {
            view.setLayoutParams(layoutParams);
        }
        // The top padding is always kept as it is; only left, right and bottom are recomputed.
        view.setPadding(paddingLeft, view.getPaddingTop(), newPaddingRight, paddingBottom);
        boolean handleGestureInsets = callback.handleGestureInsets;
        if (handleGestureInsets) {
            behavior.m = gestureInsets.bottom;
        }
        // The behavior is refreshed only when the bottom padding or the gesture insets come from
        // the insets.
        if (!paddingBottomFromInsets && !handleGestureInsets) {
            return insets;
        }
        behavior.I();
        return insets;
    }

    /**
     * Uses a zero timeout, so it returns at once with a negative value when no input buffer is
     * free.
     */
    @Override
    public int dequeueInputBufferIndex() {
        return ((MediaCodec) first).dequeueInputBuffer(0L);
    }

    public void startWork(StartToken token, RuntimeExtras extras) {
        Dispatcher dispatcher = (Dispatcher) second;
        // Both startWork and stopWork post to the same dispatcher executor rather than run the
        // work inline.
        TaskRunnable runnable = new TaskRunnable(this, token, extras, 21);
        ((SerialExecutor) dispatcher.executor).execute(runnable);
    }

    @Override
    public void subscribeToVendorParameters(ArrayList names) {
        ((MediaCodec) first).subscribeToVendorParameters(names);
    }

    public void stopWork(StartToken token, int reason) {
        Dispatcher dispatcher = (Dispatcher) second;
        StopTask task = new StopTask((TaskSource) first, token, false, reason);
        ((SerialExecutor) dispatcher.executor).execute(task);
    }

    /**
     * The listener is wrapped in a kind 1 adapter that carries this helper, and callbacks arrive
     * on the given handler.
     */
    @Override
    public void setOnFrameRenderedListener(FrameCallback listener, Handler handler) {
        ((MediaCodec) first).setOnFrameRenderedListener(new FrameCallbackAdapter(this, listener, 1), handler);
    }

    public StartToken tokenFor(WorkId id) {
        StartToken token;
        synchronized (second) {
            token = ((RegistryMap) first).tokenFor(id);
        }
        return token;
    }

    /**
     * Releases the search window by pointing the buffer at a shared empty array.
     */
    @Override
    public void onSearchFinished() {
        PayloadBuffer buffer = (PayloadBuffer) second;
        byte[] empty = DataUtil.EMPTY_BYTE_ARRAY;
        // After this the buffer has limit 0, so the next search must reset it before peeking, as
        // searchTimestamp does.
        buffer.reset(empty.length, empty);
    }

    /**
     * Fails the tracked pending results and task sources. With force set, all of them are failed;
     * otherwise only those mapped to true.
     */
    public void failPendingResults(boolean force, Status status) {
        HashMap results;
        // Each map is copied under its own lock and the copies are iterated. Callbacks that remove
        // entries (see onComplete) therefore cannot disturb the loops.
        synchronized ((Map) first) {
            results = new HashMap<>((Map) first);
        }
        HashMap sources;
        synchronized ((Map) second) {
            sources = new HashMap<>((Map) second);
        }
        for (Map.Entry entry : (Set<Map.Entry>) results.entrySet()) {
            // For example, with force false, a result mapped to false stays pending while one
            // mapped to true is failed with status.
            if (force || (Boolean) entry.getValue()) {
                ((BasePendingResult) entry.getKey()).c(status);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) sources.entrySet()) {
            // Task sources get the same status, wrapped in a StatusException.
            if (force || (Boolean) entry.getValue()) {
                ((ResultSource) entry.getKey()).trySetException(new StatusException(status));
            }
        }
    }

    /**
     * first and second are supplied directly. Among the methods shown, kind is read again only by
     * toString.
     */
    public StoreHelper(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * second stays null; the boolean only selects this overload.
     */
    public StoreHelper(int kind, Object first, boolean unused) {
        this.kind = kind;
        this.first = first;
    }

    /**
     * Stores the same fields as the three-argument form, with the objects given in the other
     * order; the boolean only selects this overload.
     */
    public StoreHelper(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * The package comes from a known string resource, so getString looks up names in the package
     * that owns these resources.
     */
    public StoreHelper(Context context) {
        kind = 14;
        Utils.requireContext(context);
        Resources resources = context.getResources();
        first = resources;
        second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    /**
     * Kind 1 backs add and toString: the target in second supplies the class name, and the list in
     * first collects the "name=value" parts.
     */
    public StoreHelper(Object target) {
        kind = 1;
        second = target;
        first = new ArrayList<>();
    }

    /**
     * Kind 11 keeps the registry in first for the saved-state methods, and second starts as a kind
     * 10 helper around the same registry.
     */
    public StoreHelper(SavedStateRegistryHolder registry) {
        kind = 11;
        first = registry;
        second = new StoreHelper(10, registry, false);
    }

    public StoreHelper(int kind, Object second) {
        this.kind = kind;
        this.second = second;
    }

    public StoreHelper(ExecutorService executorService) {
        kind = 8;
        second = new RemoteDataMap(0);
        first = executorService;
    }

    public StoreHelper(TaskSource source, Dispatcher dispatcher) {
        kind = 25;
        first = source;
        second = dispatcher;
    }

    /**
     * Kind 6 backs searchTimestamp: first adjusts raw clock references, and second is the peek
     * window that onSearchFinished empties again.
     */
    public StoreHelper(TimestampAdjuster adjuster) {
        kind = 6;
        first = adjuster;
        second = new PayloadBuffer();
    }

    /**
     * second is a dedicated lock object guarding the map in contains, removeToken and tokenFor.
     */
    public StoreHelper(RegistryMap registry) {
        kind = 15;
        first = registry;
        second = new Object();
    }

    public StoreHelper(MediaCodec codec, CodecSession session) {
        kind = 16;
        first = codec;
        second = session;
        // On API 35 and up, the codec joins the session's set only when there is no controller or
        // the controller accepts it. The check fails if the codec is already in the set.
        if (Build.VERSION.SDK_INT >= 35 && session != null) {
            LoudnessCodecController controller = (LoudnessCodecController) session.resource;
            if (controller == null || controller.addMediaCodec(codec)) {
                Assertions.checkState(((HashSet) session.codecs).add(codec));
            }
        }
    }

    /**
     * Kind 18 serves findViewInBounds and isViewInBounds, which share the ViewBoundsCheck in
     * second. Its flags start at 0, and each call sets them before testing.
     */
    public StoreHelper(LayoutHelper layoutHelper) {
        kind = 18;
        first = layoutHelper;
        ViewBoundsCheck viewBoundsCheck = new ViewBoundsCheck();
        viewBoundsCheck.flags = 0;
        second = viewBoundsCheck;
    }

    /**
     * The 4-byte scratch array holds one table entry and is refilled for each entry in
     * consumeSection.
     */
    public StoreHelper(ElementaryStreamHolder holder) {
        kind = 17;
        second = holder;
        first = new BitReader(4, new byte[4]);
    }
}
