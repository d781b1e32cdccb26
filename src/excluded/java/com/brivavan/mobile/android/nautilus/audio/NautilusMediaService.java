/*
 * Exposes an audiobook library to media browser clients and controls the service's lifetime around
 * playback. Browsing starts at ROOT or one of the named roots, goes to a single SHELF entry, then
 * to TITLE|id entries (resume, chapters, bookmarks), and then to id|CHAPTERS or id|MARKS lists of
 * playable positions. SHELF and DRIVING_SUGGESTIONS_ROOT listings are handed to the app object,
 * which fills the result itself. The app is obtained asynchronously in initApp, so app can still
 * be null during early callbacks. Session callbacks arm or cancel a delayed stop message, which
 * stops the service 20 seconds later if the player is idle.
 */
package com.brivavan.mobile.android.nautilus.audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.R;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import browse.BrowseItem;
import browse.Cluster;
import browse.ProgressItem;
import browse.ProgressItemBuilder;
import browse.RootHints;
import common.CallerValidator;
import common.Lists;
import media.MediaInfo;
import media.NavPoint;
import util.Dates;
import util.Logger;
import util.SystemUtils;

public class NautilusMediaService extends MediaBrowserServiceCompat {

    private NautilusApp app;
    /**
     * Decides in onGetRoot which packages get a browse root; created in onCreate before any bind
     * can arrive.
     */
    private CallerValidator callerValidator;

    /**
     * Counts how many 100 ms waits initApp made before the app instance existed, for the creation
     * log line.
     */
    private int retries = 0;
    /**
     * Incremented each time a TITLE node is browsed and reset to 0 when SHELF or
     * DRIVING_SUGGESTIONS_ROOT is browsed; addTitleItems appends this many spaces to the resume
     * label.
     */
    private int depth = 0;
    /**
     * Returned by onBind for any intent that is not a media browser bind, giving in-process
     * callers direct access to this service.
     */
    private final IBinder binder = new LocalBinder();

    private StopHandler stopHandler = new StopHandler(this);
    /**
     * Holds the service only weakly, so a pending stop message does not keep a destroyed service
     * reachable; if it has been collected, the message does nothing.
     */
    private static class StopHandler extends Handler {
        private final WeakReference serviceRef;

        private StopHandler(NautilusMediaService mediaService) {
            serviceRef = new WeakReference(mediaService);
        }

        @Override
        public void handleMessage(Message msg) {
            NautilusMediaService service = (NautilusMediaService) serviceRef.get();
            if (service != null) {
                try {
                    // Stops only when the player reports it can stop and is not playing; any
                    // Throwable from this check is swallowed and the service keeps running.
                    if (service.app.player.canStop() && !service.app.player.isPlaying()) {
                        service.stopSelf();
                    }
                } catch (Throwable ex) {
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        public NautilusMediaService getService() {
            return NautilusMediaService.this;
        }
    }

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        // Clears any earlier pending stop, schedules a new check 20 seconds out, and tells
        // browsers the ROOT listing changed.
        @Override
        public void B() {
            stopHandler.removeCallbacksAndMessages(null);
            stopHandler.sendEmptyMessageDelayed(0, 20000);
            notifyChildrenChanged("ROOT");
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        // Same as B: restarts the 20 second stop timer and refreshes ROOT.
        @Override
        public void h() {
            stopHandler.removeCallbacksAndMessages(null);
            stopHandler.sendEmptyMessageDelayed(0, 20000);
            notifyChildrenChanged("ROOT");
        }

        // Cancels the pending stop check without scheduling a new one, so the service stays up
        // until B or h arms the timer again.
        @Override
        public void i() {
            stopHandler.removeCallbacksAndMessages(null);
        }
    };

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Disconnecting the headphones should pause the playback
            if (app != null && app.player.isPlaying()) {
                app.player.pause();
            }
        }
    };

