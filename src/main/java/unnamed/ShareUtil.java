/*
 * Static helpers that place shared content in one app-private folder and hand it to other apps.
 * writeShareFile stores text or decoded base64 there and returns a FileProvider Uri. shareFile
 * sends that Uri through a chooser with a read grant. download instead enqueues a DownloadManager
 * job whose destination is the same folder. All of them depend on the same share_path string, so
 * changing it moves every entry point together.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.sora.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Sharing for nav:share:* and finished downloads. Files are kept in
 * &lt;external files&gt;/Documents/&lt;R.string.share_path&gt;/ (emptied by roster:clean) and handed out
 * through the FileProvider of R.string.file_provider.
 */
public final class ShareUtil {

    /** The share folder, created when missing. */
    public static File shareDir(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.share_path));
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes data to the share folder as filename and returns its content Uri, or null when there
     * is no data or no file name, or the file cannot be written. With base64 the data is decoded
     * first (a "data:...;base64," prefix is skipped); otherwise it is written as UTF-8 text.
     */
    public static Uri writeShareFile(Context context, String filename, String data, boolean base64) {
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] bytes;
            if (base64) {
                // Only a value that starts with "data:" is searched for a comma, so bare base64 is
                // decoded whole; for example, "data:image/png;base64,AAAA" decodes "AAAA".
                int comma = data.startsWith("data:") ? data.indexOf(',') : -1;
                // Malformed base64 makes Base64.decode throw IllegalArgumentException, which the
                // catch below turns into a null result.
                bytes = Base64.decode(comma >= 0 ? data.substring(comma + 1) : data, Base64.DEFAULT);
            } else {
                bytes = data.getBytes(StandardCharsets.UTF_8);
            }
            // getName drops any directory part, so "../x.txt" is written as "x.txt" inside the
            // share folder; an existing file of that name is overwritten.
            File file = new File(shareDir(context), new File(filename).getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            // The authority must match a declared FileProvider whose paths cover the share folder;
            // otherwise getUriForFile throws and the method returns null.
            return FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file);
        } catch (Throwable e) {
            Logger.error(8103, e);
            return null;
        }
    }

    /**
     * Opens the share sheet titled title: the file at uri (with a read grant) of type mimeType, or
     * without a uri the text.
     */
    public static void shareFile(Context context, String title, String text, Uri uri, String mimeType) {
        Intent send = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (uri != null) {
            if (mimeType == null) {
                // The type falls back to the resolver's type for the Uri, and then to a generic
                // binary type when that is unknown too.
                mimeType = context.getContentResolver().getType(uri);
            }
            send.setType(mimeType != null ? mimeType : "application/octet-stream");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The ClipData copy of the Uri is what lets the read-grant flag reach the app chosen
            // in the chooser.
            send.setClipData(ClipData.newRawUri(title, uri));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType(mimeType != null ? mimeType : "text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a non-activity context needs a new task; an Activity caller
        // keeps the chooser in its own task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Downloads url into the share folder as filename with DownloadManager; when it completes,
     * Activity_Main's DownloadCompleteReceiver shares the file.
     */
    public static long download(String title, String filename, String url, String mimeType) {
        NautilusApp context = NautilusApp.instance;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String name = TextUtils.isEmpty(filename) ? Uri.parse(url).getLastPathSegment() : new File(filename).getName();
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOCUMENTS, context.getString(R.string.share_path) + "/" + name);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Returns the id that DownloadManager assigned to the queued request.
        return downloadManager.enqueue(request);
    }
}
