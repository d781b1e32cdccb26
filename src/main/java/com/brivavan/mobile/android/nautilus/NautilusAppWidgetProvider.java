/*
 * Builds the home-screen widget's RemoteViews from the app's current title and pushes it to every
 * placed instance of this widget. Both onUpdate and onReceive rebuild the whole view through
 * updateWidget, which reads shared state on NautilusApp.instance: the current title, the open book
 * and the player state. With no title, or with an expired open book, the widget shows a default
 * image and a prompt. Otherwise it shows the title, cover and sample marker, and for audiobooks it
 * adds play/pause and skip buttons that send media key events to BroadcastReceiver_MediaButton.
 * reportUnopenableTitle logs diagnostics when an audiobook shown in the widget isn't ready.
 */
package com.brivavan.mobile.android.nautilus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.brivavan.mobile.android.nautilus.audio.BroadcastReceiver_MediaButton;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import unnamed.Logger;
import unnamed.UriUtil;

public class NautilusAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, update or not, rebuilds the widget directly instead of being handed to
        // the superclass dispatch.
        updateWidget(context);
    }

    public static void updateWidget(Context context) {
        try {
            final NautilusApp app = NautilusApp.instance;

            final RemoteViews view =
                    new RemoteViews(app.getPackageName(), R.layout.appwidget);
            final TitleMetadata t = app.currentTitle;

            // A missing open book alone does not force the default state. Only a missing title or
            // an expired book does.
            final boolean showDefaultImage = t == null
                    || (app.currentOpenbook != null
                            && app.currentOpenbook.isExpired());

            final Intent open = new Intent(app, Activity_Main.class);
            open.setAction(Intent.ACTION_VIEW);

            if (!showDefaultImage) {
                // In the default state the intent carries no extra, so a tap just opens the main
                // activity.
                open.putExtra("widget", "true"); // Open to current
            }

            // Request codes 1 to 4 differ for each PendingIntent. The three media intents share
            // component and action and differ only in extras, which don't count toward
            // PendingIntent identity, so without distinct codes FLAG_UPDATE_CURRENT would make
            // them overwrite one another.
            final PendingIntent openIntent = PendingIntent.getActivity(
                    context, 1, open,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);

            // widget must be clickable even in default state
            view.setOnClickPendingIntent(R.id.cover, openIntent);
            view.setOnClickPendingIntent(R.id.title, openIntent);

            // The format match ignores case, so "AudioBook" also counts. A null title or format
            // means not an audiobook.
            boolean isAudioBook = t != null
                    && t.format != null
                    && t.format.equalsIgnoreCase("audiobook");

            if (showDefaultImage) {

                view.setImageViewResource(R.id.cover, R.drawable.widget_default);
                // The media buttons are hidden in the default state whatever the format.
                view.setViewVisibility(R.id.mediaButtonLayout, View.GONE);

                // make it obvious to the user what to do
                view.setTextViewText(R.id.title, app.getString(R.string.widget_no_title));
                view.setViewVisibility(R.id.sample, View.GONE);
                view.setOnClickPendingIntent(R.id.title, openIntent);

                view.setInt(R.id.title, "setMaxLines", 3);
            } else {
                view.setViewVisibility(R.id.mediaButtonLayout, isAudioBook ? View.VISIBLE : View.GONE);
                // The title is limited to one line only when the media row is visible; otherwise
                // it gets three.
                view.setInt(R.id.title, "setMaxLines", isAudioBook ? 1 : 3);

                if (isAudioBook) {
                    // Media buttons
                    final Intent playPause = new Intent(
                            context, BroadcastReceiver_MediaButton.class);
                    playPause.setAction(
                            "com.brivavan.mobile.android.sora.action_media_button");
                    // The key follows the current player state: when active it sends pause,
                    // otherwise play, so the same button toggles playback.
                    KeyEvent playPauseKey = new KeyEvent(KeyEvent.ACTION_DOWN, app.isAudioPlayerActive() ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY);
                    // Every key event built by the widget gets this same source value.
                    playPauseKey.setSource(99885533);
                    playPause.putExtra(Intent.EXTRA_KEY_EVENT, playPauseKey);
                    final PendingIntent playPausePendingIntent =
                            PendingIntent.getBroadcast(
                                    context,
                                    2,
                                    playPause,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                            | PendingIntent.FLAG_IMMUTABLE);
                    view.setOnClickPendingIntent(R.id.playPause, playPausePendingIntent);
                    // The icon uses the same player check as the key event, so the picture matches
                    // the action a tap sends.
                    view.setImageViewResource(
                            R.id.playPause,
                            app.isAudioPlayerActive()
                                    ? R.drawable.ic_pause_black_36dp
                                    : R.drawable.ic_play_arrow_black_36dp);

                    final boolean playerActive = app.isAudioPlayerActive();

                    // The skip buttons work only while the player is active. Otherwise their click
                    // handlers are removed and they are dimmed to alpha 80 out of 255.
                    if (playerActive) {

                        final Intent skipBack = new Intent(
                                context, BroadcastReceiver_MediaButton.class);
                        skipBack.setAction(
                                "com.brivavan.mobile.android.sora.action_media_button");
                        KeyEvent skipBackKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                        skipBackKey.setSource(99885533);
                        skipBack.putExtra(Intent.EXTRA_KEY_EVENT,
                                skipBackKey);
                        final PendingIntent skipBackPendingIntent =
                                PendingIntent.getBroadcast(
                                        context,
                                        3,
                                        skipBack,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                                | PendingIntent.FLAG_IMMUTABLE);
                        view.setOnClickPendingIntent(R.id.skipBack, skipBackPendingIntent);
                        view.setInt(R.id.skipBack, "setAlpha", 255);

                        final Intent skipForward = new Intent(
                                context, BroadcastReceiver_MediaButton.class);
                        skipForward.setAction(
                                "com.brivavan.mobile.android.sora.action_media_button");
                        KeyEvent skipForwardKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
                        skipForwardKey.setSource(99885533);
                        skipForward.putExtra(Intent.EXTRA_KEY_EVENT,
                                skipForwardKey);
                        final PendingIntent skipForwardPendingIntent =
                                PendingIntent.getBroadcast(
                                        context,
                                        4,
                                        skipForward,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                                | PendingIntent.FLAG_IMMUTABLE);
                        view.setOnClickPendingIntent(R.id.skipForward, skipForwardPendingIntent);
                        view.setInt(R.id.skipForward, "setAlpha", 255);
                    } else {
                        view.setOnClickPendingIntent(R.id.skipBack, null);
                        view.setInt(R.id.skipBack, "setAlpha", 80);

                        view.setOnClickPendingIntent(R.id.skipForward, null);
                        view.setInt(R.id.skipForward, "setAlpha", 80);
                    }
                }

                String text;

                // Title and creator
                if (isAudioBook && (app.currentOpenbook == null || !app.currentOpenbook.isReady())) {
                    // Don't set audio title and creator in the widget if we're not ready
                    text = app.getString(R.string.widget_error);
                    reportUnopenableTitle(app);
                } else {
                    // For example, title "Dune" and creator "Frank Herbert" give "Dune - Frank
                    // Herbert". t is non-null here because the default state was ruled out.
                    text = t.title + " - " + t.creator;
                }
                view.setTextViewText(R.id.title, text);

                // Image
                try {
                    // If parsing or setting the cover URI throws, the default drawable is shown
                    // instead.
                    view.setImageViewUri(R.id.cover, UriUtil.parse(t.coverUrl));
                } catch (Throwable e) {
                    Logger.error(10002, e);
                    view.setImageViewResource(R.id.cover, R.drawable.widget_default);
                }

                view.setViewVisibility(R.id.sample, t.sample ? View.VISIBLE : View.GONE);
            }

            final ComponentName name = new ComponentName(
                    NautilusApp.instance, NautilusAppWidgetProvider.class);

            // Push the views to every instance of this widget (by id, the same as by provider name)
            AppWidgetManager manager = AppWidgetManager.getInstance(NautilusApp.instance);
            // Every widget id registered for this provider receives the same view.
            manager.updateAppWidget(manager.getAppWidgetIds(name), view);
        } catch (Throwable e) {
            // Any failure is logged, and the widget keeps its previous content.
            Logger.error(10001, e);
        }
    }

    public static void reportUnopenableTitle(NautilusApp app) {
        try {
            // Each value guards against a null open book: the flags become false or true as
            // written, and format becomes the string "null".
            final boolean urlMissing = app.currentOpenbook == null
                    || app.currentOpenbook.baseUrl == null;
            final String format = app.currentOpenbook == null
                    ? "null" : app.currentOpenbook.format;
            final boolean expired = app.currentOpenbook != null
                    && app.currentOpenbook.isExpired();
            final boolean downloaded = app.currentOpenbook != null
                    && app.currentOpenbook.downloaded;
            final boolean isNetworkConnected = app.isNetworkConnected();

            // The warning has no throwable, only these facts joined into one line of text.
            Logger.warn(10003,
                    null,
                    "Widget title can't be opened. openbook null: " + (app.currentOpenbook == null) + ", url null: " + urlMissing +
                            ", format: " + format +
                            ", expired: " + expired +
                            ", downloaded: " + downloaded +
                            ", hasConnection: " + isNetworkConnected);

        } catch(Throwable e) {
            // A failure while collecting the diagnostics is logged under its own code instead of
            // being thrown.
            Logger.error(10004, e);
        }
    }
}