    /**
     * Joins the configured provider authority and the artwork path with a slash; a null
     * artworkPath leaves nothing after the slash.
     */
    private static Uri buildArtworkUri(TitleMetadata title) {
        String authority = NautilusApp.getInstance().getString(R.string.provider_audio_id);
        String artwork = title.artworkPath == null ? "" : title.artworkPath;
        return Uri.parse(String.format("%s/%s", authority, artwork));
    }

    /**
     * Picks the item shape from parentId: a card for CLUSTER_SHELF, a resume item for
     * DRIVING_SUGGESTIONS_ROOT, a progress item for ENT_SPACE_RESUME_ROOT, and otherwise a plain
     * item. Any Throwable is logged under 9023 together with parentId, and null is returned, so
     * callers must handle a null item.
     */
    public static MediaBrowserCompat.MediaItem createMediaItem(String parentId, TitleMetadata mediaMetadata) {
        try {
            MediaBrowserCompat.MediaItem item = null;
            switch (parentId) {
                case "CLUSTER_SHELF":
                    item = createCardItem(parentId, mediaMetadata);
                    break;
                case "DRIVING_SUGGESTIONS_ROOT":
                    item = createResumeItem(mediaMetadata);
                    break;
                case "ENT_SPACE_RESUME_ROOT":
                    item = createProgressItem(mediaMetadata);
                    break;
                default:
                    MediaInfo metadata = mediaMetadata.media;
                    // Missing media info counts as not downloaded.
                    boolean isDownloaded = metadata != null
                            && metadata.isDownloaded();
                    item = createItem(parentId,
                            mediaMetadata.id,
                            mediaMetadata.title,
                            getSubtitle(mediaMetadata),
                            null,
                            mediaMetadata.getCoverUri(),
                            false,
                            isDownloaded);
                    break;

            }
            return item;
        }
        catch(Throwable ex) {
            Logger.log(9023, parentId);
            Logger.logError(9023, ex);
            return null;
        }
    }

    /**
     * A non-null subtitleDate takes precedence: the formatted date replaces the subtitle text.
     */
    private static String getSubtitle(TitleMetadata mediaMetadata) {
        String subtitle = mediaMetadata.subtitle;

        if (mediaMetadata.subtitleDate != null) {
            subtitle = Dates.format(mediaMetadata.subtitleDate);
        }

        return subtitle;
    }

    private Uri getResourceUri(int icon) {
        Resources resources = app.getResources();

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(icon))
                .appendPath(resources.getResourceTypeName(icon))
                .appendPath(resources.getResourceEntryName(icon))
                .build();
    }

    /**
     * The single browsable entry returned for ROOT, ENT_SPACE_RESUME_ROOT and CLUSTER_SHELF; its
     * id SHELF sends the next browse to app.loadChildren.
     */
    private static MediaBrowserCompat.MediaItem createShelfItem() {
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);

        String title = NautilusApp.getInstance().getString(R.string.myaudiobooks);

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId("SHELF")
                .i(title)
                .b(title)
                .setExtras(extras)
                .build();

