/*
 * Receives playback events, one PlaybackEvent per onEvent call.
 */
package unnamed;

/**
 * It has a single method, so a lambda can implement it.
 */
public interface PlaybackEventCallback {
    void onEvent(PlaybackEvent playbackEvent);
}
