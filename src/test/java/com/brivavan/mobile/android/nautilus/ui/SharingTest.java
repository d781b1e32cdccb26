/*
 * Drives Activity_Main under Robolectric through the client's share requests and checks the
 * chooser it starts. Each test sends a JSON message through IntentsTest.fromClient. shared() then
 * takes the next started activity, requires it to be a chooser that wraps an ACTION_SEND intent,
 * and returns the inner intent. Image data ends up as a file behind FileProvider. A file given
 * only by URL goes through DownloadManager first, and its chooser appears only after a
 * download-complete broadcast that carries the matching id. setUp resets FileProvider's cached
 * roots and the MIME mappings, builds the activity and announces environment:ready before any test
 * message.
 */
package com.brivavan.mobile.android.nautilus.ui;

import static com.brivavan.mobile.android.nautilus.ui.IntentsTest.fromClient;
import static com.brivavan.mobile.android.nautilus.ui.IntentsTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Logger;
import unnamed.ShellPageShadow;

/** nav:share:* from the client, and Activity_Main's download-complete and power-save receivers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShellPageShadow.class, SharingTest.Downloads.class})
public class SharingTest {

    /**
     * Robolectric's download cursor lacks the real one's media_type column, and gives local_uri
     * unencoded (the real one is Uri.fromFile of the file).
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Rebuilds each row of the shadow's cursor into one with the four columns the activity
         * reads, taking destination, title and MIME type from the stored request. Column order
         * matters, because the tests read _id as column 0 and local_uri as column 1.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            Cursor rows = super.query(query);
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "local_uri", "title", "media_type"});
            while (rows.moveToNext()) {
                long id = rows.getLong(rows.getColumnIndexOrThrow("_id"));
                // Shadow.extract gives the shadow of the enqueued Request, so its destination,
                // title and MIME type can be read back.
                ShadowRequest request = Shadow.extract(getRequest(id));
                // Uri.fromFile percent-encodes the path, so a destination ending in Reading
                // guide.pdf becomes Reading%20guide.pdf, which
                // fileWithoutDataIsDownloadedThenShared expects.
                cursor.addRow(new Object[] {id, Uri.fromFile(new File(request.getDestination().getPath())), request.getTitle(),
                        request.getMimeType()});
            }
            // Only the rebuilt cursor is handed back, so the shadow's own cursor is closed here.
            rows.close();
            return cursor;
        }
    }

    // Built fresh in every setUp; tearDown takes it through pause, stop and destroy.
    private ActivityController<Activity_Main> controller;
    private Activity_Main activity;

    @Before
    public void setUp() throws Exception {
        ShellPageShadow.clear();
        // FileProvider keeps its roots per authority for the process; each test has other directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Registers the two extensions the tests share, so MimeTypeMap can resolve image/png and
        // application/pdf from the file names.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        controller = Robolectric.buildActivity(Activity_Main.class).setup();
        activity = controller.get();
        // The client announces environment:ready before any share message, as the page would on
        // start.
        fromClient("{\"name\":\"environment:ready\",\"dest\":\"shell\"}");
    }

    @After
    public void tearDown() {
        // Runs the rest of the activity's lifecycle before the next test builds another one.
        controller.pause().stop().destroy();
        // The default EventBus is process-wide and outlives the test, so the app instance is
        // unregistered to keep it from meeting a later test's registration.
        EventBus.getDefault().unregister(NautilusApp.instance);
    }

    /** The client asks to share; the intent inside the chooser that opened, or null. */
    private Intent share(JSONObject message) throws Exception {
        // put adds dest=shell to the caller's JSONObject, so the object passed in is changed in
        // place.
        fromClient(message.put("dest", "shell").toString());
        return shared();
    }

    private Intent shared() {
        // getNextStartedActivity consumes the intent, so a later call sees only a later start.
        // Null means no activity has been started since.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null) return null;
        // Both the chooser wrapper and the inner ACTION_SEND are asserted. A bare ACTION_SEND
        // start therefore fails the test rather than being returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void imageDataIsSharedAsAFileOfTheShareFolder() throws Exception {
        // Seven bytes that open with the PNG signature's first four, enough to compare the stored
        // copy byte for byte.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // NO_WRAP keeps the base64 on one line inside the JSON string.
        Intent send = share(new JSONObject().put("name", "nav:share:image").put("title", "Cover")
                .put("filename", "cover.png").put("data", Base64.encodeToString(image, Base64.NO_WRAP)));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the FileProvider authority, then the documents root, the Shared subfolder and
        // the filename given in the message.
        assertEquals("content://com.brivavan.mobile.android.sora.fileprovider/documents/Shared/cover.png", uri.toString());
        assertEquals("image/png", send.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver proves that the FileProvider path maps back to
        // exactly the bytes sent.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    @Test
    public void textIsSharedAsPlainText() throws Exception {
        Intent send = share(new JSONObject().put("name", "nav:share:text").put("title", "Quote").put("text", "Call me Ishmael."));
        assertEquals("text/plain", send.getType());
        assertEquals("Call me Ishmael.", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Quote", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void urlIsSharedUnderTitleAndSubtitle() throws Exception {
        Intent send = share(new JSONObject().put("name", "nav:share:url").put("title", "Dune").put("subtitle", "Part 2")
                .put("url", "https://sora.brivavan.com/title/7"));
        assertEquals("text/plain", send.getType());
        assertEquals("https://sora.brivavan.com/title/7", send.getStringExtra(Intent.EXTRA_TEXT));
        // Title and subtitle are joined with " - " into the subject: Dune and Part 2 give "Dune -
        // Part 2".
        assertEquals("Dune - Part 2", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void fileWithoutDataIsDownloadedThenShared() throws Exception {
        // With no data there is no chooser yet, so share returns null while the file is
        // downloaded.
        assertNull(share(new JSONObject().put("name", "nav:share:file").put("title", "Guide").put("filename", "Reading guide.pdf")
                .put("url", "http://127.0.0.1:9/files/guide.pdf")));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(DownloadManager.class);
        // The query goes through the Downloads shadow above, so column 1 holds the encoded
        // local_uri.
        Cursor row = downloads.query(new DownloadManager.Query());
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(1).endsWith("/Documents/Shared/Reading%20guide.pdf"));

        // Completion is announced with the enqueued download's own id, read from column 0.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, row.getLong(0)));
        // Lets the broadcast, and the work it posts, run before the chooser is looked for.
        settle();
        Intent send = shared();
        assertEquals("application/pdf", send.getType());
        assertEquals("Guide", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("content://com.brivavan.mobile.android.sora.fileprovider/documents/Shared/Reading%20guide.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void completedDownloadOfAnotherIdIsIgnored() throws Exception {
        // Starts a download for a share, so a pending id exists that differs from the 4242
        // broadcast below.
        share(new JSONObject().put("name", "nav:share:file").put("filename", "guide.pdf").put("url", "http://127.0.0.1:9/guide.pdf"));
        // The log is captured before the foreign broadcast, so only lines written after it are
        // searched.
        String before = Logger.contents();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 4242L));
        settle();
        assertNull(shared());
        String after = Logger.contents();
        // When the log no longer starts with the earlier contents, the whole log is searched.
        // Either way, [8101] must not appear.
        assertFalse((after.startsWith(before) ? after.substring(before.length()) : after).contains("[8101]"));
    }

    @Test
    public void powerSaveChangeResendsTheScreenAreas() throws Exception {
        // Cleared again, so that only messages caused by the broadcast are seen.
        ShellPageShadow.clear();
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        settle();
        // Passes if any platform:traits message sent to the main web view carries a displayAreas
        // object with a safeArea key.
        assertTrue(ShellPageShadow.messages(NautilusApp.instance.mainWebView, "platform:traits").stream().anyMatch(m ->
                m.optJSONObject("displayAreas") != null && m.optJSONObject("displayAreas").has("safeArea")));
    }
}