        int flags = MediaBrowserCompat.MediaItem.FLAG_BROWSABLE;
        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, flags);

        return item;
    }

    /**
     * parentId has the form TITLE|id; splitting on runs of pipes or whitespace turns TITLE|42 into
     * ["TITLE","42"], so index 1 is the title id. An unknown title adds nothing. isUnavailable is
     * unboxed, so null would throw.
     */
    private void addTitleItems(String parentId, List<MediaBrowserCompat.MediaItem> mediaItems, Boolean isUnavailable) {
        String[] parentIdData = parentId.split("[\\|\\s]+");
        String titleId = parentIdData[1];

        TitleMetadata metadata = app.getTitle(titleId);

        if (metadata != null) {
            // The resume item id is id|RESUME, for example 42|RESUME; it is playable, so it is
            // never browsed further.
            String titleResumeId = String.format("%s|%s", titleId, "RESUME");

            MediaInfo mediaMetadata = metadata.media;
            boolean isDownloaded = mediaMetadata != null && mediaMetadata.isDownloaded();

            // Add resume
            StringBuilder text = new StringBuilder();
            text.append(getString(R.string.resume));

            for (int i = 0; i < depth; i++) {
                text.append(" ");
            }

            mediaItems.add(createItem(parentId,
                    titleResumeId,
                    text.toString(),
                    null,
                    null,
                    metadata.getCoverUri(),
                    true,
                    isDownloaded));

            // Add chapters
            if (!isUnavailable && mediaMetadata != null) {
                // Chapters and Bookmarks entries are added only when the title is available and
                // has at least one track. Their ids (42|CHAPTERS, 42|MARKS) reach addChapterItems
                // through onLoadChildren's fallback branch.
                if (mediaMetadata.tracks != null && mediaMetadata.tracks.size() > 0) {
                    String chaptersId = String.format("%s|%s", titleId, "CHAPTERS");
                    String chapterTitle = getString(R.string.chapters);
                    Uri chapterIcon = getResourceUri(R.drawable.ic_baseline_format_list_numbered_24);
                    mediaItems.add(createItem(parentId, chaptersId, chapterTitle, null, null, chapterIcon, false, false));

                    String marksId = String.format("%s|%s", titleId, "MARKS");
                    String marksTitle = getString(R.string.bookmarks);
                    Uri marksIcon = getResourceUri(R.drawable.ic_baseline_star_rate_24);
                    mediaItems.add(createItem(parentId, marksId, marksTitle, null, null, marksIcon, false, false));
                }
            }
        }
    }

    /**
     * parentId has the form id|CHAPTERS or id|MARKS. MARKS lists the bookmarks and any other type
     * lists the chapters. Each entry is playable, with id id|type|index. For example, the third
     * bookmark of title 42 is 42|MARKS|2, so ids depend on list order.
     */
    private void addChapterItems(String parentId, List<MediaBrowserCompat.MediaItem> mediaItems) {
        String[] parentIdData = parentId.split("[\\|\\s]+");
        String titleId = parentIdData[0];
        String mediaType = parentIdData[1];

        TitleMetadata metadata = app.getTitle(titleId);

        if (metadata != null) {
            MediaInfo mediaMetadata = metadata.media;

            if (mediaMetadata != null) {
                Uri mediaUri = metadata.getCoverUri();
                List<NavPoint> chapters;

                if (mediaType.equals("MARKS")) {
                    chapters = mediaMetadata.getBookmarks();
                } else {
                    chapters = mediaMetadata.chapters;
                }

                int size = chapters.size();

                for (int i = 0; i < size; i++) {
                    NavPoint chapter = chapters.get(i);
                    String chapterItemId = String.format("%s|%s|%s", titleId, mediaType, Integer.valueOf(i));
                    String trackTitle = chapter.title;

                    // Only positions above zero get a time suffix. The cast applies to the product
                    // before the division by 1000: a duration of 3,600,000 and a position of 0.25
                    // give 900,000, then 900, which DateUtils.formatElapsedTime renders as 15:00
                    // and shows as "Title (15:00)".
                    if (chapter.position > 0.0) {
                        long trackPosition = (long) (mediaMetadata.getDuration() * chapter.position) / 1000L;
                        trackTitle = String.format("%s (%s)", chapter.title, DateUtils.formatElapsedTime(trackPosition));
                    }

                    MediaBrowserCompat.MediaItem mediaItem = createItem(parentId,
                            chapterItemId,
                            trackTitle,
                            chapter.subtitle,
                            null,
                            mediaUri,
                            true,
                            false);

                    mediaItems.add(mediaItem);
                }
            }
        }
    }

    /**
     * Re-posts itself on the main looper every 100 ms until NautilusApp.getInstance returns
     * non-null, then wires the player's session callback and token into this service. The token
     * must be set before browsers can connect to the session. The SHELF load at the end passes no
     * result object.
     */
    private void initApp() {
        if (NautilusApp.getInstance() == null) {
            retries++;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> initApp(), 100);
            return;
        }

        String msg = String.format("MediaService created. Retries: %s. %s", retries, Thread.currentThread().getName());
        Logger.log(0, msg);

        app = NautilusApp.getInstance();

        // The app is initialized here only when autoPlay is off; onGetRoot applies the same
        // condition.
        if (!app.autoPlay) {
            app.initialize();
        }

        app.player.setSessionCallback(sessionCallback);
        setSessionToken(app.player.getSessionToken());

        app.loadChildren("SHELF", null);
    }

    /**
     * Builds a single item that is either browsable or playable, never both. isPlayable and
     * isDownloaded are unboxed, so null for either throws.
     */
    private static MediaBrowserCompat.MediaItem createItem(String parentId, String itemId, String title, String subtitle, Uri mediaUri, Uri iconUri, Boolean isPlayable, Boolean isDownloaded) {
        Bundle extras = new Bundle();

        if (isDownloaded) {
            extras.putLong("android.media.extra.DOWNLOAD_STATUS", 2L);
        }

        // Ids beginning with SHELF carry content style hints so clients can lay out that node's
        // children.
        if (itemId.startsWith("SHELF")) {
            extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
            extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2);
        }

        // Items listed under SHELF get a TITLE| prefix, so 42 becomes TITLE|42, which routes the
        // next browse to addTitleItems.
        if (parentId.equals("SHELF")) {
            itemId = String.format("%s|%s", "TITLE", itemId);
        }

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(itemId)
                .i(title)
                .h(subtitle)
                .b(title)
                .setExtras(extras)
                .g(mediaUri)
                .e(iconUri)
                .build();

        int flags = !isPlayable ? MediaBrowserCompat.MediaItem.FLAG_BROWSABLE : MediaBrowserCompat.MediaItem.FLAG_PLAYABLE;
        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, flags);

        return item;
    }

    /**
     * Card id is parentId_id, for example CLUSTER_SHELF_42; the content URI points at the title's
     * artwork through buildArtworkUri.
     */
    private static MediaBrowserCompat.MediaItem createCardItem(String parentId, TitleMetadata mediaMetadata) {
        return BrowseItem
                .builder()
                .setTitle(mediaMetadata.title)
                .setSubtitle(getSubtitle(mediaMetadata))
                .setId(String.format("%s_%s", parentId, mediaMetadata.id))
                .setDescription(mediaMetadata.subtitle)
                .setImageUri(mediaMetadata.getCoverUri())
                .setContentUri(buildArtworkUri(mediaMetadata))
                .setFlags(MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
                .build()
                .toMediaItem();
    }

    private static MediaBrowserCompat.MediaItem createProgressItem(TitleMetadata mediaMetadata) {
        // progress is scaled to a percentage and truncated by the int cast: 0.456 becomes 45.6,
        // then 45.
        double progress = mediaMetadata.progress * 100.0;

        Date lastPlayed = mediaMetadata.lastPlayed;
        // A title with no lastPlayed date gets a fixed fallback timestamp instead of null.
        long lastPlayedTime = lastPlayed == null ? 2440588L : lastPlayed.getTime();

        return ((ProgressItemBuilder) ProgressItem
                .builder()
                .setTitle(mediaMetadata.title)
                .setSubtitle(getSubtitle(mediaMetadata))
                .setId(mediaMetadata.id)
                .setDescription(mediaMetadata.subtitle)
                .setImageUri(mediaMetadata.getCoverUri())
                .setContentUri(buildArtworkUri(mediaMetadata))
                .setFlags(MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
                .setProgress((int) progress)
                .setLastPlayedTime(lastPlayedTime)
                .build()
                .toMediaItem();
    }

    /**
     * A playable resume item with the same id|RESUME id as the one addTitleItems builds, tagged
     * with an AUDIO_BOOK content type extra.
     */
    private static MediaBrowserCompat.MediaItem createResumeItem(TitleMetadata title) {
        Bundle extras = new Bundle();
        extras.putString("CONTENT_TYPE", "AUDIO_BOOK");

        String titleId = String.format("%s|%s", title.id, "RESUME");

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(titleId)
                .i(title.title)
                .h(getSubtitle(title))
                .b(title.title)
                .setExtras(extras)
                .e(title.getCoverUri())
                .build();

        MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

        return item;
    }

    /**
     * Adds one cluster item with id CLUSTER_SHELF; browsing it returns the shelf item.
     */
    private void addClusterShelf(List<MediaBrowserCompat.MediaItem> mediaItems) {
        mediaItems.add(Cluster.builder()
                .setTitle(getString(R.string.cluster_car_mode_card_title))
                .setId("CLUSTER_SHELF")
                .build()
                .toMediaItem());
    }

    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        MediaBrowserServiceCompat.BrowserRoot browser = null;

        boolean allowAccess = callerValidator.isCallerAllowed(this, clientPackageName, clientUid);

        if (allowAccess) {
            // app may still be null here while initApp is retrying; initialization is then left to
            // initApp.
            if (app != null && !app.autoPlay) {
                app.initialize();
            }

            Bundle extras = new Bundle();
            // Browse extras
            extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
            extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
            extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);

            if (RootHints.isClusterRequest(rootHints)) {
                // no root for this client
            } else if (RootHints.isAutoRequest(rootHints)) {
                // no root for this client
            } else if (rootHints != null && rootHints.containsKey("android.service.media.extra.SUGGESTED")) {
                // no root for suggestion requests
            } else {
                browser = new MediaBrowserServiceCompat.BrowserRoot("ROOT", extras);
            }
        }

        return browser;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<MediaBrowserCompat.MediaItem>();

        try {
            if (parentId.equals("ENT_SPACE_ROOT")) {
                addClusterShelf(mediaItems);
                result.sendResult(mediaItems);
            }
            else if (parentId.equals("ROOT") || parentId.equals("ENT_SPACE_RESUME_ROOT")
            || parentId.equals("CLUSTER_SHELF")) {
                result.sendResult(Lists.of(createShelfItem()));
            }
            else if (parentId.equals("SHELF")
             || parentId.equals("DRIVING_SUGGESTIONS_ROOT")) {
                // The app sends the shelf items itself
                depth = 0;
                // The result is passed along unsent; app.loadChildren must send it.
                app.loadChildren(parentId, result);
            } else if (parentId.startsWith("TITLE")) {
                depth++;
                addTitleItems(parentId, mediaItems, false);
                result.sendResult(mediaItems);
            } else {
                // Return the list
                addChapterItems(parentId, mediaItems);
                result.sendResult(mediaItems);
            }
        } catch (Throwable ex) {
            // Errors are logged under 9025, and the browser gets no items.
            Logger.logError(9025, ex);
            result.sendResult(null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The media browser action gets the framework binder; every other intent gets the
        // LocalBinder.
        if (MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered as not exported and removed in onDestroy; it pauses playback when audio
        // becomes noisy.
        ContextCompat.registerReceiver(this, noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), ContextCompat.RECEIVER_NOT_EXPORTED);

        callerValidator = new CallerValidator(this);

        initApp();
    }

    @Override
    public void onDestroy() {
        // Removes the notification with this id and the noisy receiver before the base class tears
        // the service down.
        SystemUtils.cancelNotification(this, null, 5645640);
        SystemUtils.unregisterReceiver(this, noisyReceiver);
        Logger.log(0, "onDestroy media service.");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media button intents are handed to the player's session for dispatch; while app is still
        // null they are dropped.
        if (app != null) {
            MediaButtonReceiver.handleIntent(app.player.getMediaSession(), intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
