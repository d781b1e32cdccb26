/*
 * Serves cover images to other processes as read-only pipe descriptors, keyed by the URI path.
 * openFile turns the path into an image id and looks for a bitmap in order: a complete file in the
 * client store, a drawable resource named by the id, a remote fetch through the shared Picasso
 * instance, and finally the default widget image. The chosen bitmap is scaled, encoded as PNG in
 * memory, and copied into the pipe's write end by a PipeCopier thread, while the read end goes
 * back to the caller. getType guesses a MIME type from the last path segment, and the insert,
 * update, delete and query methods throw.
 */
package com.brivavan.mobile.android.nautilus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Pair;

import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.sora.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLDecoder;

import unnamed.Logger;
import unnamed.AppPreferences;
import unnamed.PipeCopier;
import unnamed.RosterFile;

public class ImageContentProvider extends ContentProvider {

    /**
     * Each error code names the stage that failed. This one is for the whole openFile call, the
     * next for the remote fetch, and the last for the cache read.
     */
    private static final int ERROR_IMAGE_CONTENT_PROVIDER_FAILURE = 5011;
    private static final int ERROR_IMAGE_CONTENT_PROVIDER_LOAD_LOCAL_IMAGE_FAILED = 5012;
    private static final int ERROR_IMAGE_CONTENT_PROVIDER_LOAD_CACHED_COVER_FAILED = 5013;

    /**
     * Created lazily by imageLoader and shared by all openFile calls.
     */
    private static Picasso picasso;

    /**
     * The image loader for remote covers, built once. Built from the app context because
     * Picasso's own provider (behind Picasso.get()) is not in the merged manifest.
     */
    private static synchronized Picasso imageLoader() {
        // Because the method is synchronized, two concurrent first calls still build only one
        // instance.
        if (picasso == null) {
            picasso = new Picasso.Builder(NautilusApp.instance).build();
        }
        return picasso;
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        try {
            // For example, a last segment of "cover.png" gives "image/png". A null uri, or any
            // exception, gives "".
            return (uri != null) ? URLConnection.guessContentTypeFromName(uri.getLastPathSegment()) : "";
        } catch (Throwable ignored) {
        }

        return "";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        final String path = uri.getPath();
        final NautilusApp app = NautilusApp.instance;

        ParcelFileDescriptor fileDescriptors[] = null;

        try {
            // Removes only the first slash, so "/abc" becomes "abc". The raw form is kept for the
            // second cache lookup.
            final String bookId = path.replaceFirst("/", "");

            // The pipe is created before any loading, so the outer catch can close both ends if a
            // later step fails.
            fileDescriptors = ParcelFileDescriptor.createPipe();

            final String imageId = URLDecoder.decode(bookId, "UTF-8");
            // Ids that begin with "drawable" name app resources, and they skip both the cache and
            // the remote fetch.
            boolean drawable = !TextUtils.isEmpty(imageId) ? imageId.startsWith("drawable") : false;
            InputStream s = null;
            Bitmap bitmap = null;
            boolean cover = false;
            
            try {
                final TitleMetadata currentTitle = app != null ? app.currentTitle : null;
                // True only when the current title's decoded coverUrl equals the decoded id. This
                // is the only case that allows a network fetch below.
                cover = currentTitle != null
                        && !TextUtils.isEmpty(currentTitle.coverUrl)
                                ? URLDecoder.decode(currentTitle.coverUrl, "UTF-8").equals(imageId) : false;

                // First check cache
                if (!drawable && app != null && app.httpCache != null) {
                    // Look up by the decoded id first, then by the raw path
                    Pair<?, ?> entry = app.clientStore.findEntry(imageId);
                    if (entry == null) {
                        entry = app.clientStore.findEntry(bookId);
                    }
                    // Only an entry with a complete file is read. Partial downloads fall through
                    // to the other sources.
                    if (entry != null && ((RosterFile) entry.second).hasCompleteFile()) {
                        final RosterFile imageEntry = (RosterFile) entry.second;
                        try {
                            if (imageEntry.hasCompleteFile()) {
                                s = imageEntry.openInputStream(imageEntry.completeFile);
                            } else {
                                s = null;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            s = null;
                        }

                        // If decoding fails, bitmap stays null and the fallbacks below run.
                        bitmap = BitmapFactory.decodeStream(s);
                    }
                }
            } catch(Throwable t) {
                Logger.error(ERROR_IMAGE_CONTENT_PROVIDER_LOAD_CACHED_COVER_FAILED, t);
            } finally {
                // Runs on every path, so the cache stream is closed whether decoding succeeded or
                // threw.
                AppPreferences.closeQuietly(s);
            }

            if (bitmap == null) {
                final boolean onMainThread = Looper.getMainLooper().isCurrentThread();
                if (drawable) {
                    // The type argument is null, so the id must carry its own type, as in
                    // "drawable/name". The method returns 0 when nothing matches.
                    final int id = app.getResources().getIdentifier(imageId,
                            null, app.getPackageName());

                    if (id != 0) {
                        bitmap = BitmapFactory.decodeResource(NautilusApp.instance
                                .getResources(), id);
                    }
                }

                // Remote loading is not allowed on the main thread and is limited to the current cover
                if (bitmap == null && cover && !onMainThread && !drawable && !TextUtils.isEmpty(imageId)) {
                    try {
                        final Picasso loader = imageLoader();
                        final RequestCreator request;
                        if (imageId == null) {
                            request = loader.load((Uri) null);
                        } else {
                            if (imageId.trim().length() == 0) {
                                throw new IllegalArgumentException("Path must not be empty.");
                            }
                            request = loader.load(Uri.parse(imageId));
                        }
                        // get() loads synchronously on this thread, which is why the main thread
                        // is excluded above.
                        bitmap = request.get();
                    } catch(Throwable t) {
                        // A failed fetch leaves bitmap null, so the default image is used next.
                        Logger.error(ERROR_IMAGE_CONTENT_PROVIDER_LOAD_LOCAL_IMAGE_FAILED, t);
                    }
                }
                
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(NautilusApp.instance.getResources(),
                            R.drawable.widget_default);
                }
            }
            
            // Every result, including the default image, becomes exactly 500x500 whatever its
            // aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            final ByteArrayInputStream sbs = new ByteArrayInputStream(
                    baos.toByteArray());

            // Closing this stream closes the write descriptor, which is how the reader sees end of
            // file once the copy finishes.
            final ParcelFileDescriptor.AutoCloseOutputStream stream =
                    new ParcelFileDescriptor.AutoCloseOutputStream(
                            fileDescriptors[1]);

            // Copy the PNG into the write end of the pipe on a background thread
            final PipeCopier pc = new PipeCopier();
            pc.input = sbs;
            pc.output = stream;
            pc.start();
        } catch (Throwable t) {
            Logger.error(ERROR_IMAGE_CONTENT_PROVIDER_FAILURE, t);
            // fileDescriptors is null only if createPipe itself failed. Otherwise both ends are
            // closed so that no descriptor leaks, and null is returned.
            if (fileDescriptors != null) {
                AppPreferences.closeQuietly(fileDescriptors[0]);
                AppPreferences.closeQuietly(fileDescriptors[1]);
            }
            return null;
        }

        // The caller reads from this end while the PipeCopier thread is still writing.
        return fileDescriptors[0];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Not implemented
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Not implemented
        throw new UnsupportedOperationException("Not implemented");
    }
}
