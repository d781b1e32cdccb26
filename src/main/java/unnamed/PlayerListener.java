/*
 * Listens to the Media3 player and asks the service to rebuild the session metadata.
 */
package unnamed;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;

/**
 * Keeps the session's item metadata (what the notification and car screens show) current: the
 * chapter title when playback starts, the speed when it changes.
 */
public final class PlayerListener implements Player.Listener {
    public final NautilusMediaLibraryService service;

    public PlayerListener(NautilusMediaLibraryService service) {
        this.service = service;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Only the change to playing triggers an update; pausing leaves the metadata as it is.
        if (isPlaying) {
            service.updateMediaMetadata(false);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // The true argument tells updateMediaMetadata that the change came from the playback
        // parameters.
        service.updateMediaMetadata(true);
    }
}
