package unnamed;

/**
 * It has a single method, so a lambda can implement it.
 */
public interface EventCallback2 {
    void onEvent(PlaybackEvent playbackEvent);
}
