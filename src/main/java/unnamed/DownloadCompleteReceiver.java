/*
 * Handles broadcasts for the main activity by kind. Kind 0 looks a finished download up in
 * DownloadManager and, when the file lies in the share folder under the app's documents directory,
 * passes it to ShareUtil.shareFile; any other kind only calls reportScreenAreas on the activity.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import java.io.File;
import java.net.URLDecoder;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
   public final Activity_Main activity;
   public final int kind;

   public DownloadCompleteReceiver(Activity_Main activity, int kind) {
      super();
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onReceive(final Context context, final Intent intent) {
      Activity_Main activity = this.activity;
      switch (this.kind) {
         case 0:
            if (intent != null && intent.hasExtra("extra_download_id")) {
               // The hasExtra check means the id is present here; -1 is only the fallback
               // getLongExtra requires.
               long downloadId = intent.getLongExtra("extra_download_id", -1L);
               DownloadManager downloadManager = (DownloadManager) activity.getSystemService("download");
               Cursor cursor = null;
               try {
                  cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                  // A download of another id has no row, and is ignored.
                  if (cursor != null && cursor.moveToFirst()) {
                     String localUri = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                     // Only files inside the app's share folder are offered for sharing
                     if (URLDecoder.decode(localUri, "UTF-8")
                           .contains(String.format("%s/%s",
                           activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                           activity.getString(R.string.share_path)))) {
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        String mediaType = cursor.getString(cursor.getColumnIndexOrThrow("media_type"));
                        // The title fills both title arguments, and the path of the file URI is
                        // turned into a content URI through the FileProvider authority named by
                        // file_provider.
                        ShareUtil.shareFile(activity, title, title,
                              FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider),
                              new File(Uri.parse(localUri).getPath())), mediaType);
                     }
                  }
                  if (cursor == null) {
                     return;
                  }
               } catch (Throwable e) {
                  // A failure in the query, decoding or sharing is logged with code 8101; if
                  // logging itself throws, the cursor is closed before rethrowing.
                  try {
                     Logger.error(8101, e);
                  } catch (Throwable e1) {
                     if (cursor != null) {
                        cursor.close();
                     }
                     throw e1;
                  }
                  if (cursor == null) {
                     return;
                  }
               }
               // Reached after both the normal path and a logged failure, so a non-null cursor is
               // closed once either way.
               cursor.close();
            }
            return;
         default:
            activity.reportScreenAreas();
            return;
      }
   }
}
